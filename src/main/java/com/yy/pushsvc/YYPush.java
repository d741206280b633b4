package com.yy.pushsvc;

import android.content.Context;

import com.teltator.cod.R;
import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.simplify.AppPushInfo;

/**
 * Entry point of the push SDK: keeps the app context and hands the app's callback to the dispatcher.
 */
public class YYPush {
    private static final YYPush INSTANCE = new YYPush();
    private volatile Context context;

    public static YYPush getInstace() {
        return INSTANCE;
    }

    public void init(Context context, IMsgArriveCallback callback) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        AppPushInfo.setPushTestEnvIp(this.context.getString(R.string.push_test_env_ip));
        YYPushMsgDispacher.getInstance().init(this.context, callback);
    }

    public Context getContext() {
        return context;
    }
}

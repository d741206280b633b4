package com.yy.pushsvc;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.teltator.cod.R;
import com.yy.pushsvc.receiver.NetworkChangeReceiver;
import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.simplify.AppPushInfo;

/**
 * Entry point of the push SDK: keeps the app context, hands the app's callback to the dispatcher and
 * listens for network changes.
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
        // Registered at run time: Android 7+ gives CONNECTIVITY_ACTION to no manifest receiver.
        this.context.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public Context getContext() {
        return context;
    }
}

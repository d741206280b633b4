package com.yy.pushsvc.report;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the messages the push server kept while the device was away. It answers
 * {"msgs": [{"msgid": ..., "payload": ...}, ...]}; a non-empty list is dispatched as unreadMsgJson.
 */
public class PushGetUnreadMsgHttp {
    private static final String URL = "http://push-link.example/push/pullMsg";
    private static final PushGetUnreadMsgHttp INSTANCE = new PushGetUnreadMsgHttp();
    private volatile boolean running = false;

    public static PushGetUnreadMsgHttp getInstance() {
        return INSTANCE;
    }

    public boolean isRunningGetUnreadMsg() {
        return running;
    }

    public void getUnreadMsgFromPushServer(final Context context) {
        running = true;
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject().put("tokenID", TokenStore.getInstance().getTokenID());
                    PushHttpUtil.PushHttpResp resp = PushHttpUtil.postHttp(URL, body.toString(),
                            TextUtils.isEmpty(AppPushInfo.getPushTestEnvIp()));
                    if (resp.statusCode != HttpURLConnection.HTTP_OK) {
                        PushLog.inst().log("PushGetUnreadMsgHttp failed status=" + resp.statusCode);
                        return;
                    }
                    JSONArray msgs = new JSONObject(resp.result).optJSONArray("msgs");
                    AppPushInfo.setUnreadMsgFlag(true);
                    if (msgs != null && msgs.length() > 0) {
                        Intent intent = new Intent();
                        intent.putExtra("unreadMsgJson", msgs.toString());
                        intent.putExtra("ChannelType", "yypush");
                        YYPushMsgDispacher.getInstance().dispatch(intent);
                    }
                } catch (Exception e) {
                    PushLog.inst().log("PushGetUnreadMsgHttp exception:" + e);
                } finally {
                    running = false;
                }
            }
        });
    }
}

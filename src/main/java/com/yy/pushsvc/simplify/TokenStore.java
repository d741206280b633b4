package com.yy.pushsvc.simplify;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.YYPush;
import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.util.PushLog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the push tokens by type ("yypush" is the push server's token ID, "FCM", "HUAWEI", "XIAOMI")
 * and hands tokens and messages to YYPushMsgDispacher as the intents it reads.
 */
public class TokenStore {
    private static final String PREFS = "yypush_tokens";
    private static final TokenStore INSTANCE = new TokenStore();

    public static TokenStore getInstance() {
        return INSTANCE;
    }

    public String getFcmToken() {
        return getToken("FCM");
    }

    /** The phone maker's push token: Huawei's, else Xiaomi's. */
    public String getSysToken() {
        String token = getToken("HUAWEI");
        return token.equals("") ? getToken("XIAOMI") : token;
    }

    public String getTokenID() {
        return getToken("yypush");
    }

    private String getToken(String type) {
        Context context = YYPush.getInstace().getContext();
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(type, "");
    }

    public void addToken(Context ctx, String type, String token) {
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(type, token).commit();
    }

    /** The dispatcher stores the token and tells the app. */
    public void dispatchToken(Context ctx, String type, String token) {
        Intent intent = new Intent();
        intent.putExtra("token_key_v1", token.getBytes());
        intent.putExtra("RealTokenType", type);
        YYPushMsgDispacher.getInstance().dispatch(intent);
    }

    /** A message as JSON text: {"payload": ..., "msgid": ..., "pushid": ..., "MsgData": {...}}. */
    public boolean dispacthMsg(Context ctx, String type, String msg) {
        try {
            return dispacthMsg(ctx, type, new JSONObject(msg));
        } catch (JSONException e) {
            PushLog.inst().log("TokenStore.dispacthMsg bad message from " + type + ": " + e);
            return false;
        }
    }

    public boolean dispacthMsg(Context ctx, String type, JSONObject msg) {
        try {
            HashMap<String, String> data = new HashMap<>();
            Object msgData = msg.opt("MsgData");
            if (msgData instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) msgData).entrySet()) {
                    data.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            } else if (msgData instanceof JSONObject) {
                JSONObject json = (JSONObject) msgData;
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, json.optString(key));
                }
            }
            Intent intent = new Intent();
            intent.putExtra("payload", msg.optString("payload").getBytes("UTF-8"));
            intent.putExtra("MsgID", msg.optLong("msgid"));
            intent.putExtra("MsgType", type);
            intent.putExtra("ChannelType", type);
            intent.putExtra("MsgData", data);
            YYPushMsgDispacher.getInstance().dispatch(intent);
            return true;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }
}

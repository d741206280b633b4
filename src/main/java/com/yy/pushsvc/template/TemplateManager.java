package com.yy.pushsvc.template;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.yy.pushsvc.receiver.YYPushMsgDispacher;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Template notifications: a payload whose JSON holds a "template" object ({"title", "content"}) is
 * shown by the SDK itself as a notification that opens the app, instead of going to the app.
 */
public class TemplateManager {
    private static final String CHANNEL_ID = "yypush_template";
    private static final TemplateManager INSTANCE = new TemplateManager();

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    public boolean templateNotificationIntercept(Context context, Intent intent) {
        byte[] payload = intent.getByteArrayExtra("payload");
        return payload != null && showTemplate(context, intent.getLongExtra("MsgID", 0), new String(payload));
    }

    /** Shows the template entries, reports them as intercepted, and returns the other entries. */
    public JSONArray handleUnreadTemplateNotification(Context context, JSONArray msgs, String channelType, YYPushMsgDispacher dispacher) {
        JSONArray rest = new JSONArray();
        for (int i = 0; i < msgs.length(); i++) {
            JSONObject msg = msgs.optJSONObject(i);
            if (msg == null) {
                continue;
            }
            String payload = msg.optString("payload");
            long msgID = msg.optLong("msgid");
            if (showTemplate(context, msgID, payload)) {
                dispacher.onPushMsgIntercept(msgID, payload.getBytes(), channelType, context);
            } else {
                rest.put(msg);
            }
        }
        return rest;
    }

    private boolean showTemplate(Context context, long msgID, String payload) {
        JSONObject template;
        try {
            template = new JSONObject(payload).optJSONObject("template");
        } catch (Exception e) {
            return false;
        }
        if (template == null || context == null) {
            return false;
        }
        PushLog.inst().log("TemplateManager shows template notification msgID=" + msgID);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(template.optString("title"))
                .setContentText(template.optString("content"))
                .setAutoCancel(true);
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, (int) msgID, open, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        manager.notify((int) msgID, builder.build());
        return true;
    }
}

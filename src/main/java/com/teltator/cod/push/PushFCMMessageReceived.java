/*
 * Extends a third party Firebase messaging service and shows a system notification for an incoming
 * message that has both a data map and a notification block. The payload and pushid data values go
 * into the intent that opens HomeActivity. The push id is also used as the notification id and as
 * the PendingIntent request code.
 */
package com.teltator.cod.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.teltator.cod.R;
import com.teltator.cod.home.ui.HomeActivity;
import com.yy.pushsvc.thirdparty.PushFirebaseMessagingService;

public class PushFCMMessageReceived extends PushFirebaseMessagingService {

    private static final String TAG = "PushFCMMessageReceived";
    public static final String PAYLOAD_KEY = "payload";
    public static final String PUSH_ID_KEY = "pushid";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The parent service handles the message first; display here happens after it returns.
        super.onMessageReceived(remoteMessage);
        
        // The data may carry the keys ["payload"] and ["pushid"]
        
        String payload = "";
        // When the message has no pushid, id 0 is used, so all such notifications share one slot
        // and replace one another.
        long pushId = 0;
        // A message with an empty data map shows nothing, even if it carries a notification block.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            if (remoteMessage.getData().containsKey(PAYLOAD_KEY)) {
                payload = remoteMessage.getData().get(PAYLOAD_KEY);
            }
            if (remoteMessage.getData().containsKey(PUSH_ID_KEY)) {
                // A pushid value that is not a decimal long throws NumberFormatException out of
                // this method, and no notification is shown.
                pushId = Long.parseLong(remoteMessage.getData().get(PUSH_ID_KEY));
            }
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            if (notification != null) {
                showNotification(pushId, payload, notification);
            }
        }
    }

    private void showNotification(long pushId, String payload, RemoteMessage.Notification notification) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "FCM_foreground";// The id of the channel.
        // Channels exist only from Android O on. Creating a channel that already exists again with
        // the same values makes no change.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    "FCM", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            if (manager != null) {
                manager.createNotificationChannel(mChannel);
            }
        }
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(PAYLOAD_KEY, payload);
        // The id goes into the intent as a String, so the receiving activity must read it as a
        // string extra.
        intent.putExtra(PUSH_ID_KEY, String.valueOf(pushId));
        // The request code is the notification id, so FLAG_CANCEL_CURRENT replaces only the
        // PendingIntent of the notification that this one replaces.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                (int) pushId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // setOnlyAlertOnce stops a replacement with the same id from alerting again, and the sound
        // is explicitly null.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setSound(null)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);
        // The long id is narrowed to its low 32 bits, so for example 4294967297 becomes
        // notification id 1.
        NotificationManagerCompat.from(this).notify((int) pushId, builder.build());
    }
}

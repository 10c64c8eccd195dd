/*
 * Posts a high-priority notification with a large banner picture whenever this receiver gets a
 * broadcast; tapping it opens Home and removes the notification.
 */
package com.evlerex.audiojoiner;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

public class broadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Intent broadcastIntent = new Intent(context, Home.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
        // context rather than from an activity.
        broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with no flags, so every broadcast yields the same PendingIntent for Home.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, broadcastIntent, 0);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.banner);

        // The notification goes to the channel with id AudioJoiner; setOnlyAlertOnce limits sound
        // and vibration to the first posting while a notification with the same id is still shown.
        Notification notification = new NotificationCompat.Builder(context, "AudioJoiner")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Merge mp3 songs in few seconds")
                .setContentText("Try now")
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap))
                .build();

        // A fixed id means each new broadcast replaces the previous notification instead of adding
        // another.
        int notificationId = 1;
        notificationManager.notify(notificationId, notification);


    }
}

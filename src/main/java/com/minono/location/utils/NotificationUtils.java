/*
 * Builds the notification for a foreground service. Tapping it opens a "forestry" deep link whose
 * authority is the app's package name. On Android 8.0 and later, the builder is bound to a channel
 * whose id is also the package name. That channel is created with high importance before the
 * notification is built.
 */
package com.minono.location.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;

public class NotificationUtils {

    /**
     * 创建前台服务的通知对象
     */
    public static Notification createForegroundNotification(Context context, String
            contentTitle, @DrawableRes int largeIcon, @DrawableRes int smallIcon) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent
                .FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setData(new Uri.Builder().scheme("forestry").authority(context.getPackageName())
                .path("/main/").build());
        // Request code 0 and flags 0 mean repeated calls with an equal intent get back the
        // existing PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id given here must match the channel created below; both use the package
            // name.
            builder = new Notification.Builder(context, context.getPackageName());
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentIntent(contentIntent)//点击通知后调起的intent
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(contentTitle)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setSound(null)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上适配，创建通道
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService
                    (Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                // Creating a channel whose id already exists keeps it, and does not reset its
                // importance.
                mNotificationManager.createNotificationChannel(new NotificationChannel(context.getPackageName(),
                        context.getPackageName(), NotificationManager.IMPORTANCE_HIGH));
            }
        }
        return builder.build();
    }
}

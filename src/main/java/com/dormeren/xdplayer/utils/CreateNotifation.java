/*
 * An Application subclass that registers the notification channel at process start, before any
 * component can post to it. Prodects builds every media notification on CHANNEL_ID_1, so on API
 * 26+ this channel must exist before the first post.
 */
package com.dormeren.xdplayer.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class CreateNotifation extends Application {
    public static String CHANNEL_ID_1 = "CHANNEL_ID_XD";
    public static String CHANNEL_PLAY = "PLAY";
    public String CHANNEL_CANCEL = "CHANNEL_CANCEL";

    @Override
    public void onCreate(){
        super.onCreate();

        CreateNotifationMain();



    }

    public void CreateNotifationMain(){
        // Channels exist only from API 26; on older versions the builder ignores the channel id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Low importance posts the notification without sound.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID_1,"Channel(XD)", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Channel 1 Description");
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationChannel.enableLights(true);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);


        }

    }


}

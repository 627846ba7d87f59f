/*
 * A started, sticky service whose onCreate cancels the media notification by NOTIFICATION_ID.
 * Prodects binds to it and starts it through the binder, so if the system recreates the service
 * after the process dies, the leftover notification is removed.
 */
package com.dormeren.xdplayer.utils;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KillNotificationsService extends Service {

    private NotificationManager mNM;
    /**
     * The one id every post and cancel of the media notification uses.
     */
    public static int NOTIFICATION_ID = 8;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class KillBinder extends Binder {
        public final Service service;

        public KillBinder(Service service) {
            this.service = service;
        }
    }

    private final IBinder mBinder = new KillBinder(this);

   @Override
    public void onCreate() {
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNM.cancel(NOTIFICATION_ID);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}

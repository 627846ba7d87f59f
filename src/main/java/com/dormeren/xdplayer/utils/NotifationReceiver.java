/*
 * Handles the four media-notification buttons built in Prodects, each sent as a broadcast whose
 * action names the button and whose extras "where" and "pos" name the list and row. It works on
 * the static player and views in MainActivity and on Prodects.position. Play toggles pause and
 * reposts the notification in the matching style. Next and previous step the position with
 * wraparound and call playNewSong. Cancel pauses playback and removes the notification and the
 * mini player. When MainActivity.mediaPlayer is null, every action only cancels the notification,
 * since nothing is left to control.
 */
package com.dormeren.xdplayer.utils;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.adpters.SongsAdapter;

public class NotifationReceiver extends BroadcastReceiver {
    /**
     * These action strings are matched in onReceive, and Prodects sets the same fields on the
     * button intents, so a change here applies to both.
     */
    public static String CHANNEL_PLAY = "PLAY";
    public static String NEXT = "NEXT";
    public static String PER = "PER";
    public static String CHANNEL_CANCEL = "CHANNEL_CANCEL";


    @Override
    public void onReceive(Context context, Intent intent) {


        // A broadcast without an action matches no branch and is ignored.
        if (intent.getAction() != null) {

            if (CHANNEL_PLAY.equals(intent.getAction())) {

                if (MainActivity.mediaPlayer != null) {
                    if (MainActivity.mediaPlayer.isPlaying()) {
                        MainActivity.mediaPlayer.pause();
                        // The mini player's button shows play while paused, mirroring the
                        // notification posted next.
                        Glide.with(context).load(R.drawable.play).into(MainActivity.play_mini);

                        // Reposts in the paused form: play icon and not ongoing, so the user can
                        // swipe it away.
                        Prodects.stopNotifation(context,intent.getStringExtra("where"),intent.getIntExtra("pos",0));



                    } else {
                        MainActivity.mediaPlayer.start();
                        Glide.with(context).load(R.drawable.stop).into(MainActivity.play_mini);
                        // Reposts in the playing form: stop icon and ongoing, so it stays until
                        // cancelled.
                        Prodects.playNotifation(context,intent.getStringExtra("where"),intent.getIntExtra("pos",0));

                    }
                }else {
                    // With no player there is nothing to toggle, so the stale notification is
                    // simply removed.
                    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(KillNotificationsService.NOTIFICATION_ID);
                }

            } else if (CHANNEL_CANCEL.equals(intent.getAction())) {
                if (MainActivity.mediaPlayer != null) {
                    MainActivity.mediaPlayer.pause();
                    // Same id as every post in Prodects, so this removes the one media
                    // notification.
                    SongsAdapter.notificationManagerCompat.cancel(KillNotificationsService.NOTIFICATION_ID);
                    // Only the view is hidden; the player is paused, not released, so
                    // MainActivity.mediaPlayer stays non-null.
                    MainActivity.mini_palyer.setVisibility(View.GONE);
                }else {
                    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(KillNotificationsService.NOTIFICATION_ID);
                }


            } else if (NEXT.equals(intent.getAction())) {
                if(MainActivity.mediaPlayer != null){
                    // Steps Prodects.position rather than the "pos" extra. A "where" value other
                    // than "home" or "search" does nothing, and the extra must be present for
                    // equals to be called on it.
                    if(intent.getStringExtra("where").equals("home")){
                        // Wraps from the last row to the first: with 5 songs, position 4 becomes
                        // 0, while position 2 becomes 3.
                        if (Prodects.position == MainActivity.allMusice.size()-1){
                            Prodects.position = 0;
                            Prodects.playNewSong(MainActivity.allMusice,Prodects.position,context,intent.getStringExtra("where"));
                        }else {
                            Prodects.position = Prodects.position + 1;
                            Prodects.playNewSong(MainActivity.allMusice,Prodects.position,context,intent.getStringExtra("where"));
                        }
                    }else if(intent.getStringExtra("where").equals("search")){
                        if (Prodects.position == MainActivity.searchMusice.size()-1){
                            Prodects.position = 0;
                            Prodects.playNewSong(MainActivity.searchMusice,Prodects.position,context,intent.getStringExtra("where"));
                        }else {
                            Prodects.position = Prodects.position + 1;
                            Prodects.playNewSong(MainActivity.searchMusice,Prodects.position,context,intent.getStringExtra("where"));
                        }
                    }
                }else{
                    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(KillNotificationsService.NOTIFICATION_ID);
                }

            } else if (PER.equals(intent.getAction())) {
                if (MainActivity.mediaPlayer != null) {
                    if(intent.getStringExtra("where").equals("home")){
                        // Wraps backward: with 5 songs, position 0 becomes 4, while position 3
                        // becomes 2.
                        if (Prodects.position == 0){
                            Prodects.position = MainActivity.allMusice.size()-1;
                            Prodects.playNewSong(MainActivity.allMusice,Prodects.position,context,intent.getStringExtra("where"));
                        }else {
                            Prodects.position = Prodects.position - 1;
                            Prodects.playNewSong(MainActivity.allMusice,Prodects.position,context,intent.getStringExtra("where"));
                        }
                    }else if(intent.getStringExtra("where").equals("search")){
                        if (Prodects.position == 0){
                            Prodects.position = MainActivity.searchMusice.size()-1;
                            Prodects.playNewSong(MainActivity.searchMusice,Prodects.position,context,intent.getStringExtra("where"));
                        }else {
                            Prodects.position = Prodects.position - 1;
                            Prodects.playNewSong(MainActivity.searchMusice,Prodects.position,context,intent.getStringExtra("where"));
                        }
                    }
                }else {
                    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(KillNotificationsService.NOTIFICATION_ID);
                }

            }
        }
    }
}

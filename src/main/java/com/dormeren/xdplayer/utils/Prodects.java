/*
 * Holds shared playback state and helpers: static flags, the current list position, and functions
 * that post the media notification, start songs, read cover art, delete files and format times.
 * playNewSong is the hub: it posts the playing notification, fills MainActivity's mini player,
 * replaces the static MediaPlayer and attaches a completion listener that advances position and
 * calls playNewSong again, so a list keeps playing in a loop. stopNotifation and playNotifation
 * post under one id in paused or playing form, and NotifationReceiver turns their button presses
 * back into calls here. playNotifationFirest posts only after binding KillNotificationsService, so
 * a later restart clears a leftover notification.
 */
package com.dormeren.xdplayer.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.media.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.adpters.SongsAdapter;
import com.dormeren.xdplayer.models.SongModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class Prodects {

    public static boolean isSetting = false,isAllSelecte = false,isDelete = false,isBackground = false,playerscreen = false,shufflework = false,loopwork=false,isFolder = false;
    public static final int SPLASH_TIME = 2000;
    public static String id;
    public static String where;
    /**
     * Index of the current song in the active list; the completion listener and NotifationReceiver
     * read and update it, and the notification methods read it for the cover art.
     */
    public static int position = 0;

    /**
     * Posts the paused form of the notification. whereN picks the list, "home" for
     * MainActivity.allMusice and "search" for searchMusice, and pos picks the row for title and
     * artist; any other whereN keeps the "Musice" placeholders and the default art.
     */
    public static void stopNotifation(Context context,String whereN,int pos){

        Intent play = new Intent(context, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.CHANNEL_PLAY);
        // All four PendingIntents share request code 0 but differ in action, so the system keeps
        // them apart; FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same
        // action, so where and pos always describe the latest post.
        PendingIntent pend_play = PendingIntent.getBroadcast(context,0,play,PendingIntent.FLAG_UPDATE_CURRENT);

        Intent next = new Intent(context, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.NEXT);
        PendingIntent pend_next = PendingIntent.getBroadcast(context,0,next,PendingIntent.FLAG_UPDATE_CURRENT);

        Intent per = new Intent(context, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.PER);
        PendingIntent pend_per = PendingIntent.getBroadcast(context,0,per,PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancel = new Intent(context, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.CHANNEL_CANCEL);
        PendingIntent pend_cancel = PendingIntent.getBroadcast(context,0,cancel,PendingIntent.FLAG_UPDATE_CURRENT);


        String title = "Musice";
        String artist = "Musice";
        byte[] art = null;
        if(whereN.equals("home")){
            title = MainActivity.allMusice.get(pos).getTitle();
            artist = MainActivity.allMusice.get(pos).getArtist();
            art = getAlbum(MainActivity.allMusice.get(position).getPath());
        }else if(whereN.equals("search")){
            title = MainActivity.searchMusice.get(pos).getTitle();
            artist = MainActivity.searchMusice.get(pos).getArtist();
            art = getAlbum(MainActivity.searchMusice.get(position).getPath());
        }




        // Falls back to the bundled album_art drawable when the file has no embedded picture or
        // could not be read.
        Bitmap img = null;
        if(art != null){
            img = BitmapFactory.decodeByteArray(art,0,art.length);
        }else {
            img = BitmapFactory.decodeResource(context.getResources(),R.drawable.album_art);
        }

        // Built on CreateNotifation's channel with SongsAdapter's media session token, so
        // SongsAdapter.mediaSessionCompat and notificationManagerCompat must be set before any
        // notification method here runs.
        Notification notification = new androidx.core.app.NotificationCompat.Builder(context.getApplicationContext(), CreateNotifation.CHANNEL_ID_1)
                .setContentTitle(title)
                .setContentText(artist)
                .setLargeIcon(img)
                .setSmallIcon(R.drawable.icon)
                .addAction(R.drawable.ic_previous,"Per",pend_per)
                .addAction(R.drawable.ic_play,"Play",pend_play)
                .addAction(R.drawable.ic_next,"Next",pend_next)
                .addAction(R.drawable.ic_baseline_cancel,"Cancel",pend_cancel)
                .setStyle(new NotificationCompat.MediaStyle()
                        .setMediaSession(SongsAdapter.mediaSessionCompat.getSessionToken())
                        .setShowActionsInCompactView())
                .build();

        // Every post and cancel uses KillNotificationsService.NOTIFICATION_ID, so each post
        // replaces the single media notification.
        SongsAdapter.notificationManagerCompat.notify(KillNotificationsService.NOTIFICATION_ID,notification);


    }


    /**
     * Same steps as stopNotifation but in the playing form: stop icon on the play button and
     * setOngoing(true), so it can't be swiped away while music plays.
     */
    public static void playNotifation(Context context,String whereN,int pos){

        Intent play = new Intent(context, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.CHANNEL_PLAY);
        PendingIntent pend_play = PendingIntent.getBroadcast(context,0,play,PendingIntent.FLAG_UPDATE_CURRENT);

        Intent next = new Intent(context, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.NEXT);
        PendingIntent pend_next = PendingIntent.getBroadcast(context,0,next,PendingIntent.FLAG_UPDATE_CURRENT);

        Intent per = new Intent(context, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.PER);
        PendingIntent pend_per = PendingIntent.getBroadcast(context,0,per,PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancel = new Intent(context, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.CHANNEL_CANCEL);
        PendingIntent pend_cancel = PendingIntent.getBroadcast(context,0,cancel,PendingIntent.FLAG_UPDATE_CURRENT);


        String title = "Musice";
        String artist = "Musice";
        byte[] art = null;
        if(whereN.equals("home")){
            title = MainActivity.allMusice.get(pos).getTitle();
            artist = MainActivity.allMusice.get(pos).getArtist();
            art = getAlbum(MainActivity.allMusice.get(position).getPath());
        }else if(whereN.equals("search")){
            title = MainActivity.searchMusice.get(pos).getTitle();
            artist = MainActivity.searchMusice.get(pos).getArtist();
            art = getAlbum(MainActivity.searchMusice.get(position).getPath());
        }



        Bitmap img = null;
        if(art != null){
            img = BitmapFactory.decodeByteArray(art,0,art.length);
        }else {
            img = BitmapFactory.decodeResource(context.getResources(),R.drawable.album_art);
        }

        Notification notification = new androidx.core.app.NotificationCompat.Builder(context.getApplicationContext(), CreateNotifation.CHANNEL_ID_1)
                .setContentTitle(title)
                .setContentText(artist)
                .setLargeIcon(img)
                .setOngoing(true)
                .setSmallIcon(R.drawable.icon)
                .addAction(R.drawable.ic_previous,"Per",pend_per)
                .addAction(R.drawable.ic_stop,"Play",pend_play)
                .addAction(R.drawable.ic_next,"Next",pend_next)
                .addAction(R.drawable.ic_baseline_cancel,"Cancel",pend_cancel)
                .setStyle(new NotificationCompat.MediaStyle()
                        .setMediaSession(SongsAdapter.mediaSessionCompat.getSessionToken())
                        .setShowActionsInCompactView())
                .build();

        SongsAdapter.notificationManagerCompat.notify(KillNotificationsService.NOTIFICATION_ID,notification);


    }

    /**
     * Posts the first playing notification asynchronously: the notification is built only in
     * onServiceConnected, so it appears after this method has returned.
     */
    public static void playNotifationFirest(Context mContext,String whereN,int pos){

        // The bound service cancels this notification when the app process is recreated
        ServiceConnection mConnection = new ServiceConnection() {
            // Runs once the bind completes. The body repeats playNotifation using mContext, so a
            // change to the notification's layout must be made in both places.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((KillNotificationsService.KillBinder) service).service
                        .startService(new Intent(mContext, KillNotificationsService.class));


                Intent play = new Intent(mContext, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.CHANNEL_PLAY);
                PendingIntent pend_play = PendingIntent.getBroadcast(mContext,0,play,PendingIntent.FLAG_UPDATE_CURRENT);

                Intent next = new Intent(mContext, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.NEXT);
                PendingIntent pend_next = PendingIntent.getBroadcast(mContext,0,next,PendingIntent.FLAG_UPDATE_CURRENT);

                Intent per = new Intent(mContext, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.PER);
                PendingIntent pend_per = PendingIntent.getBroadcast(mContext,0,per,PendingIntent.FLAG_UPDATE_CURRENT);

                Intent cancel = new Intent(mContext, NotifationReceiver.class).putExtra("where",whereN).putExtra("pos",pos).setAction(NotifationReceiver.CHANNEL_CANCEL);
                PendingIntent pend_cancel = PendingIntent.getBroadcast(mContext,0,cancel,PendingIntent.FLAG_UPDATE_CURRENT);


                String title = "Musice";
                String artist = "Musice";
                byte[] art = null;
                if(whereN.equals("home")){
                    title = MainActivity.allMusice.get(pos).getTitle();
                    artist = MainActivity.allMusice.get(pos).getArtist();
                    art = getAlbum(MainActivity.allMusice.get(position).getPath());
                }else if(whereN.equals("search")){
                    title = MainActivity.searchMusice.get(pos).getTitle();
                    artist = MainActivity.searchMusice.get(pos).getArtist();
                    art = getAlbum(MainActivity.searchMusice.get(position).getPath());
                }




                Bitmap img = null;
                if(art != null){
                    img = BitmapFactory.decodeByteArray(art,0,art.length);
                }else {
                    img = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.album_art);
                }

                Notification notification = new androidx.core.app.NotificationCompat.Builder(mContext.getApplicationContext(), CreateNotifation.CHANNEL_ID_1)
                        .setContentTitle(title)
                        .setContentText(artist)
                        .setLargeIcon(img)
                        .setOngoing(true)
                        .setSmallIcon(R.drawable.icon)
                        .addAction(R.drawable.ic_previous,"Per",pend_per)
                        .addAction(R.drawable.ic_stop,"Play",pend_play)
                        .addAction(R.drawable.ic_next,"Next",pend_next)
                        .addAction(R.drawable.ic_baseline_cancel,"Cancel",pend_cancel)
                        .setStyle(new NotificationCompat.MediaStyle()
                                .setMediaSession(SongsAdapter.mediaSessionCompat.getSessionToken())
                                .setShowActionsInCompactView())
                        .build();

                SongsAdapter.notificationManagerCompat.notify(KillNotificationsService.NOTIFICATION_ID,notification);
                // The service is started, so it keeps running once this binding is let go.
                mContext.unbindService(this);



            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if it isn't running, and its onCreate runs before
        // onServiceConnected. Any old notification is therefore cancelled before this connection
        // posts the new one.
        mContext.bindService(new Intent(mContext, KillNotificationsService.class), mConnection,Context.BIND_AUTO_CREATE);
    }


    /**
     * Returns the embedded cover bytes. Returns null when there is none or when any exception
     * occurs, for example an unreadable path; the retriever is released either way.
     */
    public static byte[] getAlbum(String uri){
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            // A path that can't be opened throws here and lands in the catch.
            metadataRetriever.setDataSource(uri);

            byte[] album = metadataRetriever.getEmbeddedPicture();
            metadataRetriever.release();
            return album;
        }catch (Exception e){
            try {
                // release() declares IOException on newer API levels, hence the inner try.
                metadataRetriever.release();
            } catch (IOException ignored) {
            }
            return  null;
        }

    }

    /**
     * Deletes only on API 26+, where java.nio.file is available. On older versions, or when the
     * file is missing, it does nothing. The MediaStore row is removed only after the file delete
     * completes without an IOException. Returns whether the file was deleted.
     */
    public static boolean deleteItem(String path,ContentResolver contentResolver){
        File file = new File(path);

        if (file.exists()){
            try {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    Files.deleteIfExists(Paths.get(path));
                    // Removes the song's MediaStore row as well, so media queries stop returning
                    // the deleted file.
                    deleteFileFromMediaStore(contentResolver,file);
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    /**
     * A content URI for the file from the app's FileProvider, which the app a share goes to can
     * read through the permission granted with it.
     */
    public static Uri shareUri(Context context, String path) {
        // The authority must match the FileProvider declared for the app, package name plus
        // ".fileprovider"; a path outside that provider's configured roots makes getUriForFile
        // throw IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /**
     * Deletes rows of the external Files table whose DATA column equals the file's path and
     * returns how many went. It tries the canonical path first. If nothing matched and the
     * absolute path differs, as when the file is reached through a symbolic link, it retries with
     * the absolute path, since the row may be stored under either form.
     */
    public static int deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // If resolving the canonical path fails, the absolute path is used instead, and the
            // retry below is then skipped because both strings are equal.
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[] {canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                return contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[] {absolutePath});
            }
        }
        return result;
    }


    /**
     * Completion listener that moves to the next song of its own list, wrapping from last to
     * first: with 3 songs, position 2 goes to 0 and position 0 to 1. It steps the static position,
     * so this listener and NotifationReceiver's next and previous buttons move the same counter.
     */
    public static class mediaPlayerComplete implements MediaPlayer.OnCompletionListener{

        Context context;
        ArrayList<SongModel> songList;
        String whare;

        public mediaPlayerComplete(Context context, ArrayList<SongModel> songList, String whare){
            this.context = context;
            this.songList = songList;
            this.whare = whare;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if(MainActivity.songWhere){
                MainActivity.songWhere = false;
            }

            if(position == songList.size()-1){
                position = 0;
                playNewSong(songList,position,context,whare);
            }else{
                position = position + 1;
                playNewSong(songList,position,context,whare);
            }

        }
    }

    /**
     * Starts songList[position]. It posts the playing notification and fills the mini player
     * first, then replaces the player. The old player is stopped and released so its resources are
     * freed before a new one is created. If creation fails, cannotPlay tears down the UI and the
     * method returns before start, leaving MainActivity.mediaPlayer null. whare is passed on to
     * the notification and to the next completion listener, so only "home" or "search" gives the
     * notification real song data.
     */
    public static void playNewSong(ArrayList<SongModel> songList,int position,Context context,String whare) {
        if(MainActivity.songWhere){
            MainActivity.songWhere = false;
        }
        // Indexes songList directly, so position must lie in 0..size-1; an empty list throws here.
        String name = songList.get(position).getTitle();
        byte[] art = Prodects.getAlbum(songList.get(position).getPath());
        Prodects.playNotifation(context,whare,position);
        MainActivity.mini_palyer.setVisibility(View.VISIBLE);

        MainActivity.song_title_mini.setText(name);
        MainActivity.song_art_mini.setText(songList.get(position).getArtist());


        if (art != null) {
            Glide.with(context).asBitmap().load(art).placeholder(R.drawable.album_art).into(MainActivity.img_mini);
        } else {
            Glide.with(context).load(R.drawable.album_art).placeholder(R.drawable.album_art).into(MainActivity.img_mini);
        }

        String end = songList.get(position).getPath();
        String path = new File(end).getAbsolutePath();

        if (MainActivity.mediaPlayer != null) {
            MainActivity.mediaPlayer.stop();
            MainActivity.mediaPlayer.release();
            // MediaPlayer.create returns null on failure instead of throwing, which is why
            // cannotPlay checks right after.
            MainActivity.mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));
            if (cannotPlay(context)) return;
            MainActivity.mediaPlayer.start();
            // uriP records the path string of the song now playing, set only after playback has
            // started.
            MainActivity.uriP = end;
        } else {
            MainActivity.mediaPlayer = MediaPlayer.create(context, Uri.fromFile(new File(path)));
            if (cannotPlay(context)) return;
            MainActivity.mediaPlayer.start();
            MainActivity.uriP = end;
        }

        // The mini player's button shows stop while playing, matching the notification's playing
        // form.
        Glide.with(context).load(R.drawable.stop).into(MainActivity.play_mini);

        // A listener is attached to each new player, since the previous listener belonged to the
        // released one; this is what keeps the list playing on.
        MainActivity.mediaPlayer.setOnCompletionListener(new mediaPlayerComplete(context,songList,whare));

    }

    /**
     * True when MediaPlayer.create gave no player, as for a song file that cannot be opened or
     * decoded. Nothing is then left to control, so the mini player and the notification go.
     */
    public static boolean cannotPlay(Context context) {
        if (MainActivity.mediaPlayer != null) {
            return false;
        }
        MainActivity.mini_palyer.setVisibility(View.GONE);
        SongsAdapter.notificationManagerCompat.cancel(KillNotificationsService.NOTIFICATION_ID);
        Toast.makeText(context, "Can't Play This Song", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Formats milliseconds as [h:]m:ss, with hours only when nonzero and minutes unpadded: 3723000
     * gives 1:2:03, 65000 gives 1:05 and 0 gives 0:00.
     */
    public static String timerMaker(long miliis){
        String timer = "";
        // The divisors are int products that fit in int, such as 3600000 for an hour; the
        // arithmetic runs in long and only the final quotients are cast to int.
        int hour = (int) (miliis/(1000*60*60));
        int min = (int) ((miliis%(1000*60*60))/(1000*60));
        int sec = (int) (((miliis%(1000*60*60))%(1000*60))/1000);

        if(hour > 0){
            timer = hour + ":";
        }

        timer = timer + min + ":";
        if (sec < 10){
            timer = timer + "0" + sec;
        }else {
            timer = timer + "" + sec;
        }

        return timer;
    }

}

/*
 * Lists audio files with a shortened title, the artist, the duration and the embedded cover art,
 * and drives playback through static state held in MainActivity and Prodects. Tapping a row
 * replaces the shared MediaPlayer with one for that file and fills the mini player. It records the
 * path, the index in Prodects.position and a "search" or "home" source, sets a completion
 * listener, and posts a notification. Every bind also re-registers the previous, next and
 * play/pause listeners on MainActivity's mini player. Those buttons therefore step through the
 * songList of whichever adapter bound a row last, using Prodects.position as the current index.
 * The row menu deletes or shares the file in the same way as the video list, and constructing an
 * adapter swaps the static notification manager and media session.
 */
package com.dormeren.xdplayer.adpters;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dormeren.xdplayer.MainActivity;
import com.dormeren.xdplayer.R;
import com.dormeren.xdplayer.models.SongModel;
import com.dormeren.xdplayer.utils.Prodects;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.MyViewHolder> {

    private Context mContext;
    private ContentResolver contentResolver;
    /**
     * Unlike HistoryAdapter's list this field is per instance, but it still refers to the caller's
     * list, so removals, addSongs and removeSongs change that list too.
     */
    private ArrayList<SongModel> songList;
    View view;


    /**
     * Both fields are static and are replaced by every constructor call, which releases the
     * session it replaces. HistoryAdapter reads notificationManagerCompat from here.
     */
    public static NotificationManagerCompat notificationManagerCompat;
    public static MediaSessionCompat mediaSessionCompat;

    public SongsAdapter(Context mContext, ContentResolver contentResolver, ArrayList<SongModel> songList) {
        this.mContext = mContext;
        this.songList = songList;
        this.contentResolver = contentResolver;
        notificationManagerCompat = NotificationManagerCompat.from(mContext);
        // The old session is released before its reference is dropped; on the first construction
        // the field is null and nothing is released.
        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
        }
        mediaSessionCompat = new MediaSessionCompat(mContext,"PLAY AUDIO");

    }


    private boolean deleteItem(String path, int position) {
        File file = new File(path);

        // Nothing happens below API 26 or when the file is missing, and the list stays unchanged.
        // Returns whether the file was deleted.
        if (file.exists() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Files.deleteIfExists(Paths.get(path));
                // The list and adapter change only after Files.deleteIfExists returned without
                // throwing, and the MediaStore count is ignored.
                songList.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, songList.size());
                deleteFileFromMediaStore(contentResolver, file);
                return true;


            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return false;

    }

    /**
     * Same two-step query as in HistoryAdapter: the canonical path first, then the absolute path
     * if that matched no row and differs from it. It returns the number of rows removed.
     */
    public static int deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (final IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");

        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});

        // retry with the absolute path when it differs from the canonical one
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();

            if (!absolutePath.equals(canonicalPath)) {

                return contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});

            }
        }

        return result;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.musice_row, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        String fullText = songList.get(position).getTitle();
        // Titles longer than 21 characters are cut. A 25-character title shows its first 21
        // characters plus "...", 24 characters in all; a title of exactly 21 is shown unchanged.
        if (fullText.length() > 21) {
            String subText = fullText.substring(0, 21);
            holder.song_title.setText(subText + "...");
        } else {
            holder.song_title.setText(fullText);
        }
        long duration = songList.get(position).getDuration();
        holder.song_duration.setText(Prodects.timerMaker(duration));
        holder.song_art.setText(songList.get(position).getArtist());

        // getAlbum reads the file's metadata synchronously on every bind; Glide then decodes the
        // returned bytes as a bitmap.
        byte[] image = getAlbum(songList.get(position).getPath());
        if (image != null) {
            Glide.with(mContext).asBitmap()
                    .load(image)
                    .placeholder(R.drawable.album_art)
                    .into(holder.thumb);
        } else {

            // The default art is loaded explicitly so a recycled holder does not keep the previous
            // song's cover.
            Glide.with(mContext).load(R.drawable.album_art).placeholder(R.drawable.album_art).into(holder.thumb);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (MainActivity.isPIP) {
                    Toast.makeText(mContext, "Please Exit from PIP Mode to Play Song", Toast.LENGTH_SHORT).show();
                } else {
                    // The mini player is filled before playback starts, so it shows the new title
                    // even if cannotPlay ends the click below.
                    MainActivity.mini_palyer.setVisibility(View.VISIBLE);
                    MainActivity.song_title_mini.setText(songList.get(position).getTitle());
                    MainActivity.song_art_mini.setText(songList.get(position).getArtist());
                    byte[] art = getAlbum(songList.get(position).getPath());
                    if (art != null) {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(art)
                                .into(MainActivity.img_mini);
                    } else {
                        Glide.with(mContext)
                                .load(R.drawable.album_art)
                                .into(MainActivity.img_mini);

                    }

                    final String path = songList.get(position).getPath();
                    // Uri.fromFile turns the absolute path into a file URI for MediaPlayer.create.
                    final String absolutePath = new File(path).getAbsolutePath();
                    // The two branches differ only in stopping and releasing the previous player
                    // first. A released player cannot be reused, so the static field is replaced
                    // at once.
                    if (MainActivity.mediaPlayer != null) {
                        MainActivity.mediaPlayer.stop();
                        MainActivity.mediaPlayer.release();
                        MainActivity.mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(new File(absolutePath)));
                        // When cannotPlay reports true the click stops here, before uriP,
                        // position, the source and the notification are updated.
                        if (Prodects.cannotPlay(mContext)) return;
                        MainActivity.mediaPlayer.start();
                        // previous, next and play/pause read Prodects.position as the index of the
                        // current song.
                        MainActivity.uriP = path;
                        Prodects.position = position;
                        // The source string is computed from isSearch and passed on to the
                        // completion listener and to the notification.
                        if (MainActivity.isSearch) {
                            Prodects.where = "search";
                        } else {
                            Prodects.where = "home";
                        }
                        // The completion listener is handed this adapter's songList and source.
                        MainActivity.mediaPlayer.setOnCompletionListener(new Prodects.mediaPlayerComplete(mContext, songList, Prodects.where));
                    } else {
                        MainActivity.mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(new File(absolutePath)));
                        if (Prodects.cannotPlay(mContext)) return;
                        MainActivity.mediaPlayer.start();
                        MainActivity.uriP = path;
                        Prodects.position = position;

                        if (MainActivity.isSearch) {
                            Prodects.where = "search";
                        } else {
                            Prodects.where = "home";
                        }
                        MainActivity.mediaPlayer.setOnCompletionListener(new Prodects.mediaPlayerComplete(mContext, songList, Prodects.where));
                    }

                    Glide.with(mContext).load(R.drawable.stop).into(MainActivity.play_mini);
                    // While songNumber is true the first-time notification call is used, and the
                    // flag is then cleared, so later plays call playNotifation.
                    if (MainActivity.songNumber) {
                        Prodects.playNotifationFirest(mContext, Prodects.where, position);

                        MainActivity.songNumber = false;
                    } else {
                        Prodects.playNotifation(mContext, Prodects.where, position);
                    }

                }
            }

        });

        //previous

        MainActivity.play_per.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At index 0 nothing happens. From index 3 it plays index 2 and then sets position
                // to 2.
                if (Prodects.position > 0) {
                    // Clearing songWhere means a later resume picks "search" only while isSearch
                    // is true.
                    if (MainActivity.songWhere) {
                        MainActivity.songWhere = false;
                    }
                    MainActivity.song_title_mini.setText(songList.get(Prodects.position - 1).getTitle());
                    MainActivity.song_art_mini.setText(songList.get(Prodects.position - 1).getArtist());
                    byte[] art = getAlbum(songList.get(Prodects.position - 1).getPath());
                    if (art != null) {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(art)
                                .into(MainActivity.img_mini);
                    } else {
                        Glide.with(mContext)
                                .load(R.drawable.album_art)
                                .into(MainActivity.img_mini);
                    }
                    Uri uri = Uri.fromFile(new File(songList.get(Prodects.position - 1).getPath()));

                    if (MainActivity.mediaPlayer != null) {

                        MainActivity.mediaPlayer.stop();
                        MainActivity.mediaPlayer.release();
                        MainActivity.mediaPlayer = MediaPlayer.create(mContext, uri);
                        // Returning here leaves Prodects.position on the old index, because the
                        // decrement comes after start.
                        if (Prodects.cannotPlay(mContext)) return;
                        MainActivity.mediaPlayer.start();

                    } else {


                        MainActivity.mediaPlayer = MediaPlayer.create(mContext, uri);
                        if (Prodects.cannotPlay(mContext)) return;
                        MainActivity.mediaPlayer.start();

                    }
                    Prodects.position = Prodects.position - 1;

                    Glide.with(mContext).load(R.drawable.stop).into(MainActivity.play_mini);

                    if (MainActivity.isSearch) {
                        Prodects.where = "search";
                    } else {
                        Prodects.where = "home";
                    }
                    Prodects.playNotifation(mContext, Prodects.where, Prodects.position);
                    MainActivity.mediaPlayer.setOnCompletionListener(new Prodects.mediaPlayerComplete(mContext, songList, Prodects.where));

                }
            }
        });

        //Next
        MainActivity.play_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last index nothing happens. With 5 songs, index 4 is a no-op and index 2
                // moves to 3.
                if (Prodects.position != songList.size() - 1) {
                    if (MainActivity.songWhere) {
                        MainActivity.songWhere = false;
                    }
                    MainActivity.song_title_mini.setText(songList.get(Prodects.position + 1).getTitle());
                    MainActivity.song_art_mini.setText(songList.get(Prodects.position + 1).getArtist());
                    byte[] art = getAlbum(songList.get(Prodects.position + 1).getPath());
                    if (art != null) {
                        Glide.with(mContext)
                                .asBitmap()
                                .load(art)
                                .into(MainActivity.img_mini);
                    } else {
                        Glide.with(mContext)
                                .load(R.drawable.album_art)
                                .into(MainActivity.img_mini);
                    }
                    Uri uri = Uri.fromFile(new File(songList.get(Prodects.position + 1).getPath()));
                    if (MainActivity.mediaPlayer != null) {

                        MainActivity.mediaPlayer.stop();
                        MainActivity.mediaPlayer.release();
                        MainActivity.mediaPlayer = MediaPlayer.create(mContext, uri);
                        if (Prodects.cannotPlay(mContext)) return;
                        MainActivity.mediaPlayer.start();
                    } else {

                        MainActivity.mediaPlayer = MediaPlayer.create(mContext, uri);
                        if (Prodects.cannotPlay(mContext)) return;
                        MainActivity.mediaPlayer.start();

                    }
                    // Incremented only after start succeeded, like the decrement in previous.
                    Prodects.position = Prodects.position + 1;
                    if (MainActivity.isSearch) {
                        Prodects.where = "search";
                    } else {
                        Prodects.where = "home";
                    }
                    Prodects.playNotifation(mContext, Prodects.where, Prodects.position);
                    MainActivity.mediaPlayer.setOnCompletionListener(new Prodects.mediaPlayerComplete(mContext, songList, Prodects.where));
                    Glide.with(mContext).load(R.drawable.stop).into(MainActivity.play_mini);


                }
            }
        });

        MainActivity.play_mini.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on isPlaying and assumes MainActivity.mediaPlayer has already been
                // created by an earlier play.
                if (MainActivity.mediaPlayer.isPlaying()) {
                    MainActivity.mediaPlayer.pause();
                    Glide.with(mContext).load(R.drawable.play).into(MainActivity.play_mini);
                    // Pausing swaps the button to the play icon and posts the stopped-state
                    // notification for the same source and index.
                    Prodects.stopNotifation(mContext, Prodects.where, Prodects.position);
                } else {

                    MainActivity.mediaPlayer.start();
                    Glide.with(mContext).load(R.drawable.stop).into(MainActivity.play_mini);

                    // Resume chooses "search" while searching, or from songWhere once search was
                    // left with its song playing, else "home".
                    if (MainActivity.songWhere || MainActivity.isSearch) {
                        Prodects.where = "search";
                        Prodects.playNotifation(mContext, Prodects.where, Prodects.position);
                    } else {
                        Prodects.where = "home";
                        Prodects.playNotifation(mContext, Prodects.where, Prodects.position);
                    }
                }
            }
        });

        //FOR the popup menu
        holder.menumore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //displaying the popup
                PopupMenu popupMenu = new PopupMenu(mContext, view);

                // Uses the pop_up_s menu resource, not the video list's pop_up.
                popupMenu.getMenuInflater().inflate(R.menu.pop_up_s, popupMenu.getMenu());
                popupMenu.show();
                //adding click listener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {

                            case R.id.deleteFile:

                                // The deleted index is the one captured when this row was bound.
                                Toast.makeText(mContext, deleteItem(songList.get(position).getPath(), position) ? "File Deleted" : "File Not Deleted", Toast.LENGTH_LONG).show();
                                break;
                            case R.id.shareFile:
                                String path = songList.get(position).getPath();
                                String text = "I Found This Super Cool Video Player App With No Ads ;), \n And" + " You Can Download this App Form Google Play Store. \n\n" + "https://play.google.com/store/app/details?id=com.dormeren.xdplayer" + "\n\n";

                                Intent sharint = new Intent(Intent.ACTION_SEND);
                                sharint.setType("text/plain");
                                sharint.putExtra(Intent.EXTRA_SUBJECT, "Share");
                                sharint.putExtra(Intent.EXTRA_TEXT, text);

                                // The receiving app reads the song through the FileProvider's content
                                // URI and the permission granted with it.
                                Uri chareUri = Prodects.shareUri(mContext, path);
                                sharint.putExtra(Intent.EXTRA_STREAM, chareUri);
                                sharint.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                sharint.setType("audio/*");
                                mContext.startActivity(Intent.createChooser(sharint, "ShareVia"));

                                break;


                        }
                        return true;
                    }
                });
            }
        });
    }

    /**
     * Returns the embedded picture bytes. Returns null when the file has none or when reading
     * throws; the retriever is released either way.
     */
    private byte[] getAlbum(String uri) {

        // uri is a file path, passed to setDataSource(String).
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            byte[] album = retriever.getEmbeddedPicture();
            retriever.release();
            return album;
        } catch (Exception e) {
            try {
                // release is tried again on failure, and any IOException from it is dropped so the
                // method still returns null.
                retriever.release();
            } catch (IOException ignored) {
            }
            return null;
        }

    }


    @Override
    public int getItemCount() {
        return songList.size();
    }

    /**
     * Caches the row's views once per holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView thumb, menumore;
        TextView song_title, song_duration, song_art;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.img_song);
            menumore = itemView.findViewById(R.id.moreS);
            song_title = itemView.findViewById(R.id.song_title);
            song_art = itemView.findViewById(R.id.song_art);
            song_duration = itemView.findViewById(R.id.song_duration);

        }
    }

    /**
     * Appends and redraws every row; removeSongs clears the caller's list as well.
     */
    public void addSongs(ArrayList<SongModel> songModels) {
        songList.addAll(songModels);
        notifyDataSetChanged();
    }

    public void removeSongs() {
        songList.clear();
        notifyDataSetChanged();
    }

}

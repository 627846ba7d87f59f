/*
 * Stand-in for the media decoder behind android.media.MediaPlayer, which Robolectric does not
 * have: Robolectric's ShadowMediaPlayer plays a data source only once it is told its media info.
 * This gives it, for every audio file that the MediaStore stand-in indexed, the duration read from
 * that file, under each form in which the app hands the path to MediaPlayer (a file:// URI, a
 * bare path as URI, and the path itself). Playback then runs on Robolectric's clock and ends,
 * calling the completion listener, after that duration. A file whose duration could not be read
 * cannot be decoded either: it gets no media info, so MediaPlayer.create returns null for it, as
 * a device's decoder refuses a corrupt file.
 */
package stubs.media;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class MediaDecoderStandIn {

    public static void install(Context context) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        while (cursor.moveToNext()) {
            if (cursor.getInt(1) <= 0) {
                continue;
            }
            String path = cursor.getString(0);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(cursor.getInt(1), 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(new File(path))), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(path)), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        }
        cursor.close();
    }
}

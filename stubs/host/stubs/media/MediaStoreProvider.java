/*
 * Stand-in for Android's media index (MediaStore, authority "media"), which Robolectric does not
 * have. It indexes the audio and video files below one folder - real files at their real paths,
 * with the title, artist and album from their tags (else the file name and folder, as MediaStore
 * does), the folder, date, size and a duration read from the file - into an SQLite table, and
 * answers the app's queries and deletes on the audio, video and files URIs from that table.
 */
package stubs.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreProvider extends ContentProvider {

    static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");
    static final List<String> VIDEO = Arrays.asList("mp4", "m4v", "mkv", "webm", "3gp", "mov", "avi");

    private SQLiteDatabase db;

    /** Registers the provider for "media" in this Robolectric run and indexes folder. */
    public static MediaStoreProvider install(File folder) {
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        MediaStoreProvider provider = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
        provider.index(folder);
        return provider;
    }

    @Override
    public boolean onCreate() {
        Logger.getLogger("org.jaudiotagger").setLevel(Level.OFF);
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, artist TEXT, album TEXT, bucket_display_name TEXT,"
                + " date_added INTEGER, date_modified INTEGER, _size INTEGER, duration INTEGER,"
                + " mime_type TEXT, media_type INTEGER)");
        return true;
    }

    /** Adds every audio and video file below folder, in name order. */
    public void index(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File file : children) {
            if (file.isDirectory()) {
                index(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            int type = AUDIO.contains(ext) ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                    : VIDEO.contains(ext) ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : 0;
            if (type == 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", name);
            values.put("title", dot < 0 ? name : name.substring(0, dot));
            values.put("artist", "<unknown>");
            values.put("album", folder.getName());
            values.put("bucket_display_name", folder.getName());
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            values.put("_size", file.length());
            values.put("mime_type", (type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO ? "audio/" : "video/") + ext);
            values.put("media_type", type);
            readFile(file, values);
            db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /** Duration and tags from the file itself; a file that cannot be read keeps the defaults. */
    private static void readFile(File file, ContentValues values) {
        try {
            AudioFile audioFile = AudioFileIO.read(file);
            values.put("duration", Math.round(audioFile.getAudioHeader().getPreciseTrackLength() * 1000));
            Tag tag = audioFile.getTag();
            if (tag != null) {
                putTag(values, "title", tag, FieldKey.TITLE);
                putTag(values, "artist", tag, FieldKey.ARTIST);
                putTag(values, "album", tag, FieldKey.ALBUM);
            }
        } catch (Exception | LinkageError e) {
            values.put("duration", mp4Duration(file));
        }
    }

    /** Duration in ms from an MP4 file's movie header (moov/mvhd), or 0 where there is none. */
    static long mp4Duration(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long end = in.length();
            while (in.getFilePointer() + 8 <= end) {
                long start = in.getFilePointer();
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
                if (size == 1) {
                    size = in.readLong();
                } else if (size == 0) {
                    size = end - start;
                }
                if (type.equals("moov")) {
                    end = start + size;
                    continue;
                }
                if (type.equals("mvhd")) {
                    int version = in.readByte();
                    in.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timescale == 0 ? 0 : duration * 1000 / timescale;
                }
                if (size < 8) {
                    return 0;
                }
                in.seek(start + size);
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    private static void putTag(ContentValues values, String column, Tag tag, FieldKey key) {
        String value = tag.getFirst(key);
        if (value != null && !value.trim().isEmpty()) {
            values.put(column, value.trim());
        }
    }

    /** media_type of the rows a URI stands for: audio, video, or null for every file. */
    private static String mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.contains("audio")) {
            return String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        }
        if (segments.contains("video")) {
            return String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        return null;
    }

    /**
     * A URI with neither audio nor video in its path gets no media_type filter and returns every
     * indexed row. Android's MediaStore files table also lists non-media files; only audio and
     * video are indexed in this stub.
     */
    private static String where(Uri uri, String selection) {
        String type = mediaType(uri);
        String byType = type == null ? null : "media_type=" + type;
        if (byType == null) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? byType : byType + " AND (" + selection + ")";
    }

    /**
     * Android's MediaStore answers an item URI with its one row, and album or artist URIs from
     * their own tables. This stub only filters by audio or video in the path, so a trailing id is
     * ignored.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("files");
        return builder.query(db, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Android's MediaStore accepts inserts; this stub throws.
        throw new UnsupportedOperationException("the app does not insert media");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Android's MediaStore accepts updates; this stub throws.
        throw new UnsupportedOperationException("the app does not update media");
    }
}

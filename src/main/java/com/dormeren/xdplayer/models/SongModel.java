/*
 * Bundles the path, title, artist, album and duration of one audio track into a single object. All
 * five are set in the constructor, nothing here changes them afterwards, and callers read them
 * back through getters.
 */
package com.dormeren.xdplayer.models;

/**
 * One audio row from MediaStore, as MainActivity.getMusice reads it. The duration is in
 * milliseconds.
 */
public class SongModel {
    private String path;
    private String title;
    private String artist;
    private String album;
    private long duration;

    public SongModel(String path, String title, String artist, String album, long duration) {
        this.path = path;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public long getDuration() {
        return duration;
    }
}

package com.dormeren.xdplayer.models;

/**
 * One video row from MediaStore. id is kept as text because PreferenceHelper stores the last
 * played video id as a String.
 */
public class VideoFile {
    private String id;
    private String title;
    private String path;
    private long duration;

    public VideoFile(String id, String title, String path, long duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}

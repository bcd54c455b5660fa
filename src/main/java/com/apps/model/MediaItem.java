/*
 * Holds metadata for one playable track, filled by one of three constructors that each set a
 * different subset of fields; fields a constructor skips stay null, or zero for duration. There
 * are no setters, so an item never changes after construction.
 */
package com.apps.model;

import android.graphics.Bitmap;

public class MediaItem {

    private String id;
    private String title;
    private String artist;
    private String album;
    private String albumArt;
    private Bitmap thumbnail;
    private String genre;
    private String year;
    private String path;
    private String lyrics;
    private String source;
    private String url;
    private long duration;

    /**
     * Thumbnail form without duration: title, artist, genre, year and source stay null and
     * duration stays 0.
     */
    public MediaItem(String id, String album, String albumArt, Bitmap thumbnail, String path, String lyrics, String url) {
        this.id = id;
        this.album = album;
        this.albumArt = albumArt;
        this.thumbnail = thumbnail;
        this.path = path;
        this.lyrics = lyrics;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the album field, so items built by the thumbnail constructors give text here while
     * getTitle returns null.
     */
    public String getTitle2() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    /**
     * Returns albumArt, not album; the album text is reached through getTitle2.
     */
    public String getAlbum() {
        return albumArt;
    }

    public String getGenre() {
        return genre;
    }

    public String getYear() {
        return year;
    }

    public String getPath() {
        return path;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getSource() {
        return source;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public String getUrl() { return url; }

    /**
     * Only the eight-argument constructor sets this; every other item reports 0.
     */
    public long getDuration() { return duration; }

    /**
     * Metadata form: sets every field except thumbnail and duration, which stay null and 0.
     */
    public MediaItem(String id, String title, String artist, String album,
                     String albumArt, String genre, String year, String path, String lyrics, String source, String url) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.albumArt = albumArt;
        this.genre = genre;
        this.year = year;
        this.path = path;
        this.lyrics = lyrics;
        this.source = source;
        this.url = url;
    }

    /**
     * Same as the seven-argument thumbnail constructor plus a duration.
     */
    public MediaItem(String id, String album, String albumArt, Bitmap thumbnail, String path, String lyrics, String url, long duration) {
        this.id = id;
        this.album = album;
        this.albumArt = albumArt;
        this.thumbnail = thumbnail;
        this.path = path;
        this.lyrics = lyrics;
        this.url = url;
        this.duration = duration;
    }

}

package com.zendebex.layout;

/**
 * Track metadata holder. Every string starts empty and both ints start at 0, so an unset field
 * reads as empty or 0, never null.
 */
public final class Track {

    private String title = "";
    private String artist = "";
    private String album = "";
    private String genre = "";
    /**
     * No unit or range is applied here, and 0 also means the value was never set.
     */
    private int trackNumber, duration;
    /**
     * The URL fields are plain strings. Nothing parses or validates them.
     */
    private String coverUrl = "";
    private String streamUrl = "";
    private String sourceUrl = "";
    private String license = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackNumber(int trackNumber) {
        this.trackNumber = trackNumber;
    }

    public String getArtist() {
        return artist;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getTrackNumber() {
        return trackNumber;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbum() {
        return album;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getGenre() {
        return genre;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getLicense() {
        return license;
    }

}

package org.videolan.libvlc;

import android.content.Context;
import android.view.Surface;

import java.io.File;

/**
 * Stand-in for libVLC's player (the video renderer is not rebuilt here): it decodes and draws
 * nothing. Playing an item reports MediaPlayerPlaying, or MediaPlayerEncounteredError when the
 * item has no location or names a local file that is missing.
 */
public final class LibVLC {

    private final MediaList mediaList = new MediaList();
    private String url = "";

    public static String PathToURI(String path) {
        return path.contains("://") ? path : "file://" + path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setHardwareAcceleration(int mode) {
    }

    public void setSubtitlesEncoding(String encoding) {
    }

    public void setAout(int aout) {
    }

    public void setTimeStretching(boolean timeStretching) {
    }

    public void setChroma(String chroma) {
    }

    public void setVerboseMode(boolean verbose) {
    }

    public void restart(Context context) {
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
    }

    public void detachSurface() {
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    public void playIndex(int index) {
        String location = mediaList.items.get(index).location;
        boolean missing = location.equals("file://")
                || (location.startsWith("file://") && !new File(location.substring(7)).exists());
        EventHandler.getInstance().callback(missing ? EventHandler.MediaPlayerEncounteredError
                : EventHandler.MediaPlayerPlaying, this);
    }

    public void stop() {
    }

    public void closeAout() {
    }

    public void destroy() {
    }
}

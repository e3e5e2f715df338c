package org.videolan.libvlc;

/**
 * Stand-in for libVLC's media item (the video renderer is not rebuilt here): its location.
 */
public final class Media {

    final String location;

    public Media(LibVLC libVLC, String location) {
        this.location = location;
    }
}

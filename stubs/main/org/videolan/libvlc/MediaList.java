package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's media list (the video renderer is not rebuilt here).
 */
public final class MediaList {

    final List<Media> items = new ArrayList<Media>();

    public void clear() {
        items.clear();
    }

    public void add(Media media, boolean noVideo) {
        items.add(media);
    }
}

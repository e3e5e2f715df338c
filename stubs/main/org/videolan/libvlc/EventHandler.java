package org.videolan.libvlc;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libVLC's event hub (the video renderer is not rebuilt here): player events go to
 * every registered handler as a message whose what is the event and whose obj is the LibVLC.
 */
public final class EventHandler {

    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;

    private static final EventHandler instance = new EventHandler();

    private final List<Handler> handlers = new ArrayList<Handler>();

    public static EventHandler getInstance() {
        return instance;
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    synchronized void callback(int event, LibVLC player) {
        for (Handler h : handlers) {
            Message.obtain(h, event, player).sendToTarget();
        }
    }
}

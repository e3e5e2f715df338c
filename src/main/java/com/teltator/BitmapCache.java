package com.teltator;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Decoded bitmaps shared by all views, keyed by their file name. get/put and getBitmap/putBitmap
 * reach the same cache.
 */
public final class BitmapCache {

    private static final BitmapCache instance = new BitmapCache();

    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

    public static BitmapCache getInstance() {
        return instance;
    }

    public synchronized Bitmap getBitmap(String name) {
        return bitmaps.get(name);
    }

    public synchronized void putBitmap(String name, Bitmap bitmap) {
        bitmaps.put(name, bitmap);
    }

    public Bitmap get(String name) {
        return getBitmap(name);
    }

    public void put(String name, Bitmap bitmap) {
        putBitmap(name, bitmap);
    }

    public synchronized void clear() {
        bitmaps.clear();
    }
}

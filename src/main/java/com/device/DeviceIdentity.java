package com.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A UUID made once for this device and kept in its own preferences, so it stays the same across
 * starts. The constructor loads or makes it; getId then returns it.
 */
public class DeviceIdentity {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private static UUID uuid;

    public DeviceIdentity(Context context) {
        synchronized (DeviceIdentity.class) {
            if (uuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                String id = prefs.getString(PREFS_DEVICE_ID, null);
                if (id == null) {
                    id = UUID.randomUUID().toString();
                    prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
                }
                uuid = UUID.fromString(id);
            }
        }
    }

    public static UUID getId() {
        return uuid;
    }
}

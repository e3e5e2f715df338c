/*
 * Holds a partial CPU wake lock and a Wi-Fi lock, which the constructor creates together and the
 * two methods take or drop as a pair.
 */
package com.teltator;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public final class WakeLocks {

    private PowerManager.WakeLock wakeLock = null;
    private WifiManager.WifiLock wifiLock = null;
    private final Context context;

    public WakeLocks(Context context) {
        this.context = context;
        PowerManager powerService = (PowerManager)this.context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerService.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WAKELOCK_KEY");
        // With reference counting, every acquireLocks call needs its own releaseLocks call before
        // the locks are freed.
        wakeLock.setReferenceCounted(true);

        WifiManager wifiService = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiService.createWifiLock("WIFILOCK_KEY");
        wifiLock.setReferenceCounted(true);
    }

    public void acquireLocks() {
        wakeLock.acquire();
        wifiLock.acquire();
    }

    public void releaseLocks() {
        // Releases in the reverse order of acquireLocks.
        wifiLock.release();
        wakeLock.release();        
    }

}

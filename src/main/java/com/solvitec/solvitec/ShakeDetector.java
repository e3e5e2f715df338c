/*
 * Accelerometer listener that reports shakes to a single ShakeListener. The constructor finds the
 * accelerometer and starts listening at game rate, and disable and enable unregister and register
 * it again. A reading arriving at least 50 ms after the last accepted one is compared with the
 * previous x, y and z values, and a large enough rate of change fires onShake.
 */
package com.solvitec.solvitec;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector implements SensorEventListener {
    private Context context;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private long lastUpdateTime;
    private float lastX;
    private float lastY;
    private float lastZ;
    private ShakeListener shakeListener;

    public ShakeDetector(Context context) {
        this.context = context;
        // Without a sensor manager or an accelerometer, the detector never
        // registers and never fires.
        this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
        if (this.sensorManager != null) {
            this.accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        enable();
    }

    /** Listens, or listens again after disable. */
    public final void enable() {
        if (this.accelerometer != null) {
            this.sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public final void disable() {
        if (this.sensorManager != null) {
            this.sensorManager.unregisterListener(this);
        }
    }

    /**
     * The listener should be set right after construction. The constructor has already registered
     * for readings, so a shake detected before this call would invoke onShake on null.
     */
    public final void setShakeListener(ShakeListener shakeListener) {
        this.shakeListener = shakeListener;
    }

    public final void onAccuracyChanged(Sensor sensor, int i) {
    }

    public final void onSensorChanged(SensorEvent sensorEvent) {
        long currentTimeMillis = System.currentTimeMillis();
        // lastUpdateTime starts at 0, so the first reading is accepted. Its very large elapsed
        // value keeps it from counting as a shake.
        long elapsed = currentTimeMillis - this.lastUpdateTime;
        // Samples at most every 50 ms
        if (elapsed >= 50) {
            this.lastUpdateTime = currentTimeMillis;
            float x = sensorEvent.values[0];
            float y = sensorEvent.values[1];
            float z = sensorEvent.values[2];
            // Straight-line distance between this reading and the previously accepted one.
            double delta = Math.sqrt((double) ((((x - this.lastX) * (x - this.lastX)) + ((y - this.lastY) * (y - this.lastY))) + ((z - this.lastZ) * (z - this.lastZ))));
            this.lastX = x;
            this.lastY = y;
            this.lastZ = z;
            // A fast enough change in acceleration counts as a shake
            if ((delta / ((double) elapsed)) * 10000.0d >= 5000.0d) {
                this.shakeListener.onShake();
            }
        }
    }
}

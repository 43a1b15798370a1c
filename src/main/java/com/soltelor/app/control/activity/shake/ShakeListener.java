/*
 * Turns accelerometer readings into shake callbacks: start registers this object with the sensor
 * service, onSensorChanged compares each kept reading with the one before, and stop unregisters
 * it. The sensor stays registered until stop is called. lastX, lastY, lastZ, lastUpdateTime and
 * hasLast carry the previous reading from one event to the next.
 */
package com.soltelor.app.control.activity.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Shake detection over the accelerometer. Listening starts when the listener is made; stop()
 * pauses it and start() resumes it. A shake is a change of acceleration faster than
 * SPEED_THRESHOLD between two readings at least UPDATE_INTERVAL ms apart.
 */
public class ShakeListener implements SensorEventListener {

    /** 两次检测的最小间隔（毫秒） */
    private static final int UPDATE_INTERVAL = 70;
    /** 判定为摇一摇的速度阈值 */
    private static final int SPEED_THRESHOLD = 2000;

    private final SensorManager sensorManager;
    private OnShakeListener onShakeListener;

    private float lastX;
    private float lastY;
    private float lastZ;
    private long lastUpdateTime;
    /**
     * Set back to false on each start, so the first reading after it only becomes the baseline and
     * no speed is computed against a stale or zero reading.
     */
    private boolean hasLast;

    public interface OnShakeListener {
        void onShake();
    }

    public ShakeListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        start();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    /** 开始（或恢复）检测 */
    public void start() {
        if (sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            hasLast = false;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /** 停止检测 */
    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long interval = now - lastUpdateTime;
        // A reading less than 70 ms after the last kept one is dropped without moving the
        // baseline, so interval is at least 70 whenever a speed is computed.
        if (hasLast && interval < UPDATE_INTERVAL) {
            return;
        }
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (hasLast) {
            float dx = x - lastX;
            float dy = y - lastY;
            float dz = z - lastZ;
            // The length of the change vector per millisecond, times 10000. Example: a change of
            // 15 between readings 70 ms apart gives 15 / 70 * 10000 ≈ 2143, which reaches the 2000
            // threshold.
            double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
            if (speed >= SPEED_THRESHOLD && onShakeListener != null) {
                onShakeListener.onShake();
            }
        }
        lastUpdateTime = now;
        lastX = x;
        lastY = y;
        lastZ = z;
        hasLast = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * Turns gravity-sensor and light-sensor events into SensorListener calls. bind stores the listener
 * and registers this object for both sensors when the device has them. onSensorChanged tells the
 * two apart by sensor type: light goes out as the change since the last reading, and gravity as
 * pitch and roll less the target setLevel stored, plus tilt. stop unregisters everything and drops
 * the listener, and later events are then ignored.
 */
package com.telnovo.partnersminiscreentester.utilities.leveling.controller;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telnovo.partnersminiscreentester.camera.callbacks.flow.GuideStep;
import com.telnovo.partnersminiscreentester.utilities.sensors.level.SensorListener;

/**
 * Reads the device's gravity sensor as pitch, roll and tilt in degrees, measured against the
 * target that setLevel last set, and reports light changes.
 */
public class LevelController implements SensorEventListener {
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final Sensor lightSensor;
    private SensorListener listener;
    private float targetRoll, targetPitch;
    private float lightValue;

    public LevelController(Activity activity, int sensorType) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Null when the device lacks that sensor type, which isAvailable and bind both check.
        sensor = sensorManager.getDefaultSensor(sensorType);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
    }

    public boolean isAvailable() {
        return sensor != null;
    }

    /**
     * The guide steps are ScanPresenter's: the controller never holds one.
     */
    public boolean isEnabled() {
        return false;
    }

    public GuideStep getStep() {
        return null;
    }

    public void setLevel(float roll, float pitch) {
        targetRoll = roll;
        targetPitch = pitch;
    }

    public float getLightValue() {
        return lightValue;
    }

    public void bind(SensorListener listener) {
        this.listener = listener;
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
        listener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener == null) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // lightValue starts at 0, so the first light event reports the whole reading as its
            // change: 120 lux gives a difference of 120. Later events report the step from the
            // previous reading.
            float lightDiff = event.values[0] - lightValue;
            lightValue = event.values[0];
            listener.onLightReading(lightDiff);
            return;
        }
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Gravity (x, y, z) = (0, 0, 9.81) gives 0 for pitch, roll and tilt. With x equal to z,
        // roll is 45, and against a target roll of 20 the listener gets 25; tilt, acos(z /
        // length), is then also 45 and is never offset by the target.
        float pitch = (float) Math.toDegrees(Math.atan2(y, z));
        float roll = (float) Math.toDegrees(Math.atan2(x, z));
        float tilt = (float) Math.toDegrees(Math.acos(z / Math.sqrt(x * x + y * y + z * z)));
        listener.onLevelChanged(LevelBubble.LANDING, pitch - targetPitch, roll - targetRoll, tilt);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * Maps each level sensor name to the platform sensor type a LevelController reads;
 * LevelView.DEFAULT_SENSOR is this constant's name, so valueOf of that string yields
 * ACCELEROMETER.
 */
package com.telnovo.partnersminiscreentester.utilities.leveling.sensor;

import android.app.Activity;
import android.hardware.Sensor;

import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelController;

/**
 * The sensors a level can read; LevelView.DEFAULT_SENSOR names one.
 */
public enum SensorType {
    ACCELEROMETER(Sensor.TYPE_ACCELEROMETER);

    private final int sensorType;

    SensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public LevelController createController(Activity activity) {
        return new LevelController(activity, sensorType);
    }
}

package com.telnovo.partnersminiscreentester.utilities.sensors.level;

import com.telnovo.partnersminiscreentester.utilities.leveling.controller.LevelBubble;

/**
 * Readings of a LevelController: angles in degrees against its target, and light changes.
 */
public interface SensorListener {
    void onLevelChanged(LevelBubble levelBubble, float pitch, float roll, float tilt);

    void onLightReading(float lightDiff);
}

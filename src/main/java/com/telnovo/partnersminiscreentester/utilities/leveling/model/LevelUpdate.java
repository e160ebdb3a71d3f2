package com.telnovo.partnersminiscreentester.utilities.leveling.model;

/**
 * Target tilt of a guide step, in degrees: the phone flat, tilted to the right, or to the top.
 */
public enum LevelUpdate {
    MIDDLE(0, 0),
    RIGHT_TILT(20, 0),
    TOP_TILT(0, 20);

    private final float roll;
    private final float pitch;

    LevelUpdate(float roll, float pitch) {
        this.roll = roll;
        this.pitch = pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }
}

/*
 * Lists the capture steps of the guided test. Each step bundles an index, an expected tilt as a
 * LevelUpdate, and a flash mode. fromIndex maps a stored integer back to its step.
 */
package com.telnovo.partnersminiscreentester.camera.callbacks.flow;

import com.otaliastudios.cameraview.controls.Flash;
import com.telnovo.partnersminiscreentester.utilities.leveling.model.LevelUpdate;

public enum GuideStep {

    /**
     * Indices run from 0 to 5 in declaration order, so getIndex equals ordinal() for every
     * constant.
     */
    ON_CONNECTION_STEP(0, LevelUpdate.MIDDLE, Flash.OFF),
    ON_INITIAL_STEP_FLASH(1, LevelUpdate.RIGHT_TILT, Flash.ON),
    ON_INITIAL_STEP_NO_FLASH(2, LevelUpdate.RIGHT_TILT, Flash.OFF),
    ON_SECONDERY_STEP_NO_FLASH(3, LevelUpdate.MIDDLE, Flash.OFF),
    ON_LAST_STEP_FLASH(4, LevelUpdate.TOP_TILT, Flash.ON),
    ON_LAST_STEP_NO_FLASH(5, LevelUpdate.TOP_TILT, Flash.OFF);

    private int index;
    private com.telnovo.partnersminiscreentester.utilities.leveling.model.LevelUpdate tilt;
    private Flash flash;

     GuideStep(int index, com.telnovo.partnersminiscreentester.utilities.leveling.model.LevelUpdate levelUpdate, Flash flash){
        this.index = index;
        this.tilt  = levelUpdate;
        this.flash = flash;
    }

    public Flash getFlash() {
        return flash;
    }

    public LevelUpdate getTilt() {
        return tilt;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Out-of-range values such as 6 or -1 fall back to ON_CONNECTION_STEP instead of throwing. For
     * example, fromIndex(3) gives ON_SECONDERY_STEP_NO_FLASH, with tilt MIDDLE and flash OFF.
     */
    public static GuideStep fromIndex(int stepIndex){
        switch (stepIndex){
            case 0:
                return ON_CONNECTION_STEP;
            case 1:
                return ON_INITIAL_STEP_FLASH;
            case 2:
                return ON_INITIAL_STEP_NO_FLASH;
            case 3:
                return ON_SECONDERY_STEP_NO_FLASH;
            case 4:
                return ON_LAST_STEP_FLASH;
            case 5:
                return ON_LAST_STEP_NO_FLASH;
            // A new constant needs its own case here, or its index silently maps to
            // ON_CONNECTION_STEP.
            default: return ON_CONNECTION_STEP;
        }
    }
}

/*
 * Reports whether an activity can still be used: false for null, finishing or destroyed, otherwise
 * true.
 */
package com.telnovo.partnersminiscreentester.utilities;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityHelper {
    public static boolean isActivityValid(AppCompatActivity activity) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        return true;
    }
}

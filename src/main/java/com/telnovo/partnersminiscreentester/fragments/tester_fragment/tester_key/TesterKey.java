/*
 * Key whose fragment is a ScreenTesterFragment. create returns the concrete parcelable subclass,
 * and the inherited createFragment stores the key in that fragment's arguments.
 */
package com.telnovo.partnersminiscreentester.fragments.tester_fragment.tester_key;

import com.google.auto.value.AutoValue;
import com.telnovo.partnersminiscreentester.fragments.base.PermissionFragment;
import com.telnovo.partnersminiscreentester.camera.callbacks.ScreenTesterFragment;
import com.telnovo.partnersminiscreentester.bases.base_key.BaseKey;

/**
 * Navigation key that opens the screen tester fragment.
 */

@AutoValue
public abstract class TesterKey extends BaseKey {

    public TesterKey() {
    }

    public static TesterKey create() {
        return new AutoValue_TesterKey();
    }

    @Override
    protected PermissionFragment newFragment() {
        // Builds a new fragment on every call, so each createFragment call gets its own instance.
        return new ScreenTesterFragment();
    }
}

/*
 * Base for parcelable keys that each produce a fragment. Subclasses supply the fragment through
 * newFragment. Callers go through the final createFragment, so every fragment built this way
 * carries its key.
 */
package com.telnovo.partnersminiscreentester.bases.base_key;

import android.os.Bundle;
import android.os.Parcelable;

import com.telnovo.partnersminiscreentester.fragments.base.PermissionFragment;

public abstract class BaseKey implements Parcelable {
    /**
     * Returns toString, so the name depends entirely on how the concrete subclass renders itself.
     */
    public String getKeyName() {
        return toString();
    }

    // Creates the fragment and stores this key in its arguments under "KEY".
    public final PermissionFragment createFragment() {
        PermissionFragment fragment = newFragment();
        Bundle args = fragment.getArguments();
        // Arguments that newFragment may already have set are kept and extended. A fresh Bundle is
        // created only when the fragment has none.
        if (args == null) {
            args = new Bundle();
        }
        args.putParcelable("KEY", this);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Called once per createFragment. Whatever fragment it returns receives this key in its
     * arguments, so a shared instance would have its arguments replaced.
     */
    protected abstract PermissionFragment newFragment();
}

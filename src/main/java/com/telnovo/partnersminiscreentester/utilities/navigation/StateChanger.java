/*
 * Shows the fragment of the navigation state's top new key in one container, replacing whatever
 * fragment is there.
 */
package com.telnovo.partnersminiscreentester.utilities.navigation;

import androidx.fragment.app.FragmentManager;

import com.telnovo.partnersminiscreentester.bases.base_key.BaseKey;
import com.zhuinden.simplestack.StateChange;

/**
 * Shows the fragment of the top new key in the container, replacing what was there.
 */
public class StateChanger {
    private final FragmentManager fragmentManager;
    private final int containerId;

    public StateChanger(FragmentManager fragmentManager, int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    public void handleStateChange(StateChange stateChange) {
        BaseKey key = stateChange.topNewKey();
        // commitNow applies the replace before it returns, so the fragment can be found at once by
        // container id or by key name as tag; nothing is added to the fragment back stack.
        fragmentManager.beginTransaction()
                .replace(containerId, key.createFragment(), key.getKeyName())
                .commitNow();
    }
}

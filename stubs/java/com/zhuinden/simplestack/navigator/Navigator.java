// Stand-in for Simple Stack's Navigator: installs a Backstack for an activity; see README.
package com.zhuinden.simplestack.navigator;

import android.app.Activity;
import android.view.ViewGroup;

import com.zhuinden.simplestack.Backstack;
import com.zhuinden.simplestack.StateChanger;

import java.util.List;

/** Entry point that builds and installs a Backstack. */
public class Navigator {

    private Navigator() {
    }

    public static Installer configure() {
        return new Installer();
    }

    /** Collects the settings and installs the Backstack. */
    public static class Installer {

        private StateChanger stateChanger;

        public Installer setStateChanger(StateChanger stateChanger) {
            this.stateChanger = stateChanger;
            return this;
        }

        /** Makes a Backstack of the keys and sets the state changer on it (the first state change). */
        public Backstack install(Activity activity, ViewGroup container, List<?> initialKeys) {
            Backstack backstack = new Backstack(initialKeys);
            backstack.setStateChanger(stateChanger);
            return backstack;
        }
    }
}

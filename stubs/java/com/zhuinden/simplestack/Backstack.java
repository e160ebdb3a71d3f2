// Stand-in for Simple Stack's Backstack: holds the history and hands it to the state changer; see README.
package com.zhuinden.simplestack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Holds the current history and drives the state changer. */
public class Backstack {

    private final List<Object> pendingHistory;
    private List<Object> history = Collections.emptyList();

    public Backstack(List<?> initialKeys) {
        this.pendingHistory = Collections.unmodifiableList(new ArrayList<Object>(initialKeys));
    }

    /** Sets the state changer and hands it the change from the current history to the new one. */
    public void setStateChanger(StateChanger stateChanger) {
        StateChange change = new StateChange(history, pendingHistory);
        stateChanger.handleStateChange(change, new StateChanger.Callback() {
            @Override
            public void stateChangeComplete() {
                history = pendingHistory;
            }
        });
    }
}

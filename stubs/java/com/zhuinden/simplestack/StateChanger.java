// Stand-in for Simple Stack's StateChanger: performs a navigation state change; see README.
package com.zhuinden.simplestack;

/** Applies a state change and reports back when done. */
public interface StateChanger {

    void handleStateChange(StateChange stateChange, Callback completionCallback);

    /** Signals that the state change is complete. */
    interface Callback {
        void stateChangeComplete();
    }
}

// Stand-in for Simple Stack's StateChange: the previous and the new keys of a navigation; see README.
package com.zhuinden.simplestack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A change from the previous keys to the new keys. */
public class StateChange {

    private final List<Object> previousKeys;
    private final List<Object> newKeys;

    public StateChange(List<?> previousKeys, List<?> newKeys) {
        this.previousKeys = Collections.unmodifiableList(new ArrayList<Object>(previousKeys));
        this.newKeys = Collections.unmodifiableList(new ArrayList<Object>(newKeys));
    }

    /** The last of the new keys. */
    @SuppressWarnings("unchecked")
    public <T> T topNewKey() {
        return (T) newKeys.get(newKeys.size() - 1);
    }

    /** Whether the top new key equals the top previous key; false without previous keys. */
    public boolean isTopNewKeyEqualToPrevious() {
        if (previousKeys.isEmpty() || newKeys.isEmpty()) {
            return false;
        }
        return Objects.equals(newKeys.get(newKeys.size() - 1), previousKeys.get(previousKeys.size() - 1));
    }
}

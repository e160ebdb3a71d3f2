// Stand-in for Simple Stack's History: an immutable list of navigation keys; see README.
package com.zhuinden.simplestack;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** An immutable list of keys. */
public class History<T> extends AbstractList<T> {

    private final List<T> keys;

    private History(List<T> keys) {
        this.keys = keys;
    }

    public static <T> History<T> single(T key) {
        List<T> keys = new ArrayList<>();
        keys.add(key);
        return new History<>(keys);
    }

    @Override
    public T get(int index) {
        return keys.get(index);
    }

    @Override
    public int size() {
        return keys.size();
    }
}

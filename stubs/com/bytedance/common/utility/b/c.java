// Stand-in for the outside SDK weak container com.bytedance.common.utility.b.c (holds its items weakly).
package com.bytedance.common.utility.b;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public class c<T> implements Iterable<T> {
    private final WeakHashMap<T, Boolean> items = new WeakHashMap<>();

    /** Clears the container. */
    public void a() {
        items.clear();
    }

    /** True when no item is left. */
    public boolean b() {
        return items.isEmpty();
    }

    /** Iterates over a snapshot, so items collected meanwhile do not break the loop. */
    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(items.keySet()).iterator();
    }
}

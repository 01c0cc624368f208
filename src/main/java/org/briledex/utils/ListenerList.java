package org.briledex.utils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Thread-safe list of listeners: each listener is held once, and iteration runs over a snapshot, so
 * a listener may remove itself while being told of an event.
 */
public class ListenerList<T> implements Iterable<T> {

    private final CopyOnWriteArrayList<T> list = new CopyOnWriteArrayList<T>();

    /**
     * A listener already held is not added again (a kept controller registers again when its
     * activity is re-created).
     */
    public void addListener(final T listener) {
        list.addIfAbsent(listener);
    }

    public void removeListener(final T listener) {
        list.remove(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return list.iterator();
    }
}

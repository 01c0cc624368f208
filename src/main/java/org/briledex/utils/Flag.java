/*
 * Boolean flag that threads can wait on; set and clear wake waiting threads only when the state
 * actually changes.
 */
package org.briledex.utils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class Flag {

    private final AtomicBoolean flag;

    public Flag() {
        this(false);
    }

    public Flag(boolean initial) {
        flag = new AtomicBoolean(initial);
    }

    public boolean get() {
        return flag.get();
    }

    /**
     * A repeated set finds the flag already true, so it does nothing and wakes nobody.
     */
    public synchronized void set() {
        if (flag.compareAndSet(false, true)) {
            notifyAll();
        }
    }

    public synchronized void clear() {
        if (flag.compareAndSet(true, false)) {
            notifyAll();
        }
    }

    /**
     * Waits once and may end early on any notify or interrupt, then returns the current state; a
     * zero or negative timeout returns at once.
     */
    public synchronized boolean waitFor(TimeUnit unit, long timeout) {
        try {
            unit.timedWait(this, timeout);
        } catch (InterruptedException e) {
            Thread.interrupted();
        }
        return get();
    }

    public synchronized void notifyWaiters() {
        notifyAll();
    }
}

package org.briledex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class FlagTest {

    /** Starts a thread that runs the change once the test thread waits (it holds the flag's lock until then). */
    private static long waitWhile(final Flag flag, final Runnable change, final boolean expected) {
        final long start = System.nanoTime();
        synchronized (flag) {
            new Thread(change).start();
            assertTrue(flag.waitFor(TimeUnit.SECONDS, 20) == expected);
        }
        return TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
    }

    @Test
    public void waitForWakesOnSetAndClearAndTimesOutWithoutChange() {
        final Flag flag = new Flag();
        assertTrue(waitWhile(flag, flag::set, true) < 10000);
        assertTrue(flag.get());
        assertTrue(waitWhile(flag, flag::clear, false) < 10000);
        assertFalse(flag.get());

        // no change, no wake-up: a second clear leaves the waiter to its time-out
        final long start = System.nanoTime();
        synchronized (flag) {
            new Thread(flag::clear).start();
            assertFalse(flag.waitFor(TimeUnit.MILLISECONDS, 300));
        }
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 290);
    }
}

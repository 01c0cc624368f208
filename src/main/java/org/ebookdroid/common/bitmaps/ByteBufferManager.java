package org.ebookdroid.common.bitmaps;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Pool of direct byte buffers for decoded pixels. The decoder takes a buffer with getBuffer and
 * gives it back with release; released buffers wait here for the next request of a size they
 * hold, and clear drops the waiting ones (low memory).
 */
public final class ByteBufferManager {

    private static final String TAG = "ByteBufferManager";

    private static final List<ByteBuffer> pool = new ArrayList<ByteBuffer>();

    private ByteBufferManager() {
    }

    /**
     * A pooled buffer whose capacity fits the size (the smallest that does), or a new one. The
     * buffer comes back cleared, its limit set to the size asked for.
     */
    public static ByteBuffer getBuffer(final int size) {
        ByteBuffer best = null;
        for (final ByteBuffer b : pool) {
            if (b.capacity() >= size && (best == null || b.capacity() < best.capacity())) {
                best = b;
            }
        }
        if (best != null) {
            pool.remove(best);
        } else {
            best = ByteBuffer.allocateDirect(size);
        }
        best.clear();
        best.limit(size);
        return best;
    }

    public static void release(final ByteBuffer buffer) {
        pool.add(buffer);
    }

    /**
     * Drops every buffer waiting in the pool; buffers still in use stay with their holders.
     */
    public static void clear(final String msg) {
        long bytes = 0;
        for (final ByteBuffer b : pool) {
            bytes += b.capacity();
        }
        Log.d(TAG, msg + "dropped " + pool.size() + " buffers, " + bytes + " bytes");
        pool.clear();
    }
}

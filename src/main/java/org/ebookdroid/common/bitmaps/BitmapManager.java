package org.ebookdroid.common.bitmaps;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps track of the bitmaps handed out as IBitmapRef, by name, while they are in use.
 * <p>
 * A bitmap given to addBitmap stays its owner's: the store's cover, for example, is still shown
 * after the thumbnail cache has taken a copy of it. Releasing a reference (or clearing) therefore
 * ends the reference and drops the manager's hold on the bitmap, and never recycles it; the bitmap
 * goes when nobody holds it any more.
 */
public final class BitmapManager {

    private static final String TAG = "BitmapManager";

    private static final AtomicLong SEQ = new AtomicLong();

    private static final Map<Long, BitmapRef> used = new LinkedHashMap<Long, BitmapRef>();

    private BitmapManager() {
    }

    /**
     * A reference to the bitmap under the given name (for logs), or null for a null bitmap.
     */
    public static IBitmapRef addBitmap(final String name, final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final BitmapRef ref = new BitmapRef(SEQ.incrementAndGet(), name, bitmap);
        synchronized (used) {
            used.put(ref.id, ref);
        }
        return ref;
    }

    /**
     * Ends the reference: its getBitmap gives null from now on. Null and a reference released
     * before are ignored.
     */
    public static void release(final IBitmapRef ref) {
        if (!(ref instanceof BitmapRef)) {
            return;
        }
        final BitmapRef r = (BitmapRef) ref;
        synchronized (used) {
            used.remove(r.id);
        }
        r.bitmap = null;
    }

    /**
     * Releases every reference in use, e.g. when memory is low; the message heads the log line.
     */
    public static void clear(final String msg) {
        final List<BitmapRef> refs;
        synchronized (used) {
            refs = new ArrayList<BitmapRef>(used.values());
            used.clear();
        }
        long bytes = 0;
        for (final BitmapRef r : refs) {
            final Bitmap b = r.bitmap;
            if (b != null && !b.isRecycled()) {
                bytes += b.getByteCount();
            }
            r.bitmap = null;
        }
        Log.d(TAG, msg + "released " + refs.size() + " bitmaps, " + bytes + " bytes");
    }

    private static final class BitmapRef implements IBitmapRef {

        final long id;

        final String name;

        volatile Bitmap bitmap;

        BitmapRef(final long id, final String name, final Bitmap bitmap) {
            this.id = id;
            this.name = name;
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public String toString() {
            return "BitmapRef[" + id + ", " + name + "]";
        }
    }
}

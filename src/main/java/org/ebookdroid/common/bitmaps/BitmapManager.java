package org.ebookdroid.common.bitmaps;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of the bitmaps handed out as IBitmapRef while they are in use.
 * <p>
 * A bitmap given to addBitmap stays its owner's: the store's cover, for example, is still shown
 * after the thumbnail cache has taken a copy of it. Releasing a reference (or clearing) therefore
 * ends the reference and drops the manager's hold on the bitmap, and never recycles it; the bitmap
 * goes when nobody holds it any more.
 */
public final class BitmapManager {

    private static final String TAG = "BitmapManager";

    private static final Set<BitmapRef> used = new HashSet<BitmapRef>();

    private BitmapManager() {
    }

    /**
     * A reference to the bitmap, or null for a null bitmap. The name (what the bitmap is, e.g.
     * "Thumbnail") is not kept.
     */
    public static IBitmapRef addBitmap(final String name, final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final BitmapRef ref = new BitmapRef(bitmap);
        used.add(ref);
        return ref;
    }

    /**
     * Ends the reference: its getBitmap gives null from now on. A null reference is ignored.
     */
    public static void release(final IBitmapRef ref) {
        if (ref != null) {
            used.remove(ref);
            ((BitmapRef) ref).bitmap = null;
        }
    }

    /**
     * Releases every reference in use, e.g. when memory is low; the message heads the log line.
     */
    public static void clear(final String msg) {
        long bytes = 0;
        for (final BitmapRef r : used) {
            bytes += r.bitmap.getByteCount();
            r.bitmap = null;
        }
        Log.d(TAG, msg + "released " + used.size() + " bitmaps, " + bytes + " bytes");
        used.clear();
    }

    private static final class BitmapRef implements IBitmapRef {

        Bitmap bitmap;

        BitmapRef(final Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public Bitmap getBitmap() {
            return bitmap;
        }
    }
}

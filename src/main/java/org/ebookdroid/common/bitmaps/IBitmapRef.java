package org.ebookdroid.common.bitmaps;

import android.graphics.Bitmap;

/**
 * A bitmap handed out through BitmapManager.
 */
public interface IBitmapRef {

    /**
     * The bitmap; null once the reference was released.
     */
    Bitmap getBitmap();
}

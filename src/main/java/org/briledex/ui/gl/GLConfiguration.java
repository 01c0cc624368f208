package org.briledex.ui.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * STAND-IN for the OpenGL configuration of the page renderer, which is not rebuilt here: the
 * reader's page view is org.ebookdroid.ui.viewer.viewers.GLView, a plain View that draws pages on
 * a software canvas. There is no EGL config to choose, so stencilRequired (set by the application
 * from the emulator check) has nothing to select; it is kept as the application sets it.
 * checkConfiguration reads the largest bitmap a canvas takes, which bounds the page bitmaps the
 * view asks for.
 */
public final class GLConfiguration {

    /** Whether the GL renderer would need a stencil buffer (not on the emulator). */
    public static boolean stencilRequired;

    /** Largest width and height of a page bitmap; known after checkConfiguration. */
    public static int maxBitmapSize = 2048;

    private GLConfiguration() {
    }

    /**
     * Throws IllegalStateException when the canvas can take no bitmap at all.
     */
    public static void checkConfiguration() {
        final Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(probe);
        final int max = Math.min(canvas.getMaximumBitmapWidth(), canvas.getMaximumBitmapHeight());
        probe.recycle();
        if (max <= 0) {
            throw new IllegalStateException("No bitmap fits the page canvas");
        }
        maxBitmapSize = max;
    }
}

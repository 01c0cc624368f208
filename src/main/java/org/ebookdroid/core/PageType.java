package org.ebookdroid.core;

import android.graphics.RectF;

/**
 * Which part of a document page a view page shows. The reader shows whole pages.
 */
public enum PageType {

    FULL_PAGE(0f, 0f, 1f, 1f);

    private final float left, top, right, bottom;

    PageType(final float left, final float top, final float right, final float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * The shown part as fractions of the page (0..1 each way); a new rect on every call, so the
     * caller may change it.
     */
    public RectF getInitialRect() {
        return new RectF(left, top, right, bottom);
    }
}

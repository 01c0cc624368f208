package org.briledex.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Layout parameter helpers.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * Gives the view layout parameters that fill the parent in both directions (the parent turns
     * them into its own kind when the view is added to it), and returns the view, so the call can
     * sit inside addView.
     */
    public static <T extends View> T fillInParent(final ViewGroup parent, final T view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}

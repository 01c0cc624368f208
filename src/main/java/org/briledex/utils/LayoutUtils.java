package org.briledex.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Layout parameter helpers.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * Gives the view layout parameters of the parent's kind that fill the parent in both
     * directions, and returns the view, so the call can sit inside addView.
     */
    public static <T extends View> T fillInParent(final ViewGroup parent, final T view) {
        final int match = ViewGroup.LayoutParams.MATCH_PARENT;
        final ViewGroup.LayoutParams params;
        if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(match, match);
        } else if (parent instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(match, match);
        } else if (parent instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(match, match);
        } else {
            params = new ViewGroup.LayoutParams(match, match);
        }
        view.setLayoutParams(params);
        return view;
    }
}

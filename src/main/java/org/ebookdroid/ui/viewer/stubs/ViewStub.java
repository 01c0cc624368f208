package org.ebookdroid.ui.viewer.stubs;

import android.app.ActivityThread;
import android.view.View;

import org.ebookdroid.ui.viewer.IView;

/**
 * The page view in place until a real one is made (and left in place when making it fails): it
 * shows nothing and does nothing, and its getView is an empty View, so listeners can be attached
 * to it as to a real page view.
 */
public final class ViewStub implements IView {

    public static final ViewStub STUB = new ViewStub();

    private View view;

    private ViewStub() {
    }

    /**
     * The empty View, made on first use on the application's context (the stub belongs to no
     * activity).
     */
    public View getView() {
        if (view == null) {
            view = new View(ActivityThread.currentApplication());
        }
        return view;
    }

    public void onDestroy() {
    }

    public void changeLayoutLock(final boolean lock) {
    }

    public void checkFullScreenMode() {
    }
}

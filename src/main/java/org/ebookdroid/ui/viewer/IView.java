package org.ebookdroid.ui.viewer;

import android.view.View;

/**
 * The reader's page view as the reader activity uses it.
 */
public interface IView {

    View getView();

    /** Frees what the view holds; the activity is going. */
    void onDestroy();

    /** While locked (a menu is open) size changes do not re-render the page. */
    void changeLayoutLock(boolean lock);

    /** Applies the full-screen setting again if the window no longer follows it. */
    void checkFullScreenMode();
}

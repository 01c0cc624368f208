package org.briledex.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Window chrome of the reader screens: full-screen mode (status bar hidden), whether the window
 * shows a title, and the status bar coming back while an options menu is open.
 */
public interface IUIManager {

    IUIManager instance = new WindowUIManager();

    void setFullScreenMode(Activity activity, View view, boolean fullScreen);

    boolean isTitleVisible(Activity activity);

    void onMenuOpened(Activity activity);

    void onMenuClosed(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    /**
     * Keeps each activity's chosen full-screen mode (weakly, so a finished activity is dropped)
     * and applies it to the window.
     */
    class WindowUIManager implements IUIManager {

        private final Map<Activity, Boolean> fullScreenModes = new WeakHashMap<Activity, Boolean>();

        public void setFullScreenMode(final Activity activity, final View view, final boolean fullScreen) {
            fullScreenModes.put(activity, fullScreen);
            applyFullScreen(activity, fullScreen);
            if (view != null) {
                view.setSystemUiVisibility(fullScreen ? View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }

        /**
         * A window shows a title when it has an action bar that is showing, or, without an action
         * bar, when the title feature was not turned off.
         */
        public boolean isTitleVisible(final Activity activity) {
            final Window window = activity.getWindow();
            if (window.hasFeature(Window.FEATURE_ACTION_BAR)) {
                final ActionBar bar = activity.getActionBar();
                return bar != null && bar.isShowing();
            }
            return !window.hasFeature(Window.FEATURE_NO_TITLE);
        }

        /**
         * The status bar shows while the menu is open, so the user sees where the menu belongs.
         */
        public void onMenuOpened(final Activity activity) {
            if (isFullScreen(activity)) {
                applyFullScreen(activity, false);
            }
        }

        public void onMenuClosed(final Activity activity) {
            if (isFullScreen(activity)) {
                applyFullScreen(activity, true);
            }
        }

        /**
         * Applies the activity's chosen mode to its window again.
         */
        public void onResume(final Activity activity) {
            applyFullScreen(activity, isFullScreen(activity));
        }

        /**
         * A menu left open when the activity goes to the background is closed with it: its
         * status-bar exception ends here.
         */
        public void onPause(final Activity activity) {
            onMenuClosed(activity);
        }

        private boolean isFullScreen(final Activity activity) {
            final Boolean mode = fullScreenModes.get(activity);
            return mode != null && mode.booleanValue();
        }

        private static void applyFullScreen(final Activity activity, final boolean fullScreen) {
            final Window window = activity.getWindow();
            if (fullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}

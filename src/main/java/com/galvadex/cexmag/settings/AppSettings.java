package com.galvadex.cexmag.settings;

import android.content.SharedPreferences;

/**
 * Reader settings, read from the default shared preferences by SettingsManager. current() gives
 * the values last read. Before SettingsManager.init (and for keys never written) the defaults
 * hold: no full screen, page number in the title.
 */
public class AppSettings {

    private static final String FULL_SCREEN_KEY = "fullscreen";
    private static final String PAGE_IN_TITLE_KEY = "pageintitle";

    private static AppSettings current = new AppSettings(null);

    /** The reader hides the status bar. */
    public final boolean fullScreen;

    /** The page number goes to the window title (else to a toast). */
    public final boolean pageInTitle;

    private AppSettings(final SharedPreferences prefs) {
        fullScreen = prefs != null && prefs.getBoolean(FULL_SCREEN_KEY, false);
        pageInTitle = prefs == null || prefs.getBoolean(PAGE_IN_TITLE_KEY, true);
    }

    public static AppSettings current() {
        return current;
    }

    static void load(final SharedPreferences prefs) {
        current = new AppSettings(prefs);
    }
}

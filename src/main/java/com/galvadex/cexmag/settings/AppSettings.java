package com.galvadex.cexmag.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reader settings kept in the application's default preferences. current() gives the values last
 * read; init reads them and reads them again whenever the preferences change. Before init (and
 * for keys never written) the defaults hold: no full screen, page number in the title.
 */
public class AppSettings {

    public static final String FULL_SCREEN_KEY = "fullscreen";
    public static final String PAGE_IN_TITLE_KEY = "pageintitle";

    private static AppSettings current = new AppSettings(null);

    private static SharedPreferences.OnSharedPreferenceChangeListener reloader;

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

    public static synchronized void init(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        current = new AppSettings(prefs);
        if (reloader == null) {
            // The preferences hold the listener weakly: the static field keeps it alive.
            reloader = new SharedPreferences.OnSharedPreferenceChangeListener() {
                public void onSharedPreferenceChanged(final SharedPreferences sp, final String key) {
                    current = new AppSettings(sp);
                }
            };
        }
        prefs.registerOnSharedPreferenceChangeListener(reloader);
    }
}

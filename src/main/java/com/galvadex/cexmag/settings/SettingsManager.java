package com.galvadex.cexmag.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvadex.cexmag.library.IRecentBooksChangedListener;
import com.galvadex.cexmag.settings.books.BookSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.briledex.utils.ListenerList;

/**
 * The app's settings: the library settings and the first-run flags in the default shared
 * preferences, and the books opened in this process (the recent books).
 * <p>
 * Listeners are any objects; those that are IRecentBooksChangedListener are told when the recent
 * books change. The library and reader settings are read again whenever the preferences change.
 */
public final class SettingsManager {

    /** Preference key of the first-run flags (an int of bits). */
    private static final String INITIAL_FLAGS = "initialFlags";

    private static final ListenerList<Object> listeners = new ListenerList<Object>();

    /** Recent books by path, the last opened last. */
    private static final Map<String, BookSettings> recentBooks = new LinkedHashMap<String, BookSettings>();

    /** How many times each book path is open at the moment. */
    private static final Map<String, Integer> openedBooks = new HashMap<String, Integer>();

    private static SharedPreferences prefs;

    private static final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences sp, final String key) {
            LibSettings.load(sp);
            AppSettings.load(sp);
        }
    };

    private SettingsManager() {
    }

    public static void init(final Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preferences hold the listener weakly: the static field keeps it alive.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);
        LibSettings.load(prefs);
        AppSettings.load(prefs);
    }

    public static void addListener(final Object listener) {
        listeners.addListener(listener);
    }

    public static void removeListener(final Object listener) {
        listeners.removeListener(listener);
    }

    /**
     * True when every bit of the given flags is set.
     */
    public static boolean isInitialFlagsSet(final int flags) {
        return (prefs.getInt(INITIAL_FLAGS, 0) & flags) == flags;
    }

    /**
     * Sets the bits of the given flags, keeping the others.
     */
    public static void setInitialFlags(final int flags) {
        prefs.edit().putInt(INITIAL_FLAGS, prefs.getInt(INITIAL_FLAGS, 0) | flags).commit();
    }

    /**
     * Marks the book as open (a reader shows it) and makes it the last recent book; every open
     * is matched by one releaseBookSettings.
     */
    public static BookSettings openBookSettings(final String fileName) {
        final String path = new File(fileName).getAbsolutePath();
        final BookSettings old = recentBooks.remove(path);
        final BookSettings bs = old != null ? old : new BookSettings(path);
        recentBooks.put(path, bs);
        final Integer n = openedBooks.get(path);
        openedBooks.put(path, n != null ? n + 1 : 1);
        fireRecentBooksChanged();
        return bs;
    }

    /**
     * Marks one open of the book as closed.
     */
    public static void releaseBookSettings(final String fileName) {
        final String path = new File(fileName).getAbsolutePath();
        final Integer n = openedBooks.get(path);
        if (n != null) {
            if (n > 1) {
                openedBooks.put(path, n - 1);
            } else {
                openedBooks.remove(path);
            }
        }
    }

    /**
     * True while a book is open.
     */
    public static boolean hasOpenedBooks() {
        return !openedBooks.isEmpty();
    }

    /**
     * The recent books by path, the last opened last. A book whose file is gone (deleted from the
     * library) and that is not open is dropped first.
     */
    public static Map<String, BookSettings> getRecentBooks() {
        for (final Iterator<Map.Entry<String, BookSettings>> it = recentBooks.entrySet().iterator(); it.hasNext();) {
            final Map.Entry<String, BookSettings> e = it.next();
            if (!new File(e.getKey()).exists() && !openedBooks.containsKey(e.getKey())) {
                it.remove();
            }
        }
        return recentBooks;
    }

    private static void fireRecentBooksChanged() {
        for (final Object l : listeners) {
            if (l instanceof IRecentBooksChangedListener) {
                ((IRecentBooksChangedListener) l).onRecentBooksChanged();
            }
        }
    }
}

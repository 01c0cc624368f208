package com.galvadex.cexmag.settings;

import android.content.SharedPreferences;

import org.briledex.common.filesystem.FileExtensionFilter;

/**
 * Library settings, read from the default shared preferences by SettingsManager. The object is
 * immutable: a change of the preferences makes a new current one.
 */
public class LibSettings {

    /** Comma-separated extensions of the files the library shows (default "pdf,zip,xml"). */
    private static final String ALLOWED_FILE_TYPES = "allowedFileTypes";

    /** Whether a storage root that becomes readable is scanned for books (default true). */
    private static final String AUTO_SCAN_REMOVABLE_MEDIA = "autoScanRemovableMedia";

    private static final String DEFAULT_FILE_TYPES = "pdf,zip,xml";

    private static volatile LibSettings current = new LibSettings(DEFAULT_FILE_TYPES, true);

    /** Issues are PDFs, zipped image issues (with their .xml once unpacked). */
    public final FileExtensionFilter allowedFileTypes;

    public final boolean autoScanRemovableMedia;

    private LibSettings(final String fileTypes, final boolean autoScanRemovableMedia) {
        this.allowedFileTypes = new FileExtensionFilter(fileTypes.trim().split("\\s*,\\s*"));
        this.autoScanRemovableMedia = autoScanRemovableMedia;
    }

    /**
     * The current settings; the defaults until SettingsManager.init.
     */
    public static LibSettings current() {
        return current;
    }

    static void load(final SharedPreferences prefs) {
        current = new LibSettings(prefs.getString(ALLOWED_FILE_TYPES, DEFAULT_FILE_TYPES), prefs.getBoolean(
                AUTO_SCAN_REMOVABLE_MEDIA, true));
    }
}

package org.briledex.common.fonts;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Keeps track of the fonts the application can use beyond the system ones: the external font
 * pack is the "fonts" folder in the application's storage, where the user installs font files.
 */
public class FontManager {

    /** Folder name of the external font pack inside the application storage. */
    private static final String FONTS_FOLDER = "fonts";

    /** The external font pack; it has no folder until {@link #init(File)} runs. */
    public static FontPack external = new FontPack(null);

    private FontManager() {
    }

    /**
     * Points the external font pack at the "fonts" folder of the given application storage.
     */
    public static void init(final File appStorage) {
        external = new FontPack(appStorage != null ? new File(appStorage, FONTS_FOLDER) : null);
    }

    /**
     * A folder of font files.
     */
    public static class FontPack {

        private static final FileFilter FONT_FILES = new FileFilter() {

            @Override
            public boolean accept(final File file) {
                final String name = file.getName().toLowerCase(Locale.US);
                return file.isFile() && file.length() > 0 && (name.endsWith(".ttf") || name.endsWith(".otf"));
            }
        };

        private final File folder;

        public FontPack(final File folder) {
            this.folder = folder;
        }

        /**
         * Whether at least one font file (.ttf or .otf, not empty) is installed in the pack's
         * folder.
         */
        public boolean hasInstalled() {
            if (folder == null) {
                return false;
            }
            final File[] fonts = folder.listFiles(FONT_FILES);
            return fonts != null && fonts.length > 0;
        }
    }
}

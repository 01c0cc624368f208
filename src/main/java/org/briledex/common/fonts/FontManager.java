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

    /** The external font pack; set by {@link #init(File)}. */
    public static FontPack external;

    private FontManager() {
    }

    /**
     * Points the external font pack at the "fonts" folder of the given application storage.
     */
    public static void init(final File appStorage) {
        external = new FontPack(new File(appStorage, FONTS_FOLDER));
    }

    /**
     * A folder of font files.
     */
    public static class FontPack {

        private static final FileFilter FONT_FILES = new FileFilter() {

            @Override
            public boolean accept(final File file) {
                final String name = file.getName().toLowerCase(Locale.US);
                return file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"));
            }
        };

        private final File folder;

        public FontPack(final File folder) {
            this.folder = folder;
        }

        /**
         * Whether at least one font file (.ttf or .otf) is installed in the pack's folder.
         */
        public boolean hasInstalled() {
            final File[] fonts = folder.listFiles(FONT_FILES);
            return fonts != null && fonts.length > 0;
        }
    }
}

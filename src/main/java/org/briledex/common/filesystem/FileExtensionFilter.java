package org.briledex.common.filesystem;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Accepts file names by extension, without regard to case: a filter of "pdf" accepts "a.PDF".
 */
public class FileExtensionFilter {

    private final Set<String> extensions = new HashSet<String>();

    /**
     * Extensions are given without the dot, e.g. "pdf".
     */
    public FileExtensionFilter(final String... extensions) {
        for (final String ext : extensions) {
            this.extensions.add(ext.toLowerCase(Locale.ROOT));
        }
    }

    /**
     * False for a name without an extension. The name may be a path.
     */
    public boolean accept(final String name) {
        final int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return false;
        }
        return extensions.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}

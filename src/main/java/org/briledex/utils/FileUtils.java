package org.briledex.utils;

/**
 * File path helpers.
 */
public final class FileUtils {

    /**
     * Older devices mount removable and built-in storage under /mnt and also reach it through a
     * link at the root, so /mnt/sdcard/a.pdf and /sdcard/a.pdf name the same file.
     */
    private static final String MOUNT_PREFIX = "/mnt";

    private FileUtils() {
    }

    /**
     * The same absolute path under the other mount form: "/mnt/sdcard/a.pdf" gives "/sdcard/a.pdf"
     * and "/sdcard/a.pdf" gives "/mnt/sdcard/a.pdf".
     */
    public static String invertMountPrefix(final String fileName) {
        return fileName.startsWith(MOUNT_PREFIX + "/") ? fileName.substring(MOUNT_PREFIX.length())
                : MOUNT_PREFIX + fileName;
    }
}

package org.briledex.utils;

/**
 * File path helpers.
 */
public final class FileUtils {

    /**
     * Older devices mount removable and built-in storage under /mnt and also reach it through a
     * link at the root, so /mnt/sdcard/a.pdf and /sdcard/a.pdf name the same file.
     */
    public static final String MOUNT_PREFIX = "/mnt";

    private FileUtils() {
    }

    /**
     * The same absolute path under the other mount form: "/mnt/sdcard/a.pdf" gives "/sdcard/a.pdf"
     * and "/sdcard/a.pdf" gives "/mnt/sdcard/a.pdf". Null for null, a relative path, the root, or
     * "/mnt" itself.
     */
    public static String invertMountPrefix(final String fileName) {
        if (fileName == null || !fileName.startsWith("/") || fileName.length() < 2) {
            return null;
        }
        if (fileName.startsWith(MOUNT_PREFIX + "/")) {
            final String rest = fileName.substring(MOUNT_PREFIX.length());
            return rest.length() > 1 ? rest : null;
        }
        if (fileName.equals(MOUNT_PREFIX)) {
            return null;
        }
        return MOUNT_PREFIX + fileName;
    }
}

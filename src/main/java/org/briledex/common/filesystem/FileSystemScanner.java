package org.briledex.common.filesystem;

/**
 * Scanning of the file system for books.
 */
public final class FileSystemScanner {

    private FileSystemScanner() {
    }

    /**
     * Told when a scan starts (true) and when it ends (false).
     */
    public interface ProgressListener {

        void showProgress(boolean inProgress);
    }
}

package org.briledex.common.filesystem;

import android.content.Intent;

/**
 * State of a storage root, after the platform's Environment.MEDIA_* states.
 */
public enum MediaState {

    MEDIA_REMOVED(false),

    MEDIA_UNMOUNTED(false),

    MEDIA_CHECKING(false),

    MEDIA_NOFS(false),

    MEDIA_MOUNTED(true),

    MEDIA_MOUNTED_READ_ONLY(true),

    MEDIA_SHARED(false),

    MEDIA_BAD_REMOVAL(false),

    MEDIA_UNMOUNTABLE(false);

    /** Whether files under the root can be read. */
    public final boolean readable;

    private MediaState(final boolean readable) {
        this.readable = readable;
    }

    /**
     * The state that a storage broadcast announces (one of the actions MediaManager listens to). A
     * mount broadcast with the "read-only" extra set gives MEDIA_MOUNTED_READ_ONLY.
     */
    public static MediaState fromIntent(final Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            return intent.getBooleanExtra("read-only", false) ? MEDIA_MOUNTED_READ_ONLY : MEDIA_MOUNTED;
        }
        if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_EJECT.equals(action)) {
            return MEDIA_UNMOUNTED;
        }
        if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
            return MEDIA_REMOVED;
        }
        if (Intent.ACTION_MEDIA_CHECKING.equals(action)) {
            return MEDIA_CHECKING;
        }
        if (Intent.ACTION_MEDIA_NOFS.equals(action)) {
            return MEDIA_NOFS;
        }
        if (Intent.ACTION_MEDIA_SHARED.equals(action)) {
            return MEDIA_SHARED;
        }
        if (Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
            return MEDIA_BAD_REMOVAL;
        }
        return MEDIA_UNMOUNTABLE;
    }
}

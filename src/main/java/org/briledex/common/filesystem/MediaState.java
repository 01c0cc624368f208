package org.briledex.common.filesystem;

import android.content.Intent;
import android.os.Environment;

/**
 * State of a storage root, after the platform's Environment.MEDIA_* states.
 */
public enum MediaState {

    MEDIA_REMOVED(Environment.MEDIA_REMOVED, false),

    MEDIA_UNMOUNTED(Environment.MEDIA_UNMOUNTED, false),

    MEDIA_CHECKING(Environment.MEDIA_CHECKING, false),

    MEDIA_NOFS(Environment.MEDIA_NOFS, false),

    MEDIA_MOUNTED(Environment.MEDIA_MOUNTED, true),

    MEDIA_MOUNTED_READ_ONLY(Environment.MEDIA_MOUNTED_READ_ONLY, true),

    MEDIA_SHARED(Environment.MEDIA_SHARED, false),

    MEDIA_BAD_REMOVAL(Environment.MEDIA_BAD_REMOVAL, false),

    MEDIA_UNMOUNTABLE(Environment.MEDIA_UNMOUNTABLE, false);

    /** The Environment.MEDIA_* string of this state. */
    public final String value;

    /** Whether files under the root can be read. */
    public final boolean readable;

    private MediaState(final String value, final boolean readable) {
        this.value = value;
        this.readable = readable;
    }

    /**
     * The state for an Environment.MEDIA_* string; null for null or an unknown string.
     */
    public static MediaState fromValue(final String value) {
        for (final MediaState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return null;
    }

    /**
     * The state that a storage broadcast announces; null for an action that names no state. A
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
        if (Intent.ACTION_MEDIA_UNMOUNTABLE.equals(action)) {
            return MEDIA_UNMOUNTABLE;
        }
        return null;
    }
}

package org.ebookdroid.common.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.galvadex.cexmag.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.briledex.utils.ListenerList;

/**
 * Cache of book covers: one thumbnail file per book path, in the "thumbnails" folder of the
 * application's cache folder, named after the MD5 of the book's absolute path. The path "." names
 * the default thumbnail, whose image is the app's plain cover for a book that has none.
 */
public final class CacheManager {

    /** Told when a book's cover is set or removed. */
    public static final ListenerList<ICacheListener> listeners = new ListenerList<ICacheListener>();

    private static final Map<String, ThumbnailFile> thumbnails = new HashMap<String, ThumbnailFile>();

    private static File cacheDir;

    private static Resources resources;

    private CacheManager() {
    }

    public interface ICacheListener {

        void onThumbnailChanged(ThumbnailFile tf);
    }

    /**
     * Sets the cache folder under the context's cache folder and creates it; the default
     * thumbnail's image comes from the context's resources.
     */
    public static synchronized void init(final Context context) {
        cacheDir = new File(context.getCacheDir(), "thumbnails");
        cacheDir.mkdirs();
        resources = context.getResources();
        thumbnails.clear();
    }

    /**
     * The one ThumbnailFile of the given book path (the same object on every call until clear or init).
     * The path is made absolute first.
     */
    public static synchronized ThumbnailFile getThumbnailFile(final String path) {
        final String book = new File(path).getAbsolutePath();
        ThumbnailFile tf = thumbnails.get(book);
        if (tf == null) {
            tf = new ThumbnailFile(book, cacheDir, md5(book) + ".thumbnail");
            if (".".equals(path)) {
                tf.image = BitmapFactory.decodeResource(resources, R.drawable.defaultthumbnail);
            }
            thumbnails.put(book, tf);
        }
        return tf;
    }

    /**
     * Removes the cached cover of the given book path, on disk and in memory, and tells the
     * listeners when there was a cover file.
     */
    public static void clear(final String path) {
        final ThumbnailFile tf = getThumbnailFile(path);
        final boolean had = tf.delete();
        synchronized (CacheManager.class) {
            thumbnails.remove(tf.book);
        }
        if (had) {
            notifyChanged(tf);
        }
    }

    static void notifyChanged(final ThumbnailFile tf) {
        for (final ICacheListener l : listeners) {
            l.onThumbnailChanged(tf);
        }
    }

    private static String md5(final String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder();
            for (final byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (final NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }
}

/*
 * Checks that ending a BitmapManager reference, by release or by clear, empties the reference
 * without recycling the bitmap itself. An ImageView showing the bitmap and a ThumbnailFile holding
 * it therefore still get a usable image.
 */
package org.ebookdroid.common.bitmaps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

import org.ebookdroid.common.cache.CacheManager;
import org.ebookdroid.common.cache.ThumbnailFile;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapManagerTest {

    @Test
    public void releaseAndClearEndTheRefButLeaveAShownCoverIntact() {
        final Context ctx = RuntimeEnvironment.getApplication();
        final Bitmap cover = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.RED);
        final ImageView shown = new ImageView(ctx); // the store's grid still shows the cover
        shown.setImageBitmap(cover);

        // as the detail screens' createThumbnail does
        CacheManager.init(ctx);
        // The thumbnail file is keyed by the path of an issue file under the app's files
        // directory.
        final ThumbnailFile tf = CacheManager.getThumbnailFile(new File(ctx.getFilesDir(), "42/mag.pdf").getPath());
        final IBitmapRef ref = BitmapManager.addBitmap("Thumbnail", cover);
        // The null check mirrors the calling code; addBitmap may return null, in which case
        // setImage gets null.
        tf.setImage(ref != null ? ref.getBitmap() : null, null);
        BitmapManager.release(ref);

        // After release the reference gives no bitmap, but the bitmap object is neither recycled
        // nor taken from the view.
        assertNull(ref.getBitmap());
        assertFalse(cover.isRecycled());
        assertSame(cover, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        // The thumbnail file exists after setImage, whatever happened to the reference.
        assertTrue(tf.exists());

        // A second reference on the same bitmap tests the clear path apart from release.
        final IBitmapRef again = BitmapManager.addBitmap("Thumbnail", cover);
        BitmapManager.clear("on Low Memory: ");
        assertNull(again.getBitmap());
        assertFalse(cover.isRecycled());
        // After clear the thumbnail file still returns the very same bitmap object.
        assertSame(cover, tf.getImage());
    }
}

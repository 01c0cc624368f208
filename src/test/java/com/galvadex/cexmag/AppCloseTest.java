/*
 * Robolectric tests of the magazine app's process-level hooks: low-memory cleanup of the bitmap
 * and byte-buffer pools, the reminder built when no fonts are installed, and whether closing an
 * activity ends the process. The font tests pass the counting context, so a call that builds the
 * reminder shows up as resource reads, and they check initial flag 1 to see whether the reminder
 * was marked.
 */
package com.galvadex.cexmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.galvadex.cexmag.library.LibraryActivityController;
import com.galvadex.cexmag.settings.SettingsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.briledex.BaseDroidApp;
import org.ebookdroid.common.bitmaps.BitmapManager;
import org.ebookdroid.common.bitmaps.ByteBufferManager;
import org.ebookdroid.common.bitmaps.IBitmapRef;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppCloseTest {

    private final MagazineApp app = (MagazineApp) RuntimeEnvironment.getApplication();

    /** A context that counts how often its resources are asked for (the reminder needs them). */
    private final AtomicInteger uses = new AtomicInteger();
    /**
     * Counting resource reads shows whether checkInstalledFonts built anything from the context,
     * without having to inspect a dialog.
     */
    private final Context counting = new ContextWrapper(app) {
        @Override
        public Resources getResources() {
            uses.incrementAndGet();
            return super.getResources();
        }
    };

    @Test
    public void lowMemoryEmptiesBitmapAndBufferPools() {
        final IBitmapRef ref = BitmapManager.addBitmap("cover", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        final ByteBuffer buffer = ByteBufferManager.getBuffer(64);
        // The buffer goes back to the pool first, so the later request for 64 bytes gets a
        // different buffer only if low memory emptied the pool.
        ByteBufferManager.release(buffer);
        app.onLowMemory();
        assertNull(ref.getBitmap());
        assertNotSame(buffer, ByteBufferManager.getBuffer(64));
    }

    @Test
    public void fontReminderIsBuiltOnceWhileTheFlagStaysSet() {
        MagazineApp.checkInstalledFonts(counting);
        assertTrue(uses.get() > 0);
        assertTrue(SettingsManager.isInitialFlagsSet(1));
        // The first call set flag 1. With the counter reset, the second call must read no
        // resources, so the reminder is not built again.
        uses.set(0);
        MagazineApp.checkInstalledFonts(counting);
        assertEquals(0, uses.get());
    }

    @Test
    public void noFontReminderWhenFontsAreInstalled() throws Exception {
        final File fonts = new File(BaseDroidApp.APP_STORAGE, "fonts");
        fonts.mkdirs();
        // With a font file present in the fonts folder, the call must read no resources and leave
        // flag 1 clear.
        try (FileOutputStream out = new FileOutputStream(new File(fonts, "Serif.ttf"))) {
            out.write(new byte[] { 0, 1, 0, 0 });
        }
        MagazineApp.checkInstalledFonts(counting);
        assertEquals(0, uses.get());
        assertFalse(SettingsManager.isInitialFlagsSet(1));
    }

    /** A case that reached the exiting branch would end this JVM (System.exit), failing the run. */
    @Test
    public void closingKeepsTheProcessWhileABookIsOpenOrTheLibraryWorks() {
        // The first case ends with the library working flag set; it is cleared afterwards so the
        // next case tests only an open book.
        LibraryActivityController.working.set(true);
        MagazineApp.onActivityClose(true);
        LibraryActivityController.working.set(false);
        final String book = new File(app.getFilesDir(), "issue.pdf").getPath();
        SettingsManager.openBookSettings(book);
        try {
            MagazineApp.onActivityClose(true);
        } finally {
            // Releasing in finally keeps the book's settings from staying open if the close call
            // throws.
            SettingsManager.releaseBookSettings(book);
        }
        // The third case passes false.
        MagazineApp.onActivityClose(false);
    }

    @Test
    public void fontReminderIsShownWhenTheFlagIsSet() {
        // setup() takes the activity through create, start and resume, so a dialog can be shown on
        // it.
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MagazineApp.checkInstalledFonts(screen);
        assertTrue(SettingsManager.isInitialFlagsSet(1));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}

/*
 * Checks that showDocument_Select hands a PDF URI to another app only when some activity can view
 * application/pdf. With none it starts nothing and the library keeps running. Once a viewer is
 * registered, it starts ACTION_VIEW with the URI and type and finishes the library.
 */
package com.galvadex.cexmag.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.galvadex.cexmag.library.LibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/** A PDF goes to an installed viewer of application/pdf; without one nothing happens. */
@RunWith(RobolectricTestRunner.class)
public class ShowDocumentSelectTest {

    @Test
    public void opensPdfWithInstalledViewerOnlyWhenOneHandlesPdf() throws Exception {
        final LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).get();
        final Uri uri = Uri.parse("file:///sdcard/mags/42/mag.pdf");

        // With no registered viewer nothing resolves, so no intent is recorded and the library is
        // not finishing.
        library.getController().showDocument_Select(uri);
        assertNull(shadowOf(library).getNextStartedActivity());
        assertFalse(library.isFinishing());

        final ShadowPackageManager pm = shadowOf(library.getPackageManager());
        final ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.View");
        pm.addActivityIfNotPresent(viewer);
        // CATEGORY_DEFAULT is needed because implicit intents passed to startActivity only match
        // filters that include it.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        pm.addIntentFilterForActivity(viewer, filter);

        // The same call now finds the viewer, and the started intent carries both the data URI and
        // the MIME type.
        library.getController().showDocument_Select(uri);
        final Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getData());
        assertEquals("application/pdf", started.getType());
        assertTrue(library.isFinishing());
    }
}

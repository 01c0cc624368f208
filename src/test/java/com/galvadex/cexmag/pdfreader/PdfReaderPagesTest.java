/*
 * Opens the reader on TestPdf's three-page file and checks its pixels. On opening it expects the
 * first page and the title "name (page/count) ", and the exit button must finish the activity. The
 * strip must hold one numbered thumbnail per page, and a click on a thumbnail must show that page.
 */
package com.galvadex.cexmag.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.library.BooksAdapter;
import com.galvadex.cexmag.library.PageGalleryView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The built-in reader's pages and thumbnail strip: pixels are read, so native graphics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfReaderPagesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The title text is the first child of the last child of the pdfviewer frame, the same bar
     * that PdfReaderBarsTest toggles.
     */
    private static String titleBarText(final PdfReaderActivity a) {
        final ViewGroup frame = (ViewGroup) a.findViewById(R.id.pdfviewer);
        final ViewGroup bar = (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
        return ((TextView) bar.getChildAt(0)).getText().toString();
    }

    @Test
    public void opensOnPageOneWithNameAndPageInTitleAndExitCloses() throws Exception {
        final PdfReaderActivity a = TestPdf.open(TestPdf.write(tmp.newFile("Spring Issue.pdf"))).get();

        TestPdf.assertPage(TestPdf.pageOf(a.view.getView()), 0);
        // The title is the file name, a space, the 1-based page and the page count in brackets,
        // and a trailing space.
        assertEquals("Spring Issue.pdf (1/3) ", titleBarText(a));

        a.m_ivExit.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void stripHasNumberedThumbnailPerPageAndTapJumpsThere() throws Exception {
        final PdfReaderActivity a = TestPdf.open(TestPdf.write(tmp.newFile("mag.pdf"))).get();
        final ViewGroup strip = (ViewGroup) a.findViewById(R.id.thumnailLayout);
        // The strip's first child is a PageGalleryControl, and its current gallery holds the
        // per-page thumbnails.
        final PageGalleryView gallery = ((PageGalleryControl) strip.getChildAt(0)).getCurrentGallery();

        assertEquals(3, gallery.getAdapter().getCount());
        View item = null;
        for (int i = 0; i < 3; i++) {
            // A null convertView asks the adapter to build a fresh item for each position.
            item = gallery.getAdapter().getView(i, null, gallery);
            final BooksAdapter.ViewHolder h = (BooksAdapter.ViewHolder) item.getTag();
            // Labels are 1-based, so position i shows i + 1, and each thumbnail is checked against
            // the page with the same index.
            assertEquals(String.valueOf(i + 1), h.tvPageIndex.getText().toString());
            TestPdf.assertPage(((BitmapDrawable) h.ivPageThumbnail.getDrawable()).getBitmap(), i);
        }

        // Position 2 and id 2 select the third page; item is the last view the loop built, which
        // is that page's thumbnail.
        gallery.performItemClick(item, 2, 2);
        TestPdf.assertPage(TestPdf.pageOf(a.view.getView()), 2);
        assertEquals("mag.pdf (3/3) ", titleBarText(a));
    }
}

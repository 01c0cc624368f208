/*
 * Builds the three-page fixture with PDFBox and provides the checks that run on it. write saves
 * the file, open starts PdfReaderActivity on its file URI, pageOf crops what a view drew down to
 * the page area, and assertPage checks that area for page i's box colour, white paper and dark
 * text. write and assertPage share COLORS and the page geometry, so the fractions in assertPage
 * depend on the coordinates used in write.
 */
package com.galvadex.cexmag.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.galvadex.cexmag.store.StoreActivity;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A PDF whose page n has a box of colour n at its centre and the black text "PAGE n" above it,
 * and the reader opened on it as the library does. */
final class TestPdf {

    /**
     * Index i is the box colour of page i + 1, so assertPage looks a page up by its 0-based index.
     */
    static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

    static File write(final File file) throws IOException {
        // This must run before the first font is used.
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication()); // the font's metrics
        final PDDocument doc = new PDDocument();
        try {
            for (final int c : COLORS) {
                // A6 is about 297.6 by 419.5 points, and PDF y runs upward from the bottom edge.
                final PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                final PDPageContentStream cs = new PDPageContentStream(doc, page);
                cs.setNonStrokingColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f);
                // x 74 to 224 and y 140 to 280 put the box's centre at (149, 210), on the page
                // centre (148.8, 209.8), where assertPage reads its colour.
                cs.addRect(74, 140, 150, 140);
                cs.fill();
                cs.setNonStrokingColor(0f, 0f, 0f);
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA_BOLD, 48);
                // A 48 pt baseline at y 330 puts the text roughly 55 to 90 points below the top
                // edge, inside the h/10 to h/4 band (about 42 to 105) that assertPage scans.
                cs.newLineAtOffset(40, 330);
                // The page has just been added, so the page count is its 1-based number.
                cs.showText("PAGE " + (doc.getNumberOfPages()));
                cs.endText();
                cs.close();
            }
            doc.save(file);
        } finally {
            // close runs even when save throws, so the document is always released.
            doc.close();
        }
        return file;
    }

    /** As LibraryActivityController.showDocumentOLD starts it. */
    static ActivityController<PdfReaderActivity> open(final File pdf) {
        // The flag starts true, and PdfReaderBarsTest's first tap expects to clear it.
        StoreActivity.g_bPdfThumbView = true;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf));
        // setup drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
    }

    /** The page as the view draws it, fitted and centred. */
    static Bitmap pageOf(final View v) {
        // A view that was never laid out has width 0, which Bitmap.createBitmap rejects, so it is
        // laid out at 320 by 400 first.
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 320, 400);
        }
        final Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The fitted scale is the smaller ratio: at 320 by 400 it is min(1.075, 0.953) = 0.953, so
        // the page is 284 by 400 and the crop starts 18 px from the left.
        final float scale = Math.min(b.getWidth() / PDRectangle.A6.getWidth(), b.getHeight() / PDRectangle.A6.getHeight());
        final int w = Math.round(PDRectangle.A6.getWidth() * scale), h = Math.round(PDRectangle.A6.getHeight() * scale);
        return Bitmap.createBitmap(b, (b.getWidth() - w) / 2, (b.getHeight() - h) / 2, w, h);
    }

    /** White paper, the box of page i at the centre and dark text in the band above the box. */
    static void assertPage(final Bitmap page, final int i) {
        final int w = page.getWidth(), h = page.getHeight();
        // The centre pixel must equal the box colour exactly.
        assertEquals(COLORS[i], page.getPixel(w / 2, h / 2));
        // At 9/10 of the height the pixel lies below the box, whose lower edge is about 2/3 of the
        // way down.
        assertEquals(Color.WHITE, page.getPixel(w / 2, h * 9 / 10));
        int dark = 0;
        for (int y = h / 10; y < h / 4; y++) {
            for (int x = w / 10; x < w * 9 / 10; x++) {
                final int c = page.getPixel(x, y);
                // A pixel counts as dark when its brightest channel is under 100, and one dark
                // pixel anywhere in the band is enough.
                dark += Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) < 100 ? 1 : 0;
            }
        }
        assertTrue("text of page " + (i + 1), dark > 0);
    }

    private TestPdf() {
    }
}

package com.galvadex.cexmag.pdfreader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.galvadex.cexmag.store.StoreActivity;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A PDF with one page filled with each colour, and the reader opened on it as the library does. */
final class TestPdf {

    static final int[] COLORS = { Color.RED, Color.GREEN, Color.BLUE };

    static File write(final File file) throws IOException {
        final PDDocument doc = new PDDocument();
        try {
            for (final int c : COLORS) {
                final PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                final PDPageContentStream cs = new PDPageContentStream(doc, page);
                cs.setNonStrokingColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f);
                cs.addRect(0, 0, page.getMediaBox().getWidth(), page.getMediaBox().getHeight());
                cs.fill();
                cs.close();
            }
            doc.save(file);
        } finally {
            doc.close();
        }
        return file;
    }

    /** As LibraryActivityController.showDocumentOLD starts it. */
    static ActivityController<PdfReaderActivity> open(final File pdf) {
        StoreActivity.g_bPdfThumbView = true;
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf));
        return Robolectric.buildActivity(PdfReaderActivity.class, intent).setup();
    }

    /** The colour at the centre of the view as it draws itself. */
    static int centrePixel(final View v) {
        if (v.getWidth() == 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 320, 400);
        }
        final Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private TestPdf() {
    }
}

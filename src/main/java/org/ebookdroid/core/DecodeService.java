package org.ebookdroid.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.ebookdroid.common.bitmaps.BitmapManager;
import org.ebookdroid.common.bitmaps.ByteBufferManager;
import org.ebookdroid.common.bitmaps.IBitmapRef;

/**
 * Decodes the pages of a PDF file with pdfbox-android. A page (or the part of it a rect names, in
 * fractions of the page) is drawn to fit a width and height, keeping its proportions, on white.
 * The pixels of renders asked for with useCache are kept in buffers drawn from ByteBufferManager,
 * so the same thumbnail asked again is not rendered again; recycle gives the buffers back and
 * closes the document.
 */
public class DecodeService {

    private static final String TAG = "DecodeService";

    private final PDDocument document;
    private final PDFRenderer renderer;
    private final int pageCount;

    private final Map<String, CachedPixels> cache = new HashMap<String, CachedPixels>();

    public DecodeService(final Context context, final File file) throws IOException {
        // pdfbox reads its fonts and glyph lists from the application's assets.
        PDFBoxResourceLoader.init(context.getApplicationContext());
        document = PDDocument.load(file);
        renderer = new PDFRenderer(document);
        pageCount = document.getNumberOfPages();
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The page's part fitted into width x height, or null when the page fails to render.
     */
    public IBitmapRef createThumbnail(final boolean useCache, final int width, final int height,
            final int pageIndex, final RectF region) {
        final String key = pageIndex + ":" + width + "x" + height + ":" + region;
        if (useCache) {
            final CachedPixels cached = cache.get(key);
            if (cached != null) {
                final Bitmap bitmap = Bitmap.createBitmap(cached.width, cached.height, Bitmap.Config.ARGB_8888);
                cached.pixels.rewind();
                bitmap.copyPixelsFromBuffer(cached.pixels);
                return BitmapManager.addBitmap("Thumbnail", bitmap);
            }
        }
        final Bitmap bitmap;
        try {
            bitmap = render(pageIndex, width, height, region);
        } catch (final IOException ex) {
            Log.e(TAG, "Page " + pageIndex + " failed to render", ex);
            return null;
        }
        if (useCache) {
            final ByteBuffer pixels = ByteBufferManager.getBuffer(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            cache.put(key, new CachedPixels(pixels, bitmap.getWidth(), bitmap.getHeight()));
        }
        return BitmapManager.addBitmap("Thumbnail", bitmap);
    }

    private Bitmap render(final int pageIndex, final int width, final int height, final RectF region)
            throws IOException {
        final PDPage page = document.getPage(pageIndex);
        final PDRectangle box = page.getCropBox();
        float pageWidth = box.getWidth();
        float pageHeight = box.getHeight();
        if (page.getRotation() % 180 != 0) {
            final float w = pageWidth;
            pageWidth = pageHeight;
            pageHeight = w;
        }
        final float partWidth = region.width() * pageWidth;
        final float partHeight = region.height() * pageHeight;
        final float scale = Math.min(width / partWidth, height / partHeight);

        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(partWidth * scale)),
                Math.max(1, Math.round(partHeight * scale)), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.translate(-region.left * pageWidth * scale, -region.top * pageHeight * scale);
        // pdfbox fills the page with the paint it is given before it draws the content: white paper
        final Paint paper = new Paint(Paint.ANTI_ALIAS_FLAG);
        paper.setColor(Color.WHITE);
        renderer.renderPageToGraphics(pageIndex, paper, canvas, scale, scale);
        return bitmap;
    }

    /**
     * Closes the document and gives the kept pixel buffers back to the pool.
     */
    public void recycle() {
        for (final CachedPixels cached : cache.values()) {
            ByteBufferManager.release(cached.pixels);
        }
        cache.clear();
        try {
            document.close();
        } catch (final IOException ex) {
            Log.w(TAG, "Closing the document failed", ex);
        }
    }

    private static final class CachedPixels {

        final ByteBuffer pixels;
        final int width;
        final int height;

        CachedPixels(final ByteBuffer pixels, final int width, final int height) {
            this.pixels = pixels;
            this.width = width;
            this.height = height;
        }
    }
}

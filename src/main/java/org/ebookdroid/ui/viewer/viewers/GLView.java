package org.ebookdroid.ui.viewer.viewers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galvadex.cexmag.pdfreader.PdfReaderActivityController;
import com.galvadex.cexmag.settings.AppSettings;

import org.briledex.ui.IUIManager;
import org.ebookdroid.common.bitmaps.BitmapManager;
import org.ebookdroid.common.bitmaps.IBitmapRef;
import org.ebookdroid.core.Page;
import org.ebookdroid.core.models.DocumentModel;

/**
 * STAND-IN for the reader's OpenGL page renderer, which is not rebuilt here. This is a plain
 * View: it shows the controller's current page whole, centred on a dark background, drawn from
 * the bitmap the document's decode service renders for the view's size. The page is rendered
 * again when the current page or the view's size changes; while the layout is locked (a menu is
 * open) a size change only scales the page already rendered. No zoom, scrolling or page tiles.
 */
public class GLView extends View implements org.ebookdroid.ui.viewer.IView {

    private final PdfReaderActivityController controller;

    private IBitmapRef pageRef;
    private int renderedPage = -1;
    private int renderedWidth;
    private int renderedHeight;

    private boolean layoutLocked;

    public GLView(final PdfReaderActivityController controller) {
        super(controller.getContext());
        this.controller = controller;
    }

    public View getView() {
        return this;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.drawColor(Color.DKGRAY);
        final int width = getWidth();
        final int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        final int pageIndex = controller.getCurrentSelectedPageNumber();
        final boolean sizeChanged = width != renderedWidth || height != renderedHeight;
        if (pageIndex != renderedPage || (sizeChanged && !layoutLocked) || pageBitmap() == null) {
            renderPage(pageIndex, width, height);
        }
        final Bitmap bitmap = pageBitmap();
        if (bitmap == null) {
            return;
        }
        final float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        canvas.save();
        canvas.translate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    /**
     * The page takes all its touches, as the real renderer does, so that the reader's touch
     * listener sees each tap or fling whole.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return true;
    }

    private void renderPage(final int pageIndex, final int width, final int height) {
        releasePage();
        final DocumentModel model = controller.getDocumentModel();
        if (model == null) {
            return;
        }
        final Page page = model.getPageByDocIndex(pageIndex);
        pageRef = model.decodeService.createThumbnail(false, width, height, page.index, page.type.getInitialRect());
        renderedPage = pageIndex;
        renderedWidth = width;
        renderedHeight = height;
    }

    private Bitmap pageBitmap() {
        return pageRef != null ? pageRef.getBitmap() : null;
    }

    private void releasePage() {
        if (pageRef != null) {
            BitmapManager.release(pageRef);
            pageRef = null;
        }
        renderedPage = -1;
    }

    public void onDestroy() {
        releasePage();
    }

    public void changeLayoutLock(final boolean lock) {
        layoutLocked = lock;
        if (!lock) {
            invalidate();
        }
    }

    public void checkFullScreenMode() {
        final boolean fullScreen = AppSettings.current().fullScreen;
        final int flags = controller.getActivity().getWindow().getAttributes().flags;
        final boolean windowFullScreen = (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        if (fullScreen != windowFullScreen) {
            IUIManager.instance.setFullScreenMode(controller.getActivity(), this, fullScreen);
        }
    }
}

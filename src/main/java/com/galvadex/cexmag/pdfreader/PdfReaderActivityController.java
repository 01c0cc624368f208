package com.galvadex.cexmag.pdfreader;

import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.settings.SettingsManager;

import java.io.File;

import org.briledex.ui.AbstractActivityController;
import org.briledex.ui.actions.ActionEx;
import org.ebookdroid.core.DecodeService;
import org.ebookdroid.core.models.DocumentModel;

/**
 * Controller of the built-in PDF reader. Before the activity builds its views it opens the PDF
 * the intent's data names (a file URI, as the library sends it) and marks the book open in
 * SettingsManager; after the views exist it hands the activity the thumbnail strip and shows the
 * first page. It keeps the current page (zero-based), tells the activity of every page change
 * ("page/count" and the book's name, its file name without ".pdf"), turns pages with the arrow and
 * page keys and closes the document when the activity goes.
 */
public class PdfReaderActivityController extends AbstractActivityController<PdfReaderActivity> {

    private static final String TAG = "PdfReaderController";

    private DocumentModel documentModel;
    private String bookPath;
    private String bookTitle;
    private int currentPage;

    public PdfReaderActivityController(final PdfReaderActivity activity) {
        super(activity, BEFORE_CREATE, AFTER_CREATE, ON_DESTROY);
    }

    @Override
    public void beforeCreate(final PdfReaderActivity activity) {
        super.beforeCreate(activity);
        final Uri uri = activity.getIntent().getData();
        try {
            final File file = new File(uri.getPath());
            documentModel = new DocumentModel(new DecodeService(getContext(), file));
            bookPath = file.getAbsolutePath();
            final String name = file.getName();
            bookTitle = name.toLowerCase().endsWith(".pdf") ? name.substring(0, name.length() - 4) : name;
            SettingsManager.openBookSettings(bookPath);
        } catch (final Exception ex) {
            Log.e(TAG, "Cannot open " + uri, ex);
        }
    }

    /**
     * Without a document (the file does not open) the reader says so and closes.
     */
    @Override
    public void afterCreate(final PdfReaderActivity activity) {
        if (documentModel == null) {
            final Uri uri = activity.getIntent().getData();
            activity.showToastText(Toast.LENGTH_LONG, R.string.pdf_open_failed, String.valueOf(uri));
            activity.finish();
            return;
        }
        activity.addThumbnail();
        jumpToPage(currentPage, 0, 0, false);
    }

    @Override
    public void onDestroy(final boolean finishing) {
        if (documentModel != null) {
            documentModel.recycle();
            documentModel = null;
            SettingsManager.releaseBookSettings(bookPath);
        }
    }

    public DocumentModel getDocumentModel() {
        return documentModel;
    }

    public int getCurrentSelectedPageNumber() {
        return currentPage;
    }

    /**
     * Shows the page (zero-based; outside the document nothing happens). The page view shows whole
     * pages, so the offsets within the page have nothing to move, and no caller asks for a
     * history.
     */
    public void jumpToPage(final int page, final float offsetX, final float offsetY, final boolean addToHistory) {
        if (page < 0 || page >= documentModel.getPageCount()) {
            return;
        }
        currentPage = page;
        final PdfReaderActivity activity = getManagedComponent();
        activity.view.getView().invalidate();
        activity.currentPageChanged((page + 1) + "/" + documentModel.getPageCount(), bookTitle);
    }

    public void closeActivity(final ActionEx action) {
        getManagedComponent().finish();
    }

    /**
     * Right, down, page down and space show the next page; left, up and page up the previous
     * one. Such a key is taken on its down and its up event; other keys are left to the activity.
     */
    public boolean dispatchKeyEvent(final KeyEvent event) {
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_SPACE:
                if (down) {
                    jumpToPage(currentPage + 1, 0, 0, false);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
                if (down) {
                    jumpToPage(currentPage - 1, 0, 0, false);
                }
                return true;
            default:
                return false;
        }
    }
}

package org.ebookdroid.core.models;

import org.ebookdroid.core.DecodeService;
import org.ebookdroid.core.Page;
import org.ebookdroid.core.PageType;

/**
 * The open document: its pages and the decode service that renders them.
 */
public class DocumentModel {

    public final DecodeService decodeService;

    private final Page[] pages;

    public DocumentModel(final DecodeService decodeService) {
        this.decodeService = decodeService;
        pages = new Page[decodeService.getPageCount()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new Page(i, PageType.FULL_PAGE);
        }
    }

    public int getPageCount() {
        return pages.length;
    }

    /**
     * The page at a zero-based document index.
     */
    public Page getPageByDocIndex(final int index) {
        return pages[index];
    }

    /** Closes the document; the model serves no more pages after this. */
    public void recycle() {
        decodeService.recycle();
    }
}

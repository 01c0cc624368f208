package org.ebookdroid.core;

/**
 * A page of the open document: its zero-based index in the document and the part of it shown.
 */
public class Page {

    public final int index;
    public final PageType type;

    public Page(final int index, final PageType type) {
        this.index = index;
        this.type = type;
    }
}

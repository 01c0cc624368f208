package com.galvadex.cexmag.settings.books;

/**
 * What the app keeps about one book it has opened.
 */
public class BookSettings {

    /** The book file's absolute path. */
    public final String fileName;

    public BookSettings(final String fileName) {
        this.fileName = fileName;
    }
}

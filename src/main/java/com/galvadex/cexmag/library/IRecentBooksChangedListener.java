/*
 * Single callback telling a listener that the recent-book list has changed.
 */
package com.galvadex.cexmag.library;

public interface IRecentBooksChangedListener {

	void onRecentBooksChanged();
}

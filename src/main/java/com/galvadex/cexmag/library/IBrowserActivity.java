/*
 * Callbacks the library list views need from their hosting activity: context access, opening and
 * deleting books, thumbnail loading and the current sort mode. It also covers pause, resume and
 * state queries for downloads keyed by issue id and file name, and it receives file-system scan
 * progress.
 */
package com.galvadex.cexmag.library;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;

import org.briledex.common.filesystem.FileSystemScanner;

public interface IBrowserActivity extends FileSystemScanner.ProgressListener {

	Context getContext();

	Activity getActivity();

	void setCurrentDir(File directory);

	void showDocument(Uri uri);

	/**
	 * Returns the mode RecentAdapter switches on to choose its sort.
	 */
	int getTidyMode();

	void deleteBook(BookNode node);

	void loadThumbnail(String fileName, ImageView imageView, int maxWidth);

	boolean isDownloadPause(String issueId, String filename);

	void pauseDownload(String issueId, String filename, int viewmode);

	void resumeDownload(String issueId, String filename, int viewmode);

	void reDownloadStart(String url, String issueId, String filename);

	int getItemState(String issueId, String path);
}

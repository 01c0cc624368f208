/*
 * Mutable record of one download: its URL, target file, size, percent progress and issue id. It
 * also holds pause and running flags, the pause icon and progress bar of the row showing it, and a
 * thumbnail.
 */
package com.galvadex.cexmag.library;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class DownLoadInfo {

	public String url;
	public String filename;
	public double fileSize;
	public int percent;
	public String issueId;
	public ImageView ivPause;
	public ProgressBar progressbar;
	public boolean pause, downloadingstate, threadrun;
	public Bitmap thumbnail;
}

package com.galvadex.cexmag.library;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvadex.cexmag.AppFinal;
import com.galvadex.cexmag.R;
import com.galvadex.cexmag.store.StoreActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One shelf of covers (layout thumbnail): the cover, the title, the new badge of an unread book,
 * and for a downloading book its progress and the pause / resume button. Keyed by the absolute
 * path of the book folder ("" for the shelf of every book).
 */
public class BookShelfAdapter extends BaseAdapter {

	final IBrowserActivity base;
	public final String path;
	private final List<BookNode> books = new ArrayList<BookNode>();

	public BookShelfAdapter(final IBrowserActivity base, final String path) {
		this.base = base;
		this.path = path;
	}

	public int getCount() {
		return books.size();
	}

	public BookNode getItem(final int position) {
		return books.get(position);
	}

	public long getItemId(final int position) {
		return position;
	}

	List<BookNode> getBooks() {
		return books;
	}

	void add(final BookNode node) {
		if (!books.contains(node)) {
			books.add(node);
		}
	}

	void remove(final BookNode node) {
		books.remove(node);
	}

	void clear() {
		books.clear();
		notifyDataSetChanged();
	}

	/** Orders the shelf as the list orders it for the tidy mode (AppFinal.Tidy_BY_*). */
	public void sortBooks(final int tidyMode) {
		Collections.sort(books, tidyMode == AppFinal.Tidy_BY_SERIES ? RecentAdapter.sDisplaySeriesComparator
				: tidyMode == AppFinal.Tidy_BY_RELEASEDT ? RecentAdapter.sDisplayReleaseDtComparator
				: RecentAdapter.sDisplayTitleComparator);
		notifyDataSetChanged();
	}

	/**
	 * In edit mode a tap asks to delete the book; otherwise only a finished book (state 1) opens.
	 */
	public void onBookClick(final int position) {
		final BookNode node = getItem(position);
		if (LibraryActivity.m_bDelete) {
			base.deleteBook(node);
		} else if (base.getItemState(node.issueid, node.path) == AppFinal.Complete_State) {
			base.showDocument(Uri.fromFile(new File(node.path)));
		}
	}

	/** The pause button: pauses a running download, resumes a paused one, restarts a stopped one. */
	void onPauseClick(final BookNode node) {
		switch (base.getItemState(node.issueid, node.path)) {
		case AppFinal.Downloading_State:
			base.pauseDownload(node.issueid, node.name, 0);
			break;
		case AppFinal.DownloadPause_State:
			base.resumeDownload(node.issueid, node.name, 0);
			break;
		case AppFinal.ReDownloadState:
			// getItemState has made the table; a book with no entry in it has nothing to restart
			final DownLoadInfo info = StoreActivity.tblDownloadInfo.get(node.issueid + "_" + node.name);
			if (info != null) {
				base.reDownloadStart(info.url, node.issueid, node.name);
			}
			break;
		}
		notifyDataSetChanged();
	}

	public View getView(final int position, final View view, final ViewGroup parent) {
		final ViewHolder holder = BaseViewHolder.getOrCreateViewHolder(ViewHolder.class,
				R.layout.thumbnail, view, parent);
		final BookNode node = books.get(position);
		holder.title.setText(node.title);
		base.loadThumbnail(node.path, holder.cover, 0);

		final int state = base.getItemState(node.issueid, node.path);
		final boolean downloading = state != AppFinal.Complete_State;
		final DownLoadInfo info = StoreActivity.tblDownloadInfo != null
				? StoreActivity.tblDownloadInfo.get(node.issueid + "_" + node.name) : null;
		holder.progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
		holder.pause.setVisibility(downloading ? View.VISIBLE : View.GONE);
		holder.pause.setBackgroundResource(state == AppFinal.Downloading_State ? R.drawable.pause : R.drawable.down);
		holder.progress.setMax(100);
		holder.progress.setProgress(info != null ? info.percent : 0);
		if (info != null) {
			// The download thread and the controller reach the row through these.
			info.progressbar = holder.progress;
			info.ivPause = holder.pause;
		}
		holder.pause.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				onPauseClick(node);
			}
		});
		final boolean read = new File(node.path + ".read").exists();
		holder.badge.setVisibility(!downloading && !read ? View.VISIBLE : View.GONE);
		holder.delete.setVisibility(LibraryActivity.m_bDelete ? View.VISIBLE : View.GONE);
		return holder.getView();
	}

	public static class ViewHolder extends BaseViewHolder {

		ImageView cover, badge, pause, delete;
		TextView title;
		ProgressBar progress;

		@Override
		public void init(final View view) {
			super.init(view);
			cover = (ImageView) view.findViewById(R.id.thumbnailImage);
			title = (TextView) view.findViewById(R.id.thumbnailText);
			badge = (ImageView) view.findViewById(R.id.newlabel);
			pause = (ImageView) view.findViewById(R.id.pauselabel);
			progress = (ProgressBar) view.findViewById(R.id.shelf_progress);
			delete = (ImageView) view.findViewById(R.id.close_x);
		}
	}
}

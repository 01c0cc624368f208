package com.galvadex.cexmag.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.settings.LibSettings;
import com.galvadex.cexmag.settings.TextPref;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.briledex.common.filesystem.FileExtensionFilter;

/**
 * The books of the library by shelf. Shelf 0 holds every book and is the one the shelf view shows;
 * every book folder has its own shelf, keyed by the folder's absolute path, whose changes reach
 * shelf 0. A scan of a storage root reads its issue folders (the downloaded ones and the
 * placeholders of the downloading ones) and fills the shelves and the recent list.
 */
public class BooksAdapter {

	final IBrowserActivity base;
	final RecentAdapter recent;

	private final BookShelfAdapter all;
	private final List<BookShelfAdapter> shelves = new ArrayList<BookShelfAdapter>();
	private final Map<String, BookShelfAdapter> folders = new HashMap<String, BookShelfAdapter>();

	private final DataSetObserver toAll = new DataSetObserver() {
		@Override
		public void onChanged() {
			all.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			all.notifyDataSetChanged();
		}
	};

	public BooksAdapter(final IBrowserActivity base, final RecentAdapter adapter) {
		this.base = base;
		this.recent = adapter;
		all = new BookShelfAdapter(base, "");
		shelves.add(all);
		if (base.getActivity() instanceof LibraryActivity) {
			((LibraryActivity) base.getActivity()).m_booksAdapter = this;
		}
	}

	/** The shelf of a book folder, or null. */
	public BookShelfAdapter getShelf(final String path) {
		return folders.get(path);
	}

	/** Shelf num (0 is every book). */
	public BookShelfAdapter getList(final int num) {
		return shelves.get(num);
	}

	/**
	 * Reads the issue folders under root again: an issue with a placeholder in the temp library
	 * is listed by its placeholder, a downloaded one by its book file; titles come from the
	 * mag-info pref.
	 */
	public void startScan(final String root) {
		base.showProgress(true);
		final Context c = base.getContext();
		removeBooks(root);

		final File mags = new File(root + c.getString(R.string.full_downloadingpath) + c.getString(R.string.realmags));
		final File temp = new File(root + c.getString(R.string.downloadfolder) + c.getString(R.string.maginfopath)
				+ c.getString(R.string.tempsublibrary));
		final TreeSet<String> issues = new TreeSet<String>();
		for (File dir : new File[] { mags, temp }) {
			final File[] subs = dir.listFiles();
			if (subs != null) {
				for (File sub : subs) {
					if (sub.isDirectory()) {
						issues.add(sub.getName());
					}
				}
			}
		}

		final FileExtensionFilter filter = LibSettings.current().allowedFileTypes;
		TextPref info = null;
		try {
			info = new TextPref(root + c.getString(R.string.downloadfolder) + c.getString(R.string.maginfosubpath)
					+ c.getString(R.string.maginfopref));
			info.Ready();
		} catch (Exception e) {
			info = null;
		}
		for (String issue : issues) {
			File book = firstFile(new File(temp, issue));
			if (book == null) {
				book = getBookFile(new File(mags, issue));
			}
			if (book == null || !filter.accept(book.getName())) {
				continue;
			}
			String title = book.getName(), series = "", released = "";
			if (info != null) {
				title = info.ReadString(issue + "_TITLE", title);
				series = info.ReadString(issue + "_SERNM", series);
				released = info.ReadString(issue + "_RELEASEDT", released);
			}
			addBook(new BookNode(book, issue, title, series, released, null));
		}
		if (info != null) {
			info.EndReady();
		}
		all.sortBooks(base.getTidyMode());
		recent.notifyDataSetChanged();
		base.showProgress(false);
	}

	/** Drops every book under root, e.g. when its storage is gone. */
	public void removeAll(final String root) {
		removeBooks(root);
		all.notifyDataSetChanged();
		recent.notifyDataSetChanged();
	}

	public void onDestroy() {
		for (BookShelfAdapter shelf : folders.values()) {
			shelf.unregisterDataSetObserver(toAll);
		}
		folders.clear();
		shelves.clear();
		shelves.add(all);
		all.clear();
	}

	private void addBook(final BookNode node) {
		final String key = new File(node.path).getParentFile().getAbsolutePath();
		BookShelfAdapter shelf = folders.get(key);
		if (shelf == null) {
			shelf = new BookShelfAdapter(base, key);
			shelf.registerDataSetObserver(toAll);
			folders.put(key, shelf);
			shelves.add(shelf);
		}
		shelf.add(node);
		all.add(node);
		recent.addNode(node);
	}

	private void removeBooks(final String root) {
		for (BookNode node : new ArrayList<BookNode>(all.getBooks())) {
			if (isUnder(node, root)) {
				all.remove(node);
			}
		}
		for (BookShelfAdapter shelf : new ArrayList<BookShelfAdapter>(folders.values())) {
			if (isUnder(shelf.path, root)) {
				shelf.unregisterDataSetObserver(toAll);
				folders.remove(shelf.path);
				shelves.remove(shelf);
			}
		}
		for (int i = recent.getCount() - 1; i >= 0; i--) {
			final BookNode node = recent.getItem(i);
			if (isUnder(node, root)) {
				recent.removeBook(node);
			}
		}
	}

	private static boolean isUnder(final BookNode node, final String root) {
		return isUnder(node.path, root) || isUnder(node.mpath, root);
	}

	private static boolean isUnder(final String path, final String root) {
		return path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/");
	}

	private static File firstFile(final File dir) {
		final File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (f.isFile() && !f.getName().endsWith(".read")) {
				return f;
			}
		}
		return null;
	}

	/**
	 * The file that stands for a downloaded issue folder: its PDF, else the .xml of an unpacked
	 * image issue; null when there is none.
	 */
	public static File getBookFile(final File folder) {
		final File[] files = folder.listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		for (String ext : new String[] { ".pdf", ".xml" }) {
			for (File f : files) {
				if (f.isFile() && f.getName().toLowerCase().endsWith(ext)) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * One page of the reader's thumbnail strip (layout pagethumbnail).
	 */
	public static class ViewHolder extends BaseViewHolder {

		public ImageView ivPageThumbnail;
		public TextView tvPageIndex;

		@Override
		public void init(final View view) {
			super.init(view);
			ivPageThumbnail = (ImageView) view.findViewById(R.id.pagethumbnailImage);
			tvPageIndex = (TextView) view.findViewById(R.id.pgaeindex);
		}
	}
}

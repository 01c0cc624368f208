package com.galvadex.cexmag.library;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvadex.cexmag.AppFinal;
import com.galvadex.cexmag.MagazineApp;
import com.galvadex.cexmag.R;
import com.galvadex.cexmag.settings.TextPref;
import com.galvadex.cexmag.store.StoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.ebookdroid.common.cache.CacheManager;
import org.ebookdroid.common.cache.ThumbnailFile;
import org.briledex.ui.AbstractActionActivity;
import org.briledex.ui.AbstractActivityController;

/**
 * The library screen: a flipper with the shelf (child 0, a grid of covers) and the list (child 1,
 * RecentBooksView), edit mode, sorting, and the downloads of issues. The detail screens start it
 * with the extras "bookstate", "strDownloadUrl" and "issue_id": a new issue (Edit_State, 4) starts
 * its download, a paused one continues and a stopped one (ReDownloadState, 5) is downloaded again
 * from the bytes on disk.
 */
public class LibraryActivity extends AbstractActionActivity<LibraryActivity, LibraryActivityController> {

	/** Edit mode: a tap on a book asks to delete it. */
	public static boolean m_bDelete = false;

	/** Order of the books, one of AppFinal.Tidy_BY_*. */
	public int TidyMode = AppFinal.Tidy_BY_TITLE;

	/** Set by the BooksAdapter the controller builds for this activity. */
	BooksAdapter m_booksAdapter;

	private ViewFlipper m_vfFlipper;
	private GridView m_gvShelf;
	private RecentBooksView m_lvList;
	private TextView m_tvHeaderTitle;
	private Button m_btnEdit;
	private int m_nViewMode = 0;

	private static final Handler s_uiHandler = new Handler(Looper.getMainLooper());

	/** The library screen on show, refreshed when a download ends. */
	private static LibraryActivity s_shown;

	/**
	 * The controller is kept over a configuration change. getController() also works on an
	 * instance that was only constructed (the detail screens do that to read the download
	 * state): the controller then only reads the shared download table.
	 */
	public LibraryActivity() {
		super(true, AbstractActivityController.ON_CREATE, AbstractActivityController.ON_DESTROY);
	}

	@Override
	protected LibraryActivityController createController() {
		return new LibraryActivityController(this);
	}

	/** The store's download table, shared by every screen; made here when the store has not. */
	public Hashtable<String, DownLoadInfo> getDownLoadInfoTBL() {
		if (StoreActivity.tblDownloadInfo == null)
			StoreActivity.tblDownloadInfo = new Hashtable<String, DownLoadInfo>();
		return StoreActivity.tblDownloadInfo;
	}

	public ViewFlipper getViewflipper() {
		return m_vfFlipper;
	}

	@Override
	protected void onCreateImpl(Bundle savedInstanceState) {
		setContentView(R.layout.recent);
		s_shown = this;
		m_bDelete = false;

		m_vfFlipper = (ViewFlipper) findViewById(R.id.recentflip);
		m_tvHeaderTitle = (TextView) findViewById(R.id.library_headertitle);
		m_btnEdit = (Button) findViewById(R.id.recent_edit);

		m_gvShelf = new GridView(this);
		m_gvShelf.setNumColumns(StoreActivity.g_bIsTablet ? 4 : 3);
		m_gvShelf.setAdapter(getController().getBookShelf(0));
		m_gvShelf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((BookShelfAdapter) parent.getAdapter()).onBookClick(position);
			}
		});
		m_lvList = new RecentBooksView(getController(), getController().getRecentAdapter());
		m_vfFlipper.addView(m_gvShelf);
		m_vfFlipper.addView(m_lvList);

		View.OnClickListener clicks = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.recent_backstore) {
					getController().backStore(null);
				} else if (id == R.id.recent_showshelf) {
					getController().showShelf();
				} else if (id == R.id.recent_showlist) {
					getController().showList();
				} else if (id == R.id.recent_edit) {
					setEditMode(!m_bDelete);
				} else if (id == R.id.recent_sorttitle) {
					setTidyMode(AppFinal.Tidy_BY_TITLE);
				} else if (id == R.id.recent_sortseries) {
					setTidyMode(AppFinal.Tidy_BY_SERIES);
				} else if (id == R.id.recent_sortrelease) {
					setTidyMode(AppFinal.Tidy_BY_RELEASEDT);
				}
			}
		};
		int[] buttons = { R.id.recent_backstore, R.id.recent_showshelf, R.id.recent_showlist, R.id.recent_edit,
				R.id.recent_sorttitle, R.id.recent_sortseries, R.id.recent_sortrelease };
		for (int b : buttons)
			findViewById(b).setOnClickListener(clicks);

		changeLibraryView(0);
		// Only a fresh start acts on the extras, not the re-creation after a rotation.
		if (savedInstanceState == null)
			startRequestedDownload();
	}

	/** Acts on the state the detail screen sent with the issue. */
	private void startRequestedDownload() {
		Bundle extras = getIntent().getExtras();
		if (extras == null || extras.getString("strDownloadUrl") == null || extras.getString("issue_id") == null)
			return;
		String url = extras.getString("strDownloadUrl");
		String issueId = extras.getString("issue_id");
		String filename = getFileName(url);
		switch (extras.getInt("bookstate", 0)) {
		case AppFinal.Edit_State:
			DownloadPDF(url, issueId);
			break;
		case AppFinal.DownloadPause_State:
			getController().resumeDownload(issueId, filename, m_nViewMode);
			break;
		case AppFinal.ReDownloadState:
			getController().reDownloadStart(url, issueId, filename);
			break;
		}
	}

	@Override
	protected void onDestroyImpl(boolean finishing) {
		if (s_shown == this)
			s_shown = null;
	}

	/** Edit mode shows the delete marks on the shelf; a tap then deletes. */
	private void setEditMode(boolean edit) {
		m_bDelete = edit;
		m_btnEdit.setText(edit ? "Done" : "Edit");
		refreshViews();
	}

	private void setTidyMode(int mode) {
		TidyMode = mode;
		refreshViews();
	}

	private void refreshViews() {
		getController().getBookShelf(0).sortBooks(TidyMode);
		getController().getRecentAdapter().notifyDataSetChanged();
	}

	/**
	 * Reads the library folders again and shows the shelf (0) or the list (1).
	 */
	public void changeLibraryView(int mode) {
		m_nViewMode = mode;
		if (m_booksAdapter != null)
			m_booksAdapter.startScan(Environment.getExternalStorageDirectory().getAbsolutePath());
		refreshViews();
		if (m_vfFlipper != null && m_vfFlipper.getChildCount() > mode)
			m_vfFlipper.setDisplayedChild(mode);
		if (m_tvHeaderTitle != null)
			m_tvHeaderTitle.setText(mode == 0 ? "Library" : "List");
	}

	/** Calls a counter URL on its own thread; the answer is only logged. */
	public void callApi(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(15000);
					con.setReadTimeout(15000);
					Log.d("callApi", url + " -> " + con.getResponseCode());
					InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
					if (in != null) {
						byte[] b = new byte[1024];
						while (in.read(b) > 0) {
						}
						in.close();
					}
					con.disconnect();
				} catch (Exception e) {
					Log.w("callApi", url + " failed: " + e);
				}
			}
		}, "callApi").start();
	}

	static String getFileName(String url) {
		String[] parts = url.split("/");
		return parts[parts.length - 1];
	}

	/**
	 * Downloads the issue file into realmags/<issue>/. The state lives in the download table under
	 * issueId + "_" + filename and in the download-info pref (<issue>_DOWNLOADING_URL, _ISSUEID,
	 * _FILESIZE) while it runs. A file already on disk is continued with a Range request. Does
	 * nothing while a thread for the same file still runs.
	 */
	public void DownloadPDF(String url, String issueId) {
		final String filename = getFileName(url);
		final String key = issueId + "_" + filename;
		final DownLoadInfo info;
		Hashtable<String, DownLoadInfo> tbl = getDownLoadInfoTBL();
		DownLoadInfo old = tbl.get(key);
		if (old != null && old.threadrun)
			return;
		info = old != null ? old : new DownLoadInfo();
		info.url = url;
		info.issueId = issueId;
		info.filename = filename;
		info.pause = false;
		info.downloadingstate = true;
		info.threadrun = true;
		tbl.put(key, info);
		Download dl = new Download(getApplicationContext(), info, this);
		dl.writeDownloadInfo();
		try {
			dl.target.getParentFile().mkdirs();
			if (!dl.target.exists())
				dl.target.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		new Thread(dl, "download " + key).start();
	}

	/** Shows the progress in the book's row; a download that ended refreshes the library on show. */
	static void onDownloadChanged(final DownLoadInfo info, final boolean finished) {
		s_uiHandler.post(new Runnable() {
			public void run() {
				if (info.progressbar != null)
					info.progressbar.setProgress(info.percent);
				LibraryActivity shown = s_shown;
				if (finished && shown != null && !shown.isFinishing())
					shown.changeLibraryView(shown.m_nViewMode);
			}
		});
	}

	/**
	 * One download, run on its own thread. It waits while paused (the connection is closed and
	 * opened again with a Range from the bytes on disk) and ends when threadrun is cleared.
	 */
	static class Download implements Runnable {
		final DownLoadInfo info;
		final LibraryActivity owner;
		final File target, placeholder;
		final String downloadPrefPath, folderName;

		Download(Context c, DownLoadInfo info, LibraryActivity owner) {
			this.info = info;
			this.owner = owner;
			String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
			target = new File(ext + c.getString(R.string.full_downloadingpath) + c.getString(R.string.realmags) + "/"
					+ info.issueId + "/" + info.filename);
			placeholder = new File(ext + c.getString(R.string.downloadfolder) + c.getString(R.string.maginfopath)
					+ c.getString(R.string.tempsublibrary) + info.issueId + "/" + info.filename);
			downloadPrefPath = ext + c.getString(R.string.downloadfolder) + c.getString(R.string.maginfosubpath)
					+ c.getString(R.string.downloadinfopref);
			folderName = info.issueId;
		}

		void writeDownloadInfo() {
			try {
				TextPref pref = new TextPref(downloadPrefPath);
				pref.Ready();
				pref.WriteString(folderName + "_DOWNLOADING_URL", info.url);
				pref.WriteString(folderName + "_DOWNLOADING_ISSUEID", info.issueId);
				pref.WriteString(folderName + "_DOWNLOADING_FILESIZE", String.valueOf((long) info.fileSize));
				pref.CommitWrite();
				pref.EndReady();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private boolean stopped() {
			return !info.threadrun || info.pause;
		}

		public void run() {
			try {
				while (info.threadrun) {
					if (info.pause) {
						Thread.sleep(50);
						continue;
					}
					if (transfer()) {
						complete();
						return;
					}
					if (!info.pause && info.threadrun) {
						// The server ended early or failed: the download stops and can be
						// started again (state 5).
						info.downloadingstate = false;
						info.threadrun = false;
						onDownloadChanged(info, true);
					}
				}
			} catch (InterruptedException e) {
				info.threadrun = false;
			}
		}

		/** Returns true once the whole file is on disk. */
		private boolean transfer() {
			HttpURLConnection con = null;
			long have = target.length();
			try {
				con = (HttpURLConnection) new URL(info.url).openConnection();
				con.setConnectTimeout(15000);
				con.setReadTimeout(15000);
				if (have > 0)
					con.setRequestProperty("Range", "bytes=" + have + "-");
				int code = con.getResponseCode();
				long total;
				if (code == HttpURLConnection.HTTP_PARTIAL) {
					total = have + con.getContentLength();
				} else if (code == HttpURLConnection.HTTP_OK) {
					have = 0;
					total = con.getContentLength();
				} else if (code == 416 && have > 0 && info.fileSize > 0 && have >= info.fileSize) {
					return true;
				} else {
					Log.w("DownloadPDF", info.url + " answered " + code);
					return false;
				}
				if (total > 0 && (long) info.fileSize != total) {
					info.fileSize = total;
					writeDownloadInfo();
				}
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(target, have > 0);
				try {
					byte[] buf = new byte[8192];
					int n;
					while (!stopped() && (n = in.read(buf)) > 0) {
						if (stopped())
							break;
						out.write(buf, 0, n);
						have += n;
						if (total > 0)
							info.percent = (int) Math.min(99, have * 100 / total);
						onDownloadChanged(info, false);
					}
				} finally {
					out.close();
					in.close();
				}
				return !stopped() && (total <= 0 || have >= total);
			} catch (IOException e) {
				Log.w("DownloadPDF", info.url + " failed: " + e);
				return false;
			} finally {
				if (con != null)
					con.disconnect();
			}
		}

		/**
		 * Unpacks a .zip issue into its folder, moves the cover from the placeholder to the book,
		 * removes the placeholder and the download info and calls the download counter.
		 */
		private void complete() {
			File book = target;
			if (target.getName().toLowerCase().endsWith(".zip")) {
				try {
					unzip(target, target.getParentFile());
					target.delete();
				} catch (IOException e) {
					Log.w("DownloadPDF", "unzip " + target + " failed: " + e);
				}
				book = BooksAdapter.getBookFile(target.getParentFile());
			}
			ThumbnailFile cover = CacheManager.getThumbnailFile(placeholder.getAbsolutePath());
			if (book != null && cover.exists()) {
				ThumbnailFile bookCover = CacheManager.getThumbnailFile(book.getAbsolutePath());
				if (!bookCover.exists())
					bookCover.setImage(cover.getImage(), cover.getAbsolutePath());
				cover.delete();
			}
			info.percent = 100;
			placeholder.delete();
			placeholder.getParentFile().delete();
			owner.getController().removeDownloadInfo(info.issueId, info.filename);
			// The table entry stays at 100%: the detail screens' percent loops read that as the end.
			info.downloadingstate = false;
			info.threadrun = false;
			owner.callApi(AppFinal.AFTER_COMPLETE_DOWNLOAD_MAGAZINE_CALL_URL + "issue_id=" + info.issueId
					+ "&device_id=" + MagazineApp.g_strDeviceToken);
			onDownloadChanged(info, true);
		}

		private static void unzip(File zip, File dir) throws IOException {
			ZipInputStream zin = new ZipInputStream(new java.io.FileInputStream(zip));
			try {
				ZipEntry e;
				byte[] buf = new byte[8192];
				while ((e = zin.getNextEntry()) != null) {
					File out = new File(dir, e.getName());
					if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
						continue;
					if (e.isDirectory()) {
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						int n;
						while ((n = zin.read(buf)) > 0)
							os.write(buf, 0, n);
					} finally {
						os.close();
					}
				}
			} finally {
				zin.close();
			}
		}
	}
}

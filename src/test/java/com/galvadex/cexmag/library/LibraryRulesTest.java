/*
 * Checks how the library list and both detail screens turn files on disk, the download table and
 * the download-info preference into one state number: 1 finished, 2 downloading, 3 paused, 4 new,
 * 5 stopped. Each helper sets up one input: touch makes a file, entry puts a table row under KEY,
 * and downloadPref writes or drops the issue's download URL. setUp resets the StoreActivity
 * statics that both screens read, so each test starts with no table and issue 1001 selected.
 */
package com.galvadex.cexmag.library;

import static com.galvadex.cexmag.library.LibraryKit.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.galvadex.cexmag.settings.TextPref;
import com.galvadex.cexmag.store.DetailPopup;
import com.galvadex.cexmag.store.DetailViewActivity;
import com.galvadex.cexmag.store.StoreActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The download-state rules that the library and the detail screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
	/**
	 * KEY is the issue id, an underscore and the file name, "1001_techtoday_2026_01.pdf", the form
	 * under which entry stores the row the screens are expected to find for issue 1001.
	 */
	static final String PDF = "techtoday_2026_01.pdf", KEY = "1001_" + PDF;

	/**
	 * Both screens read the selected issue and its file URL from these statics; nulling
	 * tblDownloadInfo is how each test starts from no download table.
	 */
	@Before
	public void setUp() {
		StoreActivity.tblDownloadInfo = null;
		StoreActivity.strSelectedIssue_id = "1001";
		StoreActivity.strSelectedFileUrl = "http://store.example/mag/issue/1001/" + PDF;
	}

	/**
	 * Parent folders come first, since Files.write fails when they are missing; only the file's
	 * existence matters here, so its content is a single byte.
	 */
	static void touch(File f) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), new byte[] { 0 });
	}

	/** A download-table entry, as DownloadPDF or initDownloadState leaves it. */
	static void entry(boolean downloading, boolean pause) {
		DownLoadInfo i = new DownLoadInfo();
		i.downloadingstate = downloading;
		i.pause = pause;
		// Each call writes the same KEY, so the latest call decides the state that is read next.
		new LibraryActivity().getDownLoadInfoTBL().put(KEY, i);
	}

	static void downloadPref(boolean present) {
		// Ready must come before any write, and CommitWrite before EndReady; TextPrefTest shows
		// that writes ended without a commit are dropped.
		TextPref p = new TextPref(ext() + "/CexMag/magdata/downloadinfo.txt");
		p.Ready();
		// With the key present and a placeholder on disk, getFileState is expected to answer 5
		// rather than 1.
		if (present)
			p.WriteString("1001_DOWNLOADING_URL", StoreActivity.strSelectedFileUrl);
		else
			p.DeleteKey("1001_DOWNLOADING_URL");
		p.CommitWrite();
		p.EndReady();
	}

	@Test
	public void getItemState_finishedDownloadingPausedStopped() throws Exception {
		LibraryActivityController c = open(new Intent()).getController();
		File book = mag("1001", PDF), ph = placeholder("1001", PDF);
		// A path from mag reads as finished (1); the placeholder path with no table row reads as
		// stopped (5).
		assertEquals(1, c.getItemState("1001", book.getAbsolutePath()));
		assertEquals(5, c.getItemState("1001", ph.getAbsolutePath()));
		entry(true, false);
		assertEquals(2, c.getItemState("1001", ph.getAbsolutePath()));
		entry(true, true);
		assertEquals(3, c.getItemState("1001", ph.getAbsolutePath()));
		// A row that is paused but not downloading falls back to stopped (5), so downloadingstate
		// false outweighs pause.
		entry(false, true);
		assertEquals(5, c.getItemState("1001", ph.getAbsolutePath()));
	}

	/** getFileState of the phone's detail screen and of the tablet's popup, each state in turn. */
	@Test
	public void getFileState_ofBothDetailScreens() throws Exception {
		Object detail = Robolectric.buildActivity(DetailViewActivity.class).get();
		Object popup = new DetailPopup(ctx(), new View(ctx()));
		for (Object screen : new Object[] { detail, popup }) {
			// getDeclaredMethod with setAccessible reaches getFileState whatever its access; both
			// screens go through the same steps, so their rules must agree.
			Method state = screen.getClass().getDeclaredMethod("getFileState");
			state.setAccessible(true);
			File book = mag("1001", PDF), ph = placeholder("1001", PDF);
			// Each pass begins with nothing on disk, no table and no URL key, which both screens
			// report as new (4).
			book.delete();
			ph.delete();
			StoreActivity.tblDownloadInfo = null;
			downloadPref(false);
			assertEquals("new", 4, state.invoke(screen));
			touch(book);
			assertEquals("downloaded", 1, state.invoke(screen));
			// The finished file is still present, yet a placeholder plus the URL key turns the
			// answer to stopped (5), so an unfinished download outranks the finished file.
			touch(ph);
			downloadPref(true);
			assertEquals("stopped", 5, state.invoke(screen));
			entry(true, false);
			assertEquals("downloading", 2, state.invoke(screen));
			entry(true, true);
			assertEquals("paused", 3, state.invoke(screen));
			// An issue.xml in the issue folder reads as finished (1) even though the row still
			// says paused.
			touch(new File(book.getParentFile(), "issue.xml"));
			assertEquals("unpacked image issue", 1, state.invoke(screen));
			new File(book.getParentFile(), "issue.xml").delete();

			// For a .zip URL the PDF with the same base name decides: without img.pdf the issue is
			// new (4), although KEY's row and the placeholder remain.
			StoreActivity.strSelectedFileUrl = "http://store.example/mag/issue/1001/img.zip";
			assertEquals("zip not there", 4, state.invoke(screen));
			touch(mag("1001", "img.pdf"));
			assertEquals("zip's pdf there", 1, state.invoke(screen));
			mag("1001", "img.pdf").delete();
			// Restored so that the popup's pass starts from the same URL as the activity's.
			StoreActivity.strSelectedFileUrl = "http://store.example/mag/issue/1001/" + PDF;
		}
	}
}

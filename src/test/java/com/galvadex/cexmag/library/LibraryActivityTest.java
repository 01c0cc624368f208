/*
 * Runs LibraryActivity together with the store, the detail screen and the viewers, against the
 * StubNet server. A Gate proxy sits in front when a download must be slowed or cut. The tests
 * cover a download with progress, pause and resume, and a restart that continues from the bytes on
 * disk. They also cover shelf and list sorting with covers, deletion in edit mode, opening books
 * by type, and scanning removable storage. Files and mag info are set up through LibraryKit under
 * external storage. Static download state in StoreActivity and LibraryActivity is reset before
 * each test, so no test sees another's downloads.
 */
package com.galvadex.cexmag.library;

import static com.galvadex.cexmag.library.LibraryKit.*;
import static com.galvadex.cexmag.testsupport.StubNet.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.settings.TextPref;
import com.galvadex.cexmag.store.DetailViewActivity;
import com.galvadex.cexmag.store.StoreActivity;
import com.galvadex.cexmag.testsupport.StubNet;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.ebookdroid.common.cache.CacheManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import storestub.StoreServer;
import uk.co.senab.photoview.sample.ViewPagerActivity;

/** The library, run as the app runs it, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
	/**
	 * The PDF issue used in downloads; its catalog copy is what the downloaded file is compared
	 * with byte for byte.
	 */
	static final String TT1 = "techtoday_2026_01.pdf";
	StoreServer server;
	/**
	 * Set only by tests that slow the network; tearDown closes it when present.
	 */
	Gate gate;

	@Before
	public void setUp() {
		server = StubNet.start();
		// The static download table and the delete flag outlive an activity, so they are cleared
		// or one test's downloads and edit mode would leak into the next.
		StoreActivity.tblDownloadInfo = null;
		LibraryActivity.m_bDelete = false;
	}

	@After
	public void tearDown() throws Exception {
		if (gate != null)
			gate.close();
		StubNet.start();
	}

	static int pauseIcon(View cell) {
		View v = cell.findViewById(R.id.pauselabel);
		// Returns the drawable id of the visible pause/resume icon, or 0 when it is hidden, so 0
		// means the cell shows no download control.
		return v.getVisibility() == View.VISIBLE ? shadowOf(v.getBackground()).getCreatedFromResId() : 0;
	}

	static int progress(View cell) {
		return ((ProgressBar) cell.findViewById(R.id.shelf_progress)).getProgress();
	}

	static Bitmap cover(View row, int id) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
	}

	@Test
	public void getIssue_downloadsWithProgressThenDetailReadsReadNowAndCountGrows() throws Exception {
		gate = new Gate(server.port());
		// The proxy passes only the first 1000 bytes of the issue file and then holds the
		// connection.
		gate.hold = 1000;
		int before = server.downloadCount("1001");
		LibraryActivity lib = getIssue(openStore(), "Tech Today January");
		// With a 2340-byte file, 1000 bytes give 1000 × 100 / 2340 = 42 in integer arithmetic, the
		// same 42% the detail screen must show below.
		waitFor("part of the file", () -> progress(cell(lib, "Tech Today January")) == 1000 * 100 / 2340);
		assertEquals(R.drawable.pause, pauseIcon(cell(lib, "Tech Today January")));
		// the issue's detail comes up while it downloads and follows its percent
		Gate.daemon(() -> {
			Thread.sleep(3000);
			gate.pass();
		});
		View detail = Robolectric.buildActivity(DetailViewActivity.class).setup().get().getWindow().getDecorView();
		assertEquals("Downloading", text(detail, R.id.FuncBtn));
		waitFor("percent", () -> text(detail, R.id.progresvalue).equals("42%"));
		waitFor("read now", () -> text(detail, R.id.FuncBtn).equals("Read Now"));
		waitFor("download count", () -> server.downloadCount("1001") == before + 1);
		// Completion is checked three ways: the file equals the catalog copy, its placeholder
		// under maginfo/temp is gone, and a thumbnail has been cached for it.
		assertArrayEquals(Files.readAllBytes(catalogFile(TT1).toPath()), Files.readAllBytes(mag("1001", TT1).toPath()));
		assertFalse(placeholder("1001", TT1).exists());
		assertTrue(CacheManager.getThumbnailFile(mag("1001", TT1).getAbsolutePath()).exists());
		waitFor("finished book", () -> pauseIcon(cell(lib, "Tech Today January")) == 0);
		assertEquals("Read Now", funcButton());
	}

	@Test
	public void pauseResumeAndRestart_continueFromTheBytesOnDisk() throws Exception {
		gate = new Gate(server.port());
		// Each held request now gets 500 bytes, so every resume adds exactly 500 bytes to the file
		// on disk.
		gate.hold = 500;
		LibraryActivity lib = getIssue(openStore(), "Tech Today January");
		waitFor("first part", () -> mag("1001", TT1).length() == 500);
		cell(lib, "Tech Today January").findViewById(R.id.pauselabel).performClick();
		// Breaking the held connection after the pause click ends the download thread's stream, as
		// a real network cut would.
		gate.drop();
		waitFor("paused", () -> pauseIcon(cell(lib, "Tech Today January")) == R.drawable.down);
		assertEquals("Download", funcButton());
		cell(lib, "Tech Today January").findViewById(R.id.pauselabel).performClick();
		// Resuming must continue from the 500 bytes on disk, and the next held chunk brings the
		// file to 1000.
		waitFor("second part", () -> mag("1001", TT1).length() == 1000);
		cell(lib, "Tech Today January").findViewById(R.id.pauselabel).performClick();
		gate.drop();
		waitFor("paused again", () -> pauseIcon(cell(lib, "Tech Today January")) == R.drawable.down);

		// A restart: the process and its download thread end, the table starts empty.
		StoreActivity.tblDownloadInfo.get("1001_" + TT1).threadrun = false;
		lib.finish();
		StoreActivity.tblDownloadInfo = null;
		StoreActivity store = openStore();
		store.findViewById(R.id.btn_library).performClick();
		LibraryActivity again = open(shadowOf(store).getNextStartedActivity());
		View cell = cell(again, "Tech Today January");
		assertEquals(R.drawable.down, pauseIcon(cell));
		// With no table, the cell still shows 42 because progress is read from the 1000 bytes
		// already on disk.
		assertEquals(1000 * 100 / 2340, progress(cell));
		gate.pass();
		cell.findViewById(R.id.pauselabel).performClick();
		waitFor("finished", () -> !placeholder("1001", TT1).exists());
		// Three issue requests: the first with no Range header, then resumes from 500 and from
		// 1000, so each start asked for exactly what was missing.
		assertEquals(Arrays.asList("", "bytes=500-", "bytes=1000-"), gate.ranges);
		assertArrayEquals(Files.readAllBytes(catalogFile(TT1).toPath()), Files.readAllBytes(mag("1001", TT1).toPath()));
	}

	@Test
	public void shelfAndListWithCoversSortedByTitleSeriesAndDate_thenBackToStore() throws Exception {
		// The data gives each sort a different order. Title gives Alpha, Beta, Gamma. Series order
		// Art, Mid, Zeta gives Gamma, Alpha, Beta. Newest release first gives Gamma (2026-06),
		// Beta (2026-01), Alpha (2025-01).
		File b = finished("1002", "b.pdf", "Beta", "Zeta Series", "2026-01-01");
		finished("1003", "a.pdf", "Alpha", "Mid Series", "2025-01-01");
		finished("1004", "c.pdf", "Gamma", "Art Series", "2026-06-01");
		Bitmap betaCover = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		// Only Beta gets a cached cover, and the shelf must show that very bitmap instance.
		CacheManager.getThumbnailFile(b.getAbsolutePath()).setImage(betaCover, null);
		LibraryActivity lib = open(new Intent());
		assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), shelfTitles(lib));
		waitFor("cover", () -> cover(cell(lib, "Beta"), R.id.thumbnailImage) == betaCover);
		// a book without a cover shows the default one
		assertEquals(R.drawable.defaultthumbnail, shadowOf(cover(cell(lib, "Alpha"), R.id.thumbnailImage)).getCreatedFromResId());
		lib.findViewById(R.id.recent_sortseries).performClick();
		waitFor("by series", () -> shelfTitles(lib).equals(Arrays.asList("Gamma", "Alpha", "Beta")));
		lib.findViewById(R.id.recent_sortrelease).performClick();
		waitFor("by date", () -> shelfTitles(lib).equals(Arrays.asList("Gamma", "Beta", "Alpha")));

		lib.findViewById(R.id.recent_showlist).performClick();
		// Child 1 of the view flipper is the list and child 0 the shelf.
		waitFor("list", () -> lib.getViewflipper().getDisplayedChild() == 1);
		ListView list = (ListView) lib.getViewflipper().getChildAt(1);
		waitFor("rows", () -> list.getChildCount() == 3);
		assertEquals("Gamma", text(list.getChildAt(0), R.id.recentItemName));
		assertEquals("Art Series", text(list.getChildAt(0), R.id.recentItemInfo));
		assertEquals(">  ", text(list.getChildAt(0), R.id.recentItemfileSize));
		lib.findViewById(R.id.recent_sorttitle).performClick();
		waitFor("list by title", () -> text(list.getChildAt(0), R.id.recentItemName).equals("Alpha"));
		assertEquals(R.drawable.defaultthumbnail, shadowOf(cover(list.getChildAt(0), R.id.recentItemIcon)).getCreatedFromResId());
		lib.findViewById(R.id.recent_showshelf).performClick();
		assertEquals(0, lib.getViewflipper().getDisplayedChild());

		lib.findViewById(R.id.recent_backstore).performClick();
		assertTrue(lib.isFinishing());
	}

	@Test
	public void deleteInEditMode_confirmRemovesFilesInfoAndCallsCounter_cancelKeeps() throws Exception {
		File f = finished("1002", TT1, "Tech Today February", "Tech Today", "2026-02-02");
		LibraryActivity lib = open(new Intent());
		// Edit mode shows a delete mark on each cell, and a tap then asks for confirmation instead
		// of opening the book.
		lib.findViewById(R.id.recent_edit).performClick();
		waitFor("delete marks", () -> cell(lib, "Tech Today February").findViewById(R.id.close_x).getVisibility() == View.VISIBLE);
		tap(lib, "Tech Today February");
		// The negative button must leave the book's file in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("cancel", () -> true);
		assertTrue(f.exists());
		tap(lib, "Tech Today February");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming removes the issue's folder and its title entry from maginfo.txt, and the
		// server must record a deletion call for 1002.
		waitFor("deleted", () -> !f.getParentFile().exists());
		TextPref info = new TextPref(ext() + "/CexMag/magdata/maginfo.txt");
		info.Ready();
		assertEquals(-1, info.FindIdx("1002_TITLE"));
		waitFor("DLT call", () -> server.deletions().contains("1002"));
		waitFor("empty shelf", () -> shelf(lib).getChildCount() == 0);
	}

	@Test
	public void openBook_pdfToReaderOrItsStorePage_imageIssueToViewer_downloadingDoesNothing() throws Exception {
		File pdf = finished("1002", TT1, "Tech Today February", "Tech Today", "2026-02-02");
		// An image issue arrives as a zip; once unpacked, the zip is gone and the xml and page
		// images are in the issue folder.
		LibraryActivity lib = getIssue(openStore(), "Coastal Roads");
		File xml = mag("2002", "wanderlust_coastal_roads.xml");
		waitFor("unpacked", () -> xml.exists() && !mag("2002", "wanderlust_coastal_roads.zip").exists());
		assertTrue(mag("2002", "page03.png").exists());
		assertEquals("Read Now", funcButton());

		waitFor("new image issue on shelf", () -> cell(lib, "Coastal Roads").findViewById(R.id.newlabel).getVisibility() == View.VISIBLE);
		tap(lib, "Coastal Roads");
		Intent viewer = shadowOf(lib).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(Uri.fromFile(xml).toString(), viewer.getStringExtra("foldername"));
		// Opening an image issue writes a ".read" marker beside its xml, and a shelf opened later
		// hides the new label because of it.
		assertTrue(new File(xml + ".read").exists());

		placeholder("1005", "gadgetguide_2025_winter.zip").getParentFile().mkdirs();
		// A placeholder in maginfo/temp marks issue 1005 as still downloading, so tapping it must
		// start nothing and show no new dialog.
		Files.write(placeholder("1005", "gadgetguide_2025_winter.zip").toPath(), new byte[1]);
		LibraryActivity shelf = open(new Intent());
		assertEquals(View.GONE, cell(shelf, "Coastal Roads").findViewById(R.id.newlabel).getVisibility());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		tap(shelf, "gadgetguide_2025_winter.zip");
		assertNull(shadowOf(shelf).getNextStartedActivity());
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		tap(shelf, "Tech Today February");
		Intent reader = shadowOf(shelf).getNextStartedActivity();
		// A PDF goes to a fixed external reader component, with the file's URI as data.
		assertEquals(new ComponentName("com.adobe.reader", "com.adobe.reader.AdobeReader"), reader.getComponent());
		assertEquals(Uri.fromFile(pdf), reader.getData());

		LibraryActivity noReader = open(new Intent());
		ComponentName market = new ComponentName("market.app", "market.app.Store");
		shadowOf(ctx().getPackageManager()).addActivityIfNotPresent(market);
		shadowOf(ctx().getPackageManager()).addIntentFilterForActivity(market, market());
		// checkActivities(true) makes starting an activity that no installed app resolves fail.
		// With no reader present, the library must instead open a market details link, which
		// resolves to the activity registered just above.
		shadowOf(noReader.getApplication()).checkActivities(true);
		tap(noReader, "Tech Today February");
		assertEquals(Uri.parse("market://details?id=com.adobe.reader"), shadowOf(noReader).getNextStartedActivity().getData());
	}

	static IntentFilter market() {
		// Matches ACTION_VIEW with a market: URI, so the registered activity resolves the details
		// link.
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme("market");
		return f;
	}

	@Test
	public void storage_newlyReadableRootScannedWhenAutoScanOn_unreadableDropped() throws Exception {
		// A second storage root beside external storage plays a removable card, with one PDF under
		// its CexMag folder.
		File root = new File(ext() + "/../card2").getCanonicalFile();
		File book = new File(root, "CexMag/mags/3001/x.pdf");
		book.getParentFile().mkdirs();
		Files.write(book.toPath(), new byte[] { 1 });
		LibraryActivity lib = open(new Intent());
		// With auto scan off, a mount broadcast must add nothing to the shelf.
		PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("autoScanRemovableMedia", false).commit();
		ctx().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
		waitFor("broadcast", () -> true);
		assertNull(cell(lib, "x.pdf"));
		// The root is unmounted first so that the next mount, with auto scan on, is a new event.
		ctx().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(root)));
		PreferenceManager.getDefaultSharedPreferences(ctx()).edit().putBoolean("autoScanRemovableMedia", true).commit();
		ctx().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(root)));
		waitFor("scanned", () -> cell(lib, "x.pdf") != null);
		// Ejecting the root must drop its books from the shelf.
		ctx().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(root)));
		waitFor("dropped", () -> cell(lib, "x.pdf") == null);
	}

	@Test
	public void deleteOneDownload_leavesAnotherIssuesFileOfTheSameName() throws Exception {
		// Both issues use the same file name, and each has a finished file and a placeholder, so a
		// delete that matched by name alone would remove both.
		for (String issue : new String[] { "1002", "1003" }) {
			finished(issue, TT1, "Issue " + issue, "", "");
			placeholder(issue, TT1).getParentFile().mkdirs();
			Files.write(placeholder(issue, TT1).toPath(), new byte[1]);
		}
		LibraryActivity lib = open(new Intent());
		lib.findViewById(R.id.recent_edit).performClick();
		tap(lib, "Issue 1002");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> !placeholder("1002", TT1).exists());
		assertFalse(mag("1002", TT1).exists());
		// Only issue 1002's copy goes; issue 1003's same-named file stays.
		assertTrue(mag("1003", TT1).exists());
	}

	@Test
	public void openBook_stillOpensWhenTheReadMarkerCannotBeWritten() throws Exception {
		File pdf = finished("1002", TT1, "Tech Today February", "Tech Today", "2026-02-02");
		// Opening must not depend on writing the ".read" marker.
		new File(pdf + ".read").mkdir(); // a folder in the marker's place: it cannot be written
		LibraryActivity lib = open(new Intent());
		tap(lib, "Tech Today February");
		assertEquals(Uri.fromFile(pdf), shadowOf(lib).getNextStartedActivity().getData());
	}
}

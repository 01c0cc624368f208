/*
 * Runs StoreActivity against the StubNet server and checks what each screen shows and which list
 * requests reach the server. The helpers read the grid: tiles gives each tile's texts in order,
 * coverWidth tells whether a tile's cover bitmap has arrived, and openStore waits until the first
 * twelve issues plus the Load More tile are shown with covers. Lists, covers and searches finish
 * on background threads, so each check after a click or key press first uses waitFor on the
 * visible result. The tests cover the menu, search, paging, the slider, the info popup, the phone
 * detail screen and push messages.
 */
package com.galvadex.cexmag.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galvadex.cexmag.testsupport.StubNet.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.testsupport.StubNet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import storestub.StoreServer;

/** Store screens on a phone, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
	/**
	 * Titles of the first all-issues page, in the order the server returns them; the paging and
	 * failed-search checks compare against this list.
	 */
	static final List<String> FIRST_12 = Arrays.asList("Code & Circuits Spring", "Gadget Guide Spring", "Desert Nights",
			"Tiny Worlds", "Tech Today March", "City Breaks Asia", "Coastal Roads", "Ocean Depths", "Tech Today February",
			"Alps & Lakes", "Star Watch", "Tech Today January");
	/**
	 * Label of the extra thirteenth tile that asks for more issues.
	 */
	static final String LOAD_MORE = "Load More...";

	StoreServer server;

	@Before
	public void startServer() {
		// A new server is started for each test, and its listRequests log holds each list request
		// as a path with its query.
		server = StubNet.start();
	}

	static ViewGroup grid(Activity a) {
		return (ViewGroup) a.findViewById(R.id.CollectionView);
	}

	/**
	 * Collects the text of every TextView directly inside each tile, in grid order, so the Load
	 * More tile contributes its label too.
	 */
	static List<String> tiles(Activity a) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < grid(a).getChildCount(); i++)
			for (View v : children((ViewGroup) grid(a).getChildAt(i)))
				if (v instanceof TextView)
					titles.add(((TextView) v).getText().toString());
		return titles;
	}

	/**
	 * Returns the width of the first cover bitmap in a tile, or -1 while none has arrived, which
	 * openStore uses to tell when covers are ready.
	 */
	static int coverWidth(Activity a, int tile) {
		for (View v : children((ViewGroup) grid(a).getChildAt(tile)))
			if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof BitmapDrawable)
				return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth();
		return -1;
	}

	static List<View> children(ViewGroup g) {
		List<View> l = new ArrayList<>();
		for (int i = 0; i < g.getChildCount(); i++)
			l.add(g.getChildAt(i));
		return l;
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.CollectName)).getText().toString();
	}

	static List<String> withLoadMore(List<String> l) {
		List<String> r = new ArrayList<>(l);
		r.add(LOAD_MORE);
		return r;
	}

	/** Opens the store and waits for the first list with all its covers. */
	static StoreActivity openStore() {
		StoreActivity a = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// the covers load on a thread each, so every one is waited for
		waitFor("first list", () -> tiles(a).size() == 13 && java.util.stream.IntStream.range(0, 12).allMatch(i -> coverWidth(a, i) > 0));
		return a;
	}

	String lastListRequest() {
		// The last entry is the most recent list request; get throws on an empty log, so call this
		// only after the store has loaded.
		List<String> r = server.listRequests();
		return r.get(r.size() - 1);
	}

	void search(StoreActivity a, String text) {
		((EditText) a.findViewById(R.id.sa_et_search)).setText(text);
		// Only a key-down Enter is sent, and the tests expect it to start the search.
		a.findViewById(R.id.sa_et_search).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void home_showsMenuAndFirstListWithCovers() {
		StoreActivity a = openStore();
		ViewGroup menu = (ViewGroup) a.findViewById(R.id.liStoreMenu);
		List<String> menuTitles = new ArrayList<>();
		for (View v : children(menu))
			if (v instanceof Button)
				menuTitles.add(((Button) v).getText().toString());
		assertEquals(Arrays.asList("All Issues", "Technology", "Travel", "Science", "Free Issues"), menuTitles);
		assertEquals("All Issues", title(a));
		// The first request asks for 12 issues from offset 0 in category all.
		assertEquals("/mag/get_issue.php?platform=Android&cat=all&limit_start=0&limit_dur=12", lastListRequest());
		assertEquals(withLoadMore(FIRST_12), tiles(a));
		// Each cover arrives as a bitmap 48 px wide.
		for (int i = 0; i < 12; i++)
			assertEquals("cover of tile " + i, 48, coverWidth(a, i));
		// the covers are cached in the app's data folder
		assertEquals(12, new java.io.File(android.os.Environment.getDataDirectory(), "data/com.galvadex.cexmag/thumbs").list().length);
	}

	@Test
	public void menuSwitch_highlightsItemAndLoadsItsList() {
		StoreActivity a = openStore();
		// Created before the menu switch, for the first list's cover at index 0; it is an inner
		// class, so it needs an activity instance.
		StoreActivity.DownloadThumbnailThread late = a.new DownloadThumbnailThread("http://store.example/mag/covers/c1001.png", 0);
		// Menu buttons have view ids 1 to 5 in menu order, so id 2 is Technology.
		a.findViewById(2).performClick();
		waitFor("technology list", () -> tiles(a).size() == 6 && java.util.stream.IntStream.range(0, 6).allMatch(i -> coverWidth(a, i) > 0));
		// a cover thread of the first list that ends late leaves the new tile alone
		Object cover = ((ImageView) ((ViewGroup) grid(a).getChildAt(0)).getChildAt(0)).getDrawable();
		// run is called on the test thread, and idle then flushes anything it posted, so a late
		// result would already be applied when the check runs.
		late.run();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The tile must still hold the same drawable object, compared by identity.
		assertTrue(cover == ((ImageView) ((ViewGroup) grid(a).getChildAt(0)).getChildAt(0)).getDrawable());
		assertEquals("Technology", title(a));
		assertEquals(Arrays.asList("Code & Circuits Spring", "Gadget Guide Spring", "Tech Today March",
				"Tech Today February", "Tech Today January", "Gadget Guide Winter"), tiles(a));
		// The selected item's background is 0xFF333333, and every other item's is 0xFF222233.
		for (int id = 1; id <= 5; id++)
			assertEquals(id == 2 ? 0xFF333333 : 0xFF222233, ((ColorDrawable) a.findViewById(id).getBackground()).getColor());
	}

	@Test
	public void search_enterAndButtonListMatches_emptyFieldSendsNothing() {
		StoreActivity a = openStore();
		search(a, "wanderlust");
		waitFor("search result", () -> tiles(a).size() == 3);
		// A search result list uses the searchresult string as its title.
		assertEquals(a.getString(R.string.searchresult), title(a));
		assertEquals(Arrays.asList("Desert Nights", "Coastal Roads", "Alps & Lakes"), tiles(a));

		((EditText) a.findViewById(R.id.sa_et_search)).setText("meteor");
		// The search button must work the same way as Enter.
		a.findViewById(R.id.sa_btn_search).performClick();
		waitFor("button search", () -> tiles(a).equals(Arrays.asList("Star Watch")));
		// its long description, read in 1 KB pieces, keeps the UTF-8 character cut at the first
		grid(a).getChildAt(0).performClick();
		assertTrue(StoreActivity.strSelectedDescription.contains("звезда, 流れ星"));

		// The request count before the empty searches; neither the button nor Enter may add to it,
		// start a progress dialog or change the grid.
		int requests = server.listRequests().size();
		((EditText) a.findViewById(R.id.sa_et_search)).setText("");
		a.findViewById(R.id.sa_btn_search).performClick();
		search(a, "");
		assertEquals(null, a.mProgress);
		assertEquals(requests, server.listRequests().size());
		assertEquals(Arrays.asList("Star Watch"), tiles(a));

		// after a search the selected menu item reloads its list again
		a.findViewById(1).performClick();
		// 13 tiles means the twelve issues plus Load More again.
		waitFor("all issues again", () -> tiles(a).size() == 13);
		assertEquals("All Issues", title(a));
	}

	@Test
	public void loadMore_asksWiderRangeClampedToTotal_andGridGrows() {
		StoreActivity a = openStore();
		// Tile 12 is Load More.
		grid(a).getChildAt(12).performClick();
		waitFor("14 issues", () -> tiles(a).size() == 14);
		// The new request still starts at 0 but asks for 14, so the whole list is fetched again;
		// the grid then holds the 14 issues and no Load More tile.
		assertEquals("/mag/get_issue.php?platform=Android&cat=all&limit_start=0&limit_dur=14", lastListRequest());
		List<String> all = new ArrayList<>(FIRST_12);
		all.addAll(Arrays.asList("Gadget Guide Winter", "City Breaks Europe"));
		assertEquals(all, tiles(a));
	}

	@Test
	public void slider_fillsPagerWithImages_andButtonOpensCurrentLink() {
		StoreActivity.sliderURL = new String[1]; // a shorter feed seen by an earlier store
		StoreActivity.sliderLINK = new String[1];
		StoreActivity a = openStore();
		// The feed has 4 entries, more than the one-entry arrays set above, and the pager must
		// still show all four.
		waitFor("slider pages", () -> a.pager != null && a.pager.getAdapter() != null && a.pager.getAdapter().getCount() == 4);
		waitFor("slider images", () -> {
			for (int p = 0; p < 4; p++) {
				// FragmentPagerAdapter tags each page fragment "android:switcher:<pager
				// id>:<position>", and that tag is how each page is found here.
				View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + a.pager.getId() + ":" + p).getView();
				ImageView iv = (ImageView) page.findViewById(R.id.picture);
				// Each page waits until its image is a bitmap 160 px wide.
				if (!(iv.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth() != 160)
					return false;
			}
			return true;
		});
		View page0 = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + a.pager.getId() + ":0").getView();
		View page1 = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + a.pager.getId() + ":1").getView();
		// The current page is scaled up to 1.5 and its neighbour down to 0.7.
		assertEquals(1.5f, page0.findViewById(R.id.root).getScaleX(), 0.01f);
		assertEquals(0.7f, page1.findViewById(R.id.root).getScaleY(), 0.01f);

		page0.findViewById(R.id.btn_slider).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The slider button opens page 0's link with ACTION_VIEW.
		assertEquals("http://store.example/mag/issue.htm?id=2005", view.getDataString());
	}

	@Test
	public void infoPopup_pagesShareCloseAndSafariLinks() {
		StoreActivity a = openStore();
		a.findViewById(R.id.btn_webview).performClick();
		WebPopup popup = a.mWebPopup;
		assertTrue(popup.isShowing());
		WebView web = popup.mWebView;
		// The popup opens on about.htm, and the announce and price buttons load their own pages
		// into the same WebView.
		assertEquals("http://www.magazine.example/about.htm", shadowOf(web).getLastLoadedUrl());
		popup.mPopupview.findViewById(R.id.webinfobtn_announce).performClick();
		assertEquals("http://www.magazine.example/announce.htm", shadowOf(web).getLastLoadedUrl());
		popup.mPopupview.findViewById(R.id.webinfobtn_price).performClick();
		assertEquals("http://www.magazine.example/price.htm", shadowOf(web).getLastLoadedUrl());

		popup.mPopupview.findViewById(R.id.webinfobtn_shareme).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text is the share title string and the link string joined by a newline.
		assertEquals(a.getString(R.string.share_app_title) + "\n" + a.getString(R.string.share_app_link),
				share.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "safari://www.magazine.example/"));
		assertEquals("http://www.magazine.example/", shadowOf(a).getNextStartedActivity().getDataString());

		popup.mPopupview.findViewById(R.id.webinfoviews_close).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void detail_phoneShowsSelectedIssueAndPrice() {
		StoreActivity a = openStore();
		grid(a).getChildAt(0).performClick();
		// On a phone, tapping a tile starts DetailViewActivity, which is then built from that same
		// intent.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailViewActivity.class.getName(), next.getComponent().getClassName());
		DetailViewActivity d = Robolectric.buildActivity(DetailViewActivity.class, next).setup().get();
		assertEquals("Code & Circuits Spring", ((TextView) d.findViewById(R.id.BookTitle)).getText().toString());
		assertEquals("Code & Circuits", ((TextView) d.findViewById(R.id.BookSernm)).getText().toString());
		assertEquals("Robots in the classroom and a guide to hobby radio.",
				((TextView) d.findViewById(R.id.tvDescriptionContent)).getText().toString());
		// Only the start of BookInfo is fixed; the download count after it is not compared.
		assertTrue(((TextView) d.findViewById(R.id.BookInfo)).getText().toString().startsWith("Released: 2026-03-20\nDownloads: "));
		// The price is shown as the action button's text.
		assertEquals("1.99", ((Button) d.findViewById(R.id.FuncBtn)).getText().toString());
		assertTrue(((ImageView) d.findViewById(R.id.BookThumbnail)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void pushMessage_inLiveStoreShowsDialogUnderWakeLock() {
		StoreActivity a = openStore();
		// The broadcast carries the text in a "message" extra.
		a.sendBroadcast(new Intent("com.galvadex.cexmag.DISPLAY_MESSAGE").putExtra("message", "New issue out"));
		waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "New issue out".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Notification", shadowOf(dialog).getTitle().toString());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The latest wake lock exists and is no longer held once the dialog is showing.
		assertTrue(lock != null && !lock.isHeld());
		// only senders with the app's signature permission reach it; no extras is no crash
		assertTrue(shadowOf(a.getApplication()).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(
				"com.galvadex.cexmag.DISPLAY_MESSAGE") && "com.galvadex.cexmag.permission.C2D_MESSAGE".equals(w.broadcastPermission)));
		// This one has no extras at all; idling the looper runs the receiver, and it passes as
		// long as nothing throws.
		a.sendBroadcast(new Intent("com.galvadex.cexmag.DISPLAY_MESSAGE"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void statusNotOk_leavesGridAndCountsAsTheyWere() {
		StoreActivity a = openStore();
		// Three spaces are not an empty search, so a request goes out as q=+++; the answer is not
		// OK, and nothing on screen may change.
		search(a, "   ");
		waitFor("blank search answered", () -> lastListRequest().contains("q=+++") && a.mProgress == null);
		assertEquals(withLoadMore(FIRST_12), tiles(a));
		// the counts are kept too: Load More still asks for the next range
		grid(a).getChildAt(12).performClick();
		waitFor("load more after failed search", () -> lastListRequest().endsWith("limit_dur=14"));
	}

	@Test
	public void searchText_isUrlEncoded() {
		StoreActivity a = openStore();
		// The & is sent as %26 and the spaces as +, and a search request carries q in place of
		// cat.
		search(a, "alps & lakes");
		waitFor("encoded search", () -> tiles(a).equals(Arrays.asList("Alps & Lakes")));
		assertEquals("/mag/get_issue.php?platform=Android&q=alps+%26+lakes&limit_start=0&limit_dur=12", lastListRequest());
	}
}

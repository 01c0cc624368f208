/*
 * Robolectric tests that open the store activity under tablet landscape qualifiers and check three
 * things: the layout variant, the detail popup, and that the push receiver is gone after a
 * rotate-then-destroy. Each test first runs StubNet.start, which points the http proxy at the
 * local server and waits until no AsyncTask of an earlier test is still active. The openStore,
 * grid and tiles helpers come from StoreActivityTest, so both test classes read the store screen
 * the same way.
 */
package com.galvadex.cexmag.store;

import static com.galvadex.cexmag.store.StoreActivityTest.grid;
import static com.galvadex.cexmag.store.StoreActivityTest.openStore;
import static com.galvadex.cexmag.store.StoreActivityTest.tiles;
import static com.galvadex.cexmag.testsupport.StubNet.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.testsupport.StubNet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.annotation.Config;

/** Store screens on a 1280x800 mdpi (9.4 inch) tablet, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StoreTabletTest {

	/**
	 * Runs before every test, so each store opens with the proxy set and with no slider task of an
	 * earlier store still pending.
	 */
	@Before
	public void startServer() {
		StubNet.start();
	}

	@Test
	public void home_tabletLayoutWithMenuAlwaysShownAndBigSlider() {
		StoreActivity a = openStore();
		assertTrue(StoreActivity.g_bIsTablet);
		// The tablet layout is told apart from the phone one by the class of the group view.
		assertTrue(a.findViewById(R.id.group) instanceof FrameLayout);
		assertEquals(View.VISIBLE, a.findViewById(R.id.sv_menu).getVisibility());
		// INVISIBLE rather than GONE: the menu button keeps its space but is not shown, since the
		// menu panel itself stays visible.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_menu).getVisibility());
		// The grid holds the first twelve tiles followed by the load-more entry.
		assertEquals(StoreActivityTest.withLoadMore(StoreActivityTest.FIRST_12), tiles(a));
		// The slider pages arrive over the network on other threads. waitFor keeps running the
		// main looper until the adapter reports 4 pages and the fragment for position 0 is
		// attached under the tag FragmentPagerAdapter gives it.
		waitFor("slider pages", () -> a.pager != null && a.pager.getAdapter() != null && a.pager.getAdapter().getCount() == 4
				&& a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + a.pager.getId() + ":0") != null);
		View page0 = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + a.pager.getId() + ":0").getView();
		// A scale of 3 on page 0's root view is what makes the slider big on a tablet; the
		// tolerance allows for float rounding.
		assertEquals(3f, page0.findViewById(R.id.root).getScaleX(), 0.01f);
	}

	@Test
	public void detailPopup_showsSelectedIssueWithFreeLabel_andTapCloses() {
		StoreActivity a = openStore();
		View popup = a.findViewById(R.id.detailpopup);
		assertEquals(View.INVISIBLE, popup.getVisibility());
		// The tenth tile (child 9) is the free issue whose fields are checked below.
		grid(a).getChildAt(9).performClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals("Alps & Lakes", ((TextView) popup.findViewById(R.id.da_tv_booktitle)).getText().toString());
		assertEquals("Wanderlust", ((TextView) popup.findViewById(R.id.BookSernm)).getText().toString());
		// The newlines on both sides force "Pages: 4" to be a whole line, so for example "Pages:
		// 40" would not pass.
		assertTrue(((TextView) popup.findViewById(R.id.BookInfo)).getText().toString().contains("\nPages: 4\n"));
		// A free issue's button shows the freevalue string in place of a price.
		assertEquals(a.getString(R.string.freevalue), ((Button) popup.findViewById(R.id.FuncBtn)).getText().toString());
		// Tapping another tile while the popup is open closes it, rather than switching it to that
		// tile.
		grid(a).getChildAt(0).performClick();
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}

	@Test
	public void turnedToPortraitThenClosed_pushReceiverGoes() {
		// The activity is built directly because the controller is needed for the configuration
		// change and destroy below.
		ActivityController<StoreActivity> c = Robolectric.buildActivity(StoreActivity.class).setup();
		waitFor("slider", () -> c.get().pager != null);
		// "+port" adds portrait to the current qualifiers; configurationChange then hands that
		// change to the activity before it is destroyed.
		RuntimeEnvironment.setQualifiers("+port");
		c.configurationChange().destroy();
		// The static flag must drop once the activity is destroyed, even after a rotation.
		assertFalse(StoreActivity.g_StoreActivityExist);
		// Every receiver still registered on the application is checked; none may filter the
		// DISPLAY_MESSAGE action.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			assertFalse(w.intentFilter.hasAction("com.galvadex.cexmag.DISPLAY_MESSAGE"));
	}
}

/*
 * Tests ViewPagerActivity opened with a "foldername" extra that holds the file URI of an xml file
 * inside a temporary folder. The activity shows that folder's images as pager pages in name order.
 * Before each test, openFolder writes three lowercase-extension images, one uppercase one and the
 * xml, then sets up the activity; after each test, close destroys it. The tests cover the page
 * list, the seek bar, the go-to-page box, downsampling, sharing, and the timed hiding of the
 * header and bottom bars.
 */
package uk.co.senab.photoview.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvadex.cexmag.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The image viewer, on a folder as the library sends it. */
@RunWith(RobolectricTestRunner.class)
public class ViewPagerActivityTest {

    /**
     * TemporaryFolder gives each test fresh folders and removes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private ActivityController<ViewPagerActivity> controller;
    private ViewPagerActivity a;
    /**
     * Found as the first child of R.id.main rather than by an id of its own.
     */
    private ViewPager pager;

    /** An image whose width tells it apart: 10 px per rank in name order. */
    static void image(final File dir, final String name, final int width) throws IOException {
        // Only the width varies (the height is always 10), so a decoded page's width identifies
        // which file it came from.
        final Bitmap b = Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888);
        final FileOutputStream out = new FileOutputStream(new File(dir, name));
        // Always PNG data, whatever extension the name has, so a.gif and b.jpg are PNG files too.
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Before
    public void openFolder() throws IOException {
        dir = tmp.newFolder("issue7");
        image(dir, "c.png", 30);
        image(dir, "a.gif", 10);
        image(dir, "b.jpg", 20);
        image(dir, "D.PNG", 40); // the match is case-sensitive
        new File(dir, "issue7.xml").createNewFile();
        // The extra points at the xml file, not at the folder; the pages shown are the images
        // beside it.
        final Intent intent = new Intent().putExtra("foldername", "file://" + dir.getAbsolutePath() + "/issue7.xml");
        controller = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup();
        a = controller.get();
        pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.main)).getChildAt(0);
    }

    @After
    public void close() {
        controller.pause().stop().destroy(); // stops the idle timer
    }

    private String text(final int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int imageWidth(final ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void imagesInNameOrderAreThePagesAndSeekBarMovesPager() {
        // Three pages: D.PNG is left out by its uppercase extension, and the xml is not an image.
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Name order a, b, c gives widths 10, 20, 30, so page i must be 10*(i+1) px wide;
            // instantiateItem returns the page's ImageView.
            assertEquals(10 * (i + 1), imageWidth((ImageView) pager.getAdapter().instantiateItem(pager, i)));
        }
        assertEquals("Image 1", text(R.id.page));
        assertEquals("1/3", text(R.id.page_txt));
        assertEquals("", text(R.id.title));

        final SeekBar seekBar = (SeekBar) a.findViewById(R.id.seekBar1);
        // The listener is taken from the shadow so the test can call start and stop tracking
        // directly, as a drag on the bar would.
        final SeekBar.OnSeekBarChangeListener l = shadowOf(seekBar).getOnSeekBarChangeListener();
        final View thumb = a.findViewById(R.id.thumb);
        l.onStartTrackingTouch(seekBar);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // While tracking, progress 2 shows the third image (30 px) in the thumb preview and
        // updates both labels. The pager itself only moves when tracking stops.
        seekBar.setProgress(2);
        assertEquals(30, imageWidth((ImageView) a.findViewById(R.id.img)));
        assertEquals("Image 3", text(R.id.page));
        assertEquals("3/3", text(R.id.page_txt));
        l.onStopTrackingTouch(seekBar);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, thumb.getVisibility());
    }

    @Test
    public void folderWithoutLowercaseImageClosesInsteadOfCrashing() throws IOException {
        // This folder holds only an uppercase-extension image, so it yields no page and the
        // activity finishes itself.
        final File upper = tmp.newFolder("upper");
        image(upper, "A.JPG", 10);
        final Intent intent = new Intent().putExtra("foldername", "file://" + upper.getAbsolutePath() + "/x.xml");
        assertTrue(Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void highResolutionPageIsSampledDown() throws IOException {
        // Overwrites c.png, page index 2, with a 3000 px wide image; decoding it for the page must
        // give a narrower bitmap.
        image(dir, "c.png", 3000);
        assertTrue(imageWidth((ImageView) pager.getAdapter().instantiateItem(pager, 2)) < 3000);
    }

    @Test
    public void goToPageMovesInRangeAndTurnsHintRedOutOfRange() {
        final View box = a.findViewById(R.id.gotopage);
        final EditText field = (EditText) a.findViewById(R.id.et_page);
        final Button ok = (Button) a.findViewById(R.id.ok);
        // Tapping the page label opens the go-to-page box, and OK stays disabled while the field
        // is empty.
        a.findViewById(R.id.rl_page).performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(ok.isEnabled());

        // Page 4 is past the 3 pages: the box stays open, its hint turns red and the pager stays
        // at index 0.
        field.setText("4");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(a.getResources().getColor(R.color.red), field.getHintTextColors().getDefaultColor());
        assertEquals(0, pager.getCurrentItem());

        // Input is 1-based, so "2" moves the pager to index 1, sets the label to 2/3 and closes
        // the box.
        field.setText("2");
        ok.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(R.id.page_txt));
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void sharesCurrentImageByButtonAndMenuAndBarsHideWhenIdle() throws Exception {
        // The share button's work is posted, so 500 ms of looper time lets it run. The started
        // activity is a chooser, with the send intent inside it as EXTRA_INTENT.
        a.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
        // The progress bar is hidden again once sharing has started.
        assertEquals(View.GONE, a.findViewById(R.id.pb).getVisibility());

        // The menu share uses the current page: index 1 is b.jpg, whose file URI must be the
        // stream.
        pager.setCurrentItem(1);
        shadowOf(a).clickMenuItem(R.id.menu_share_image);
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("file://" + new File(dir, "b.jpg").getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the idle timer runs on its own thread, once a second; a page change hid the bars
        final View header = a.findViewById(R.id.header);
        shadowOf(Looper.getMainLooper()).idle(); // a hide the timer posted before
        ViewPagerActivity.show();
        final long shown = System.currentTimeMillis();
        assertEquals(View.VISIBLE, header.getVisibility());
        // Polls for up to 50 × 200 ms = 10 s, idling the main looper each time so a hide posted by
        // the timer thread actually runs.
        for (int i = 0; i < 50 && header.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom).getVisibility());
        // The bars may hide no sooner than 3500 ms after show was called.
        assertTrue(System.currentTimeMillis() - shown >= 3500);

        // a tap on the pager brings them back
        final long t = android.os.SystemClock.uptimeMillis();
        // A down and an up 50 ms and 2 px apart make a tap, which must show the bars again.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 52, 50, 0));
        assertEquals(View.VISIBLE, header.getVisibility());
    }
}

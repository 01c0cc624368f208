/*
 * Drives PdfReaderActivity with raw touch events sent through its window. A single tap toggles the
 * thumbnail strip, the title bar and StoreActivity.g_bPdfThumbView together, while a fast
 * horizontal drag hides both bars and leaves the flag unchanged. send builds each event in window
 * coordinates, and tap adds the wait that tells a single tap from a double tap. A file that is not
 * a PDF makes the reader finish at once with a toast naming its URI.
 */
package com.galvadex.cexmag.pdfreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvadex.cexmag.R;
import com.galvadex.cexmag.store.StoreActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A tap on the page toggles the title bar and the strip, a fling hides them; a file that
 * does not open. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderBarsTest {

    /**
     * Each test gets a fresh folder, which is deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A touch at x on the page's middle line, through the activity's window as a finger sends it. */
    private static void send(final PdfReaderActivity a, final long down, final int action, final long t, final float x) {
        final View page = a.view.getView();
        final int[] at = new int[2];
        // getLocationInWindow gives the page's offset, because the activity dispatches in window
        // coordinates; y is half the page height, so every touch lands on the page's middle line.
        page.getLocationInWindow(at);
        // All events of one gesture share the down time while t advances, which lets the gesture
        // detector measure speed; meta state is 0.
        final MotionEvent e = MotionEvent.obtain(down, t, action, at[0] + x, at[1] + page.getHeight() / 2, 0);
        a.dispatchTouchEvent(e);
        // recycle returns the event to the pool once dispatch has finished.
        e.recycle();
    }

    private static void tap(final PdfReaderActivity a) {
        final long t = SystemClock.uptimeMillis();
        send(a, t, MotionEvent.ACTION_DOWN, t, 100);
        // Up comes 50 ms after down at the same x, so the pair is a tap; the 400 ms idle that
        // follows is longer than Android's default 300 ms double-tap timeout.
        send(a, t, MotionEvent.ACTION_UP, t + 50, 100);
        // the tap is confirmed once no second tap can follow
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void tapTogglesBarsAndFlagAndFlingHidesThem() throws Exception {
        final PdfReaderActivity a = TestPdf.open(TestPdf.write(tmp.newFile("mag.pdf"))).get();
        final View strip = a.findViewById(R.id.thumnailLayout);
        final ViewGroup frame = (ViewGroup) a.findViewById(R.id.pdfviewer);
        // The title bar is found as the last child of the pdfviewer frame, so it must stay the
        // child added last.
        final View titleBar = frame.getChildAt(frame.getChildCount() - 1);
        assertEquals(View.VISIBLE, titleBar.getVisibility());

        // The first tap hides both bars and clears the flag; the second tap restores all three.
        tap(a);
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals(View.INVISIBLE, titleBar.getVisibility());
        assertFalse(StoreActivity.g_bPdfThumbView);

        tap(a);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertTrue(StoreActivity.g_bPdfThumbView);

        final long t = SystemClock.uptimeMillis();
        // The drag covers 280 px in 30 ms, about 9300 px per second, and is expected to count as a
        // fling rather than a tap.
        send(a, t, MotionEvent.ACTION_DOWN, t, 20);
        send(a, t, MotionEvent.ACTION_MOVE, t + 10, 120);
        send(a, t, MotionEvent.ACTION_MOVE, t + 20, 220);
        send(a, t, MotionEvent.ACTION_UP, t + 30, 300);
        // The bars were visible just before the drag, so the fling is what hides them.
        assertEquals(View.INVISIBLE, strip.getVisibility());
        assertEquals(View.INVISIBLE, titleBar.getVisibility());
        assertTrue(StoreActivity.g_bPdfThumbView); // a fling leaves the flag as it was
    }

    @Test
    public void fileThatIsNoPdfIsReportedAndClosesTheReader() throws Exception {
        final File bad = tmp.newFile("broken.pdf");
        // Text bytes under a .pdf name, so only the content is wrong.
        final FileOutputStream out = new FileOutputStream(bad);
        out.write("not a pdf".getBytes("UTF-8"));
        out.close();
        final PdfReaderActivity a = TestPdf.open(bad).get();
        // setup has already run the failed open, so finishing and the toast are checked right
        // after it.
        assertTrue(a.isFinishing());
        assertEquals("Cannot open " + Uri.fromFile(bad), ShadowToast.getTextOfLatestToast());
    }
}

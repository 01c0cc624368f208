/*
 * Clicking the "ViewPager Sample" entry must start nothing and show a toast while Constant.path is
 * absent, then start ViewPagerActivity once the folder holds an image. The folder is a fixed path
 * that can survive earlier runs, so the test first deletes its direct entries and the folder
 * itself.
 */
package uk.co.senab.photoview.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.widget.ListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** "ViewPager Sample" opens the viewer on Constant.path when it exists, else a toast. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void viewPagerSampleOpensViewerOnlyWhenPathExists() throws Exception {
        final File folder = new File(Constant.path);
        if (folder.exists()) {
            for (final File f : folder.listFiles()) {
                f.delete();
            }
            folder.delete();
        }
        final LauncherActivity a = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        final ListView list = a.getListView();
        // Entry 1 of the launcher list is the sample under test.
        assertEquals("ViewPager Sample", list.getAdapter().getItem(1));

        // The click is sent with the adapter's row view, position 1 and id 1, as a real list tap
        // would send it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // No activity was started because the folder is absent.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("please add some images on " + Constant.path + " path...", ShadowToast.getTextOfLatestToast());

        folder.mkdirs();
        // A single 10 px PNG from the other test's helper is enough to make the folder count as
        // having images.
        ViewPagerActivityTest.image(folder, "p1.png", 10);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(new ComponentName(a, ViewPagerActivity.class), shadowOf(a).getNextStartedActivity().getComponent());
    }
}

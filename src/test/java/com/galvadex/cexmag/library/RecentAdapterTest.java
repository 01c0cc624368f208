/*
 * Checks that RecentAdapter finds a book by path whether or not the /mnt prefix is present on
 * either side, and that removeBook drops both spellings while other books stay.
 */
package com.galvadex.cexmag.library;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentAdapterTest {

    @Test
    public void booksAreFoundUnderEitherMountPrefixUntilRemoved() {
        // null is passed to the constructor, and adding, lookup and removal are expected to work
        // without it.
        final RecentAdapter adapter = new RecentAdapter(null);
        final BookNode plain = new BookNode(new File("/sdcard/mags/42/mag.pdf"), "42", "T", "S", "D", null);
        final BookNode mounted = new BookNode(new File("/mnt/sdcard/mags/43/mag.pdf"), "43", "T", "S", "D", null);
        adapter.addNode(plain);
        adapter.addNode(mounted);

        assertSame(plain, adapter.getNode("/sdcard/mags/42/mag.pdf"));
        // A node added under /sdcard is also found under /mnt/sdcard, and the next two asserts
        // check the reverse for a node added under /mnt/sdcard.
        assertSame(plain, adapter.getNode("/mnt/sdcard/mags/42/mag.pdf"));
        assertSame(mounted, adapter.getNode("/mnt/sdcard/mags/43/mag.pdf"));
        assertSame(mounted, adapter.getNode("/sdcard/mags/43/mag.pdf"));
        assertNull(adapter.getNode("/sdcard/mags/44/mag.pdf"));

        // After removal neither spelling of 42's path matches, while 43 is still found.
        adapter.removeBook(plain);
        assertNull(adapter.getNode("/sdcard/mags/42/mag.pdf"));
        assertNull(adapter.getNode("/mnt/sdcard/mags/42/mag.pdf"));
        assertSame(mounted, adapter.getNode("/sdcard/mags/43/mag.pdf"));
    }
}

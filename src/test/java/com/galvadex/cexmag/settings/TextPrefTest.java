/*
 * Checks TextPref's life cycle: Ready loads the file, writes and deletes stay in memory until
 * CommitWrite, and EndReady ends the session. It covers values containing '=', newlines and
 * backslashes, replaced keys, missing keys and bad numbers falling back to defaults, and
 * uncommitted writes being dropped. It also checks that two sessions on one file each keep what
 * the other committed.
 */
package com.galvadex.cexmag.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TextPrefTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path() {
        // The maginfo folder does not exist in the fresh temporary root, so the missing-file case
        // can check that Ready creates nothing.
        return new File(tmp.getRoot(), "maginfo/mag.pref").getPath();
    }

    private TextPref ready() {
        final TextPref p = new TextPref(path());
        p.Ready();
        return p;
    }

    @Test
    public void committedWritesAndDeletesAreReadBackByTheNextTextPref() {
        TextPref p = ready();
        // The value holds '=', a newline and a backslash, and must survive the write and the
        // read-back unchanged.
        p.WriteString("42_TITLE", "Tech = Today\nspring \\ issue");
        p.WriteString("42_SERNM", "Tech");
        p.WriteString("42_DOWNLOADING_FILESIZE", "12000000");
        // A second write to a key replaces its value and keeps its position, so FindIdx still
        // gives 1, the index of the first write of 42_SERNM.
        p.WriteString("42_SERNM", "TechToday");
        p.CommitWrite();
        p.EndReady();

        p = ready();
        assertEquals("Tech = Today\nspring \\ issue", p.ReadString("42_TITLE", "none"));
        assertEquals("TechToday", p.ReadString("42_SERNM", "none"));
        // ReadInt parses the stored text, here 12000000.
        assertEquals(12000000, p.ReadInt("42_DOWNLOADING_FILESIZE", 0));
        assertEquals(1, p.FindIdx("42_SERNM"));
        p.DeleteKey("42_TITLE");
        p.CommitWrite();
        p.EndReady();

        p = ready();
        assertEquals(-1, p.FindIdx("42_TITLE"));
        assertEquals("TechToday", p.ReadString("42_SERNM", "none"));
        p.EndReady();
    }

    @Test
    public void missingKeysGiveDefaultsAndMinusOne() {
        // no file yet: Ready reads an empty store and creates nothing
        TextPref p = ready();
        assertFalse(new File(path()).exists());
        assertEquals(-1, p.FindIdx("7_DOWNLOADING_URL"));
        assertEquals("none", p.ReadString("7_DOWNLOADING_URL", "none"));
        assertEquals(0, p.ReadInt("7_DOWNLOADING_FILESIZE", 0));
        p.DeleteKey("7_TITLE"); // an absent key is no error
        // A value that is not a number makes ReadInt return the given default.
        p.WriteString("7_DOWNLOADING_FILESIZE", "big");
        assertEquals(5, p.ReadInt("7_DOWNLOADING_FILESIZE", 5));
        p.EndReady(); // not committed: dropped

        p = ready();
        assertEquals(-1, p.FindIdx("7_DOWNLOADING_FILESIZE"));
        assertNull(p.ReadString("7_DOWNLOADING_FILESIZE", null));
        p.EndReady();
    }

    @Test
    public void interleavedUsersOfOneFileKeepEachOthersCommits() {
        final TextPref download = ready();
        // Two sessions are open on the same file at once, and each commit must keep what the other
        // committed in between.
        final TextPref detail = ready();
        download.WriteString("42_DOWNLOADING_URL", "http://x/42/mag.pdf");
        download.CommitWrite();
        detail.WriteString("43_DOWNLOADING_URL", "http://x/43/mag.pdf");
        detail.CommitWrite();
        // Deleting a key that never existed and committing again must not wipe the 43 entry
        // written through the other session.
        download.DeleteKey("41_DOWNLOADING_URL");
        download.CommitWrite();
        download.EndReady();
        detail.EndReady();

        final TextPref p = ready();
        assertEquals("http://x/42/mag.pdf", p.ReadString("42_DOWNLOADING_URL", "none"));
        assertEquals("http://x/43/mag.pdf", p.ReadString("43_DOWNLOADING_URL", "none"));
        p.EndReady();
    }
}

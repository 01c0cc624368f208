/*
 * Checks BookNode's ordering and identity. Sorting compares paths so that numbers inside them are
 * taken by value. Equality, compareTo and hashCode follow only the file path, whatever the title
 * or other fields.
 */
package com.galvadex.cexmag.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvadex.cexmag.settings.books.BookSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BookNodeTest {

    private static BookNode node(final String path, final String title) {
        // The id, series and date are fixed, so only the path and title differ between nodes made
        // here.
        return new BookNode(new File(path), "42", title, "Series", "2026-01-01", null);
    }

    @Test
    public void orderIsNaturalByPath() {
        // A plain string sort gives Issue1, issue10, issue2, that is c, a, b; natural order takes
        // 1, 2, 10 and must give c, b, a.
        final List<BookNode> books = new ArrayList<BookNode>(Arrays.asList(node("/mags/issue10/a.pdf", "A"),
                node("/mags/issue2/b.pdf", "B"), node("/mags/Issue1/c.pdf", "C")));
        Collections.sort(books);
        assertEquals("c.pdf", books.get(0).name);
        assertEquals("b.pdf", books.get(1).name);
        assertEquals("a.pdf", books.get(2).name);
    }

    @Test
    public void equalityAndHashRestOnPathAlone() {
        final BookNode a = node("/mags/42/mag.pdf", "Tech Today");
        // This node is built from BookSettings with the same path and none of the title or series,
        // yet must match the first in equals, compareTo and hashCode.
        final BookNode b = new BookNode(new BookSettings("/mags/42/mag.pdf"));
        assertTrue(a.equals(b));
        assertEquals(0, a.compareTo(b));
        assertEquals(a.hashCode(), b.hashCode());
        assertFalse(a.equals(node("/mags/43/mag.pdf", "Tech Today")));
        // A String holding the same path is not equal to a node.
        assertFalse(a.equals("/mags/42/mag.pdf"));
    }
}

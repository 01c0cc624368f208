/*
 * Declares a small enum implementing ResourceConstant and checks two lookups on it. getByResValue
 * matches resource values ignoring case, and the first declared match wins. getByName matches
 * constant names ignoring case, either from a string or from a JSONObject property. Both lookups
 * return the given default on no match, an empty string, null or a missing key.
 */
package org.briledex.utils.collections;

import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;

public class EnumUtilsTest {

    enum Mode implements ResourceConstant {
        /**
         * SINGLE_AGAIN's value "ONE" equals SINGLE's "one" when case is ignored, which makes the
         * first-match rule testable.
         */
        SINGLE("one"), DOUBLE("two"), SINGLE_AGAIN("ONE");

        private final String value;

        Mode(final String value) {
            this.value = value;
        }

        @Override
        public String getResValue() {
            return value;
        }
    }

    @Test
    public void findsByResourceValueIgnoringCaseFirstMatchWins() {
        assertSame(Mode.DOUBLE, EnumUtils.getByResValue(Mode.class, "TWO", Mode.SINGLE));
        // "One" matches both SINGLE and SINGLE_AGAIN; SINGLE is returned because it is declared
        // first.
        assertSame(Mode.SINGLE, EnumUtils.getByResValue(Mode.class, "One", Mode.DOUBLE));
        assertSame(Mode.DOUBLE, EnumUtils.getByResValue(Mode.class, "three", Mode.DOUBLE));
        assertSame(Mode.DOUBLE, EnumUtils.getByResValue(Mode.class, "", Mode.DOUBLE));
        assertSame(Mode.DOUBLE, EnumUtils.getByResValue(Mode.class, null, Mode.DOUBLE));
    }

    @Test
    public void findsByNameIgnoringCaseAlsoFromJsonProperty() throws Exception {
        assertSame(Mode.SINGLE_AGAIN, EnumUtils.getByName(Mode.class, "single_again", Mode.DOUBLE));
        assertSame(Mode.DOUBLE, EnumUtils.getByName(Mode.class, "", Mode.DOUBLE));
        // "other" holds an empty string, so reading it gives the default just as the absent
        // "missing" key does.
        final JSONObject json = new JSONObject("{\"mode\":\"Double\",\"other\":\"\"}");
        assertSame(Mode.DOUBLE, EnumUtils.getByName(Mode.class, json, "mode", Mode.SINGLE));
        assertSame(Mode.SINGLE, EnumUtils.getByName(Mode.class, json, "other", Mode.SINGLE));
        assertSame(Mode.SINGLE, EnumUtils.getByName(Mode.class, json, "missing", Mode.SINGLE));
    }
}

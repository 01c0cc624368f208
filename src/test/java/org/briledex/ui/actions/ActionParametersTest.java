/*
 * Checks how ActionEx looks up parameters by name. A Constant gives back its own object, a
 * CheckableValue reads the CheckBox state each time it is asked, and an unknown name returns the
 * default passed in.
 */
package org.briledex.ui.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionParametersTest {

    @Test
    public void parametersReachTheActionByNameAndCheckableOnesReadTheButtonLive() {
        final CheckBox box = new CheckBox(RuntimeEnvironment.getApplication());
        final Object fixed = new Object();
        final ActionEx action = new ActionEx(this, 1, "run")
                .addParameter(new Constant("fixed", fixed))
                .addParameter(new CheckableValue("checked", box));

        assertSame(fixed, action.getParameter("fixed"));
        // The same name is read before and after setChecked, showing the value is not captured
        // when addParameter runs.
        assertEquals(false, action.getParameter("checked"));
        box.setChecked(true);
        assertEquals(true, action.getParameter("checked"));
        assertEquals("none", action.getParameter("missing", "none"));
    }
}

/*
 * Action parameter whose value is read from a button's checked state each time it is requested.
 */
package org.briledex.ui.actions;

import android.widget.CompoundButton;

public class CheckableValue extends AbstractActionParameter {

    private final CompoundButton input;

    public CheckableValue(String name, CompoundButton input) {
        super(name);
        this.input = input;
    }

    public Object getValue() {
        return input.isChecked();
    }
}

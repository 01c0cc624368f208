package org.briledex.ui.actions;

/**
 * A named value handed to an action; the value is read when the action asks for it.
 */
public interface IActionParameter {

    String getName();

    Object getValue();
}

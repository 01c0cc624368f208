package org.briledex.ui.actions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action a screen offers, handed to the controller method that performs it (like
 * LibraryActivityController.backStore(ActionEx)); it carries named parameters whose values are
 * read when the method asks for them. The screens here call those methods directly, with no
 * action, so nothing in the app makes one.
 */
public class ActionEx {

    /** The object whose method performs the action. */
    private final Object target;

    private final int id;

    /** The name of the target's method that performs the action. */
    private final String methodName;

    private final Map<String, IActionParameter> parameters = new LinkedHashMap<String, IActionParameter>();

    public ActionEx(final Object target, final int id, final String methodName) {
        this.target = target;
        this.id = id;
        this.methodName = methodName;
    }

    /**
     * A parameter with the same name replaces the earlier one.
     */
    public ActionEx addParameter(final IActionParameter parameter) {
        parameters.put(parameter.getName(), parameter);
        return this;
    }

    /**
     * The current value of the named parameter, null when there is none.
     */
    public Object getParameter(final String name) {
        return getParameter(name, null);
    }

    public Object getParameter(final String name, final Object defValue) {
        final IActionParameter p = parameters.get(name);
        return p != null ? p.getValue() : defValue;
    }
}

package org.briledex.ui.actions;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An action a screen offers, e.g. a button's click: it names the public method of its target that
 * performs it, which takes this action as its only argument (like
 * LibraryActivityController.backStore(ActionEx)), and carries named parameters whose values are
 * read when the method asks for them.
 */
public class ActionEx implements Runnable, View.OnClickListener {

    private final Object target;

    private final int id;

    private final String methodName;

    private final Map<String, IActionParameter> parameters = new LinkedHashMap<String, IActionParameter>();

    public ActionEx(final Object target, final int id, final String methodName) {
        this.target = target;
        this.id = id;
        this.methodName = methodName;
    }

    public int getId() {
        return id;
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

    /**
     * Calls the target's method with this action. A missing method or one that throws ends in an
     * IllegalStateException with the cause.
     */
    @Override
    public void run() {
        final Method m;
        try {
            m = target.getClass().getMethod(methodName, ActionEx.class);
        } catch (final NoSuchMethodException ex) {
            throw new IllegalStateException("No action method " + methodName + " in " + target.getClass().getName(), ex);
        }
        try {
            m.invoke(target, this);
        } catch (final InvocationTargetException ex) {
            throw new IllegalStateException("Action " + methodName + " failed", ex.getCause());
        } catch (final IllegalAccessException ex) {
            throw new IllegalStateException("Action " + methodName + " not accessible", ex);
        }
    }

    @Override
    public void onClick(final View view) {
        run();
    }
}

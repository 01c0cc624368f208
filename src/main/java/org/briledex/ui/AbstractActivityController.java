package org.briledex.ui;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the controllers that do a screen's work for its activity. A controller outlives the
 * activity object: when the activity is created again (e.g. after a configuration change), the
 * kept controller is handed the new activity in beforeCreate.
 * <p>
 * A subclass passes the activity events it wants to its constructor as the flags below, one value
 * or several (e.g. BEFORE_CREATE, ON_DESTROY); the activity asks isEventEnabled before it forwards
 * an event to the matching hook (beforeCreate, afterCreate, onResume, onPause, onDestroy). The
 * flags follow the activity lifecycle; those without a hook here name events that a subclass's
 * activity may hand on itself.
 */
public abstract class AbstractActivityController<A extends Activity> {

    public static final int BEFORE_CREATE = 1 << 0;

    public static final int BEFORE_RECREATE = 1 << 1;

    public static final int AFTER_CREATE = 1 << 2;

    public static final int ON_POST_CREATE = 1 << 3;

    public static final int ON_NEW_INTENT = 1 << 4;

    public static final int ON_START = 1 << 5;

    public static final int ON_RESUME = 1 << 6;

    public static final int ON_POST_RESUME = 1 << 7;

    public static final int ON_PAUSE = 1 << 8;

    public static final int ON_STOP = 1 << 9;

    public static final int ON_SAVE_STATE = 1 << 10;

    public static final int ON_RESTART = 1 << 11;

    public static final int ON_DESTROY = 1 << 12;

    private final int eventTypes;

    private A managedComponent;

    /**
     * @param activity
     *            the activity served, which may be one that is only constructed and not yet
     *            created by the system
     * @param events
     *            the event flags above that the activity forwards to this controller
     */
    protected AbstractActivityController(final A activity, final int... events) {
        this.managedComponent = activity;
        int types = 0;
        for (final int e : events) {
            types |= e;
        }
        this.eventTypes = types;
    }

    /**
     * True when the given event flag was passed to the constructor.
     */
    public final boolean isEventEnabled(final int eventType) {
        return (eventTypes & eventType) == eventType;
    }

    /**
     * Called before the activity's onCreate work; serves the given activity from now on.
     */
    public void beforeCreate(final A activity) {
        managedComponent = activity;
    }

    /**
     * Called at the end of the activity's onCreate.
     */
    public void afterCreate(final A activity) {
    }

    public void onResume() {
    }

    /**
     * @param finishing
     *            whether the activity is finishing
     */
    public void onPause(final boolean finishing) {
    }

    /**
     * @param finishing
     *            whether the activity is finishing, rather than destroyed to be created again
     */
    public void onDestroy(final boolean finishing) {
    }

    public A getManagedComponent() {
        return managedComponent;
    }

    public A getActivity() {
        return managedComponent;
    }

    public Context getContext() {
        return managedComponent;
    }
}

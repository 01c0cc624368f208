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
 * an event to the matching hook (beforeCreate, afterCreate, onDestroy). The flags follow the
 * activity lifecycle; the activity names the events it handles itself with the same flags
 * (AbstractActionActivity), ON_RESUME and ON_PAUSE among them, which reach no controller hook.
 */
public abstract class AbstractActivityController<A extends Activity> {

    public static final int BEFORE_CREATE = 0x00000001;

    /** Handled by the activity itself (onCreateImpl); a controller has no hook for it. */
    public static final int ON_CREATE = 0x00000004;

    public static final int AFTER_CREATE = 0x00000008;

    public static final int ON_RESUME = 0x00000100;

    public static final int ON_PAUSE = 0x00000400;

    public static final int ON_DESTROY = 0x00001000;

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
        this.eventTypes = eventMask(events);
    }

    /** The event flags joined into one mask (the activity's and the controller's). */
    static int eventMask(final int... events) {
        int mask = 0;
        for (final int e : events) {
            mask |= e;
        }
        return mask;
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

package org.briledex.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity base that works with a controller. The activity's constructor names, as bit flags, the
 * lifecycle events that it handles itself, in lifecycle order: ON_CREATE (4) reaches onCreateImpl,
 * ON_RESUME (0x100) onResumeImpl, ON_PAUSE (0x400) onPauseImpl, ON_DESTROY (0x1000)
 * onDestroyImpl; an event not named is not handed on. The flags are AbstractActivityController's;
 * the controller names the events it wants with them too, and is told of them around the activity's handling:
 * beforeCreate before onCreate's work, afterCreate after it, and onDestroy.
 */
public abstract class AbstractActionActivity<A extends Activity, C extends AbstractActivityController<A>> extends Activity {

    /**
     * True: the controller survives a configuration change (rotation) and serves the re-created
     * activity; false: every activity instance builds its own controller.
     */
    private final boolean shouldRetainController;

    private final int eventMask;

    private C controller;

    protected AbstractActionActivity(final boolean shouldRetainController, final int... events) {
        this.shouldRetainController = shouldRetainController;
        this.eventMask = AbstractActivityController.eventMask(events);
    }

    /**
     * Builds the controller when first asked, so it also serves an instance that was only
     * constructed and never went through onCreate.
     */
    public final C getController() {
        if (controller == null) {
            controller = createController();
        }
        return controller;
    }

    protected abstract C createController();

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        if (shouldRetainController && controller == null) {
            final Object last = getLastNonConfigurationInstance();
            if (last instanceof AbstractActivityController) {
                controller = (C) last;
            }
        }
        final C c = getController();
        if (c.isEventEnabled(AbstractActivityController.BEFORE_CREATE)) {
            c.beforeCreate((A) this);
        }
        super.onCreate(savedInstanceState);
        if (hasEvent(AbstractActivityController.ON_CREATE)) {
            onCreateImpl(savedInstanceState);
        }
        if (c.isEventEnabled(AbstractActivityController.AFTER_CREATE)) {
            c.afterCreate((A) this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasEvent(AbstractActivityController.ON_RESUME)) {
            onResumeImpl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hasEvent(AbstractActivityController.ON_PAUSE)) {
            onPauseImpl(isFinishing());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final boolean finishing = isFinishing();
        if (hasEvent(AbstractActivityController.ON_DESTROY)) {
            onDestroyImpl(finishing);
        }
        if (getController().isEventEnabled(AbstractActivityController.ON_DESTROY)) {
            getController().onDestroy(finishing);
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return shouldRetainController ? controller : null;
    }

    protected final boolean hasEvent(final int event) {
        return (eventMask & event) == event;
    }

    protected void onCreateImpl(final Bundle savedInstanceState) {
    }

    protected void onResumeImpl() {
    }

    protected void onPauseImpl(final boolean finishing) {
    }

    protected void onDestroyImpl(final boolean finishing) {
    }
}

package org.briledex.ui.gl;

/**
 * STAND-IN for the OpenGL configuration of the page renderer, which is not rebuilt here: the
 * reader's page view is org.ebookdroid.ui.viewer.viewers.GLView, a plain View that draws pages on
 * a software canvas. There is no EGL config to choose, so stencilRequired (set by the application
 * from the emulator check) has nothing to select; it is kept as the application sets it.
 */
public final class GLConfiguration {

    /** Whether the GL renderer would need a stencil buffer (not on the emulator). */
    public static boolean stencilRequired;

    private GLConfiguration() {
    }

    /**
     * The reader calls this before it makes the page view, which stays the stub when it throws. The
     * stand-in page view needs no GL, so there is nothing that could fail here.
     */
    public static void checkConfiguration() {
    }
}

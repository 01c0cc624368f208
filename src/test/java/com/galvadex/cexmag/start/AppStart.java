package com.galvadex.cexmag.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvadex.cexmag.testsupport.StubNet;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (`mvn -B test -Pstart`), not a test: Robolectric plays the Android host. It
 * creates the application the manifest names, launches the manifest's launcher entry, lets its
 * timer run, opens the activity it starts against the store stand-in, then prints the texts that
 * screen shows and saves a screenshot to target/store-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubNet.start();
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final Activity splash = launch(launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        final Activity store = launch(shadowOf(splash).getNextStartedActivity());

        // The store loads its lists and images on background threads: run the main looper until
        // what it shows stops changing.
        List<String> texts = new ArrayList<>();
        for (int stable = 0, i = 0; stable < 20 && i < 300; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            final List<String> now = new ArrayList<>();
            collect(store.getWindow().getDecorView(), now);
            stable = now.equals(texts) ? stable + 1 : 0;
            texts = now;
        }
        System.out.println("== " + store.getClass().getSimpleName() + " shows:");
        for (final String text : texts) {
            System.out.println("  " + text);
        }

        final View root = store.getWindow().getDecorView();
        final Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        final File png = new File("target", "store-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static Activity launch(final Intent intent) throws ClassNotFoundException {
        final Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void collect(final View view, final List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Checks the launch path. The manifest's application is MagazineApp, already initialised, and its
 * launcher activity is SplashActivity. The splash background is a cover drawable chosen by
 * orientation. After four seconds of main-looper time, the splash starts StoreActivity and
 * finishes. The tests step across that delay with idleFor and compare covers by the resource id
 * they were created from. The rotation case checks that the store starts only once, and the
 * back-press case checks that it never starts.
 */
package com.galvadex.cexmag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galvadex.cexmag.store.StoreActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Launches the manifest's launcher activity in the application the manifest names. */
    private SplashActivity launch() {
        final Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MagazineApp);
        // MagazineApp must have finished its initialisation before any activity is built.
        assertTrue(MagazineApp.initialized.get());
        // The launcher intent is resolved from the manifest, so a wrong launcher activity fails
        // here rather than in the build below.
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    private static int cover(final SplashActivity splash) {
        // getCreatedFromResId gives the drawable resource the splash background was loaded from,
        // so covers are compared by id rather than by pixels.
        return shadowOf(splash.findViewById(R.id.splash_ui).getBackground()).getCreatedFromResId();
    }

    @Test
    public void phoneShowsPortraitCoverAndOpensStoreAfterFourSeconds() {
        final SplashActivity splash = launch();
        assertEquals(R.drawable.cex_mag_cover_portrait, cover(splash));
        // 3900 ms is just short of the four-second delay, so nothing may have started yet; the
        // next 200 ms crosses 4000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void landscapeTabletShowsLandscapeCover() {
        assertEquals(R.drawable.cex_mag_cover, cover(launch()));
    }

    /** A rotation reaches onConfigurationChanged: the cover follows and the store opens once. */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land-mdpi")
    public void rotatedTabletSplashSwapsCoverAndOpensStoreOnce() {
        final ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        // "+port" adds the portrait qualifier on top of the landscape tablet configuration, and
        // the same controller's activity is read afterwards.
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(R.drawable.cex_mag_cover_portrait, cover(c.get()));
        // 4100 ms passes the delay; a second read returning null shows the store was started only
        // once, not once per configuration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertNotNull(shadowOf(c.get()).getNextStartedActivity());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    /** Back before the four seconds: the splash goes and no store opens after it. */
    @Test
    public void backBeforeFourSecondsOpensNoStore() {
        final ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        c.get().onBackPressed();
        // The activity is fully torn down well before the delay; idling past 4000 ms afterwards
        // shows no store start is still pending.
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }
}

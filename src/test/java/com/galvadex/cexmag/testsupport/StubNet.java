package com.galvadex.cexmag.testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import storestub.StoreServer;

/** Starts the store stand-in once per JVM and routes every http URL of the app to it. */
public final class StubNet {
	private static StoreServer server;

	private StubNet() {
	}

	public static synchronized StoreServer start() {
		if (server == null) {
			server = StoreServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		// a slider task of an earlier test's store must not end inside this test: StoreActivity.PAGES is static
		waitFor("earlier tasks", () -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		return server;
	}

	/** Runs the main looper until done holds (the app's network work runs on its own threads); fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}

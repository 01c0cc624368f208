package com.galvadex.cexmag;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one wake lock that turns the screen on, so that a message shown while the device sleeps
 * can be seen.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	/**
	 * Takes a wake lock that wakes the device and turns the screen on.
	 */
	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "cexmag:WakeLock");
		wakeLock.acquire();
	}

	/**
	 * Lets the lock that acquire took go.
	 */
	public static void release() {
		wakeLock.release();
		wakeLock = null;
	}
}

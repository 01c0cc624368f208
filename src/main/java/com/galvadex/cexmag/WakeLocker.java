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
	 * Takes a wake lock that wakes the device and turns the screen on; a lock still held from an
	 * earlier call is let go first.
	 */
	@SuppressWarnings("deprecation")
	public static void acquire(Context context) {
		release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "cexmag:WakeLock");
		wakeLock.acquire();
	}

	/**
	 * Lets the lock go, if one is held.
	 */
	public static void release() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		wakeLock = null;
	}
}

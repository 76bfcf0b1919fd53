/*
 * Manages one static wake lock shared by all callers. acquire drops any lock still held, then
 * takes a new one whose flags turn the screen on and keep it lit briefly after release. release
 * lets it go.
 */
package com.melsaza.bangyourfriends;

import android.content.Context;
import android.os.PowerManager;

/** Holds the device awake while a push message is handled. */
public abstract class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        // Releasing first keeps at most one lock held, so repeated acquire calls without a release
        // do not pile up locks.
        if (wakeLock != null)
            wakeLock.release();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "bangyourfriends:WakeLock");
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null)
            wakeLock.release();
        // Clearing the field makes a second release call do nothing.
        wakeLock = null;
    }
}

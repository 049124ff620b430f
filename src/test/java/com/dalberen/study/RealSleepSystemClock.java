package com.dalberen.study;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's SystemClock.sleep only moves its fake clock on and returns at once, so a worker thread
 * that sleeps in an endless loop (the code countdowns of Register and RetrievePassword) would spin and
 * flood the main looper. Here sleep waits for real, as on a device; the rest stays Robolectric's.
 */
@Implements(SystemClock.class)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

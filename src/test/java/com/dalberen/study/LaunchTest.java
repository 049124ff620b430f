/*
 * Drives the app's launch under Robolectric. The splash screen waits until the paused main
 * looper's clock has moved on, then sends a first run to the four-page guide. Leaving the guide
 * from its last page goes home and stores false under "isFirstIn" in the splash's shared
 * preferences. A second splash reads that flag and goes straight home, so the steps only work in
 * this order.
 */
package com.dalberen.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import org.junit.Test;

/** Splash, the guide on the first run, home. */
public class LaunchTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideThenHomeAndLaterRunsGoHome() {
        SplashActivity splash = start(SplashActivity.class);
        // The clock is moved 1.5 seconds so the splash's delayed hand-off runs; before that, no
        // next screen has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent guide = next(splash);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuideActivity guideActivity = start(GuideActivity.class, guide);
        ViewPager pager = (ViewPager) guideActivity.findViewById(R.id.guide_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages, where the enter button is tapped.
        pager.setCurrentItem(3);
        click(guideActivity, R.id.guide_enter_btn);
        assertEquals(MainActivity.class.getName(), next(guideActivity).getComponent().getClassName());
        // The default of true makes this fail when the key was never written, so it passes only if
        // the guide stored false.
        assertFalse(guideActivity.getSharedPreferences(SplashActivity.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("isFirstIn", true));

        // This splash shares the application state from above, so it reads the stored false and
        // skips the guide.
        SplashActivity again = start(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }
}

/*
 * Covers the splash screen's first-launch consent popup. Agreeing opens the login screen, finishes
 * the splash and stores the first-launch flag, so a second launch goes to login without any popup
 * click; refusing finishes the splash and starts nothing. The file uses the plain Robolectric
 * runner without AppTestBase, so no backend takes part.
 */
package com.example.ylc_gys.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.example.ylc_gys.R;
import com.example.ylc_gys.utils.SPFUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        // Focus is delivered after setup so the screen sees a focused window, which the popup
        // assertions depend on.
        return Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get();
    }

    /**
     * Returns the most recent PopupWindow recorded by the application shadow, which here is the
     * consent popup.
     */
    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void firstLaunchAsksConsentThenOpensLoginAndRemembersIt() {
        SplashActivity splash = launch();
        assertTrue(popup().isShowing());

        popup().getContentView().findViewById(R.id.tv_agree).performClick();
        // Idles one second of main-looper time so that navigation posted with a delay after the
        // click gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // getBoolean returns the default true when the key is absent, so false proves the flag was
        // written.
        assertFalse(SPFUtils.getSpf(splash).getBoolean(SplashActivity.isFrist, true));

        // The second launch shares the same preferences; with no popup click, the login screen
        // must still start after the delay.
        SplashActivity second = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingClosesTheSplash() {
        SplashActivity splash = launch();
        popup().getContentView().findViewById(R.id.tv_not_agree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // Null means no activity was started at all.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}

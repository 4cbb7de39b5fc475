/*
 * Tests the launch flow of SplashActivity. On first start a privacy AlertDialog must be accepted
 * before the game opens; on later starts the game opens after a delay. The first-start flag is
 * kept in the ZSY_FIRST_START preferences and accepting the dialog clears it, which is what leads
 * to the delayed path. Robolectric gives each test fresh preferences, so the first test always
 * sees a first start.
 */
package com.welvolor.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    /**
     * Views are found by name through getIdentifier in the splash's own package.
     */
    private View find(SplashActivity splash, AlertDialog dialog, String name) {
        return dialog.findViewById(splash.getResources().getIdentifier(name, "id", splash.getPackageName()));
    }

    @Test
    public void firstStartShowsPrivacyThenOpensGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // onKeyDown returning true means back is consumed while the dialog is up.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // YongHu and YinSi start pages whose data carries agreement_id 2 and 1. but_return starts
        // nothing and leaves the dialog showing.
        find(splash, dialog, "YongHu").performClick();
        assertTrue(app.getNextStartedActivity().getDataString().contains("agreement_id=2"));
        find(splash, dialog, "YinSi").performClick();
        assertTrue(app.getNextStartedActivity().getDataString().contains("agreement_id=1"));
        find(splash, dialog, "but_return").performClick();
        assertNull(app.getNextStartedActivity());
        assertTrue(dialog.isShowing());

        // Accepting starts example.GameActivity, finishes the splash and writes FIRST_START as
        // false.
        find(splash, dialog, "but_ok").performClick();
        assertEquals("example.GameActivity", app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(splash.getSharedPreferences("ZSY_FIRST_START", Context.MODE_PRIVATE).getBoolean("FIRST_START", true));
    }

    @Test
    public void laterStartOpensGameAfterTwoSeconds() {
        // commit writes synchronously, so the flag is stored before the splash is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("ZSY_FIRST_START", Context.MODE_PRIVATE)
                .edit().putBoolean("FIRST_START", false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // The game must not have started after 1.9 s of looper time but must have started by 2.0
        // s, which fixes the delay at 2000 ms from setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(app.getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("example.GameActivity", app.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}

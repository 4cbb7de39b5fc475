/*
 * Checks when the singleton BRUIFloating button is attached to the game's content view, where it
 * snaps after a drag, and which home dialog it opens. It needs a user id, the floating flag in
 * SdkSettings' config and a resumed game. Opening home detaches it until home is dismissed. Config
 * fields are private and are set by reflection. tearDown resets alternateHome and the user id
 * because the singleton and the settings are shared between tests.
 */
package com.welvolor.android.ui;

import static example.Drive.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvolor.android.R;
import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.core.SdkSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import example.Drive;
import example.GameActivity;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class FloatingTest {
    private final BRUIFloating button = BRUIFloating.getInstance();
    private PlatformServer platform;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        platform = PlatformServer.start();
        game = Drive.launch();
    }

    @After
    public void tearDown() throws Exception {
        config("alternateHome", false);
        SdkSettings.setUserId(null);
        platform.stop();
    }

    /**
     * Counts as shown only when attached directly to the activity's content frame.
     */
    private boolean shown() {
        return button.getParent() == game.findViewById(android.R.id.content);
    }

    private static void config(String name, boolean value) throws Exception {
        Field field = SdkSettings.Config.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(SdkSettings.getConfig(), value);
    }

    @Test
    public void loginShowsTheButtonAndATapOpensHome() throws Exception {
        assertFalse(shown());
        // Init runs first, then login finishes through the page's backToApp with uid 501. The
        // button appears only after the game resumes.
        Drive.press(game.init, "初始化: true");
        Drive.page(Drive.openLogin(game), "backToApp", "501", "player", "", "", "t");
        Drive.resumeGame();
        assertTrue(shown());

        button.performClick();
        idle();
        Dialog home = ShadowDialog.getLatestDialog();
        assertTrue(home.getClass() == HomeDialog.class && home.isShowing());
        assertEquals("当前用户：501", ((TextView) home.findViewById(R.id.brTitle)).getText().toString());
        // The button is detached while home is open, comes back once home is dismissed, and is
        // removed by logout.
        assertFalse(shown());
        home.dismiss();
        idle();
        assertTrue(shown());

        game.logout.performClick();
        idle();
        assertFalse(shown());
    }

    @Test
    public void hiddenWithoutUserOrWhenTheConfigDisablesIt() throws Exception {
        // updateFloating keeps the button hidden with no user, and also with a user while floating
        // is off. It shows once both hold and the game resumes.
        AppContextHolder.getInstance().updateFloating(null, true);
        assertFalse(shown());
        SdkSettings.setUserId("u");
        config("floating", false);
        AppContextHolder.getInstance().updateFloating(null, true);
        assertFalse(shown());
        config("floating", true);
        Drive.resumeGame();
        assertTrue(shown());
    }

    /**
     * The touch starts at (50, 50) in the button's coordinates, moves to the target and lifts
     * there.
     */
    private void drag(float toX, float toY) {
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void snapsToTheNearerSideAndTheConfigChoosesTheHome() throws Exception {
        SdkSettings.setUserId("u");
        Drive.resumeGame();
        // Dropped at x 560, the button snaps to the right edge of its parent and keeps a y of 250.
        // Dropped far left and far below, it snaps left and is clamped to the parent's bottom
        // edge.
        drag(560, 300);
        assertFalse(button.isOnLeft());
        assertEquals(((View) button.getParent()).getWidth() - button.getWidth(), button.getX(), 0);
        assertEquals(250, button.getY(), 0);
        drag(-100, 5000);
        assertTrue(button.isOnLeft());
        assertEquals(0, button.getX(), 0);
        assertEquals(((View) button.getParent()).getHeight() - button.getHeight(), button.getY(), 0);

        // With alternateHome on, a tap after a drop at x 700 opens AlternateHomeDialog with its
        // window gravity set to RIGHT.
        config("alternateHome", true);
        drag(700, 300);
        button.performClick();
        idle();
        Dialog home = ShadowDialog.getLatestDialog();
        assertTrue(home instanceof AlternateHomeDialog);
        assertEquals(Gravity.RIGHT, home.getWindow().getAttributes().gravity);
    }
}

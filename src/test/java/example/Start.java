package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;


import com.welvolor.android.platform.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Android launches SplashActivity, the privacy dialog is accepted and the game opens.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("SplashActivity: privacy dialog shown = " + privacy.isShowing());
        privacy.findViewById(splash.getResources().getIdentifier("but_ok", "id", splash.getPackageName())).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("OK pressed, next activity: " + next.getComponent().getClassName());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("GameActivity shows: " + game.log.getText());
    }
}

/*
 * Runs one whole session under Robolectric and prints each step instead of asserting. A
 * PlatformServer is started before the test and stopped after it. The test launches the game,
 * initializes it and logs in through the login WebView. It then reports a role, opens the floating
 * home and the chat, pays, logs out and exits. Waits go through Drive's idle helpers, so the work
 * each tap posts has run before the next step reads the screen.
 */
package example;

import static example.Drive.idle;
import static example.Drive.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welvolor.android.R;
import com.welvolor.android.ui.BRUIChat;
import com.welvolor.android.ui.BRUIFloating;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import platform.PlatformServer;
import sdk.zhaosy.activity.SDKActivity;

/**
 * The start: Android launches SplashActivity, the privacy dialog is accepted, the game opens and
 * its buttons call WeltaNiaApi against the stand-in servers; the floating button opens the home
 * and the customer-service chat. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private PlatformServer platform;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new server bound to the host and port of SdkSettings.apiUrl, so
        // tearDown must stop it before another test can bind them again.
        platform = PlatformServer.start();
    }

    @After
    public void tearDown() throws Exception {
        platform.stop();
    }

    /**
     * Clicks a view in the newest dialog, then returns the newest dialog again: the one the click
     * opened, or the same dialog if it opened none.
     */
    private static Dialog tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void start() throws Exception {
        game = Drive.launch();
        System.out.println("SplashActivity -> " + game.getClass().getName());
        Drive.press(game.init, "初始化: true");
        WebView web = Drive.openLogin(game);
        System.out.println("login page: " + shadowOf(web).getLastLoadedUrl());
        Drive.page(web, "backToApp", "501", "player", "601", "小号一", "token");
        Drive.press(game.upRole, "上报角色");

        Drive.resumeGame();
        BRUIFloating button = BRUIFloating.getInstance();
        System.out.println("floating button shown: " + (button.getParent() != null));
        button.performClick();
        idle();
        System.out.println("home: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.brTitle)).getText());
        BRUIChat chat = (BRUIChat) tap(R.id.brService);
        EditText input = (EditText) chat.findViewById(R.id.brMessage);
        // Types only once the chat reports a connection, then waits for the reply that
        // CustomerService builds as its fixed prefix plus the sent text.
        idleUntil(chat::isConnected);
        input.setText("你好");
        chat.findViewById(R.id.brSubmit).performClick();
        idleUntil(() -> Drive.messages(chat).contains("客服已收到：你好"));
        System.out.println("chat: " + Drive.messages(chat));
        chat.dismiss();
        button.performClick();
        idle();
        // Taps brService on the reopened home; the line pairs the new dialog's showing state with
        // the messages of the first chat object.
        System.out.println("chat reopened: " + tap(R.id.brService).isShowing() + " " + Drive.messages(chat));
        chat.dismiss();
        idle();

        // The server answers /sdk/pay with status 201 unless markPaid was called for the order,
        // which this test never does, and every answer is held 300 ms, so one second of
        // main-looper time covers it before waiting for the failed result.
        game.pay.performClick();
        Drive.next(SDKActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Drive.waitFor("支付: false");
        Drive.press(game.logout, "注销");
        System.out.println("after logout: floating button shown " + (button.getParent() != null) + ", chat shown " + chat.isShowing());
        Drive.press(game.exit, "退出");
        System.out.println("GameActivity shows:\n" + game.log.getText());
    }
}

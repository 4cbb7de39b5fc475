package example;

import static example.Drive.idle;
import static example.Drive.idleUntil;

import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Android launches SplashActivity, the privacy dialog is accepted, the game opens and
 * its buttons call WeltaNiaApi against the stand-in platform server.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        platform = PlatformServer.start();
    }

    @After
    public void tearDown() throws Exception {
        platform.stop();
    }

    private static void press(GameActivity game, android.widget.Button button, String expect) throws Exception {
        button.performClick();
        idleUntil(() -> game.log.getText().toString().contains(expect));
    }

    @Test
    public void start() throws Exception {
        GameActivity game = Drive.launch();
        System.out.println("SplashActivity -> " + game.getClass().getName());
        press(game, game.init, "初始化: true");
        WebView web = Drive.openLogin(game);
        System.out.println("login page: " + shadowOf(web).getLastLoadedUrl());
        Drive.page(web, "backToApp", "501", "player", "601", "小号一", "token");
        press(game, game.upRole, "上报角色");
        game.pay.performClick();
        Drive.next(sdk.zhaosy.activity.SDKActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> game.log.getText().toString().contains("支付: false"));
        platform.markPaid(game.order);
        game.pay.performClick();
        Drive.next(sdk.zhaosy.activity.SDKActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> game.log.getText().toString().contains("支付: true"));
        press(game, game.logout, "注销");
        press(game, game.exit, "退出");
        idle();
        System.out.println("GameActivity shows:\n" + game.log.getText());
    }
}

/*
 * Exercises the SDK's own screens on a plain Activity: the floating icon added to the
 * WindowManager, the account page, the exit dialog and the loading screen. setUp takes the
 * zhaosySDK from Init and points its URLs at localhost:18964 with a fixed user; the account URL
 * assertion depends on both. Each screen opens an SDKActivity, which the tests reach through next.
 */
package sdk.zhaosy.sdk;

import static example.Drive.idle;
import static example.Drive.idleUntil;
import static example.Drive.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import example.Drive;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import platform.PlatformServer;
import sdk.zhaosy.activity.SDKActivity;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    private Activity game;
    private zhaosySDK sdk;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        zhaosySDK.Init(game, it -> sdk = it);
        // Init hands the instance to the callback; idling first makes sure sdk is set before its
        // fields are written.
        Drive.idle();
        sdk.sdk_url = "http://localhost:18964";
        sdk.down_url = "http://localhost:18964/down";
        sdk.user_id("501");
        sdk.username("player");
    }

    private View find(View root, String name) {
        return root.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void floatIconMenuDragSnapAccountAndHide() throws Exception {
        // Starts the server just for loadImgUrl, whose images come from its /other/float/img/
        // branch, and stops it once bmp_button4 has loaded.
        PlatformServer platform = PlatformServer.start();
        sdk.loadImgUrl();
        idleUntil(() -> sdk.bmp_button4 != null);
        platform.stop();
        sdk.showFloatIcon();
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        // The icon's layout is the view most recently added to the window manager.
        View layout = windows.getViews().get(windows.getViews().size() - 1);
        View main = find(layout, "Button01");
        View account = find(layout, "Button02");
        // Clicking the main button toggles the menu: the first click shows Button02 and the second
        // hides it.
        main.performClick();
        assertEquals(View.VISIBLE, account.getVisibility());
        main.performClick();
        assertEquals(View.GONE, account.getVisibility());

        WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getLayoutParams();
        int screen = game.getWindowManager().getDefaultDisplay().getWidth();
        // The finger moves by (screen/2 + 30, 50), and params must end at (screen/2 + 30, 110), so
        // the layout follows the drag from where it started.
        touch(main, MotionEvent.ACTION_DOWN, 10, 100);
        touch(main, MotionEvent.ACTION_MOVE, screen / 2 + 40, 150);
        assertEquals(screen / 2 + 30, params.x);
        assertEquals(110, params.y);
        // Released right of centre, the icon slides to the right edge within two seconds; six
        // seconds after that, the run view is hidden.
        touch(main, MotionEvent.ACTION_UP, screen / 2 + 40, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(params.x >= screen - layout.getWidth());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, find(layout, "run").getVisibility());

        // Two more clicks show the menu again, Button03 included; the account click sets isAccount
        // and opens the float.html page.
        main.performClick();
        main.performClick();
        assertEquals(View.VISIBLE, find(layout, "Button03").getVisibility());
        account.performClick();
        assertTrue(sdk.isAccount);
        assertTrue(shadowOf((WebView) next(SDKActivity.class).findViewByName("webView2")).getLastLoadedUrl().contains("float.html"));
        // hidden while it still slides to the edge
        touch(main, MotionEvent.ACTION_DOWN, 0, 0);
        touch(main, MotionEvent.ACTION_MOVE, -150, 0);
        touch(main, MotionEvent.ACTION_UP, -150, 0);
        find(layout, "Button03").performClick();
        assertFalse(windows.getViews().contains(layout));
        // Letting the slide and any timers finish must not add the layout back, and two
        // showFloatIcon calls in a row add only one view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        int shown = windows.getViews().size();
        sdk.showFloatIcon();
        sdk.showFloatIcon();
        assertEquals(shown + 1, windows.getViews().size());
    }

    private SDKActivity openAccount() {
        new Account(game, sdk);
        return next(SDKActivity.class);
    }

    @Test
    public void accountPageLinksAndCalls() throws Exception {
        SDKActivity account = openAccount();
        WebView web = (WebView) account.findViewByName("webView2");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://localhost:18964/other/float/float.html?user_name=player&user_id=501&"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        String[][] links = {
                {"http://localhost:18964/other/news.html", null},
                {"https://outside.example/page", "https://outside.example/page"},
                {"zhaosy://open?id=1", "http://localhost:18964/down"},
                {"openinbrowser://http://localhost:18964/x", "http://localhost:18964/x"}};
        for (String[] link : links) {
            // Every link is overridden; getNextStartedActivity consumes the queue, so it is read
            // only for links that should start something.
            assertTrue(client.shouldOverrideUrlLoading(web, link[0]));
            assertEquals(link[1], link[1] == null ? null : app.getNextStartedActivity().getDataString());
        }
        // Nothing starts beyond the three expected activities, and only the sdk_url page was
        // loaded in place.
        assertNull(app.getNextStartedActivity());
        assertEquals("http://localhost:18964/other/news.html", shadowOf(web).getLastLoadedUrl());

        // The page's exitApp call opens an exit dialog over a new SDKActivity; backToApp then
        // finishes the account screen and clears isAccount.
        Drive.page(web, "exitApp", "退出", "确定退出？", true, false);
        next(SDKActivity.class);
        assertEquals("确定退出？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        Drive.page(web, "backToApp");
        assertTrue(account.isFinishing());
        assertFalse(sdk.isAccount);
    }

    @Test
    public void exitDialogWithAndWithoutCancel() {
        // With the cancel flag set, the dialog gets a neutral 取消 button and can be cancelled; a
        // click on that button finishes the screen.
        new Exit(game, sdk, "退出游戏", "确定退出？", true);
        SDKActivity exit = next(SDKActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("退出游戏", shadowOf(dialog).getTitle());
        assertEquals("确定退出？", shadowOf(dialog).getMessage());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(exit.isFinishing());

        // Without the flag, the neutral button is hidden and the dialog cannot be cancelled.
        new Exit(game, sdk, "提示", "停服维护");
        next(SDKActivity.class);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // rebuilt by Android with no screen behind it, as after the process was killed
        assertTrue(Robolectric.buildActivity(SDKActivity.class).setup().get().isFinishing());
    }

    @Test
    public void loadingCountsDownThenRequestsAndClosesOnTheAnswer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // One answer is queued; the loading screen must not send its request before the
            // countdown ends.
            server.enqueue(new MockResponse().setBody("{\"status\":100}"));
            Loading loading = new Loading(game, "加载中");
            AtomicReference<String> answer = new AtomicReference<>();
            // The retry listener also writes answer, but it is never clicked, so the value checked
            // later can only come from http.
            View.OnClickListener retry = v -> answer.set("button");
            loading.setButtonEvent("重试", retry);
            SDKActivity screen = next(SDKActivity.class);
            TextView text = (TextView) screen.findViewByName("textView");
            TextView button = (TextView) screen.findViewByName("textView2");
            assertEquals("重试", button.getText());
            assertEquals(View.VISIBLE, button.getVisibility());

            // A count of 2: after about 1.1 s the text reads 加载中(1) and nothing has been sent.
            // After 2 s more the POST of a=1 goes out, its body reaches the callback and the
            // screen finishes.
            loading.http(server.url("/q").toString(), "a=1", answer::set, 2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertEquals("加载中(1)", text.getText().toString());
            assertEquals(0, server.getRequestCount());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            idleUntil(() -> answer.get() != null);
            assertEquals("{\"status\":100}", answer.get());
            assertTrue(screen.isFinishing());
            assertEquals("a=1", server.takeRequest().getBody().readUtf8());
        }
    }
}

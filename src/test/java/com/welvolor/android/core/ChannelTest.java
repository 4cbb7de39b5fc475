/*
 * Drives the example GameActivity under Robolectric against a local PlatformServer. It checks that
 * init, login, role, pay, logout, exit and result calls reach the SDK and report back to the game.
 * Each test starts with the server up and the game initialised. Requests the SDK sent are read
 * back from the mock server's record, and outcomes are checked through the game's log text,
 * toasts, attached windows and log tags.
 */
package com.welvolor.android.core;

import static example.Drive.idleUntil;
import static example.Drive.press;
import static example.Drive.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.welvolor.android.bean.WeltaNiaPay;
import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.ui.BRUIChat;
import com.welvolor.android.ui.BRUIFloating;
import com.welvolor.android.ui.BRUISocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import example.Drive;
import example.GameActivity;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import platform.PlatformServer;
import sdk.zhaosy.activity.SDKActivity;
import sdk.zhaosy.sdk.zhaosySDK;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
    private PlatformServer platform;
    private GameActivity game;
    private final WeltaNiaApi api = WeltaNiaApi.getInstance();

    @Before
    public void setUp() throws Exception {
        platform = PlatformServer.start();
        game = Drive.launch();
        // Every test begins after init has reported success.
        press(game.init, "初始化: true");
    }

    @After
    public void tearDown() throws Exception {
        platform.stop();
    }

    /**
     * Skips recorded requests until one has the given path, then parses its form body as a query
     * string behind a dummy URL so that fields can be read with queryParameter.
     */
    private HttpUrl lastForm(String path) throws Exception {
        RecordedRequest request;
        do {
            request = platform.server.takeRequest(5, TimeUnit.SECONDS);
        } while (!request.getPath().equals(path));
        return HttpUrl.get("http://form/?" + request.getBody().readUtf8());
    }

    private WebView login(String subId, String subName) throws Exception {
        WebView page = Drive.openLogin(game);
        // Drives the login page's backToApp call: 501 and player are the account, followed by the
        // sub-account id and name.
        Drive.page(page, "backToApp", "501", "player", subId, subName, "token");
        return page;
    }

    @Test
    public void initEndsTheProtocolThenInitsTheSdk() {
        assertTrue(game.log.getText().toString().contains("协议: true\n初始化: true"));
        assertNotNull(zhaosySDK.it);
    }

    @Test
    public void loginReportsTheSubAccountElseTheAccount() throws Exception {
        // The sub id has a trailing space, yet the reported uid is 601, so the id is trimmed
        // before use.
        login("601 ", "小号一");
        waitFor("登录: true uid=601");
        assertEquals("小号：小号一，登录游戏成功！", ShadowToast.getTextOfLatestToast());
        ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
        int floatButton = game.getResources().getIdentifier("Button01", "id", game.getPackageName());
        // The floating button is found by looking up the Button01 id in every view attached to the
        // window manager.
        assertTrue(windows.getViews().stream().anyMatch(view -> view.findViewById(floatButton) != null));

        // A blank sub id makes the account id 501 the reported uid.
        WebView page = login(" ", "");
        waitFor("登录: true uid=501");
        assertEquals("player登录成功！ 小号：", ShadowToast.getTextOfLatestToast());

        Drive.page(page, "registernotify", "501", "player");
        // registernotify writes to the AppLog tag only once isjuliang is set.
        assertTrue(ShadowLog.getLogsForTag("AppLog").isEmpty());
        zhaosySDK.it.isjuliang = true;
        Drive.page(page, "registernotify", "501", "player");
        assertEquals("setUserUniqueID 501", ShadowLog.getLogsForTag("AppLog").get(0).msg);
    }

    @Test
    public void geturlFailureToasts() throws Exception {
        game.login.performClick();
        // Stopping the server after two SDKActivity screens makes the next request fail, which
        // must end in the init-failure toast.
        Drive.next(SDKActivity.class);
        Drive.next(SDKActivity.class);
        platform.stop();
        idleUntil(() -> "初始化失败！请检查网络后，重启应用！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void upRoleSendsEventCodesZoneAndLevels() throws Exception {
        login("", "");
        WeltaNiaRole.Event[] events = {WeltaNiaRole.Event.online, WeltaNiaRole.Event.create, WeltaNiaRole.Event.levelUp,
                WeltaNiaRole.Event.offline};
        // The expected upgrade_time values for online, create, levelUp and offline, in that order.
        String[] codes = {"1", "2", "3", "4"};
        for (int i = 0; i < events.length; i++) {
            api.onUpRole(new WeltaNiaRole().setRoleId("r" + i).setRoleName("角色" + i).setServerId("12").setServerName("十二区")
                    .setRoleLevel("30").setVipLevel("x").setRoleEvent(events[i]));
            HttpUrl form = lastForm("/sdk/uprole");
            assertEquals(codes[i], form.queryParameter("upgrade_time"));
            assertEquals("12", form.queryParameter("zone_id"));
            assertEquals("30", form.queryParameter("role_level"));
            // The non-numeric VIP level "x" arrives as 0, and the unset money arrives as 0.
            assertEquals("0", form.queryParameter("vip_level"));
            assertEquals("0", form.queryParameter("current_money"));
            waitFor("上报角色: true 角色" + i);
        }
        // Roles without ids are still reported, and both reports complete.
        api.onUpRole(new WeltaNiaRole().setRoleName("雪影").setRoleEvent(WeltaNiaRole.Event.create));
        api.onUpRole(new WeltaNiaRole().setRoleName("晨星").setRoleEvent(WeltaNiaRole.Event.online));
        waitFor("上报角色: true 雪影");
        waitFor("上报角色: true 晨星");
    }

    private void pay(WeltaNiaPay pay, String expect) throws Exception {
        api.onPay(pay);
        Drive.next(SDKActivity.class);
        // Advances the main looper by one second so that posted and delayed main-thread work can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(expect);
    }

    @Test
    public void payConvertsFenToYuanAndNeedsStatus100() throws Exception {
        login("", "");
        WeltaNiaPay pay = new WeltaNiaPay().setOrderNum("o-7").setProductId("gem").setProductPrice("650").setRoleId("r");
        // The price is in fen, so 650 becomes money 6.5 in yuan. An unpaid order gets a status
        // other than 100 and reports false, and the server defaults to 1 when no id is set.
        pay(pay, "支付: false o-7");
        HttpUrl form = lastForm("/sdk/pay");
        assertEquals("6.5", form.queryParameter("money"));
        assertEquals("1", form.queryParameter("server"));
        assertEquals("o-7", form.queryParameter("order"));

        // Once the server marks the order paid, the same order reports true.
        platform.markPaid("o-7");
        pay(pay.setServerId("9"), "支付: true o-7");
        assertEquals("9", lastForm("/sdk/pay").queryParameter("server"));
    }

    @Test
    public void logoutIsReportedAtOnceAndLogsOut() throws Exception {
        login("", "");
        press(game.upRole, "上报角色: true");
        Drive.resumeGame();
        BRUISocket.getInstance().open();
        BRUIChat chat = (BRUIChat) ShadowDialog.getLatestDialog();
        idleUntil(chat::isConnected);
        assertNotNull(BRUIFloating.getInstance().getParent());
        chats();
        press(game.logout, "注销: true");
        assertNull(BRUIFloating.getInstance().getParent());
        assertFalse(chat.isShowing());
        // Twenty idle seconds give any chat polling time to send, yet none may reach the server
        // after logout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(0, chats());
    }

    private int chats() throws Exception {
        int chats = 0;
        // Counts /chat requests until 500 ms pass with no new request, which also drains the
        // record.
        for (RecordedRequest request; (request = platform.server.takeRequest(500, TimeUnit.MILLISECONDS)) != null; ) {
            chats += request.getPath().equals("/chat") ? 1 : 0;
        }
        return chats;
    }

    @Test
    public void exitIsReportedBySuccessByDefault() throws Exception {
        press(game.exit, "退出: true");
    }

    @Test
    public void resultsReachTheChannelListeners() {
        // Request code 7 and request code 8 are markers that the test then looks for in the
        // WELVOLOR log.
        game.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{0});
        api.onActivityResult(8, 1, null);
        String logs = ShadowLog.getLogsForTag("WELVOLOR").toString();
        assertTrue(logs.contains("onRequestPermissionsResult...start...7...[p]...[0]"));
        assertTrue(logs.contains("onActivityResult...start...8...1...null"));
    }
}

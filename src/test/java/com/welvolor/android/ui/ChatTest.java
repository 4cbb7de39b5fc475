/*
 * Drives the customer-service chat against a local PlatformServer. BRUISocket opens the BRUIChat
 * dialog, which connects, exchanges messages with the server and keeps them in ChatHistory. Each
 * test starts the server and an activity and sets a role in SdkSettings; teardown closes the
 * socket before stopping the server. Message lists are read through Drive.messages and awaited
 * with idleUntil, because socket traffic comes from other threads. Reconnect and heartbeat timers
 * are moved forward with the main looper's idleFor.
 */
package com.welvolor.android.ui;

import static example.Drive.idle;
import static example.Drive.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.welvolor.android.R;
import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.core.SdkSettings;
import com.welvolor.android.data.BRMessage;
import com.welvolor.android.utils.ChatHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import example.Drive;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * The status line the chat lists once a connection is up. Tests count how often it appears to
     * tell connections apart.
     */
    private static final String CONNECTED = "已连接客服";
    private PlatformServer platform;

    @Before
    public void setUp() throws Exception {
        platform = PlatformServer.start();
        Robolectric.buildActivity(android.app.Activity.class).setup();
        SdkSettings.setRole(new WeltaNiaRole().setRoleId("1001").setRoleName("勇者").setServerId("7"));
    }

    @After
    public void tearDown() throws Exception {
        BRUISocket.getInstance().close();
        platform.stop();
    }

    /**
     * Opening the socket shows the chat dialog, and idling first lets it appear before it is
     * fetched.
     */
    private static BRUIChat open() {
        BRUISocket.getInstance().open();
        idle();
        return (BRUIChat) ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until content appears exactly the given number of times. On timeout it reports the
     * whole list.
     */
    private static void waitFor(Dialog chat, String content, int times) throws Exception {
        try {
            idleUntil(() -> Collections.frequency(Drive.messages(chat), content) == times);
        } catch (AssertionError e) {
            throw new AssertionError(Drive.messages(chat).toString(), e);
        }
    }

    @Test
    public void connectsSendsGetsTheReplyAndReopensWithHistory() throws Exception {
        BRUIChat chat = open();
        EditText input = (EditText) chat.findViewById(R.id.brMessage);
        input.setText("你好");
        InputMethodManager keyboard = (InputMethodManager) chat.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(input, 0);
        // Submit stays disabled until the chat is connected, even with text in the box. The text
        // and the keyboard both survive 30 s of looper time after connecting.
        assertFalse(chat.findViewById(R.id.brSubmit).isEnabled());
        waitFor(chat, CONNECTED, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("你好", input.getText().toString());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // The surrounding spaces are trimmed: the listed message has none, the reply comes
        // directly after it, and the input is then cleared.
        input.setText("  你好 ");
        assertTrue(chat.findViewById(R.id.brSubmit).isEnabled());
        chat.findViewById(R.id.brSubmit).performClick();
        waitFor(chat, "客服已收到：你好", 1);
        assertEquals(Drive.messages(chat).indexOf("你好") + 1, Drive.messages(chat).indexOf("客服已收到：你好"));
        assertEquals("", input.getText().toString());

        // Closing the socket dismisses the chat. On reopening, the saved pair is loaded from
        // history before a single new connected line, and the old connected line is not kept.
        BRUISocket.getInstance().close();
        assertFalse(chat.isShowing());
        BRUIChat again = open();
        waitFor(again, CONNECTED, 1);
        assertEquals(List.of("你好", "客服已收到：你好", CONNECTED), Drive.messages(again));
    }

    @Test
    public void initErrorOffersRetry() throws Exception {
        // A 500 on init shows an error dialog with its negative button visible. Its positive
        // button retries init, which then succeeds, so the override covers only the first request.
        platform.answerOnce("/api/sdk_chat_init", new okhttp3.mockwebserver.MockResponse().setResponseCode(500).setBody("oops"));
        BRUIChat chat = open();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorDialog);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.findViewById(R.id.brNegative).isShown());
        error.findViewById(R.id.brPositive).performClick();
        waitFor(chat, CONNECTED, 1);
    }

    @Test
    public void code1099RetriesAfterThirtySeconds() throws Exception {
        // Code 1099 schedules another init 30 s later. After 29 s of looper time the server has
        // still seen only one request, and the 30th second brings the retry. The sleep lets the
        // first answer arrive and post its timer before time is advanced.
        platform.answerOnce("/api/sdk_chat_init", PlatformServer.json("{\"code\":1099,\"msg\":\"busy\"}"));
        BRUIChat chat = open();
        idleUntil(() -> platform.server.getRequestCount() == 1);
        Thread.sleep(500);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, platform.server.getRequestCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(chat, CONNECTED, 1);
    }

    @Test
    public void aClosedChatShowsTheLineThenReconnects() throws Exception {
        BRUIChat chat = open();
        waitFor(chat, CONNECTED, 1);
        // A server-side close lists a disconnect line carrying 1001, disables submit and
        // reconnects within 6 s.
        platform.closeChats();
        waitFor(chat, "连接已断开(1001)，稍后重新连接", 1);
        assertFalse(chat.isConnected());
        assertFalse(chat.findViewById(R.id.brSubmit).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(chat, CONNECTED, 2);
        // one heartbeat a connection, and none while closed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        idleUntil(() -> platform.pings.get() > 0);
        // The sleep leaves time for a late second ping to be counted.
        Thread.sleep(300);
        assertEquals(1, platform.pings.get());
        platform.closeChats();
        waitFor(chat, "连接已断开(1001)，稍后重新连接", 2);
        // After the second close, no disconnect line with code -1 may appear during the next 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(Drive.messages(chat).contains("连接已断开(-1)，稍后重新连接"));
    }

    @Test
    public void pullingDownLoadsOlderHistoryPages() throws Exception {
        // Twenty messages are saved, and at open the chat shows only the latest fifteen, with m5
        // first.
        for (int i = 0; i < 20; i++) {
            ChatHistory.save(BRMessage.createSendMessage("m" + i));
        }
        BRUIChat chat = open();
        EditText input = (EditText) chat.findViewById(R.id.brMessage);
        waitFor(chat, CONNECTED, 1);
        assertEquals("m5", Drive.messages(chat).get(0));
        input.setText("新消息");
        chat.findViewById(R.id.brSubmit).performClick();
        waitFor(chat, "客服已收到：新消息", 1);
        ListView list = (ListView) chat.findViewById(R.id.brMessages);
        // With the list at the top, dragging down 290 px loads the older page: m0 to m4 are put in
        // front and m5 is not duplicated.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
        idle();
        assertEquals(List.of("m0", "m1", "m2", "m3", "m4", "m5"), Drive.messages(chat).subList(0, 6));
        assertEquals(1, Collections.frequency(Drive.messages(chat), "m5"));
    }
}

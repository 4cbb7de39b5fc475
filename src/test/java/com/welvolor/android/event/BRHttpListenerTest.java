/*
 * Exercises BRHttpListener end to end. BRUtils.httpPost sends form bodies to a MockWebServer, and
 * the listener's dialogs, toasts and callbacks are observed under Robolectric. Recorder keeps the
 * body handed to onSuccess and the error string handed to onFailure, then runs checkSuccess so
 * that a failed code becomes a failure. Answers arrive from other threads and are posted back to
 * the main looper, so tests wait with Drive.idle and idleUntil. The server is shut down after each
 * test.
 */
package com.welvolor.android.event;

import static example.Drive.idle;
import static example.Drive.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.welvolor.android.R;
import com.welvolor.android.error.BRResponseException;
import com.welvolor.android.ui.ActionDialog;
import com.welvolor.android.ui.ErrorDialog;
import com.welvolor.android.ui.LoadingDialog;
import com.welvolor.android.ui.TipsDialog;
import com.welvolor.android.utils.BRHashMap;
import com.welvolor.android.utils.BRUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class BRHttpListenerTest {
    /**
     * JUnit builds a new instance for each test, so responses queued on this server never carry
     * over into another test.
     */
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    /**
     * Records results instead of acting on them. onFailure still calls super so the base class's
     * own failure handling, such as the toast, runs first.
     */
    private static class Recorder extends BRHttpListener {
        String success;
        String failure;

        Recorder(String loadingText) {
            super(loadingText);
        }

        @Override
        protected void onSuccess(String response) throws Throwable {
            success = response;
            // Because the response is stored before it is validated, success is set even when
            // checkSuccess throws.
            checkSuccess(response);
        }

        @Override
        protected void onFailure(Throwable throwable, String error) {
            super.onFailure(throwable, error);
            failure = error;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * A null body queues nothing; the offline test uses this because no request should reach the
     * server before the retry. Entry b is null, and the offline test shows it sent as an empty
     * value in "a=1&b=".
     */
    private Recorder post(String body) {
        if (body != null) {
            server.enqueue(new MockResponse().setBody(body));
        }
        Recorder listener = new Recorder(null);
        BRUtils.httpPost(server.url("/api").toString(), new BRHashMap().put("a", 1).put("b", null), listener);
        return listener;
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.brMessage)).getText().toString();
    }

    @Test
    public void answerClosesTheLoadingDialogAndReachesOnSuccess() throws Exception {
        // The loading dialog is already showing once the listener is built with text, before any
        // request is made. The empty list comes back as null in the string handed to onSuccess, so
        // onSuccess does not receive the raw body.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"list\":[]}}"));
        Recorder listener = new Recorder("加载中");
        Dialog loading = latest();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        BRUtils.httpPost(server.url("/api").toString(), new BRHashMap().put("a", 1), listener);
        idleUntil(() -> listener.success != null);
        assertEquals("{\"code\":200,\"data\":{\"list\":null}}", listener.success);
        assertFalse(loading.isShowing());
        assertNull(listener.failure);
        // Only a=1 is sent here, because this map has no null entry.
        assertEquals("a=1", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void offlineShowsErrorWithDetectAndRetry() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network the listener reports the disconnect error without contacting the
        // server. The original info is kept so connectivity can be restored later.
        shadowOf(manager).setActiveNetworkInfo(null);
        Recorder listener = post(null);
        idle();
        Dialog error = latest();
        assertTrue(error instanceof ErrorDialog && error.isShowing());
        assertEquals(activity.getString(R.string.welvolor_disconnect_error), message(error));

        // The negative button replaces the error dialog with a check dialog. That dialog's
        // positive button brings back the same error dialog instance.
        click(error, R.id.brNegative);
        Dialog check = latest();
        assertTrue(check instanceof ActionDialog && check.isShowing());
        assertFalse(error.isShowing());
        assertEquals(activity.getString(R.string.welvolor_disconnect_error), message(check));
        click(check, R.id.brPositive);
        assertTrue(error.isShowing());

        // Once the network is back, the error dialog's positive button retries the original
        // request, which still carries b as an empty value.
        shadowOf(manager).setActiveNetworkInfo(online);
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        click(error, R.id.brPositive);
        idleUntil(() -> listener.success != null);
        assertEquals("a=1&b=", server.takeRequest().getBody().readUtf8());
    }

    @Test
    public void htmlErrorBodyShowsItsHeadingThenFails() throws Exception {
        // The body is HTML, not JSON, so the error dialog shows the h1 text. onFailure, with the
        // analyse-failed string, is called only after the user confirms the dialog.
        Recorder listener = post("<html><body><h1>Bad Gateway</h1></body></html>");
        idleUntil(() -> latest() instanceof ErrorDialog);
        assertEquals("Bad Gateway", message(latest()));
        assertNull(listener.failure);
        click(latest(), R.id.brPositive);
        assertEquals(activity.getString(R.string.welvolor_analyze_failed), listener.failure);
    }

    @Test
    public void phoneTipsComeBeforeOnSuccess() throws Exception {
        // For showType 1 and 3, onSuccess is held back behind a tips dialog until its positive
        // button is clicked, and only type 1 lets that dialog be cancelled.
        String[] types = {"1", "3"};
        for (String type : types) {
            Recorder listener = post("{\"code\":200,\"data\":{\"showPhoneData\":{\"showType\":" + type + ",\"showTips\":\"请绑定手机\"}}}");
            idleUntil(() -> latest() instanceof TipsDialog && latest().isShowing());
            assertEquals("请绑定手机", message(latest()));
            assertEquals(type.equals("1"), shadowOf(latest()).isCancelable());
            assertNull(listener.success);
            click(latest(), R.id.brPositive);
            assertTrue(listener.success.contains("showPhoneData"));
        }
        Dialog before = latest();
        // showType 2 opens no dialog, so the latest dialog is still the one from the loop.
        Recorder direct = post("{\"code\":200,\"data\":{\"showPhoneData\":{\"showType\":2,\"showTips\":\"x\"}}}");
        idleUntil(() -> direct.success != null);
        assertEquals(before, latest());
    }

    @Test
    public void checkSuccessRejectsFailedCodesAndBadJson() {
        // Code 500 throws BRResponseException carrying msg. A body that is not JSON throws with
        // the analyse-failed string instead.
        Recorder listener = new Recorder(null);
        try {
            listener.checkSuccess("{\"code\":500,\"msg\":\"busy\"}");
            throw new AssertionError();
        } catch (BRResponseException e) {
            assertEquals("busy", e.getMessage());
        } catch (Throwable t) {
            throw new AssertionError(t);
        }
        try {
            listener.checkSuccess("oops");
            throw new AssertionError();
        } catch (Throwable t) {
            assertEquals(activity.getString(R.string.welvolor_analyze_failed), t.getMessage());
        }
    }

    @Test
    public void failuresToastButCanceled() {
        Recorder listener = new Recorder(null);
        // This is the overload that takes an IOException, called here with a null first argument.
        // The recorded failure shows that it forwards the exception's message to
        // onFailure(Throwable, String). A "Canceled" message shows no toast, while any other
        // message becomes the toast text.
        listener.onFailure(null, new IOException("Canceled"));
        idle();
        assertEquals("Canceled", listener.failure);
        assertNull(ShadowToast.getTextOfLatestToast());
        listener.onFailure(null, new IOException("timeout"));
        idle();
        assertEquals("timeout", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Covers the utilities: Http's form POST, its answers and failure value, delivered on the main
 * thread; Tick's single pending run; and the encoding, MD5 and input filters.
 */
package sdk.zhaosy.utils;

import static example.Drive.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private static String post(String url, String param) throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        // The Http constructor itself sends the request; the callback records its thread so that
        // post can require answers to arrive on the main looper's thread.
        new Http(url, param, answer -> {
            thread.set(Thread.currentThread());
            result.set(answer);
        });
        idleUntil(() -> result.get() != null);
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        return result.get();
    }

    @Test
    public void httpPostsTheFormAndAnswersErrorBodiesAndFailures() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The answer comes back without the newline that is in the served body.
            server.enqueue(new MockResponse().setBody("{\"status\":100,\n\"msg\":\"ok\"}"));
            server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"status\":500}"));
            assertEquals("{\"status\":100,\"msg\":\"ok\"}", post(server.url("/a").toString(), "x=1&y=%E4%B8%AD"));
            RecordedRequest request = server.takeRequest();
            assertEquals("POST", request.getMethod());
            assertEquals("application/x-www-form-urlencoded", request.getHeader("Content-Type"));
            assertEquals("x=1&y=%E4%B8%AD", request.getBody().readUtf8());
            // A 500 reply still yields its body and a null form is accepted; after shutdown the
            // connection fails and the answer is {}.
            assertEquals("{\"status\":500}", post(server.url("/b").toString(), null));
            server.shutdown();
            assertEquals("{}", post(server.url("/c").toString(), "x=1"));
        }
    }

    @Test
    public void tickKeepsOnePendingRunAndCancels() {
        AtomicInteger runs = new AtomicInteger();
        Tick tick = new Tick() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        };
        // The second start replaces the first: at 150 ms the 100 ms run has not happened, and the
        // only run comes at 200 ms, after which isRun is false.
        tick.start(100);
        tick.start(200);
        assertTrue(tick.isRun());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, runs.get());
        assertFalse(tick.isRun());
        // cancel drops the pending run, so the count stays at 1.
        tick.start(50);
        tick.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, runs.get());
    }

    @Test
    public void encodeDigestAndFilters() {
        // Form encoding turns a space into +, & into %26 and 中 into its three UTF-8 bytes in
        // percent form; MD5 gives lowercase hex.
        assertEquals("a+b%26c%E4%B8%AD", Utils.encode("a b&c中"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.MD5("abc"));
        // Usernames of 12 letters and digits pass, while 13, none or an underscore fail; passwords
        // of 20 pass, while 21 or a space fail.
        assertTrue(Utils.usernameFilter("abc123456789"));
        assertFalse(Utils.usernameFilter("abc1234567890"));
        assertFalse(Utils.usernameFilter(""));
        assertFalse(Utils.usernameFilter("ab_c"));
        assertTrue(Utils.passwordFilter("a1234567890123456789"));
        assertFalse(Utils.passwordFilter("a12345678901234567890"));
        assertFalse(Utils.passwordFilter("pass word"));
    }
}

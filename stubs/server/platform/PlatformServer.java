/*
 * Serves every path from one MockWebServer bound to the host and port of SdkSettings.apiUrl. An
 * answerOnce entry wins once for its path, then come the image directory and a fixed switch;
 * anything else is 404, and every answer is held 300 ms. geturl points all SDK URLs back at this
 * server, and /chat upgrades to a WebSocket whose listener answers sends, counts heartbeats and
 * closes on logout.
 */
package platform;

import com.welvolor.android.core.SdkSettings;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the SDK's servers, on MockWebServer at the config's apiUrl: the zhaosy platform
 * (geturl, upRole, the floating icon's images), its billing (pay: unpaid unless a test's own call
 * marks the order paid) and the customer-service chat (/sdk_chat_init and its WebSocket). A test's
 * own answers go through answerOnce. The login page's fixed https address reaches it through route().
 */
public class PlatformServer extends Dispatcher {
    static final String LOGIN_HOST = "api.game-platform.example";
    private static volatile PlatformServer current;
    private static boolean routed;

    public final MockWebServer server = new MockWebServer();
    private final Set<String> paidOrders = ConcurrentHashMap.newKeySet();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private final Set<WebSocket> chats = ConcurrentHashMap.newKeySet();
    public final AtomicInteger pings = new AtomicInteger();

    public static PlatformServer start() throws IOException {
        HttpUrl api = HttpUrl.get(SdkSettings.apiUrl("/"));
        PlatformServer platform = new PlatformServer();
        platform.server.setDispatcher(platform);
        platform.server.start(InetAddress.getByName(api.host()), api.port());
        current = platform;
        route();
        return platform;
    }

    /**
     * Sends the https requests for the login host to the running stand-in (once per JVM).
     */
    static synchronized void route() {
        if (routed) {
            return;
        }
        routed = true;
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!LOGIN_HOST.equals(url.getHost())) {
                    throw new IOException("no route to " + url.getHost());
                }
                return current.server.url(url.getFile()).url().openConnection();
            }
        });
    }

    /**
     * A test's own answer for the next request to path.
     */
    public void answerOnce(String path, MockResponse response) {
        answers.put(path, response);
    }

    /**
     * A test's own call: the billing stand-in reports this order as paid from now on.
     */
    public void markPaid(String order) {
        paidOrders.add(order);
    }

    /**
     * Closes the open chats, as a restarting server does.
     */
    public void closeChats() {
        for (WebSocket chat : chats) {
            chat.close(1001, "restart");
        }
        chats.clear();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    /**
     * Answers after a network's latency, as the real servers do: the SDK's screens open first.
     */
    @Override
    public MockResponse dispatch(RecordedRequest request) {
        return answer(request).setHeadersDelay(300, TimeUnit.MILLISECONDS);
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        MockResponse answer = answers.remove(path);
        if (answer != null) {
            return answer;
        }
        if (path.startsWith("/other/float/img/")) {
            return image(path.substring("/other/float/img/".length()));
        }
        switch (path) {
            case "/channel/geturl":
                String self = server.url("").toString().replaceAll("/$", "");
                return json("{\"status\":100,\"msg\":\"ok\",\"base_url\":\"" + self + "\",\"sdk_url\":\"" + self
                        + "\",\"down_url\":\"" + self + "/down\"}");
            case "/sdk/uprole":
                return json("{\"status\":100,\"msg\":\"ok\"}");
            case "/sdk/pay":
                String order = form(request, "order");
                return paidOrders.contains(order) ? json("{\"status\":100,\"msg\":\"paid\"}")
                        : json("{\"status\":201,\"msg\":\"unpaid\"}");
            case "/api/sdk_chat_init":
                String ws = server.url("/chat").toString().replaceFirst("^http", "ws");
                return json("{\"code\":200,\"msg\":\"ok\",\"data\":{\"webSocketUrl\":\"" + ws + "\",\"msgTemp\":{\"chatId\":\"chat-"
                        + form(request, "roleId") + "\",\"kfWSId\":\"kf-1\",\"roleWSId\":\"role-" + form(request, "roleId") + "\"}}}");
            case "/chat":
                return new MockResponse().withWebSocketUpgrade(new CustomerService());
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    /**
     * The customer-service side of the chat: answers each sent message, counts heartbeats, closes on logout.
     */
    class CustomerService extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            chats.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                JSONObject message = new JSONObject(text);
                if ("send".equals(message.getString("type"))) {
                    JSONObject reply = new JSONObject().put("type", "send").put("msgType", "text")
                            .put("chatId", message.getString("chatId")).put("sendId", message.getString("receiveId"))
                            .put("receiveId", message.getString("sendId")).put("datetime", System.currentTimeMillis() / 1000L)
                            .put("content", "客服已收到：" + message.getString("content"));
                    webSocket.send(reply.toString());
                } else if ("heartbeat".equals(message.getString("type"))) {
                    pings.incrementAndGet();
                } else if ("logout".equals(message.getString("type"))) {
                    webSocket.close(1000, "logout");
                }
            } catch (JSONException e) {
                webSocket.close(1003, "bad message");
            }
        }
    }

    /**
     * The floating icon's images: the placeholder PNGs beside this file.
     */
    private static MockResponse image(String name) {
        try (InputStream in = new FileInputStream("stubs/server/platform/" + name)) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().readFrom(in));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(404);
        }
    }

    static String form(RecordedRequest request, String name) {
        return HttpUrl.get("http://form/?" + request.getBody().clone().readUtf8()).queryParameter(name);
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }
}

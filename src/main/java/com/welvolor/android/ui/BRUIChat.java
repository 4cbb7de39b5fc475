/*
 * Runs a customer-service chat dialog. It first posts the role's id, name and server id to an init
 * endpoint, then opens an OkHttp WebSocket to the URL the reply returns and exchanges JSON frames
 * built from the reply's message template. Socket callbacks arrive off the main thread and are
 * posted to a Handler, which owns the list adapter, the send-button state, the ping loop and the
 * reconnect countdown. Shown and sent messages are saved to ChatHistory, and pageOffset tracks how
 * many rows are stored so pull-to-refresh can page older ones in 15 at a time. After a close or
 * failure, a system row counts down and connectWorker reopens the socket, waiting five seconds
 * longer on each attempt; hiding the dialog keeps the socket, while disconnect() logs out and
 * stops all timers.
 */
package com.welvolor.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import com.welvolor.android.R;
import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.core.SdkSettings;
import com.welvolor.android.data.ApiResult;
import com.welvolor.android.data.BRMessage;
import com.welvolor.android.data.WelvolorConstants;
import com.welvolor.android.error.BRResponseException;
import com.welvolor.android.event.BRHttpListener;
import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.utils.BRHashMap;
import com.welvolor.android.utils.BRJson;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRUtils;
import com.welvolor.android.utils.BRUtils.Worker;
import com.welvolor.android.utils.ChatHistory;
import com.welvolor.android.utils.HtmlImageGetter;
import com.welvolor.android.widget.BRListView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 交流人工客服
 */
public class BRUIChat extends BaseDialog implements TextWatcher {
    /**
     * Reconnect attempt counter: reset to 1 when the socket opens and on every init response,
     * multiplied by baseDelaySeconds in appendMessage and then incremented, so the first retry
     * waits 5 seconds, the second 10, the third 15.
     */
    private int messageSeq = 1;
    /**
     * Offset into stored history; it goes up by one for each message saved and by 15 on each
     * pull-to-refresh, and is passed to ChatHistory.load.
     */
    private int pageOffset = 0;
    private EditText messageInput;
    private TextView submitButton;
    private MessageAdapter adapter;
    private BRListView listView;
    /**
     * Current socket, replaced on every connect and nulled by disconnect(); onClosed and onFailure
     * compare against it to tell whether the reporting socket is still the live one.
     */
    private WebSocket webSocket;
    private String webSocketUrl;
    private final int baseDelaySeconds = 5;
    /**
     * True from onOpen's updateSendState(true, ...) until a close, failure or closed notice clears
     * it; it gates sending, the submit button and the ping loop.
     */
    private boolean connected = false;
    /**
     * Null until init succeeds; afterwards it is edited in place by every send and every received
     * message, so its peer ids always reflect the last conversation partner.
     */
    private JSONObject templateJson = null;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the dialog; every UI change from socket callbacks is routed through it.
     */
    private final Handler handler = new Handler();
    /**
     * Kept so schedulePing can remove the previous ping runnable before posting a new one.
     */
    private Worker ping;
    /**
     * Opens a fresh socket to webSocketUrl; it first runs on a new thread after init, and later as
     * the countdown's completion action.
     */
    private final Worker connectWorker = new Worker() {
        @Override
        public void onRunning() throws Exception {
            // A new client per connection; its 30-second protocol ping is separate from the
            // application-level ping message sent by schedulePing.
            OkHttpClient client = new OkHttpClient.Builder()
                    .pingInterval(30, TimeUnit.SECONDS)
                    .build();
            Request request = new Request.Builder().url(webSocketUrl).build();
            // newWebSocket returns at once; whether the connection works is reported later through
            // socketListener.
            webSocket = client.newWebSocket(request, socketListener);
        }
    };
    /**
     * When a countdown reaches zero it runs connectWorker, which is what turns a closed notice
     * into a reconnect.
     */
    private final MessageCountdown countdown = new MessageCountdown(connectWorker);
    /**
     * OkHttp calls these methods on its own threads, so anything touching views or the adapter is
     * posted to handler.
     */
    private final WebSocketListener socketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            BRLogger.d("%s", response);
            // A successful connection resets the backoff, so the next failure waits 5 seconds
            // again.
            messageSeq = 1;
            handler.post(new Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    // History is loaded only when the list is empty, so reconnecting does not
                    // prepend the same rows twice.
                    if (adapter.isEmpty()) {
                        List<BRMessage> items = ChatHistory.load(pageOffset, 15);
                        adapter.addHistory(items);
                    }

                    // Must come before sendMessage, which refuses and shows a closed notice while
                    // connected is false.
                    updateSendState(true, false);
                    String text = formatString(R.string.welvolor_chat_connected);
                    adapter.addMessage(BRMessage.createSystemMessage(text));

                    // 服务器标识用户登录
                    sendMessage("", BRMessage.Type.login, false);
                    // Posted to the list so the jump to the last row happens after it has laid out
                    // the new rows.
                    listView.post(new Worker() {
                        @Override
                        protected void onRunning() throws Throwable {
                            listView.setSelection(adapter.getCount() - 1);
                        }
                    });

                    // Runs after connected became true; schedulePing posts nothing otherwise.
                    schedulePing();
                }
            });
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            BRLogger.d("%s", text);
            handler.post(new Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    BRMessage message = BRJson.toBean(text, BRMessage.class);
                    // Only messages whose isOutgoing() is true are shown and saved; any other
                    // frame is logged above and dropped here.
                    if (message.isOutgoing()) {
                        // The received ids are swapped into the template, so the next sendMessage
                        // addresses whoever sent this message, in the same chat.
                        templateJson.put("receiveId", message.sendId);
                        templateJson.put("sendId", message.receiveId);
                        templateJson.put("chatId", message.chatId);
                        adapter.addMessage(message);
                        // The host listener is told only while the dialog is hidden, so it learns
                        // of messages the user cannot currently see.
                        if (!isShowing() && message.isOutgoing() && BRUtils.isNotEmpty(messageListener)) {
                            messageListener.onValue(message);
                        }

                        ChatHistory.save(message);
                        // Keeps the history offset in step with the row just saved, so the next
                        // page does not overlap it.
                        pageOffset++;
                    }
                }
            });
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            BRLogger.d("%s", bytes);
            // Binary frames are decoded as UTF-8 and handled exactly like text frames.
            onMessage(webSocket, bytes.string(StandardCharsets.UTF_8));
        }

        @Override
        public void onClosing(WebSocket webSocket, final int code, final String reason) {
            BRLogger.d("%d %s", code, reason);
            // Answers the peer's close handshake with the same code and reason.
            webSocket.close(code, reason);
            handler.post(new Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    // Only disables sending; the closed notice and reconnect come from onClosed.
                    updateSendState(false, false);
                }
            });
        }

        @Override
        public void onClosed(WebSocket webSocket, final int code, final String reason) {
            BRLogger.d("%d %s", code, reason);
            // a socket that disconnect() closed does not reconnect
            if (webSocket != BRUIChat.this.webSocket) {
                return;
            }
            // The notice goes through appendMessage, which also starts the reconnect countdown.
            handler.post(new Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    String text = formatString(R.string.welvolor_chat_closed, code);
                    appendMessage(BRMessage.createSystemMessage(text));
                }
            });
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            BRLogger.w(t);
            // a socket that disconnect() closed does not reconnect
            if (webSocket != BRUIChat.this.webSocket) {
                return;
            }
            // Cleared right away on the socket thread; appendMessage clears it again on the main
            // thread through updateSendState.
            connected = false;
            handler.post(new Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    // -1 stands in the closed text where onClosed passes the server's close code.
                    String text = formatString(R.string.welvolor_chat_closed, -1);
                    appendMessage(BRMessage.createSystemMessage(text));
                }
            });
        }
    };

    /**
     * May be null; it is checked before every use.
     */
    private final BRValueListener<BRMessage> messageListener;

    /**
     * 构造方法
     */
    public BRUIChat(WeltaNiaRole role, BRValueListener<BRMessage> listener) {
        // The overridden setContentView binds the views and creates the adapter, which must exist
        // before any init or socket callback touches them.
        setContentView(R.layout.welvolor_chat);
        setCanceledOnTouchOutside(false);
        messageListener = listener;
        setCancelable(true);
        // Asynchronous; the socket is opened only after the init reply arrives.
        requestInit(role);
        super.create();
    }

    /**
     * Cancels any pending ping, then while connected sends an application-level ping every 30
     * seconds; the runnable reposts itself and stops at the first run that finds connected false.
     */
    private void schedulePing() {
        handler.removeCallbacks(ping);
        if (connected) {
            handler.postDelayed(ping = new Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    if (connected) {
                        sendMessage("", BRMessage.Type.ping, false);
                        handler.postDelayed(this, 30000);
                    }
                }
            }, 30000);
        }
    }

    /**
     * 添加到列表
     */
    private void appendMessage(BRMessage message) {
        // If the last row is a system message with the same text, it is removed first, so repeated
        // closed notices during retries collapse into a single row.
        int index = adapter.getCount() - 1;
        if (index >= 0) {
            BRMessage last = adapter.getMessage(index);
            if (BRUtils.isNotEmpty(last) && last.isSystemMessage()) {
                if (TextUtils.equals(last.content, message.content)) {
                    adapter.removeAt(index);
                }
            }
        }

        adapter.addMessage(message);
        updateSendState(false, false);
        // With messageSeq 1 this starts a 5-second countdown; if one is already running, start is
        // ignored and the message just joins it, while messageSeq still advances.
        countdown.add(message).start(messageSeq * baseDelaySeconds);
        messageSeq++;
    }

    /**
     * 请求初始化接口
     */
    private void requestInit(final WeltaNiaRole role) {
        String url = SdkSettings.apiUrl(WelvolorConstants.ApiPath.SDK_CHAT_INIT);
        BRHashMap params = new BRHashMap().put("roleId", role.getRoleId())
                .put("roleName", role.getRoleName())
                .put("serverId", role.getServerId());
        // A reply goes to onInitResponse; a request failure opens an error dialog offering cancel
        // or retry.
        BRUtils.httpPost(url, params, new BRHttpListener() {
            @Override
            protected void onFailure(Throwable t, String text) {
                super.onFailure(t, text);
                showInitError(role, text);
            }

            @Override
            protected void onSuccess(String text) throws Throwable {
                ApiResult result = new ApiResult(text);
                onInitResponse(role, result);
            }
        });
    }

    /**
     * 显示错误
     */
    private void showInitError(final WeltaNiaRole role, String text) {
        // Cancel does nothing further; retry repeats the same init request.
        ErrorDialog.create(text)
                .setNegativeButton(R.string.welvolor_cancel_text, dialog -> noOp(dialog))
                .setPositiveButton(R.string.welvolor_retry_text, dialog -> retryInit(role, dialog))
                .showDialog();
    }

    /**
     * 重新请求服务器
     */
    private void retryInit(final WeltaNiaRole role, ErrorDialog dialog) {
        // Repeats the init request for the same role.
        requestInit(role);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * 处理服务器初始化结果
     */
    private void onInitResponse(WeltaNiaRole role, ApiResult result) throws Exception {
        // A new init resets the reconnect backoff.
        messageSeq = 1;
        if (result.isSuccess()) {
            webSocketUrl = result.getData().getString("webSocketUrl");
            templateJson = result.getData().getJSONObject("msgTemp");
            // Seeds the reply direction from the init data: receiveId starts as kfWSId and sendId
            // as roleWSId, until onMessage overwrites them.
            templateJson.put("receiveId", templateJson.get("kfWSId"))
                    .put("sendId", templateJson.get("roleWSId"));

            BRUISocket.getInstance().setActive(true);
            // The first connection runs on its own thread; later ones run from the countdown.
            new Thread(connectWorker).start();
        } else if (result.getCode() == 1099) {
            handler.postDelayed(new Worker() {
                @Override
                protected void onRunning() throws Throwable {
                    requestInit(role);
                }
            }, 30000);
        } else {
            throw new BRResponseException(result);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // Runs from the constructor, so every field bound here is set before init is requested.
        super.setContentView(layoutResId);
        listView = (BRListView) findViewById(R.id.brMessages);
        messageInput = (EditText) findViewById(R.id.brMessage);
        submitButton = (TextView) findViewById(R.id.brSubmit);

        adapter = new MessageAdapter(getOwnerContext());
        listView.setAdapter(adapter);
        messageInput.addTextChangedListener(this);
        BRUtils.setOnClick(submitButton, this);

        // Hides the keyboard on any list touch and returns false, so the list still receives the
        // event and scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                BRUtils.hideKeyboard(view);
                return false;
            }
        });

        listView.setRefreshListener(new BRListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // The offset is raised before loading, so each pull reads the next 15 older rows;
                // for example, offset 3 becomes 18.
                pageOffset += 15;
                final List<BRMessage> history = ChatHistory.load(pageOffset, 15);
                adapter.addHistory(history);
                listView.stopRefresh();

                listView.post(new Worker() {
                    @Override
                    protected void onRunning() throws Throwable {
                        // Selects the last prepended row, which sits just above the rows that were
                        // already on screen.
                        listView.setSelection(history.size() - 1);
                    }
                });
            }
        });

        listView.setRefreshLabels(R.string.welvolor_message_pull, R.string.welvolor_message_release,
                R.string.welvolor_message_loading);
        String text = formatString(R.string.welvolor_chat_text);
        setTitleText(text);
    }

    /**
     * Stores the connection flag and enables submit only when connected and the input holds text;
     * notEmpty false makes it re-read the input, so passing false never turns the button off by
     * itself.
     */
    private void updateSendState(boolean connected, boolean notEmpty) {
        this.connected = connected;
        if (!notEmpty) {
            notEmpty = BRUtils.isNotEmpty(messageInput.getText());
        }

        submitButton.setEnabled(this.connected && notEmpty);
        int id = submitButton.isEnabled() ? R.color.welvolor_theme : R.color.welvolor_gray;
        submitButton.setTextColor(getContext().getResources().getColor(id));
    }

    @Override
    protected void onLayoutParams(WindowManager.LayoutParams params) {
        super.onLayoutParams(params);
        int sw = BRUtils.screenWidth();
        int sh = BRUtils.screenHeight();

        // Width is the shorter screen side; on a 1080×2340 portrait screen the window is 1080 wide
        // and 1458 tall, docked at the bottom.
        params.width = Math.min(sw, sh);
        if (sh > sw) {
            // 竖屏
            params.windowAnimations = R.style.welvolor_bottom_in_out;
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            params.height = (int) (params.width * 1.35f);
        } else {
            // 横屏
            params.width += BRUtils.dpToPx(40.0f);
            if (BRUIFloating.getInstance().isOnLeft()) {
                params.windowAnimations = R.style.welvolor_left_in_out;
                params.gravity = Gravity.LEFT;
            } else {
                params.windowAnimations = R.style.welvolor_right_in_out;
                params.gravity = Gravity.RIGHT;
            }
        }
    }

    @Override
    public void showDialog() {
        super.show();
        // Records this dialog as the current one, which dismiss clears.
        currentDialog = this;
    }

    @Override
    public void cancel() {
        // Back and cancel are routed to dismiss, so the dialog is hidden and the socket and list
        // are kept.
        dismiss();
    }

    @Override
    public void dismiss() {
        currentDialog = null;
        // hide rather than a real dismiss, so the window, the adapter contents and the socket
        // survive until shown again.
        super.hide();
        // Brings the floating button back when the chat is hidden.
        AppContextHolder.getInstance().updateFloating(null, SdkSettings.isFloatingEnabled());
        BRUIFloating.getInstance().setShown(true);
    }

    public void disconnect() {
        // 发送注销消息
        if (BRUtils.isNotEmpty(webSocket) && connected) {
            sendMessage("", BRMessage.Type.logout, false);
            webSocket.close(1000, null);
            // Cleared before OkHttp reports the close, so onClosed and onFailure see a socket
            // other than the current one and post no notice and no reconnect.
            webSocket = null;
        }

        // Drops every pending runnable on the handler: the ping loop, countdown ticks and any
        // delayed init retry.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.brSubmit) {
            // The text is trimmed before sending; the button is enabled only while the input has
            // text.
            sendMessage(messageInput.getText().toString().trim(), BRMessage.Type.send, true);
        }
    }

    private static void noOp(ErrorDialog dialog) {
    }

    /**
     * Fills the shared template and sends it as one JSON frame; feedback true marks a user
     * message, which also hides the keyboard, clears the input, adds the row and saves it.
     */
    private void sendMessage(String text, BRMessage.Type type, boolean feedback) {
        if (feedback) {
            BRUtils.hideKeyboard(messageInput);
        }
        // While disconnected nothing is sent; a closed notice is added instead, even for ping,
        // login and logout.
        if (!connected) {
            String closedText = formatString(R.string.welvolor_chat_closed, -1, "");
            adapter.addMessage(BRMessage.createSystemMessage(closedText));
            return;
        }

        try {
            long time = System.currentTimeMillis();
            // wsId copies the current sendId; datetime is in seconds, so 123456789 ms becomes
            // 123456.
            templateJson.put("wsId", templateJson.get("sendId"));
            templateJson.put("datetime", time / 1000L);
            templateJson.put("msgType", "text");
            templateJson.put("type", type.type);
            templateJson.put("content", text);

            webSocket.send(templateJson.toString());

            if (feedback) {
                messageInput.setText("");
                BRMessage message = BRMessage.createSendMessage(text);
                adapter.addMessage(message);
                ChatHistory.save(message);
                pageOffset++;
            }
        } catch (Throwable e) {
            BRLogger.w(e);
            if (feedback) {
                text = e.getMessage();
                adapter.addMessage(BRMessage.createSystemMessage(text));
            }
        }
    }

    /**
     * View holder stored as the row view's tag. The message and the view can arrive in either
     * order, and render runs only once both are set.
     */
    private abstract static class ItemHolder {
        protected BRMessage message;
        private View itemView;

        static ItemHolder create(BRMessage message) {
            BRLogger.d("%s", message.type);
            // Messages whose isOutgoing() is true use the bubble layout; every other message uses
            // the event layout.
            if (message.isOutgoing()) {
                return new MessageHolder(message);
            }

            return new EventHolder(message);
        }

        /**
         * Runs before the subclass constructor body, while itemView is still null, so bind only
         * stores the message here.
         */
        private ItemHolder(BRMessage message) {
            bind(message);
        }

        void bind(BRMessage message) {
            this.message = message;
            if (BRUtils.isNotEmpty(itemView)) {
                render();
            }
        }

        void attachView(View itemView) {
            this.itemView = itemView;
            if (BRUtils.isNotEmpty(this.message)) {
                render();
            }
        }

        abstract int getLayoutId();

        /**
         * 将[message]绑定到[itemView]
         */
        abstract void render();
    }

    /**
     * URL span that is drawn without an underline.
     */
    static class LinkSpan extends URLSpan {
        public LinkSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Opens a link only on a short tap: ACTION_DOWN on a span records the time, and ACTION_UP
     * within the long-press timeout opens the URL; other actions go to Touch for scrolling.
     */
    static class LinkTouchMethod extends LinkMovementMethod {
        private long lastDownTime = 0;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
                return Touch.onTouchEvent(widget, buffer, event);
            }

            // Converts the touch point from view coordinates to layout coordinates by removing
            // padding and adding the scroll offset.
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off;

            // If the offset lookup throws, the event is consumed and nothing opens.
            try {
                off = layout.getOffsetForHorizontal(line, x);
            } catch (Throwable e) {
                BRLogger.w(e);
                return true;
            }
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            // With no span under the finger, Touch still handles the event and false is returned,
            // so the TextView's own handling continues.
            if (BRUtils.isEmpty(link)) {
                Touch.onTouchEvent(widget, buffer, event);
                return false;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                lastDownTime = SystemClock.uptimeMillis();
                return true;
            } else {
                long currentTime = SystemClock.uptimeMillis();
                long longPressDuration = ViewConfiguration.getLongPressTimeout();
                // For example, with a 500 ms timeout a 600 ms press is consumed without opening
                // anything.
                if (currentTime - lastDownTime > longPressDuration) {
                    return true;
                }

                ClickableSpan span = link[0];
                // Clickable spans that are not URLSpans open an empty string.
                String text = span instanceof URLSpan ? ((URLSpan) span).getURL() : "";
                BRUtils.openUrl(text);
            }

            return true;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = String.valueOf(s);
        // Keeps the current connection state and re-checks whether the input has text.
        updateSendState(connected, !BRUtils.isEmpty(text));
    }

    /**
     * Rows live in items, not in ArrayAdapter's own storage; getCount and getItem read items.
     */
    private class MessageAdapter extends ArrayAdapter {
        private String lastDateText = "";
        final LayoutInflater inflater;
        final List<BRMessage> items = new ArrayList<>();

        @Override
        public Object getItem(int position) {
            return getMessage(position);
        }

        public MessageAdapter(Context context) {
            super(context, 0);
            inflater = LayoutInflater.from(context);
        }

        private void addHistory(List<BRMessage> messages) {
            if (BRUtils.isNotEmpty(messages)) {
                // Older history is placed before the existing rows.
                items.addAll(0, messages);
                notifyDataSetChanged();
            }
        }

        private void addMessage(BRMessage message) {
            if (BRUtils.isNotEmpty(message)) {
                items.add(message);
                notifyDataSetChanged();
            }
        }

        private void removeAt(int index) {
            if (index >= 0 && index < items.size()) {
                items.remove(index);
                notifyDataSetChanged();
            }
        }

        private void insertDateHeader(BRMessage message, int index) {
            String dateText = BRUtils.formatDate(message.datetime * 1000L);
            if (TextUtils.equals(dateText, lastDateText)) {
                return;
            }

            lastDateText = dateText;
            if (index < 0) {
                if (getCount() > 0) {
                    BRMessage last = getMessage(getCount() - 1);
                    if (BRUtils.isNotEmpty(last) && !last.isExpired()) {
                        return;
                    }
                }

                items.add(BRMessage.createTimeMessage());
            } else {
                items.add(index, BRMessage.createTimeMessage());
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public BRMessage getMessage(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BRMessage message = getMessage(position);
            if (BRUtils.isNotEmpty(convertView)) {
                ItemHolder holder = (ItemHolder) convertView.getTag();
                if (TextUtils.equals(message.type, holder.message.type) &&
                        message.outgoing == holder.message.outgoing) {
                    holder.bind(message);
                } else {
                    convertView = null;
                }
            }

            if (BRUtils.isEmpty(convertView)) {
                ItemHolder holder = ItemHolder.create(message);
                convertView = inflater.inflate(holder.getLayoutId(), parent, false);
                holder.attachView(convertView);
                convertView.setTag(holder);
            }

            return convertView;
        }
    }

    /**
     * One countdown runs at a time. add queues messages, start is ignored while running, each tick
     * pushes the remaining seconds to every message's callback, and at zero the list is cleared
     * and onDone runs.
     */
    private class MessageCountdown {
        private boolean started = false;
        /**
         * Copy-on-write lets notifyMessages iterate while messages are added from other rows.
         */
        private final List<BRMessage> messages = new CopyOnWriteArrayList<>();
        private final Runnable onDone;

        public MessageCountdown(Runnable onDone) {
            this.onDone = onDone;
        }

        public MessageCountdown add(BRMessage message) {
            messages.add(message);
            return this;
        }

        private void notifyMessages(int seconds) {
            for (BRMessage message : messages) {
                if (BRUtils.isNotEmpty(message.callback)) {
                    String text = "";
                    // Zero gives an empty string, so the last tick shows no number.
                    if (seconds > 0) {
                        text += seconds;
                    }

                    message.callback.onValue(text);
                } else {
                    BRLogger.d("%d", seconds);
                }
            }
        }

        private void finish() {
            messages.clear();
            onDone.run();
        }

        private void tick(final int seconds) {
            notifyMessages(seconds);

            // Starting at 5 ticks 5, 4, 3, 2, 1, 0: six notifications over five seconds, then
            // onDone.
            if (seconds < 1) {
                started = false;
                finish();
            } else {
                handler.postDelayed(new Worker() {
                    @Override
                    protected void onRunning() {
                        tick(seconds - 1);
                    }
                }, 1000);
            }
        }

        public void start(int seconds) {
            if (!started) {
                started = true;
                tick(seconds);
            }
        }
    }

    /**
     * Renders chat bubbles: outgoing ones on the right with the user's avatar and role name,
     * others on the left as customer service.
     */
    private static class MessageHolder extends ItemHolder {
        private ImageView avatarLeft;
        private TextView contentView;
        private ImageView avatarRight;
        private TextView nicknameView;
        private TextView timeView;

        private MessageHolder(BRMessage message) {
            super(message);
        }

        @Override
        int getLayoutId() {
            return R.layout.welvolor_chat_item;
        }

        @Override
        void attachView(View itemView) {
            avatarLeft = (ImageView) itemView.findViewById(R.id.brAvatar1);
            contentView = (TextView) itemView.findViewById(R.id.brMessage);
            avatarRight = (ImageView) itemView.findViewById(R.id.brAvatar2);
            nicknameView = (TextView) itemView.findViewById(R.id.brNickname);
            timeView = (TextView) itemView.findViewById(R.id.brTime);
            super.attachView(itemView);
        }

        /**
         * Parses the content as HTML, then auto-links web and email addresses. Linkify removes
         * existing URLSpans, so the anchors collected beforehand are re-added as underline-free
         * LinkSpans over their original ranges.
         */
        private Spannable linkify(String html) {
            Spanned source = Html.fromHtml(html, new HtmlImageGetter(contentView), null);
            URLSpan[] spans = source.getSpans(0, source.length(), URLSpan.class);
            SpannableString result = new SpannableString(source);
            Linkify.addLinks(result, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

            for (URLSpan span : spans) {
                int start = source.getSpanStart(span);
                int end = source.getSpanEnd(span);

                LinkSpan newSpan = new LinkSpan(span.getURL());
                result.setSpan(newSpan, start, end, 0);
            }

            return result;
        }

        @Override
        void render() {
            int gravity;
            int drawable = R.drawable.welvolor_r4_gray50;
            int color = R.color.welvolor_444444;

            // Defaults for incoming messages; the outgoing branch swaps which avatar is visible.
            avatarLeft.setVisibility(View.VISIBLE);
            avatarRight.setVisibility(View.INVISIBLE);

            if (message.outgoing) {
                gravity = Gravity.END;
                drawable = R.drawable.welvolor_r4_theme;
                color = R.color.welvolor_white;
                avatarLeft.setVisibility(View.INVISIBLE);
                avatarRight.setVisibility(View.VISIBLE);
                avatarRight.setImageResource(R.drawable.welvolor_user);

                String nickname = SdkSettings.getRole().getRoleName();
                nicknameView.setText(nickname);
            } else {
                gravity = Gravity.START;
                avatarRight.setImageResource(R.drawable.welvolor_customer_service);
                nicknameView.setText(R.string.welvolor_chat_service);
            }

            contentView.setMovementMethod(new LinkTouchMethod());
            // Message time is stored in seconds and converted to milliseconds for formatting.
            timeView.setText(BRUtils.formatTime(message.datetime * 1000L));
            contentView.setBackgroundResource(drawable);
            contentView.setTextColor(contentView.getResources().getColor(color));
            ((LinearLayout) timeView.getParent()).setGravity(gravity);
            contentView.setText(linkify(message.content));
        }
    }

    /**
     * Single-text row for system and other non-bubble messages. render registers the holder as the
     * message's callback, so countdown ticks update its text.
     */
    private static class EventHolder extends ItemHolder implements BRValueListener<String> {
        private TextView textView;

        @Override
        public void onValue(String value) {
            setText(value);
        }

        private EventHolder(BRMessage message) {
            super(message);
        }

        @Override
        int getLayoutId() {
            return R.layout.welvolor_chat_event;
        }

        @Override
        void attachView(View itemView) {
            textView = (TextView) itemView.findViewById(R.id.brMessage);
            super.attachView(itemView);
        }

        @Override
        void render() {
            textView.setText(message.content);
            // Registering here means a recycled holder takes over callbacks for the message it now
            // shows.
            message.callback = this;
        }

        public void setText(String text) {
            // Content "X" with value "3" shows "X(3)", and at zero "X()".
            text = String.format("%s(%s)", message.content, text);
            textView.setText(text);
        }
    }
}

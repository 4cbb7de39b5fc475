/*
 * Singleton holding at most one BRUIChat. open reuses the chat while it is marked active and
 * otherwise builds a new one for the current role. close tears the chat down on logout. Incoming
 * messages are shown as short toasts.
 */
package com.welvolor.android.ui;

import com.welvolor.android.core.SdkSettings;
import com.welvolor.android.data.BRMessage;
import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.utils.BRUtils;

/**
 * 保持唯一的客服会话：打开、标记已连接、注销时关闭
 */
public class BRUISocket {
    private static final BRUISocket instance = new BRUISocket();
    private BRUIChat chat;
    private boolean active;

    public static BRUISocket getInstance() {
        return instance;
    }

    /**
     * Shows the chat; a new one for the current role when there is none or its init failed.
     */
    public void open() {
        // Until setActive(true) is called, every open builds a fresh chat, which picks up any role
        // set since the last one.
        if (chat == null || !active) {
            chat = new BRUIChat(SdkSettings.getRole(), new BRValueListener<BRMessage>() {
                @Override
                public void onValue(BRMessage message) {
                    BRUtils.shortToast(message.content);
                }
            });
        }
        chat.showDialog();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void close() {
        if (chat != null) {
            // Disconnects before dismissing, then drops the reference so that the next open starts
            // anew.
            chat.disconnect();
            chat.dismiss();
            chat = null;
        }
        active = false;
    }
}

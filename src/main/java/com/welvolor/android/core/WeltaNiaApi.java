/*
 * Singleton entry point for the game. Each call forwards to a single WeltaNiaChannel that is built
 * on first use. Results return through the BREventListener stored here, which channels read at the
 * moment a result arrives. The listener must therefore be set before any call that produces a
 * result.
 */
package com.welvolor.android.core;

import android.content.Intent;

import com.welvolor.android.bean.WeltaNiaPay;
import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.bean.WeltaNiaState;
import com.welvolor.android.event.BREventListener;
import com.welvolor.android.platform.WeltaNiaChannel;
import com.welvolor.android.utils.BRLogger;

/**
 * 游戏调用的接口，每个调用交给 welvolor_channel.json 指定的渠道
 */
public class WeltaNiaApi {
    private static final WeltaNiaApi instance = new WeltaNiaApi();
    private WeltaNiaChannel channel;
    private BREventListener eventListener;

    public static WeltaNiaApi getInstance() {
        return instance;
    }

    /**
     * Synchronized lazy creation, so the channel is built only once even if first calls race.
     */
    private synchronized WeltaNiaChannel channel() {
        if (channel == null) {
            try {
                channel = WeltaNiaChannel.create();
            } catch (Exception e) {
                BRLogger.e(e, "channel");
                // A failed creation is logged and rethrown unchecked; channel stays null, so the
                // next call tries to create it again.
                throw new IllegalStateException(e);
            }
        }
        return channel;
    }

    public void setEventListener(BREventListener eventListener) {
        this.eventListener = eventListener;
    }

    public BREventListener getEventListener() {
        return eventListener;
    }

    public void onInit() {
        channel().onProtocol();
    }

    public void onLogin() {
        // Passes isChange as false.
        channel().onLogin(false);
    }

    public void onUpRole(WeltaNiaRole role) {
        // Stored before forwarding, so the role is current even if the channel then fails.
        SdkSettings.setRole(role);
        channel().upRole(role);
    }

    public void onPay(WeltaNiaPay pay) {
        channel().pay(pay);
    }

    public void onLogout() {
        // The logout request itself carries a success state with an empty message.
        channel().onLogout(new WeltaNiaState(true, ""));
    }

    public void onExit() {
        channel().onExit();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        channel().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        channel().onActivityResult(requestCode, resultCode, data);
    }
}

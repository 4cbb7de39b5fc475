/*
 * Base class for each channel. WeltaNiaApi calls the public entry methods, and the subclass does
 * the channel's work in the abstract hooks. The subclass then calls the matching Success or
 * Failure method, which updates shared SDK state and reports to the game's BREventListener. Init
 * is chained after the protocol, because onProtocolEnd(true) calls onInit. Role results are
 * matched to calls through a FIFO queue, but only the latest payment is kept. Lifecycle listeners
 * registered here also receive the permission and activity results relayed from WeltaNiaApi.
 */
package com.welvolor.android.platform;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;

import com.welvolor.android.bean.WeltaNiaPay;
import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.bean.WeltaNiaState;
import com.welvolor.android.bean.WeltaNiaUser;
import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.core.SdkSettings;
import com.welvolor.android.core.WeltaNiaApi;
import com.welvolor.android.data.WelvolorConstants;
import com.welvolor.android.event.BREventListener;
import com.welvolor.android.event.BRLifecycleListener;
import com.welvolor.android.ui.BRUISocket;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 渠道基类：WeltaNiaApi 把调用交给渠道，渠道的结果经 BREventListener 回到游戏
 */
public abstract class WeltaNiaChannel {
    private final List<BRLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final Queue<WeltaNiaRole> roles = new ConcurrentLinkedQueue<>();
    private WeltaNiaPay pay;

    /**
     * The channel named in welvolor_channel.json.
     */
    public static WeltaNiaChannel create() throws Exception {
        JSONObject json = new JSONObject(BRUtils.readAsset(WelvolorConstants.CHANNEL_FILE));
        // The class name comes from the asset and needs a public no-argument constructor; any
        // parsing or reflection failure propagates to WeltaNiaApi.
        WeltaNiaChannel channel = (WeltaNiaChannel) Class.forName(json.getString("channel")).newInstance();
        // optString turns missing keys into empty strings.
        channel.setSdkCode(json.optString("sdkCode"), json.optString("sdkName"));
        return channel;
    }

    protected void setSdkCode(String sdkCode, String sdkName) {
        BRLogger.d("WELTANIA.SDK: %s %s", sdkCode, sdkName);
    }

    /**
     * Registers the listener for activity lifecycle callbacks and configuration changes on the
     * application; permission and activity results reach it through WeltaNiaApi.
     */
    public void addOnLifecycleListener(final BRLifecycleListener listener) {
        lifecycleListeners.add(listener);
        // Also registered directly with the application, so lifecycle callbacks bypass the list;
        // the list is used only for the relayed results.
        AppContextHolder.getInstance().registerActivityLifecycleCallbacks(listener);
        // Each listener gets its own ComponentCallbacks, which forwards configuration changes and
        // ignores low memory.
        AppContextHolder.getInstance().registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration config) {
                listener.onConfiguration(config);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BRLifecycleListener listener : lifecycleListeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (BRLifecycleListener listener : lifecycleListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Activity getActivity() {
        return AppContextHolder.getInstance().getCurrentActivity();
    }

    public String fmtNull(String text) {
        return BRUtils.fmtNull(text);
    }

    public String fmtNull(String text, String def) {
        return BRUtils.isEmpty(text) ? def : text;
    }

    private BREventListener listener() {
        return WeltaNiaApi.getInstance().getEventListener();
    }

    private static WeltaNiaState success() {
        return new WeltaNiaState(true, "");
    }

    private static WeltaNiaState failure(String msg) {
        return new WeltaNiaState(false, msg);
    }

    public abstract void onProtocol();

    public void onProtocolEnd(boolean accepted) {
        // The same state goes to onInit, so after acceptance the init hook always sees success.
        WeltaNiaState state = new WeltaNiaState(accepted, "");
        listener().onProtocolEnd(state);
        // A rejection stops here, with no init and no onInitFinished.
        if (accepted) {
            onInit(state);
        }
    }

    public abstract void onInit(WeltaNiaState state);

    public void onInitSuccess() {
        listener().onInitFinished(success());
    }

    public void onInitFailure(String msg) {
        listener().onInitFinished(failure(msg));
    }

    public abstract void onLogin(boolean isChange);

    public void onLoginSuccess(String uid) {
        // Stored first, because the floating check that follows needs a non-null user id.
        SdkSettings.setUserId(uid);
        AppContextHolder.getInstance().updateFloating(null, SdkSettings.isFloatingEnabled());
        listener().onLoginFinished(success(), new WeltaNiaUser(uid));
    }

    public void onLoginFailure(String msg) {
        listener().onLoginFinished(failure(msg), null);
    }

    /**
     * Keeps the role of this call for its result; results come in the order of the calls.
     */
    public void upRole(WeltaNiaRole role) {
        roles.add(role);
        onUpRole(success(), role);
    }

    public abstract void onUpRole(WeltaNiaState state, WeltaNiaRole role);

    public void onUpRoleSuccess() {
        // poll takes the oldest pending role: after calls for role A then role B, the first result
        // reports A. A result arriving with an empty queue reports null.
        listener().onUpRoleFinished(success(), roles.poll());
    }

    public void onUpRoleFailure(String msg) {
        listener().onUpRoleFinished(failure(msg), roles.poll());
    }

    /**
     * Keeps the pay of this call for its result.
     */
    public void pay(WeltaNiaPay pay) {
        // Only one pay is kept, so a second call before the first result replaces it and both
        // results report the newer pay.
        this.pay = pay;
        onPayment(success(), pay);
    }

    public abstract void onPayment(WeltaNiaState state, WeltaNiaPay pay);

    public void onPaymentSuccess() {
        listener().onPayFinished(success(), pay);
    }

    public void onPaymentFailure(String msg) {
        listener().onPayFinished(failure(msg), pay);
    }

    public abstract void onLogout(WeltaNiaState state);

    public void onLogoutSuccess() {
        // The user is cleared first, so isFloatingEnabled is false from here on; the button is
        // then hidden and any chat session is closed.
        SdkSettings.setUserId(null);
        AppContextHolder.getInstance().updateFloating(null, false);
        BRUISocket.getInstance().close();
        listener().onLogoutFinished(success());
    }

    public void onLogoutFailure() {
        listener().onLogoutFinished(failure(""));
    }

    /**
     * 默认直接退出
     */
    public void onExit() {
        // A subclass that asks for confirmation overrides this and calls onExitSuccess or
        // onExitCancel.
        onExitSuccess();
    }

    public void onExitSuccess() {
        listener().onExitFinished(success());
    }

    public void onExitCancel() {
        listener().onExitFinished(failure(""));
    }

    public abstract void onFloating(boolean visible);
}

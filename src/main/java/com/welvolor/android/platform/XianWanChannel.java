/*
 * Adapts the shared channel calls to zhaosySDK, which hands back an instance through its init
 * callback. That instance, kept in sdkInstance, serves login, role reporting and payment, so those
 * calls depend on the init callback having already run. Each SDK callback is turned into the base
 * class's success or failure report. Role and payment beans are flattened into the SDK's
 * positional arguments, with fallback values and a price conversion. Logout and exit never reach
 * the SDK, and the lifecycle callbacks only log.
 */
package com.welvolor.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.welvolor.android.bean.WeltaNiaPay;
import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.bean.WeltaNiaState;
import com.welvolor.android.event.BRLifecycleListener;
import com.welvolor.android.utils.BRJson;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRUtils;

import java.util.Arrays;

import sdk.zhaosy.sdk.zhaosySDK;

public class XianWanChannel extends WeltaNiaChannel implements BRLifecycleListener {
    static final String TAG = "闲玩";
    static final String FLAG = "brxw";
    /**
     * Null until the Init callback stores it. Login, role and payment dereference it without a
     * check, so calling them earlier throws NullPointerException.
     */
    private zhaosySDK sdkInstance;

    public XianWanChannel() {
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    @Override
    protected void setSdkCode(String sdkCode, String sdkName) {
        // Both arguments are replaced: the base class always receives FLAG and the fixed name
        // brxw_sdk.
        super.setSdkCode(FLAG, "brxw_sdk");
    }

    @Override
    public void onProtocol() {
        // The protocol step is reported as passed at once, with no SDK involvement.
        super.onProtocolEnd(true);
    }

    @Override
    public void onInit(WeltaNiaState state) {
        BRLogger.d("onInit...start...");
        // Init success is reported only when this callback fires; no failure path is wired here.
        zhaosySDK.Init(getActivity(), new zhaosySDK.ISDKInit() {
            @Override
            public void onInit(zhaosySDK sdk) {
                BRLogger.d("%s", sdk);
                sdkInstance = sdk;
                XianWanChannel.super.onInitSuccess();
            }
        });
        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean isChange) {
        BRLogger.d("onLogin...start...%s", String.valueOf(isChange));
        // Only a success callback exists. The SDK's id becomes the login id, and the name is only
        // logged.
        sdkInstance.login(new zhaosySDK.ISDKLogin() {
            @Override
            public void onSDK(String id, String name) {
                BRLogger.d("%s %s", id, name);
                XianWanChannel.super.onLoginSuccess(id);
            }
        });
        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(WeltaNiaState state, WeltaNiaRole weltaNiaRole) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(weltaNiaRole));
        String roleId = fmtNull(weltaNiaRole.getRoleId());
        String roleName = fmtNull(weltaNiaRole.getRoleName());
        // The server id goes through BRUtils.fmtLong and is then narrowed to int, keeping only the
        // low 32 bits of the long.
        int zoneId = (int) BRUtils.fmtLong(weltaNiaRole.getServerId());
        String zoneName = fmtNull(weltaNiaRole.getServerName());
        // Role events map to SDK codes: online gives 1, create 2 and offline 4. Every other event,
        // including levelUp, toParty, other, unknown or null, gives 3.
        int upgradeTime = weltaNiaRole.getRoleEvent() == WeltaNiaRole.Event.online ? 1
                : weltaNiaRole.getRoleEvent() == WeltaNiaRole.Event.create ? 2
                : weltaNiaRole.getRoleEvent() == WeltaNiaRole.Event.offline ? 4 : 3;
        int roleLevel = BRUtils.fmtInt(weltaNiaRole.getRoleLevel());
        int vipLevel = BRUtils.fmtInt(weltaNiaRole.getVipLevel());
        // Role power, not balance, is the value sent as current money, with "0" given to fmtNull
        // as its second argument.
        String currentMoney = fmtNull(weltaNiaRole.getRolePower(), "0");
        // The extra argument is an empty string, and the callback reports success whatever result
        // string comes back.
        sdkInstance.upRole(roleId, roleName, zoneId, zoneName, upgradeTime, roleLevel, vipLevel, currentMoney, "", new zhaosySDK.ISDKUpRole() {
            @Override
            public void onUpRole(String result) {
                BRLogger.d("%s", result);
                XianWanChannel.super.onUpRoleSuccess();
            }
        });
        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(WeltaNiaState state, WeltaNiaPay weltaNiaPay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(weltaNiaPay));
        // product_price 单位是【分】
        float pay = BRUtils.fmtInt(weltaNiaPay.getProductPrice()) / 100f;
        String server = fmtNull(weltaNiaPay.getServerId(), "1");
        String roleId = fmtNull(weltaNiaPay.getRoleId());
        String role = fmtNull(weltaNiaPay.getRoleName());
        String goodid = fmtNull(weltaNiaPay.getProductId());
        // The order number is passed in the paytime position.
        String paytime = fmtNull(weltaNiaPay.getOrderNum());
        sdkInstance.pay(pay, server, roleId, role, goodid, paytime, new zhaosySDK.ISDKPay() {
            @Override
            public void onPay(int status) {
                BRLogger.d("%d", status);
                // Status 100 counts as success; any other status is reported as a failure with an
                // empty message.
                if (status == 100) {
                    XianWanChannel.super.onPaymentSuccess();
                } else {
                    XianWanChannel.super.onPaymentFailure("");
                }
            }
        });
        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(WeltaNiaState state) {
        BRLogger.d("onLogout...start...");
        // Logout is reported successful at once, without calling the SDK. This call dispatches
        // virtually rather than through super.
        onLogoutSuccess();
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");
        // Exit is left entirely to the base class's implementation.
        super.onExit();
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean visible) {
        BRLogger.d("onFloating...start...%s", String.valueOf(visible));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        BRLogger.d("onActivityCreated...start...%s...%s", activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        BRLogger.d("onActivityStarted...start...%s", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        BRLogger.d("onActivityResumed...start...%s", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        BRLogger.d("onActivityPaused...start...%s", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        BRLogger.d("onActivityStopped...start...%s", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        BRLogger.d("onActivitySaveInstanceState...start...%s...%s", activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        BRLogger.d("onActivityDestroyed...start...%s", activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission and activity results are logged only and not passed to the SDK.
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration config) {
        BRLogger.d("onConfiguration...start...%s", config);
    }

}

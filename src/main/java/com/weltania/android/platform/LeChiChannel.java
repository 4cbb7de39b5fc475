/*
 * Adapts the shared channel calls (init, login, role reporting, payment, logout, exit, and
 * permission and activity results) to the WeltaNiaApi singleton, rebuilding each com.weltania bean
 * as its com.welvolor counterpart before passing it on. Outcomes do not come back as return
 * values. They arrive through the single onEvent listener, which turns each state into the
 * matching base-class success, failure or cancel report. That listener is installed only in
 * onInit, so results of calls made before onInit have no listener in this class. The constructor
 * registers the instance for lifecycle callbacks, most of which only log.
 */
package com.weltania.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.weltania.android.event.BRLifecycleListener;
import com.weltania.android.utils.BRJson;
import com.weltania.android.utils.BRLogger;
import com.welvolor.android.bean.WeltaNiaPay;
import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.bean.WeltaNiaState;
import com.welvolor.android.bean.WeltaNiaUser;
import com.welvolor.android.core.WeltaNiaApi;
import com.welvolor.android.event.BREventListener;

import java.util.Arrays;

/**
 * Adapter that forwards the shared channel calls to WeltaNiaApi and maps its results back onto the
 * base class. It registers itself for lifecycle callbacks.
 */
public class LeChiChannel extends WeltaNiaChannel implements BRLifecycleListener {
    /**
     * Display label, logged once by the constructor.
     */
    static final String TAG = "乐驰";
    /**
     * Code handed to the base class by setSdkCode in place of whatever code the caller passed.
     */
    static final String FLAG = "brlechi";

    /**
     * One listener for every WeltaNiaApi result. LeChiChannel.super calls the base implementation
     * directly, so an override in this class is skipped.
     */
    private final BREventListener onEvent = new BREventListener() {
        @Override
        public void onInitFinished(WeltaNiaState weltaNiaState) {
            // Every callback logs its raw arguments before translating the state.
            BRLogger.d("%s", weltaNiaState);
            if (weltaNiaState.isSuccess()) {
                LeChiChannel.super.onInitSuccess();
            } else {
                LeChiChannel.super.onInitFailure(weltaNiaState.getMsg());
            }
        }

        @Override
        public void onLoginFinished(WeltaNiaState weltaNiaState, WeltaNiaUser weltaNiaUser) {
            BRLogger.d("%s %s", weltaNiaState, weltaNiaUser);
            if (weltaNiaState.isSuccess()) {
                // Login success goes through LeChiChannel.this rather than super, so, unlike the
                // other branches, it dispatches virtually. The returned user's uid becomes the
                // login id, and weltaNiaUser is only dereferenced on success.
                LeChiChannel.this.onLoginSuccess(weltaNiaUser.getUid());
            } else {
                LeChiChannel.super.onLoginFailure(weltaNiaState.getMsg());
            }
        }

        @Override
        public void onPayFinished(WeltaNiaState weltaNiaState, WeltaNiaPay weltaNiaPay) {
            BRLogger.d("%s %s", weltaNiaState, weltaNiaPay);
            if (weltaNiaState.isSuccess()) {
                LeChiChannel.super.onPaymentSuccess();
            } else {
                // Payment and role failures report an empty message, while init and login failures
                // pass on weltaNiaState.getMsg().
                LeChiChannel.super.onPaymentFailure("");
            }
        }

        @Override
        public void onUpRoleFinished(WeltaNiaState weltaNiaState, WeltaNiaRole weltaNiaRole) {
            BRLogger.d("%s %s", weltaNiaState, weltaNiaRole);
            if (weltaNiaState.isSuccess()) {
                LeChiChannel.super.onUpRoleSuccess();
            } else {
                LeChiChannel.super.onUpRoleFailure("");
            }
        }

        @Override
        public void onLogoutFinished(WeltaNiaState weltaNiaState) {
            BRLogger.d("%s", weltaNiaState);
            if (weltaNiaState.isSuccess()) {
                LeChiChannel.super.onLogoutSuccess();
            } else {
                LeChiChannel.super.onLogoutFailure();
            }
        }

        @Override
        public void onExitFinished(WeltaNiaState weltaNiaState) {
            BRLogger.d("%s", weltaNiaState);
            if (weltaNiaState.isSuccess()) {
                // A state that is not a success is reported through onExitCancel; this handler has
                // no exit-failure path.
                LeChiChannel.super.onExitSuccess();
            } else {
                LeChiChannel.super.onExitCancel();
            }
        }

        @Override
        public void onProtocolEnd(WeltaNiaState state) {
            // The protocol result is reduced to its success flag.
            LeChiChannel.super.onProtocolEnd(state.isSuccess());
        }
    };

    public LeChiChannel() {
        // Registers with the base class's lifecycle listeners as soon as the object is built,
        // before onInit runs.
        addOnLifecycleListener(this);
        BRLogger.d("WELTANIA.CHANNEL: %s", TAG);
    }

    @Override
    protected void setSdkCode(String sdkCode, String sdkName) {
        // Both arguments are replaced: the base class always receives FLAG and the fixed name
        // brlechi_sdk.
        super.setSdkCode(FLAG, "brlechi_sdk");
    }

    @Override
    public void onProtocol() {
        // No agreement step is run through WeltaNiaApi here; the protocol is reported as passed at
        // once.
        super.onProtocolEnd(true);
    }

    @Override
    public void onInit(com.weltania.android.bean.WeltaNiaState state) {
        BRLogger.d("onInit...start...");
        // The listener is set before the init call, so the init result and every later result have
        // a handler. This is the only place onEvent is installed.
        WeltaNiaApi.getInstance().setEventListener(onEvent);
        WeltaNiaApi.getInstance().onInit();
        BRLogger.d("onInit....end....");
    }

    @Override
    public void onLogin(boolean isChange) {
        BRLogger.d("onLogin...start...%s", String.valueOf(isChange));
        // The login outcome arrives later through onLoginFinished.
        WeltaNiaApi.getInstance().onLogin();
        BRLogger.d("onLogin....end....");
    }

    @Override
    public void onUpRole(com.weltania.android.bean.WeltaNiaState state, com.weltania.android.bean.WeltaNiaRole weltaNiaRole) {
        BRLogger.d("onUpRole...start...%s", BRJson.toJson(weltaNiaRole));
        // The incoming bean is a com.weltania type and WeltaNiaApi takes the com.welvolor one. Their enums
        // are distinct types, so each constant is mapped by name. An event or gender not listed
        // keeps the new bean's default.
        WeltaNiaRole role = new WeltaNiaRole();
        // For example, a levelUp event maps to WeltaNiaRole.Event.levelUp, while a null event
        // matches no branch and leaves the new bean's default.
        if (weltaNiaRole.getRoleEvent() == com.weltania.android.bean.WeltaNiaRole.Event.unknown) {
            role.setRoleEvent(WeltaNiaRole.Event.unknown);
        } else if (weltaNiaRole.getRoleEvent() == com.weltania.android.bean.WeltaNiaRole.Event.online) {
            role.setRoleEvent(WeltaNiaRole.Event.online);
        } else if (weltaNiaRole.getRoleEvent() == com.weltania.android.bean.WeltaNiaRole.Event.create) {
            role.setRoleEvent(WeltaNiaRole.Event.create);
        } else if (weltaNiaRole.getRoleEvent() == com.weltania.android.bean.WeltaNiaRole.Event.levelUp) {
            role.setRoleEvent(WeltaNiaRole.Event.levelUp);
        } else if (weltaNiaRole.getRoleEvent() == com.weltania.android.bean.WeltaNiaRole.Event.toParty) {
            role.setRoleEvent(WeltaNiaRole.Event.toParty);
        } else if (weltaNiaRole.getRoleEvent() == com.weltania.android.bean.WeltaNiaRole.Event.offline) {
            role.setRoleEvent(WeltaNiaRole.Event.offline);
        } else if (weltaNiaRole.getRoleEvent() == com.weltania.android.bean.WeltaNiaRole.Event.other) {
            role.setRoleEvent(WeltaNiaRole.Event.other);
        }
        // A null gender likewise matches no branch.
        if (weltaNiaRole.getGender() == com.weltania.android.bean.WeltaNiaRole.Gender.unknown) {
            role.setGender(WeltaNiaRole.Gender.unknown);
        } else if (weltaNiaRole.getGender() == com.weltania.android.bean.WeltaNiaRole.Gender.male) {
            role.setGender(WeltaNiaRole.Gender.male);
        } else if (weltaNiaRole.getGender() == com.weltania.android.bean.WeltaNiaRole.Gender.female) {
            role.setGender(WeltaNiaRole.Gender.female);
        }
        // The remaining fields are copied one to one through chained setters that each return the
        // bean. Values go across exactly as read, with no formatting or defaults.
        role.setRoleId(weltaNiaRole.getRoleId())
                .setRoleLevel(weltaNiaRole.getRoleLevel())
                .setRoleName(weltaNiaRole.getRoleName())
                .setRolePower(weltaNiaRole.getRolePower())
                .setBalance(weltaNiaRole.getBalance())
                .setCreateTime(weltaNiaRole.getCreateTime())
                .setPartyId(weltaNiaRole.getPartyId())
                .setPartyName(weltaNiaRole.getPartyName())
                .setProfession(weltaNiaRole.getProfession())
                .setReincarnation(weltaNiaRole.getReincarnation())
                .setServerId(weltaNiaRole.getServerId())
                .setServerName(weltaNiaRole.getServerName())
                .setVipLevel(weltaNiaRole.getVipLevel())
        ;
        // The outcome comes back through onUpRoleFinished.
        WeltaNiaApi.getInstance().onUpRole(role);
        BRLogger.d("onUpRole....end....");
    }

    @Override
    public void onPayment(com.weltania.android.bean.WeltaNiaState state, com.weltania.android.bean.WeltaNiaPay weltaNiaPay) {
        BRLogger.d("onPayment...start...%s", BRJson.toJson(weltaNiaPay));
        // The caller's order number is carried in the extension info field, the only place it is
        // passed. Price, count and exchange rate go across unchanged, with no unit conversion.
        WeltaNiaPay sdkPay = new WeltaNiaPay().setExtInfo(weltaNiaPay.getOrderNum()).setProductId(weltaNiaPay.getProductId())
                .setProductName(weltaNiaPay.getProductName()).setProductDesc(weltaNiaPay.getProductDesc())
                .setProductCount(weltaNiaPay.getProductCount()).setProductPrice(weltaNiaPay.getProductPrice())
                .setCurrencyName(weltaNiaPay.getCurrencyName()).setExchangeRate(weltaNiaPay.getExchangeRate())
                .setRoleId(weltaNiaPay.getRoleId()).setRoleName(weltaNiaPay.getRoleName())
                .setServerId(weltaNiaPay.getServerId()).setServerName(weltaNiaPay.getServerName());
        // The outcome comes back through onPayFinished.
        WeltaNiaApi.getInstance().onPay(sdkPay);
        BRLogger.d("onPayment....end....");
    }

    @Override
    public void onLogout(com.weltania.android.bean.WeltaNiaState weltaNiaState) {
        BRLogger.d("onLogout...start...");
        // The outcome comes back through onLogoutFinished.
        WeltaNiaApi.getInstance().onLogout();
        BRLogger.d("onLogout....end....");
    }

    @Override
    public void onExit() {
        BRLogger.d("onExit...start...");
        // The outcome comes back through onExitFinished.
        WeltaNiaApi.getInstance().onExit();
        BRLogger.d("onExit....end....");
    }

    @Override
    public void onFloating(boolean visible) {
        // Only logs; nothing is forwarded to WeltaNiaApi.
        BRLogger.d("onFloating...start...%s", String.valueOf(visible));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Lifecycle callbacks only log; nothing about them reaches WeltaNiaApi.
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
        BRLogger.d("onRequestPermissionsResult...start...%d...%s...%s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
        // Unlike the other lifecycle callbacks, permission and activity results are passed on to
        // WeltaNiaApi.
        WeltaNiaApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BRLogger.d("onActivityResult...start...%d...%d...%s", requestCode, resultCode, data);
        WeltaNiaApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfiguration(Configuration config) {
        // Configuration changes are logged only.
        BRLogger.d("onConfiguration...start...%s", config);
    }

}

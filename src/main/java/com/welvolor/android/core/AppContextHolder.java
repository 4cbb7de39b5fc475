/*
 * Application subclass that tracks the foreground activity through lifecycle callbacks and exposes
 * both it and itself statically. instance is set only in onCreate, so the static accessors must
 * not run before it. The tracked activity is the context dialogs are built on and the place the
 * floating button is attached, and the button is refreshed on every resume.
 */
package com.welvolor.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.welvolor.android.ui.BRUIFloating;

/**
 * 应用上下文，记录当前的 Activity
 */
public class AppContextHolder extends Application implements Application.ActivityLifecycleCallbacks {
    private static AppContextHolder instance;
    private Activity currentActivity;

    public static AppContextHolder getInstance() {
        return instance;
    }

    /**
     * The current activity, else the application.
     */
    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.currentActivity != null ? instance.currentActivity : instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Shows or hides the floating button on the activity, or on the current one for null.
     */
    public void updateFloating(Activity activity, boolean visible) {
        if (activity != null) {
            // Null keeps the tracked activity, so callers that have none, such as login and
            // logout, toggle the button on the current one.
            currentActivity = activity;
        }
        BRUIFloating.getInstance().setShown(visible);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        updateFloating(activity, SdkSettings.isFloatingEnabled());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the tracked one, so a late
        // destroy of an older activity does not drop a newer one.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}

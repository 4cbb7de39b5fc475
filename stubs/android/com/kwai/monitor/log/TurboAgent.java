/*
 * Each call returns after a single debug log line.
 */
package com.kwai.monitor.log;

import android.util.Log;

/**
 * Stand-in for the ad monitoring SDK's TurboAgent: it only logs the calls.
 */
public class TurboAgent {
    public static void onAppActive() {
        Log.d("TurboAgent", "onAppActive");
    }

    public static void onRegister() {
        Log.d("TurboAgent", "onRegister");
    }
}

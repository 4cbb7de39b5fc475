/*
 * Returns after one debug log line tagged AppLog.
 */
package com.bytedance.applog;

import android.util.Log;

/**
 * Stand-in for the ad attribution SDK's AppLog: it only logs the call.
 */
public class AppLog {
    public static void setUserUniqueID(String id) {
        Log.d("AppLog", "setUserUniqueID " + id);
    }
}

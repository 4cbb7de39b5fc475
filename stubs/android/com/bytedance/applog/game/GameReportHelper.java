/*
 * Returns after one debug log line with the method and success flag.
 */
package com.bytedance.applog.game;

import android.util.Log;

/**
 * Stand-in for the ad attribution SDK's game event reporter: it only logs the call.
 */
public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        Log.d("GameReportHelper", "onEventRegister " + method + " " + success);
    }
}

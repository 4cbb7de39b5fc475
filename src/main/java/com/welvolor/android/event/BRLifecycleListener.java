/*
 * Registered via WeltaNiaChannel.addOnLifecycleListener. Lifecycle and configuration callbacks
 * arrive from the application itself. The three methods here run only when the game passes them
 * on.
 */
package com.welvolor.android.event;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle callbacks plus the results and configuration changes that the game hands on.
 */
public interface BRLifecycleListener extends Application.ActivityLifecycleCallbacks {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfiguration(Configuration config);
}

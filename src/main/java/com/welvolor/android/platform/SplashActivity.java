/*
 * Splash screen whose only addition is handing itself to BRUtils.toGameMain when the splash stops.
 */
package com.welvolor.android.platform;

import com.welvolor.android.utils.BRUtils;

import sdk.zhaosy.sdk.ZhaosySplashActivity;

public class SplashActivity extends ZhaosySplashActivity {

    @Override
    public void onSplashStop() {
        BRUtils.toGameMain(this);
    }

}

/*
 * Changes only the window layout: full height, docked to the side where the floating button was
 * last snapped, and reapplied on every show.
 */
package com.welvolor.android.ui;

import android.view.Gravity;
import android.view.WindowManager;

/**
 * 主页的另一种样式：停靠在浮动按钮所在的一边
 */
public class AlternateHomeDialog extends HomeDialog {
    @Override
    protected void onLayoutParams(WindowManager.LayoutParams params) {
        super.onLayoutParams(params);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = BRUIFloating.getInstance().isOnLeft() ? Gravity.LEFT : Gravity.RIGHT;
    }
}

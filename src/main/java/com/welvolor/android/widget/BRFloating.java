/*
 * An ImageView for the floating button; setIcon sets its picture from a Drawable.
 */
package com.welvolor.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 浮动按钮的图标
 */
public class BRFloating extends ImageView {
    public BRFloating(Context context) {
        super(context);
    }

    public void setIcon(Drawable icon) {
        setImageDrawable(icon);
    }
}

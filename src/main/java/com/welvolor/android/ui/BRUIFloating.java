/*
 * Process-wide floating button built on BaseFloating with the application context. It picks its
 * icon, shows itself only when SdkSettings enables floating, and chooses which home dialog a tap
 * opens.
 */
package com.welvolor.android.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.welvolor.android.R;
import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.core.SdkSettings;
import com.welvolor.android.widget.BRFloating;

/**
 * 浮动按钮视图
 */
public class BRUIFloating extends BaseFloating {
    /**
     * Created when the class loads, using AppContextHolder's application context, so that context
     * must already be available.
     */
    private static BRUIFloating instance = new BRUIFloating();

    public static BRUIFloating getInstance() {
        return instance;
    }

    private BRUIFloating() {
        this(AppContextHolder.getAppContext());
    }


    public BRUIFloating(Context context) {
        this(context, null);
    }

    public BRUIFloating(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BRUIFloating(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected BRFloating createFloating(Context context) {
        BRFloating floatingWidget = super.createFloating(context);
        try {
            // If the primary drawable cannot be loaded, the logo drawable is used.
            floatingWidget.setIcon(context.getDrawable(R.drawable.welvolor_floating));
        } catch (Throwable ign) {
            floatingWidget.setIcon(context.getDrawable(R.drawable.welvolor_logo_));
        }
        return floatingWidget;
    }

    @Override
    public synchronized void setShown(boolean visible) {
        // Showing requires the floating button to be enabled in settings.
        super.setShown(visible && SdkSettings.isFloatingEnabled());
    }

    @Override
    protected BaseDialog createDialog() {
        // The config decides between the alternate home dialog and the default one.
        boolean useAlternate = SdkSettings.getConfig().isAlternateHome();
        if (useAlternate) {
            return new AlternateHomeDialog();
        } else {
            return new HomeDialog();
        }
    }
}

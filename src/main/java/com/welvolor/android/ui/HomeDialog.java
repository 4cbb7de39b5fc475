/*
 * The dialog opened from the floating button. Its title shows the stored user id, and its service
 * button swaps it for the chat session.
 */
package com.welvolor.android.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.welvolor.android.R;
import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.core.SdkSettings;
import com.welvolor.android.utils.BRUtils;

/**
 * 浮动按钮的主页：当前用户和人工客服入口
 */
public class HomeDialog extends BaseDialog {
    public HomeDialog() {
        setContentView(R.layout.welvolor_home);
        setCanceledOnTouchOutside(true);
        // Formatted at construction, so a later login or logout does not change the title of an
        // open dialog.
        setTitleText(formatString(R.string.welvolor_home_user, SdkSettings.getUserId()));
        BRUtils.setOnClick(findViewById(R.id.brService), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.brService) {
            dismiss();
            BRUISocket.getInstance().open();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // super.onDismiss has just cleared currentDialog if it was this dialog. So the button
        // returns only when no other dialog has been shown since.
        if (currentDialog == null) {
            AppContextHolder.getInstance().updateFloating(null, SdkSettings.isFloatingEnabled());
        }
    }
}

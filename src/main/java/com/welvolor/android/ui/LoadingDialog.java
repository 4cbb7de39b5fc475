/*
 * Shows a dialog with the given message that the back key cannot cancel, so it stays up until the
 * caller dismisses it.
 */
package com.welvolor.android.ui;

import android.widget.TextView;

import com.welvolor.android.R;

/**
 * 加载中
 */
public class LoadingDialog extends BaseDialog {
    public LoadingDialog(String text) {
        setContentView(R.layout.welvolor_dialog_loading);
        setCancelable(false);
        ((TextView) findViewById(R.id.brMessage)).setText(text);
    }
}

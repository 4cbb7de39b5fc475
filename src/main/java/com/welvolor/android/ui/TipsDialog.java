/*
 * Shows a message dialog with one button. setTips fills in the text after construction. A click on
 * the button first runs the base dialog's click handling and then dismisses the dialog.
 */
package com.welvolor.android.ui;

import android.view.View;
import android.widget.TextView;

import com.welvolor.android.R;
import com.welvolor.android.utils.BRUtils;

/**
 * 提示，确定后关闭
 */
public class TipsDialog extends BaseDialog {
    public TipsDialog() {
        setContentView(R.layout.welvolor_dialog_tips);
        BRUtils.setOnClick(findViewById(R.id.brPositive), this);
    }

    public void setTips(String tips) {
        ((TextView) findViewById(R.id.brMessage)).setText(tips);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        dismiss();
    }
}

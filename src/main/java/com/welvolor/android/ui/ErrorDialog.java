/*
 * Modal error message with up to two buttons, each hidden until a setter gives it text and a
 * listener. The setters return this, and the caller shows the dialog. A press always dismisses
 * first, then notifies the pressed button's listener with the dialog itself.
 */
package com.welvolor.android.ui;

import android.view.View;
import android.widget.TextView;

import com.welvolor.android.R;
import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.utils.BRUtils;

/**
 * 错误提示，按钮按下后关闭并通知监听
 */
public class ErrorDialog extends BaseDialog {
    private final TextView negativeButton;
    private final TextView positiveButton;
    private BRValueListener<ErrorDialog> negativeListener;
    private BRValueListener<ErrorDialog> positiveListener;

    private ErrorDialog(String text) {
        setContentView(R.layout.welvolor_dialog_error);
        // Not cancelable, so the back key or an outside tap cannot close it; only a button can.
        setCancelable(false);
        ((TextView) findViewById(R.id.brMessage)).setText(text);
        negativeButton = (TextView) findViewById(R.id.brNegative);
        positiveButton = (TextView) findViewById(R.id.brPositive);
    }

    public static ErrorDialog create(String text) {
        return new ErrorDialog(text);
    }

    public ErrorDialog setNegativeButton(int textRes, BRValueListener<ErrorDialog> listener) {
        negativeListener = listener;
        show(negativeButton, textRes);
        return this;
    }

    public ErrorDialog setPositiveButton(int textRes, BRValueListener<ErrorDialog> listener) {
        positiveListener = listener;
        show(positiveButton, textRes);
        return this;
    }

    private void show(TextView button, int textRes) {
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
        BRUtils.setOnClick(button, this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        dismiss();
        // Any click other than the positive button goes to the negative listener, which stays null
        // if it was never set.
        BRValueListener<ErrorDialog> listener = v == positiveButton ? positiveListener : negativeListener;
        if (listener != null) {
            listener.onValue(this);
        }
    }
}

/*
 * Builds its view once, on the context BaseDialog picks. Each show re-reads network availability,
 * so reopening the same instance reflects the current state.
 */
package com.welvolor.android.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.welvolor.android.R;
import com.welvolor.android.utils.BRUtils;

/**
 * 网络检测：显示检测结果，关闭后返回
 */
public class ActionDialog extends BaseDialog {
    public ActionDialog() {
        setContentView(R.layout.welvolor_dialog_action);
        BRUtils.setOnClick(findViewById(R.id.brPositive), this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        ((TextView) findViewById(R.id.brMessage)).setText(BRUtils.isNetworkAvailable()
                ? R.string.welvolor_network_ok : R.string.welvolor_disconnect_error);
    }

    @Override
    public void onClick(View v) {
        // Any click dismisses, since the positive button is the only view wired to this listener.
        super.onClick(v);
        dismiss();
    }
}

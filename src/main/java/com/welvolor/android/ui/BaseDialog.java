/*
 * Base for the SDK's dialogs. Each dialog is created on AppContextHolder's current context and
 * applies its subclass's window sizing each time it starts. A static field tracks the dialog shown
 * most recently and is cleared when that dialog is dismissed. Subclasses override onClick, onShow
 * and onDismiss, which this class registers as its own listeners. They must call super.onDismiss
 * to keep currentDialog correct, and should use display from off the main thread.
 */
package com.welvolor.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welvolor.android.R;
import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.utils.BRUtils;

/**
 * 对话框基类，显示在当前的 Activity 上
 */
public class BaseDialog extends Dialog implements View.OnClickListener, DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener {
    /**
     * Static and shared by every dialog; HomeDialog checks it on dismiss to learn whether another
     * dialog has taken over.
     */
    protected static BaseDialog currentDialog;
    private final Context ownerContext;

    public BaseDialog() {
        // The context is fixed at construction, so a dialog built while no activity is tracked
        // uses the application.
        this(AppContextHolder.getContext());
    }

    public BaseDialog(Context context) {
        super(context);
        ownerContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is its own show and dismiss listener; replacing either listener skips these
        // hooks.
        setOnShowListener(this);
        setOnDismissListener(this);
    }

    public Context getOwnerContext() {
        return ownerContext;
    }

    protected String formatString(int res, Object... args) {
        return getContext().getString(res, args);
    }

    protected void setTitleText(String text) {
        TextView title = (TextView) findViewById(R.id.brTitle);
        title.setText(text);
    }

    /**
     * Lets a dialog size and place its window; applied each time it is shown.
     */
    protected void onLayoutParams(WindowManager.LayoutParams params) {
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        onLayoutParams(params);
        getWindow().setAttributes(params);
    }

    public void showDialog() {
        show();
        // Set only after show returns, so if show throws, currentDialog keeps the previous dialog.
        currentDialog = this;
    }

    /**
     * showDialog on the main thread.
     */
    public void display() {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() {
                showDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the current dialog clears the field, so dismissing an older dialog leaves a newer
        // one in place.
        if (currentDialog == this) {
            currentDialog = null;
        }
    }
}

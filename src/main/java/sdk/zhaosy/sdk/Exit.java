/*
 * Confirmation screen for leaving the game: onCreate shows an alert whose OK button ends the whole
 * process with System.exit. With isShowCancel true, it also offers a cancel button and closes its
 * hosting activity when dismissed. Otherwise it cannot be cancelled, and only OK leaves it.
 */
package sdk.zhaosy.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import sdk.zhaosy.activity.ISDKActivity;

public class Exit extends ISDKActivity {
    private zhaosySDK sdk;
    private String title;
    private String msg;
    /**
     * The four-argument constructor keeps this false, so that form always gets the no-cancel
     * dialog.
     */
    private Boolean isShowCancel = false;

    public Exit(Context context, zhaosySDK sdk,String title, String msg, Boolean isShowCancel) {
        super(context);
        this.sdk=sdk;
        this.title = title;
        this.msg = msg;
        this.isShowCancel = isShowCancel;
    }

    public Exit(Context context, zhaosySDK sdk, String title, String msg) {
        super(context);
        this.sdk=sdk;
        this.title = title;
        this.msg = msg;
    }

    @Override
    protected void onCreate() {
        if (isShowCancel) {
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
                    .setMessage(msg).setNeutralButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).create();
            // The key listener consumes only the search key; other keys, including back, reach the
            // dialog's normal handling.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode==KeyEvent.KEYCODE_SEARCH;
                }
            });
            // Finishing on dismiss, whether by cancel or back, removes the otherwise empty host
            // activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title)
                    .setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            System.exit(0);
                        }
                    }).create();
            // Not cancelable, so back cannot close it, and the empty host activity stays
            // underneath until OK exits.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode==KeyEvent.KEYCODE_SEARCH;
                }
            });
            dialog.show();
        }
    }
}

/*
 * OkHttp callback base that shows an optional loading dialog, moves each result to the main
 * thread, and passes the body to onSuccess or an error to onFailure(Throwable, String). A response
 * goes through handleResponse, which rewrites empty arrays. It then tries a phone tips dialog
 * before the normal onSuccess path, and if that path throws, an HTML error page is tried before
 * onFailure. Exceptions while reading the body are routed to the network onFailure path.
 * Subclasses override onSuccess, may call checkSuccess to parse and validate the API result, and
 * may override onFailure, whose default shows a toast.
 */
package com.welvolor.android.event;

import android.content.DialogInterface;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import com.welvolor.android.R;
import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.data.ApiResult;
import com.welvolor.android.error.BRResponseException;
import com.welvolor.android.ui.ActionDialog;
import com.welvolor.android.ui.ErrorDialog;
import com.welvolor.android.ui.LoadingDialog;
import com.welvolor.android.ui.TipsDialog;
import com.welvolor.android.utils.BRLogger;
import com.welvolor.android.utils.BRUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BRHttpListener implements Callback {
    private LoadingDialog loadingDialog;

    public BRHttpListener() {
        this((String) null);
    }

    /**
     * A non-empty text creates and shows a dialog at once; null or empty text means no dialog, and
     * every later dialog call is skipped.
     */
    public BRHttpListener(String loadingText) {
        if (BRUtils.isNotEmpty(loadingText)) {
            loadingDialog = new LoadingDialog(loadingText) ;
            loadingDialog.display();
        }
    }

    /**
     * Uses a dialog the caller passes in; it is dismissed when the response or failure arrives.
     */
    public BRHttpListener(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }

    protected void dismissLoading() {
        if (BRUtils.isNotEmpty(loadingDialog) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        if (BRUtils.isNotEmpty(loadingDialog)) {
            loadingDialog.hide();
        }
    }

    public void showLoading() {
        if (BRUtils.isNotEmpty(loadingDialog)) {
            loadingDialog.show();
        }
    }

    private String getString(int res) {
        return AppContextHolder.getContext().getString(res);
    }

    /**
     * Returns false and shows an offline dialog when no network is available, so the caller should
     * not send the request; the retry button runs retryListener. The detect button hides the error
     * dialog, shows an ActionDialog, and shows the error dialog again once that closes.
     */
    public boolean checkNetwork(final BRValueListener<ErrorDialog> retryListener) {
        if (!BRUtils.isNetworkAvailable()) {
            hideLoading();
            if (BRUtils.isNotEmpty(loadingDialog)) {
                loadingDialog.dismiss();
            }
            ErrorDialog.create(BRUtils.isMiDevice()
                    ? getString(R.string.welvolor_mi_disconnect) : getString(R.string.welvolor_disconnect_error))
                    .setNegativeButton(R.string.welvolor_detect_text, new BRValueListener<ErrorDialog>() {
                        @Override
                        public void onValue(ErrorDialog dialog) {
                            onDetect(dialog);
                        }

                        public void onDetect(final ErrorDialog dialog) {
                            dialog.hide();
                            showDialogAfterDismiss(dialog);
                        }
                    }).setPositiveButton(R.string.welvolor_retry_text, retryListener).display();
            return false;
        }
        return true;
    }

    /**
     * The error dialog comes back only after the action dialog is dismissed.
     */
    private void showDialogAfterDismiss(final ErrorDialog dialog) {
        new ActionDialog() {
            @Override
            public void onDismiss(DialogInterface di) {
                super.onDismiss(di);
                dialog.show();
            }
        }.display();
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                dismissLoading();
            }
        });
        try {
            handleResponse(response);
        } catch (final Throwable throwable) {
            BRLogger.w(throwable);
            onFailure(call, new IOException(throwable));
        }
    }

    /**
     * The body is read here, off the main thread, because an OkHttp body can be read only once;
     * the resulting string is then handed to the main thread.
     */
    protected void handleResponse(Response response) throws Throwable {
        // empty JSON arrays are read as null
        final String body = response.body().string()
                .replaceAll("\\[]", "null");

        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                // When the phone tips dialog is shown, onSuccess waits until that dialog closes,
                // so it runs once either way.
                if (!BRHttpListener.this.handleShowPhone(body)) {
                    BRHttpListener.this.onSuccess(body);
                }
            }

            @Override
            protected void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                if (!BRHttpListener.this.handleHtmlError(body, throwable)) {
                    BRHttpListener.this.onFailure(throwable, throwable.getMessage());
                }
            }
        });
    }

    private boolean handleHtmlError(String body, final Throwable t) {
        // A body containing <h1>Not Found</h1> gives the dialog text Not Found; only the first
        // heading is used.
        Matcher matcher = Pattern.compile("<h1>([^<]+)</h1>").matcher(body);
        if (matcher.find()) {
            ErrorDialog.create(matcher.group(1))
                    .setPositiveButton(R.string.welvolor_close_text, dialog -> onCloseFailure(t, dialog))
                    .display();
            return true;
        }
        return false;
    }

    private void onCloseFailure(Throwable t, ErrorDialog dialog) {
        onFailure(t, t.getMessage());
    }

    /**
     * Returns true only when data.showPhoneData holds an int showType and a string showTips and
     * showType is not 2. Missing keys, bad JSON or type 2 throw and give false, so the caller goes
     * on to onSuccess.
     */
    private boolean handleShowPhone(final String body) {
        try {
            JSONObject showPhoneData = new JSONObject(BRUtils.fmtNull(body))
                    .getJSONObject("data")
                    .getJSONObject("showPhoneData");
            final int showType = showPhoneData.getInt("showType");
            final String showTips = showPhoneData.getString("showTips");
            // type 2 shows no tips; fall back to normal handling
            if (showType == 2) {
                throw new RuntimeException();
            }
            new TipsDialog() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Only showType 1 lets the user cancel the tips; other shown types such as 0
                    // or 3 cannot be cancelled.
                    setCancelable(showType == 1);
                    setTips(showTips);
                    super.onShow(dialog);
                }

                @Override
                public void dismiss() {
                    // onSuccess runs once the tips dialog goes away, and any exception it throws
                    // is sent to onFailure here.
                    super.dismiss();
                    try {
                        BRHttpListener.this.onSuccess(body);
                    } catch (Throwable throwable) {
                        BRHttpListener.this.onFailure(throwable, throwable.getMessage());
                    }
                }
            }.display();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public final void onFailure(Call call, final IOException e) {
        BRUtils.mainThread(new BRUtils.Worker() {
            @Override
            protected void onRunning() throws Throwable {
                dismissLoading();
                BRHttpListener.this.onFailure(e, BRUtils.getErrorMessage(e));
            }

            @Override
            protected void onFailure(Throwable throwable) {
                // If the subclass onFailure itself throws, the loading dialog is still closed.
                dismissLoading();
                super.onFailure(throwable);
            }
        });
    }

    /**
     * Throws BRResponseException when the result is not a success, and a plain Throwable with a
     * localized message when the text is not valid JSON, after logging the raw text.
     */
    protected ApiResult checkSuccess(String response) throws Throwable {
        try {
            ApiResult api = new ApiResult(response);
            if (!api.isSuccess()) {
                throw new BRResponseException(api);
            }
            return api;
        } catch (JSONException e) {
            BRUtils.logText(response);
            BRLogger.e(e, "Parsing failed");
            throw new Throwable(getString(R.string.welvolor_analyze_failed));
        }
    }

    protected void onFailure(Throwable throwable, String error) {
        // An error text of exactly "Canceled" shows no toast but is still logged.
        if (!TextUtils.equals(error, "Canceled")) {
            BRUtils.shortToast(error);
        }
        BRLogger.w(throwable, "Response error");
    }

    /**
     * Does nothing by default; anything thrown here goes through handleHtmlError and then
     * onFailure.
     */
    protected void onSuccess(String response) throws Throwable {

    }
}

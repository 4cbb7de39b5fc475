/*
 * Static helpers used across the SDK: emptiness tests, lenient number parsing, date text, asset
 * reading, screen metrics, network checks, form posts and main-thread dispatch. httpPost sends
 * through one shared OkHttpClient and lets the listener gate each post on connectivity. UI work
 * such as toasts goes through mainThread wrapped in a Worker, so an exception inside is logged
 * rather than thrown.
 */
package com.welvolor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.core.SdkSettings;
import com.welvolor.android.event.BRHttpListener;
import com.welvolor.android.event.BRValueListener;
import com.welvolor.android.ui.ErrorDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 工具方法
 */
public class BRUtils {
    /**
     * One client serves every post, so its connection pool and threads are shared.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Null, an empty text, collection, map or array.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        } else if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        } else if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        } else if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        } else if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    public static String fmtNull(String text) {
        return text == null ? "" : text;
    }

    public static int fmtInt(String text) {
        return (int) fmtLong(text);
    }

    /**
     * Trims the text and maps null or unparsable text to 0: " 42 " gives 42 and "4.2" gives 0.
     * fmtInt narrows this result to int.
     */
    public static long fmtLong(String text) {
        try {
            return Long.parseLong(fmtNull(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Each call builds a new formatter, because SimpleDateFormat is not thread-safe; the default
     * time zone applies.
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    /**
     * Reads the whole asset as UTF-8 in 4 KB chunks; on an I/O error it logs the asset name and
     * returns null.
     */
    public static String readAsset(String name) {
        try (InputStream in = AppContextHolder.getAppContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            BRLogger.e(e, name);
            return null;
        }
    }

    /**
     * 打开游戏主界面（配置中的 gameActivity）
     */
    public static void toGameMain(Activity activity) {
        try {
            // The class name comes from the config, so a wrong name only logs an error and opens
            // nothing.
            Class<?> game = Class.forName(SdkSettings.getConfig().getGameActivity());
            activity.startActivity(new Intent(activity, game));
        } catch (ClassNotFoundException e) {
            BRLogger.e(e, "gameActivity");
        }
    }

    /**
     * POSTs the form after listener.checkNetwork, whose retry posts it again.
     */
    public static void httpPost(final String url, final BRHashMap params, final BRHttpListener listener) {
        // checkNetwork decides whether to send now. The callback it receives retries by calling
        // httpPost again with the same arguments, which repeats the check.
        boolean online = listener.checkNetwork(new BRValueListener<ErrorDialog>() {
            @Override
            public void onValue(ErrorDialog dialog) {
                httpPost(url, params, listener);
            }
        });
        if (online) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values become empty strings and other values go through String.valueOf, so
                // {a=1, b=null} posts a=1&b=.
                form.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
            // The response reaches the listener on OkHttp's background threads, not on the main
            // thread.
            HTTP.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(listener);
        }
    }

    public static void openUrl(String url) {
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a Context that is
        // not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getContext().startActivity(intent);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int screenWidth() {
        return AppContextHolder.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return AppContextHolder.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * For example, 48 dp at density 2.0 gives 96 px.
     */
    public static float dpToPx(float dp) {
        return dp * AppContextHolder.getAppContext().getResources().getDisplayMetrics().density;
    }

    public static void setOnClick(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isMiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void shortToast(final String text) {
        mainThread(new Worker() {
            @Override
            protected void onRunning() {
                // Toasts must be created on the main thread, which is why the call goes through
                // mainThread.
                Toast.makeText(AppContextHolder.getAppContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getErrorMessage(Throwable throwable) {
        // When the message is null or empty it falls back to toString, which names at least the
        // exception class.
        return isNotEmpty(throwable.getMessage()) ? throwable.getMessage() : throwable.toString();
    }

    public static void logText(String text) {
        // Passing the text as the argument keeps any percent sign in it from acting as a format
        // directive.
        BRLogger.d("%s", text);
    }

    /**
     * Runs the worker on the main thread: at once when already there, else posted.
     */
    public static void mainThread(Worker worker) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            worker.run();
        } else {
            // Otherwise a Handler on the main looper queues the worker behind the current
            // main-thread message.
            new Handler(Looper.getMainLooper()).post(worker);
        }
    }

    /**
     * A task whose failure is handed to onFailure, which logs it.
     */
    public abstract static class Worker implements Runnable {
        @Override
        public final void run() {
            // run is final, so every subclass gets this catch, and Errors reach onFailure as well
            // as exceptions.
            try {
                onRunning();
            } catch (Throwable throwable) {
                onFailure(throwable);
            }
        }

        protected abstract void onRunning() throws Throwable;

        protected void onFailure(Throwable throwable) {
            BRLogger.w(throwable);
        }
    }
}

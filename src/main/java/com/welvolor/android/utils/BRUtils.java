package com.welvolor.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.welvolor.android.core.AppContextHolder;
import com.welvolor.android.core.SdkSettings;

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

/**
 * 工具方法
 */
public class BRUtils {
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

    public static long fmtLong(String text) {
        try {
            return Long.parseLong(fmtNull(text).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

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
            Class<?> game = Class.forName(SdkSettings.getConfig().getGameActivity());
            activity.startActivity(new Intent(activity, game));
        } catch (ClassNotFoundException e) {
            BRLogger.e(e, "gameActivity");
        }
    }

    /**
     * Runs the worker on the main thread: at once when already there, else posted.
     */
    public static void mainThread(Worker worker) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            worker.run();
        } else {
            new Handler(Looper.getMainLooper()).post(worker);
        }
    }

    /**
     * A task whose failure is handed to onFailure, which logs it.
     */
    public abstract static class Worker implements Runnable {
        @Override
        public final void run() {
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

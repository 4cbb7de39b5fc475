/*
 * Shows a launch splash that, on the first start, can require the user to accept a privacy and
 * user agreement dialog before continuing. Otherwise it waits two seconds. Either way it calls the
 * subclass's onSplashStop and then finishes. A boolean in the "ZSY_FIRST_START" preferences
 * records that the first start is over. META_INF supplies the settings, reading the Walle channel
 * values first and then an entry under META-INF/ inside the installed APK.
 */
package sdk.zhaosy.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.meituan.android.walle.WalleChannelReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Subclasses supply onSplashStop, which runs exactly once when the splash ends by either path.
 */
public abstract class ZhaosySplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstStart();
    }


    /**
     * 是否显示隐私协议
     */
    public void isFirstStart() {
        // Any value at all for zhaosy_privacy_show, even "0", counts as showing the dialog; only a
        // missing entry gives 0. A missing gameId also forces it on.
        String gameId = META_INF(this, "zhaosy_gameid");
        int zhaosy_privacy_show = META_INF(this, "zhaosy_privacy_show")==null?0:1;
        if(gameId == null) zhaosy_privacy_show = 1;
        String zhaosy_url_yonghu =META_INF(this, "zhaosy_url_yonghu");
        if(zhaosy_url_yonghu == null) zhaosy_url_yonghu = "http://page.game-portal.example/active/gameAndDown?agreement_id=2&agent_id=99104";
        String zhaosy_url_yinsi =META_INF(this, "zhaosy_url_yinsi");
        if(zhaosy_url_yinsi == null) zhaosy_url_yinsi = "http://page.game-portal.example/active/gameAndDown?agreement_id=1&agent_id=99104";
        final String finalUrl_yinsi = zhaosy_url_yinsi;
        final String finalUrl_yonghu = zhaosy_url_yonghu;

        final SharedPreferences prefs = getSharedPreferences("ZSY_FIRST_START",
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reads as a first start.
        boolean isFirstStart = prefs.getBoolean("FIRST_START", true);
        if (isFirstStart && zhaosy_privacy_show == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final AlertDialog dialog;
            String packname = getPackageName();
            Resources resources = getResources();
            // The layout and view ids are looked up by name in the host package's resources, so
            // the host app must ship zsy_dialog_privacy_show and the four view ids.
            final View view = LayoutInflater.from(this).inflate(resources.getIdentifier("zsy_dialog_privacy_show", "layout", packname), null);
            builder.setView(view);
            // Not cancelable, so back or a tap outside cannot close it; only but_ok leaves the
            // splash.
            builder.setCancelable(false);
            builder.create();
            dialog = builder.show();

            /* 设置透明背景 */
            Window dialogWindow = dialog.getWindow();
            View decorView = dialogWindow.getDecorView();
            // Clearing the decor background leaves only the inflated layout's own background
            // visible.
            decorView.setBackground(null);

            TextView but_ok = (TextView) view.findViewById(resources.getIdentifier("but_ok", "id", packname));
            TextView but_return = (TextView) view.findViewById(resources.getIdentifier("but_return", "id", packname));
            TextView YongHu = (TextView) view.findViewById(resources.getIdentifier("YongHu", "id", packname));
            YongHu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            YongHu.getPaint().setAntiAlias(true);// 抗锯齿
            TextView YinSi = (TextView) view.findViewById(resources.getIdentifier("YinSi", "id", packname));
            YinSi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            YinSi.getPaint().setAntiAlias(true);// 抗锯齿

            but_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is saved before onSplashStop, so later launches skip the dialog.
                    prefs.edit().putBoolean("FIRST_START", false).apply();
                    dialog.dismiss();
                    onSplashStop();
                    finish();
                }
            });
            but_return.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            YongHu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The agreement opens in an external viewer while the dialog stays open behind
                    // it.
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(finalUrl_yonghu)));
                }
            });
            YinSi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(finalUrl_yinsi)));
                }
            });
        } else {
            // The flag is cleared even when no dialog is shown. Enabling zhaosy_privacy_show
            // afterwards therefore does not show the dialog on an install that has already started
            // once.
            prefs.edit().putBoolean("FIRST_START", false).apply();
            Handler handler=new Handler();
            // onCreate runs on the main thread, so this Handler posts the end step there after
            // 2000 ms.
            handler.postDelayed(runnable, 2000);
        }

    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            onSplashStop();
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动完成
     */
    public abstract void onSplashStop();

    /**
     * Returns the Walle value when present. Otherwise it scans the installed APK for the first
     * entry whose name starts with "META-INF/" + name and decodes it as UTF-8. Because this is a
     * prefix match, "zhaosy_gameid" also matches "META-INF/zhaosy_gameid_x". Returns null when
     * neither source has the entry or when reading fails.
     */
    public static String META_INF(Context context, String name) {
        //读取Walle渠道信息
        String id = WalleChannelReader.get(context, name);
        if (id != null) {
            return id;
        }
        //从apk包中获取渠道号
        String channel = null;
        ZipFile zipfile = null;
        try {
            //默认放在meta-inf/里， 所以需要再拼接一下
            String metaInf = "META-INF/" + name;
            // sourceDir is the path of the installed APK, which is read here as a zip archive.
            zipfile = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String entryName = entry.getName();
                if (entryName.startsWith(metaInf)) {
                    int size = (int) entry.getSize();
                    byte[] bytes = new byte[size];
                    zipfile.getInputStream(entry).read(bytes);//读取渠道文件
                    channel = new String(bytes, "UTF-8");//文件读取为字符串

                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the archive is released on both the found and the failed path.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }
}

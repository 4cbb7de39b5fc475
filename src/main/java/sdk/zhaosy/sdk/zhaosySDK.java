/*
 * Holds the SDK state in one instance that Init creates and publishes in the static field it. The
 * constructor reads gameId, qid and feature flags through ZhaosySplashActivity.META_INF. upRole
 * and pay send query-string parameters to paths under base_url, with getPhoneInfo appended.
 * loadImgUrl fetches the floating-button images from sdk_url. The setter methods fill the account
 * fields that these requests then read.
 */
package sdk.zhaosy.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import sdk.zhaosy.utils.Http;
import sdk.zhaosy.utils.Utils;

public class zhaosySDK {
    public interface ISDKInit {
        void onInit(zhaosySDK zhaosySDK);
    }

    public interface ISDKLogin {
        void onSDK(String id, String name);
    }

    public interface ISDKUpRole {
        void onUpRole(String result);
    }

    public interface ISDKPay {
        void onPay(int status);
    }

    /**
     * Replaced on every Init, and null until the first Init.
     */
    public static zhaosySDK it;

    public Activity context;
    public String gameId;
    public String qid;
    public String commonBg;
    public boolean isLoginBg;
    public boolean isAccountBg;
    public boolean isjuliang;
    public boolean iskuaishou;
    public boolean isLogin = false;
    public boolean isAccount = false;

    public String base_url = "";
    public String sdk_url = "";
    public String down_url = "";

    public String user_id = "";
    public String user_token = "";
    public String sub_id = "";
    public String sub_name = "";
    private String username = "";
    private String password = "";

    public Bitmap bmp_button0;
    public Bitmap bmp_button1;
    public Bitmap bmp_button2;
    public Bitmap bmp_button4;

    private FloatView floatView;

    private zhaosySDK(Activity context) {
        this.context = context;
        gameId = ZhaosySplashActivity.META_INF(context, "zhaosy_gameid");
        qid = ZhaosySplashActivity.META_INF(context, "zhaosy_qid");
        commonBg = ZhaosySplashActivity.META_INF(context, "zhaosy_commonbg");
        // A missing value falls back to "0".
        if (commonBg == null) commonBg = "0";
        // These flags only test that the key is present, so any non-null value turns them on.
        isLoginBg = ZhaosySplashActivity.META_INF(context, "zhaosy_loginbg") != null;
        isAccountBg = ZhaosySplashActivity.META_INF(context, "zhaosy_accountbg") != null;
        isjuliang = ZhaosySplashActivity.META_INF(context, "zhaosy_juliang") != null;
        iskuaishou = ZhaosySplashActivity.META_INF(context, "zhaosy_kuaishou") != null;
    }

    /**
     * 初始化，完成后在 UI 线程回调
     */
    public static void Init(Activity context, final ISDKInit init) {
        it = new zhaosySDK(context);
        // The callback is posted to the UI thread, even though the instance is built on the
        // calling thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init.onInit(it);
            }
        });
    }

    /**
     * 登录，同一时间只打开一个登录页
     */
    public void login(ISDKLogin onLogin) {
        // isLogin keeps a second login page from opening; this method only ever sets it.
        if (!isLogin) {
            isLogin = true;
            new Login(context, this, onLogin);
        }
    }

    /**
     * 上报角色
     */
    public void upRole(String roleId, String roleName, int zoneId, String zoneName, int upgradeTime, int roleLevel,
                       int vipLevel, String currentMoney, String ext, final ISDKUpRole onUpRole) {
        // Text values pass through Utils.encode while the int fields are appended as plain digits;
        // getPhoneInfo supplies the rest after the final ampersand.
        String param = "user_id=" + Utils.encode(user_id) + "&role_id=" + Utils.encode(roleId)
                + "&role_name=" + Utils.encode(roleName) + "&zone_id=" + zoneId + "&zone_name=" + Utils.encode(zoneName)
                + "&upgrade_time=" + upgradeTime + "&role_level=" + roleLevel + "&vip_level=" + vipLevel
                + "&current_money=" + Utils.encode(currentMoney) + "&ext=" + Utils.encode(ext) + "&" + getPhoneInfo();
        Loading.httpReq(base_url + "/sdk/uprole", param, new Http.IHttp() {
            @Override
            public void onHttp(String result) {
                onUpRole.onUpRole(result);
            }
        });
    }

    /**
     * 支付，金额单位为元；把服务器的 status 交给回调（100 为成功）
     */
    public void pay(float money, String server, String roleId, String roleName, String goodsId, String order,
                    final ISDKPay onPay) {
        String param = "user_id=" + Utils.encode(user_id) + "&sub_id=" + Utils.encode(sub_id) + "&money=" + money
                + "&server=" + Utils.encode(server) + "&role_id=" + Utils.encode(roleId)
                + "&role_name=" + Utils.encode(roleName) + "&goods_id=" + Utils.encode(goodsId)
                + "&order=" + Utils.encode(order) + "&" + getPhoneInfo();
        // The float money is appended with Float.toString, so 6.5 becomes "6.5" and 6 becomes
        // "6.0".
        new Loading(context, "正在支付...").http(base_url + "/sdk/pay", param, new Http.IHttp() {
            @Override
            public void onHttp(String result) {
                try {
                    // A reply that is not JSON, or that lacks an int status, is reported as status
                    // 0.
                    onPay.onPay(new JSONObject(result).getInt("status"));
                } catch (JSONException e) {
                    onPay.onPay(0);
                }
            }
        }, 0);
    }

    public void showFloatIcon() {
        // A new FloatView is made only when none exists or the current one is no longer shown.
        if (floatView == null || !floatView.floatShow) {
            floatView = new FloatView(context);
        }
    }

    public void hideFloatview() {
        if (floatView != null) {
            // Dropping the reference lets the next showFloatIcon create a fresh view.
            floatView.hideFloatView();
            floatView = null;
        }
    }

    /**
     * 游戏与设备信息，作为查询串
     */
    public String getPhoneInfo() {
        // Null values are sent as empty strings. The result has no leading ampersand, so callers
        // join it with one.
        return "game_id=" + Utils.encode(fmt(gameId)) + "&qid=" + Utils.encode(fmt(qid))
                + "&package=" + Utils.encode(context.getPackageName()) + "&model=" + Utils.encode(fmt(Build.MODEL))
                + "&os=" + Utils.encode(fmt(Build.VERSION.RELEASE));
    }

    /**
     * 后台加载悬浮球图标，加载失败的保持为 null
     */
    public void loadImgUrl() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The images load one after another on this thread, and the fields are written
                // here, so readers on other threads may see null until each load finishes.
                bmp_button0 = loadImg("button0");
                bmp_button1 = loadImg("button1");
                bmp_button2 = loadImg("button2");
                bmp_button4 = loadImg("button4");
            }
        }).start();
    }

    private Bitmap loadImg(String name) {
        try (InputStream in = new URL(sdk_url + "/other/float/img/" + name + ".png").openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A network failure gives null, and decodeStream also returns null for undecodable
            // data.
            return null;
        }
    }

    private static String fmt(String text) {
        return text == null ? "" : text;
    }

    public void user_id(String user_id) {
        this.user_id = user_id;
    }

    public void username(String username) {
        this.username = username;
    }

    public String username() {
        return username;
    }

    public void password(String password) {
        this.password = password;
    }

    public void sub_id(String sub_id) {
        this.sub_id = sub_id;
    }

    public void sub_name(String sub_name) {
        this.sub_name = sub_name;
    }
}

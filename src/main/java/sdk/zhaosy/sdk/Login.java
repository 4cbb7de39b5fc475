/*
 * Runs the SDK login screen. onCreate prepares a transparent WebView and calls getUrl, which posts
 * the device info and, on status 100, stores base_url, sdk_url and down_url on the shared sdk
 * object before startUrl loads the login page. The page reports back through a JavaScript bridge
 * named "Android". Its methods only pack their arguments into Messages for handler, which then
 * runs the login or the registration reporting on its own thread. A finished login writes the user
 * fields into sdk, shows the float icon, notifies the ISDKLogin callback and finishes the
 * activity.
 */
package sdk.zhaosy.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.game.GameReportHelper;
import com.kwai.monitor.log.TurboAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.zhaosy.activity.ISDKActivity;
import sdk.zhaosy.utils.Http;

public class Login extends ISDKActivity {
    private Context context;
    private zhaosySDK sdk;
    private WebView webview;
    private ProgressDialog mProgressDialog;
    /**
     * Callback notified with the id/name pair picked by the private onLogin overloads; it is a
     * field that shares its name with those methods.
     */
    private zhaosySDK.ISDKLogin onLogin;
    private String TAG = "zhaosy_login";

    public Login(Context context, zhaosySDK sdk, zhaosySDK.ISDKLogin onLogin) {
        super(context);
        this.context = context;
        this.sdk = sdk;
        this.onLogin = onLogin;
    }

    /**
     * Blanks the three sdk URLs before the request so that a failed response leaves them empty
     * rather than holding earlier values. Success needs status 100 and all keys present, because a
     * missing key throws JSONException and gets the same toast as a non-100 status.
     */
    public void getUrl() {
        String data = sdk.getPhoneInfo();
        Loading loading = new Loading(activity, "初始化...");
        sdk.base_url = "";
        sdk.sdk_url = "";
        sdk.down_url = "";
        loading.http2("https://api.game-platform.example/channel/geturl", data, new Http.IHttp() {
            @Override
            public void onHttp(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("status") == 100) {
                        json.getString("msg");
                        sdk.base_url = json.getString("base_url");
                        sdk.sdk_url = json.getString("sdk_url");
                        sdk.down_url = json.getString("down_url");
                        // startUrl is only reached from here, because the page address is built
                        // from the sdk_url just stored.
                        startUrl();
                    } else {
                        toast("初始化失败！请检查网络后，重启应用！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    toast("初始化失败！请检查网络后，重启应用！");
                }
            }
        }, 0);
    }

    private class WebAppInterface {
        /**
         * Sends what = 2, which handler treats as a multi-zone login carrying the sub account and
         * the token.
         */
        @JavascriptInterface
        public void backToApp(String userID, String userName,String subuserID,String subuserName,String userToken) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Trimming turns a sub id made only of spaces into "", so the empty check in the
            // multi-zone onLogin can match it.
            subuserID=subuserID.trim();

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("user_id", userID);
            data.putString("user_name", userName);
            data.putString("sub_id", subuserID);
            data.putString("sub_name", subuserName);
            data.putString("user_token", userToken);
            msg.setData(data);
            msg.what = 2;
            handler.sendMessage(msg);
        }

        /**
         * Sends what = 3 with only the user id and name. The handler uses this for analytics
         * reporting and does not log the user in.
         */
        @JavascriptInterface
        public void registernotify(String userID, String userName){
            Log.e("dgm","registernotify ok");
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("user_id", userID);
            data.putString("user_name", userName);
            msg.setData(data);
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    class Client extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Fetches the background image on a new thread because network I/O cannot run on the main
     * thread. commonBg "1" or "2" selects one of two shared images, and any other value selects a
     * per-gameId path. On IOException the stack trace is printed and the WebView background is
     * left unchanged.
     */
    public void loadwebviewbg(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url;
                    if (sdk.it.commonBg.equals("1")) {
                        url = new URL("http://assets.game-platform.example/gamebg/bg_l_login.png");
                    } else if (sdk.it.commonBg.equals("2")) {
                        url = new URL("http://assets.game-platform.example/gamebg/bg_h_login.png");
                    } else {
                        url = new URL("http://assets.game-platform.example/gamebg/"+sdk.gameId+"/bg_login.png");
                    }
                    InputStream in = url.openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    final BitmapDrawable bd=new  BitmapDrawable(bitmap);
                    // The decoded drawable is applied through runOnUiThread because views may only
                    // be changed on the UI thread.
                    sdk.it.context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.setBackgroundDrawable(bd);
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Needs sdk.sdk_url from getUrl. The page gets the current time and the same phone info string
     * appended to its query, so every call requests a distinct address.
     */
    public void startUrl() {
        mProgressDialog = new ProgressDialog(activity);
        long timeStamp = System.currentTimeMillis();
        sdk.it.loadImgUrl();

        final String urlStr =sdk.sdk_url+ "/other/login.html?timeStamp=?" + timeStamp + "&" + sdk.getPhoneInfo();
        webview = (WebView) activity.findViewByName("webView2");
        WebSettings webSettings = webview.getSettings();
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptEnabled(true);
        // Registered before loadUrl so that the first page load can already call Android.backToApp
        // and Android.registernotify.
        webview.addJavascriptInterface(new WebAppInterface(), "Android");
        webview.getSettings().setDomStorageEnabled(true);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.loadUrl(urlStr);
        if(sdk.isLoginBg) loadwebviewbg();
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                final Activity context=activity;
                Log.e(TAG,"访问的url地址："+url);
                // Deep-link schemes are handed to the system with ACTION_VIEW. If no app can take
                // the intent, returning false lets the WebView try the URL itself.
                if (url.startsWith("alipays://") || url.startsWith("alipay://")
                        || url.startsWith("weixin://") || url.startsWith("weixins://")
                        || url.startsWith("mailto://") || url.startsWith("tel://")){
                    try {
                        Log.e(TAG,"转发访问的url地址："+url);
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else if(url.startsWith("openinbrowser://")){
                    try {
                        int index = url.indexOf("openinbrowser://");
                        String url1 = url.substring(index + "openinbrowser://".length());
                        context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url1)));
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                } else {
                    // Every other URL stays inside this WebView.
                    view.loadUrl(url);
                    return true;
                }
            }

            // Runs on a background thread for every resource request. The listed schemes also fire
            // an external intent here and swallow any failure. The default result lets the WebView
            // load the request normally.
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                final Activity context=activity;
                if(url.startsWith("alipays://") || url.startsWith("alipay://")
                        || url.startsWith("weixin://") || url.startsWith("weixins://")
                        || url.startsWith("mailto://") || url.startsWith("tel://")){
                    try {
                        Log.e(TAG,"转发访问的url地址："+url);
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url)));
                    } catch (Exception e) {
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // mProgressDialog is created at the start of startUrl, before any page can finish,
                // so it is not null here.
                mProgressDialog.hide();
            }
        });
        // Activation is reported to TurboAgent only when iskuaishou is set.
        if(sdk.iskuaishou){
            TurboAgent.onAppActive();
        }
    }

    @Override
    public void onDestroy() {
        // Cleared on every destroy, including the finish that follows a successful login.
        sdk.isLogin = false;
    }

    @Override
    protected void onCreate() {
        activity.setLayout("customer_service_layout");

        RelativeLayout relativeLayout=(RelativeLayout)activity.findViewByName("RelativeLayout01");
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        // Collapses RelativeLayout01 to zero height so the WebView takes the screen.
        params.height=0;
        relativeLayout.setLayoutParams(params);

        webview = (WebView) activity.findViewByName("webView2");
        // Fully transparent, so only an image set later by loadwebviewbg shows behind the page.
        webview.setBackgroundColor(Color.TRANSPARENT);
        Drawable background=webview.getBackground();
        background.setAlpha(0);

        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Starts the chain of getUrl, then startUrl, then page load.
        getUrl();
    }

    // 单次登录
    private void onLogin(String id, String name,String pwd, String qid, String gameid) {
        // Stores the credentials on sdk before the callback, so onSDK can already read them.
        sdk.user_id(id);
        sdk.username(name);
        sdk.password(pwd);
        sdk.showFloatIcon();
        onLogin.onSDK(id, name);
        toast(name + "登录成功！");
        activity.finish();
    }

    // 多区登录
    private void onLogin(String id, String name, String subid, String subname,
                         String qid, String gameid) {
        sdk.user_id(id);
        sdk.username(name);
        sdk.password("");
        sdk.showFloatIcon();
        sdk.sub_id(subid);
        sdk.sub_name(subname);

        // The sub account wins if either field is non-empty. For example, subid "" with subname ""
        // notifies the main id and name. A null subid is not equal to "", so it also takes the sub
        // branch.
        if (!"".equals(subid) || !"".equals(subname)) {
            onLogin.onSDK(subid, subname);
            toast("小号：" + subname + "，登录游戏成功！");
        } else {
            onLogin.onSDK(id, name);
            toast(name + "登录成功！ 小号：" + subname);
        }
        sdk.isLogin = false;
        activity.finish();
    }

    /**
     * Created without a Looper argument, so messages run on the thread that constructed Login.
     * what 1 is a single login, 2 a multi-zone login and 3 a registration report; the bundle keys
     * match those written by WebAppInterface.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {// 单次登录
                Bundle data = msg.getData();
                String id = data.getString("user_id");
                String name = data.getString("user_name");
                onLogin(id, name, "",sdk.qid, sdk.gameId);
            } else if (msg.what == 2) {// 多区登录
                Bundle data = msg.getData();
                String id = data.getString("user_id");
                String name = data.getString("user_name");
                String subid = data.getString("sub_id");
                String subname = data.getString("sub_name");
                // The token is set before onLogin so that the onSDK callback sees it.
                sdk.user_token = data.getString("user_token");
                onLogin(id, name, subid, subname,sdk.qid, sdk.gameId);
            } else if (msg.what == 3) {// 注册上报
                Log.e("dgm","msg == 3 ok");
                // The two reporting flags are independent, so both sinks can fire for one
                // registration.
                if(sdk.isjuliang){
                    Log.e("dgm","jl_register");
                    Bundle data = msg.getData();
                    String userID = data.getString("user_id");
                    String userName = data.getString("user_name");
                    GameReportHelper.onEventRegister("wechat", true);
                    AppLog.setUserUniqueID(userID);
                    Log.e("dgm","jl_register ok");
                }
                if(sdk.iskuaishou){
                    Log.e("dgm","ks_register");
                    TurboAgent.onRegister();
                    Log.e("dgm","ks_register ok");
                }
            }

        }
    };

    @Override
    public boolean onBackKey() {
        return true;
    }
}

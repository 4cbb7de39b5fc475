/*
 * Full-screen web page for the user's account area, opened from the floating ball. onCreate builds
 * the page address from the user and device fields on zhaosySDK and loads it in a WebView. The
 * page's JavaScript can call back through the Android bridge to close the screen, hide the ball or
 * exit the app. Link clicks are routed by scheme: app links go to another app or the download
 * page, openinbrowser and off-site links go to an external handler, and same-site links stay in
 * the WebView. sdk.isAccount is set by the caller before launch and cleared here on every way out,
 * so the ball can open this screen again.
 */
package sdk.zhaosy.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sdk.zhaosy.activity.ISDKActivity;

public class Account extends ISDKActivity {
    private ProgressDialog mProgressDialog;
    private String TAG = "qijian";
    private Context context;
    private zhaosySDK sdk;
    private WebView webview;

    /**
     * super starts the hosting activity, but its onCreate runs later on the main thread, so these
     * fields are set before onCreate reads them.
     */
    public Account(Context context,zhaosySDK sdk) {
        super(context);
        this.context = context;
        this.sdk=sdk;
    }

    @Override
    public void onResume() {
        // Closes the dialog whenever the screen comes back to the foreground, such as after an app
        // or browser opened from a link.
        if (mProgressDialog!=null&&mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Clearing the flag on destroy also covers closing by the back key, not just the bridge
        // calls.
        sdk.isAccount=false;
    }

    /**
     * Exposed to page JavaScript as Android. These methods run on a WebView background thread, not
     * the UI thread.
     */
    private class WebAppInterface {
        @JavascriptInterface
        public void backToApp() {
            if (mProgressDialog!=null&&mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            sdk.isAccount=false;
            finish();
        }

        @JavascriptInterface
        public void hideFloat() {
            sdk.hideFloatview();
            sdk.isAccount=false;
            finish();
        }

        @JavascriptInterface
        public void exitApp(String title, String tishi, boolean hasQuxiao, boolean QuicklyExit) {
            if (mProgressDialog!=null&&mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            // QuicklyExit ends the process at once. Otherwise the Exit screen asks the user, and
            // hasQuxiao chooses whether it offers a cancel button.
            if (QuicklyExit){
                System.exit(0);
            }else
                new Exit(context,sdk,title,tishi,hasQuxiao);
        }
    }

    class Client extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isSdkPage(url)) {
                openExternally(url);
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Same-site test that decides whether a link stays in the WebView. Scheme and host compare
     * case-insensitively, and ports must match exactly. So a base address with an explicit port
     * never matches a link without one, because getPort gives -1 when no port is written. Null
     * input or no base address counts as off-site.
     */
    private boolean isSdkPage(String url) {
        if (url == null || sdk.sdk_url == null)
            return false;
        Uri base = Uri.parse(sdk.sdk_url);
        Uri target = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getPort() == target.getPort();
    }

    private void openExternally(String url) {
        try {
            // Any failure, such as no app being able to handle the link, is only printed, and the
            // click is still consumed by the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the background image off the UI thread and applies it on the UI thread of
     * zhaosySDK.it.context. commonBg values 1 and 2 pick shared images; any other value picks a
     * per-game one under sdk.gameId. On a network error the WebView keeps its transparent
     * background.
     */
    public void loadwebviewbg(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final URL url;
                    if (zhaosySDK.it.commonBg.equals("1"))
                        url = new URL("http://bg.gamesdk.example/gamebg/bg_l_account.png");
                    else if (zhaosySDK.it.commonBg.equals("2"))
                        url=new URL("http://bg.gamesdk.example/gamebg/bg_h_account.png");
                    else
                        url = new URL("http://bg.gamesdk.example/gamebg/" + sdk.gameId + "/bg_account.png");
                    InputStream in = url.openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    BitmapDrawable bd = new BitmapDrawable(bitmap);
                    zhaosySDK.it.context.runOnUiThread(new Runnable() {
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

    @Override
    protected void onCreate() {
        activity.setLayout("customer_service_layout");
        RelativeLayout rela = (RelativeLayout) activity.findViewByName("RelativeLayout01");
        ViewGroup.LayoutParams para = rela.getLayoutParams();
        // Height 0 collapses the RelativeLayout01 block of the layout.
        para.height = 0;
        rela.setLayoutParams(para);
        mProgressDialog = new ProgressDialog(activity);

        // 取得当前时间
        long loginTime = System.currentTimeMillis();
        // 悬浮窗页面地址
        String url = sdk.sdk_url + "/other/float/float.html?user_name=" + Uri.encode(sdk.username()) + "&user_id=" + sdk.user_id + "&user_token="+sdk.user_token+"&sub_id=" + sdk.sub_id + "&sub_name=" + Uri.encode(sdk.sub_name) + "&timeStamp=" + loginTime;
        // The separator is added here, so getPhoneInfo's text is joined as further query
        // parameters.
        url = url + "&";
        url = url + sdk.getPhoneInfo();

        webview = (WebView) activity.findViewByName("webView2");
        WebSettings webseting = webview.getSettings();
        webseting.setTextZoom(100);//设置 WebView 字体的大小，默认为 100
        webseting.setJavaScriptEnabled(true);//启用 JavaScript
        webview.addJavascriptInterface(new WebAppInterface(), "Android");//Android 给页面提供接口  调用的方式为   Android.backToApp();
        webseting.setDomStorageEnabled(true);//启用 DOM 存储
        webview.setBackgroundColor(Color.TRANSPARENT);//设置webview的背景
        webview.getBackground().setAlpha(0);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.loadUrl(url);
        // The remote background is only fetched when isAccountBg is set; otherwise the page stays
        // transparent.
        if (sdk.isAccountBg)
            loadwebviewbg();
        webview.setDownloadListener(new MyDownLoadListener(activity));
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                final Activity context = activity;
                //通过WebView实现Schema  zhaosy://
                if (url.startsWith("zhaosy://")) {
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

                        if (!list.isEmpty()) {
                            Log.e(TAG, "转发访问的url地址：" + url);
                            context.startActivity(intent);
                        } else {
                            ///跳转下载页面
                            Log.e(TAG, "跳转下载地址：" + sdk.down_url);
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(sdk.down_url));
                            context.startActivity(intent2);
                        }

                        return true;
                    } catch (Exception e) {
                        // Returning false on any failure lets the WebView try to load the link
                        // itself.
                        return false;
                    }
                }
                //openinbrowser:// 之后的地址用外部浏览器打开
                if (url.startsWith("openinbrowser://")) {
                    try {
                        url = url.substring(url.indexOf("openinbrowser://") + "openinbrowser://".length());

                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent2);

                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                // Remaining links stay in this WebView only when they are on the same site as
                // sdk_url.
                if (!isSdkPage(url)) {
                    openExternally(url);
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressDialog.hide();
            }
        });
    }
}

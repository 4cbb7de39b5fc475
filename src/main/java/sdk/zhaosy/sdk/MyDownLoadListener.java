/*
 * Hands every WebView download to whichever app handles ACTION_VIEW for the URL, started from the
 * given activity; the user agent, MIME type and length are ignored.
 */
package sdk.zhaosy.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 网页中的下载交给浏览器
 */
public class MyDownLoadListener implements DownloadListener {
    private Activity activity;

    public MyDownLoadListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

/*
 * Waiting screen that shows a message with a spinning image and an optional action button. It can
 * also run a request through Http after a countdown. When the request answers, the screen closes
 * before the caller's callback runs; if the screen was already closed, the answer is dropped.
 */
package sdk.zhaosy.sdk;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sdk.zhaosy.activity.ISDKActivity;
import sdk.zhaosy.utils.Http;

public class Loading extends ISDKActivity {
    private ImageView image;
    private String msg;
    private TextView textView;
    private TextView textView2;
    private String btnName;
    private View.OnClickListener listener;
    /**
     * Countdown shown after the message while it is 0 or more; -1 hides it.
     */
    private int time = -1;

    public Loading(Context context, String msg) {
        super(context);
        this.msg = msg;
    }

    @Override
    protected void onCreate() {
        activity.setLayout("loading_layout");
        image = (ImageView) activity.findViewByName("imageView");
        textView = (TextView) activity.findViewByName("textView");
        textView2 = (TextView) activity.findViewByName("textView2");
        textView2.setVisibility(View.GONE);
        // Reapplies a button set before the views existed; setButtonEvent only shows the button
        // once textView2 has been found.
        setButtonEvent(btnName,listener);
        textView.setText(msg);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            Matrix matrix = new Matrix();

            @Override
            public void run() {
                if (image.isShown()) {
                    if(time>=0)
                        textView.setText(msg+"("+time+")");
                    image.setScaleType(ImageView.ScaleType.MATRIX);
                    // Turns 10 degrees every 30 ms around the image centre, one full turn per 36
                    // steps or roughly 1.1 s. The loop stops re-posting itself once the image is
                    // no longer shown.
                    matrix.postRotate(10, (float) image.getWidth() / 2, (float) image.getHeight() / 2);
                    image.setImageMatrix(matrix);
                    handler.postDelayed(this, 30);
                }
            }
        }, 30);
    }

    public void setButtonEvent(String btnName,View.OnClickListener listener){
        this.btnName=btnName;
        this.listener=listener;
        if(textView2!=null&&this.btnName!=null&&this.listener!=null){
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(this.btnName);
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the screen before running the caller's action.
                    activity.finish();
                    listener.onClick(view);
                }
            });
        }
    }

    /**
     * Counts down once per second, then sends the request. With time 3 the runs leave 2, 1, 0 and
     * -1, so the request goes out about four seconds after the call.
     */
    public void http(final String url, final String param, final Http.IHttp iHttp, int time) {
        this.time=time;
        final Handler handler = new Handler();
        new Runnable() {
            void start() {
                handler.postDelayed(this, 1000);
            }

            @Override
            public void run() {
                Loading.this.time--;
                if (Loading.this.time < 0) {
                    http(url, param, iHttp);
                } else
                    start();
            }
        }.start();
    }

    /**
     * Same countdown with 5 ms steps, so time mostly works as a short delay; it also ends in the
     * three-argument http.
     */
    public void http2(final String url, final String param, final Http.IHttp iHttp, int time) {
        this.time=time;
        final Handler handler = new Handler();
        new Runnable() {
            void start() {
                handler.postDelayed(this, 5);
            }

            @Override
            public void run() {
                Loading.this.time--;
                if (Loading.this.time < 0) {
                    http(url, param, iHttp);
                } else
                    start();
            }
        }.start();
    }

    public void http(String url, String param, final Http.IHttp iHttp) {
        new Http(url, param, new Http.IHttp() {
            @Override
            public void onHttp(String json) {
                // Skips the callback if the user already left, for example through the action
                // button.
                if (activity==null||activity.isFinishing())
                    return;
                activity.finish();
                iHttp.onHttp(json);
            }
        });
    }

    /**
     * Runs the request with no screen and passes the answer straight through.
     */
    public static void httpReq(String url, String param, final Http.IHttp iHttp) {
        new Http(url, param, new Http.IHttp() {
            @Override
            public void onHttp(String json) {
                iHttp.onHttp(json);
            }
        });
    }
}

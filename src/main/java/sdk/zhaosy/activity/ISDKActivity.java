/*
 * Base for screens shown inside SDKActivity. Constructing a subclass asks SDKActivity to launch.
 * Once that activity starts, it passes itself to init, which stores it and runs the subclass's
 * onCreate. onResume, onDestroy and onBackKey are hooks that SDKActivity forwards.
 */
package sdk.zhaosy.activity;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public abstract class ISDKActivity {
    protected SDKActivity activity;

    public ISDKActivity(Context context){
        SDKActivity.Start(context,this);
    }

    public final void init(SDKActivity activity){
        this.activity=activity;
        onCreate();
    }

    public void finish() {
        activity.finish();
    }

    protected void toast(String str){
        Toast(activity,str);
    }

    /**
     * Posts the toast to the UI thread, so it can be called from background threads.
     */
    public static void Toast(final Activity activity, final String msg){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    abstract protected void onCreate();

    public void onResume() {

    }

    public void onDestroy() {

    }

    public boolean onBackKey() {
        return false;
    }
}

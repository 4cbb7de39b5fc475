/*
 * Android activity that hosts one ISDKActivity at a time. The screen is handed over through a
 * static slot because an Intent cannot carry the object. It forwards lifecycle and back-key
 * events, and looks up layouts and views by resource name.
 */
package sdk.zhaosy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public class SDKActivity extends Activity {

    private static ISDKActivity isdk;
    private ISDKActivity sdk;

    /**
     * Returns false without launching while a screen is still waiting in the slot, so a second
     * screen built before the first one's onCreate is dropped.
     */
    public static boolean Start(Context context,ISDKActivity isdk){
        if (SDKActivity.isdk==null){
            SDKActivity.isdk=isdk;
            context.startActivity(new Intent(context,SDKActivity.class));
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the slot lets the next Start succeed. If the slot was already empty, as when
        // the system recreates this activity, there is nothing to host, so it closes.
        sdk=isdk;
        isdk=null;
        if (sdk==null){
            finish();
            return;
        }
        sdk.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (sdk!=null) sdk.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sdk!=null) sdk.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Returning false here skips super, so back does not close the activity when the
            // screen claims the key.
            if (sdk.onBackKey()) return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setLayout(String name){
        setContentView(getResources().getIdentifier(name,"layout", getPackageName()));
    }

    public View findViewByName(String name){
        return findViewById(findViewByNameToID(name));
    }

    public int findViewByNameToID(String name){
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    public View getLayout(String id){
        return getLayoutInflater().inflate(getResources().getIdentifier(id,"layout", getPackageName()), null);
    }

}

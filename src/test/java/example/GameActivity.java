/*
 * A bare test game: one vertical layout with six buttons wired to WeltaNiaApi and a TextView log.
 * It registers itself as the API's event listener and turns each callback into one appended log
 * line, which tests read through Drive.waitFor and Drive.press. Permission and activity results
 * are passed on to WeltaNiaApi. The fields are public so tests can click the buttons and read the
 * log directly.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvolor.android.bean.WeltaNiaPay;
import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.bean.WeltaNiaState;
import com.welvolor.android.bean.WeltaNiaUser;
import com.welvolor.android.core.WeltaNiaApi;
import com.welvolor.android.event.BREventListener;

/**
 * The game's own activity, opened by SplashActivity through welvolor_config.json's gameActivity.
 * Its buttons call WeltaNiaApi; each result that its listener receives is shown in the log.
 */
public class GameActivity extends Activity implements BREventListener {
    public TextView log;
    public Button init, login, upRole, pay, logout, exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WeltaNiaApi api = WeltaNiaApi.getInstance();
        // The listener is registered before any button exists, so the results of the very first
        // tap already reach this activity.
        api.setEventListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        init = button(layout, "初始化", api::onInit);
        login = button(layout, "登录", api::onLogin);
        // The role id, name and server match the role ChatTest sets in SdkSettings.
        upRole = button(layout, "上报角色", () -> api.onUpRole(new WeltaNiaRole().setRoleId("1001").setRoleName("勇者")
                .setServerId("7").setServerName("七区").setRoleLevel("12").setVipLevel("2").setRolePower("3500")
                .setRoleEvent(WeltaNiaRole.Event.online)));
        pay = button(layout, "支付", () -> api.onPay(new WeltaNiaPay().setOrderNum("order-1").setProductId("gem60")
                .setProductPrice("600").setServerId("7").setRoleId("1001").setRoleName("勇者")));
        logout = button(layout, "注销", api::onLogout);
        exit = button(layout, "退出", api::onExit);
        log = new TextView(this);
        log.setText("游戏已启动");
        layout.addView(log);
        setContentView(layout);
    }

    /**
     * Each button runs its action on click and is added in creation order, so the layout follows
     * the order of onCreate.
     */
    private Button button(LinearLayout layout, String text, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        layout.addView(button);
        return button;
    }

    private void show(String text) {
        // Each result goes on a new line and lines are never removed, so the log keeps every
        // result since launch.
        log.append("\n" + text);
    }

    @Override
    public void onProtocolEnd(WeltaNiaState state) {
        show("协议: " + state.isSuccess());
    }

    @Override
    public void onInitFinished(WeltaNiaState state) {
        show("初始化: " + state.isSuccess());
    }

    @Override
    public void onLoginFinished(WeltaNiaState state, WeltaNiaUser user) {
        // user may be null, in which case the uid is written as null.
        show("登录: " + state.isSuccess() + " uid=" + (user == null ? null : user.getUid()));
    }

    @Override
    public void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role) {
        show("上报角色: " + state.isSuccess() + " " + role.getRoleName());
    }

    @Override
    public void onPayFinished(WeltaNiaState state, WeltaNiaPay pay) {
        show("支付: " + state.isSuccess() + " " + pay.getOrderNum());
    }

    @Override
    public void onLogoutFinished(WeltaNiaState state) {
        show("注销: " + state.isSuccess());
    }

    @Override
    public void onExitFinished(WeltaNiaState state) {
        show("退出: " + state.isSuccess());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passed on so that WeltaNiaApi sees permission answers delivered to this activity.
        WeltaNiaApi.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are passed on to WeltaNiaApi in the same way.
        WeltaNiaApi.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

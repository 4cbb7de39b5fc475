/*
 * WeltaNiaChannel calls these, one per result. onInitFinished follows onProtocolEnd only when the
 * protocol was accepted. A failure carries a state whose isSuccess is false, and onLoginFinished
 * then receives a null user.
 */
package com.welvolor.android.event;

import com.welvolor.android.bean.WeltaNiaPay;
import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.bean.WeltaNiaState;
import com.welvolor.android.bean.WeltaNiaUser;

/**
 * The game's listener for the results of WeltaNiaApi calls.
 */
public interface BREventListener {
    void onProtocolEnd(WeltaNiaState state);

    void onInitFinished(WeltaNiaState state);

    void onLoginFinished(WeltaNiaState state, WeltaNiaUser user);

    void onUpRoleFinished(WeltaNiaState state, WeltaNiaRole role);

    void onPayFinished(WeltaNiaState state, WeltaNiaPay pay);

    void onLogoutFinished(WeltaNiaState state);

    void onExitFinished(WeltaNiaState state);
}

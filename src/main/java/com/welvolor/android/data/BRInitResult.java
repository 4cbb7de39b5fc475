/*
 * Read-only view of the init response, exposed through getters only, with no setters in the class.
 * Several getters turn string flags into booleans. The nested update block drives isGameUp,
 * isUpdatable and the download URL, and each of these first checks that the block is present.
 */
package com.welvolor.android.data;

import android.text.TextUtils;

import com.welvolor.android.utils.BRUtils;

import java.util.Map;

public class BRInitResult {
    private String gameId;
    private String channelId;
    private String loginMode;
    private String sdkTitle;
    private String fcmUrl;
    private String ysUrl;
    private String xyUrl;
    private String getPwdUrl;
    private String imStatus;
    private UpGame upGame;
    /**
     * Unlike the other fields, which start null, these two start with non-null defaults.
     */
    private String authBox = "com.brgame.store.debug";
    private String boxTGUrl = "";
    private Map<String, String> platforms;

    public String getGameId() {
        return gameId;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * True only for the exact string "1"; null or any other value gives false.
     */
    public boolean isLoginModeOne() {
        return TextUtils.equals(loginMode, "1");
    }

    public String getSdkTitle() {
        return sdkTitle;
    }

    public String getFcmUrl() {
        return fcmUrl;
    }

    public String getYsUrl() {
        return ysUrl;
    }

    public String getXyUrl() {
        return xyUrl;
    }

    public String getPwdUrl() {
        return getPwdUrl;
    }

    /**
     * Only isUp "1" counts as up, and a missing update block gives false.
     */
    public boolean isGameUp() {
        return BRUtils.isNotEmpty(upGame) && TextUtils.equals(upGame.isUp, "1");
    }

    /**
     * True for any isUp other than "3", null included, but only when the download URL is also
     * non-empty.
     */
    public boolean isUpdatable() {
        return BRUtils.isNotEmpty(upGame) && !TextUtils.equals(upGame.isUp, "3") && BRUtils.isNotEmpty(getUpGameDownloadUrl());
    }

    /**
     * Returns "" rather than null when the block or its URL is missing, so callers can test the
     * result with isNotEmpty.
     */
    public String getUpGameDownloadUrl() {
        return BRUtils.isNotEmpty(upGame) ? BRUtils.fmtNull(upGame.dUrl) : "";
    }

    public String getAuthBox() {
        return authBox;
    }

    public String getBoxTGUrl() {
        return boxTGUrl;
    }

    public Map<String, String> getPlatforms() {
        return platforms;
    }

    /**
     * Same rule as the login mode: only "1" enables it, and null disables it.
     */
    public boolean isImEnabled() {
        return TextUtils.equals(imStatus, "1");
    }

    /**
     * platforms, boxTGUrl and imStatus are left out of this text.
     */
    @Override
    public String toString() {
        return "BRInitResult{" +
                "gameId='" + gameId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", loginMode='" + loginMode + '\'' +
                ", sdkTitle='" + sdkTitle + '\'' +
                ", fcmUrl='" + fcmUrl + '\'' +
                ", ysUrl='" + ysUrl + '\'' +
                ", xyUrl='" + xyUrl + '\'' +
                ", getPwdUrl='" + getPwdUrl + '\'' +
                ", upGame=" + upGame +
                ", authBox=" + authBox +
                '}';
    }

    public static class UpGame {
        private String isUp;
        private String dUrl;

        @Override
        public String toString() {
            return "UpGame{" +
                    "isUp='" + isUp + '\'' +
                    ", dUrl='" + dUrl + '\'' +
                    '}';
        }
    }
}

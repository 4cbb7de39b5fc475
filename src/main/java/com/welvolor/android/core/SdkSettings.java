/*
 * Static, process-wide SDK state: the config, parsed from an asset on first use, plus the current
 * role and user id. Login, logout and onUpRole keep the role and user id up to date. Nothing is
 * persisted, so role and user reset when the process restarts.
 */
package com.welvolor.android.core;

import com.welvolor.android.bean.WeltaNiaRole;
import com.welvolor.android.data.WelvolorConstants;
import com.welvolor.android.utils.BRJson;
import com.welvolor.android.utils.BRUtils;

/**
 * SDK 配置，读取 assets/welvolor_config.json
 */
public class SdkSettings {
    private static Config config;
    private static WeltaNiaRole role = new WeltaNiaRole();
    private static String userId;

    public static synchronized Config getConfig() {
        if (config == null) {
            // Parsed once and then cached; synchronized so that racing first calls parse only
            // once.
            config = BRJson.toBean(BRUtils.readAsset(WelvolorConstants.CONFIG_FILE), Config.class);
        }
        return config;
    }

    public static String apiUrl(String path) {
        // Plain concatenation, so the separator between apiUrl and path must come from one of
        // them.
        return getConfig().apiUrl + path;
    }

    /**
     * The role last given to onUpRole, an empty role before.
     */
    public static WeltaNiaRole getRole() {
        return role;
    }

    public static void setRole(WeltaNiaRole role) {
        SdkSettings.role = role;
    }

    /**
     * The logged-in user, null when logged out.
     */
    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        SdkSettings.userId = userId;
    }

    /**
     * The config enables the floating button and a user is logged in.
     */
    public static boolean isFloatingEnabled() {
        return getConfig().floating && userId != null;
    }

    /**
     * The fields have no setters, so their values come only from parsing.
     */
    public static class Config {
        private String apiUrl;
        private boolean floating;
        private boolean alternateHome;
        private String gameActivity;

        public boolean isAlternateHome() {
            return alternateHome;
        }

        public String getGameActivity() {
            return gameActivity;
        }
    }
}

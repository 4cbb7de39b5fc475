/*
 * Shared constants: config file names, key names, channel names, a timeout, a page size, a public
 * key, version values, a JS bridge name and the API paths in ApiPath.
 */
package com.welvolor.android.data;

/**
 * 常量
 */
public interface WelvolorConstants {
    String BRAND_NAME = "demoBrand";
    String SIGN_CONFIG_FILE = "welvolor_sign_config.json";
    String CONFIG_FILE = "welvolor_config.json";
    String CHANNEL_FILE = "welvolor_channel.json";
    String APP_ID_KEY = "AppId";
    String APP_SECRET_KEY = "AppKey";
    String MAIN_CHANNEL = "yxchannelmain";
    String GOOGLE_PLAY_CHANNEL = "googleplay";
    /**
     * 3 * 1000 gives 3000 milliseconds, three seconds.
     */
    long TIMEOUT_MILLIS = 3 * 1000L;
    int LIST_PAGE_SIZE = 48;
    /**
     * Kept as one Base64 string with no header lines; it must be stored exactly as written.
     */
    String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCXVfYj8uxD08XhVbHOCMRW2FmY21PdAokpnWB1HNCDn4TBu7N/eNvV6MRgGAZyhFAq3okPy4FMVLCP7YX8bt/kU1kkQT2su0+m6wTivkMD6WIpij8nJjLuhk2HHeMptzfwdFecfGNnDYSzCUqUCzkB/ghBfqZQl5o31ttlwIYlyQIDAQAB";

    /**
     * VERSION_NAME spells the digits of VERSION_CODE, 963 as 9.6.3; change both together.
     */
    int VERSION_CODE = 963;
    String VERSION_NAME = "9.6.3";
    String JS_BRIDGE_NAME = "appAndroidJS";

    /**
     * Relative paths that start with a slash and carry no host part.
     */
    interface ApiPath {
        String INIT = "/init";
        String LANGUAGE_SMS_CODE = "/language/sms_code";
        String LOGIN_USER = "/login/user";
        String LOGIN_AUTH="/login/auth";
        String LOGIN_PLATFORM="/login/platform";
        String GAME_ROLE = "/game_role";
        String GAME_INIT = "/game/init";
        String CHECK_PAY_STATUS = "/game/check_pay_status";
        String LOGOUT = "/logout";
        String REG_GET_PHONE = "/reg/get_phone";
        String REG_USER_NAME = "/reg/user_name";
        String REG_AUTH_PHONE = "/reg/auth_phone";
        String CRASH = "/crash";

        String INFO_IDENTIFY_SET = "/info/identify_set";
        String INFO_PHONE_BIND_GET_CODE = "/info/phone_bind/get_code";
        String INFO_PHONE_BIND_AUTH_CODE ="/info/phone_bind/auth_code";

        String TRUMPET_LIST = "/trumpet/list";
        String TRUMPET_ADD = "/trumpet/add";
        String TRUMPET_SET_REMARK = "/trumpet/set_remark";
        String TRUMPET_CHECK = "/trumpet/check";

        String GAME_SDK_IDENTIFY = "/game/sdk/identify";

        String HANDLE_REQUEST="/handle_request";
        String AD_SDK_SEND_INFO="/ad_sdk_send_info";
        String SDK_CHAT_INIT ="/sdk_chat_init";
    }
}

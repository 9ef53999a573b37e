/*
 * Central table of server endpoints, activity request codes, login and bind result codes, and
 * event name strings. Every endpoint URL is built by appending a fixed path to BASE_URL. They are
 * mutable statics so that setBaseUrl can point all of them at another server in one call.
 */
package com.jalvotia.utilsdk;

public class Constants {
    /**
     * Private and changed only through setBaseUrl, which also rebuilds every URL below.
     */
    private static String BASE_URL       = "https://api.service.example";

    /**
     * Non-final so setBaseUrl can replace them; a value copied into another variable before
     * setBaseUrl runs keeps the old host.
     */
    public static String INIT_URL        = BASE_URL + "/app/appConfig";
    public static String LOGIN_URL       = BASE_URL + "/user/userLogin";
    public static String REFRESH_TOKEN_URL       = BASE_URL + "/user/refreshToken";
    public static String PAY_URL         = BASE_URL + "/pay/generateOrder";
    public static String VERIFY_ORDER_URL    = BASE_URL + "/pay/verifyOrder";
    public static String GET_SHARE_URL  = BASE_URL + "/share/shareConfig";
    public static String DEVICE_POINT_URL  = BASE_URL + "/device/devicePoint";
    public static String BIND_URL        = BASE_URL + "/user/guestBinding";
    public static String GETGC_URL       = BASE_URL + "/pay/gravityGameCash";
    public static String GETWEB_CHARGE_URL        = BASE_URL + "/pay/getGravityGameCashRechargeUrl";

    /**
     * Three distinct request codes, 1001 to 1003, so results for sign-in, billing and binding can
     * be told apart.
     */
    public static final int AC_RC_SIGN_IN  = 1001;
    public static final int AC_RC_BILLING  = 1002;
    public static final int AC_RC_BIND  = 1003;

    /**
     * Success codes are positive and failure or cancel codes are negative; login uses 1, -1 and
     * -2, and bind uses 2, -3 and -4, so the two sets share no value.
     */
    public static final int CODE_LOGIN_SUCCESS = 1;
    public static final int CODE_LOGIN_FAIL    = -1;
    public static final int CODE_LOGIN_CANCEL  = -2;
    public static final int CODE_BIND_SUCCESS  = 2;
    public static final int CODE_BIND_FAIL     = -3;
    public static final int CODE_BIND_CANCEL   = -4;
    /**
     * Event names share the csdk: prefix and mostly come in _start/_end pairs; EVENT_APP_LAUNCH
     * stands alone.
     */
    public static final String EVENT_GUEST_LOGIN_START   = "csdk:login_guest_start";
    public static final String EVENT_GUEST_LOGIN_END     = "csdk:login_guest_end";
    public static final String EVENT_AUTO_LOGIN_START    = "csdk:login_auto_start";
    public static final String EVENT_AUTO_LOGIN_END      = "csdk:login_auto_end";
    public static final String EVENT_GOOGLE_LOGIN_START  = "csdk:login_google_start";
    public static final String EVENT_GOOGLE_LOGIN_END    = "csdk:login_google_end";
    public static final String EVENT_FACEBOOK_LOGIN_START    = "csdk:login_facebook_start";
    public static final String EVENT_FACEBOOK_LOGIN_END      = "csdk:login_facebook_end";

    public static final String EVENT_SDK_LOGOUT_START    = "csdk:logout_start";
    public static final String EVENT_SDK_LOGOUT_END      = "csdk:logout_end";
    public static final String EVENT_GOOGLE_PAY_START    = "csdk:pay_google_start";
    public static final String EVENT_GOOGLE_PAY_END      = "csdk:pay_google_end";

    public static final String EVENT_SDK_INIT_START    = "csdk:init_start";
    public static final String EVENT_SDK_INIT_END      = "csdk:init_end";
    public static final String EVENT_SDK_LOGIN_START   = "csdk:login_start";
    public static final String EVENT_SDK_LOGIN_END     = "csdk:login_end";
    public static final String EVENT_SDK_PAY_START     = "csdk:pay_start";
    public static final String EVENT_SDK_PAY_END       = "csdk:pay_end";
    public static final String EVENT_SDK_SHARE_START     = "csdk:share_start";
    public static final String EVENT_SDK_SHARE_END       = "csdk:share_end";
    public static final String EVENT_FACEBOOK_SHARE_START = "csdk:share_facebook_start";
    public static final String EVENT_FACEBOOK_SHARE_END   = "csdk:share_facebook_end";
    public static final String EVENT_WAP_PAY_START = "csdk:pay_wap_start";
    public static final String EVENT_TWITTER_SHARE_START = "csdk:share_twitter_start";
    public static final String EVENT_TWITTER_SHARE_END   = "csdk:share_twitter_end";
    public static final String EVENT_WAP_PAY_END   = "csdk:pay_wap_end";
    public static final String EVENT_APP_LAUNCH   = "csdk:launch";

    /**
     * Repeats each path from the initializers above, so a new endpoint must be added in both
     * places. The base is joined by plain string concatenation with no separator handling: a base
     * ending in a slash yields a double slash before each path, and a null base yields paths that
     * begin with the text null.
     */
    public static void setBaseUrl(String baseUrl) {
        BASE_URL       = baseUrl;
        INIT_URL        = BASE_URL + "/app/appConfig";
        LOGIN_URL       = BASE_URL + "/user/userLogin";
        REFRESH_TOKEN_URL       = BASE_URL + "/user/refreshToken";
        PAY_URL         = BASE_URL + "/pay/generateOrder";
        VERIFY_ORDER_URL    = BASE_URL + "/pay/verifyOrder";
        GET_SHARE_URL  = BASE_URL + "/share/shareConfig";
        DEVICE_POINT_URL  = BASE_URL + "/device/devicePoint";
        BIND_URL        = BASE_URL + "/user/guestBinding";
        GETGC_URL       = BASE_URL + "/pay/gravityGameCash";
        GETWEB_CHARGE_URL            = BASE_URL + "/pay/getGravityGameCashRechargeUrl";
    }
}

/*
 * Names every cloud endpoint with its HTTP method. getPath builds the URL path from the constant's
 * name, and RouteHttpSyncRequestTask appends that path to the end point.
 */
package com.talletro.requestUtils.routelibrary.common;

/**
 * Every cloud API call, with its HTTP method. The path follows the name: V3_USER_DEVICES is
 * /v3/user/devices.
 */
public enum RouteApiType {
    V3_APP_BELL("POST"),
    V3_APP_CAPTCHA("GET"),
    V3_APP_EMAIL("POST"),
    V3_APP_FEEDBACK("POST"),
    V3_APP_FLAG("POST"),
    V3_APP_MOBILE("POST"),
    V3_APP_SMS("POST"),
    V3_APP_SMS_CHECK("POST"),
    V3_BIND_CHECK("GET"),
    V3_BIND_RESULT("GET"),
    V3_BIND_UNBIND("POST"),
    V3_LOGIN("POST"),
    V3_SMARTROOM_LOGIN("POST"),
    V3_LOGIN_THIRD("POST"),
    V3_LOGOUT("POST"),
    V3_NOTICE_MOVE_LIST("GET"),
    V3_NOTICE_VIDEO_LIST("GET"),
    V3_SERVER("GET"),
    V3_SHARE("POST"),
    V3_SHARE_LIST("GET"),
    V3_SHARE_REQUEST("POST"),
    V3_SHARE_RESPONSE("POST"),
    V3_SHARE_UNSHARE("POST"),
    V3_TOKEN_DOWNLOAD_PIC("GET"),
    V3_TOKEN_DOWNLOAD_REPLAY("GET"),
    V3_TOKEN_DOWNLOAD_VIDEO("GET"),
    V3_TOKEN_UPLOAD_AVATAR("GET"),
    V3_TOKEN_UPLOAD_LOG("GET"),
    V3_USER("GET"),
    V3_USER_AVATAR("POST"),
    V3_USER_DEVICE("POST"),
    V3_USER_DEVICES("GET"),
    V3_USER_EMAIL("POST"),
    V3_USER_FORGET_EMAIL("POST"),
    V3_USER_FORGET_MOBILE("POST"),
    V3_USER_INFO("GET"),
    V3_USER_MOBILE("POST"),
    V3_USER_MOBILE_UNBIND("POST"),
    V3_USER_PASSWORD("POST"),
    V3_USER_REGISTER("POST"),
    V3_USER_REGISTER_EMAIL("POST"),
    V3_USER_USERNAME("POST"),
    V3_VERSION_DEV("GET"),
    V3_VERSION_STABLE("GET");

    /**
     * The sender treats only "GET" specially: a GET sends its fields as query parameters, and
     * every other method sends them as a form body.
     */
    private final String method;

    RouteApiType(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public String getPath() {
        // Lower-cases the name and turns each underscore into a slash, so V3_APP_SMS_CHECK becomes
        // /v3/app/sms/check. A path segment therefore cannot contain an underscore.
        return "/" + name().toLowerCase().replace('_', '/');
    }
}

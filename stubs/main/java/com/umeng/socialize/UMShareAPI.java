/*
 * Stand-in for the Umeng share SDK (not served). It signs in and shares by starting the
 * platform's app for a result; the app's answer, handed on through onActivityResult, goes to the
 * waiting listener: OK completes with the answer's extras, cancelled cancels, anything else fails.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    public static final int REQUEST_CODE = 10103;
    public static final String ACTION_AUTH = "com.umeng.socialize.action.AUTH";
    private static final int ACTION_GET_INFO = 2;
    private static final UMShareAPI instance = new UMShareAPI();

    private SHARE_MEDIA platform;
    private UMAuthListener authListener;
    private UMShareListener shareListener;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        try {
            activity.getPackageManager().getPackageInfo(platform.getAppPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * In this stub, sign-in starts the platform's app with an ACTION_AUTH intent for a result and
     * ends only when onActivityResult gets REQUEST_CODE, with the answer's extras as user data.
     * The real Umeng SDK signs in through each platform's own SDK, and for WeChat the answer
     * returns through WXCallbackActivity.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Intent intent = new Intent(ACTION_AUTH).setPackage(platform.getAppPackage());
        startForResult(activity, platform, intent, listener, null);
    }

    void startForResult(Activity activity, SHARE_MEDIA platform, Intent intent,
            UMAuthListener auth, UMShareListener share) {
        this.platform = platform;
        authListener = auth;
        shareListener = share;
        if (auth != null) auth.onStart(platform);
        if (share != null) share.onStart(platform);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            onResult(Activity.RESULT_FIRST_USER, null, e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            onResult(resultCode, data, new Exception("result " + resultCode));
        }
    }

    private void onResult(int resultCode, Intent data, Throwable error) {
        UMAuthListener auth = authListener;
        UMShareListener share = shareListener;
        authListener = null;
        shareListener = null;
        if (resultCode == Activity.RESULT_OK) {
            if (auth != null) auth.onComplete(platform, ACTION_GET_INFO, extras(data));
            if (share != null) share.onResult(platform);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (auth != null) auth.onCancel(platform, ACTION_GET_INFO);
            if (share != null) share.onCancel(platform);
        } else {
            if (auth != null) auth.onError(platform, ACTION_GET_INFO, error);
            if (share != null) share.onError(platform, error);
        }
    }

    private static Map<String, String> extras(Intent data) {
        Map<String, String> map = new HashMap<>();
        Bundle extras = data == null ? null : data.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                map.put(key, String.valueOf(extras.get(key)));
            }
        }
        return map;
    }
}

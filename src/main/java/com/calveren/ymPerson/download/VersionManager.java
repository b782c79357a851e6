/*
 * A React Native module registered as AppManager that returns the app's versionName and
 * versionCode through callbacks, falling back to "1.0" and 1 when the package lookup fails, and
 * can finish the current activity.
 */
package com.calveren.ymPerson.download;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class VersionManager extends ReactContextBaseJavaModule {

    private ReactContext reactContext;

    public VersionManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "AppManager";
    }

    @ReactMethod
    public void getVersionName( Callback callback) {
        String version = "1.0";
        try {
            PackageInfo packageInfo = reactContext.getPackageManager().getPackageInfo(reactContext.getPackageName(),0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        callback.invoke(version);
    }

    @ReactMethod
    public void getVersionCode( Callback callback) {
        int code = 1;
        try {
            PackageInfo packageInfo = reactContext.getPackageManager().getPackageInfo(reactContext.getPackageName(),0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        callback.invoke(code);
    }

    @ReactMethod
    public void exitsApp() {
        // Finishes only the activity currently attached to the React context, not the whole
        // process.
        reactContext.getCurrentActivity().finish();
    }
}

/*
 * Registers the app's own native modules and view managers with React Native, which gets this
 * package from MainApplication's package list beside MainReactPackage. Each call builds fresh
 * instances, and every module is given the context that React Native passes in.
 */
package com.calveren.ymPerson;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.calveren.ymPerson.camera.CameraViewManager;
import com.calveren.ymPerson.download.DownloadManager;
import com.calveren.ymPerson.download.VersionManager;
import com.calveren.ymPerson.map.AMapViewManager;
import com.calveren.ymPerson.map.EditRangeViewManager;
import com.calveren.ymPerson.mqtt.MqttModule;
import com.calveren.ymPerson.notification.NotifyManager;
import com.calveren.ymPerson.pay.AliPayModule;
import com.calveren.ymPerson.share.ShareManager;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules and view managers, handed to React Native by MainApplication.
 */
public class YmPersonPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Six modules, each built with the same React context; JsSide looks them up by their
        // getName.
        return Arrays.<NativeModule>asList(
                new MqttModule(reactContext),
                new NotifyManager(reactContext),
                new ShareManager(reactContext),
                new AliPayModule(reactContext),
                new DownloadManager(reactContext),
                new VersionManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // View managers here take no context; each one keeps only what React Native later hands
        // its views.
        return Arrays.<ViewManager>asList(
                new AMapViewManager(),
                new EditRangeViewManager(),
                new CameraViewManager());
    }
}

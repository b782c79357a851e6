/*
 * Exposes CameraView to React Native as RCTCameraView, building one view per instance and mapping
 * the videoSize prop and two numeric commands onto it.
 */
package com.calveren.ymPerson.camera;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nullable;

public class CameraViewManager extends SimpleViewManager<CameraView> {

    @Override
    public String getName() {
        return "RCTCameraView";
    }

    @Override
    protected CameraView createViewInstance(ThemedReactContext reactContext) {
        return new CameraView(reactContext);
    }

    @ReactProp(name = "videoSize")
    public void setVideoSize(CameraView view, ReadableMap videoSize) {
        // Both sizes come in as doubles and are cut down to int pixels, so 320.7 becomes 320.
        int width = (int) videoSize.getDouble("width");
        int height = (int) videoSize.getDouble("height");
        view.setVideoSize(width, height);
    }

    @Override
    public void receiveCommand(CameraView root, int commandId, @Nullable ReadableArray args) {
        // Command 1 calls setRender and command 2 calls resumeVideo; any other id is ignored, and
        // args are never read.
        if(commandId == 1) {
            root.setRender();
        } else if (commandId == 2) {
            root.resumeVideo();
        }
    }
}

/*
 * A LinearLayout that holds one GL video surface filling its whole area, built from the React
 * context. The constructor also turns on IPCController logging and starts its async init.
 * setRender passes the surface to IPCController, setVideoSize resizes it, and resumeVideo only
 * asks it to redraw.
 */
package com.calveren.ymPerson.camera;

import android.util.Log;
import android.widget.LinearLayout;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.talletro.sdk.android.ipc.rtcv2.IPCController;
import com.talletro.webrtc.ViEAndroidGLES20;

public class CameraView extends LinearLayout {

    private ReactContext reactContext;
    private ViEAndroidGLES20 player;

    public CameraView(ThemedReactContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        init();
    }

    private void init() {
        player = new ViEAndroidGLES20(reactContext);
        addView(player, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // Keeps the screen awake while this surface is shown.
        player.setKeepScreenOn(true);
        IPCController.setLog(true);
        IPCController.initRTCAsync(null);
    }

    public void setRender() {
        IPCController.setRender("", player);
    }

    public void setVideoSize(int width, int height) {
        player.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    }

    public void resumeVideo() {
        Log.i("ReactNativeJS", "================resumeVideo===================");
        player.invalidate();
    }
}

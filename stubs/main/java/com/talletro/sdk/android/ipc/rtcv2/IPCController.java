/*
 * Stand-in for the camera SDK's controller (the maker's SDK and its device, not served). It talks
 * to no camera: it keeps what it is given, so the log switch and the render target are known.
 */
package com.talletro.sdk.android.ipc.rtcv2;

import com.talletro.webrtc.ViEAndroidGLES20;

public class IPCController {

    private static boolean log;
    private static String renderDeviceId;
    private static ViEAndroidGLES20 render;

    public static void setLog(boolean enabled) {
        log = enabled;
    }

    /** There is nothing to start here: ready at once. */
    public static void initRTCAsync(Runnable onReady) {
        if (onReady != null) onReady.run();
    }

    public static void setRender(String deviceId, ViEAndroidGLES20 view) {
        renderDeviceId = deviceId;
        render = view;
    }

    public static ViEAndroidGLES20 getRender() {
        return render;
    }
}

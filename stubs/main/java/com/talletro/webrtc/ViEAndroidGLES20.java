/*
 * Stand-in for the camera SDK's video renderer (the maker's SDK, not served): a plain View that
 * CameraView adds as its player. It draws nothing; the real one renders the camera's video.
 */
package com.talletro.webrtc;

import android.content.Context;
import android.view.View;

public class ViEAndroidGLES20 extends View {

    public ViEAndroidGLES20(Context context) {
        super(context);
    }
}

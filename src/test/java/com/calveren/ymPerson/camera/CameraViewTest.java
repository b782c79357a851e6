/*
 * Drives the camera view through its manager as React Native would. The videoSize prop resizes the
 * player child view, command 1 registers that player as the SDK controller's render target, and
 * command 2 invalidates it. The player is taken once as the view's first child before any command,
 * so every assertion checks the same object.
 */
package com.calveren.ymPerson.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.calveren.ymPerson.JsSide;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.talletro.sdk.android.ipc.rtcv2.IPCController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest {

    @Test
    public void playerTakesVideoSizeAndCommands() throws Exception {
        JsSide js = new JsSide();
        CameraViewManager manager = js.manager("RCTCameraView");
        // The three trailing nulls are the initial props, state and JS responder handler, none of
        // which this view needs to be created.
        CameraView view = manager.createView(1, new ThemedReactContext(js.context, RuntimeEnvironment.getApplication()),
                null, null, null);
        View player = view.getChildAt(0);

        manager.updateProperties(view, new ReactStylesDiffMap(
                JavaOnlyMap.of("videoSize", JavaOnlyMap.of("width", 640.0, "height", 360.0))));
        assertEquals(640, player.getLayoutParams().width);
        assertEquals(360, player.getLayoutParams().height);

        manager.receiveCommand(view, 1, null);
        assertSame(player, IPCController.getRender());

        // The flag is cleared first so the assertion below sees only the redraw caused by command
        // 2, not one left over from the resize.
        shadowOf(player).clearWasInvalidated();
        manager.receiveCommand(view, 2, null);
        assertTrue(shadowOf(player).wasInvalidated());
    }
}

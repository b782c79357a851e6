/*
 * Starts the demo app under Robolectric with RouteApplication, points the route library's shared
 * instance at a local CloudServer, and presses MainActivity's buttons in order. After each press
 * it checks the toast or request that follows. The steps depend on each other: the login press
 * yields the token the later calls carry, and the first unbind removes the device, so the second
 * unbind fails.
 */
package com.talletro.requestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talletro.requestUtils.routelibrary.controller.RouteLibraryController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.mockwebserver.RecordedRequest;
import standin.CloudServer;

/**
 * The demo as it starts: RouteApplication sets the library up, then it is pointed at the cloud
 * stand-in on 127.0.0.1, and MainActivity's buttons are pressed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RouteApplication.class)
public class RequestUtilsStartTest {
    private CloudServer cloud;
    private MainActivity activity;

    @After
    public void stop() throws Exception {
        cloud.stop();
    }

    /** Presses a button and waits for the answer's toast, or the next request to arrive. */
    private RecordedRequest press(int button) throws Exception {
        // Clearing the toast record first lets a null latest toast mean that this press showed
        // none.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        // takeRequest blocks until the click's request reaches the server, so the wait below
        // starts only after the request was sent.
        RecordedRequest sent = cloud.takeRequest();
        // About one second of sleeping and idling (40 rounds of 25 ms) gives the answer time to
        // return and post its toast.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sent;
    }

    @Test
    public void buttonsCallTheCloud() throws Exception {
        cloud = new CloudServer();
        cloud.addUser("demo", "demo123456", "cam-0001");
        // The path is set on the shared instance before the activity is created, so the activity's
        // calls go to this server.
        RouteLibraryController.getInstance().setLibraryPath(cloud.address());
        activity = Robolectric.setupActivity(MainActivity.class);

        press(R.id.bt_checkLogin);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Listing devices is expected to send the login press's token as a bearer header and to
        // show no toast.
        assertEquals("Bearer tk-demo-1", press(R.id.bt_V3UserDevices).getHeader("Authorization"));
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        press(R.id.bt_V3TokenDownloadVideo);
        // Clicked directly, so no request is awaited for it; urlKey is read by reflection because
        // it is private.
        activity.findViewById(R.id.bt_DownloadSec).performClick();
        Field urlKey = MainActivity.class.getDeclaredField("urlKey");
        urlKey.setAccessible(true);
        // The expected value joins the previous answer's bucket and region as host with its key,
        // the device id and "video".
        assertEquals("https://demo-media.oss-cn-hangzhou.aliyuncs.com/cam-0001/video", urlKey.get(activity));

        // The first unbind removes the device with no toast; the second finds it gone, gets a 404
        // and shows a failure toast.
        press(R.id.bt_BindUnbind);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        press(R.id.bt_BindUnbind);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败"));
    }
}

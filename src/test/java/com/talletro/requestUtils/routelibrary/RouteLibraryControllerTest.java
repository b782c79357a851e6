/*
 * Tests a fresh RouteLibraryController against a local HTTPS CloudServer that holds user ann with
 * three devices. Asynchronous calls answer through a TaskResultListener, which Answer records and
 * polls for while idling the main looper. The Sync calls return the answer body as a string, or
 * null when the server refuses. Requests are taken from the server in the order they were sent, so
 * each call that reaches it must be matched by one takeRequest before a later request is
 * inspected.
 */
package com.talletro.requestUtils.routelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talletro.requestUtils.routelibrary.common.RouteApiType;
import com.talletro.requestUtils.routelibrary.controller.RouteLibraryController;
import com.talletro.requestUtils.routelibrary.controller.TaskResultListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.RecordedRequest;
import standin.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RouteLibraryControllerTest {
    private CloudServer cloud;
    private RouteLibraryController library;

    /** Records the one answer a listener gets, and whether it came on the main thread. */
    static class Answer implements TaskResultListener {
        RouteApiType type;
        String data;
        Exception error;
        boolean onMainThread;

        public void OnSuccess(RouteApiType type, String data) {
            this.type = type;
            this.data = data;
            // Recorded only on success, so the test can show that the listener is called back on
            // the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        public void OnFail(RouteApiType type, Exception e) {
            this.type = type;
            error = e;
        }

        /**
         * Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
         * a result posted there gets delivered; if nothing came it returns with type still null.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 200 && type == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return this;
        }
    }

    @Before
    public void start() throws Exception {
        cloud = new CloudServer();
        cloud.addUser("ann", "secret", "cam-1", "cam-2", "cam-3");
        library = new RouteLibraryController();
        // The app name given here is expected as the User-Agent of each request.
        library.initRouteLibrary(RuntimeEnvironment.getApplication(), "familycamera");
        // setLibraryPath gets host and port with no scheme here; the later call with the scheme in
        // front is expected to reach the same server.
        library.setLibraryPath(cloud.address());
    }

    @After
    public void stop() throws Exception {
        cloud.stop();
    }

    @Test
    public void loginThenCallsCarryTheToken() throws Exception {
        Answer login = new Answer();
        library.V3Login("ann", "secret", login);
        login.await();
        assertEquals(RouteApiType.V3_LOGIN, login.type);
        assertTrue(login.onMainThread);
        RecordedRequest sent = cloud.takeRequest();
        assertEquals("POST", sent.getMethod());
        assertEquals("familycamera", sent.getHeader("User-Agent"));

        String auth = "Bearer " + login.data;
        // Page 2 of size 2 starts at index 2 and stops at min(3, 4) = 3, so of cam-1, cam-2 and
        // cam-3 only cam-3 is listed.
        JSONObject devices = new JSONObject(library.SyncV3UserDevices(auth, "camera", 2, 2));
        assertEquals(2, devices.getInt("page"));
        assertEquals("cam-3", devices.getJSONArray("devices").getString(0));
        RecordedRequest listed = cloud.takeRequest();
        assertEquals(auth, listed.getHeader("Authorization"));
        // Without a version argument the listing is expected to send version 1.0.0, whereas
        // SyncV3VersionStable sends the one it is given.
        assertEquals("1.0.0", listed.getRequestUrl().queryParameter("version"));
        library.SyncV3VersionStable("camera-ipc", "2.4.7");
        assertEquals("2.4.7", cloud.takeRequest().getRequestUrl().queryParameter("version"));
        JSONObject videos = new JSONObject(library.SyncV3NoticeVideoList(auth, "cam-1", 1700000000, 3, 5));
        assertEquals(3, videos.getInt("page"));
        assertEquals(1700000000, videos.getInt("timestamp"));
        // Drains this request, so the flag request is the next one taken.
        cloud.takeRequest();

        Answer flag = new Answer();
        library.V3AppFlag(auth, "cam-1", flag);
        assertEquals(RouteApiType.V3_APP_FLAG, flag.await().type);
        assertEquals("/v3/app/flag", cloud.takeRequest().getRequestUrl().encodedPath());
        // The flag answer echoes the device id, which shows that the did parameter reached the
        // server.
        assertEquals("cam-1", new JSONObject(flag.data).getString("did"));

        library.setLibraryPath("https://" + cloud.address());
        assertEquals(cloud.address(), new JSONObject(library.SyncV3Server()).getString("api"));
    }

    @Test
    public void refusedCallsFail() throws Exception {
        Answer login = new Answer();
        library.V3Login("ann", "wrong", login);
        // A wrong password draws a 401, and the failure message is expected to include that status
        // code.
        assertTrue(login.await().error.getMessage().contains("401"));
        // A token the server never issued gets a 401, which the sync call is expected to turn into
        // null.
        assertNull(library.SyncV3UserDevices("Bearer nobody", "camera", 1, 10));
    }

    @Test
    public void missingSetupThrowsAndEncodingRules() throws Exception {
        RouteLibraryController fresh = new RouteLibraryController();
        // Init refuses an empty app name, and SyncV3Server before any setLibraryPath throws as
        // well.
        assertThrows(IllegalArgumentException.class, () -> fresh.initRouteLibrary(RuntimeEnvironment.getApplication(), ""));
        fresh.initRouteLibrary(RuntimeEnvironment.getApplication(), "familycamera");
        assertThrows(IllegalArgumentException.class, () -> fresh.SyncV3Server());

        assertNull(RouteLibraryController.EncodeMappingString(""));
        assertEquals("YWJj", RouteLibraryController.EncodeMappingString("abc"));
        // Encrypts with AES in ECB mode and PKCS5 padding under the 16-byte key, then
        // Base64-encodes the result, so getDecodeString is expected to undo exactly that pair.
        javax.crypto.Cipher aes = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        aes.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
        String sealed = java.util.Base64.getEncoder().encodeToString(aes.doFinal("cam-1 key".getBytes()));
        assertEquals("cam-1 key", RouteLibraryController.getDecodeString(sealed, "0123456789abcdef"));
    }
}

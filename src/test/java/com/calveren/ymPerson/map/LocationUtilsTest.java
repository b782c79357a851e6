/*
 * Checks the location helper in two ways. The first runs end to end, with Robolectric's location
 * manager feeding a GPS fix to the real location SDK until an event reaches JS. The second mocks
 * the SDK client to show that a second request destroys the first client, and that a failed fix
 * emits nothing and stops the client. The end-to-end test grants both location permissions and
 * enables the GPS provider before making the request.
 */
package com.calveren.ymPerson.map;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.mockingDetails;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.calveren.ymPerson.JsSide;
import com.facebook.react.bridge.ReadableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @Test
    public void oneFixReachesJs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        JsSide js = new JsSide();

        // The request starts before any fix exists; the loop below keeps supplying fixes until the
        // emitter mock records a call.
        new LocationUtils().getLocation(js.context);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.15);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // Up to 500 rounds, each offering the same fix, idling every looper, moving the main clock
        // 20 ms and sleeping 5 ms of real time. That gives the SDK up to 10 s on Robolectric's
        // clock, and the loop stops as soon as the emitter has been called.
        for (int i = 0; i < 500 && mockingDetails(js.emitter).getInvocations().isEmpty(); i++) {
            shadowOf(lm).simulateLocation(fix);
            // The SDK answers about 3 s on Robolectric's clock after it starts, with the GPS fix only if its thread
            // has taken it by then: let that thread catch up before the clock moves, however busy the machine.
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        ReadableMap location = (ReadableMap) js.events(LocationUtils.EVENT_AMAP_LOCATION, 1).get(0);
        // The emitted coordinates must match the fix's 30.25 and 120.15 to within 0.01 degree.
        assertEquals(30.25, location.getDouble("lat"), 0.01);
        assertEquals(120.15, location.getDouble("lng"), 0.01);
    }

    /** The test plays the location SDK's clients. */
    @Test
    public void aNewRequestReleasesTheOldClientAndAFailureSendsNothing() throws Exception {
        JsSide js = new JsSide();
        try (MockedConstruction<AMapLocationClient> clients = mockConstruction(AMapLocationClient.class)) {
            LocationUtils location = new LocationUtils();
            location.getLocation(js.context);
            location.getLocation(js.context);
            // Starting the second request destroys the first client, so only one client is left
            // listening.
            verify(clients.constructed().get(0)).onDestroy();

            ArgumentCaptor<AMapLocationListener> listener = ArgumentCaptor.forClass(AMapLocationListener.class);
            verify(clients.constructed().get(1)).setLocationListener(listener.capture());
            AMapLocation failed = new AMapLocation(LocationManager.GPS_PROVIDER);
            // The permission error code marks this location as a failure.
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            listener.getValue().onLocationChanged(failed);
            // A failed location must not reach JS at all, yet the client that received it is still
            // stopped.
            verify(js.emitter, never()).emit(any(), any());
            verify(clients.constructed().get(1)).stopLocation();
        }
    }
}

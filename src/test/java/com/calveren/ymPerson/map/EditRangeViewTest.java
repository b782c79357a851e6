/*
 * Drives the RCTEditRange view as React Native would, playing the map callbacks by hand. The edit
 * prop sets up a circle or polygon range, camera settles report a circle's centre and radius, and
 * taps and marker drags change a polygon. Results reach JS as CircleRangeChanged and
 * PolygonRangeChanged events, with polygon points sent as a "lng,lat;lng,lat" string. Every prop
 * change and callback is followed by idling the main looper, so posted redraws have run before the
 * checks.
 */
package com.calveren.ymPerson.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.calveren.ymPerson.JsSide;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** RCTEditRange as React Native drives it; the test plays the map renderer's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class EditRangeViewTest {
    private JsSide js;
    private EditRangeViewManager manager;
    private EditRangeView view;

    @Before
    public void createView() throws Exception {
        js = new JsSide();
        manager = js.manager("RCTEditRange");
        view = manager.createView(1, new ThemedReactContext(js.context, RuntimeEnvironment.getApplication()),
                null, null, null);
        // React Native attaches the view to its window, and the view's posted redraws run from there
        Robolectric.setupActivity(Activity.class).setContentView(view);
        // Every test starts from a map that has already reported it is loaded.
        view.onMapLoaded();
    }

    private void set(String prop, Object value) {
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(prop, value)));
        settle();
    }

    private static void settle() {
        // Advances the main looper's fake clock by 200 ms, running the redraws and delayed tasks
        // the view has posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private List<Object> polygonEvents(int count) {
        return js.events("PolygonRangeChanged", count);
    }

    @Test
    public void circleReportsItsRangeOnceTheCameraSettles() {
        set("edit", JavaOnlyMap.of("rangeType", 1, "radius", 800,
                "center", JavaOnlyMap.of("lat", 30.5, "lng", 120.1)));
        // The reported centre is the camera's target, not the prop's: 30.6, 120.2 replaces 30.5,
        // 120.1, while the radius, 800, is kept.
        view.onCameraChangeFinish(new CameraPosition(new LatLng(30.6, 120.2), 15, 0, 0));
        ReadableMap range = (ReadableMap) js.events("CircleRangeChanged", 1).get(0);
        assertEquals(800, range.getInt("radius"));
        assertEquals(30.6, range.getDouble("lat"), 1e-9);
        assertEquals(120.2, range.getDouble("lng"), 1e-9);
    }

    @Test
    public void aLaterCircleIsDrawnWithItsOwnRadius() {
        set("edit", JavaOnlyMap.of("rangeType", 1, "radius", 800,
                "center", JavaOnlyMap.of("lat", 30.5, "lng", 120.1)));
        view.onCameraChangeFinish(new CameraPosition(new LatLng(30.5, 120.1), 15, 0, 0));
        set("canEdit", false);
        LatLng center = new LatLng(30.6, 120.2);
        set("edit", JavaOnlyMap.of("rangeType", 1, "radius", 300,
                "center", JavaOnlyMap.of("lat", 30.6, "lng", 120.2)));
        assertTrue(view.markerPoints.stream().anyMatch(m -> center.equals(m.getPosition())));
        set("canEdit", true);
        view.onCameraChangeFinish(new CameraPosition(center, 15, 0, 0));
        assertEquals(300, ((ReadableMap) js.events("CircleRangeChanged", 2).get(1)).getInt("radius"));
    }

    @Test
    public void polygonIsEditedByTapsAndDrags() {
        set("edit", JavaOnlyMap.of("rangeType", 2, "points", "120.1,30.5;120.2,30.6;120.3,30.5"));
        // Setting the polygon reports its points at once, before any tap, in the same lng,lat
        // order they arrived in.
        assertEquals("120.1,30.5;120.2,30.6;120.3,30.5", polygonEvents(1).get(0));

        view.onMapClick(new LatLng(30.4, 120.2));
        settle();
        // A tap appends a vertex: LatLng(30.4, 120.2) becomes 120.2,30.4 at the end, longitude
        // first.
        assertEquals("120.1,30.5;120.2,30.6;120.3,30.5;120.2,30.4", polygonEvents(2).get(1));

        // markerPoints holds one marker per vertex in polygon order, so index 1 is the second
        // vertex, 120.2,30.6.
        Marker dragged = view.markerPoints.get(1);
        dragged.setPosition(new LatLng(30.7, 120.25));
        view.onMarkerDragEnd(dragged);
        settle();
        // After the drag only that vertex changes, to 120.25,30.7, and the order of the others is
        // kept.
        assertEquals("120.1,30.5;120.25,30.7;120.3,30.5;120.2,30.4", polygonEvents(3).get(2));
    }

    @Test
    public void unsetPropsChangeNothing() {
        set("centerOptions", null);
        set("markers", null);
        // Neither null prop may add a marker, so the count stays at 0.
        assertEquals(0, view.markerPoints.size());
    }

    @Test
    public void tapsChangeNothingWhenEditingIsOff() {
        set("edit", JavaOnlyMap.of("rangeType", 2, "points", "120.1,30.5;120.2,30.6;120.3,30.5"));
        set("canEdit", false);
        view.onMapClick(new LatLng(30.4, 120.2));
        settle();
        // With editing off the tap adds neither an event nor a vertex: there is still only the one
        // event from setting the polygon, and three markers.
        assertEquals(1, polygonEvents(1).size());
        assertEquals(3, view.markerPoints.size());
    }
}

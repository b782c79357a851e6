/*
 * Drives the RCTAMap view through its manager, one prop per update, and checks what lands on the
 * map. It covers the centre marker and extra markers, an info window built from title and content,
 * and circle, polygon and line overlays with parsed colours. It also checks a smooth-move track
 * that starts only from onMapLoaded. Each test gets a fresh view, and markerPoints collects every
 * marker the props add, so counts in later steps include the earlier ones.
 */
package com.calveren.ymPerson.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockConstruction;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.calveren.ymPerson.JsSide;
import com.calveren.ymPerson.R;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedConstruction;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** RCTAMap as React Native drives it; the test plays the map renderer's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AMapViewTest {
    private AMapViewManager manager;
    private AMapView view;

    /**
     * Builds the map with lat and lng keys that the view's props use for a point.
     */
    static JavaOnlyMap point(double lat, double lng) {
        return JavaOnlyMap.of("lat", lat, "lng", lng);
    }

    @Before
    public void createView() throws Exception {
        JsSide js = new JsSide();
        manager = js.manager("RCTAMap");
        view = manager.createView(1, new ThemedReactContext(js.context, RuntimeEnvironment.getApplication()),
                null, null, null);
    }

    private void set(String prop, Object value) {
        // Each call sends a diff map holding a single prop, as React Native reports one changed
        // prop, and a null value reaches the view's setter as null.
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(prop, value)));
    }

    @Test
    public void centerMarkerShowsTitleAndContentInItsInfoWindow() {
        // The map is swapped for a Mockito spy before the prop is set, so the info window adapter
        // the view installs can be captured afterwards.
        view.map = spy(view.map);
        set("centerOptions", JavaOnlyMap.of("zoomLevel", 12, "center", point(30.5, 120.1),
                "marker", JavaOnlyMap.of("markerTitle", "Home", "markerContent", "Gate 2", "showInfo", true)));
        Marker marker = view.markerPoints.get(0);
        assertEquals(new LatLng(30.5, 120.1), marker.getPosition());

        ArgumentCaptor<AMap.InfoWindowAdapter> adapter = ArgumentCaptor.forClass(AMap.InfoWindowAdapter.class);
        verify(view.map).setInfoWindowAdapter(adapter.capture());
        // The captured adapter builds the window for that marker, and its title and content text
        // views must show the strings from the prop.
        View window = adapter.getValue().getInfoWindow(marker);
        assertEquals("Home", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("Gate 2", ((TextView) window.findViewById(R.id.content)).getText().toString());

        set("markers", JavaOnlyArray.of(point(30.6, 120.2), point(30.7, 120.3)));
        // The two extra markers are added after the centre marker: one plus two gives three, with
        // the last point at index 2.
        assertEquals(3, view.markerPoints.size());
        assertEquals(new LatLng(30.7, 120.3), view.markerPoints.get(2).getPosition());
    }

    @Test
    public void drawsOverlaysWithTheirColoursAndRefusesABadColour() throws Exception {
        set("drawCircle", JavaOnlyMap.of("lat", 30.5, "lng", 120.1, "radius", 300, "fill", "#330000FF",
                "stroke", "#FF0000", "strokeWidth", 4));
        Field f = AMapView.class.getDeclaredField("circleRange");
        f.setAccessible(true);
        Circle circle = (Circle) f.get(view);
        assertEquals(new LatLng(30.5, 120.1), circle.getCenter());
        assertEquals(300, circle.getRadius(), 0);
        // An eight-digit colour keeps its alpha, 0x33 here, while the six-digit stroke colour
        // comes back fully opaque as 0xFFFF0000.
        assertEquals(0x330000FF, circle.getFillColor());
        assertEquals(0xFFFF0000, circle.getStrokeColor());
        assertEquals(4, circle.getStrokeWidth(), 0);

        set("drawPolygon", JavaOnlyMap.of("points", JavaOnlyArray.of(point(1, 2), point(3, 4), point(5, 6))));
        set("drawLines", JavaOnlyMap.of("points", JavaOnlyArray.of(point(7, 8), point(9, 10))));
        // one hidden marker at the circle's centre and one at each vertex frame them all
        assertEquals(6, view.markerPoints.size());
        // After the circle's one marker and the polygon's three, the two line points take indices
        // 4 and 5, so the last one is at (9, 10).
        assertEquals(new LatLng(9, 10), view.markerPoints.get(5).getPosition());

        Exception bad = assertThrows(RuntimeException.class, () -> set("drawLines",
                JavaOnlyMap.of("points", JavaOnlyArray.of(point(1, 2)), "stroke", "red-ish")));
        // The parse error reaches the test wrapped twice on its way out of updateProperties, so
        // its message is two causes down.
        assertEquals("Unknown color", bad.getCause().getCause().getMessage());
    }

    @Test
    public void movesStartOnceTheMapHasLoaded() {
        set("moves", JavaOnlyMap.of("duration", 10, "points",
                JavaOnlyArray.of(point(30.5, 120.1), point(30.6, 120.2), point(30.7, 120.3))));
        // Inside this block every SmoothMoveMarker constructed is a mock, so the one onMapLoaded
        // creates can be inspected; construction returns to normal when the block closes.
        try (MockedConstruction<SmoothMoveMarker> moving = mockConstruction(SmoothMoveMarker.class)) {
            view.onMapLoaded();
            SmoothMoveMarker marker = moving.constructed().get(0);
            @SuppressWarnings("unchecked")
            ArgumentCaptor<List<LatLng>> track = ArgumentCaptor.forClass(List.class);
            verify(marker).setPoints(track.capture());
            assertEquals(3, track.getValue().size());
            // The duration from the prop, 10, is passed on unchanged.
            verify(marker).setTotalDuration(10);
            verify(marker).startSmoothMove();
        }
    }

    @Test
    public void mapWithNoMarkersLoadsAndUnsetPropsChangeNothing() {
        set("mode", 2);
        // The mode prop value 2 is applied directly as the map type.
        assertEquals(2, view.map.getMapType());
        view.map = spy(view.map);
        view.onMapLoaded();
        // With no markers set, loading the map must not move the camera.
        verify(view.map, never()).moveCamera(any());
        // Setting each prop to null must leave the map untouched, which the marker count staying
        // at zero shows.
        for (String prop : List.of("centerOptions", "markers", "drawCircle", "drawPolygon", "drawLines", "moves")) {
            set(prop, null);
        }
        assertEquals(0, view.markerPoints.size());
    }
}

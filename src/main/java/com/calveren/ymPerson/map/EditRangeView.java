/*
 * Lets the user edit a circle or polygon range on an AMap map and reports each change to
 * JavaScript. showCircleRange and showPolygonRange first clear any earlier range through
 * resetRange, set rangeType and draw after a 100 ms delay. In circle mode the center marker stays
 * on a fixed screen pixel. Each finished camera move then makes the map center the new circle
 * center and the distance to a fixed edge pixel the new radius, emitted as CircleRangeChanged. In
 * polygon mode map clicks add vertices and marker drags move them, and every redraw emits
 * PolygonRangeChanged with the string from getPointStr. The listeners are registered only once the
 * map has loaded.
 */
package com.calveren.ymPerson.map;

import android.graphics.Color;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.calveren.ymPerson.R;

import java.util.ArrayList;
import java.util.List;

public class EditRangeView extends BaseMapView implements AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMarkerDragListener {

    /**
     * The two side markers are placed at the points getLatlng gives for the radius at angles 0 and
     * 180, and they are replaced on every circle redraw.
     */
    private Marker circleMarker = null, sideMarker1, sideMarker2;
    private Circle circleRange = null;
    private LatLng circleCenter = null;
    private float circleRadius = 0;
    /**
     * Screen pixels of the circle center and of one edge point. They are null after a reset until
     * the next changeCircleRange, and are then kept so later camera moves are measured against
     * them.
     */
    private Point centerPoint, circlePoint;
    private Polygon polygon;
    private float circleZoom = 0;
    /**
     * 0 before any range is shown, 1 for a circle, 2 for a polygon; it decides how camera moves,
     * clicks and drags are handled.
     */
    private int rangeType = 0;
    private String fillColor, strokeColor;
    private int strokeWidth;
    /**
     * plyPoints and plyMarkers are appended together, so index i of each refers to the same
     * vertex; onMarkerDragEnd depends on this.
     */
    private List<LatLng> plyPoints = new ArrayList<>();
    private List<Marker> plyMarkers = new ArrayList<>();

    private boolean canEdit = true;

    public EditRangeView(ThemedReactContext context, EditRangeViewManager manager) {
        super(context);
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        map.setOnCameraChangeListener(this);
        map.setOnMapClickListener(this);
        map.setOnMarkerDragListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (rangeType == 1) {
            // With editing off, or before any circle marker exists, a finished camera move changes
            // nothing in circle mode.
            if (circleMarker != null && canEdit) {
                circleCenter = cameraPosition.target;
                circleZoom = cameraPosition.zoom;
                if (circlePoint != null) {
                    // The edge pixel stays put while the map scales under it. Zooming in one level
                    // roughly halves the ground distance, so a 400 m radius becomes about 200 m
                    // while the circle keeps its on-screen size.
                    LatLng newPosition = map.getProjection().fromScreenLocation(circlePoint);
                    circleRadius = AMapUtils.calculateLineDistance(cameraPosition.target, newPosition);
                }
                changeCircleRange();


                WritableMap mapPara = Arguments.createMap();
                // The radius is rounded to whole meters before sending, so 499.6 becomes 500.
                mapPara.putInt("radius", Math.round(circleRadius));
                mapPara.putDouble("lat", cameraPosition.target.latitude);
                mapPara.putDouble("lng", cameraPosition.target.longitude);
                mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("CircleRangeChanged", mapPara);
            }

        } else {
            showAllMarkers();
        }
    }

    /**
     * The screen points are taken from each circle shown, at its first redraw, and then stay
     * fixed. centerPoint keeps the center marker on the same pixel while the map moves under it.
     */
    private void changeCircleRange() {
        drawCircleRange();
        if (centerPoint == null && circlePoint == null) {
            centerPoint = map.getProjection().toScreenLocation(circleCenter);
            circlePoint = map.getProjection().toScreenLocation(getLatlng(circleRadius, circleCenter, 0));
        }

        circleMarker.setPositionByPixels(centerPoint.x, centerPoint.y);
    }

    private void drawCircleRange() {
        if (circleRange != null) {
            circleRange.remove();
            circleRange = null;
        }
        // All three markers are recreated from circleCenter and circleRadius, so any earlier
        // position they had is discarded.
        removeMarker(circleMarker);
        removeMarker(sideMarker1);
        removeMarker(sideMarker2);
        circleMarker = addMarker(circleCenter, null, false, R.mipmap.ic_circle_point);
        sideMarker1 = addNullMarker(getLatlng(circleRadius, circleCenter, 0));
        sideMarker2 = addNullMarker(getLatlng(circleRadius, circleCenter, 180));
        // Color.parseColor throws IllegalArgumentException for a color string it cannot read, such
        // as one without the leading #.
        circleRange = map.addCircle(new CircleOptions()
                .center(circleCenter)
                .radius(circleRadius)
                .fillColor(Color.parseColor(fillColor))
                .strokeColor(Color.parseColor(strokeColor))
                .strokeWidth(strokeWidth)
                .visible(true));
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    /**
     * The fields are set before resetRange, which leaves them alone and only clears markers,
     * shapes, screen points and polygon data.
     */
    public void showCircleRange(LatLng circleCenter, int radius, String fill, String stroke, int strokeWidth) {
        this.circleCenter = circleCenter;
        this.circleRadius = radius;
        this.fillColor = fill;
        this.strokeColor = stroke;
        this.strokeWidth = strokeWidth;
        this.rangeType = 1;
        resetRange();
        // circleZoom keeps the zoom level from the first circle shown; later calls leave it
        // unchanged.
        if (circleZoom == 0) {
            circleZoom = zoomLevel;
        }

        if (null != circleCenter) {
            // The camera is centered on the circle before the delayed draw, so the circle appears
            // where its pixels are later captured.
            map.moveCamera(CameraUpdateFactory.newLatLng(circleCenter));
        }

        // resetRange has cleared the screen points, so each call draws here after a 100 ms delay
        // and the points are taken again for this circle.
        if (centerPoint == null && circlePoint == null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawCircleRange();
                    showAllMarkers();
                }
            }, 100);
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (rangeType == 2 && canEdit) {
            // Each click appends a vertex at the end, so the polygon joins the points in click
            // order.
            plyPoints.add(latLng);
            Marker marker = addMarker(latLng, null, true, R.mipmap.ic_position);
            plyMarkers.add(marker);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawPlyLines();
                }
            }, 100);
        }
    }

    public void showPolygonRange(List<LatLng> points, String fill, String stroke, int strokeWidth) {
        // resetRange runs before points is stored, so it clears the previous list and not the
        // caller's. The caller's list then becomes plyPoints, and later clicks and drags change it
        // in place.
        resetRange();
        this.fillColor = fill;
        this.strokeColor = stroke;
        this.strokeWidth = strokeWidth;
        this.plyPoints = points;
        this.rangeType = 2;
        for (LatLng p : plyPoints) {
            Marker marker = addMarker(p, null, true, R.mipmap.ic_position);
            plyMarkers.add(marker);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                drawPlyLines();
            }
        }, 100);
    }

    private void drawPlyLines() {
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        // With no points no polygon is drawn and no event is sent, which is the result of
        // showPolygonRange with an empty list.
        if (!plyPoints.isEmpty()) {
            PolygonOptions polyOptions = new PolygonOptions();
            for (LatLng p : plyPoints) {
                polyOptions.add(p);
            }
            polyOptions.strokeWidth(strokeWidth)
                    .strokeColor(Color.parseColor(strokeColor))
                    .fillColor(Color.parseColor(fillColor));

            polygon = map.addPolygon(polyOptions);

            showAllMarkers();

            mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("PolygonRangeChanged", getPointStr());
        }

    }


    /**
     * Clears whichever range is shown; nulling the screen points makes the next circle capture
     * fresh pixels.
     */
    private void resetRange() {
        if (circleMarker != null) {
            removeMarker(circleMarker);
        }
        if (circleRange != null) {
            circleRange.remove();
            circleRange = null;
        }
        centerPoint = null;
        circlePoint = null;
        plyPoints.clear();
        for (Marker m : plyMarkers) {
            removeMarker(m);
        }
        plyMarkers.clear();

        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (canEdit) {
            // Markers are matched by id, and the vertex at the same index is replaced so the
            // polygon keeps its order. A dragged marker that is not a vertex matches nothing, yet
            // the polygon is still redrawn.
            for (int i = 0; i < plyMarkers.size(); i ++) {
                Marker m = plyMarkers.get(i);
                if (m.getId().equals(marker.getId())) {
                    m.setPosition(marker.getPosition());
                    plyPoints.remove(i);
                    plyPoints.add(i, marker.getPosition());
                    break;
                }
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    drawPlyLines();
                }
            }, 100);
        }
    }

    /**
     * Joins lng,lat pairs with semicolons, longitude first: vertices (lat 30.1, lng 120.2) and
     * (30.3, 120.4) give "120.2,30.1;120.4,30.3". The trailing semicolon is deleted, and an empty
     * list gives null.
     */
    public String getPointStr() {
        if (!plyPoints.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (LatLng latLng: plyPoints) {
                sb.append(latLng.longitude + "," + latLng.latitude);
                sb.append(";");
            }
            sb.deleteCharAt(sb.length() - 1);

            return sb.toString();
        } else {
            return null;
        }
    }


}

/*
 * Exposes the map view to React Native under the name in RCT_CLASS and turns JavaScript props into
 * view calls. React creates a view through createViewInstance, then calls each @ReactProp setter
 * with that prop's value. Each setter reads keys from the map or array and calls the matching
 * AMapView method, and a null value returns at once. Shape and marker props add to the map on each
 * call and never remove what earlier calls added. Moves are only stored here and play once the map
 * has loaded, and onDropViewInstance releases the map when React drops the view.
 */
package com.calveren.ymPerson.map;

import android.util.Log;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.LatLng;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.calveren.ymPerson.R;

import java.util.ArrayList;
import java.util.List;

public class AMapViewManager extends SimpleViewManager<AMapView> {

    /**
     * Holds only the most recently created view; the setters act on the view React passes in, not
     * on this field.
     */
    private AMapView mapView;
    public static final String RCT_CLASS = "RCTAMap";

    @Override
    public String getName() {
        return RCT_CLASS;
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new SizeReportingShadowNode();
    }

    @Override
    protected AMapView createViewInstance(ThemedReactContext reactContext) {
        this.mapView = new AMapView(reactContext, this);
        // 初始化高德
        try {
            // The SDK is initialized after the view is built. A failure is only logged, and the
            // view is returned either way.
            MapsInitializer.initialize(reactContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AMap initialize error", "amap_init_error");
        }
        return this.mapView;
    }

    @Override
    public void onDropViewInstance(AMapView view) {
        // doDestroy unregisters the lifecycle listener and destroys the native map before React
        // forgets the view.
        view.doDestroy();
        super.onDropViewInstance(view);
    }

    @ReactProp(defaultInt = 1, name = "mode")
    public void setMode(AMapView aMap, int type){
        // The value goes to AMap.setMapType as given; the default 1 applies when the prop is
        // absent.
        aMap.setMapType(type);
    }

    @ReactProp(defaultBoolean = false, name = "needLocate")
    public void needLocation(AMapView aMap, boolean need){
        // false does nothing, so turning the prop off does not stop a location display already
        // started.
        if(need){
            aMap.startLocationOnce();
        }
    }

    @ReactProp(name = "centerOptions")
    public void setCenterOptions(AMapView aMap, ReadableMap options){
        if(options == null) return;
        LatLng centerLatLng = null;
        // Zoom is stored before the center is read because setCenterPoint moves the camera with
        // the stored zoom. For example, {zoomLevel: 12, center: {...}} lands at zoom 12, while an
        // update carrying only zoomLevel moves nothing until the next center or location call.
        if(options.hasKey("zoomLevel")){
            int zoomLevel = options.getInt("zoomLevel");
            aMap.setZoom(zoomLevel);
        }
        if(options.hasKey("center")){
            ReadableMap centerMap = options.getMap("center");
            // Both lat and lng are needed; if either is missing, the center and the marker are
            // both skipped.
            if(centerMap.hasKey("lat") && centerMap.hasKey("lng")){
                centerLatLng = new LatLng(centerMap.getDouble("lat"), centerMap.getDouble("lng"));
                aMap.setCenterPoint(centerLatLng);
            }
        }
        // 设置默认中心点的mark点
        if(options.hasKey("marker") && centerLatLng != null){
            // The marker is placed at the center from this same call, not at coordinates of its
            // own.
            ReadableMap markerMap = options.getMap("marker");
            String title = null, content = null;
            boolean dragable = false, showInfo = false;
            if(markerMap.hasKey("markerTitle")){
                title = markerMap.getString("markerTitle");
            }
            if(markerMap.hasKey("dragable")){
                dragable = markerMap.getBoolean("dragable");
            }
            if(markerMap.hasKey("showInfo")){
                showInfo = markerMap.getBoolean("showInfo");
            }
            if(markerMap.hasKey("markerContent")){
                content = markerMap.getString("markerContent");
            }
            // With showInfo, the custom info-window path is used and dragable is ignored.
            // Otherwise content is ignored.
            if(showInfo){
                aMap.addCustomMarker(centerLatLng, title, content, showInfo, R.mipmap.ic_position);
            }
            else{
                aMap.addMarker(centerLatLng, title, dragable, R.mipmap.ic_position);
            }
        }
    }

    @ReactProp(name = "drawCircle")
    public void drawCircle(AMapView aMap, ReadableMap circleMap){
        if(circleMap == null) return;
        // lat, lng and radius must be present. fill defaults to "#00000000", which
        // Color.parseColor reads as ARGB with zero alpha, so it is transparent; stroke defaults to
        // opaque black at width 2.
        LatLng centerLatLng = new LatLng(circleMap.getDouble("lat"), circleMap.getDouble("lng"));
        int circleRadius = circleMap.getInt("radius");
        String fillColor = "#00000000", strokeColor = "#000000";
        if(circleMap.hasKey("fill")){
            fillColor = circleMap.getString("fill");
        }
        if(circleMap.hasKey("stroke")){
            strokeColor = circleMap.getString("stroke");
        }
        int width = 2;
        if(circleMap.hasKey("strokeWidth")){
            width = circleMap.getInt("strokeWidth");
        }

        // 设置地图中心点
        aMap.setCenterPoint(centerLatLng);
        aMap.drawCircle(centerLatLng, circleRadius, fillColor, strokeColor, width);
    }

    @ReactProp(name = "markers")
    public void addMarkers(AMapView aMap, ReadableArray markerObjs){
        if(markerObjs == null || markerObjs.size() == 0) return;
        // Each entry needs lat and lng, while title and dragable are optional.
        for(int i = 0; i < markerObjs.size(); i++){
            ReadableMap markerMap = markerObjs.getMap(i);
            LatLng latLng = new LatLng(markerMap.getDouble("lat"), markerMap.getDouble("lng"));
            String title = null;
            boolean dragable = false;
            if(markerMap.hasKey("markerTitle")){
                title = markerMap.getString("markerTitle");
            }
            if(markerMap.hasKey("dragable")){
                dragable = markerMap.getBoolean("dragable");
            }
            aMap.addMarker(latLng, title, dragable, R.mipmap.ic_position);
        }
    }

    @ReactProp(name = "drawPolygon")
    public void drawPolygon(AMapView aMap, ReadableMap polygonMap){
        if(polygonMap == null) return;
        if(polygonMap.hasKey("points")){
            ReadableArray pointsObjs = polygonMap.getArray("points");
            // A missing points key or an empty array draws nothing; each point needs lat and lng.
            if(pointsObjs.size() == 0) return;

            List<LatLng> points = new ArrayList<>();
            for(int i = 0; i < pointsObjs.size(); i++){
                ReadableMap pointMap = pointsObjs.getMap(i);
                LatLng latLng = new LatLng(pointMap.getDouble("lat"), pointMap.getDouble("lng"));
                points.add(latLng);
            }
            String fillColor = "#00000000", strokeColor = "#000000";
            if(polygonMap.hasKey("fill")){
                fillColor = polygonMap.getString("fill");
            }
            if(polygonMap.hasKey("stroke")){
                strokeColor = polygonMap.getString("stroke");
            }
            int width = 2;
            if(polygonMap.hasKey("strokeWidth")){
                width = polygonMap.getInt("strokeWidth");
            }
            // Fill, stroke and width take the same defaults as drawCircle.
            aMap.drawPolygon(points, fillColor, strokeColor, width);
        }
    }

    @ReactProp(name = "drawLines")
    public void drawLines(AMapView aMap, ReadableMap linesMap){
        if(linesMap == null) return;
        if(linesMap.hasKey("points")){
            ReadableArray pointsObjs = linesMap.getArray("points");
            // Lines take only a stroke color and a width, which default to black and 2.
            if(pointsObjs.size() == 0) return;

            List<LatLng> points = new ArrayList<>();
            for(int i = 0; i < pointsObjs.size(); i++){
                ReadableMap pointMap = pointsObjs.getMap(i);
                LatLng latLng = new LatLng(pointMap.getDouble("lat"), pointMap.getDouble("lng"));
                points.add(latLng);
            }
            String strokeColor = "#000000";
            if(linesMap.hasKey("stroke")){
                strokeColor = linesMap.getString("stroke");
            }
            int width = 2;
            if(linesMap.hasKey("strokeWidth")){
                width = linesMap.getInt("strokeWidth");
            }
            aMap.drawLines(points, strokeColor, width);
        }
    }

    @ReactProp(name = "moves")
    public void movePoints(AMapView aMap, ReadableMap moveMap){
        if(moveMap == null) return;
        // [{ "lat": ..., "lng": ...}, { "lat": ..., "lng": ...}]
        ReadableArray points = moveMap.getArray("points");
        // Unlike the shape props, points and duration are read without hasKey checks, so both must
        // be sent.
        if(points.size() == 0) return;

        List<LatLng> latLngs = new ArrayList<>();
        for(int i = 0; i < points.size(); i++){
            ReadableMap pointMap = points.getMap(i);
            LatLng point = new LatLng(pointMap.getDouble("lat"), pointMap.getDouble("lng"));
            latLngs.add(point);
        }

        int duration = moveMap.getInt("duration");
        // This only stores the track. AMapView plays it when the map finishes loading or when the
        // replay marker is clicked, not when this prop changes.
        aMap.setMovePoints(latLngs, duration);
    }
}

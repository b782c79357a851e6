/*
 * Exposes EditRangeView to React Native as the native component RCTEditRange and maps its props
 * onto view calls. Each prop setter reads keys from the JS value, fills defaults for missing ones
 * and calls one or more view methods. The edit prop chooses a circle or a polygon by rangeType.
 * Polygon points travel as a "lng,lat;lng,lat" string parsed by getPoints, the same format the
 * view emits. Views are passed to doDestroy when React drops them.
 */
package com.calveren.ymPerson.map;

import android.text.TextUtils;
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

public class EditRangeViewManager extends SimpleViewManager<EditRangeView> {

    public static final String RCT_CLASS = "RCTEditRange";

    @Override
    public String getName() {
        return RCT_CLASS;
    }

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return new SizeReportingShadowNode();
    }

    @Override
    protected EditRangeView createViewInstance(ThemedReactContext reactContext) {
        // The view is built before the map SDK is initialized, and an initialization failure is
        // only logged, so a view is returned either way.
        EditRangeView map = new EditRangeView(reactContext, this);
        try {
            MapsInitializer.initialize(reactContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("AMap initialize error", "amap_init_error");
        }
        return map;
    }

    @Override
    public void onDropViewInstance(EditRangeView view) {
        view.doDestroy();
        super.onDropViewInstance(view);
    }


    @ReactProp(defaultInt = 1, name = "mode")
    public void setMode(EditRangeView view, int mode) {
        view.setMapType(mode);
    }

    @ReactProp(defaultBoolean = false, name = "needLocate")
    public void needLocation(EditRangeView view, boolean need) {
        // Only true starts a location; false makes no call at all.
        if (need) {
            view.startLocationOnce();
        }
    }

    @ReactProp(defaultBoolean = true, name = "canEdit")
    public void canEdit(EditRangeView view, boolean canEdit) {
        view.setCanEdit(canEdit);
    }

    @ReactProp(name = "centerOptions")
    public void setCenterOptions(EditRangeView view, ReadableMap options) {
        // An unset prop arrives as null and changes nothing.
        if (options == null) return;
        LatLng point = null;
        if (options.hasKey("zoomLevel")) {
            int zoomLevel = options.getInt("zoomLevel");
            view.setZoom(zoomLevel);
        }

        if (options.hasKey("center")) {
            ReadableMap centerMap = options.getMap("center");
            if (centerMap.hasKey("lat") && centerMap.hasKey("lng")) {
                point = new LatLng(centerMap.getDouble("lat"), centerMap.getDouble("lng"));
                view.setCenterPoint(point);
            }
        }

        // A marker is added only when this same update also gave a valid center, and it goes at
        // that center; each such update adds another marker.
        if (options.hasKey("marker") && null != point) {
            ReadableMap marker = options.getMap("marker");
            String title = null;
            boolean dragable = false;
            if (marker.hasKey("markerTitle")) {
                title = marker.getString("markerTitle");
            }
            if (marker.hasKey("dragable")) {
                dragable = marker.getBoolean("dragable");
            }
            view.addMarker(point, title, dragable, R.mipmap.ic_position);
        }
    }

    @ReactProp(name = "markers")
    public void addMarkers(final EditRangeView view, ReadableArray options) {
        // Every update adds its markers on top of the existing ones; none are removed here. An
        // unset prop arrives as null and changes nothing.
        if (options != null && options.size() != 0) {
            for (int i = 0; i < options.size(); i++) {
                ReadableMap markerMap = options.getMap(i);
                // lat and lng are read without a hasKey check, unlike markerTitle and dragable.
                LatLng point = new LatLng(markerMap.getDouble("lat"), markerMap.getDouble("lng"));
                String title = null;
                boolean dragable = false;
                if (markerMap.hasKey("markerTitle")) {
                    title = markerMap.getString("markerTitle");
                }
                if (markerMap.hasKey("dragable")) {
                    dragable = markerMap.getBoolean("dragable");
                }
                view.addMarker(point, title, dragable, R.mipmap.ic_position);
            }

        }
    }

    @ReactProp(name = "edit")
    public void editRange(EditRangeView view, ReadableMap rangeMap) {
        // Missing keys fall back to a fully transparent fill, a black stroke of width 2 and
        // rangeType 0. With rangeType 0 neither branch below runs, so nothing is drawn.
        if (rangeMap != null) {
            int rangeType = 0;
            String fill = "#00000000";
            String stroke = "#000000";
            int strokeWidth = 2;
            if (rangeMap.hasKey("rangeType")) {
                rangeType = rangeMap.getInt("rangeType");
            }
            if (rangeMap.hasKey("fill")) {
                fill = rangeMap.getString("fill");
            }
            if (rangeMap.hasKey("stroke")) {
                stroke = rangeMap.getString("stroke");
            }
            if (rangeMap.hasKey("strokeWidth")) {
                strokeWidth = rangeMap.getInt("strokeWidth");
            }
            if (rangeType == 1) {//圆
                LatLng center = null;
                // A circle without a radius gets 500. A circle without a readable center is not
                // shown at all, and any earlier range stays in place.
                int radius = 500;
                if (rangeMap.hasKey("center")) {
                    ReadableMap centerMap = rangeMap.getMap("center");
                    if (centerMap.hasKey("lat") && centerMap.hasKey("lng")) {
                        center = new LatLng(centerMap.getDouble("lat"), centerMap.getDouble("lng"));
                    }
                }

                if (rangeMap.hasKey("radius")) {
                    radius = rangeMap.getInt("radius");
                }

                if (center != null) {
                    view.showCircleRange(center, radius, fill, stroke, strokeWidth);
                }

            } else if (rangeType == 2) {//多边形
                String pointStr = null;
                if (rangeMap.hasKey("points")) {
                    pointStr = rangeMap.getString("points");
                }

                // A missing or empty points string gives an empty list, so the previous range is
                // cleared and nothing new is drawn.
                view.showPolygonRange(getPoints(pointStr), fill, stroke, strokeWidth);

            }
        }
    }

    /**
     * Parses semicolon-separated lng,lat pairs into LatLng with latitude first:
     * "120.2,30.1;120.4,30.3" gives (30.1, 120.2) and (30.3, 120.4). A pair that does not split
     * into exactly two parts is skipped. A non-numeric part makes Double.parseDouble throw
     * NumberFormatException.
     */
    public List<LatLng> getPoints(String pointStr) {
        List<LatLng> latLngs = new ArrayList<>();
        if (TextUtils.isEmpty(pointStr)) return latLngs;
        // split drops trailing empty strings, so a trailing semicolon adds no empty pair.
        String[] pairs = pointStr.split(";");
        if (null != pairs && pairs.length > 0) {
            for (String s : pairs) {
                String[] lngLat = s.split(",");
                if (lngLat != null && lngLat.length == 2) {
                    latLngs.add(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
                }
            }
        } else {
            String[] lngLat = pointStr.split(",");
            if (lngLat != null && lngLat.length == 2) {
                latLngs.add(new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0])));
            }
        }

        return latLngs;
    }



}

/*
 * Adds shapes and a track animation on top of the base map view. drawCircle, drawPolygon and
 * drawLines each add a shape plus hidden markers at its center or vertices, so the base view's
 * fit-to-markers step also frames the shapes. setMovePoints only stores a track and a duration.
 * The animation starts in onMapLoaded, after the base class has fitted the camera, and starts
 * again each time the replay marker is clicked.
 */
package com.calveren.ymPerson.map;

import android.graphics.Color;
import android.util.Pair;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.facebook.react.uimanager.ThemedReactContext;
import com.calveren.ymPerson.R;

import java.util.ArrayList;
import java.util.List;

public class AMapView extends BaseMapView {

    /**
     * Track for the moving marker. setMovePoints keeps the caller's list itself, and movePoints
     * overwrites one of its entries.
     */
    private List<LatLng> movePoints = new ArrayList<>();
    private int moveDuration = 60;


    /**
     * Handles to the last circle and polygon drawn, kept so resetRange can remove them; drawLines
     * keeps no handle.
     */
    private Circle circleRange = null;
    private Polygon polygonRange = null;

    public AMapView(ThemedReactContext context, AMapViewManager manager) {
        super(context);
    }

    public void drawCircle(LatLng centerLatLng, int radius, String fillColor, String strokeColor, int width){
        this.circleRange = this.map.addCircle(new CircleOptions()
            .center(centerLatLng)
            .radius(radius).fillColor(Color.parseColor(fillColor))
            .strokeColor(Color.parseColor(strokeColor))
            .strokeWidth(width)
            .visible(true));
        addNullMarker(centerLatLng);
    }

    public void drawPolygon(List<LatLng> latLngs, String fillColor, String strokeColor, int width){
        PolygonOptions options = new PolygonOptions();
        for(LatLng point: latLngs){
            options.add(point);
            addNullMarker(point);
        }
        options.strokeWidth(width).strokeColor(Color.parseColor(strokeColor)).fillColor(Color.parseColor(fillColor));
        this.polygonRange = this.map.addPolygon(options);
    }

    public void drawLines(List<LatLng> latLngs, String strokeColor, int strokeWidth){
        PolylineOptions options = new PolylineOptions();
        for(LatLng point: latLngs){
            options.add(point);
            addNullMarker(point);
        }
        options.width(strokeWidth).color(Color.parseColor(strokeColor));
        this.map.addPolyline(options);
    }

    private void resetRange(){
        if(circleRange != null){
            this.circleRange.remove();
            this.circleRange = null;
        }
        if(polygonRange != null){
            this.polygonRange.remove();
            this.polygonRange = null;
        }
        // This clears every tracked marker, including those from addMarker, not only the hidden
        // shape markers.
        this.clearMarker();
    }

    public void setMovePoints(List<LatLng> latLngs, int duration)
    {
        this.movePoints = latLngs;
        this.moveDuration = duration;
    }

    public void movePoints(){
        if(movePoints == null || movePoints.isEmpty())
            return;

        final SmoothMoveMarker smoothMarker = new SmoothMoveMarker(this.map);
        // 设置小车滑动的图片
        smoothMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.mipmap.ic_circle_point));
        // 取轨迹点的第一个点 作为小车平滑移动的起始点
        LatLng drivePoint = movePoints.get(0);
        // The pair holds the index of the track point nearest to drivePoint. That slot is
        // overwritten with drivePoint, and the marker runs from it to the end of the track.
        Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(movePoints, drivePoint);
        movePoints.set(pair.first, drivePoint);
        // subList is a view backed by movePoints, not a copy.
        List<LatLng> subList = movePoints.subList(pair.first, movePoints.size());

        smoothMarker.setPoints(subList);
        // 设置滑动的总时间
        smoothMarker.setTotalDuration(moveDuration);
        // 滑动到终点附近时显示重播提示
        smoothMarker.setMoveListener(
                new SmoothMoveMarker.MoveListener() {
                    @Override
                    public void move(final double distance) {
                        // Index size - 2 is the start of the last leg; for a 5-point track that is
                        // index 3. Only from there on is the replay prompt shown.
                        if (smoothMarker.getIndex() == movePoints.size() - 2) {
                            smoothMarker.getMarker().setTitle("点击重播");
                            smoothMarker.getMarker().showInfoWindow();
                            // This listener does not check which marker was clicked, so a click on
                            // any marker replays. It is installed again on each move callback
                            // during the last leg.
                            AMapView.this.map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    // Replay order: destroy the old moving marker, refit the
                                    // camera to the tracked markers, then start a fresh marker
                                    // from the stored track. Returning false leaves the click to
                                    // the map's default handling.
                                    smoothMarker.destroy();
                                    showAllMarkers();
                                    movePoints();
                                    return false;
                                }
                            });
                        }
                    }
        });
        // 开始滑动
        smoothMarker.startSmoothMove();
    }

    @Override
    public void onMapLoaded() {
        super.onMapLoaded();
        // Without a track, only the base class's camera fit happens.
        if(this.movePoints == null || this.movePoints.isEmpty())
            return;
        movePoints();
    }
}

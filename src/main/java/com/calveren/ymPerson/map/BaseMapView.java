/*
 * Wraps the AMap MapView for React Native views. The constructor drives the map's create and
 * resume steps itself, takes the AMap handle, listens for map load and registers for host
 * lifecycle events. Markers added by addMarker, addCustomMarker and addNullMarker are all kept in
 * markerPoints. showAllMarkers uses that list to fit the camera once the map has loaded, and
 * clearMarker uses it to destroy them. zoomLevel is shared state: setZoom only stores it, and
 * setCenterPoint and startLocationOnce apply it.
 */
package com.calveren.ymPerson.map;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.calveren.ymPerson.R;

import java.util.ArrayList;
import java.util.List;

public class BaseMapView extends MapView implements AMap.OnMapLoadedListener {

    protected ThemedReactContext mContext;
    protected AMap map;
    protected float zoomLevel = 15;
    protected LatLng centerLatLng;
    /**
     * Hidden markers count here too, so shape vertices widen the fitted bounds.
     */
    protected List<Marker> markerPoints = new ArrayList<>();

    public BaseMapView(ThemedReactContext context) {
        super(context);
        // A MapView does not follow the activity lifecycle on its own, so onCreate and onResume
        // are called here for the map to start. The null bundle means no saved state is restored.
        super.onCreate(null);
        super.onResume();

        this.mContext = context;

        // 初始化
        if (this.getMap() != null) {
            this.map = this.getMap();
            this.map.setOnMapLoadedListener(this);
        }
        context.addLifecycleEventListener(lifecycleListener);
        // setMapOptions reads this.map, so it must run after map has been assigned.
        this.setMapOptions();
    }

    protected void setMapOptions(){
        UiSettings settings = this.map.getUiSettings();
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        // 设置可以手势操作地图
        settings.setZoomGesturesEnabled(true);
    }

    public void setMapType(int type){
        // 1 为正常矢量地图（mode 的默认值）
        this.map.setMapType(type);
    }

    public void setZoom(int zoomLevel){
        this.zoomLevel = zoomLevel;
    }

    public void setCenterPoint(LatLng latLng) {
        this.centerLatLng = latLng;
        // Each center change moves the camera at once, without animation, at the stored zoom.
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(this.centerLatLng, this.zoomLevel));
    }

    /**
     * Returns the last value passed to setCenterPoint, which goes stale once the user pans;
     * getCenterPoint reads the live camera target instead.
     */
    public LatLng getCenterLatLng(){
        return this.centerLatLng;
    }

    public LatLng getCenterPoint(){
        return this.map.getCameraPosition().target;
    }

    private void renderInfoWindow(Marker marker, View infoWindow){
        TextView title = infoWindow.findViewById(R.id.title);
        TextView content = infoWindow.findViewById(R.id.content);
        // An empty title or snippet leaves the layout's own text in that field.
        if (!TextUtils.isEmpty(marker.getTitle())) {
            title.setText(marker.getTitle());
        }
        if (!TextUtils.isEmpty(marker.getSnippet())) {
            content.setText(marker.getSnippet());
        }
    }

    public Marker addMarker(LatLng latlng, String title, boolean dragable, int markerIcon){
        // 设定中心点标记
        MarkerOptions markerOption = new MarkerOptions().position(latlng).draggable(dragable).visible(true);
        if(!TextUtils.isEmpty(title))
            markerOption.title(title);
        BitmapDescriptor des = BitmapDescriptorFactory.fromResource(markerIcon);
        markerOption.icon(des);
        Marker marker = this.map.addMarker(markerOption);
        this.markerPoints.add(marker);
        return marker;
    }

    public Marker addCustomMarker(LatLng latlng, String title, String content, boolean showInfo, int markerIcon){
        // 设定中心点标记
        MarkerOptions markerOption = new MarkerOptions().position(latlng).draggable(false).visible(true);
        if(!TextUtils.isEmpty(title))
            markerOption.title(title);
        if(!TextUtils.isEmpty(content))
            markerOption.snippet(content);
        // 设置自定义的信息窗口
        map.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A fresh view is inflated for each window shown and filled from the marker passed
                // in.
                View infoWindow = LayoutInflater.from(mContext).inflate(R.layout.custom_info_window, null);
                renderInfoWindow(marker, infoWindow);
                return infoWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Because getInfoWindow always returns a full view, the SDK does not use this
                // method for the contents.
                return null;
            }
        });
        // InfoWindow点击事件
        map.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // 关闭InfoWindow
                marker.hideInfoWindow();
            }
        });
        // Like the adapter and info-window listener above, this handler is set for the whole map.
        // It serves every marker and is replaced by any later setOnMarkerClickListener call, such
        // as AMapView's replay.
        this.map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A click shows a hidden window, and a click on the window hides it again.
                if (!marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                }
                return false;
            }
        });

        BitmapDescriptor des = BitmapDescriptorFactory.fromResource(markerIcon);
        markerOption.icon(des);
        Marker marker = this.map.addMarker(markerOption);
        this.markerPoints.add(marker);
        if(showInfo)
            marker.showInfoWindow();

        return marker;
    }

    protected Marker addNullMarker(LatLng latLng){
        // 设定绘制图形时的定点或拐点标记
        MarkerOptions markerOption = new MarkerOptions().position(latLng).draggable(false)
                .icon(BitmapDescriptorFactory.defaultMarker()).visible(false);
        Marker marker = this.map.addMarker(markerOption);
        this.markerPoints.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker){
        if(marker != null){
            // A marker that is not in the list is still destroyed.
            if(this.markerPoints.contains(marker)){
                this.markerPoints.remove(marker);
            }
            marker.destroy();
        }
    }

    public void clearMarker(){
        for(Marker marker: this.markerPoints){
            marker.destroy();
        }
        this.markerPoints.clear();
    }

    public void showAllMarkers(){
        // No marker gives no bounds and a single one zero-size bounds, so the camera keeps its
        // current position.
        if(this.markerPoints.size() <= 1){
            return;
        }
        // The bounds include hidden markers, and the camera keeps 150 pixels of padding around
        // them.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for(int i=0;i<this.markerPoints.size();i++){
            boundsBuilder.include(this.markerPoints.get(i).getPosition());
        }
        // 加载完成时，把所有点显示在地图可视区域中
        this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 150));
    }


    private LifecycleEventListener lifecycleListener = new LifecycleEventListener() {
        @Override
        public void onHostResume() {
        }

        @Override
        public void onHostPause() {
        }

        @Override
        public void onHostDestroy() {
            // Pause and resume are ignored; only host destroy releases the map.
            doDestroy();
        }
    };

    public synchronized void doDestroy() {
        // Nulling the listener makes a second call skip the unregister step, but onDestroy runs on
        // every call. synchronized keeps host destroy and view drop from running this at the same
        // time.
        if (lifecycleListener != null) {
            ((ThemedReactContext) getContext()).removeLifecycleEventListener(lifecycleListener);
            lifecycleListener = null;
        }
        this.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // 添加所有Markers之后，将所有markers显示在地图可视区域内
        this.showAllMarkers();
    }

    public void startLocationOnce(){
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_circle_point));
        // The built-in location button is hidden, and zoomTo changes only the zoom, not the camera
        // target.
        this.map.getUiSettings().setMyLocationButtonEnabled(false);
        this.map.setMyLocationStyle(myLocationStyle);
        this.map.setMyLocationEnabled(true);
        this.map.moveCamera(CameraUpdateFactory.zoomTo(this.zoomLevel));
    }

    /**
     * Offsets center by distance metres in the direction angle degrees, measured from east toward
     * north, using a flat-earth step. One degree of latitude is ed ≈ 111194.94 m, and one of
     * longitude is ec = ed·cos(latitude). For example, 1000 m at 90° from latitude 0 adds about
     * 0.008993° of latitude, and 1000 m at 0° from latitude 60 adds about 0.017986° of longitude.
     * Near a pole, ec approaches zero and the longitude shift grows without bound.
     */
    public static LatLng getLatlng(float distance, LatLng center, double angle){
        double radius = 6371000.79; // 地球半径
        double dx = distance * Math.cos(angle * Math.PI / 180);
        double dy = distance * Math.sin(angle * Math.PI / 180);
        double ec = radius * Math.PI * Math.cos(center.latitude * Math.PI / 180) / 180;
        double ed = radius * Math.PI / 180;
        double lng = center.longitude + dx / ec;
        double lat = center.latitude + dy / ed;
        return new LatLng(lat, lng);
    }
}

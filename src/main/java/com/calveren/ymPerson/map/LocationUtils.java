package com.calveren.ymPerson.map;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class LocationUtils {
    public static final String EVENT_AMAP_LOCATION = "EVENT_AMAP_LOCATION";
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient;
    public ReactContext reactContext;

    private boolean isLocationing = false;


    /**
     * Requests a single high-accuracy fix. The first callback is sent to JavaScript as
     * EVENT_AMAP_LOCATION with lat, lng, address, city, cityCode and accuracy, and then location
     * stops. A failed location sends nothing. Each call creates a new client and releases the one
     * before.
     */
    public void getLocation(ReactContext context){
        this.reactContext = context;
        if (mlocationClient != null) mlocationClient.onDestroy();
        mlocationClient = new AMapLocationClient(context);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only an active request that got a fix (error code 0) emits an event. After any
                // callback the flag is cleared and the client is stopped.
                if (isLocationing && aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    WritableMap mapPara = Arguments.createMap();
                    mapPara.putDouble("lat", aMapLocation.getLatitude());
                    mapPara.putDouble("lng", aMapLocation.getLongitude());
                    mapPara.putString("address", aMapLocation.getAddress());
                    mapPara.putString("city", aMapLocation.getCity());
                    mapPara.putString("cityCode", aMapLocation.getCityCode());
                    mapPara.putDouble("accuracy", aMapLocation.getAccuracy());
                    Log.d("--wk--","===================onLocationChanged====================");
                    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(EVENT_AMAP_LOCATION, mapPara);
                }

                isLocationing = false;
                mlocationClient.stopLocation();

            }
        });

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // The interval never produces a second update here, because location stops after the first
        // callback.
        mLocationOption.setInterval(2000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
        isLocationing = true;
        Log.d("--wk--","===================startLocation====================");
    }
}

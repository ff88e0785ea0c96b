package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;

/**
 * 百度检索SDK GeoCoder 的替身：不连远程服务，任何地址都编码为定位替身设定的位置，
 * 在主线程Looper上异步送给监听
 */
public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        final GeoCodeResult result = new GeoCodeResult();
        BDLocation location = LocationClient.getSettingLocation();
        result.location = new LatLng(location.getLatitude(), location.getLongitude());
        // option.city is ignored, while Baidu's GeoCoder sends both city and address to its
        // service.
        result.address = option.address;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }
}

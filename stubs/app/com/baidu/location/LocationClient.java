package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度定位SDK LocationClient 的替身：没有设备定位，每次start()后在主线程Looper上异步送出一个
 * 设定的位置（系统属性location.lat、location.lng，默认上海普陀区），stop()后不再送出
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;

    public LocationClient(Context context) {
    }

    /** 设定的位置（bd09ll），地理编码替身也用它 */
    public static BDLocation getSettingLocation() {
        return new BDLocation(Double.parseDouble(System.getProperty("location.lat", "31.2551")),
                Double.parseDouble(System.getProperty("location.lng", "121.4038")), 10f);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        // Each start posts one fix, while the SDK repeats fixes when the option's scan span is
        // 1000 ms or more.
        handler.post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = getSettingLocation();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }
}

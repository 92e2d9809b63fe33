/*
 * Wraps a location SDK client as a singleton and forwards each fix to the Handler given to start,
 * as a Message whose what is 1 and whose obj is the BDLocation. The started flag turns repeated
 * start calls into no-ops, so the first Handler stays until stop or stopAndUnregister clears the
 * flag. stop also drops the built options so the next start rebuilds them, while stopAndUnregister
 * keeps them and detaches the listener. getLastLatLng returns only what callers stored with
 * setLastLatLng.
 */
package io.selrerix.bike.manager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import io.selrerix.bike.base.MyApplication;

public class LocationManager {
    @SuppressLint("StaticFieldLeak")
    private static LocationManager instance = null;

    private boolean started = false;

    private LocationClient mLocationClient;
    private MyLocationListenner myListener = new MyLocationListenner();
    private LocationClientOption option = null;

    private Handler mHandler = null;

    private LatLng lastLatLng = null;

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private void initLocationClient() {
        // Options are built once and reused across starts until stop sets them to null.
        if (option == null) {
            option = new LocationClientOption();

            option.setOpenGps(true);
            option.setCoorType("bd09ll");//可选，设置返回经纬度坐标类型，默认gcj02
            //        gcj02：国测局坐标；
            //        bd09ll：百度经纬度坐标；
            //        bd09：百度墨卡托坐标；

            option.setScanSpan(2000);//可选，设置发起定位请求的间隔，int类型，单位ms
            option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
            option.setOpenGps(true);//可选，默认false,设置是否使用gps
            option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
            option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
            option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
            option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
        }

        // A client is fetched and the listener registered on every start that follows a stop, not
        // just the first.
        mLocationClient = MyApplication.createLocationClient();

        mLocationClient.registerLocationListener(myListener);    //注册监听函数
        mLocationClient.setLocOption(option);
    }

    public void start(Handler mHandler) {
        if (!started) {
            this.mHandler = mHandler;

            initLocationClient();
            mLocationClient.start();
            started = true;
        }
    }

    public void setLastLatLng(LatLng latLng) {
        lastLatLng = latLng;
    }

    public void stop() {
        if (mLocationClient != null) {
            started = false;
            option = null;
            mLocationClient.stop();
        }
    }

    public void stopAndUnregister() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient.unRegisterLocationListener(myListener);
            started = false;
        }
    }


    public LatLng getLastLatLng() {
        if (lastLatLng == null) {
            // An unset value yields a fresh (0, 0) point rather than null, so callers never need a
            // null check.
            return new LatLng(0, 0);
        }

        return lastLatLng;
    }


    /**
     * 实现实位回调监听
     */
    private class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // obtainMessage binds the message to mHandler, so it is handled on that Handler's
            // thread; start sets mHandler before the client begins delivering fixes.
            Message msg = mHandler.obtainMessage();
            msg.obj = location;

            msg.what = 1;

            mHandler.sendMessage(msg);
        }

        @Override
        public void onConnectHotSpotMessage(String message, int code) {
        }
    }

}

// Stand-in for the location SDK's LocationClient. The position comes from the system property
// "standin.location" ("lat,lng", read at each fix, so it can be moved while running; unset means no fix).
// While started, the client hands a fix to each registered listener on the main thread right away and then
// every scan span (only once when the span is under 1000 ms). Speed (km/h) and direction come from the move
// since this client's previous fix; the accuracy is 0 (not known); the address is that of the nearest place
// of the stand-in place list when the option asks for addresses.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;
    private BDLocation lastFix;
    private long lastFixTime;

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation fix = takeFix();
            if (fix != null) {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(fix);
                }
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fixTask);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fixTask);
    }

    private BDLocation takeFix() {
        String value = System.getProperty("standin.location");
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",");
        double latitude = Double.parseDouble(parts[0].trim());
        double longitude = Double.parseDouble(parts[1].trim());
        long now = SystemClock.elapsedRealtime();

        float speed = 0;
        float direction = 0;
        if (lastFix != null) {
            LatLng from = new LatLng(lastFix.getLatitude(), lastFix.getLongitude());
            LatLng to = new LatLng(latitude, longitude);
            double metres = CoordUtil.getDistance(CoordUtil.ll2point(from), CoordUtil.ll2point(to));
            if (metres > 0) {
                direction = bearing(from, to);
                if (now > lastFixTime) {
                    speed = (float) (metres / ((now - lastFixTime) / 1000.0) * 3.6);
                }
            } else {
                direction = lastFix.getDirection();
            }
        }

        String address = null;
        if (option.isNeedAddress) {
            address = PlaceList.byDistance(new LatLng(latitude, longitude)).get(0).address;
        }
        lastFix = new BDLocation(latitude, longitude, 0, direction, speed, new Address(address));
        lastFixTime = now;
        return lastFix;
    }

    private static float bearing(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}

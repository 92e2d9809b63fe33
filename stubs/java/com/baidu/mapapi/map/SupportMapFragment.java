// Stand-in for the map SDK's SupportMapFragment: a support fragment whose view is a MapView. The BaiduMap
// exists from construction, so it can be asked for before the view is made; the MapView is made on first need
// once the fragment is attached.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final BaiduMap baiduMap = new BaiduMap();
    private MapView mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = getMapView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    /**
     * Null only while the fragment is not attached to an activity and no view has been made yet.
     */
    public MapView getMapView() {
        if (mapView == null && getActivity() != null) {
            mapView = new MapView(getActivity());
        }
        return mapView;
    }

    public BaiduMap getBaiduMap() {
        return baiduMap;
    }
}

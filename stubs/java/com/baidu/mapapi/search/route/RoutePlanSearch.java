// Stand-in for the search SDK's RoutePlanSearch. A walking search answers, like a server reply, later on the
// main thread with one route: the straight line between the two points, its great-circle length in metres and
// the time to walk it at 1.2 m/s in seconds. A missing point gives RESULT_NOT_FOUND and no route.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    private static final double WALKING_SPEED = 1.2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Releases the search: its listener hears no more answers. */
    public void destroy() {
        listener = null;
    }

    public void walkingSearch(WalkingRoutePlanOption option) {
        final WalkingRouteResult result;
        if (option.from == null || option.from.location == null || option.to == null || option.to.location == null) {
            result = new WalkingRouteResult(null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            double metres = CoordUtil.getDistance(CoordUtil.ll2point(option.from.location),
                    CoordUtil.ll2point(option.to.location));
            List<WalkingRouteLine> lines = new ArrayList<WalkingRouteLine>();
            lines.add(new WalkingRouteLine(new RouteNode(option.from.location), new RouteNode(option.to.location),
                    (int) Math.round(metres), (int) Math.round(metres / WALKING_SPEED)));
            result = new WalkingRouteResult(lines);
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
    }
}

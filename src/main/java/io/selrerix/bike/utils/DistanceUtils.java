/*
 * Computes the distance between two map coordinates with the Baidu map SDK, after converting each
 * to that SDK's point form.
 */
package io.selrerix.bike.utils;

import com.baidu.mapapi.model.CoordUtil;
import com.baidu.mapapi.model.LatLng;

public class DistanceUtils {
    /*
     * calculate distance between 2 points
     */
	public static double getDistance(LatLng p1, LatLng p2) {
		// A null for either point gives 0 rather than an exception.
		if(p1 != null && p2 != null)
			return CoordUtil.getDistance(CoordUtil.ll2point(p1), CoordUtil.ll2point(p2));
		else
			return 0;
	}
}

/*
 * Base for groups of map overlays. A subclass supplies options through buildOverlayOptions.
 * drawOverlays clears the previous overlays, adds each option to the map and keeps the returned
 * Overlay handles, and clearOverlays removes them. zoomToOverlays then fits the camera to the
 * first and last points of each drawn polyline.
 */
package io.selrerix.bike.utils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理overlay
 *
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener,
		BaiduMap.OnPolylineClickListener {

	// 百度地图对象
	BaiduMap mBaidumap = null;
	// overlay列表，构造函数中初始化
	List<Overlay> mOverlayList = null;
	/**
	 * Holds the options of the current draw. It is cleared together with mOverlayList, so both
	 * lists describe the same overlays.
	 */
	private List<OverlayOptions> mOverlayOptionList = null;

	/**
	 * 构造函数
	 */
	public OverlayManager(BaiduMap baidumap) {
		mBaidumap = baidumap;
		// Both fields start as null, so the two lists are always created here.
		if (mOverlayOptionList == null) {
			mOverlayOptionList = new ArrayList<OverlayOptions>();
		}
		if (mOverlayList == null) {
			mOverlayList = new ArrayList<Overlay>();
		}

	}

	/**
	 * 创建覆盖物集合
	 */
	public abstract List<OverlayOptions> buildOverlayOptions();

	/**
	 * 将覆盖物全部显示到地图上
	 */
	public final void drawOverlays() {

		if (mBaidumap == null) {}
		// Removing earlier overlays first means repeated draws do not stack duplicates on the map.
		clearOverlays();

		// buildOverlayOptions runs twice here, once for the null check and once for the items, so
		// implementations should return the same options on each call.
		if (buildOverlayOptions() != null) {
			mOverlayOptionList.addAll(buildOverlayOptions());
		}
		for (OverlayOptions overlayOptions : mOverlayOptionList) {
			// addOverlay returns the handle that clearOverlays later needs to remove the overlay.
			mOverlayList.add(mBaidumap.addOverlay(overlayOptions));
		}
	}

	/**
	 * 清空地图上所有的覆盖物
	 */
	public final void clearOverlays() {
		// With no map, neither the overlays nor the lists are touched.
		if (mBaidumap != null) {
			for (Overlay overlay : mOverlayList) {
				overlay.remove();
			}
			mOverlayOptionList.clear();
			mOverlayList.clear();
		}
	}

	/**
	 * 缩放地图，使所有折线的起点和终点都在视野内
	 */
	public void zoomToOverlays() {
		if (mBaidumap != null && mOverlayList.size() > 0) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (Overlay overlay : mOverlayList) {
				// Only polylines widen the bounds, and only through their endpoints; markers and
				// other overlays are not included.
				if (overlay instanceof Polyline) {
					// Each polyline must have at least one point, because get(0) and get(length -
					// 1) are both read.
					int length = ((Polyline) overlay).getPoints().size();
					builder.include(((Polyline) overlay).getPoints().get(0));
					builder.include(((Polyline) overlay).getPoints().get(length - 1));
				}
			}
			int screenHeight = ScreenUtils.getScreenHeight();
			int screenWidth = ScreenUtils.getScreenWidth();
			// The top padding of 200 matches the 200 subtracted from the height given to the
			// bounds update.
			mBaidumap.setPadding(0, 200, 0, 0);
			// The camera animates to the bounds over 800 ms.
			mBaidumap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build(), screenWidth, screenHeight - 200), 800);
		}
	}

}

package io.selrerix.bike.bean;

import com.baidu.mapapi.model.LatLng;

/**
 * One row of the place search list: keyword is the first line, address (city followed by
 * district) the second.
 */
public class PoiSearchSugItem {
    public LatLng mLocation;
    public String keyword;
    public String address;

    public PoiSearchSugItem(LatLng latLng, String keyword, String city, String district) {
        this.mLocation = latLng;
        this.keyword = keyword;
        this.address = city + district;
    }
}

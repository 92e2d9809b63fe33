// Stand-in for the search SDK's PoiSearch. A city search answers, like a server reply, later on the main
// thread: the places of the stand-in place list (PlaceList) in that city whose name or address contains the
// keyword, the page pageNum (from 0) of pageCapacity places. With no match on that page the error is
// RESULT_NOT_FOUND and getAllPoi() is null. After destroy() no result is handed on.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        int skip = option.pageNum * option.pageCapacity;
        for (PoiInfo place : PlaceList.all()) {
            if (found.size() < option.pageCapacity && place.city.equals(option.city) && option.keyword != null
                    && (place.name.contains(option.keyword) || place.address.contains(option.keyword)) && skip-- <= 0) {
                found.add(place);
            }
        }
        final PoiResult result;
        if (found.isEmpty()) {
            result = new PoiResult(null);
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result = new PoiResult(found);
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}

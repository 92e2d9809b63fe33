/*
 * Lets the user type a place name, lists matching points of interest from Baidu's POI search, and
 * returns the chosen place's location to the caller. onCreate binds the views, reads the current
 * position from the starting intent, and wires the search box and list in initSearchView. It then
 * creates the adapter and the PoiSearch, whose listener fills that adapter. Each query change or
 * submit sends a city search, and onGetPoiResult rebuilds the list. Tapping an entry puts its
 * location into the result intent as "latlng" and finishes with RESULT_OK.
 */
package io.selrerix.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import io.selrerix.bike.R;
import io.selrerix.bike.bean.PoiSearchSugItem;
import io.selrerix.bike.bean.PoiSuggestAdapter;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 工具栏搜索
 */

public class SearchOnToolbarActivity extends Activity implements View.OnClickListener, OnGetGeoCoderResultListener {

    @Bind(R.id.search_view)
    SearchView searchView;
    @Bind(R.id.search_listview)
    ListView lvPoiSearch;
    @Bind(R.id.current_location)
    TextView tvCurrentLocation;
    @Bind(R.id.first_commonly_used_address)
    RelativeLayout rlFirstCommonlyUsedAddress;  //第1个常用地址
    @Bind(R.id.second_commonly_used_address)
    RelativeLayout rlSendCommonlyUsedAddress;   //第2个常用地址

    /**
     * Holds the "p_current_position" extra from the starting intent and is shown in
     * tvCurrentLocation; it is null when that extra is absent.
     */
    String currentPosition;
    /**
     * Holds the suggestion rows shown in lvPoiSearch; it is cleared on an empty query and on every
     * POI result.
     */
    PoiSuggestAdapter poiAdapter;
    /**
     * Created in onCreate and released in onDestroy; every query is sent through it.
     */
    PoiSearch poiSearch;

    /**
     * 初始化搜索框
     */
    private void initSearchView() {
        // This needs currentPosition to be set already, which onCreate does before calling this
        // method.
        tvCurrentLocation.setText(currentPosition);
        //使searchview默认是展开的
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);
        //设置提示
        searchView.setQueryHint("去哪找我");
        //修改字体颜色
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        //设置输入内容的文字和输入提示的内容的颜色
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(ContextCompat.getColor(this, R.color.select_normal_color));
        setCursorDrawableAccessible(textView);
        textView.requestFocus();

        setCursorDrawableAccessible(textView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // A submit sends the same search as typing: limited to the fixed city, using the full
            // query as keyword, at most 10 results per page.
            @Override
            public boolean onQueryTextSubmit(String query) {
                //点击搜索按钮时的回调
                poiSearch.searchInCity((new PoiCitySearchOption())
                        .city("深圳")
                        .keyword(query)
                        .pageCapacity(10));

                // Returning true marks the submit as handled by this listener.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                //搜索接口
                //如果newText为空，就不请求，清空列表
                boolean handled = false;
                // An empty query sends no request and only empties the list.
                if (newText.length() == 0) {
                    poiAdapter.clearSuggestions();
                    poiAdapter.notifyDataSetChanged();
                } else {
                    // A request is sent on every text change. onGetPoiResult replaces the list with
                    // each result.
                    poiSearch.searchInCity((new PoiCitySearchOption())
                            .city("深圳")
                            .keyword(newText)
                            .pageCapacity(10));

                    handled = true;
                }

                // Returns false for an empty query, so the SearchView keeps its default handling,
                // and true when a request was sent.
                return handled;
            }
        });
        lvPoiSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast requires every item in the list's adapter to be a PoiSearchSugItem.
                PoiSearchSugItem item = (PoiSearchSugItem) parent.getAdapter().getItem(position);

                if (parent == null && position == parent.getAdapter().getCount() - 1) {

                }
                Intent intent = new Intent();
                // The caller reads the chosen place from the "latlng" extra, and the activity
                // closes right after.
                intent.putExtra("latlng", item.mLocation);
                SearchOnToolbarActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Both address rows go to onClick, which tells them apart by view id.
        rlFirstCommonlyUsedAddress.setOnClickListener(this);
        rlSendCommonlyUsedAddress.setOnClickListener(this);
    }

    /**
     * 通过反射使 mCursorDrawableRes 字段可访问
     *
     * @param textView 搜索框的输入框
     */
    private void setCursorDrawableAccessible(SearchView.SearchAutoComplete textView) {
        try {
            Field f = textView.getClass().getSuperclass().getSuperclass().getSuperclass()
                    .getSuperclass().getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.first_commonly_used_address: //第一个常用地址
                break;
            case R.id.second_commonly_used_address: //第二个常用地址
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_on_toolbar);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            currentPosition = getIntent().getStringExtra("p_current_position");
        }

        // The query and item listeners set up here read poiAdapter and poiSearch only when they
        // fire, which is why both can be created after this call.
        initSearchView();

        //初始化adapter;
        poiAdapter = new PoiSuggestAdapter(getApplicationContext());
        // onGetPoiResult only changes the adapter, so the list must be attached to it before any
        // result arrives.
        lvPoiSearch.setAdapter(poiAdapter);

        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // getAllPoi is null when a search finds nothing; the list then stays empty.
                List<PoiInfo> poiInfos = poiResult.getAllPoi();
                // Clearing comes before the null check, so a search with no matches also empties
                // the list.
                poiAdapter.clearSuggestions();
                poiAdapter.notifyDataSetChanged();
                // 没有搜索结果时列表为空
                if (poiInfos == null) {
                    return;
                }
                for (PoiInfo poiInfo : poiInfos) {
                    // Each PoiInfo becomes one row, with its location, postCode, address and name
                    // passed in that order.
                    poiAdapter.addSuggestion(poiInfo.location, poiInfo.postCode, poiInfo.address, poiInfo.name);
                    poiAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PoiSearch created in onCreate; unbind then sets the bound view fields back
        // to null.
        poiSearch.destroy();
        ButterKnife.unbind(this);
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }
}

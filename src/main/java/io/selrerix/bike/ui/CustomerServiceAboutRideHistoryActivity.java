/*
 * Lists the user's past rides page by page so one can be picked for customer service help. A
 * pull-to-refresh frame drives loading: refresh resets to the first page and replaces the list,
 * and load more appends the next page. Both go through loadRideHistory, whose callback updates the
 * shared rides list, page and loadType. Tapping a row opens the ride help screen with that ride as
 * the p_ride_prompt extra. Replies arriving after onDestroy are dropped because unbinding nulls
 * the views.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import io.selrerix.bike.R;
import io.selrerix.bike.adapter.RideHistoryAdapter;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.bean.UserRideHistoryBean;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.ToastUtils;
import io.selrerix.bike.view.EmptyView;
import io.selrerix.bike.view.LoadingPageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerServiceAboutRideHistoryActivity extends BaseActivity {

    @Bind(R.id.ptrclassicframelayout)
    PtrClassicFrameLayout ptrClassicFrameLayout;
    @Bind(R.id.lv_history_ride)
    ListView lvLastTrip;
    @Bind(R.id.empty_view)
    EmptyView emptyView;
    @Bind(R.id.loading_page_view)
    LoadingPageView loadingPageView;

    @Bind(R.id.toolbar_title_text)
    TextView tvTitle;
    @Bind(R.id.sub_title)
    TextView tvSubTitle;

    private RideHistoryAdapter adapter;
    /**
     * Holds every ride loaded across pages; refresh clears it, and its size selects the empty or
     * append branches in the callbacks.
     */
    private List<UserRideHistoryBean.History> rides = new ArrayList<>();

    // 1 = pull to refresh, 2 = load more
    private int loadType;
    /**
     * Sent as the start parameter; reset to 1 on refresh and moved past the loaded rides after
     * each result.
     */
    private int page = 1;


    private void setupListeners() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The request starts 1500 ms after the pull begins; loadType and page are set
                // inside the delayed task, just before the request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadType = 1;
                        page = 1;
                        loadRideHistory();
                    }
                }, 1500);
            }
        });

        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load more keeps page as the last result left it, so the request starts after the
                // rides already shown.
                loadType = 2;
                loadRideHistory();
            }
        });
        // Posting defers the automatic refresh until onCreate has returned, so setupAdapter,
        // called after this method, has already set the list adapter.
        ptrClassicFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh(true);
            }
        });
        lvLastTrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final UserRideHistoryBean.History ride = (UserRideHistoryBean.History) adapter.getItem(position);

                // The ride goes in as an extra under p_ride_prompt, the key
                // CustomerServiceAboutRideActivity reads back with getSerializableExtra.
                final Intent intent = new Intent(CustomerServiceAboutRideHistoryActivity.this, CustomerServiceAboutRideActivity.class);
                intent.putExtra("p_ride_prompt", ride);
                CustomerServiceAboutRideHistoryActivity.this.startActivity(intent);
            }
        });
    }

    private void setupAdapter() {
        adapter = new RideHistoryAdapter(getApplicationContext());
        lvLastTrip.setAdapter(adapter);
    }

    private void loadRideHistory() {
        final Map<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(page));
        // Pages hold up to 10 rides; start is the value of page, for example 1 for the first
        // request and 11 after ten rides are loaded.
        map.put("limit", "10");
        NetworkManager.getObject("https://test.example:8090/user_history_ride", map, UserRideHistoryBean.class, new DefaultCallback<UserRideHistoryBean>() {
            @Override
            public void onFinish() {
                // The screen may have closed (and its views been unbound) before the reply came.
                if (emptyView == null) {
                    return;
                }
                emptyView.setVisibility(View.GONE);
                ptrClassicFrameLayout.refreshComplete();
            }

            @Override
            public void onError(int code, String message) {
                if (emptyView == null) {
                    return;
                }
                // With nothing loaded, a failure shows the empty view: its default text for a
                // server error, otherwise the message. With rides loaded, a server error
                // counts as the end of the data and stops further load more. Other errors keep
                // load more available.
                if (rides.size() == 0) {
                    tvSubTitle.setVisibility(View.GONE);
                    if (code == NetworkManager.STATUS_SERVER_ERROR) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setEmptyText(message);
                    }
                } else {
                    String toastText = message;
                    if (code == NetworkManager.STATUS_SERVER_ERROR) {
                        toastText = getString(R.string.no_more_data);
                        ptrClassicFrameLayout.loadMoreComplete(false);
                    } else {
                        ptrClassicFrameLayout.loadMoreComplete(true);
                    }
                    ToastUtils.showShort(toastText);
                }
            }

            @Override
            public void onResult(final UserRideHistoryBean result) {
                if (emptyView == null) {
                    return;
                }

                // When the first page has rides, load more is switched on; on later pages the
                // pending load more is ended with more still allowed.
                if (rides.size() == 0) {
                    // An empty first result shows the empty view and leaves rides, page and the
                    // adapter unchanged.
                    if (result.getHistory() == null || result.getHistory().size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                    ptrClassicFrameLayout.setLoadMoreEnable(true);

                } else {
                    ptrClassicFrameLayout.loadMoreComplete(true);
                }

                // Refresh replaces the list and load more (loadType 2) appends to it. Example:
                // after 10 rides, a load more returning 10 more gives 20 rides.
                if (loadType == 1) {
                    rides.clear();
                }
                rides.addAll(result.getHistory());

                // next request starts after the rides already loaded
                page = rides.size() + 1;
                adapter.setHistories(rides);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_last_ten_trip_history);
        initToolbar();
        setToolbarTitle(getString(R.string.customer_service));
        // Binding comes before setupListeners and setupAdapter, both of which use the bound frame
        // and list.
        ButterKnife.bind(this);

        setupListeners();
        setupAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

}

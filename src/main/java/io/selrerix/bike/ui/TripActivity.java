/*
 * Shows ride history records from a web endpoint as a paged list with pull-to-refresh and
 * load-more, and opens TripDetailsActivity for a tapped row. onCreate binds the views, attaches
 * TripAdapter and queues an automatic refresh. The refresh handler waits 1500 ms, resets the page
 * and clears the list, while load-more keeps the current page; both then call loadTrips. The
 * network callback reads the shared loadType to decide how to handle results and errors. It
 * appends rows to the trips list that the adapter and click listener read, advances pageIndex and
 * turns load-more on or off.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.bean.AccountExtraInfo;
import io.selrerix.bike.bean.UserRideHistoryBean;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.DateUtils;
import io.selrerix.bike.view.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripActivity extends BaseActivity {

    @Bind(R.id.lv_trip)
    ListView lvTrip;
    @Bind(R.id.empty_view)
    EmptyView emptyView; //当列表为空是显示的提示视图
    @Bind(R.id.rl_error_message)
    RelativeLayout rlErrorView; //网络错误时显示的提示视图
    @Bind(R.id.ptrclassicframelayout)
    PtrClassicFrameLayout ptrClassicFrameLayout; //下拉刷新和上拉加载视图
    @Bind(R.id.toolbar_title_text)
    TextView tvTitle; //显示页面标题

    /**
     * Created with the activity and used only to delay the refresh work by 1500 ms.
     */
    Handler handler = new Handler();

    private View loadingView = null;
    private int pageSize = 10;
    /**
     * Sent as the "start" request parameter. It starts at 1, is reset to 1 on refresh and moves
     * forward only after a non-empty result.
     */
    private int pageIndex = 1;

    /**
     * The one list behind the adapter, the click listener and the network callback. Refresh clears
     * it and each successful page is appended to it.
     */
    List<UserRideHistoryBean.History> trips = new ArrayList<>();
    private TripAdapter tripAdapter;

    AccountExtraInfo account = null;
    int loadType; //加载类型：1 为刷新，2 为加载更多

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);
        initToolbar();
        // Binding must follow setContentView so the ids can be found, and must come before
        // initViews, which uses the bound fields.
        ButterKnife.bind(this);
        initViews();
        setupListeners();
    }

    private void setupListeners() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //下拉刷新时清空列表并从第一页重新加载
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The reset happens only when the delayed task runs, so the old rows stay
                        // on screen during the 1500 ms pause.
                        loadType = 1;
                        pageIndex = 1;
                        trips.clear();
                        // The adapter is told about the cleared list before the new request is
                        // made, so the ListView does not keep the old row count.
                        tripAdapter.notifyDataSetChanged();
                        loadTrips();
                    }
                }, 1500);
            }
        });

        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more leaves pageIndex alone, so it asks for the page after the last one
                // that returned rows.
                loadType = 2;
                loadTrips();
            }
        });

        lvTrip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(TripActivity.this, TripDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The position indexes trips directly, matching the adapter's rows. With an empty
                // list no "trip" extra is added, and the detail screen starts with an empty
                // bundle.
                if (trips.size() > 0) {
                    bundle.putSerializable("trip", trips.get(position));
                }
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initViews() {
        account = AccountManager.getExtraInfo();
        tvTitle.setText(getString(R.string.trip_activity_title));
        tripAdapter = new TripAdapter();
        lvTrip.setAdapter(tripAdapter);

        startAutoRefresh();
    }

    private void loadTrips(){
        Map<String, String> map = new HashMap<>();
        // pageIndex and pageSize are sent as the "start" and "limit" strings.
        map.put("start", String.valueOf(pageIndex));
        map.put("limit", String.valueOf(pageSize));

        NetworkManager.getObject(
                "https://api.example:8090/user_history_ride",
                map, UserRideHistoryBean.class, new DefaultCallback<UserRideHistoryBean>() {
                    @Override
                    public void onFinish() {
                        // Closes the pull-to-refresh header for both load types.
                        ptrClassicFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        // On refresh, a server error shows the empty view and turns load-more off,
                        // while other errors put the message into the empty view. During load-more
                        // the footer is closed, and only a server error stops paging; other errors
                        // leave it on so the user can pull again.
                        if(loadType == 1){
                            if(errorCode == NetworkManager.STATUS_SERVER_ERROR){
                                ptrClassicFrameLayout.setLoadMoreEnable(false);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setEmptyText(message);
                            }
                        } else if (loadType == 2){
                            ptrClassicFrameLayout.loadMoreComplete(true);
                            if(errorCode == NetworkManager.STATUS_SERVER_ERROR){
                                ptrClassicFrameLayout.setLoadMoreEnable(false);
                            }
                        }
                    }

                    @Override
                    public void onResult(UserRideHistoryBean bean) {
                        List<UserRideHistoryBean.History> historyList = bean.getHistory();
                        if(loadType == 2){
                            // The load-more footer is closed on every load-more result, before the
                            // list is updated.
                            ptrClassicFrameLayout.loadMoreComplete(true);
                        }

                        if(historyList != null && historyList.size() > 0){
                            emptyView.setVisibility(View.GONE);
                            trips.addAll(historyList);
                            // pageIndex becomes the loaded row count plus one. After a first page
                            // of 10 rows it is 11, and after a second page of 10 it is 21.
                            pageIndex = trips.size() + 1;
                            tripAdapter.notifyDataSetChanged();
                            // Load-more is turned back on after any non-empty page, even a short
                            // one; the next empty page turns it off.
                            ptrClassicFrameLayout.setLoadMoreEnable(true);
                        } else{
                            // An empty or missing history ends paging. Only a refresh shows the
                            // empty view, so a load-more that returns nothing leaves the list as
                            // it is.
                            ptrClassicFrameLayout.setLoadMoreEnable(false);
                            if(loadType == 1){
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    private void startAutoRefresh() {
        // Queued with post so autoRefresh runs after onCreate returns, by which time
        // setupListeners has installed the refresh handler.
        ptrClassicFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                // Opens the refresh header and leads to onRefreshBegin, which performs the first
                // load.
                ptrClassicFrameLayout.autoRefresh(true);
            }
        });
    }

    /**
     * Reads the activity's trips list directly, so it must be notified after each change to that
     * list.
     */
    class TripAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return trips != null ? trips.size() : 0 ;
        }

        @Override
        public Object getItem(int position) {
            return trips != null ? trips.get(position) : null ;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so callers must go by position, as the click listener does.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder is stored in the row's tag, so a recycled row reuses its four TextViews
            // without calling findViewById again.
            class ViewHolder {
                TextView tvTime; //骑行时间
                TextView tvBikeId; //自行车id
                TextView tvMoney; //骑行花费
                TextView tvRideTime; //骑行时长
            }
            View view = convertView;
            ViewHolder viewHolder;
            if(view == null){
                view = LayoutInflater.from(TripActivity.this).inflate(R.layout.item_trip, null);
                viewHolder = new ViewHolder();
                viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
                viewHolder.tvBikeId = (TextView) view.findViewById(R.id.tv_riding_bike_id);
                viewHolder.tvMoney = (TextView) view.findViewById(R.id.tv_riding_money);
                viewHolder.tvRideTime = (TextView) view.findViewById(R.id.tv_riding_time);
                view.setTag(viewHolder);
            } else{
                viewHolder = (ViewHolder) view.getTag();
            }

            UserRideHistoryBean.History trip = trips.get(position);
            // Appending "000" to the value's text makes it a thousand times larger, so a start of
            // 1234 is passed on as "1234000".
            String tripStartTime = DateUtils.formatDateTime(trip.getStart() + "000");//开始骑行时间戳
            // Divides by 60 and truncates toward zero, so a duration of 150 shows as 2 and
            // anything under 60 shows as 0.
            String tripDuration = String.valueOf((int)(trip.getDuration() / 60.0)); //骑行时长
            viewHolder.tvTime.setText(tripStartTime);
            viewHolder.tvRideTime.setText(getString(R.string.trip_ride_time_format, tripDuration));
            // spend is divided by 100 as a float before formatting, so 250 is passed as 2.5.
            viewHolder.tvMoney.setText(getString(R.string.trip_ride_cost_format, trip.getSpend() / 100f));
            viewHolder.tvBikeId.setText(getString(R.string.No_bike_format, String.valueOf(trip.getBike_id())));
            return view;
        }
    }
}

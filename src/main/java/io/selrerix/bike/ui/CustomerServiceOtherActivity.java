/*
 * Customer service screen that shows the rider's last ride and a menu of three follow-up screens.
 * onCreate binds the views, sets the title and calls loadLastRideAndMenu. That method hides the
 * ride panel behind a loading view while the last ride is fetched, and builds the menu at once
 * without waiting for the fetch. The fetched ride is kept in lastRide and shared by
 * bindLastRideInfo and by the help link in onClick, which opens the ride help screen only when
 * lastRide is non-null.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.adapter.SettingsAdapter;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.bean.LaunchConfig;
import io.selrerix.bike.bean.UserRideHistoryBean;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.utils.DateUtils;
import io.selrerix.bike.view.LoadingPageView;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceOtherActivity extends BaseActivity implements View.OnClickListener {
    SettingsAdapter menuAdapter;
    /**
     * This stays null until a successful fetch yields a ride. While it is null, the help link does
     * nothing.
     */
    UserRideHistoryBean.History lastRide;
    @Bind(R.id.last_ride_info)
    LinearLayout llLastRideInfo;
    @Bind(R.id.lv_details)
    ListView lvDetails;
    @Bind(R.id.loading_page_view)
    LoadingPageView loadingPageView;
    @Bind(R.id.bike_id)
    TextView tvBikeId;
    @Bind(R.id.start_time)
    TextView tvLastRideStartTime;
    @Bind(R.id.end_time)
    TextView tvLastRideEndTime;
    @Bind(R.id.help)
    TextView tvHelp;
    @Bind(R.id.last_ride_failure)
    RelativeLayout rlLastRideLoadFailed;

    private void setUpTitle() {
        setToolbarTitle(getString(R.string.customer_service));
    }

    private void loadLastRideAndMenu() {
        // The panel stays hidden until onFinish makes it visible again.
        llLastRideInfo.setVisibility(View.GONE);
        loadingPageView.show();
        AccountManager.fetchLastRide(new ResponseCallback() {
            @Override
            public void onFinish() {
                loadingPageView.hide();
                llLastRideInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int code, String msg) {
                // The failure row and the hidden help link both sit with the ride info, so the
                // panel shows an error state instead of ride data.
                rlLastRideLoadFailed.setVisibility(View.VISIBLE);
                tvHelp.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String json) {
                // The ride is read back from AccountManager after the fetch; the json argument is
                // not parsed here.
                lastRide = AccountManager.getLastTrip();
                bindLastRideInfo();
            }
        });

        menuAdapter = new SettingsAdapter(getApplicationContext());
        // The item listener below reads this list by position, so the list is final and must match
        // the adapter's rows one to one. For example, position 1 opens the bike damage report.
        final List<LaunchConfig> menuItems = new ArrayList();
        menuItems.add(new LaunchConfig()
                .setTitleRes(R.string.history)
                .setIntent(new Intent(CustomerServiceOtherActivity.this, CustomerServiceAboutRideHistoryActivity.class)));
        menuItems.add(new LaunchConfig()
                .setTitleRes(R.string.bike_failure)
                .setIntent(new Intent(CustomerServiceOtherActivity.this, BikeDamageReportActivity.class))
                .setSeparatorVisible(true));
        menuItems.add(new LaunchConfig()
                .setTitleRes(R.string.process_customer_service)
                .setIntent(new Intent(CustomerServiceOtherActivity.this, CustomerServiceProgressActivity.class))
                .setSeparatorVisible(false));
        menuAdapter.setItems(menuItems);
        lvDetails.setAdapter(menuAdapter);
        lvDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = menuItems.get(position).getIntent();
                // A menu item without an intent does nothing when tapped.
                if(intent != null){
                    startActivity(intent);
                }
            }
        });
        tvHelp.setOnClickListener(this);
    }

    private void bindLastRideInfo() {
        if (lastRide == null) {
            tvHelp.setVisibility(View.GONE);
        } else {
            tvBikeId.setText(String.valueOf(lastRide.getBike_id()));
            // Start and end are multiplied by 1000L, which treats them as seconds and produces the
            // millisecond string that formatDateTime takes. For example, 1500000000 becomes
            // "1500000000000". The long literal keeps the product out of int overflow.
            tvLastRideStartTime.setText(DateUtils.formatDateTime(String.valueOf(lastRide.getStart() * 1000L)));
            tvLastRideEndTime.setText(DateUtils.formatDateTime(String.valueOf(lastRide.getEnd() * 1000L)));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.help:
                // This guards against a failed fetch or a fetch that returned no ride. The ride
                // goes into the intent as an extra, so its type must be Serializable or
                // Parcelable.
                if (lastRide != null) {
                    Intent intent = new Intent(CustomerServiceOtherActivity.this, CustomerServiceAboutRideActivity.class);
                    intent.putExtra("p_ride_prompt", lastRide);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_other);
        initToolbar();

        // Binding must come before loadLastRideAndMenu, which touches the bound views straight
        // away.
        ButterKnife.bind(this);

        setUpTitle();

        loadLastRideAndMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}

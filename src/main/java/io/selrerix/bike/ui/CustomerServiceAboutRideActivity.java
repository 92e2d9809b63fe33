/*
 * Shows help options for one ride picked in the ride history screen, which passes it as the
 * p_ride_prompt extra. onCreate reads that ride and builds two menu entries whose intents carry
 * the ride's bike id. It shows those entries in the list and fills in the bike id and the start
 * and end times.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.adapter.SettingsAdapter;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.bean.LaunchConfig;
import io.selrerix.bike.bean.UserRideHistoryBean;
import io.selrerix.bike.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceAboutRideActivity extends BaseActivity {

    @Bind(R.id.question_list_view)
    ListView lvQuestion;
    @Bind(R.id.bike_id)
    TextView tvBikeSn;
    @Bind(R.id.start_time)
    TextView tvStartTime;
    @Bind(R.id.end_time)
    TextView tvEndTime;

    UserRideHistoryBean.History ride;
    SettingsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_ride_desc);
        initToolbar();
        setToolbarTitle(getString(R.string.customer_service));

        ButterKnife.bind(this);

        if (getIntent() != null) {
            ride = (UserRideHistoryBean.History) getIntent().getSerializableExtra("p_ride_prompt");
        }

        // The click handler indexes the same items list given to the adapter, so each row position
        // matches the order in which entries are added here.
        adapter = new SettingsAdapter(getApplicationContext());
        final List<LaunchConfig> items = new ArrayList<LaunchConfig>();
        // The first entry opens the damage report with the bike id; the second opens the
        // violations report with p_type 2 and the bike id as p_session_id.
        items.add(new LaunchConfig().setTitleRes(R.string.bike_failure)
                .setIntent(new Intent(this, BikeDamageReportActivity.class).putExtra("p_bike_sn", ride.getBike_id())));
        items.add(new LaunchConfig().setTitleRes(R.string.issue_type_other)
                .setIntent(new Intent(this, ReportViolationsActivity.class).putExtra("p_type", 2).putExtra("p_session_id", ride.getBike_id())));
        adapter.setItems(items);
        lvQuestion.setAdapter(adapter);


        lvQuestion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Intent intent = items.get(position).getIntent();
                // Entries without an intent do nothing on click.
                if (intent != null) {
                    CustomerServiceAboutRideActivity.this.startActivity(intent);
                }
            }
        });

        // ride times are in seconds, the formatter expects milliseconds
        tvBikeSn.setText(String.valueOf(ride.getBike_id()));
        // Example: a start of 1500000000 seconds becomes the string 1500000000000 before
        // formatting.
        tvStartTime.setText(DateUtils.formatDateTime(String.valueOf(ride.getStart() * 1000L)));
        tvEndTime.setText(DateUtils.formatDateTime(String.valueOf(ride.getEnd() * 1000L)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}

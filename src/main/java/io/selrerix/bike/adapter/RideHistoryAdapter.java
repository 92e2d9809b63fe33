/*
 * Renders ride history records into rows of the item_last_trip layout, caching each row's four
 * text views in a holder stored as the view's tag. setHistories swaps in the list without calling
 * notifyDataSetChanged, so callers must refresh the list afterwards. Each row formats the start
 * time, duration, cost and bike id of one History record.
 */
package io.selrerix.bike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.selrerix.bike.R;
import io.selrerix.bike.bean.UserRideHistoryBean;
import io.selrerix.bike.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class RideHistoryAdapter extends BaseAdapter {
    private List<UserRideHistoryBean.History> histories = new ArrayList<>();
    private Context context;

    /**
     * Keeps the given list itself rather than a copy, so later changes to it appear after the next
     * refresh.
     */
    public void setHistories(List<UserRideHistoryBean.History> histories) {
        this.histories = histories;
    }

    public RideHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder stays null unless this call inflates a new view; in that case the new holder is
        // used directly, otherwise it is read back from the tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_last_trip, parent, false);
            holder = new ViewHolder();
            holder.startTimeView = (TextView) convertView.findViewById(R.id.start_time);
            holder.durationView = (TextView) convertView.findViewById(R.id.ride_duration);
            holder.bikeIdView = (TextView) convertView.findViewById(R.id.bike_id);
            holder.costView = (TextView) convertView.findViewById(R.id.ride_cost);

            convertView.setTag(holder);
        }

        if (holder == null) {
            holder = (ViewHolder) convertView.getTag();
        }

        UserRideHistoryBean.History history = histories.get(position);
        // Start is multiplied by a long 1000, treating it as seconds and passing milliseconds as
        // text, e.g. 1500000000 becomes "1500000000000".
        holder.startTimeView.setText(DateUtils.formatDateTime(String.valueOf(history.getStart() * 1000l)));
        holder.durationView.setText(context.getString(R.string.ride_time_format, DateUtils.formatTime(history.getDuration())));
        // Spend is divided by 100 as a float before formatting, so a stored 250 becomes 2.5.
        holder.costView.setText(context.getString(R.string.ride_spend_format, history.getSpend() / 100.f));
        holder.bikeIdView.setText(String.valueOf(history.getBike_id()));

        return convertView;
    }

    private class ViewHolder {
        TextView startTimeView;
        TextView durationView;
        TextView bikeIdView;
        TextView costView;
    }
}

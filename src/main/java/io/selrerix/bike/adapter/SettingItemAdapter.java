/*
 * Shows LaunchConfig entries as settings rows, each with a title from a string resource and a
 * separator that is shown or removed per entry. setItems copies the entries into the adapter's own
 * list, and getView reuses rows through a holder kept in the view tag.
 */
package io.selrerix.bike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.selrerix.bike.R;
import io.selrerix.bike.bean.LaunchConfig;

import java.util.ArrayList;
import java.util.List;

public class SettingItemAdapter extends BaseAdapter {
    private Context context;
    private List<LaunchConfig> items = new ArrayList<>();

    public SettingItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument leaves the current items untouched; otherwise contents are replaced, not
     * appended, and later changes to the caller's list don't reach the adapter. Callers must still
     * trigger a refresh.
     */
    public void setItems(List<LaunchConfig> items) {
        if (items != null) {
            if (!this.items.isEmpty()) {
                this.items.clear();
            }
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.setting_item_title);
            holder.separatorView = convertView.findViewById(R.id.list_item_separator);

            convertView.setTag(holder);
        }

        // Read from the tag on every call, even right after inflating, because the holder made
        // above lives only inside that if block.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        LaunchConfig item = items.get(position);
        holder.titleView.setText(item.getTitleRes());
        if (item.isSeparatorVisible()) {
            holder.separatorView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a hidden separator takes no space in the row.
            holder.separatorView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        View separatorView;
    }
}

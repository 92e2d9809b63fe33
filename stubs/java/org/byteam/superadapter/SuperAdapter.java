// Stand-in for SuperAdapter's SuperAdapter: a list adapter that inflates one layout per item and lets the
// subclass bind the item to it.
package org.byteam.superadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class SuperAdapter<T> extends BaseAdapter {
    private final Context context;
    private final List<T> items;
    private final int layoutResId;

    public SuperAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    public abstract void onBind(SuperViewHolder holder, int viewType, int layoutPosition, T item);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuperViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = new SuperViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SuperViewHolder) convertView.getTag();
        }
        // viewType is always 0 here, because getItemViewType is BaseAdapter's own; the library's
        // adapter can also take several item layouts and report their types.
        onBind(holder, getItemViewType(position), position, getItem(position));
        return convertView;
    }
}

/*
 * Supplies rows to a list widget from its own list of suggestion items instead of ArrayAdapter's
 * internal storage. Callers add items with addSuggestion and drop them with clearSuggestions, and
 * getCount, getItem and getView all read that same list. Neither of those methods calls
 * notifyDataSetChanged, so the caller that changes the list has to notify the widget. getView
 * inflates a row once, keeps its views in a holder stored in the row's tag, and reuses that holder
 * for recycled rows.
 */
package io.selrerix.bike.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import io.selrerix.bike.R;

import java.util.ArrayList;
import java.util.List;

public class PoiSuggestAdapter extends ArrayAdapter {
    private List<PoiSearchSugItem> suggestions = new ArrayList<>();
    private Context context;

    public PoiSuggestAdapter(Context context) {
        // Passes 0 as the layout resource because getView inflates rows itself and never uses
        // ArrayAdapter's default view.
        super(context, 0);
        this.context = context;
        suggestions = new ArrayList<>();
    }

    public PoiSearchSugItem getSuggestion(int position) {
        return suggestions.get(position);
    }

    public void clearSuggestions() {
        if (suggestions != null) {
            suggestions.clear();
        }
    }

    public void addSuggestion(LatLng latLng, String keyword, String city, String district) {
        suggestions.add(new PoiSearchSugItem(latLng, keyword, city, district));
    }

    public PoiSearchSugItem getSuggestionItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public int getCount() {
        // Counts this class's list, not ArrayAdapter's, and returns 0 when the list is null.
        return suggestions == null? 0 : suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return getSuggestionItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A row is inflated and its holder built only when no recycled view is supplied; a
        // recycled row already carries its holder in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.poi_search_sug_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.poi_search_type_icon);
            holder.keywordText = (TextView) convertView.findViewById(R.id.poi_search_keyword_text);
            holder.districtText = (TextView) convertView.findViewById(R.id.poi_search_district);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        PoiSearchSugItem suggestion = getSuggestion(position);

        holder.keywordText.setText(suggestion.keyword);
        holder.districtText.setText(suggestion.address);
        return convertView;
    }



    private class ViewHolder {
        ImageView iconView;
        TextView keywordText;
        TextView districtText;
    }
}

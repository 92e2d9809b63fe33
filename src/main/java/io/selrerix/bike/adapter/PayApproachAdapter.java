/*
 * Supplies a fixed two-entry list of payment methods to a list view, each row showing an icon, a
 * title and a radio button, and tracks which entry is chosen. Tapping a row checks its radio
 * button, whose listener stores the row position and asks the list to redraw so every other row
 * unchecks itself. getSelectedApproach then maps the stored position to the method's numeric id.
 */
package io.selrerix.bike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import io.selrerix.bike.R;

public class PayApproachAdapter extends BaseAdapter {
    private Context context;
    /**
     * Array order sets both the row order and the index that selectedIndex refers to; ids 1 and 2
     * are what getSelectedApproach reports.
     */
    private PayMethod[] payMethods = new PayMethod[] {
            new PayMethod(R.drawable.wechat_pay_icon, R.string.wechat_pay, 1),
            new PayMethod(R.drawable.a_pay_icon, R.string.a_pay, 2)
    };

    /**
     * Starts at 0, so the first method is preselected before any tap.
     */
    private int selectedIndex = 0;

    public PayApproachAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedApproach() {
        // Returns the method id, not the position: after the second row is tapped, selectedIndex
        // is 1 and this returns 2.
        return payMethods[selectedIndex].approachId;
    }

    @Override
    public int getCount() {
        return payMethods.length;
    }

    @Override
    public Object getItem(int position) {
        return payMethods[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_approach_item, parent, false);
        }

        PayMethod item = (PayMethod) getItem(position);
        ((ImageView) convertView.findViewById(R.id.pay_approach_item_icon)).setImageResource(item.iconRes);
        ((TextView) convertView.findViewById(R.id.pay_approach_item_title)).setText(item.titleRes);
        final RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.pay_approach_check_radio);

        // The whole row acts as a tap target, and the tap is routed through the radio button's
        // checked-change listener below.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioButton.setChecked(true);
            }
        });

        // A new listener is attached on every bind, so a recycled view always writes the position
        // it currently shows. Only a check, not an uncheck, changes the selection.
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        });

        // Syncing the button on every bind keeps recycled rows from carrying a stale check into
        // another position.
        if (selectedIndex == position) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }

        return convertView;
    }

    private static class PayMethod {
        int iconRes;
        int titleRes;
        int approachId;

        public PayMethod(int iconRes, int titleRes, int approachId) {
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.approachId = approachId;
        }
    }
}

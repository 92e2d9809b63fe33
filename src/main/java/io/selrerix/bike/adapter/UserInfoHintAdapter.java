/*
 * Feeds a RecyclerView with a fixed set of hint cards, pairing each image in hintImages with the
 * title and content strings at the same index of two string-array resources. The item count comes
 * from the image array, so both string arrays need at least as many entries or binding goes out of
 * range. The first card hides its picture.
 */
package io.selrerix.bike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.selrerix.bike.R;

public class UserInfoHintAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each index lines up with the two string arrays; index 0 is the card whose picture is hidden.
     */
    private static final int[] hintImages = new int[] { R.drawable.hint_card_5, R.drawable.hint_card_1, R.drawable.hint_card_2, R.drawable.hint_card_3, R.drawable.hint_card_4 };

    private Context context;
    private String[] titles;
    private String[] contents;

    public UserInfoHintAdapter(Context context) {
        this.context = context;
        // Both arrays are read once here, so resource changes after construction are not picked
        // up.
        this.titles = context.getResources().getStringArray(R.array.userinfo_hint_title);
        this.contents = context.getResources().getStringArray(R.array.userinfo_hint_content);
    }

    @Override
    public int getItemCount() {
        return hintImages.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.pictureView.setImageResource(hintImages[position]);
            viewHolder.contentView.setText(contents[position]);
            viewHolder.titleView.setText(titles[position]);

            // Visibility is set in both branches because a recycled holder may come from a card
            // with the opposite state.
            if (position == 0) {
                viewHolder.pictureView.setVisibility(View.GONE);
            } else {
                viewHolder.pictureView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the card root's layout params are not resolved against the
        // RecyclerView.
        return new ViewHolder(View.inflate(context, R.layout.userinfo_item_card, null));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        ImageView pictureView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.item_title);
            contentView = (TextView) itemView.findViewById(R.id.item_content);
            pictureView = (ImageView) itemView.findViewById(R.id.item_picture);
        }
    }
}

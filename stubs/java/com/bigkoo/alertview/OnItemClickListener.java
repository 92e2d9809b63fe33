// Stand-in for AlertView's OnItemClickListener: told which entry of an AlertView was chosen (-1 = cancel).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}

/*
 * Single-method listener told which AdPopup the user selected.
 */
package io.selrerix.bike.base;

import io.selrerix.bike.ui.AdPopup;

public interface SelectionListener {
    void onSelected(AdPopup selectedItem);
}

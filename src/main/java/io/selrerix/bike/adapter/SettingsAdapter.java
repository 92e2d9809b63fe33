/*
 * Settings list adapter that inherits all behaviour from SettingItemAdapter unchanged.
 */
package io.selrerix.bike.adapter;

import android.content.Context;

public class SettingsAdapter extends SettingItemAdapter {
    public SettingsAdapter(Context context) {
        super(context);
    }
}

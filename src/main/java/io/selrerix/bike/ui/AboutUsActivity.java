/*
 * Shows the about-us screen: it sets the layout, sets up the toolbar and titles it with the
 * about_us string.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;

public class AboutUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initToolbar();
        setToolbarTitle(getString(R.string.about_us));
    }
}

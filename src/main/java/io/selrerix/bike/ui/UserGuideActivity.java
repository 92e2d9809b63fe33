/*
 * Only runs the base activity's onCreate and sets no layout or views of its own.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;

import io.selrerix.bike.base.BaseActivity;

public class UserGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

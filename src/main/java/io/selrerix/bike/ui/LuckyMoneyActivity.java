/*
 * A screen with no content of its own; onCreate only calls the base class.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;

import io.selrerix.bike.base.BaseActivity;

/**
 * 红包
 */
public class LuckyMoneyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

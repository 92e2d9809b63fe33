/*
 * Shows one lucky-money amount passed in the "p_amount" intent extra, converting cents to units
 * through a format string. Views are bound in onCreate before the amount is written and unbound in
 * onDestroy.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;

public class ViewLuckyMoneyActivity extends BaseActivity {

    @Bind(R.id.tv_lucky_money_amount)
    TextView tvAmount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lucky_money);
        initToolbar();
        setToolbarTitle(getString(R.string.lucky_money_view_title));
        ButterKnife.bind(this);
        displayAmount();
    }

    /**
     * A missing intent or extra gives 0. For example, p_amount 250 is shown as 2.5 through the
     * format resource.
     */
    private void displayAmount(){
        int amount = 0;
        if (getIntent() != null){
            amount = getIntent().getIntExtra("p_amount", 0);
        }
        // 金额以分为单位
        tvAmount.setText(getString(R.string.luck_money_amount_format, amount/100.0f));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}

/*
 * Shows the user's credit score from the extra account info cached in AccountManager. It is read
 * once, when the screen is created; nothing here fetches the info or refreshes the view later.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.bean.AccountExtraInfo;
import io.selrerix.bike.manager.AccountManager;

public class MyCreditActivity extends BaseActivity {

    @Bind(R.id.tv_credit_score)
    TextView tvCreditScore;


    private void showCredit() {
        AccountExtraInfo info = AccountManager.getExtraInfo();
        // With no cached info, the view keeps its layout text.
        if (info != null) {
            tvCreditScore.setText(String.valueOf(info.getCredit()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        initToolbar();
        setToolbarTitle(getString(R.string.credit_activity_title));
        ButterKnife.bind(this);

        showCredit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}

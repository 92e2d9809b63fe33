/*
 * Shows the result of a finished ride: cost, riding time, balance and credit score. onCreate reads
 * a LockEvent from the "p_lock_event" extra and starts a session-details request with its s field.
 * showRideInfo then fills cost and time at once from the event's p and t. When the reply comes
 * back, its values overwrite those, and a second request fetches the credit. The balance fetch
 * starts in onCreate, and the balance is shown again on the main thread whenever a BalanceEvent
 * arrives; the finish button just closes the screen.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.bean.AccountExtraInfo;
import io.selrerix.bike.bean.SessionDetailsBean;
import io.selrerix.bike.event.BalanceEvent;
import io.selrerix.bike.event.LockEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.LoadingDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FinishRideActivity extends BaseActivity {

    @Bind(R.id.ll_trip)
    LinearLayout llTrip;
    @Bind(R.id.tv_cost)
    TextView tvCost;
    @Bind(R.id.tv_credit)
    TextView tvCredit;
    @Bind(R.id.tv_my_money)
    TextView tvMyMoney;
    @Bind(R.id.tv_riding_time)
    TextView tvRidingTime;
    @Bind(R.id.btn_ride_finish)
    Button btnRideFinish;

    private SessionDetailsBean sessionDetails = null;
    private LockEvent lockEvent;

    /**
     * Shows a loading dialog, requests the details of session sessionId, parsed as a
     * SessionDetailsResponse, and dismisses the dialog in onFinish.
     */
    private void loadSessionDetails(String sessionId) {

        LoadingDialog.show(this, getString(R.string.finish_ride_get_use_condition), false);
        Map<String, String> params = new HashMap<>();
        params.put("sid", sessionId);
        NetworkManager.getObject("https://api.server.example:8090/session_details", params, SessionDetailsResponse.class, new DefaultCallback<SessionDetailsResponse>() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onResult(SessionDetailsResponse sessionDetailsResponse) {
                // A null response or null details leaves the values from showRideInfo on screen,
                // and no credit request is made. A reply after the screen is gone (views unbound)
                // is dropped.
                if (sessionDetailsResponse != null && tvCost != null) {
                    SessionDetailsBean sessionDetailsBean = sessionDetailsResponse.getDetails();
                    if (sessionDetailsBean != null) {
                        // The pattern "0.0" gives exactly one decimal place.
                        DecimalFormat df = new DecimalFormat("0.0");

                        sessionDetails = sessionDetailsBean;

                        // Spend is divided by 100.0 before formatting, so a spend of 1250 shows as
                        // 12.5.
                        tvCost.setText(df.format(sessionDetails.getSpend() / 100.0));
                        tvRidingTime.setText(String.valueOf(sessionDetails.getDuration() / 60));

                        // The balance comes from AccountManager, not from the session reply, and
                        // is shown divided by 100 through the two_decimal_format string.
                        tvMyMoney.setText(getString(R.string.two_decimal_format, AccountManager.getBalance().getBalance() / 100.0));

                        // Sent only after the details arrive, with no parameters; its reply fills
                        // the credit field.
                        NetworkManager.getObject("https://api.server.example:4145/extra_account_info", null, AccountExtraInfo.class, new DefaultCallback<AccountExtraInfo>() {

                            @Override
                            public void onResult(AccountExtraInfo accountExtraInfo) {
                                // Skips the update once onDestroy has unbound the views.
                                if (tvCredit != null)
                                    tvCredit.setText(String.valueOf(accountExtraInfo.getCredit()));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reply type for the session-details call; only its details field is read, through getDetails.
     */
    class SessionDetailsResponse implements Serializable {

        private SessionDetailsBean details;

        SessionDetailsBean getDetails() {
            return details;
        }
    }

    private void setupFinishButton() {
        // The button only closes this screen, and no result is set.
        btnRideFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the balance fetch before the layout is set; the shown balance changes again when
        // a BalanceEvent arrives.
        AccountManager.fetchBalance();
        setContentView(R.layout.activity_finish_riding);
        initToolbar();
        setToolbarTitle(getString(R.string.finish_ride_activity_title));
        // Must follow setContentView so the views exist; every later step in onCreate uses them.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        if (intent != null) {
            // Null when the extra is missing; then no request is sent, and showRideInfo leaves the
            // views as laid out.
            lockEvent = (LockEvent) intent.getSerializableExtra("p_lock_event");
            if (lockEvent != null) {
                loadSessionDetails(lockEvent.s);
            }
        }
        // Runs right after the request is sent, so the event's values stay on screen until the
        // reply replaces them.
        showRideInfo();
        setupFinishButton();
    }

    /**
     * 本地显示开锁信息
     */
    protected void showRideInfo() {
        if (lockEvent != null) {
            tvCost.setText(String.valueOf(lockEvent.p));
            tvRidingTime.setText(String.valueOf(lockEvent.t));
        }
    }

    /**
     * Re-reads the cached balance instead of using the event's contents, in the same format as
     * onResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) //在UI线程执行
    public void onBalanceDataUpdate(BalanceEvent balanceEvent) {
        tvMyMoney.setText(getString(R.string.two_decimal_format, AccountManager.getBalance().getBalance() / 100.0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}

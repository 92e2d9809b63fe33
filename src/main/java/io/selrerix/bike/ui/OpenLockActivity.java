/*
 * Runs an unlock screen that publishes an unlock request over MQTT for the bike serial passed in
 * the intent, animates a progress bar while waiting, and closes with RESULT_OK once the unlock is
 * confirmed. A main-thread Handler acts as the state machine: publish callbacks, delayed deadlines
 * and most events reach it as numbered messages. Confirmation comes either as a zero server
 * response code or as a riding session found by polling every 5 s. The running flag is shared with
 * the Timer tasks and stops all progress ticks once the flow ends, and onDestroy clears pending
 * messages and the timer.
 */
package io.selrerix.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.model.LatLng;
import com.daimajia.numberprogressbar.NumberProgressBar;

import io.selrerix.android.manager.SelreRixManager;
import io.selrerix.bike.R;
import io.selrerix.bike.bean.UserRidingSessionBean;
import io.selrerix.bike.event.CodeMessageEvent;
import io.selrerix.bike.event.LogoutEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.LocationManager;
import io.selrerix.bike.manager.RidingSessionManager;
import io.selrerix.bike.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenLockActivity extends Activity {

    /**
     * Set by the generated view binder during onCreate and set back to null by ButterKnife.unbind,
     * which is why the timer code checks bnp for null.
     */
    @Bind(R.id.numberbar)
    NumberProgressBar bnp;

    @Bind(R.id.tv_progress)
    TextView progressTv;

    /**
     * Holds the "p_bike_sn" extra; getStringExtra gives null when the extra is absent, and
     * publishUnlockRequest then closes the screen.
     */
    private String bikeSn = "";

    /**
     * Cleared when the flow ends (success, failure, timeout or the bar reaching 90); the Timer
     * tasks and their UI runnables check it and stop adding progress.
     */
    private boolean running = true;
    /**
     * Percentage shown in the text, kept in step with the bar: each tick adds 1 to both, and
     * success adds 10 to both.
     */
    private int progress = 0;

    /**
     * Error code from the latest non-zero unlock response, read by showFailureReason.
     */
    private int failCode;

    /**
     * One timer thread runs every progress task; onDestroy cancels it, which stops all of them.
     */
    private Timer timer = new Timer();

    /**
     * Created on the main thread with no explicit Looper, so it uses the main looper and every
     * case below runs on the UI thread, even when sent from MQTT callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes: 1 and 2 start progress, 4 is success, 3, 5, 6, 9 and 16 end in failure or
            // timeout, 7 starts session polling and 8 repeats it.
            switch (msg.what) {
                case 1:
                    // First tick after 1 s, then one step every 100 ms toward 30, so the bar
                    // reaches 30 about 4 s after start while the request is sent.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (running == false) {
                                cancel();
                            }

                            if (bnp.getProgress() >= 30) {
                                cancel();
                            }

                            // Views may only change on the UI thread, and the runnable rechecks
                            // bnp and running there because the screen may have been unbound or
                            // the flow ended since the timer fired.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bnp != null && running) {
                                        bnp.incrementProgressBy(1);
                                        progress++;
                                        progressTv.setText(getString(R.string.open_lock_process, progress));
                                    }
                                }
                            });
                        }
                    }, 1000, 100);
                    break;
                case 2:
                    // Sent after a successful publish; climbing from 30 to 90 is 60 ticks, about 6
                    // s after the 1 s delay.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (bnp != null && running) {
                                if (bnp.getProgress() >= 90) {
                                    // At 90 the task stops itself and clears running, which also
                                    // blocks any increment still queued from message 1.
                                    cancel();
                                    running = false;
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bnp != null && running) {
                                                bnp.incrementProgressBy(1);
                                                progress++;
                                                progressTv.setText(getString(R.string.open_lock_process, progress));
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }, 1000, 100);
                    break;
                // Unlike 5, it shows the failure toast without scheduling finish, so the screen
                // stays open with the bar stopped.
                case 3:
                    running = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.open_lock_fail), Toast.LENGTH_SHORT).show();
                    break;
                // Sent by onUnlockResponse for code 0.
                case 4:
                    onUnlockSuccess();
                    break;
                // Failure path for a failed publish and for any non-zero response code; the screen
                // closes 1.5 s after the toast appears.
                case 5:
                    running = false;
                    ToastUtils.showShort(R.string.open_lock_fail);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                    break;
                // Same as 5 but with the timeout text.
                case 6:
                    running = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.open_lock_timeout), Toast.LENGTH_SHORT).show();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                    break;
                // Deadline scheduled by message 7; it fires only if neither a session nor a
                // response arrived within 60 s, since both remove it.
                case 9:
                    running = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.open_lock_fail), Toast.LENGTH_SHORT).show();
                    // falls through to the timeout handling
                case 16:
                    // Message 16 is the 10 s deadline set in onCreate; publish success and publish
                    // failure both remove it, so it fires only if the publish has not reported
                    // back in time.
                    running = false;
                    Toast.makeText(getApplicationContext(), getString(R.string.open_lock_timeout), Toast.LENGTH_SHORT).show();

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
                    break;

                // Sent 3 s after a successful publish: arms the 60 s deadline (9) and starts
                // polling the riding session.
                case 7:
                    sendEmptyMessageDelayed(9, 60000);
                    pullRidingSession();
                    break;
                // Comes back every 5 s through pullRidingSession until a session or a response
                // removes it.
                case 8:
                    pullRidingSession();
                    break;
            }
        }
    };

    /**
     * Maps a server code to user feedback: 4 opens the wallet, 5 logs out and opens login with
     * "p_reg_pro" set, the other listed codes show specific toasts, and unlisted codes show
     * nothing here, leaving only the generic failure toast from message 5.
     */
    private void showFailureReason() {
        switch (failCode) {
            case 4:
                startActivity(new Intent(this, WalletActivity.class));
                break;
            case 5:
                // Local account data and the registration step are cleared before LogoutEvent
                // tells other subscribers.
                AccountManager.clearUser();
                AccountManager.clearRegStep();
                EventBus.getDefault().post(new LogoutEvent());

                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("p_reg_pro", true);
                startActivity(intent);
                break;
            case 8:
                ToastUtils.showShort(getString(R.string.open_lock_fail_frezon_account));
                break;
            case 17:
                ToastUtils.showShort(R.string.open_lock_fail_unfinished_session);
                break;
            case 11:
                ToastUtils.showShort(getString(R.string.open_lock_fail_bike_inexistence));
                break;
            case 9:
                ToastUtils.showShort(getString(R.string.open_lock_fail_session_create_failed));
                break;
            case 12:
                ToastUtils.showShort(getString(R.string.open_lock_fail_bike_abnormal_route));
                break;
            case 16:
                ToastUtils.showShort(getString(R.string.open_lock_fail_bike_used_by_other));
                break;
        }
    }

    /**
     * Sends the JSON body as a string to the topic ",ybl/" followed by the serial; the listener
     * reports only whether the publish went out, and the unlock result arrives separately through
     * onUnlockResponse or session polling.
     */
    private void publishUnlockRequest(String bikeSn) {
        // An empty or null serial closes the screen at once; onDestroy then clears the 10 s
        // deadline armed in onCreate.
        if (TextUtils.isEmpty(bikeSn)) {
            finish();
            return;
        }

        JSONObject requestMessage = new JSONObject();
        // Location is optional: without a last known position the lng and lat keys are left out of
        // the body.
        LatLng latLng = LocationManager.getInstance().getLastLatLng();
        try {
            requestMessage.put("u", AccountManager.getToken());
            requestMessage.put("a", 0);
            if (latLng != null) {
                requestMessage.put("lng", latLng.longitude);
                requestMessage.put("lat", latLng.latitude);
            }

            SelreRixManager.publish(getApplicationContext(), ",ybl/" + bikeSn, requestMessage.toString(), new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken iMqttToken) {
                    // A successful publish drops the 10 s deadline because polling and the server
                    // response now decide the outcome. Polling begins 3 s later. A publish that
                    // completes after the screen closed starts nothing.
                    if (isFinishing())
                        return;
                    handler.sendEmptyMessage(2);
                    handler.sendEmptyMessageDelayed(7, 3000);
                    handler.removeMessages(16);
                }

                @Override
                public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                    // Removing the 10 s deadline first keeps message 16 from firing a second toast
                    // and finish after this failure.
                    handler.removeMessages(16);
                    handler.sendEmptyMessage(5);
                }
            });
        } catch (JSONException e) {
            // On a JSON error nothing is published, and the 10 s deadline from onCreate ends the
            // screen.
            e.printStackTrace();
        }
    }

    /**
     * Shared by the response path (message 4) and the session path; adds 10 to bar and text, so a
     * bar at 90 shows 100, then clears running to stop further ticks and returns RESULT_OK after
     * 1.5 s.
     */
    private void onUnlockSuccess() {
        bnp.incrementProgressBy(10);
        progress += 10;
        running = false;
        progressTv.setText(getString(R.string.open_lock_process, progress));
        Toast.makeText(getApplicationContext(), getString(R.string.open_lock_success), Toast.LENGTH_SHORT).show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, 1500);
    }

    /**
     * Asks for a fresh riding session and schedules message 8, which calls back here, so polling
     * repeats every 5 s until 8 is removed; onGetSessionResult ends the loop when a session id
     * appears.
     */
    private void pullRidingSession() {
        RidingSessionManager.getInstance().refreshSession(getApplicationContext(), true);
        handler.sendEmptyMessageDelayed(8, 5000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_open_lock);
        // Must follow setContentView so the views exist to bind.
        ButterKnife.bind(this);
        // Subscribes to response and session events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        if (getIntent() != null) {
            bikeSn = getIntent().getStringExtra("p_bike_sn");
        }
        // Progress and the 10 s publish deadline start before the publish, so a publish that never
        // reports back still ends the screen.
        handler.sendEmptyMessage(1);
        handler.sendEmptyMessageDelayed(16, 10000);
        publishUnlockRequest(bikeSn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending polling, deadlines and progress ticks end with the screen.
        handler.removeCallbacksAndMessages(null);
        // Stops every scheduled progress task on the shared timer thread.
        timer.cancel();
        // Sets the view fields to null, which the timer runnables check.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * A non-empty session id counts as a successful unlock and stops polling and its 60 s deadline
     * first; an empty id is ignored and polling goes on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetSessionResult(UserRidingSessionBean session) {
        if (!TextUtils.isEmpty(session.getSession_id())) {
            handler.removeMessages(9);
            handler.removeMessages(8);
            onUnlockSuccess();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so the back key gets no default handling and cannot
        // leave the screen while the unlock runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnlockResponse(CodeMessageEvent event) {
        // Any response cancels the pending start of polling (7), polling under way (8) and its
        // 60 s deadline (9). Code 0 succeeds, and anything else shows its reason and fails through 5.
        handler.removeMessages(7);
        handler.removeMessages(8);
        handler.removeMessages(9);
        switch (event.code) {
            case 0:
                handler.sendEmptyMessage(4);
                break;
            default:
                // Stored in the field because showFailureReason takes no parameter.
                failCode = event.code;
                showFailureReason();
                handler.sendEmptyMessage(5);
                break;
        }
    }
}

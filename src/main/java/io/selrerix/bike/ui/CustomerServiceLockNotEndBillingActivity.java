/*
 * Screen where a rider reports that the lock is closed but billing goes on. onCreate inflates the
 * layout, binds the views, reads the bike serial and journey id from the launching intent, and
 * then wires the listeners. The remark counter and the submit button's enabled state follow the
 * remark text, and tapping the lock image starts a photo that the base class hands back for
 * upload. Submitting posts a JSON report; only on success does it send a journey-end message,
 * return RESULT_OK and close.
 */
package io.selrerix.bike.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.android.manager.SelreRixManager;
import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseCustomServiceActivity;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;

import java.io.File;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceLockNotEndBillingActivity extends BaseCustomServiceActivity {
    @Bind(R.id.remark)
    EditText etRemark;
    @Bind(R.id.submit)
    Button btnCommit;
    @Bind(R.id.num_remark)
    TextView tvRemarkNumber;
    @Bind(R.id.lock_img)
    ImageView ivLockImg;
    @Bind(R.id.bike_id)
    TextView tvBikeId;
    /**
     * Both fields are read from intent extras in onCreate. journeyId is sent unchanged in the
     * report and parsed as a number for the journey-end message.
     */
    String bikeSn;
    String journeyId;

    private void setUpListeners() {
        // The counter starts at 0. No text change has fired yet, so the button keeps the enabled
        // state the layout gives it.
        tvBikeId.setText(getString(R.string.No_bike_format,bikeSn));
        tvRemarkNumber.setText(getString(R.string.remark_num_140, 0));

        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the counter tracks the current length. For example,
                // typing "abc" shows 3 and enables submit, and deleting all of it shows 0 and
                // disables submit again.
                tvRemarkNumber.setText(getString(R.string.remark_num_140, s.length()));
                if (s.length() == 0) {
                    btnCommit.setEnabled(false);
                } else {
                    btnCommit.setEnabled(true);
                }
            }
        });

        ivLockImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // takePhoto is inherited, and its result arrives in onPhotoTaken below.
                takePhoto();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingDialog.show(CustomerServiceLockNotEndBillingActivity.this,"正在上报..", false);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("type", 1);
                    jsonObject.put("info", "已关锁但仍在计费");
                    jsonObject.put("note", etRemark.getText().toString());
                    jsonObject.put("journey_id", journeyId);
                    // uploadedPath is not declared here. The report carries whatever value it
                    // holds at the moment submit is tapped.
                    jsonObject.put("img", uploadedPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetworkManager.postJson("https://service.example:4145/user_api/customer_service", jsonObject, new ResponseCallback() {
                    @Override
                    public void onFinish() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(getString(R.string.network_error_hint));
                    }

                    @Override
                    public void onSuccess(String json) {
                        ToastUtils.showShort("上报成功，我们将尽快为您解决");

                        // The journey-end message goes out before the result is set and the screen
                        // finishes, so it is sent only after the server has accepted the report.
                        publishJourneyEnd();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Sends the journey-end message over SelreRix. Both the success and the failure callbacks are
     * empty, so a failed publish is not reported to the user.
     */
    private void publishJourneyEnd() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("u", AccountManager.getToken());
            // journeyId must be a decimal number. Otherwise Long.valueOf throws
            // NumberFormatException, and the message goes out without "s" and "a".
            jsonObject.put("s", Long.valueOf(journeyId));
            jsonObject.put("a", 20);
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        // The application context is used because it outlives this activity, which finishes right
        // after this call.
        SelreRixManager.publish(getApplicationContext(), ",ybls", jsonObject.toString(), new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken iMqttToken) {
            }

            @Override
            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {

            }

        });
    }

    @Override
    protected void onPhotoTaken(File file) {
        // The existence check guards only the preview. decodeFile without options decodes the
        // image at full size into the lock image.
        uploadFile(file);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            ivLockImg.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_no_end_billing);
        initToolbar();
        setToolbarTitle(getString(R.string.customer_service));

        ButterKnife.bind(this);

        // getStringExtra returns null for a missing key, so bikeSn and journeyId stay null when
        // the extras are absent.
        if (getIntent() != null) {
            bikeSn = getIntent().getStringExtra("p_bike_sn");
            journeyId = getIntent().getStringExtra("p_session_id");

        }

        // This must run after ButterKnife.bind and after the extras are read, because it uses the
        // bound views and formats bikeSn into the bike id line.
        setUpListeners();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the bound fields through the binder, so no view may be used after this point.
        ButterKnife.unbind(this);
    }


}

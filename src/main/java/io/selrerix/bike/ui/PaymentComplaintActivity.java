/*
 * Screen where a user writes a fee complaint and submits it. onCreate binds the views, hides the
 * ride-image row and reads the complaint type, payment id and trip id from the launching intent.
 * It also adds a text watcher that keeps the character counter and the submit button's enabled
 * state in step with the text. A tap on submit chooses a path from complaintType and paymentId as
 * they are at tap time. On the default path the payment id and note are posted as JSON, and
 * success returns RESULT_OK and closes the screen.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentComplaintActivity extends BaseActivity {

    /**
     * Intent extra keys and type values used to launch this screen; complaintType starts at
     * TYPE_DEFAULT and is replaced from the intent in onCreate.
     */
    public static String EXTRA_COMPLAINT_TYPE = "p_complaint_type";
    public static int TYPE_DEFAULT = 1;
    public static int TYPE_ALTERNATE = 2;
    public static String EXTRA_PAYMENT_ID = "p_payment_id";
    public static String EXTRA_TRIP_ID = "p_trip_id";
    int complaintType = TYPE_DEFAULT;

    @Bind(R.id.remark)
    EditText etComplaint;

    @Bind(R.id.submit)
    Button btnSubmit;

    @Bind(R.id.num_remark)
    TextView tvNum;

    @Bind(R.id.rl_ride_image_and_hint)
    RelativeLayout rlRideImgAndHint;

    /**
     * -1 means the intent carried no payment id, and the submit listener then sends nothing on the
     * default path.
     */
    private int paymentId;
    long tripId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_complaint);

        initToolbar();
        setToolbarTitle("费用申诉");
        // Must run before any bound field is used below; until then etComplaint, btnSubmit, tvNum
        // and rlRideImgAndHint are null.
        ButterKnife.bind(this);

        /* 隐藏行程截图 */
        rlRideImgAndHint.setVisibility(View.GONE);

        etComplaint.setHint(R.string.complaint_hint);
        tvNum.setText(getString(R.string.remark_num_140, 0));
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These fields are read when the button is tapped, not when the listener is set,
                // so the values assigned from the intent a few lines later are the ones used. With
                // TYPE_DEFAULT and no payment id extra (-1), a tap does nothing.
                if (complaintType == TYPE_ALTERNATE) {
                    submitFeeComplaint();
                } else if (-1 != paymentId) {
                    submitComplaint();
                }
            }
        });

        complaintType = getIntent().getIntExtra(EXTRA_COMPLAINT_TYPE, TYPE_DEFAULT);
        paymentId = getIntent().getIntExtra(EXTRA_PAYMENT_ID, -1);
        tripId = getIntent().getLongExtra(EXTRA_TRIP_ID, -1L);

        initRemarkWatcher();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    private void initRemarkWatcher() {
        etComplaint.setMinHeight(500);
        etComplaint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // For 12 typed characters the counter string gets 12 as its format argument; an
                // empty field disables submit and any text enables it.
                tvNum.setText(getString(R.string.remark_num_140, editable.length()));
                if (editable.length() == 0) {
                    btnSubmit.setEnabled(false);
                } else if (editable.length() > 0) {
                    btnSubmit.setEnabled(true);
                }
            }

        });
    }

    private void submitComplaint() {
        String note = etComplaint.getText().toString();

        JSONObject json = new JSONObject();
        try {
            // A JSONException here is only printed, and the request below still goes out with
            // whatever fields were added.
            json.put("id", paymentId);
            json.put("note", note);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The loading dialog cannot be cancelled by the user; the request callback's onFinish is
        // where it is dismissed.
        LoadingDialog.show(this, "正在进行账单申述...", false);
        NetworkManager.postJson("http://logic-test.vendor.example:9001/payment?complaint=true", json, new ResponseCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int code, String err) {
                ToastUtils.showShort(getString(R.string.network_error_hint));
            }

            @Override
            public void onSuccess(String body) {
                ToastUtils.showShort("申诉成功");
                // A caller that started this screen for a result receives RESULT_OK before the
                // screen closes.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void submitFeeComplaint() {

    }
}

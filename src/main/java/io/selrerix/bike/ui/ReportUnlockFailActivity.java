/*
 * Screen for reporting that a bike would not unlock: the user types a remark, can scan a bike id,
 * and submits a JSON report. onCreate inflates and binds the views before setupListeners wires the
 * remark watcher, the submit button and the scan row. The remark watcher keeps remarkLength and
 * the counter in step, and enables submit only while text exists. Scanning goes through
 * ScanCodeActivity with request code 16, and its result sets reportTitle, the bike number later
 * sent in the report.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

public class ReportUnlockFailActivity extends BaseActivity {

    @Bind(R.id.unlock_fail_issue_submit_button)
    Button btnCommit;
    @Bind(R.id.unlock_fail_issue_text)
    EditText etRemark;
    @Bind(R.id.unlock_fail_issue_text_number)
    TextView tvNum;
    @Bind(R.id.scanner_bike_id)
    RelativeLayout rlGetBikeId;
    @Bind(R.id.report_title)
    TextView tvReportTitle;

    /**
     * Length of the current remark, written by the text watcher and read by updateCommitButton.
     */
    private int remarkLength = 0;
    /**
     * Stays empty until a scan returns a non-empty id, and is sent as bike_number either way.
     */
    private String reportTitle = "";

    private void setReportTitle(String title) {
        // A null or empty scan result is ignored, so an earlier bike id and title are kept.
        if (!TextUtils.isEmpty(title)) {
            reportTitle = title;
            tvReportTitle.setText(reportTitle);
        }
    }

    private void updateRemarkCount() {
        // Shows the counter for an empty remark before any typing; the watcher overwrites it on
        // every change.
        tvNum.setText(getString(R.string.remark_num_140, 0));
    }

    private void setupListeners() {
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored before updateCommitButton runs, because that method reads this field
                // rather than the editable.
                remarkLength = s.length();
                tvNum.setText(getString(R.string.remark_num_140, s.length()));
                updateCommitButton();
            }
        });
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the request's onFinish callback dismisses it.
                LoadingDialog.show(ReportUnlockFailActivity.this, getString(R.string.cs_in_the_report), false);
                JSONObject obj = new JSONObject();
                try {
                    // A failure while building the object is only printed, and the request is
                    // still sent with whatever fields were already put.
                    obj.put("type", 1);
                    obj.put("info", "开不了锁");
                    obj.put("note", etRemark.getText());
                    obj.put("bike_number", reportTitle);
                    obj.put("status", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                NetworkManager.postJson("https://service.example:4145/user_api/customer_service", obj,
                        new ResponseCallback() {
                    @Override
                    public void onFinish() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        ToastUtils.showShort(getString(R.string.customer_service_report_failed));
                    }

                    @Override
                    public void onSuccess(String result) {
                        ToastUtils.showShort(getString(R.string.cs_report_unlock_failure_success));
                        // The screen closes only on success, so after an error toast the remark
                        // stays in place for another attempt.
                        finish();
                    }
                });
            }
        });
        rlGetBikeId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportUnlockFailActivity.this, ScanCodeActivity.class);
                // Type 2 tells ScanCodeActivity to return the scanned id as the bike_id extra
                // instead of starting an unlock.
                intent.putExtra("type", 2);
                startActivityForResult(intent, 16);
            }
        });
    }

    private void updateCommitButton() {
        btnCommit.setEnabled(remarkLength > 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                // A cancelled scan or a missing intent leaves the title unchanged.
                if (resultCode == RESULT_OK && null != data) {
                    setReportTitle(data.getStringExtra("bike_id"));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_unlock_fail);
        initToolbar();
        setToolbarTitle(getString(R.string.customer_service));
        // Binding must follow setContentView so the ids exist, and must come before
        // updateRemarkCount and setupListeners, which use the bound fields.
        ButterKnife.bind(this);
        updateRemarkCount();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}

/*
 * Screen for reporting a parking violation or another trip issue, with a photo, a remark and an
 * optional scanned bike id. onCreate reads the report type and session id from the intent before
 * setupViews, so the views can be adjusted for type 2. Photo taking, upload and the report request
 * come from BaseCustomServiceActivity through takePhoto, onPhotoTaken, uploadFile and
 * submitReport. A scan started with request code 16 returns a bike id, which is shown in the title
 * and passed with the report.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseCustomServiceActivity;

import java.io.File;

public class ReportViolationsActivity extends BaseCustomServiceActivity {

    @Bind(R.id.tv_prompt)
    TextView tvPrompt;
    @Bind(R.id.img_report)
    ImageView ivReport;
    @Bind(R.id.report_title)
    TextView tvReportTitle;
    @Bind(R.id.select_img)
    ImageView ivSelectPic;
    @Bind(R.id.content)
    TextView tvTakePicturePrompt;
    @Bind(R.id.remark)
    EditText etRemark;
    @Bind(R.id.num_remark)
    TextView tvNum;
    @Bind(R.id.submit)
    Button btnSubmit;
    @Bind(R.id.scanner_bike_id)
    RelativeLayout rlGetBikeId;
    /**
     * 1 is the default report type; 2 switches the screen and the submitted info type to the
     * other-issue variant.
     */
    int reportType = 1;
    /**
     * Read from the p_session_id extra; it becomes null when that extra is absent.
     */
    String sessionId = "";
    String bikeId = "";

    private void setupViews() {
        ivSelectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        // For type 2 the report image is hidden but keeps its space, and the title shows the
        // session id until a scan replaces it.
        if (reportType == 2) {
            ivReport.setVisibility(View.INVISIBLE);
            tvPrompt.setText("其他");
            tvReportTitle.setText(sessionId);
            tvTakePicturePrompt.setText(getString(R.string.require_take_picture_other));
        }
        tvNum.setText(getString(R.string.remark_num_140, 0));
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                tvNum.setText(getString(R.string.remark_num_140, s.length()));
                // The button is enabled only while any text exists.
                btnSubmit.setEnabled(len > 0);

            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Info type 4 is sent for the default report and type 2 sends 1, so p_type 2 gives
                // submitReport(1, ...).
                int extraInfoType = 4;
                if (reportType == 2) {
                    extraInfoType = 1;
                }
                submitReport(extraInfoType, "行程其他问题上报", etRemark.getText().toString(), sessionId, bikeId);
            }
        });
        rlGetBikeId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportViolationsActivity.this, ScanCodeActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 16);
            }
        });
    }

    @Override
    protected void onPhotoTaken(File photoFile) {
        // The upload starts before the preview and runs even when the file no longer exists.
        uploadFile(photoFile);
        if (photoFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
            ivSelectPic.setImageBitmap(bitmap);
        }
    }

    @Override
    protected String getReportSuccessMessage() {
        // Only type 1 gets the illegal-parking success text; other types use the base class
        // message.
        return reportType == 1 ? getString(R.string.cs_report_illegal_parking_success) : super.getReportSuccessMessage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                if (resultCode == RESULT_OK && null != data) {
                    bikeId = data.getStringExtra("bike_id");
                    // bikeId is stored for submitReport while sessionId is kept, so both go with
                    // the report.
                    tvReportTitle.setText(bikeId);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reporit_violation);
        initToolbar();
        setToolbarTitle(getString(R.string.customer_service));
        ButterKnife.bind(this);
        // The intent is read before setupViews, which branches on reportType and shows sessionId.
        if (null != getIntent()) {
            reportType = getIntent().getIntExtra("p_type", 1);
            sessionId = getIntent().getStringExtra("p_session_id");
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}

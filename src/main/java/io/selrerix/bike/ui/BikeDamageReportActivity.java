/*
 * Lets a user report a damaged bike: tick damage types in a grid, write a remark, take a photo,
 * and get the bike ID from the caller or a code scan. The commit button is enabled only when at
 * least one box is ticked and the remark is not empty; the checkbox listeners and the text watcher
 * keep the two counters that updateCommitState reads. Submitting posts the ticked labels, remark,
 * bike ID and uploaded photo path as a type 3 customer-service request, and on success it returns
 * RESULT_OK and closes.
 */
package io.selrerix.bike.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseCustomServiceActivity;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.ToastUtils;
import io.selrerix.bike.utils.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BikeDamageReportActivity extends BaseCustomServiceActivity {

    @Bind(R.id.damage_grid)
    GridView gvDamage;
    @Bind(R.id.scanner_bike_id)
    RelativeLayout rlGetBikeId;
    @Bind(R.id.report_title)
    TextView tvReportTitle;
    @Bind(R.id.report_content)
    TextView tvReportContent;
    @Bind(R.id.submit)
    Button btnCommit;
    @Bind(R.id.remark)
    EditText etRemark;
    @Bind(R.id.num_remark)
    TextView tvNum;
    @Bind(R.id.report_prompt)
    TextView tvReportPrompt;
    @Bind(R.id.select_img)
    ImageView ivSelectImg;
    @Bind(R.id.content)
    TextView tvTakePictureContent;
    /**
     * Kept so the commit click can ask it for the ticked labels.
     */
    DamageAdapter damageAdapter;
    /**
     * From the p_bike_sn extra; "0" is treated as no bike.
     */
    private String bikeSn = "";
    private String sessionId = "";
    /**
     * Labels from R.array.bike_damage; they must be loaded before the adapter is attached, because
     * getCount reads them.
     */
    private String[] damageItems = null;
    /**
     * Sent as bike_id; it stays empty until setBikeId receives a non-empty value.
     */
    private String bikeId = "";
    /**
     * Number of ticked boxes, raised and lowered by the checkbox listener.
     */
    private int checkedCount = 0;
    private int remarkLength = 0;

    /**
     * An empty or null ID is ignored, so a previous ID and title stay in place.
     */
    private void setBikeId(String bikeId) {
        if (!TextUtils.isEmpty(bikeId)) {
            this.bikeId = bikeId;
            tvReportTitle.setText(bikeId);
        }
    }

    /**
     * The remark is read when the request is built, and the Editable object itself is put under
     * note. On success the caller gets RESULT_OK; on error a network hint toast is shown.
     */
    private void submitReport(String content) {
        LoadingDialog.show(this, getString(R.string.cs_in_the_bike_damage_report), false);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("type", 3);
            jsonObj.put("info", content);
            jsonObj.put("note", etRemark.getText());
            jsonObj.put("bike_id", bikeId);
            jsonObj.put("img", uploadedPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.postJson("https://ride-api.example:4145/user_api/customer_service",
                jsonObj, new ResponseCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                ToastUtils.showShort(getString(R.string.network_error_hint));
            }

            @Override
            public void onSuccess(String response) {
                ToastUtils.showShort(R.string.cs_report_success_common);
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * The scan listener is installed first and then removed when the caller already supplied a
     * serial, so a preset bike cannot be changed.
     */
    private void initViews() {
        if ("0".equals(bikeSn)) {
            bikeSn = "";
        }

        damageItems = getResources().getStringArray(R.array.bike_damage);
        gvDamage.setAdapter(damageAdapter = new DamageAdapter());
        rlGetBikeId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BikeDamageReportActivity.this, ScanCodeActivity.class);
                intent.putExtra("type", 2);
                // Request code 16 is matched in onActivityResult.
                startActivityForResult(intent, 16);
            }
        });
        tvNum.setText(getString(R.string.remark_num_140, 0));
        tvTakePictureContent.setText(getString(R.string.cs_require_take_picture_for_bike_damage));

        if (!TextUtils.isEmpty(bikeSn)) {
            setBikeId(bikeSn);
            rlGetBikeId.setOnClickListener(null);
        }

        ivSelectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
    }

    /**
     * Each edit stores the remark length and refreshes the button state, since the button depends
     * on it.
     */
    private void bindListeners() {
        etRemark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                remarkLength = s.length();
                tvNum.setText(getString(R.string.remark_num_140, s.length()));
                updateCommitState();
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The labels come out in HashMap order, so the comma-joined text need not follow
                // the grid order. Two ticks, A and B, may be sent as "A,B" or as "B,A".
                List<String> checkedItems = damageAdapter.getCheckedItems();
                String[] vals = new String[checkedItems.size()];
                checkedItems.toArray(vals);
                submitReport(AppUtils.join(vals, ","));
            }
        });
    }

    /**
     * Example: one box ticked and a 5-character remark enables the button, while clearing the
     * remark disables it again.
     */
    private void updateCommitState() {
        boolean enabled = false;

        if (checkedCount > 0 && remarkLength > 0) {
            enabled = true;
        }

        btnCommit.setEnabled(enabled);
    }

    /**
     * The upload starts before the preview. The preview decodes the file at full size and shows it
     * only if the file exists.
     */
    @Override
    protected void onPhotoTaken(File file) {
        uploadFile(file);

        if (file.exists()) {
            Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
            ivSelectImg.setImageBitmap(bm);

        }
    }

    /**
     * Only the scanner result (request code 16) is handled; its ID comes from the bike_id extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 16:
                if (resultCode == RESULT_OK && data != null) {
                    setBikeId(data.getStringExtra("bike_id"));
                }
                break;
        }
    }

    /**
     * ButterKnife.bind must follow setContentView and precede initViews, because it fills the
     * fields those steps use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_damge_report);
        initToolbar();
        setToolbarTitle(getString(R.string.customer_service));
        ButterKnife.bind(this);

        bikeSn = getIntent().getStringExtra("p_bike_sn");
        sessionId = getIntent().getStringExtra("p_session_id");

        initViews();
        bindListeners();

    }

    /**
     * Checked state is keyed by label text, so duplicate labels in the array would share one
     * state.
     */
    private class DamageAdapter extends BaseAdapter {

        Map<String, Boolean> checkedStates = new HashMap<>();

        List<String> getCheckedItems() {
            List<String> items = new ArrayList<>();
            for (Map.Entry<String, Boolean> entry : checkedStates.entrySet()) {
                if (entry.getValue()) {
                    items.add(entry.getKey());
                }
            }
            return items;
        }

        @Override
        public int getCount() {
            return damageItems.length;
        }

        @Override
        public Object getItem(int position) {
            return damageItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so a stale
            // listener is never carried into another row.
            convertView = LayoutInflater.from(BikeDamageReportActivity.this).inflate(R.layout.item_bike_damage, null);
            TextView tvDamage = (TextView) convertView.findViewById(R.id.tv_bike_damage);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_bike_damage);
            // A new row shows the label's state; set before the listener, so it counts nothing.
            checkBox.setChecked(Boolean.TRUE.equals(checkedStates.get(damageItems[position])));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // updateCommitState runs before the map is written, which is fine because it
                    // reads only the two counters.
                    if (isChecked) {
                        checkedCount++;
                        updateCommitState();
                        checkedStates.put(damageItems[position], true);
                    } else {
                        checkedCount--;
                        updateCommitState();
                        checkedStates.put(damageItems[position], false);
                    }
                }
            });
            tvDamage.setText(damageItems[position]);
            return convertView;
        }
    }
}

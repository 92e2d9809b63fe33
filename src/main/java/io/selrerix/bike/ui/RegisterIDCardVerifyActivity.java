/*
 * Collects a name and an ID card number and submits them for identity verification. The button's
 * listener checks that both fields are non-empty and shows a hint for the first empty one; only
 * then does submitVerify post them. On success the account is marked as verified and the screen
 * closes. On failure a toast is shown and the screen stays, so the user can press verify again.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;
import io.selrerix.bike.view.ClearableEditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册实名认证
 */

public class RegisterIDCardVerifyActivity extends BaseActivity {

    @Bind(R.id.idcard_verify_button)
    Button btnVerify;

    @Bind(R.id.idcard_name)
    ClearableEditText etName;

    @Bind(R.id.idcard_number)
    ClearableEditText etIdcard;

    private void setupVerifyButton() {
        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString();
                String idCard = etIdcard.getText().toString();
                // The name is checked first, so when both fields are empty only the name hint
                // appears.
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort(getString(R.string.IDCardVerify_name_unComplete_hint));
                    return;
                }

                if (TextUtils.isEmpty(idCard)) {
                    ToastUtils.showShort(getString(R.string.IDCardVerify_IDCard_unComplete_hint));
                    return;
                }
                submitVerify();
            }
        });
    }

    /**
     * Reads both fields again instead of taking the listener's values. A JSONException while
     * building the body is only printed. The loading dialog shown first is dismissed in onFinish.
     */
    private void submitVerify() {
        LoadingDialog.show(this, getString(R.string.IDCardVerify_process), false);
        JSONObject params = new JSONObject();
        try {
            params.put("name", etName.getText().toString());
            params.put("idcard", etIdcard.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkManager.postJson("https://api.example:4145/verify", params, new ResponseCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int statusCode, String error) {
                ToastUtils.showShort(R.string.IDCardVerify_verify_failed);
            }

            @Override
            public void onSuccess(String content) {
                // content is not read, and reaching onSuccess is taken as verified.
                ToastUtils.showShort(R.string.IDCardVerify_verify_success);
                AccountManager.markIdVerified();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_idcard_verify);
        initToolbar();
        setToolbarTitle(getString(R.string.IDCardVerify_activity_title));
        // Views must be bound before setupVerifyButton attaches the listener.
        ButterKnife.bind(this);
        setupVerifyButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}

/*
 * Logs a user in with a phone number and an SMS code. The code button checks that the phone field
 * is not empty and asks the server to send a code; the countdown starts on success and resets on
 * error. The login button sends phone and code for checking. On success the token, the phone as
 * uid and the user info are saved, the registration step is stored, a RefreshEvent is posted and
 * the screen closes. The login button stays disabled until both inputs hold text, which this class
 * tracks as the TextWatcher of both.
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
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.DefaultCallback;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.bean.UserInfoBean;
import io.selrerix.bike.event.RefreshEvent;
import io.selrerix.bike.manager.AccountManager;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.CountDownButton;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    @Bind(R.id.btn_code)
    Button btnCode;
    @Bind(R.id.et_code)
    EditText etCode;
    @Bind(R.id.et_phone)
    EditText etPhone;
    @Bind(R.id.tv_agreement)
    TextView tvAgreement;
    @Bind(R.id.btn_login)
    Button btnLogin;

    /**
     * Created in initState; both request callbacks call it, so it must exist before any captcha
     * request.
     */
    private CountDownButton countdown = null;
    /**
     * Set from the "p_reg_pro" extra; when true, a successful login also runs the
     * registration-step check.
     */
    boolean fromRegistration = false;

    /**
     * 向服务器验证验证码
     *
     * @param captcha 验证码
     */
    private void verifyCaptcha(String captcha) {
        // The trimmed phone is captured here so it can be saved as the uid after success.
        final String phone = etPhone.getText().toString().trim();

        LoadingDialog.show(this, getString(R.string.login_verifycaptcha_process), false);

        JSONObject json = new JSONObject();
        // A JSONException is only printed; the request still goes out with whatever fields were
        // put.
        try {
            json.put("appkey", AppUtils.getSelrerixAppKey());
            json.put("phone", phone);
            json.put("captcha", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.postJsonObject("https://api.server.example:4145/check_captcha", json,
                UserInfoBean.class, new DefaultCallback<UserInfoBean>() {
                    @Override
                    public void onFinish() {
                        LoadingDialog.dismiss();
                    }

                    @Override
                    public void onError(int errCode, String errMessage) {
                        // Re-enables login, which the click handler disabled before sending.
                        ToastUtils.showShort(R.string.login_failed);
                        btnLogin.setEnabled(true);
                    }

                    @Override
                    public void onResult(UserInfoBean userInfo) {
                        ToastUtils.showShort(R.string.login_success);
                        // Token, uid and user info are saved only when a token is present; refresh
                        // and the step save run either way.
                        if (!TextUtils.isEmpty(userInfo.getToken())) {
                            AccountManager.saveToken(userInfo.getToken());
                            AccountManager.saveUid(phone);
                            AccountManager.saveUserInfo(userInfo);
                        }
                        AccountManager.refresh();
                        int verifyStatus = userInfo.getVerify_status();
                        // A verify_status of 0 is stored as step 4, and any other value is stored
                        // unchanged, so 2 stays 2.
                        AccountManager.saveRegStep(verifyStatus == 0 ? 4 : verifyStatus);

                        if (fromRegistration) {
                            AccountManager.checkRegistrationSteps(LoginActivity.this);
                            finish();
                        }
                        // Posted on every successful login, with or without the registration flag.
                        EventBus.getDefault().post(new RefreshEvent());
                        finish();
                    }
                }).setTag(getPageName());
    }

    /**
     * 检查手机号
     *
     * @return true-正确
     */
    private boolean isPhoneValid() {
        // Only emptiness after trimming is checked, not the format, so "  12 " passes.
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            ToastUtils.showShort(R.string.login_empty_phone_hint);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 向服务器请求发送验证码
     */
    private void requestCaptcha() {
        final String phone = etPhone.getText().toString().trim();

        LoadingDialog.show(LoginActivity.this, getString(R.string.login_getcaptcha_process), false);

        JSONObject json = new JSONObject();
        try {
            json.put("appkey", AppUtils.getSelrerixAppKey());
            json.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.postJson("https://api.server.example:4145/request_captcha", json, new ResponseCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int errCode, String errMessage) {
                // Error code 19 gets its own message; every other error shows the server's text.
                if (errCode == 19) {
                    // maximum messages has been sent
                    ToastUtils.showShort(R.string.login_getcaptcha_failed_sending_message_too_frequently);
                } else {
                    ToastUtils.showLong(errMessage);
                }
                // The countdown is reset on any error and started only in onSuccess.
                countdown.resetCountDown();
            }

            @Override
            public void onSuccess(String result) {
                ToastUtils.showLong(getString(R.string.login_getcaptcha_success));
                countdown.startCountDown();
            }
        }).setTag(getPageName());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // s is whichever input changed; emptying either one disables login.
        if (s.length() == 0) {
            btnLogin.setEnabled(false);
        } else {

            // Both inputs are checked untrimmed here, so spaces alone count as text, though the
            // click handler trims the code.
            if (!TextUtils.isEmpty(etCode.getText().toString()) && !TextUtils.isEmpty(etPhone.getText().toString())) {
                btnLogin.setEnabled(true);
            }
        }
    }

    protected void initState() {
        Intent intent = getIntent();
        fromRegistration = intent.getBooleanExtra("p_reg_pro", false);

        // The countdown wraps btnCode, so ButterKnife.bind must already have run.
        countdown = new CountDownButton(btnCode, getString(R.string.login_captcha_button_prompt), 60, 1);
    }

    protected void bindListeners() {

        // Login starts disabled, and only afterTextChanged enables it.
        btnLogin.setEnabled(false);

        btnCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);

        etPhone.addTextChangedListener(this);
        etCode.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_code:

                if (!isPhoneValid()) {
                    return;
                }
                requestCaptcha();
                break;

            case R.id.btn_login:
                // Disabled before the request, so a second tap cannot send another; onError turns
                // it back on.
                btnLogin.setEnabled(false);
                String captcha = etCode.getText().toString().trim();

                if (TextUtils.isEmpty(captcha)) {
                    ToastUtils.showShort(R.string.login_empty_password_hint);
                    return;
                }

                verifyCaptcha(captcha);
                break;

            case R.id.tv_agreement:
                // Opens the agreement page in a web view, titled with the share title from
                // AccountManager.
                openWebView(AccountManager.getShareTitle(), getString(R.string.agreement),false);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initToolbar();
        setToolbarTitle(getString(R.string.login_activity_title));
        ButterKnife.bind(this);
        // initState and bindListeners both use bound views, so they must follow ButterKnife.bind.
        initState();
        bindListeners();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}

/*
 * Runs a two-step phone sign-up screen. The same button first submits the phone and password, and
 * after a captcha has been sent it submits the captcha instead. currentState is shared by the
 * click listener and the network callbacks and picks which step runs. It moves to the captcha
 * state only when the captcha request succeeds. Each step shows a loading dialog before its
 * request, and the request's onFinish dismisses it. A successful captcha check shows a toast and
 * closes the activity.
 */
package io.selrerix.bike.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import io.selrerix.bike.R;
import io.selrerix.bike.base.BaseActivity;
import io.selrerix.bike.base.ResponseCallback;
import io.selrerix.bike.manager.NetworkManager;
import io.selrerix.bike.utils.AppUtils;
import io.selrerix.bike.utils.LoadingDialog;
import io.selrerix.bike.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    /**
     * These two state codes are compared with currentState, and the activity starts in the
     * register state.
     */
    private static int stateRegister = 0;
    private static int stateCaptcha = 1;
    int currentState = stateRegister;
    @Bind(R.id.et_register_tel)
    EditText etTel;
    @Bind(R.id.et_register_pwd)
    EditText etPwd;
    @Bind(R.id.btn_register)
    Button tvRegister;
    @Bind(R.id.ll_registerCaptcha)
    LinearLayout llCaptchaInput;
    @Bind(R.id.et_registerCaptcha)
    EditText etCaptcha;

    private void setupClickListener() {
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is checked on every click, so one button drives both steps. The label
                // changes in the success callback of the captcha request, not here.
                if (stateRegister == currentState) {
                    LoadingDialog.show(RegisterActivity.this, "正在注册", false);
                    register();
                } else if (stateCaptcha == currentState) {
                    LoadingDialog.show(RegisterActivity.this, "正在验证验证码", false);
                    verifyCaptcha();
                }
            }
        });
    }

    /**
     * Posts the app key, phone and password. phone is final so the nested captcha request can
     * reuse it. A JSONException while building the body is only printed, and the request is still
     * sent with whatever was put.
     */
    private void register() {
        final String phone = etTel.getText().toString();
        String password = etPwd.getText().toString();
        JSONObject obj = new JSONObject();
        try {
            obj.put("appkey", AppUtils.getSelrerixAppKey());
            obj.put("phone", phone);
            obj.put("pwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.postJson("https://api.example:4145/register", obj, new ResponseCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int statusCode, String error) {
                ToastUtils.showShort(getString(R.string.network_error_hint));
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject getObj = new JSONObject(content);
                    String status = getObj.getString("status");
                    // Only status "0" is acted on. Any other status shows nothing. A missing
                    // status key throws, is caught below and only printed, so the screen stays
                    // unchanged.
                    if ("0".equals(status)) {
                        // A reply that carries u, p and c is treated as a number that is already
                        // registered. Those values are read but not kept, and a toast is shown.
                        // Otherwise a captcha is requested for the same phone.
                        if (getObj.has("u") && getObj.has("p") && getObj.has("c")) {
                            getObj.getString("u");
                            getObj.getString("p");
                            getObj.getString("c");
                            ToastUtils.showShort("该手机号码已经注册");
                        } else {
                            // The captcha field's text is sent with the request too, whatever it
                            // holds at this point.
                            final String captcha = etCaptcha.getText().toString();
                            JSONObject objCaptcha = new JSONObject();
                            try {
                                objCaptcha.put("appkey", AppUtils.getSelrerixAppKey());
                                objCaptcha.put("phone", phone);
                                objCaptcha.put("captcha", captcha);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            NetworkManager.postJson("https://api.example:4145/request_captcha", objCaptcha, new ResponseCallback() {
                                @Override
                                public void onFinish() {
                                    LoadingDialog.dismiss();
                                }

                                @Override
                                public void onError(int statusCode, String error) {
                                    ToastUtils.showShort(getString(R.string.network_captcha_get_error_hint));
                                }

                                @Override
                                public void onSuccess(String content) {
                                    // Switching the state first makes the next click call
                                    // verifyCaptcha. After that the captcha row is shown and the
                                    // button is relabelled.
                                    currentState = stateCaptcha;
                                    ToastUtils.showShort("验证码已经发送到手机，请注意查收");
                                    llCaptchaInput.setVisibility(View.VISIBLE);
                                    tvRegister.setText("完成");
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Fields must be bound before setupClickListener, which uses tvRegister.
        ButterKnife.bind(this);
        setupClickListener();
    }

    /**
     * Reads the phone and captcha again from the fields at click time, instead of reusing the
     * values read in register.
     */
    private void verifyCaptcha() {
        final String phone = etTel.getText().toString();
        final String captcha = etCaptcha.getText().toString();
        JSONObject objCaptcha = new JSONObject();
        try {
            objCaptcha.put("appkey", AppUtils.getSelrerixAppKey());
            objCaptcha.put("phone", phone);
            objCaptcha.put("captcha", captcha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetworkManager.postJson("https://api.example:4145/check_captcha", objCaptcha, new ResponseCallback() {
            @Override
            public void onFinish() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(int statusCode, String error) {
                // On failure currentState stays in the captcha state, so the next click retries
                // the check.
                ToastUtils.showShort(getString(R.string.network_captcha_verify_error_hint));
            }

            @Override
            public void onSuccess(String content) {
                // content is not parsed. Reaching onSuccess is enough to report success and close
                // the screen.
                ToastUtils.showShort(getString(R.string.network_register_success_hint));
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields when the activity is destroyed.
        ButterKnife.unbind(this);
    }
}

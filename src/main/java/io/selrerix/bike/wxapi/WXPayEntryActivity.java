package io.selrerix.bike.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.selrerix.bike.base.DepositPayCallback;

/**
 * WeChat opens this screen with the pay result. The result goes to the callback that
 * AppUtils.registerPayCallback set: onSuccess for errCode 0, onCancel for -2, onError otherwise,
 * then onComplete. The screen then closes, also when the intent holds no WeChat message.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static DepositPayCallback payCallback;

    public static void setPayCallback(DepositPayCallback callback) {
        payCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes with each order (ext.appid) and is registered by WeChatPay, so none is
        // given here.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && payCallback != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                payCallback.onSuccess(((PayResp) resp).prepayId);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                payCallback.onCancel();
            } else {
                payCallback.onError(resp.errCode, resp.errStr);
            }
            payCallback.onComplete();
        }
        finish();
    }
}

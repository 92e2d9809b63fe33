/*
 * Starts a WeChat payment from server-issued order data. The constructor creates an API instance
 * for the app id and registers it; pay copies the signed fields from the JSON into a PayReq and
 * sends it. If WeChat is missing, a toast is shown instead. A missing field makes pay print the
 * error and send nothing.
 */
package io.selrerix.bike.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.selrerix.bike.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatPay {

    private Context context;

    private IWXAPI api;

    public WeChatPay(Context context, String appId) {
        this.context = context;

        api = WXAPIFactory.createWXAPI(context, appId, false);
        // The app id is registered here, before any sendReq.
        api.registerApp(appId);
    }

    public void pay(JSONObject data) {
        // Checked before parsing, so no request is built when the client is absent.
        if (!isWeChatInstalled()) {
            ToastUtils.showShort(R.string.recharge_wechatpay_not_support);
            return;
        }

        try {
            // All seven keys must exist. getString throws JSONException on the first missing one,
            // and the request is then skipped.
            String appId = data.getString("appid");
            String nonceStr = data.getString("noncestr");
            String packageValue = data.getString("package");
            String partnerId = data.getString("partnerid");
            String prepayId = data.getString("prepayid");
            String sign = data.getString("sign");
            String timeStamp = data.getString("timestamp");

            PayReq req =new PayReq();

            req.appId = appId;
            req.partnerId = partnerId;
            req.prepayId = prepayId;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.packageValue = packageValue;
            req.sign = sign;

            // The request is sent through the api registered with the constructor's appId; the
            // appid from the data is used only as a request field.
            api.sendReq(req);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isWeChatInstalled() {
        // Uses a separate instance with no app id, only for the installed check.
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        boolean isInstalled = api.isWXAppInstalled();

        return isInstalled;
    }


}

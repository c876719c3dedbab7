/*
 * Handles payment results, which arrive the same way as WXEntryActivity's, by overriding only
 * onResp. Success toasts. Any other code posts the prepay id with the session to
 * utils.payErrorToWx, toasts the failure without waiting for that reply, and finishes in both
 * cases.
 */
package com.alsania.imshow.wxapi;

import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.utils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 微信支付结果（MoneyActivity 发出的 PayReq）, handed in as WXEntryActivity's are. A failed or
 * cancelled payment is reported to the server.
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp baseResp) {
        // ERR_OK is the only code counted as paid; a cancel is reported as a failure like any
        // error.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            MyToast.getToast(getApplicationContext(), "支付成功！");
        } else {
            // The PayResp cast supplies prepayId, which tells the server which order to mark as
            // failed.
            OkHttpUtils.post()
                    .url(utils.HTTP + utils.payErrorToWx)
                    .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                    .addParams("prepayId", ((PayResp) baseResp).prepayId)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            System.out.println("------payErrorToWx------" + response);
                        }
                    });
            // Shown at once, before the report's reply arrives.
            MyToast.getToast(getApplicationContext(), "支付失败！");
        }
        finish();
    }
}

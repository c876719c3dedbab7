/*
 * Receives WeChat's answers. onCreate hands the launching intent to MyApplications.wxapi, which
 * calls onReq or onResp on this activity. A share result only closes the screen. A successful
 * authorisation sends its code to utils.WeChatLogin, stores session, name and photo from the reply
 * and opens MainActivity. An authorisation error, a failed request or a reply missing one of those
 * keys goes to loginFailed, which toasts and returns to LogingActivity.
 */
package com.alsania.imshow.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alsania.imshow.MainActivity;
import com.alsania.imshow.MyApplications;
import com.alsania.imshow.activity.LogingActivity;
import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调：登录（LogingActivity 发出的 SendAuth）和分享名片的结果。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that is not WeChat's answer has nothing to handle.
        if (!MyApplications.wxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any response that is not an authorisation is treated as a share result and only closes
        // the screen.
        if (baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            // 分享名片的结果
            finish();
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The type was checked to be COMMAND_SENDAUTH, so the cast to SendAuth.Resp holds; its
            // code is what the login request sends.
            login(((SendAuth.Resp) baseResp).code);
        } else {
            // A cancelled or denied authorisation has no code to send.
            loginFailed();
        }
    }

    //用微信授权码登录
    private void login(String code) {
        OkHttpUtils.post()
                .url(utils.HTTP + utils.WeChatLogin)
                .addParams("code", code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        loginFailed();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("------mem_wx_login------" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException for a missing key, and keys already
                            // saved stay saved. For example, a reply with session and name but no
                            // photo stores both, then goes to loginFailed.
                            utils.setString(getApplicationContext(), "session", jsonObject.getString("session"));
                            utils.setString(getApplicationContext(), "UserName", jsonObject.getString("name"));
                            utils.setString(getApplicationContext(), "UserPhoto", jsonObject.getString("photo"));
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            finish();
                        } catch (JSONException e) {
                            loginFailed();
                        }
                    }
                });
    }

    /**
     * Shared by three paths: an authorisation error, a network error and an unreadable reply. Each
     * one ends on the login screen.
     */
    private void loginFailed() {
        MyToast.getToast(getApplicationContext(), "登录失败,请重试！");
        startActivity(new Intent(getApplicationContext(), LogingActivity.class));
        finish();
    }
}

/*
 * Login screen that starts WeChat authorization through the shared MyApplications.wxapi. Tapping
 * the login button first checks that WeChat is installed and, if not, shows a toast. Otherwise it
 * builds a SendAuth request asking for user-info access and sends it. The screen closes only when
 * sendReq reports success.
 */
package com.alsania.imshow.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.alsania.imshow.MyApplications;
import com.alsania.imshow.R;
import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.PublicWay;

public class LogingActivity extends AppCompatActivity implements View.OnClickListener {
private ImageView login_btn;
    /**
     * Result of the last sendReq call; it is logged and decides whether the screen finishes.
     */
    private boolean sent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loging);
        PublicWay.activityList.add(this);
        initView();
        initData();
    }

    private void initData() {
        login_btn.setOnClickListener(this);
    }

    private void initView() {
        login_btn = findViewById(R.id.login_btn);
    }

    @Override
    public void onClick(View v) {
        // Without WeChat installed, no request is built and the screen stays open.
        if(!MyApplications.wxapi.isWXAppInstalled()){
            MyToast.getToast(this,"未安装微信");
        }else{
            SendAuth.Req req = new SendAuth.Req();
            // Asks for access to the user's profile rather than only a silent login.
            req.scope = "snsapi_userinfo";
            // WeChat returns this state value unchanged with its response.
            req.state = "wechat_sdk_demo_test";

            sent = MyApplications.wxapi.sendReq(req);
            Log.i("微信",""+sent);
            // Finishes once the request is sent; where it isn't, this screen stays to try again.
            if (sent) {
                finish();
            }
        }
    }
    //获取应用信息
    private String getAppInfo() {
        try {
            String pkName = this.getPackageName();
            String versionName = this.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            int versionCode = this.getPackageManager()
                    .getPackageInfo(pkName, 0).versionCode;
            return pkName;
        } catch (Exception e) {
        }
        return null;
    }

}

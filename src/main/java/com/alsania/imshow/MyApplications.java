package com.alsania.imshow;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: its context for utils, the WeChat api that login, sharing and paying use, and
 * the permissions that photographing a card asks for.
 */
public class MyApplications extends Application {
    /**
     * 微信开放平台的 AppID
     */
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static Context mContext;
    public static IWXAPI wxapi;
    /**
     * 相册、照相使用权限
     */
    public static String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxapi.registerApp(WX_APP_ID);
    }
}

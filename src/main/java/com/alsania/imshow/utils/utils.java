/*
 * Keeps the app's settings and server paths, and checks whether the stored login session is still
 * valid. getString and setString read and write the "imshow_Config" preferences through the static
 * sp, which is created on first use. Missing keys read as "". The path constants are appended to
 * HTTP to make request addresses. IsRd_Session opens the login screen when no session is stored.
 * Otherwise it posts the session to the server, and on status "2" it clears the session, finishes
 * the tracked activities and opens the login screen.
 */
package com.alsania.imshow.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alsania.imshow.MyApplications;
import com.alsania.imshow.activity.LogingActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class utils {
    /**
     * Created from the first context that reaches getString or setString; later calls reuse it and
     * ignore their own context.
     */
    public static SharedPreferences sp;
    public static String HTTP = "https://api.service.example/app";
    public static String WeChatLogin = "/front/user/mem_wx_login";
    public static String photoDistinguish = "/front/card/showImInfo";
    public static String subCard = "/front/card/saveCardForUser";
    public static String CardClip = "/front/card/queryUserCards";
    public static String ChoseList = "/front/user/queryChargeSet";
    public static String TransactionDetail = "/front/user/queryTransactionDetail";
    public static String CardDesc = "/front/card/queryCardInfo";
    public static String isRd_Session = "/front/user/checkrd_session";
    public static String upDataCard = "/front/card/updateCard";
    public static String MyCardQrcode = "/front/user/getQrcode";
    public static String DeletCard = "/front/card/deleteBusinessCard";
    public static String QueryMyCardInfo = "/front/card/queryMyCardInfo";
    public static String queryUserInfo = "/front/user/queryUserInfo";
    public static String byChargeSetToWx = "/front/user/byChargeSetToWx";
    public static String payErrorToWx = "/front/user/payErrorToWx";
    public static String uploadCardImg = "/front/card/uploadCardImg";

    /**
     * Returns "" when the key is missing, so callers test for empty rather than null.
     */
    public static String getString(Context context, String name) {

        String str;
        if (sp == null) {
            System.out.println("没有sp对象  创建");
            sp = context.getSharedPreferences("imshow_Config",
                    Context.MODE_PRIVATE);
            str = sp.getString(name, "");
            return str;
        } else {
            str = sp.getString(name, "");
            return str;
        }
    }

    /**
     * commit() writes to storage before returning; its success flag is ignored.
     */
    public static void setString(Context context, String name,String value) {
        if (sp == null) {
            sp = context.getSharedPreferences("imshow_Config",
                    Context.MODE_PRIVATE);

            sp.edit().putString(name, value).commit();

        } else {
            sp.edit().putString(name, value).commit();
        }
    }

    /**
     * Preferences are read through MyApplications.mContext, while the caller's context is used
     * only to start the login activity.
     */
    public static   void IsRd_Session(final Context context) {

        String session = utils.getString(MyApplications.mContext, "session");
        // getString never returns null, so in practice this branch catches only an empty, that is
        // cleared, session.
        if (session == null || session.isEmpty()){
            context.startActivity(new Intent(MyApplications.mContext, LogingActivity.class));
        } else {
            OkHttpUtils.post().url(utils.HTTP+utils.isRd_Session).addParams("rd_session", session)
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without "status" throws JSONException, which the catch below
                        // only prints.
                        String status = jsonObject.getString("status");
                        System.out.println("---IsRd_Session--status----" + status);
                        // Only status "2" forces log-out; any other status leaves the session in
                        // place.
                        if ("2".equals(status)) {
                            utils.setString(MyApplications.mContext,"session","");
                            String cleared = utils.getString(MyApplications.mContext, "session");
                            System.out.println("退出登录：" + cleared);
                            // Null entries are skipped; finished activities stay in the list.
                            if (PublicWay.activityList.size() > 0) {
                                for (int x = 0; x < PublicWay.activityList.size(); x++) {
                                    if (null != PublicWay.activityList.get(x)) {
                                        PublicWay.activityList.get(x).finish();
                                    }
                                }
                            }
                            context.startActivity(new Intent(MyApplications.mContext, LogingActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}

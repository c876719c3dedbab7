/*
 * Runs a recharge screen that loads paid recognition packages from a server and starts a WeChat
 * payment for the one the user taps. onCreate binds the views, then posts the stored session to
 * the charge-set endpoint. A reply holding username, surplusFrequency and chargeSets reveals up to
 * nine option labels and starts a thread that downloads the user photo; if that returns HTTP 200,
 * the UI thread fills the header and each label as "<frequency>次识别\n<amount>元". A tap splits the
 * label text at "次" to get the frequency and looks up the matching package id in jsonArray, which
 * the load and click paths share. It then requests WeChat order fields for that id and sends them
 * to the WeChat SDK as a PayReq.
 */
package com.alsania.imshow.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.alsania.imshow.MyApplications;
import com.alsania.imshow.R;
import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.WxPayBean;
import com.alsania.imshow.utils.utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面
 */
public class MoneyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Retry control: hidden by initView, shown when a reply lacks the expected keys, and hidden
     * again once a load fills the labels.
     */
    private TextView money_reloadData;
    private ImageView user_photo_money;
    private TextView user_name_money;
    private TextView old_count;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private TextView tv5;
    private TextView tv6;
    private TextView tv7;
    private TextView tv8;
    private TextView tv9;
    /**
     * Written on the photo-download thread and read by the UI-thread runnable that thread posts
     * afterwards.
     */
    private Bitmap bitmap;
    /**
     * Charge-set entries from the latest successful load, replaced on each one; getInfoId reads it
     * to turn a tapped label back into a package id.
     */
    private JSONArray jsonArray;
    /**
     * Only the tv1 click path assigns this field, along with trim and split below; the other eight
     * cases use locals.
     */
    private String itmeId;
    private String trim;
    private String[] split;
    private TextView money_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before initView so findViewById can resolve the views, and
        // initView before initData because initData attaches a listener to money_reloadData.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money);
        utils.IsRd_Session(this);//校验session过期

        PublicWay.activityList.add(this);

        initView();

        initData();
    }

    /**
     * Wires the retry control to rerun the same request, then runs it once immediately.
     */
    private void initData() {

        //重新加载数据
        money_reloadData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getqueryChargeSet();
            }
        });

        getqueryChargeSet();
    }

    private void getqueryChargeSet() {

        // Sends the saved "session" string as rd_session; a transport error reaches the empty
        // onError, so nothing on screen changes.
        OkHttpUtils.post().url(utils.HTTP+utils.ChoseList)
                .addParams("rd_session",utils.getString(getApplicationContext(),"session"))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

                System.out.println("--------getqueryChargeSet--------"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // All three keys must be present; otherwise the retry control and a "data load
                    // failed" toast are shown instead.
                    if (jsonObject.has("username")&&jsonObject.has("surplusFrequency")&&jsonObject.has("chargeSets")){
                        final String username = jsonObject.getString("username");
                        final String surplusFrequency = jsonObject.getString("surplusFrequency");
                        final String chargeSets = jsonObject.getString("chargeSets");

                        jsonArray = new JSONArray(chargeSets);
                        final int length = jsonArray.length();

                        // Runs before the photo download, so labels become visible even if the
                        // download later fails and their text is never set.
                        getTv(length);//根据解析信息长度设置textview显示

                        // The photo download blocks, and Android forbids network I/O on the main
                        // thread, so it runs on its own thread and posts UI work back with
                        // runOnUiThread.
                        new Thread(){
                            @Override
                            public void run() {

                                try {
                                    // The photo URL comes from the stored "UserPhoto" string, not
                                    // from this response.
                                    URL url = new URL(utils.getString(getApplicationContext(),"UserPhoto"));
                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                    // Connect timeout of 5 * 1000 = 5000 ms.
                                    conn.setConnectTimeout(5*1000);
                                    conn.setRequestMethod("GET");
                                    // Header and label text are set only on 200; any other status
                                    // code, or an exception such as a malformed URL, leaves them
                                    // unchanged.
                                    if (conn.getResponseCode() == 200){
                                        InputStream inputStream = conn.getInputStream();
                                        // BitmapFactory.decodeStream returns null for data it
                                        // cannot decode, and setImageBitmap(null) then shows no
                                        // image.
                                        bitmap = BitmapFactory.decodeStream(inputStream);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                money_reloadData.setVisibility(View.GONE);
                                                user_name_money.setText(username);
                                                user_photo_money.setImageBitmap(bitmap);
                                                old_count.setText("剩余次数："+surplusFrequency);

                                                // Index i fills label i+1, so entries past index 8
                                                // are not displayed. Example:
                                                // {"amount":"10","frequency":"50"} at index 0 sets
                                                // tv1 to "50次识别\n10元".
                                                for (int i = 0; i < length; i++) {
                                                    try {
                                                        // Each entry is turned back into text and reparsed;
                                                        // a bad entry throws JSONException, which is caught
                                                        // per entry so the remaining labels still fill.
                                                        String s1 = jsonArray.opt(i).toString();
                                                        JSONObject jsonObject1 = new JSONObject(s1);
                                                        String amount = jsonObject1.getString("amount");
                                                        String frequency = jsonObject1.getString("frequency");

                                                        if (i==0){
                                                            tv1.setText(frequency+"次识别\n"+amount+"元");
                                                        }else if (i==1){
                                                            tv2.setText(frequency+"次识别\n"+amount+"元");
                                                        }else if (i==2){
                                                            tv3.setText(frequency+"次识别\n"+amount+"元");
                                                        }else if (i==3){
                                                            tv4.setText(frequency+"次识别\n"+amount+"元");
                                                        }else if (i==4){
                                                            tv5.setText(frequency+"次识别\n"+amount+"元");
                                                        }else if (i==5){
                                                            tv6.setText(frequency+"次识别\n"+amount+"元");
                                                        }else if (i==6){
                                                            tv7.setText(frequency+"次识别\n"+amount+"元");
                                                        }else if (i==7){
                                                            tv8.setText(frequency+"次识别\n"+amount+"元");
                                                        }else if (i==8){
                                                            tv9.setText(frequency+"次识别\n"+amount+"元");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                money_reloadData.setVisibility(View.VISIBLE);
                                MyToast.getToast(getApplicationContext(),"数据加载失败!");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes tv1 through tvN visible for N from 1 to 9; any other length, including 0 or more than
     * 9, changes nothing. Labels are never hidden here, so ones shown by an earlier, longer load
     * stay visible after a shorter one.
     */
    private void getTv(int length) {

        if (length==1){
            tv1.setVisibility(View.VISIBLE);
        }else if (length==2){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
        }else if (length==3){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
        }else if (length==4){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
            tv4.setVisibility(View.VISIBLE);
        }else if (length==5){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
            tv4.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
        }else if (length==6){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
            tv4.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            tv6.setVisibility(View.VISIBLE);
        }else if (length==7){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
            tv4.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            tv6.setVisibility(View.VISIBLE);
            tv7.setVisibility(View.VISIBLE);
        }else if (length==8){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
            tv4.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            tv6.setVisibility(View.VISIBLE);
            tv7.setVisibility(View.VISIBLE);
            tv8.setVisibility(View.VISIBLE);
        }else if (length==9){
            tv1.setVisibility(View.VISIBLE);
            tv2.setVisibility(View.VISIBLE);
            tv3.setVisibility(View.VISIBLE);
            tv4.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            tv6.setVisibility(View.VISIBLE);
            tv7.setVisibility(View.VISIBLE);
            tv8.setVisibility(View.VISIBLE);
            tv9.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {

        money_reloadData = findViewById(R.id.money_reloadData);
        // Hidden at start so retry appears only after a load fails.
        money_reloadData.setVisibility(View.GONE);
        money_back = findViewById(R.id.money_back);
        user_photo_money = findViewById(R.id.user_photo_money);
        user_name_money = findViewById(R.id.user_name_money);
        old_count = findViewById(R.id.old_count);

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);

        // This activity handles the back control and all nine options; onClick tells them apart by
        // view id.
        money_back.setOnClickListener(this);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        tv5.setOnClickListener(this);
        tv6.setOnClickListener(this);
        tv7.setOnClickListener(this);
        tv8.setOnClickListener(this);
        tv9.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            // Back closes this screen without any payment request.
            case R.id.money_back:

                finish();
                break;
            case R.id.tv1:

                trim = tv1.getText().toString().trim();
                // For "50次识别\n10元" the split yields ["50", "识别\n10元"], so element 0 is the
                // frequency string used to find the package.
                split = trim.split("次");

                System.out.println("----tv1-----"+tv1.getId()+"--- id----"+itmeId);
                // Matching is by frequency text, so the chosen package depends on frequencies
                // being distinct across entries.
                itmeId= getInfoId(split[0]);
                WechatPay(itmeId);
                break;
            case R.id.tv2:

                String trim2 = tv2.getText().toString().trim();
                String[] split2 = trim2.split("次");

                String itmeId2= getInfoId(split2[0]);

                System.out.println("----tv1-----"+tv2.getId()+"--- id----"+itmeId2);
                WechatPay(itmeId2);
                break;
            case R.id.tv3:

                String trim3 = tv3.getText().toString().trim();
                String[] split3= trim3.split("次");
                String itmeId3= getInfoId(split3[0]);

                System.out.println("----tv1-----"+tv3.getId()+"--- id----"+itmeId3);
                WechatPay(itmeId3);
                break;
            case R.id.tv4:

                String trim4 = tv4.getText().toString().trim();
                String[] split4= trim4.split("次");
                String itmeId4= getInfoId(split4[0]);

                System.out.println("----tv1-----"+tv4.getId()+"--- id----"+itmeId4);
                WechatPay(itmeId4);
                break;
            case R.id.tv5:

                String trim5 = tv5.getText().toString().trim();
                String[] split5= trim5.split("次");
                String itmeId5= getInfoId(split5[0]);

                System.out.println("----tv1-----"+tv5.getId()+"--- id----"+itmeId5);
                WechatPay(itmeId5);
                break;
            case R.id.tv6:

                String trim6 = tv6.getText().toString().trim();
                String[] split6= trim6.split("次");
                String itmeId6= getInfoId(split6[0]);

                System.out.println("----tv1-----"+tv6.getId()+"--- id----"+itmeId6);
                WechatPay(itmeId6);
                break;
            case R.id.tv7:

                String trim7 = tv7.getText().toString().trim();
                String[] split7= trim7.split("次");
                String itmeId7= getInfoId(split7[0]);

                System.out.println("----tv1-----"+tv7.getId()+"--- id----"+itmeId7);
                WechatPay(itmeId7);
                break;
            case R.id.tv8:

                String trim8 = tv8.getText().toString().trim();
                String[] split8= trim8.split("次");
                String itmeId8= getInfoId(split8[0]);

                System.out.println("----tv1-----"+tv8.getId()+"--- id----"+itmeId8);
                WechatPay(itmeId8);
                break;
            case R.id.tv9:

                String trim9= tv9.getText().toString().trim();
                String[] split9= trim9.split("次");
                String itmeId9= getInfoId(split9[0]);

                System.out.println("----tv1-----"+tv9.getId()+"--- id----"+itmeId9);
                WechatPay(itmeId9);
                break;
        }
    }

    //根据TextView中的次数查找充值项id
    private String getInfoId(String s) {

        // Returns "" when no entry's frequency matches, and that empty id is still passed on to
        // WechatPay.
        String id="";
        // The loop does not stop at a match, so with duplicate frequencies the last matching
        // entry's id wins.
        for (int i = 0; i < jsonArray.length(); i++) {
            String s1 = jsonArray.opt(i).toString();
            try {
                JSONObject jsonObject1 = new JSONObject(s1);
                String frequency = jsonObject1.getString("frequency");//次数

                // Exact string comparison: "50" does not match "50.0" or " 50".
                if (frequency.equals(s)){
                    id = jsonObject1.getString("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    //微信充值
    private void WechatPay(String chargeSetId) {

        // GET request carrying the session, the chosen package id and type "2"; an error reaches
        // the empty onError and the user sees nothing.
        OkHttpUtils.get().url(utils.HTTP+utils.byChargeSetToWx)
                .addParams("rd_session",utils.getString(getApplicationContext(),"session"))
                .addParams("chargeSetId",chargeSetId)
                .addParams("type","2")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

                System.out.println("----WechatPay----"+response);

                Gson gson = new Gson();
                Log.d("PayCenterData",response);
                // The raw reply is parsed straight into WxPayBean with no status check, and the
                // result goes directly to getWeChatPay.
                WxPayBean bean = gson.fromJson(response, WxPayBean.class);
                getWeChatPay(bean);
            }
        });
    }

    //微信支付
    private void getWeChatPay(WxPayBean bean) {

        System.out.println("--------------getWeChatPay--------------");
        // Copies the server-supplied order fields one to one into the SDK request; nothing is
        // computed or re-signed on the device.
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        request.partnerId = bean.getPartnerid();
        request.prepayId = bean.getPrepayid();
        request.nonceStr= bean.getNonceStr();
        request.timeStamp= bean.getTimeStamp();
        request.packageValue = bean.getPackageX();
        request.sign= bean.getSign();

        // sendReq reports whether the request reached WeChat through the SDK object held in
        // MyApplications; this result and checkArgs() are only logged, not shown to the user.
        boolean sent = MyApplications.wxapi.sendReq(request);
        Log.e("Appid()",bean.getAppid());
        Log.e("Prepayid()",bean.getPrepayid());
        System.out.println("------getWeChatPay----b--"+sent+"======="+request.checkArgs());
    }
}

/*
 * Shows the account screen: the remaining use count fetched from the server, plus links to the
 * money and bill detail screens. getSurplusCount posts the stored session, keeps the JSON answer
 * in jsonObjectData and sends message 100 so the handler writes its surplusFrequency value into
 * old_tv. The count is requested in onCreate and again in every onResume. So the first showing
 * sends two requests, and coming back from a linked screen refreshes the number.
 */
package com.alsania.imshow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alsania.imshow.R;
import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCountActivity extends AppCompatActivity {

    private TextView mycount_back;
    private View now_money;
    private View bill_detail;

    private TextView old_tv;
    /**
     * Last parsed answer, written by the request callback and read by the handler.
     */
    private JSONObject jsonObjectData;


    /**
     * Created with the activity, so it runs on the main thread; an answer without surplusFrequency
     * shows the load-failed toast instead of a value.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                boolean has = jsonObjectData.has("surplusFrequency");
                if (!has) {
                    MyToast.getToast(getApplicationContext(), "数据加载失败,请重试！");
                } else {
                    String s = null;
                    try {
                        // The value is read as a string, so a numeric count such as 12 is shown as
                        // "12".
                        s = jsonObjectData.getString("surplusFrequency");
                        old_tv.setText(s);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_count);
        PublicWay.activityList.add(this);//添加当前Activity到集合中
        utils.IsRd_Session(this);
        initView();
        initData();
    }

    private void initData() {
        now_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MoneyActivity.class));
            }
        });
        bill_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), BillDetailActivity.class));

            }
        });
        mycount_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //获取剩余次数
        getSurplusCount();
    }

    //获取剩余次数
    private void getSurplusCount() {
        // Sends only the session; a network failure shows the same load-failed toast as an answer
        // that lacks the count.
        OkHttpUtils.post()
                .url(utils.HTTP + utils.queryUserInfo)
                .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        MyToast.getToast(getApplicationContext(), "数据加载失败,请重试！");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("------getSurplusCount------" + response);
                        try {
                            // A body that is not JSON sends no message, so the displayed count
                            // stays unchanged.
                            jsonObjectData = new JSONObject(response);
                            Message message = new Message();
                            message.what=100;
                            handler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void initView() {
        now_money = findViewById(R.id.now_money);
        bill_detail = findViewById(R.id.bill_detail);
        old_tv = findViewById(R.id.old_tv);
        mycount_back = findViewById(R.id.mycount_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //获取剩余次数
        getSurplusCount();
    }
}

/*
 * Shows a fixed text describing the app and closes when the back view is tapped. On create it adds
 * itself to PublicWay.activityList and, as its last step, runs utils.IsRd_Session once.
 */
package com.alsania.imshow.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.alsania.imshow.R;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.utils;

public class AppDescActivity extends AppCompatActivity {
    private TextView appdesc;
    private TextView desc_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_desc);
        PublicWay.activityList.add(this);
        desc_back = findViewById(R.id.desc_back);
        // The text set below starts with four tab characters, which act as a first-line indent.
        appdesc = findViewById(R.id.appdesc);
        //设置app简介
        appdesc.setText("\t\t\t\timshow 是国内首个人工智能名片管理和客户数据管理产品。imshow 拍一拍，自动识别客户名片信息，并把信息安全存储在云端，省去了您繁杂的纸质名片管理工作，您可以把精力放在与客户的沟通上。在 imshow PC 端的 SAAS 系统里，可以一键导出所有客户数据，还可以和 Salesforce 进行互通客户数据。");


        desc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDescActivity.this.finish();
            }
        });
        utils.IsRd_Session(this);
    }


}

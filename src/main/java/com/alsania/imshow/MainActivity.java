/*
 * Hosts the app's three-tab main screen. On create it sets the soft keyboard to pan the window,
 * adds itself to PublicWay.activityList, and builds the bottom bar with three fragment tabs inside
 * R.id.fl_container. The starting tab comes from the "id" intent extra. The bar is kept in a
 * public static field, reachable without an instance. Every resume runs utils.IsRd_Session with
 * the application context.
 */
package com.alsania.imshow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.alsania.imshow.fragment.FragmentActivity1;
import com.alsania.imshow.fragment.FragmentActivity2;
import com.alsania.imshow.fragment.FragmentActivity3;
import com.alsania.imshow.utils.BottomBar;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.utils;

public class MainActivity extends AppCompatActivity {
    public static BottomBar bottom_bar;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_main);
        PublicWay.activityList.add(this);
        initView();
    }
    private void initData() {

    }

    private void initView() {
        Intent intent = getIntent();
        // An intent without "id" gets 0, so the first tab is checked.
        int id = intent.getIntExtra("id", 0);
        System.out.println("-------initView----------" + id);
        bottom_bar = findViewById(R.id.bottom_bar);
        bottom_bar.setFirstChecked(id);//设置默认选中位置，从0开始
        bottom_bar
                .setContainer(R.id.fl_container)//设置页面显示的空控件
                .setTitleBeforeAndAfterColor("#bbbbbb", "#0080ff")//设置文字选中、非选中状态的颜色
                .addItem(FragmentActivity1.class, "拍一拍", R.drawable.tabbar1, R.drawable.tabbar5)
                .addItem(FragmentActivity2.class, "名片夹",R.drawable.tabbar2, R.drawable.tabbar6)
                .addItem(FragmentActivity3.class, "我的名片", R.drawable.tabbar3, R.drawable.tabbar4)
                .build();
        bottom_bar.setTitleSize(12);//设置文字大小
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on each return to the screen, not only on first creation.
        utils.IsRd_Session(getApplicationContext());
    }
}

/*
 * Shows the signed-in user's profile page: the user name from stored preferences, a photo fetched
 * over HTTP, and rows that open other screens, open the phone dialer, or log out. onCreateView
 * inflates the layout and runs initView then initData, because initData uses the view fields that
 * initView fills. The download thread stores the decoded image in the bitmap field and sends a
 * message, and handler then puts that image on the photo view outside the download thread. The
 * host activity is added to the shared PublicWay list so that logging out can finish it along with
 * the others.
 */
package com.alsania.imshow.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.imshow.R;
import com.alsania.imshow.activity.AppDescActivity;
import com.alsania.imshow.activity.LogingActivity;
import com.alsania.imshow.activity.MyCardImgActivity;
import com.alsania.imshow.activity.MyCardinfo;
import com.alsania.imshow.activity.MyCountActivity;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 第三个页面
 */

public class FragmentActivity3 extends Fragment implements View.OnClickListener {
    private View root;
    private ImageView user_photo;
    private TextView user_name;
    private RelativeLayout myaccount;
    private RelativeLayout appdesc;
    private RelativeLayout contactwe;
    private RelativeLayout mycard;
    private RelativeLayout outlogin;
    /**
     * Written by the download thread before it sends the message; the message carries no payload,
     * so handler reads the image from here.
     */
    private Bitmap bitmap;
    private Message message;
    private String session;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            System.out.println("-----------------------------------");
            user_photo.setImageBitmap(bitmap);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.fragment3, container, false);

        // initView must come before initData, which sets listeners and text on the fields it fills.
        initView(root);

        initData();
        // Each call of onCreateView adds the activity again, so the list can hold the same
        // activity more than once.
        PublicWay.activityList.add(getActivity());
        return root;
    }

    private void initData() {
        user_photo.setOnClickListener(this);
        user_name.setOnClickListener(this);
        myaccount.setOnClickListener(this);
        appdesc.setOnClickListener(this);
        contactwe.setOnClickListener(this);
        mycard.setOnClickListener(this);
        outlogin.setOnClickListener(this);

        // Falls back to an empty name when none is stored, since utils.getString defaults to "".
        user_name.setText(utils.getString(getActivity(),"UserName"));

        new Thread() {
            public void run() {

                try {
                    // The photo address comes from stored preferences; an empty or malformed value
                    // makes new URL throw, the catch prints it, and the photo view keeps its
                    // layout image.
                    URL url = new URL(utils.getString(getContext(),"UserPhoto"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Only the connect step is bounded, at 5000 ms; no read timeout is set.
                    conn.setConnectTimeout(5000);  //设置超时时长
                    conn.setRequestMethod("GET");
                    // Any status other than 200 sends no message, so the photo is left unchanged.
                    if (conn.getResponseCode() == 200) {
                        InputStream is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        // The value 100 is set but handler never checks it.
                        message = new Message();
                        message.what = 100;
                        handler.sendMessage(message);
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 初始化View
     *
     * @param root
     */
    private void initView(View root) {
        user_photo = root.findViewById(R.id.user_photo);
        user_name = root.findViewById(R.id.user_name);
        myaccount = root.findViewById(R.id.myaccount);
        appdesc = root.findViewById(R.id.appdesc);
        contactwe = root.findViewById(R.id.contactwe);
        mycard = root.findViewById(R.id.mycard);
        outlogin = root.findViewById(R.id.outlogin);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The user name and the photo lead to the same screen, both passing isOwn as the string
        // "true" rather than a boolean.
        switch (id) {
            case R.id.user_name:
                Intent i = new Intent(getContext(), MyCardinfo.class);
                i.putExtra("isOwn", "true");
                startActivity(i);
                break;
            case R.id.user_photo:
                Intent intent = new Intent(getContext(), MyCardinfo.class);
                intent.putExtra("isOwn", "true");
                startActivity(intent);
                break;
            case R.id.myaccount:
                startActivity(new Intent(getContext(), MyCountActivity.class));
                break;
            case R.id.appdesc:
                startActivity(new Intent(getContext(), AppDescActivity.class));
                break;
            // ACTION_DIAL only opens the dialer with the number filled in; the user must still
            // place the call.
            case R.id.contactwe:
                //将要拨打的电话号码
                String phone = "000 5550 0123";
                //创建一个意图，指定行为 ACTION_DIAL 打电话拨号
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                //开启打电话拨号的Activity
                startActivity(phoneIntent);
                break;
            case R.id.mycard:
                startActivity(new Intent(getContext(), MyCardImgActivity.class));
                break;
            // Log-out stores an empty session, the value utils.IsRd_Session treats as logged out,
            // then finishes every activity in the shared list before opening the login screen.
            case R.id.outlogin:
                utils.setString(getContext(), "session", "");
                session = utils.getString(getContext(), "session");
                System.out.println("退出登录：" + session);

                // Null entries are skipped; the list itself is not cleared here.
                for (int x = 0; x < PublicWay.activityList.size(); x++) {
                    if (null != PublicWay.activityList.get(x)) {
                        PublicWay.activityList.get(x).finish();
                    }
                }
                startActivity(new Intent(getContext(), LogingActivity.class));
                break;
        }
    }
}

/*
 * Shows the logged-in user's card QR code. onCreate registers the activity in
 * PublicWay.activityList, runs utils.IsRd_Session on it, makes the back text finish the screen and
 * then calls getQrcode. getQrcode sends a GET to utils.HTTP + utils.MyCardQrcode with the stored
 * "session" value as rd_session. The response body is decoded into a Bitmap in
 * parseNetworkResponse and placed on the image view in onResponse. A failed request is only
 * printed, so the image view keeps what the layout gave it.
 */
package com.alsania.imshow.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.imshow.R;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 我的名片二维码
 */
public class MyCardImgActivity extends AppCompatActivity {
    private TextView mycardimg_back;
    private ImageView mycard_qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card_img);
        PublicWay.activityList.add(this);
        utils.IsRd_Session(this);
        mycardimg_back = findViewById(R.id.mycardimg_back);
        mycard_qrcode = findViewById(R.id.mycard_qrcode);
        mycardimg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request is sent only after both views are found, because onResponse writes to
        // mycard_qrcode.
        getQrcode();
    }

    //获取名片二维码
    private void getQrcode() {
        OkHttpUtils.get()
                .url(utils.HTTP + utils.MyCardQrcode)
                .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                .build()
                .execute(new Callback<Bitmap>() {
                    @Override
                    public Bitmap parseNetworkResponse(Response response, int id) throws Exception {
                        // BitmapFactory.decodeStream returns null for bytes that are not an image,
                        // and onResponse then passes that null to setImageBitmap.
                        return BitmapFactory.decodeStream(response.body().byteStream());
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println("------getQrcode------" + e);
                    }

                    @Override
                    public void onResponse(Bitmap response, int id) {
                        mycard_qrcode.setImageBitmap(response);
                    }
                });
    }
}

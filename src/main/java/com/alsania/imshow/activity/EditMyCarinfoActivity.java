/*
 * Lets the user edit a business card's fields and photo, then sends the card to the server.
 * initData reads the intent extras and picks one of three modes, stored in isOwnFlag. It fills the
 * text fields and shows the card picture, either downloaded on a worker thread or decoded from a
 * local file. Tapping the picture opens a popup for the camera or the album. The result is scaled
 * down, saved under imshowPic, and its path is stored in imgUrl. On save, getEditTextData copies
 * the fields into String members and checks the six required ones. It then calls the submit method
 * chosen by isOwnFlag, and each of those opens MainActivity when the server replies.
 */
package com.alsania.imshow.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsania.imshow.MainActivity;
import com.alsania.imshow.MyApplications;
import com.alsania.imshow.R;
import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.getPhotoFromPhotoAlbum;
import com.alsania.imshow.utils.utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * One onClick handles every tap on the page, including the three buttons inside the photo popup,
 * because each of those views registers this activity as its listener.
 */
@SuppressWarnings("all")
public class EditMyCarinfoActivity extends AppCompatActivity implements View.OnClickListener{

    private MainActivity activity;
    private TextView car_back;
    private EditText card_name,card_phone,e_mail,user_rank, user_company, user_address,user_index, user_phoneCall, explain;

    /**本页面的参数
     */
    private String imgUrl = null;
    private Bitmap bm = null;
    /**
     * The part of imgUrl after "imshowPic/", sent as the uploaded file's name; for example
     * ".../imshowPic/X.jpg" gives "X.jpg".
     */
    private String uploadName;
    /**
     * Reused by every reply callback to build the Intent that opens MainActivity.
     */
    private Intent intent;
    private String userdata = null;
    private JSONObject obj;  //名片信息
    /**
     * Filled only by getEditTextData; the submit methods read these rather than the views, so
     * getEditTextData must run before any of them.
     */
    private String name,phone,mail,userRank,userCompany,userAddress,web,tel,exp;
    /**
     * Card id from the intent; subUserData sends it as card.id to both of its endpoints.
     */
    private String ucardid;
    private ImageView user_img,user_card_img;
    private boolean isFlag = true;
    private Button user_data_sub;
    private String dataJson;//传递过来的别人的名片
    /**
     * 1 = own card, 2 = someone else's card with ucardid, 3 = recognized card, 0 = none of these
     * or after a reply to a new card's save. Every value but 1 and 2 is submitted through
     * subImshowCard; 1 and 2 stay, so saving again saves the same card.
     */
    private int isOwnFlag=0; //判断是本人名片啊还是别人的名片，从而来区别上传接口


    /**
     * Request codes passed by initUserPermission to ActivityCompat.requestPermissions; the results
     * come back through onRequestPermissionsResult.
     */
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_INTERNET = 2;
    private final int WRITE_EXTERNAL_STORAGE_REQUEST = 3;
    private final int READ_EXTERNAL_STORAGE_REQUEST = 4;
    /**
     * Each flag is set to true by initUserPermission only when its permission was already granted
     * at the time of the check; nothing here sets it back to false.
     */
    private boolean flag = false;
    private boolean flag1 = false;
    private boolean flag2 = false;
    private boolean flag3 = false;
    /**
     * Replaced by a new window on each showPopupWindow call; the popup's buttons are only
     * reachable while it is shown, so onClick can dismiss it without a null check.
     */
    private PopupWindow popupWindow;

    /**
     * CODE_TAKE_PHOTO and RESULT_LOAD_IMAGE are the request codes that onActivityResult matches to
     * tell a camera result from an album result.
     */
    public final int TYPE_TAKE_PHOTO = 5;
    public final int CODE_TAKE_PHOTO = 6;
    public final int RESULT_LOAD_IMAGE = 7;
    /**
     * Written by the download thread in getHttpBitmap and read on the main thread by the posted
     * Runnable and by the handler.
     */
    private  Bitmap cardBitmap;
    /**
     * The capture target created by startCamera inside the imshowimage folder.
     */
    private File currentImageFile;
    /**
     * Fixed once in initView. goCamera points the camera at this file, and onActivityResult reads
     * the photo back from it, so every capture in one activity instance overwrites the same file.
     */
    private File cameraSavePath;//拍照照片路径
    /**
     * Set by goCamera and read again in onActivityResult before API 24, so it must survive between
     * the two calls.
     */
    private Uri uri;
    /**
     * myPicFile is the scaled copy kept in imshowPic; myCaptureFile is the same path as opened by
     * saveFile for writing.
     */
    private File myPicFile,myCaptureFile;

    /**
     * Reply of httpGetData, parsed as JSON on the callback's thread before message 300 is posted.
     */
    private JSONObject data;
    /**
     * Timestamp with seconds, used as the base name of the saved copy; two saves in the same
     * second reuse the name and the second overwrites the first.
     */
    private String filename,filename1;
    private File dir;//存储文件目录
    /**
     * The saved JPEG decoded again, so the preview shows the compressed picture that would be
     * uploaded.
     */
    private Bitmap setImgBitMap;
    private PopupWindow mPopWindow;
    private String degree, dept, post, fax, other, numOther;


    /**
     * setContentView must come before initView because findViewById needs the layout. initView
     * must come before initData because initData writes into the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_carinfo);

        // Registers the activity in the shared PublicWay.activityList, which other code can walk
        // to reach open screens.
        PublicWay.activityList.add(this);
        utils.IsRd_Session(this);

        initView();
        initData();
    }


    private void initView() {
        // The file name comes from the current milliseconds, so each new instance of the activity
        // gets its own capture path in the root of external storage.
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath()+ "/" + System.currentTimeMillis() + ".jpg");

        car_back = findViewById(R.id.car_back111);

        card_name = findViewById(R.id.card_name);
        card_phone = findViewById(R.id.card_phone);
        e_mail = findViewById(R.id.e_mail);
        user_rank = findViewById(R.id.user_rank);
        user_company = findViewById(R.id.user_company);
        user_address = findViewById(R.id.user_address);
        user_index = findViewById(R.id.user_index);
        user_phoneCall = findViewById(R.id.user_phoneCall);
        explain = findViewById(R.id.explain);

        user_img = findViewById(R.id.user_img);
        user_card_img = findViewById(R.id.user_card_img);

        user_data_sub = findViewById(R.id.user_data_sub);

        // The two image views share one listener. Only one of them is visible at a time: initData,
        // getHttpBitmap, the handler and saveFile switch between the placeholder user_img and
        // user_card_img.
        user_img.setOnClickListener(this);
        car_back.setOnClickListener(this);
        user_data_sub.setOnClickListener(this);
        user_card_img.setOnClickListener(this);
    }

    /**
     * The modes are tried in order and the first whose two extras are both present wins. If none
     * matches, isOwnFlag stays 0 and the fields stay empty, so saving goes through subImshowCard.
     * The locals dataJson and userdata hide the fields of the same name, which therefore stay
     * null.
     */
    private void initData() {
        /*本页面跳转传递的参数
        */
        String isOwn = getIntent().getStringExtra("isOwn"); //判断是否是本人名片
        String isOwnData = getIntent().getStringExtra("isOwnData"); //本人的名片信息 true 时传过来
        ucardid = getIntent().getStringExtra("ucardid"); //传过来的名片ID
        String dataJson = getIntent().getStringExtra("dataJson"); //别人的名片信息
        String userdata = getIntent().getStringExtra("userdata");//识别图片时跳转需要传的参数
        imgUrl = getIntent().getStringExtra("BITMAP");//识别图片时传的图片路径

        // Once isOwn and isOwnData are both present, the other modes are not tried. If isOwn is
        // anything but "true", isOwnFlag stays 0 and nothing is filled in.
        if (isOwn != "" && isOwn != null && isOwnData != "" && isOwnData != null) {//判断是不是本人名片，此种情况传过来的参数是 isOwn 和 isOwnData

            if ("true".equals(isOwn)) {
                //true 则对应本人名片 values 本人的名片信息值
                isOwnFlag=1;
                System.out.println("isOwnData==========" + isOwnData);
                try {
                    // getString throws JSONException when a key is missing, which stops the
                    // filling at that key. For example, with no "web" key, name through address
                    // are set, web, tel and other stay empty, and no picture download starts.
                    JSONObject object = new JSONObject(isOwnData);
                    card_name.setText(object.getString("name"));
                    card_phone.setText(object.getString("mobile"));
                    e_mail.setText(object.getString("email"));
                    user_rank.setText(object.getString("title"));
                    user_company.setText(object.getString("comp"));
                    user_address.setText(object.getString("addr"));
                    user_index.setText(object.getString("web"));
                    user_phoneCall.setText(object.getString("tel"));
                    explain.setText(object.getString("other"));

                    // Without a cardImg key the placeholder is shown; the picture is only shown
                    // after a download.
                    if (!object.has("cardImg")) {
                        user_img.setVisibility(View.VISIBLE);
                        user_card_img.setVisibility(View.GONE);
                    } else {
                        //name cardImg 的url
                        final String cardImg = object.getString("cardImg");

                        // The download runs on its own thread because Android forbids network
                        // access on the main thread. The result returns to the main thread through
                        // runOnUiThread or the handler.
                        Thread thread = new Thread() {
                            @Override
                            public void run() {
                                getHttpBitmap(cardImg);
                            }
                        };
                        thread.start();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } else if (ucardid != "" && ucardid != null && dataJson != "" && dataJson != null) {
            // Unlike mode 1, cardImg is required here, and a missing key ends up in the catch
            // before the download starts. An empty value still reaches getHttpBitmap, which shows
            // the placeholder.
            isOwnFlag=2;
            System.out.println("-------别人的名片----" + dataJson);
            try {
                JSONObject object = new JSONObject(dataJson);
                card_name.setText(object.getString("name"));
                card_phone.setText(object.getString("mobile"));
                e_mail.setText(object.getString("email"));
                user_rank.setText(object.getString("title"));
                user_company.setText(object.getString("comp"));
                user_address.setText(object.getString("addr"));
                user_index.setText(object.getString("web"));
                user_phoneCall.setText(object.getString("tel"));
                explain.setText(object.getString("other"));

                //name cardImg 的url
                final String cardImg = object.getString("cardImg");

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        getHttpBitmap(cardImg);
                    }
                };
                thread.start();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (userdata != "" && userdata != null && imgUrl != "" && imgUrl != null) {
            // imgUrl keeps the recognised picture's path, so a later save uploads that file unless
            // a new photo replaces it.
            isOwnFlag = 3;
            System.out.println("-------跳转识别的----" + userdata);
            try {
                JSONObject object = new JSONObject(userdata);
                card_name.setText(object.getString("name"));
                card_phone.setText(object.getString("mobile"));
                e_mail.setText(object.getString("email"));
                user_rank.setText(object.getString("title"));
                user_company.setText(object.getString("comp"));
                user_address.setText(object.getString("addr"));
                user_index.setText(object.getString("web"));
                user_phoneCall.setText(object.getString("tel"));
                explain.setText(object.getString("other"));

                //拍照或相册得到的url
                Bitmap bitmap = BitmapFactory.decodeFile(imgUrl);
                // decodeFile returns null for an unreadable path, and then the card view is shown
                // with no picture.
                user_img.setVisibility(View.GONE);
                user_card_img.setVisibility(View.VISIBLE);
                user_card_img.setImageBitmap(bitmap);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The first two callbacks only log; the length limit lives in afterTextChanged.
        explain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("111111111:" + s + "------" + start + "-------" + count + "----" + after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("222222222:" + s + "------" + start + "-------" + before + "----" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("333333333:" + s + "------" + s.length());
                // Text past 80 characters is cut off, and the field stays editable.
                if (s.length() > 80) {
                    // Deleting inside afterTextChanged makes the watcher run again with length 80.
                    // That run fails the check, so the edit stops there. Pasting 95 characters,
                    // for example, keeps the first 80.
                    s.delete(80, s.length());
                    MyToast.getToast(getApplicationContext(), "已达到最高字数！不可输入");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.car_back111:
                System.out.println("EditMycardinfo-------finish()");
                finish();
                break;

            // Each popup button dismisses the popup first. getPermission(2) opens the album and
            // getPermission(1) opens the camera.
            case R.id.choseimg2:
                popupWindow.dismiss();
                getPermission(2);
                break;
            case R.id.paimimgp2:
                popupWindow.dismiss();
                getPermission(1);
                break;
            case R.id.cancel2:
                popupWindow.dismiss();
                break;
            case R.id.user_img:
                showPopupWindow();
                break;
            case R.id.user_card_img:
                showPopupWindow();
                break;
            // The save button only reads and checks the fields; getEditTextData decides which
            // endpoint is called.
            case R.id.user_data_sub:
                System.out.println("保存数据");
                getEditTextData();

                break;
            default:
                break;
        }
    }


    /**
     * 提交自己的名片：上传名片基本信息接口
     * {isMyCard:"true", card.*, base64Image}
     */
    private void subOwnCard() {
        // The branch with a file sends the picture as the multipart part base64Image; the other
        // branch sends only the text fields.
        if (imgUrl != "" && imgUrl != null) {//判断一下是否存在 上传名片时没有图片地址的
            File file = new File(imgUrl);
            // imgUrl must contain "imshowPic/", as paths written by saveFile do; index 1 is the
            // text after the first occurrence.
            uploadName = imgUrl.split("imshowPic/")[1];
            // isMyCard "true" together with the session token read by utils.getString marks this
            // as the user's own card. card.other carries the explain text limited to 80
            // characters.
            OkHttpUtils
                    .post()
                    .url(utils.HTTP + utils.subCard)
                    .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                    .addParams("isMyCard", "true")
                    .addFile("base64Image",uploadName, file)
                    .addParams("card.name", name)
                    .addParams("card.mobile", phone)
                    .addParams("card.addr", userAddress)
                    .addParams("card.comp", userCompany)
                    .addParams("card.web", web)
                    .addParams("card.email", mail)
                    .addParams("card.title", userRank)
                    .addParams("card.tel", tel)
                    .addParams("card.other", exp)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // Clearing imgUrl on a reply or an error means a second save of the
                            // same page sends no picture unless a new one is picked. MainActivity
                            // is then opened with id 2.
                            imgUrl = "";
                            // string() reads the whole body, and it can only be read once, so this
                            // log line is the only use of the reply.
                            System.out.println("----------parseNetworkResponse------------" + response.body().string());
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("id", 2);
                            startActivity(intent);
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            imgUrl = "";
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                        }
                    });
        } else {
            OkHttpUtils
                    .post()
                    .url(utils.HTTP + utils.subCard)
                    .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                    .addParams("isMyCard", "true")
                    .addParams("card.name", name)
                    .addParams("card.mobile", phone)
                    .addParams("card.addr", userAddress)
                    .addParams("card.comp", userCompany)
                    .addParams("card.web", web)
                    .addParams("card.email", mail)
                    .addParams("card.title", userRank)
                    .addParams("card.tel", tel)
                    .addParams("card.other", exp)
                    .build()

                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            imgUrl = "";
                            System.out.println("----------parseNetworkResponse------------" + response.body().string());
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("id", 2);
                            startActivity(intent);
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            imgUrl = "";
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                        }
                    });
        }
    }

    //保存数据 别人的名片
    private void subUserData() {
        // Two requests go out here without waiting for each other: the text fields to upDataCard
        // and the picture to uploadCardImg. Either may finish first.
        if (imgUrl != "" && imgUrl != null) {
            File file = new File(imgUrl);
            uploadName = imgUrl.split("imshowPic/")[1];
            OkHttpUtils
                    .post()
                    .url(utils.HTTP + utils.upDataCard)
                    .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                    .addParams("isMyCard", "false")
                    .addParams("card.id",ucardid)
                    .addParams("card.name", name)
                    .addParams("card.mobile", phone)
                    .addParams("card.addr", userAddress)
                    .addParams("card.comp", userCompany)
                    .addParams("card.web", web)
                    .addParams("card.email", mail)
                    .addParams("card.title", userRank)
                    .addParams("card.tel", tel)
                    .addParams("card.other", exp)
                    .build()

                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            // A reply clears imgUrl and opens MainActivity with id 1; the
                            // uploadCardImg callback below ignores its outcome.
                            imgUrl = "";
                            System.out.println("----------parseNetworkResponse------------" + response.body().string());
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("id", 1);
                            startActivity(intent);
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            imgUrl = "";
                            System.out.println("-----onError------" + e);
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                        }
                    });

            // 上传 别人的名片图片接口 uploadCardImg
            OkHttpUtils
                    .post()
                    .url(utils.HTTP + utils.uploadCardImg)
                    .addParams("card.id", ucardid)
                    .addFile("base64Image", uploadName,file)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {

                        }
                    });

        } else {
            // Without a new picture only the fields are sent, still with card.id so the server
            // updates that card.
            System.out.println("/保存数据 别人的名片---null--" + imgUrl);
            OkHttpUtils
                    .post()
                    .url(utils.HTTP + utils.upDataCard)
                    .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                    .addParams("card.id",ucardid)
                    .addParams("isMyCard", "false")
                    .addParams("card.name", name)
                    .addParams("card.mobile", phone)
                    .addParams("card.addr", userAddress)
                    .addParams("card.comp", userCompany)
                    .addParams("card.web", web)
                    .addParams("card.email", mail)
                    .addParams("card.title", userRank)
                    .addParams("card.tel", tel)
                    .addParams("card.other", exp)
                    .build()

                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            imgUrl = "";
                            System.out.println("----------parseNetworkResponse------------" + response.body().string());
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("id", 1);
                            startActivity(intent);
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            System.out.println("-----onError------" + e);
                            imgUrl = "";
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                        }
                    });
        }
    }

    //保存数据 识别的名片及其他情况（isMyCard 为 false）
    private void subImshowCard() {
        // Used for modes 3 and 0. It posts to subCard like subOwnCard but with isMyCard "false"
        // and no card.id, so the server receives a card without an id.
        if (imgUrl!=null && imgUrl != "") {//判断一下是否存在 上传名片时没有图片地址的
            File file = new File(imgUrl);
            uploadName = imgUrl.split("imshowPic/")[1];
            OkHttpUtils
                    .post()
                    .url(utils.HTTP + utils.subCard)
                    .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                    .addParams("isMyCard", "false")
                    .addFile("base64Image",uploadName, file)
                    .addParams("card.name", name)
                    .addParams("card.mobile", phone)
                    .addParams("card.addr", userAddress)
                    .addParams("card.comp", userCompany)
                    .addParams("card.web", web)
                    .addParams("card.email", mail)
                    .addParams("card.title", userRank)
                    .addParams("card.tel", tel)
                    .addParams("card.other", exp)
                    .build()
                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            System.out.println("----------parseNetworkResponse------------" + response.body().string());
                            // isOwnFlag is reset to 0 after a reply. A later save from this page
                            // then still goes through this method, since 0 and 3 share it.
                            isOwnFlag=0;
                            imgUrl = "";
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("id", 1);
                            startActivity(intent);
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On an error the flag and imgUrl are reset too. The no-picture
                            // branch's onError below leaves both unchanged.
                            isOwnFlag=0;
                            imgUrl = "";

                        }

                        @Override
                        public void onResponse(Object response, int id) {
                        }
                    });
        } else {
            OkHttpUtils
                    .post()
                    .url(utils.HTTP + utils.subCard)
                    .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                    .addParams("isMyCard", "false")
                    .addParams("card.name", name)
                    .addParams("card.mobile", phone)
                    .addParams("card.addr", userAddress)
                    .addParams("card.comp", userCompany)
                    .addParams("card.web", web)
                    .addParams("card.email", mail)
                    .addParams("card.title", userRank)
                    .addParams("card.tel", tel)
                    .addParams("card.other", exp)
                    .build()

                    .execute(new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {
                            System.out.println("----------parseNetworkResponse------------" + response.body().string());
                            isOwnFlag=0;
                            imgUrl = "";
                            intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("id", 1);
                            startActivity(intent);
                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(Object response, int id) {
                        }
                    });
        }
    }

    /**
     * The required fields are checked in a fixed order: name, phone, mail, rank, company, address.
     * Only the first empty one gets a toast and nothing is sent. web, tel and explain may be
     * empty. Text of only spaces counts as filled. For example, with the phone and mail both
     * empty, only the phone toast appears.
     */
    private void getEditTextData() {
        name = card_name.getText().toString();
        phone = card_phone.getText().toString();
        mail = e_mail.getText().toString();
        userRank = user_rank.getText().toString();
        userCompany = user_company.getText().toString();
        userAddress = user_address.getText().toString();
        web = user_index.getText().toString();
        tel = user_phoneCall.getText().toString();
        exp = explain.getText().toString();

        if (name.length() > 0) {
            if (phone.length() > 0) {
                if (mail.length() > 0) {
                    if (userRank.length() > 0) {
                        if (userCompany.length() > 0) {
                            if (userAddress.length() > 0) {
                                // Flags 0 and 3 both fall through to subImshowCard; only 1 and 2
                                // have their own endpoints.
                                if (isOwnFlag == 1) {
                                    // 定义的本人名片上传接口
                                    subOwnCard();
                                } else if (isOwnFlag == 2) {
                                    // 保存数据 别人的名片
                                    subUserData();
                                }else if(isOwnFlag == 3){
                                    // 识别的名片信息上传
                                    subImshowCard();
                                }
                                else {
                                    subImshowCard();
                                }
                            } else {
                                MyToast.getToast(getApplicationContext(), "地址不能为空");
                            }
                        } else {
                            MyToast.getToast(getApplicationContext(), "公司不能为空");
                        }

                    } else {
                        MyToast.getToast(getApplicationContext(), "职位不能为空");
                    }
                } else {
                    MyToast.getToast(getApplicationContext(), "邮箱不能为空");
                }
            } else {
                MyToast.getToast(getApplicationContext(), "手机号不能为空");
            }
        } else {
            MyToast.getToast(getApplicationContext(), "姓名不能为空");
        }
    }

    /**
     * Posts a card id to upDataCard and parses the reply body as a JSON object into data. It then
     * posts message 300 to the handler, because parseNetworkResponse does not run on the main
     * thread.
     */
    private void httpGetData(String cardId) {
        System.out.println("==========cardId=====" + cardId);
        OkHttpUtils
                .post()
                .url(utils.HTTP + utils.upDataCard)
                .addParams("card.id", cardId)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        System.out.println("----httpGetData-----");
                        data = new JSONObject(response.body().string());
                        System.out.println("------object-----" + String.valueOf(data));
                        Message message = new Message();
                        message.what = 300;
                        handler.sendMessage(message);
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {
                    }
                });

    }

    /***
     * 下载图片返回 Bitmap 图片类型
     */
    public void getHttpBitmap(String url) {

        // An empty or null url posts 200 with cardBitmap null, so the handler shows the placeholder
        // view instead of the card view.
        if (url == "" || url == null) {
            // Message 200 is handled on the main thread, where the placeholder is shown because
            // cardBitmap is now null.
            System.out.println("getHttpBitmap------url == null");

            cardBitmap = null;
            Message message = new Message();
            message.what = 200;
            handler.sendMessage(message);


        } else {
            try {
                // The url is relative; utils.HTTP is put in front of it, so "/a.jpg" becomes
                // utils.HTTP + "/a.jpg".
                String imgFullUrl = utils.HTTP + url;
                System.out.println("getHttpBitmap------" + "url =:" + imgFullUrl);
                URL myFileURL;   //名片图片地址
                myFileURL = new URL(imgFullUrl);    //下载图片转化成Url格式
                HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();   //建立连接
                // Only the connect step has a 6000 ms limit; reading the stream has no timeout set
                // here.
                conn.setConnectTimeout(6000);  //设置超时时间
                conn.setDoInput(true);        //设置可输入
                conn.setUseCaches(false);        //不缓存
                InputStream is = conn.getInputStream();  //读取图像数据流
                // decodeStream returns null for data it cannot decode; the Runnable below then
                // shows the card view with no picture.
                cardBitmap = BitmapFactory.decodeStream(is);  //把数据流变成Bitmap
                System.out.println("-------getHttpBitmap--------" + cardBitmap);

                is.close();
                // Views may only be changed on the main thread, hence runOnUiThread instead of
                // touching them from the download thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        user_img.setVisibility(View.GONE);
                        user_card_img.setVisibility(View.VISIBLE);
                        user_card_img.setImageBitmap(cardBitmap);
                    }
                });

            } catch (Exception e) {
                // Any failure, such as a bad URL, a timeout or an HTTP error, is only printed, and
                // both image views keep the visibility they had.
                e.printStackTrace();
            }
        }
    }

    /**
     * Created during construction on the main thread, so the Handler is bound to the main looper
     * and handleMessage runs there. Only message 200 changes anything.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                System.out.println("2222222222222222222" + new Date());
                if (cardBitmap == null) {
                    System.out.println("---cardBitmap--handler-2--" + cardBitmap);
                    user_img.setVisibility(View.VISIBLE);
                    user_card_img.setVisibility(View.GONE);
                }
            }
        }

    };

    /**
     * 按尺寸压缩图片
     */
    private Bitmap compressBySize(String pathName, int targetWidth,
                                  int targetHeight) {
        // Two-pass decode. The first pass reads only the size, and the second decodes with a
        // sample size taken from the larger ratio. Example: 1920x1080 against 480x800 gives ratios
        // 4 and 2, so inSampleSize is 4 and the result is 480x270. For a file that cannot be read,
        // outWidth and outHeight are -1, so both ratios become 0, the sample size stays 1 and the
        // second decode returns null.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;// 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        // With inJustDecodeBounds set, the return value is null and only opts is filled; the
        // bitmap variable is overwritten below.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        // 得到图片的宽，高
        float imgWidth = opts.outWidth;
        float imgHeight = opts.outHeight;
        int widthRatio = (int) Math.ceil(imgWidth / targetWidth);
        int heightRatio = (int) Math.ceil(imgHeight / targetHeight);
        opts.inSampleSize = 1;
        if (widthRatio > 1 || heightRatio > 1) {
            if (widthRatio > heightRatio) {
                opts.inSampleSize = widthRatio;
            } else {
                opts.inSampleSize = heightRatio;
            }
        }
        // 设置好缩放比例后，加载图片进内容；
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathName, opts);
        return bitmap;
    }

    /**
     * The parameter hides the field of the same name; whatever code the caller passes becomes the
     * request code of the camera result.
     */
    private void startCamera(int TYPE_TAKE_PHOTO) throws IOException {
        // 用于保存调用相机拍照后所生成的文件
        dir = new File(Environment.getExternalStorageDirectory(), "imshowimage");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String filename = df.format(new Date());
        currentImageFile = new File(dir, filename + ".jpg");
        if (!currentImageFile.exists()) {
            currentImageFile.createNewFile();
        }
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 指明存储图片或视频的地址URI
        camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentImageFile));
        startActivityForResult(camera, TYPE_TAKE_PHOTO); // 启动带有返回值的调用

    }

    /**
     * With i equal to 1 the camera opens and with 2 the album. Without the permissions in
     * MyApplications.permissions, only the request is shown. The user then taps the button again,
     * since i is not stored.
     */
    private void getPermission(int i){
        if (EasyPermissions.hasPermissions(this, MyApplications.permissions)){
            // 有权限，调用照相机拍照
            if (i == 1) {
                goCamera();
            }else if(i == 2){
                goPhotoAlbum();
            }
        }else {
            // 没有权限，申请权限。
            EasyPermissions.requestPermissions(this, "需要获取您的相册、照相使用权限", 1, MyApplications.permissions);
        }
    }

    // 拍照
    private void goCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, "com.alsania.imshow.fileprovider", cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else {
            uri = Uri.fromFile(cameraSavePath);
        }
        // With EXTRA_OUTPUT the camera writes the full-size photo into cameraSavePath instead of
        // returning a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CODE_TAKE_PHOTO);
    }

    //相册
    private void goPhotoAlbum(){
        // ACTION_PICK with an image type lets the user choose one picture; its Uri comes back in
        // onActivityResult under RESULT_LOAD_IMAGE.
        Intent intent = new Intent();
        // 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_PICK);
        // 取得相对应的资料后，并返回到调用这个Intent内容组件的onActivityResult
        intent.setType("image/*");
        startActivityForResult(intent, RESULT_LOAD_IMAGE);
    }

    /**
     * 6.0运行时权限处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to EasyPermissions, which handles callbacks for this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 处理返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both camera branches point at cameraSavePath: from API 24 the File is used directly, and
        // before that the path is read back from the file Uri.
        if (requestCode == CODE_TAKE_PHOTO && resultCode == RESULT_OK) {//拍照返回
            String photoPath;
            if (Build.VERSION.SDK_INT >= 24) {
                photoPath = String.valueOf(cameraSavePath);
            } else {
                photoPath = uri.getEncodedPath();
            }

            Log.d("拍照返回图片路径:", photoPath);

            // Scales the photo to fit about 480x800 before it is re-encoded and uploaded.
            Bitmap bitmap = compressBySize(photoPath, 480, 800);

            // The copy goes into imshowPic because the submit methods take the upload name from
            // the text after "imshowPic/".
            File dir = new File(Environment.getExternalStorageDirectory(), "imshowPic");
               if (!dir.exists()) {
            dir.mkdirs();
           }
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            filename = df.format(new Date());

            myPicFile = new File(dir, filename + ".jpg");
            if (!myPicFile.exists()) {
                try {
                    myPicFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // 保存图片
                saveFile(bitmap, myPicFile.getAbsolutePath(), filename);
                System.out.println("bitmap:----------------------"+ bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {////相册返回
            // 通过内容解析者查询路径
            String photoPath = getPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
            // The path is null where the album's answer has no file behind it.
            Log.d("相册返回图片路径:", String.valueOf(photoPath));

            // The album result goes through the same scale, copy and save steps as the camera
            // result.
            Bitmap bitmap = compressBySize(photoPath, 480, 800);

            File dir = new File(Environment.getExternalStorageDirectory(), "imshowPic");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            filename = df.format(new Date());

            myPicFile = new File(dir, filename + ".jpg");
            if (!myPicFile.exists()) {
                try {
                    myPicFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // 保存图片
                saveFile(bitmap, myPicFile.getAbsolutePath(), filename);
            } catch (IOException e) {
                e.printStackTrace();
            }

            }

        // Passing the result on to the superclass lets fragments and library helpers receive their
        // own results.
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void saveFile(Bitmap bitmap, String filePath, String filename) throws IOException {
        // A picture that cannot be read leaves the card's photo as it was.
        if (bitmap == null) {
            return;
        }

        // imgUrl is set before writing, so if the write throws, imgUrl still names this path.
        imgUrl = filePath;//图片地址路径
        File testFile = new File(filePath);
        if (!testFile.exists()) {
            testFile.createNewFile();
        }
        myCaptureFile = new File(filePath);
        System.out.println("------filePath==" + filePath);

        // Re-encodes as JPEG at quality 80, overwriting whatever the file held.
        BufferedOutputStream bos = new BufferedOutputStream(
                new FileOutputStream(myCaptureFile));
        // 采用压缩转档方法
        // 設定保存參數，轉檔壓縮格式
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        // 調用flush()方法
        bos.flush();
        // 結束OutputStream
        bos.close();

        System.out.println("保存后的图片：==========" + myCaptureFile);
        //这里生成了图片
        if (myCaptureFile.exists()) {

            setImgBitMap = BitmapFactory.decodeFile(filePath);
            System.out.println("bitmapToBase64:" + bm);
            user_img.setVisibility(View.GONE);
            user_card_img.setVisibility(View.VISIBLE);

            user_card_img.setImageBitmap(setImgBitMap);
        }
    }

    /**
     * 检查所需的运行时权限，没有则申请
     */
    private void initUserPermission() {
        // Each permission is checked and requested on its own with its own request code; a flag is
        // only set when the permission is already granted at this point.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            Log.e("我已有权限", "已有权限");
            flag = true;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, WRITE_EXTERNAL_STORAGE_REQUEST_INTERNET);
        } else {
            Log.e("我已有权限", "已有权限");
            flag1 = true;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, WRITE_EXTERNAL_STORAGE_REQUEST);
        } else {
            Log.e("我已有权限", "已有权限");
            flag2 = true;
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, READ_EXTERNAL_STORAGE_REQUEST);
        } else {
            Log.e("我已有权限", "已有权限");
            flag3 = true;
        }
    }

    //显示popupwindow
    private void showPopupWindow() {
        // Builds a new popup on every call. The fourth constructor argument makes it focusable,
        // which together with setOutsideTouchable lets a touch outside close it. Its three buttons
        // route to onClick like the page's own views.
        View contentView = View.inflate(getApplicationContext(), R.layout.popwindow2, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        Button takePhoto = contentView.findViewById(R.id.paimimgp2);
        Button cancel = contentView.findViewById(R.id.cancel2);
        Button choosePhoto = contentView.findViewById(R.id.choseimg2);

        takePhoto.setOnClickListener(this);
        cancel.setOnClickListener(this);
        choosePhoto.setOnClickListener(this);
        // Anchored to the window's decor view with Gravity.BOTTOM, so the menu appears along the
        // bottom edge of the screen.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}

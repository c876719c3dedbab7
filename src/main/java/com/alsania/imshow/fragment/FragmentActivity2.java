/*
 * A fragment that lists the user's cards from the server one page at a time, with a separate
 * search list, deletion by long press, and adding a card by photo or by hand. Each network
 * callback parses JSON on a worker thread and posts list changes to the main-thread handler. It
 * then sends a message whose code picks the handler branch: 100 rebuilds the main adapter, 200
 * rebuilds the search adapter and 400 reports a delete. The fields requestType, type,
 * deletePosition and isLoadMoreData are shared by the request methods, the listeners and the
 * handler. A photo goes through goCamera, onActivityResult, compressBySize and saveFile, then
 * initBitMapData uploads it and opens the edit screen with the server's reply.
 */
package com.alsania.imshow.fragment;

import android.Manifest;
import android.app.Activity;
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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alsania.imshow.MyApplications;
import com.alsania.imshow.R;
import com.alsania.imshow.activity.EditMyCarinfoActivity;
import com.alsania.imshow.activity.MyCardinfo;
import com.alsania.imshow.utils.MyRefreshListView;
import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Both popups and the three fragment views use this fragment as their click listener, so onClick
 * tells them apart by view id.
 */
public class FragmentActivity2 extends Fragment implements View.OnClickListener {

    private View root;
    private TextView add;
    /**
     * Set only by startCamera, which gives the camera its output file.
     */
    private File currentImageFile = null;
    private PopupWindow popupWindow;
    private PopupWindow deletePopupWindow;
    /**
     * These four flags are set to true by initUserPermission for each permission that is already
     * granted.
     */
    private boolean flag = false;
    private boolean flag1 = false;
    private boolean flag2 = false;
    private boolean flag3 = false;
    /**
     * Of the request codes, only CODE_TAKE_PHOTO is matched in onActivityResult.
     */
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1; // 相機相關授权回调
    private final int WRITE_EXTERNAL_STORAGE_REQUEST_INTERNET = 2; // 互聯網
    private final int WRITE_EXTERNAL_STORAGE_REQUEST = 3; // 相冊相關授权回调
    private final int READ_EXTERNAL_STORAGE_REQUEST = 4; // 读取SD卡的权限
    private final int TYPE_TAKE_PHOTO = 5;
    private final int CODE_TAKE_PHOTO = 6; // 打开相机并拍摄照片
    private final int RESULT_LOAD_IMAGE = 7;
    /**
     * Set once for each view creation, to a file named with the current milliseconds in the
     * external storage root. goCamera has the camera write here and onActivityResult reads it
     * back.
     */
    File cameraSavePath;
    /**
     * Kept so that onActivityResult can recover the photo path on releases before N.
     */
    private Uri uri;
    private File dir;
    private File myPicFile;
    private String filename;
    private File myCaptureFile;
    private MyRefreshListView show_list;
    /**
     * The cards array and raw body from the most recent main-list response.
     */
    private JSONArray cards;
    private String cardsJson;
    /**
     * Overwritten by showListViewAdapte.getView with the entry of whichever row was drawn last.
     */
    private Object item;
    private EditText search_EditText;
    private ImageView searchEliminate;
    private TextView search_cancel;
    private ListView searchCard;
    private JSONArray searchCards;
    private String searchJson;
    /**
     * 1 while the main list is visible, 2 while the search list is visible. deleteCard and the 400
     * branch use it to pick a list.
     */
    private int type = 0;
    private String userDesc;
    private MySearchListViewAdapet mySearchListViewAdapet;
    /**
     * The page the next load-more asks for. Page 1 comes from initData or getData, so this starts
     * at 2. It goes up by one after each load-more response and is reset to 2 by a refresh or a
     * delete.
     */
    private int LoadMorePageNo = 2;
    private int isLoadMoreData = 0;//判断是否点击加载更多0表示初始值，1.是点击加载更多，2.表示下拉刷新，3.表示点击搜索
    /**
     * Each entry is one card as a JSON string. showListViewAdapte reads these and they are parsed
     * again on every draw.
     */
    private ArrayList arrayList = new ArrayList();
    /**
     * Row count taken just before a load-more, so the 100 branch can scroll back to where the old
     * rows ended.
     */
    private int size;
    /**
     * Search results, stored as JSON strings in the same form as arrayList.
     */
    private ArrayList searchList = new ArrayList();
    private showListViewAdapte showListViewAdapte;
    private ArrayList arr;
    /**
     * List index of the row last long-pressed, already corrected for the header row.
     */
    private int deletePosition;
    /**
     * Bound to the looper of the thread that creates the fragment. Every list change and adapter
     * update in this class runs here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 100 builds a new adapter and sets both listeners each time. After a load-more
            // from 10 rows, setSelection(9) keeps the end of the old rows in view instead of
            // jumping back to the top.
            if (msg.what == 100) {
                showListViewAdapte = new showListViewAdapte(arrayList);
                show_list.setAdapter(showListViewAdapte);
                show_list.setOnItemClickListener(new MyShowCardListOnItem());
                show_list.setOnItemLongClickListener(new MyShowCardListOnItemLong());
                if (isLoadMoreData == 1) {//点击加载更多之后，
                    show_list.setSelection(size - 1);
                }
                showListViewAdapte.notifyDataSetChanged();
                show_list.restTop();//刷新后隐藏头布局
                show_list.resviewFoot();//加载更多后隐藏低布局
            } else if (msg.what == 200) {
                mySearchListViewAdapet = new MySearchListViewAdapet(searchList);
                searchCard.setAdapter(mySearchListViewAdapet);
                searchCard.setOnItemLongClickListener(new MyShowCardListOnItemLong());
                searchCard.setOnItemClickListener(new MyShowCardListOnItem());
            } else if (msg.what == 400) {
                System.out.println("333333333333333333333");
                if (status.equals("0")) {
                    MyToast.getToast(getActivity(), "删除成功！");
                    // type is read when the message arrives, not when the delete was sent. It
                    // picks which list loses the row at deletePosition.
                    if (type == 1) {
                        arrayList.remove(deletePosition);
                        showListViewAdapte.notifyDataSetChanged();
                    } else if (type == 2) {
                        searchList.remove(deletePosition);
                        mySearchListViewAdapet.notifyDataSetChanged();
                    }
                } else {
                    MyToast.getToast(getActivity(), "删除失败,请重试！");
                }
            } else if (msg.what == 500) {
                showListViewAdapte.notifyDataSetChanged();
                show_list.resviewFoot();//加载更多后隐藏低布局
            }
        }
    };
    /**
     * A fixed value, so a search started from the keyboard always takes the 200 path in initData.
     */
    private int searchType = 200;
    private String searchWord = "";  //用户输入的搜索内容
    /**
     * Written only by the delete response and read by the 400 branch.
     */
    private String status;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The name is made once per view, so every photo taken while this view lives reuses this
        // path.
        cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
        root = inflater.inflate(R.layout.fragment2, container, false);
        show_list = root.findViewById(R.id.mp_listView);
        show_list.setVisibility(View.VISIBLE);
        // A pull-down reloads page 1 and resets the page counter. Scrolling to the footer asks for
        // LoadMorePageNo.
        show_list.reFreshListView(new MyRefreshListView.MyReFreshListViewListener() {
            @Override
            public void Refresh() {
                getData(100);
                LoadMorePageNo = 2;
            }
            @Override
            public void LoadMore() {
                LoadMoreData(LoadMorePageNo);
            }
        });
        // The main list is shown first, so deletes and clicks refer to arrayList until text is
        // typed.
        type = 1;
        searchCard = root.findViewById(R.id.searchCard);
        searchCard.setVisibility(View.GONE);

        // Loads page 1 of the main list. searchWord is still empty at this point, so it is not
        // filtered.
        initData(100);
        search_EditText = root.findViewById(R.id.search_EditText);
        searchEliminate = root.findViewById(R.id.search_Eliminate);
        search_cancel = root.findViewById(R.id.search_cancel);
        add = root.findViewById(R.id.add);
        searchEliminate.setOnClickListener(this);
        search_cancel.setOnClickListener(this);
        add.setOnClickListener(this);

        // Non-empty text switches to the search list and sets type to 2. Clearing the text only
        // hides the clear icon, because the main list comes back only through search_cancel.
        search_EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    show_list.setVisibility(View.GONE);
                    searchCard.setVisibility(View.VISIBLE);
                    type = 2;
                    search_cancel.setVisibility(View.VISIBLE);
                    add.setVisibility(View.GONE);
                    searchEliminate.setVisibility(View.VISIBLE);
                } else {
                    searchEliminate.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // A search runs only on the keyboard's action key, not while the user types. Returning
        // false lets the default action handling go on as well.
        search_EditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchText = search_EditText.getText().toString();
                if (searchText != null && !searchText.equals("")) {
                    System.out.println("------search_EditText-----" + searchText);
                    searchWord = searchText;
                    // searchType is 200, so the response fills searchList and posts message 200.
                    initData(searchType);
                } else {
                    MyToast.getToast(getActivity(), "搜索内容不能为空！");
                }
                return false;
            }
        });

        //加入页面管理
        PublicWay.activityList.add(getActivity());

        return root;
    }

    /**
     * isLoadMoreData 3 keeps the 100 branch from scrolling after a full reload.
     */
    private void initData(int flag) {
        isLoadMoreData = 3;
        System.out.println("1014--------------------");
        // requestType is one shared field. The callbacks read it when the response arrives, so a
        // request started later changes how an earlier response is parsed and which message it
        // posts.
        requestType = flag;
        // Asks for page 1 with pageSize rows, filtered by whatever searchWord holds now.
        OkHttpUtils.post()
                .url(utils.HTTP + utils.CardClip)
                .addParams("rd_session", utils.getString(getActivity(), "session"))
                .addParams("pageNo", "1")
                .addParams("pageSize", pageSize + "")
                .addParams("searchWord", searchWord)//搜索字段
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // 200 fills searchList and 100 fills arrayList, each replacing its
                        // contents. Any other flag parses nothing but still posts its value as the
                        // message.
                        if (requestType == 200) {
                            searchJson = response.body().string();
                            JSONObject jsonObject = new JSONObject(searchJson);
                            searchCards = jsonObject.getJSONArray("cards");
                            setSearchList(searchCards);
                        } else if (requestType == 100) {
                            cardsJson = response.body().string();
                            JSONObject jsonObject = new JSONObject(cardsJson);
                            cards = jsonObject.getJSONArray("cards");
                            setArrayList(cards);
                        }
                        Message message = new Message();
                        message.what = requestType;
                        handler.sendMessage(message);
                        // The search word is cleared after each response, so a later call to
                        // initData sends an empty searchWord unless searchWord is set again.
                        searchWord = "";  //用户输入的搜索内容
                        return null;
                    }

                    // On failure, neither list changes and no message is posted.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });


    }

    /**
     * Works like initData but never filters and only parses 100 responses. The pull-to-refresh and
     * the reload after a delete use it.
     */
    private void getData(int flag) {
        isLoadMoreData = 2;
        requestType = flag;
        OkHttpUtils.post()
                .url(utils.HTTP + utils.CardClip)
                .addParams("rd_session", utils.getString(getActivity(), "session"))
                .addParams("pageNo", "1")
                .addParams("pageSize", pageSize + "")
                .addParams("searchWord", "")//搜索字段
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        if (requestType == 100) {
                            cardsJson = response.body().string();
                            JSONObject jsonObject = new JSONObject(cardsJson);
                            cards = jsonObject.getJSONArray("cards");
                            setArrayList(cards);
                        }
                        Message message = new Message();
                        message.what = requestType;
                        handler.sendMessage(message);
                        searchWord = "";  //用户输入的搜索内容
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        show_list.restTop();//刷新失败也隐藏头布局
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });


    }

    @Override
    public void onClick(View v) {
        // The same listener serves the main views and the buttons inside both popups, and each
        // popup is dismissed before its action runs.
        switch (v.getId()) {
            case R.id.add:
                showPopupWindow();
                break;
            case R.id.paimimgp1:
                popupWindow.dismiss();
                getPermission();
                break;
            case R.id.choseimg1:
                popupWindow.dismiss();
                startActivity(new Intent(getActivity(), EditMyCarinfoActivity.class));
                break;
            case R.id.cancel1:
                popupWindow.dismiss();
                break;
            case R.id.deletcard:
                deletePopupWindow.dismiss();
                // Deletes the row from the last long press in whichever list type marks as
                // visible. deleteCard throws if the stored entry is not valid JSON.
                try {
                    deleteCard(deletePosition, type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.canceldelet:
                deletePopupWindow.dismiss();
                break;
            // Back to the main list. setText("") also fires the text watcher. searchList keeps its
            // results until the next search.
            case R.id.search_cancel:
                type = 1;
                search_EditText.setText("");
                searchEliminate.setVisibility(View.GONE);
                search_cancel.setVisibility(View.GONE);
                add.setVisibility(View.VISIBLE);
                show_list.setVisibility(View.VISIBLE);
                searchCard.setVisibility(View.GONE);
                break;
            case R.id.search_Eliminate:
                search_EditText.setText("");
                break;
        }
    }

    /**
     * If every permission in MyApplications.permissions is already held, the camera opens at once.
     * Otherwise a request with a rationale is made with code 1, and this call does not open the
     * camera.
     */
    void getPermission() { /* 检查是否有权限，有权限直接启动相机 */
        if (EasyPermissions.hasPermissions(getActivity(), MyApplications.permissions)) {
            goCamera();
        } else {
            EasyPermissions.requestPermissions(this, "需要获取您的相册、照相使用权限", 1, MyApplications.permissions);
        }
    }

    private void goCamera() { /* 启动相机 */
        // EXTRA_OUTPUT makes the camera write the full image to uri instead of returning a
        // thumbnail in the result Intent.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/*  7.0调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider */
            // The authority must match a FileProvider declared in the manifest. The read grant
            // lets the camera app use the content URI.
            uri = FileProvider.getUriForFile(getActivity(), "com.alsania.imshow.fileprovider", cameraSavePath);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraSavePath);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CODE_TAKE_PHOTO);
    }

    /**
     * Passes the results to EasyPermissions, which dispatches them for this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*
         拍照返回 CODE_TAKE_PHOTO
        * */
        switch (requestCode) {
            case CODE_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    String photoPath = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {/*  7.0调用系统相机拍照不再允许使用Uri方式，应该替换为FileProvider*/
                        // Both branches name the file in cameraSavePath. Before N the uri was
                        // built from that file, so its path is the file path.
                        photoPath = String.valueOf(cameraSavePath);
                    } else {
                        photoPath = uri.getEncodedPath();
                    }
                    Log.d("拍照返回图片路径:", photoPath);
                    // The photo is decoded at reduced size to roughly fit 480 by 800 before it is
                    // written out again.
                    Bitmap bitmap = compressBySize(photoPath, 480, 800);//压缩比例
                    // This local dir hides the field of the same name, so the field keeps whatever
                    // startCamera set.
                    File dir = new File(Environment.getExternalStorageDirectory(), "imshowPic");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Names have one-second resolution. Two photos saved within the same second
                    // map to one file, and the second overwrites the first.
                    filename = df.format(new Date());

                    myPicFile = new File(dir, filename + ".jpg");
                    // 如果图片不存在，生成一个新的文件
                    if (!myPicFile.exists()) {
                        try {
                            // 在指定的文件夹中创建文件
                            myPicFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        saveFile(bitmap, myPicFile.getAbsolutePath(), filename);
                        System.out.println("bitmap:----------------------" + bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                break;
        }
        // Lets the superclass see every result, including the ones not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Makes the folder and an empty file first, then has the camera fill that file through a file
     * URI. The caller supplies the request code that comes back in onActivityResult.
     */
    private void startCamera(int REQUEST_CODE) throws IOException {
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
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // 指定图片的输出地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(currentImageFile));
        startActivityForResult(intent, REQUEST_CODE);
    }

    private void showPopupWindow() {
        // Builds a new popup each time it is opened, so popupWindow always refers to the latest
        // one for onClick to dismiss.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popwindow1, null);
        // 设置PopupWindow的View
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(contentView);

        Button takePhoto = contentView.findViewById(R.id.paimimgp1);
        Button cancel = contentView.findViewById(R.id.cancel1);
        Button byHand = contentView.findViewById(R.id.choseimg1);
        takePhoto.setOnClickListener(this);
        cancel.setOnClickListener(this);
        byHand.setOnClickListener(this);
        View rootview = LayoutInflater.from(getContext()).inflate(R.layout.activity_main, null);
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each of the four checks runs on its own. A missing permission starts a separate request with
     * its own code, and one already granted sets its flag.
     */
    private void initUserPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        } else {
            Log.e("我已有权限", "已有权限");
            flag = true;
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, WRITE_EXTERNAL_STORAGE_REQUEST_INTERNET);
        } else {
            Log.e("我已有权限", "已有权限");
            flag1 = true;
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, WRITE_EXTERNAL_STORAGE_REQUEST);
        } else {
            Log.e("我已有权限", "已有权限");
            flag2 = true;
        }

        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, READ_EXTERNAL_STORAGE_REQUEST);
        } else {
            Log.e("我已有权限", "已有权限");
            flag3 = true;
        }
    }

    /**
     * The first decode reads only the size. For example, a 3000 by 4000 photo against 480 by 800
     * gives ratios ceil(6.25)=7 and ceil(5)=5, so inSampleSize is 7. The decoder may round that
     * down to a power of two, here 4, for a 750 by 1000 bitmap. If the file can't be decoded, the
     * result is null.
     */
    private Bitmap compressBySize(String pathName, int targetWidth,
                                  int targetHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; // 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        BitmapFactory.decodeFile(pathName, opts);
        // 得到图片的宽，高
        int imgWidth = opts.outWidth;
        int imgHeight = opts.outHeight;
        // 分别计算图片宽，高与目标宽，高的相比例；取较大者；
        int widthRatio = (int) Math.ceil(imgWidth / (float) targetWidth);
        int heightRatio = (int) Math.ceil(imgHeight / (float) targetHeight);
        // 设置Options的inSampleSize =较大者
        opts.inSampleSize = 1;
        // If both ratios are 1 or less the image already fits, and it is decoded at full size.
        if (widthRatio > 1 || heightRatio > 1) {
            if (widthRatio > heightRatio) {
                opts.inSampleSize = widthRatio;
            } else {
                opts.inSampleSize = heightRatio;
            }
        }
        /* 设置Options完毕，重设inJustDecodeBounds=false，正式压缩 */
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG at quality 80, overwriting the file, then uploads it through
     * initBitMapData only if the file exists afterwards.
     */
    private void saveFile(Bitmap bm, String filePath, String filename) throws IOException {
        File testFile = new File(filePath);
        if (!testFile.exists()) {
            testFile.createNewFile();
        }
        myCaptureFile = new File(filePath);

        System.out.println("------filePath==" + filePath);

        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();
        System.out.println("保存后的图片：==========" + myCaptureFile);
        if (myCaptureFile.exists()) {
            BitmapFactory.decodeFile(filePath);
            initBitMapData(myCaptureFile, filePath);
        }

    }

    /**
     * Returns null for a null bitmap or when compression throws. Otherwise it returns the JPEG at
     * quality 100 in Base64 DEFAULT form, which breaks lines every 76 characters.
     */
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The second parameter holds the file path, which is logged and later passed to the edit
     * screen. The file is sent as a multipart part named "base64Image".
     */
    private void initBitMapData(final File imageFile, final String filename) {
        File file = new File(filename);
        if (file.exists()) {
            System.out.println("11111111111111");
        } else {
            System.out.println("2222222222222222");
        }
        System.out.println("************:" + utils.HTTP + utils.photoDistinguish);
        OkHttpUtils.post().url(utils.HTTP + utils.photoDistinguish)
                .addParams("rd_session", utils.getString(getContext(), "session"))
                .addFile("base64Image", "filename.jpg", imageFile)
                .build()
                .execute(new Callback() {


                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Runs on the worker thread. The body must be a JSON object with an "addr"
                        // key, or getString throws before the edit screen opens.
                        String body = response.body().string();
                        System.out.println("Response======1=======:" + body);
                        JSONObject obj = new JSONObject(body);
                        System.out.println("obj.get():====" + obj.getString("addr"));
                        Intent intent = new Intent(getContext(), EditMyCarinfoActivity.class);
                        // The edit screen receives the raw reply and the saved file's path.
                        intent.putExtra("userdata", body);
                        intent.putExtra("BITMAP", filename);
                        startActivity(intent);
                        return null;
                    }

                    // An upload failure is dropped silently and no screen opens.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });


    }

    /**
     * type picks the list that position indexes. The entry must be JSON with an "id", and that id
     * is sent as card.id. The int id parameter inside the callback hides this final id.
     */
    private void deleteCard(int position, int type) throws JSONException {
        String data = null;
        System.out.println("------deleteCard-------" + position);
        if (type == 1) {
            data = (String) arrayList.get(position);
        } else if (type == 2) {
            data = (String) searchList.get(position);
        }
        JSONObject jsonObject = new JSONObject(data);
        System.out.println("deleteCard------jsonObject" + jsonObject);
        final String id = jsonObject.getString("id");

        OkHttpUtils.get()//
                .url(utils.HTTP + utils.DeletCard)//
                .addParams("rd_session", utils.getString(getActivity(), "session"))
                .addParams("card.id", id)
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        String result = response.body().string();

                        JSONObject object = new JSONObject(result);
                        // The 400 message goes out before getData(100), so the row is removed
                        // locally first and page 1 then replaces the list.
                        status = object.getString("status");
                        Message message = new Message();
                        message.what = 400;
                        handler.sendMessage(message);

                        getData(100);
                        // As after a pull-to-refresh, the next load-more has to ask for page 2
                        // again.
                        LoadMorePageNo = 2;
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

    /**
     * getItem and getItemId return fixed values, so the click listeners look rows up in the lists
     * themselves.
     */
    class showListViewAdapte extends BaseAdapter {
        public showListViewAdapte(ArrayList array) {
            // Stores into the outer field arr, not into a field of the adapter, so the item
            // listener reads whatever list the newest adapter was given.
            arr = array;
        }

        @Override
        public int getCount() {
            return arr.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHold viewHold = null;
            // The first draw of a row view inflates it and keeps its four TextViews in a ViewHold
            // tag, and later draws reuse them.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_card_lv, null);
                viewHold = new ViewHold();
                viewHold.lvid = convertView.findViewById(R.id.lv_id);
                viewHold.lvname = convertView.findViewById(R.id.user_name);
                viewHold.lvtile = convertView.findViewById(R.id.user_tile);
                viewHold.lvgongsi = convertView.findViewById(R.id.gongsi);
                convertView.setTag(viewHold);

            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            item = arr.get(position);
            JSONObject jsonObject = null;
            try {
                // Every draw parses the stored string. If "name", "title" or "comp" is missing,
                // filling stops at that field, so a reused view can keep text from an earlier row.
                jsonObject = new JSONObject(String.valueOf(item));
                // Rows are numbered from 1 by position, not by card id.
                viewHold.lvid.setText("" + (position + 1));
                viewHold.lvname.setText(jsonObject.getString("name"));
                viewHold.lvtile.setText(jsonObject.getString("title"));
                viewHold.lvgongsi.setText(jsonObject.getString("comp"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private void setArrayList(final JSONArray cards) {
        // The adapters read these lists during layout, so they change on the main thread,
        // in order before the message that the answer posts next.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Clears first, so each response replaces the list. An empty array leaves the list
                // empty.
                arrayList.clear();
                if (cards.length() > 0) {
                    for (int i = 0; i < cards.length(); i++) {
                        try {
                            arrayList.add(cards.get(i).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void setSearchList(final JSONArray searchCards) {
        // On the main thread, as in setArrayList.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Same replace-then-fill as setArrayList, but for the search list.
                searchList.clear();
                if (searchCards.length() > 0) {
                    for (int i = 0; i < searchCards.length(); i++) {
                        try {
                            searchList.add(searchCards.get(i).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    class MySearchListViewAdapet extends BaseAdapter {

        /**
         * Unlike showListViewAdapte, this adapter keeps its own reference to the list it was
         * given.
         */
        private ArrayList array;

        public MySearchListViewAdapet(ArrayList searchCards) {
            array = searchCards;
        }

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHold viewHold = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_card_lv, null);
                viewHold = new ViewHold();
                viewHold.lvid = convertView.findViewById(R.id.lv_id);
                viewHold.lvname = convertView.findViewById(R.id.user_name);
                viewHold.lvtile = convertView.findViewById(R.id.user_tile);
                viewHold.lvgongsi = convertView.findViewById(R.id.gongsi);
                convertView.setTag(viewHold);

            } else {
                viewHold = (ViewHold) convertView.getTag();
            }

            // Parsed and shown the same way as the main list's rows.
            Object item = array.get(position);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(String.valueOf(item));
                viewHold.lvid.setText("" + (position + 1));
                viewHold.lvname.setText(jsonObject.getString("name"));
                viewHold.lvtile.setText(jsonObject.getString("title"));
                viewHold.lvgongsi.setText(jsonObject.getString("comp"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    /**
     * Holds the four text views of one row layout so that getView doesn't look them up again.
     */
    class ViewHold {
        public TextView lvname;
        public TextView lvtile;
        public TextView lvgongsi;
        public TextView lvid;
    }

    //lv监听器
    class MyShowCardListOnItem implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A search result is read from searchList, a main-list row from arr. The main list's
            // header row comes first, so its positions are one above the list index; the search
            // list has none. The entry must parse as JSON and have an "id".
            ArrayList list = parent == searchCard ? searchList : arr;
            // getHeaderViewsCount gives the number of rows to subtract for each kind of list.
            int index = position - ((ListView) parent).getHeaderViewsCount();
            System.out.println("----position-------" + position + "-----" + list.get(index).toString());
            // Stored in userDesc, the tapped entry must parse as JSON with an "id", which
            // MyCardinfo receives as cardId.
            userDesc = list.get(index).toString();
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(userDesc);
                String cardId = jsonObject.getString("id");
                Intent intent = new Intent(getActivity(), MyCardinfo.class);
                intent.putExtra("cardId", cardId);
                startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class MyShowCardListOnItemLong implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // In the main list the adapter position is one higher than the list index, for the
            // header row, so that is taken off before indexing arrayList; the search list has no
            // header. deleteCard and the 400 branch both reuse this value.
            deletePosition = position - ((ListView) parent).getHeaderViewsCount();
            // The popup's delete button then calls deleteCard with this position.
            deleteShowWindow();
            return true;
        }
    }

    //删除名片弹框
    private void deleteShowWindow() {
        // Built fresh on each long press, so deletePopupWindow always refers to the one onClick
        // must dismiss.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.popwindow3, null);
        // 设置PopupWindow的View
        deletePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        deletePopupWindow.setContentView(contentView);

        Button delete = contentView.findViewById(R.id.deletcard);
        Button cancel = contentView.findViewById(R.id.canceldelet);
        delete.setOnClickListener(this);
        cancel.setOnClickListener(this);
        View rootview = LayoutInflater.from(getContext()).inflate(R.layout.activity_main, null);
        deletePopupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
    }

    private void LoadMoreData(int pageNo) {
        // The row count before appending, used by the 100 branch to scroll.
        size = arrayList.size();
        isLoadMoreData = 1;
        requestType = 100;
        // pageSize is 10, as in getData, so page n covers rows 10(n-1)+1 to 10n.
        OkHttpUtils.post()
                .url(utils.HTTP + utils.CardClip)
                .addParams("rd_session", utils.getString(getActivity(), "session"))
                .addParams("pageNo", pageNo + "")
                .addParams("pageSize", pageSize + "")
                .addParams("searchWord", "")//搜索字段
                .build()
                .execute(new Callback() {

                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // Cards are appended only if requestType is still 100, as set here;
                        // a request started later changes how this response is parsed.
                        if (requestType == 100) {
                            cardsJson = response.body().string();
                            JSONObject jsonObject = new JSONObject(cardsJson);
                            cards = jsonObject.getJSONArray("cards");
                            addArrayList(cards);
                        }
                        Message message = new Message();
                        message.what = requestType;
                        handler.sendMessage(message);
                        // The page counter moves on after every response that gets this far, even
                        // one not appended because requestType changed. Two load-mores ask for
                        // pages 2 and 3.
                        LoadMorePageNo++;
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        show_list.resviewFoot();//加载失败也隐藏低布局
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });
    }

    /**
     * Written just before each list request and read in its callback.
     */
    private int requestType;//请求类型：100为名片列表，200为搜索
    private int pageNo = 1;
    /**
     * Sent with every list request. A load-more for page n asks for rows 10(n-1)+1 to 10n.
     */
    private int pageSize = 10;

    /**
     * Appends without clearing, on the main thread, before the 100 message that rebuilds the
     * adapter.
     */
    private void addArrayList(final JSONArray cards) {
        // On the main thread, as in setArrayList.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cards.length() > 0) {
                    for (int i = 0; i < cards.length(); i++) {
                        try {
                            arrayList.add(cards.get(i).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

}

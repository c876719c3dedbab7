/*
 * Shows a paged list of transaction records from utils.HTTP + utils.TransactionDetail, sent with
 * the stored "session" value. initData fetches page 1 and replaces the list; LoadMoreData fetches
 * page pageNo and appends to it. Each network callback stores the body in a field (json or
 * moreData) and posts message 1 or 2 to handler, which parses it and updates the views. The
 * bill_rl overlay, showing either a progress bar or retry text, covers the list until page 1
 * succeeds. Each row is kept as JSON text and parsed again whenever it is drawn.
 */
package com.alsania.imshow.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsania.imshow.R;
import com.alsania.imshow.utils.MyRefreshListView;
import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillDetailActivity extends AppCompatActivity {
    private MyRefreshListView bill_lv;
    private RelativeLayout bill_rl;
    private TextView reloadData_tv,reloadData;
    private ProgressBar bill_pr;
    private MyBillDetailAdapte myBillDetailAdapte;
    private JSONObject jsonObject;
    /**
     * Raw reply bodies passed from the network callback to handler: message 1 reads json, message
     * 2 reads moreData.
     */
    private String json,moreData;
    private JSONArray jsonArray;
    /**
     * Next page for load-more to request; page 1 always comes from initData. It grows only when a
     * page returns at least one row.
     */
    private int pageNo = 2;
    /**
     * Text of the row that getView most recently parsed.
     */
    private String transactions, row;
    private  int pageSize = 10;
    /**
     * Each entry is one transaction as JSON text. The adapter keeps this same list object, so
     * clearing or appending here changes what it shows.
     */
    private ArrayList arrayList = new ArrayList();
    private View viewBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        utils.IsRd_Session(this);
        initView();
        initData();
    }

    private void initData() {
        // This state shows the overlay with the progress bar and hides the retry text. It is used
        // on create, on a retry tap and on pull-to-refresh.
        bill_rl.setVisibility(View.VISIBLE);
        reloadData_tv.setVisibility(View.GONE);
        bill_pr.setVisibility(View.VISIBLE);
        reloadData.setVisibility(View.VISIBLE);
        OkHttpUtils.get()
                .url(utils.HTTP + utils.TransactionDetail)
                .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                .addParams("pageNo", "1")
                .addParams("pageSize", pageSize + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // The body is read here and handed to handler, so the views change only in
                        // handleMessage. This returns null, so onResponse receives null.
                        json = response.body().string();
                        System.out.println("-----parseNetworkResponse------" + json);
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        System.out.println("===onError===e========" + e);
                        // No answer at all fails as a reply without "transactions" does.
                        bill_rl.setVisibility(View.VISIBLE);
                        reloadData_tv.setVisibility(View.VISIBLE);
                        bill_pr.setVisibility(View.GONE);
                        reloadData.setVisibility(View.GONE);
                        MyToast.getToast(getApplicationContext(), "数据加载失败！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        System.out.println("=======onResponse=======" + response);


                    }
                });
    }

    /**
     * Created in a field initializer while the activity is built on the main thread, so it takes
     * that thread's looper. Message 1 carries page 1; message 2 carries a later page.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    System.out.println("-----------handleMessage---------1");
                    jsonObject = new JSONObject(json);
                    // A reply without "transactions" keeps the overlay but swaps the progress bar
                    // for the retry text.
                    if (!jsonObject.has("transactions")) {
                        System.out.println("不存在该key-----");
                        bill_rl.setVisibility(View.VISIBLE);
                        reloadData_tv.setVisibility(View.VISIBLE);
                        bill_pr.setVisibility(View.GONE);
                        reloadData.setVisibility(View.GONE);
                        MyToast.getToast(getApplicationContext(), "数据加载失败！");
                    } else {
                        transactions = jsonObject.getString("transactions");
                        jsonArray = new JSONArray(transactions);
                        // Page 1 replaces the rows, so a refresh does not duplicate them.
                        arrayList.clear();
                        addArrayList(jsonArray);
                        bill_rl.setVisibility(View.GONE);
                        // Each page-1 load builds a new adapter over the same arrayList.
                        myBillDetailAdapte = new MyBillDetailAdapte(arrayList);
                        bill_lv.setAdapter(myBillDetailAdapte);
                        bill_lv.restTop();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON fails the same way.
                    bill_rl.setVisibility(View.VISIBLE);
                    reloadData_tv.setVisibility(View.VISIBLE);
                    bill_pr.setVisibility(View.GONE);
                    reloadData.setVisibility(View.GONE);
                    MyToast.getToast(getApplicationContext(), "数据加载失败！");
                }
            }
            else if(msg.what==2){
                try {
                    // Unlike message 1, there is no has() check here. A reply without
                    // "transactions" makes getString throw, which lands in the catch block.
                    JSONObject jsonObject2 = new JSONObject(moreData);
                    String tran = jsonObject2.getString("transactions");
                    JSONArray jsonArray = new JSONArray(tran);
                    bill_lv.setSelection(arrayList.size() - 1);
                    // Example: after page 1, pageNo is 2. If page 2 returns 10 rows, the list
                    // holds 20 and pageNo becomes 3. If page 3 then comes back empty, pageNo stays
                    // 3 and a toast says there is no more data.
                    if(jsonArray.length()>0){
                        pageNo++;
                        addArrayList(jsonArray);
                        bill_lv.setSelection(arrayList.size() -1 );
                        myBillDetailAdapte.notifyDataSetChanged();
                    }else {
                        MyToast.getToast(getApplicationContext(),"没有更多数据了！");
                    }
                    // The footer is reset on every outcome here, and also in LoadMoreData's
                    // onError.
                    bill_lv.resviewFoot();
                } catch (JSONException e) {
                    e.printStackTrace();
                    bill_lv.resviewFoot();
                }

            }
        }

    };
    private void LoadMoreData() {
        OkHttpUtils.get()
                .url(utils.HTTP + utils.TransactionDetail)
                .addParams("rd_session", utils.getString(getApplicationContext(), "session"))
                .addParams("pageNo", pageNo+"")
                .addParams("pageSize", pageSize + "")
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response, int id) throws Exception {
                        // This prints the response object; the body text is read on the next line.
                        System.out.println("-----TransactionDetail------" + response);
                        moreData = response.body().string();
                        Message message = new Message();
                        message.what=2;
                        handler.sendMessage(message);
                        return null;
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The footer hides again, so the next scroll to the end asks once more.
                        bill_lv.resviewFoot();
                        MyToast.getToast(getApplicationContext(), "数据加载失败！");
                    }

                    @Override
                    public void onResponse(Object response, int id) {

                    }
                });
    }
    private void initView() {
        bill_rl = findViewById(R.id.bill_rl);
        reloadData_tv = findViewById(R.id.reloadData_tv);
        bill_pr = findViewById(R.id.bill_pr);
        reloadData = findViewById(R.id.reloadData);
        bill_lv = findViewById(R.id.bill_lv);
        bill_rl.setVisibility(View.VISIBLE);
        viewBack = findViewById(R.id.desc_back1);
        // Tapping the retry text runs the whole page-1 load again.
        reloadData_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BillDetailActivity.this.finish();
            }
        });
        bill_lv.reFreshListView(new MyRefreshListView.MyReFreshListViewListener() {
            @Override
            public void Refresh() {
                initData();
                // A refresh reloads page 1, so the next load-more asks for page 2 again.
                pageNo = 2;
            }

            @Override
            public void LoadMore() {
                LoadMoreData();
            }
        });
    }

    /**
     * Appends toString() of each element; for object elements that is their JSON text, which
     * getView parses back. An empty array adds nothing. An exception is only logged, and it stops
     * the loop with the earlier rows kept.
     */
    private void addArrayList(JSONArray arr) {
        if (arr.length() > 0) {
            try {
                for(int i=0;i<arr.length();i++){
                    arrayList.add(arr.get(i).toString());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    class ViewHold{
        public TextView decName,descTime,desCount;
    }
    /**
     * getItem returns null and getItemId returns 0. The rows are read straight from arr by
     * position in getView.
     */
    class MyBillDetailAdapte extends BaseAdapter {
        private ArrayList arr;
        public MyBillDetailAdapte(ArrayList array){
            this.arr=array;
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
           ViewHold viewHold;
            // A view is inflated only when none is offered for reuse. Its holder is stored in the
            // tag, so a reused view skips the findViewById calls.
            if (convertView==null){
               convertView=getLayoutInflater().inflate(R.layout.activity_bill_lv,null);
               viewHold=new ViewHold();
               viewHold.decName= convertView.findViewById(R.id.decName);
               viewHold.descTime= convertView.findViewById(R.id.descTime);
                viewHold.desCount= convertView.findViewById(R.id.desCount);
               convertView.setTag(viewHold);
           }else {

               viewHold= (ViewHold) convertView.getTag();
          }
            try {
                row = arr.get(position).toString();
                // A row lacking "info", "time" or "detail" throws at that key, and the exception
                // is only logged.
                JSONObject jsonO = new JSONObject(row);
                // i is only used in the printed log line.
                int i=position+1;
                System.out.println("iiiiiiiiiiiiiiii:-------"+i);
                viewHold.decName.setText(jsonO.getString("info"));
                viewHold.descTime.setText(jsonO.getString("time"));
                viewHold.desCount.setText(jsonO.getString("detail"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }


    }

}

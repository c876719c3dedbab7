/*
 * Shows one business card, either another person's card named by the cardId extra or the user's
 * own card when the isOwn extra is "true", and lets the user edit, share, dial or open its
 * website. onCreate wires the views, then initData starts the card request. The network callback
 * stores the JSON answer in data and cardData and posts message 100 so the handler fills the text
 * views. It then downloads the card image and posts message 200 to show it. The fields data,
 * cardData, cardId and cardBitmap are written by those callbacks and read later by the handler and
 * the click handlers, so they hold whichever answer arrived last.
 */
package com.alsania.imshow.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.alsania.imshow.MyApplications;
import com.alsania.imshow.R;
import com.alsania.imshow.utils.MyToast;
import com.alsania.imshow.utils.PublicWay;
import com.alsania.imshow.utils.utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCardinfo extends Activity implements View.OnClickListener{

	/**
	 * 我的名片
	 */


	private RelativeLayout phoneCall;
	private Button edit_mycard;
	/**
	 * Filled from the answer's name, title, mobile, email, comp, addr, web, tel and other fields;
	 * uweb and utel also act as tap targets.
	 */
	private TextView uname,urank,uphone,uemial,ucomp,uaddress,uweb,utel,udesc;
	/**
	 * Parsed card answer, written by the request callback and read by the handler for message 100.
	 */
	private JSONObject data;
	/**
	 * ucardimg is the default image shown when no downloaded bitmap exists, and ucardimg1 shows
	 * the downloaded cardBitmap; after message 200 exactly one of them is visible.
	 */
	private ImageView ucardimg,ucardimg1;
	private Bitmap decodeBitmapFromResource;
	private Intent intent;
	private TextView carinfo_back;
	private Button fenx_card;
	/**
	 * Id of the card on screen, taken from the intent for another person's card or from the
	 * answer's id field for the own card; it is sent with edits and embedded in the shared path.
	 */
	private String cardId=null;
	private String isOwn;
	private String cardImg;
	/**
	 * Result of getHttpBitmap; when it is null, message 200 falls back to ucardimg.
	 */
	private Bitmap cardBitmap=null;
	private Bitmap bitmap;
	private String status;
	/**
	 * Raw JSON text of the last card answer, handed unchanged to the edit screen.
	 */
	private String cardData;
	/**
	 * Created with the activity, so its messages run on the main thread; code 100 fills the text
	 * fields from data and code 200 swaps in the downloaded image.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==100){
				//设置详情页内容
				try {
					// A status of "4" means the card does not exist, so only the toast appears and
					// the fields keep their layout text. A missing key makes getString throw, so
					// fields set before it stay filled and later ones are skipped.
					status = data.getString("status");
					if(status.equals("4")){
						MyToast.getToast(getApplicationContext(), "名片不存在！");
					}else{
						uname.setText(data.getString("name"));
						urank.setText(data.getString("title"));
						uphone.setText(data.getString("mobile"));
						uemial.setText(data.getString("email"));
						ucomp.setText(data.getString("comp"));
						uaddress.setText(data.getString("addr"));
						uweb.setText(data.getString("web"));
						utel.setText(data.getString("tel"));
						udesc.setText(data.getString("other"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if(msg.what==200){
				if(cardBitmap!=null){
					System.out.println("2222222222222222222"+new Date());
					ucardimg.setVisibility(View.GONE);
					ucardimg1.setVisibility(View.VISIBLE);
					ucardimg1.setImageBitmap(cardBitmap);
				}else{
					ucardimg.setVisibility(View.VISIBLE);
					ucardimg1.setVisibility(View.GONE);
				}

			}

		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycardinfo);
		PublicWay.activityList.add(this);
		utils.IsRd_Session(this);
		initView();
		initData();

	}

	/**
	 * Both branches can run: with a cardId extra and isOwn set to "true", two requests go out, and
	 * whichever answer arrives last sets data, cardData and cardId.
	 */
	private void initData() {
		//2：他人名片详情
		cardId = getIntent().getStringExtra("cardId");
		if(cardId!=null){
			System.out.println("----cardId-------"+cardId);
			httpGetData(cardId);
		}
		//1：个人名片详情
		isOwn = getIntent().getStringExtra("isOwn");
		// Turns a missing extra into an empty string so the equals call below never runs on null;
		// any value other than "true" skips the own-card request.
		if(isOwn==""||isOwn==null){
			isOwn="";
		}
		if(isOwn.equals("true")){
			httpGetMyCardData();
		}
		edit_mycard.setOnClickListener(this);
		carinfo_back.setOnClickListener(this);
		uweb.setOnClickListener(this);
		utel.setOnClickListener(this);

	}

	//名片详情
	private void httpGetData(String cardId) {
		// Requests one card by id with the stored session and Type 0. onResponse and onError are
		// empty, so a failed request leaves the screen with its layout defaults.
		OkHttpUtils.get().url(utils.HTTP+utils.CardDesc).addParams("rd_session", utils.getString(this, "session"))
		.addParams("card.id", cardId).addParams("Type", "0").build().execute(new Callback() {

			@Override
			public void onResponse(Object response, int id) {


			}

			@Override
			public void onError(Call call, Exception e, int id) {
			}

			@Override
			public Object parseNetworkResponse(Response response, int id)throws Exception {
				System.out.println("----httpGetData-----");
				cardData = response.body().string();
				data = new JSONObject(cardData);
				System.out.println("------object-----"+data);
				Message message = new Message();
				message.what=100;
				handler.sendMessage(message);
				//网络请求图片
				cardImg = data.getString("cardImg");
				// cardImg is a path relative to utils.HTTP, and the joined string is the full
				// image address.
				String url = utils.HTTP+cardImg;
				System.out.println("1111111111111111111111"+new Date());
				getHttpBitmap(url);
				return null;
			}
		});
	}
	
	//名片详情
		private void httpGetMyCardData() {
			// Same flow as httpGetData, but asks for the signed-in user's own card, so no card id
			// is sent.
			OkHttpUtils.get().url(utils.HTTP+utils.QueryMyCardInfo).addParams("rd_session", utils.getString(this, "session"))
			.addParams("Type", "0").build().execute(new Callback() {

				@Override
				public void onResponse(Object response, int id) {

				}

				@Override
				public void onError(Call call, Exception e, int id) {
				}

				@Override
				public Object parseNetworkResponse(Response response, int id)throws Exception {
					System.out.println("----httpGetData-----");
					cardData = response.body().string();
					data = new JSONObject(cardData);
					// The own card is shared under the id in this answer.
					cardId = data.optString("id", null);
					System.out.println("------object-----"+data);
					Message message = new Message();
					message.what=100;
					handler.sendMessage(message);
					//网络请求图片
					cardImg = data.getString("cardImg");
					String url = utils.HTTP+cardImg;
					System.out.println("1111111111111111111111"+new Date());
					getHttpBitmap(url);
					return null;
				}
			});
		}
		/**
		 * Downloads and decodes the image over a blocking HttpURLConnection, so callers must not
		 * be on the main thread, where Android refuses network access.
		 */
		public void getHttpBitmap(final String url){
			if(url!=""&&url!=null){
				try {
					URL myFileURL = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
					// Connection attempts give up after 6000 ms. A timeout or any other exception
					// is only printed and no message 200 is sent, so neither image view changes.
					conn.setConnectTimeout(6000);
					conn.setDoInput(true);
					conn.setUseCaches(false);
					InputStream is = conn.getInputStream();
					// decodeStream returns null for data it cannot decode, which message 200
					// treats like a missing image.
					cardBitmap = BitmapFactory.decodeStream(is);
					System.out.println("-------getHttpBitmap--------"+cardBitmap);
					is.close();
					Message message = new Message();
					message.what=200;
					handler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// Without an address, message 200 is still sent so ucardimg is made visible.
				Message message = new Message();
				message.what=200;
				handler.sendMessage(message);
			}
		}
	

	private void initView() {
		carinfo_back = findViewById(R.id.carinfo_back);
		phoneCall = findViewById(R.id.phoneCall);
		edit_mycard = findViewById(R.id.edit_mycard);
		uname = findViewById(R.id.uname);
		urank = findViewById(R.id.urank);
		uphone = findViewById(R.id.uphone);
		uemial = findViewById(R.id.uemial);
		ucomp = findViewById(R.id.ucomp);
		uaddress = findViewById(R.id.uaddress);
		uweb = findViewById(R.id.uweb);
		utel = findViewById(R.id.utel);
		udesc = findViewById(R.id.udesc);
		ucardimg = findViewById(R.id.ucardimg);
		ucardimg1 = findViewById(R.id.ucardimg1);
		fenx_card = findViewById(R.id.fenx_card);
		// Only the share button is wired here; the other click targets are wired in initData after
		// the request starts.
		fenx_card.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// cardData is still null if the card response has not arrived yet. Own cards pass isOwn
		// and isOwnData; other cards pass ucardid and dataJson.
		case R.id.edit_mycard://编辑
			System.out.println("--isOwn.equals(true)--"+isOwn.equals("true"));
			if(isOwn.equals("true")){//个人名片
				System.out.println("7777777777");
				intent = new Intent(MyCardinfo.this,EditMyCarinfoActivity.class);
				intent.putExtra("isOwn", isOwn);
				intent.putExtra("isOwnData", cardData);
				startActivity(intent);
			}else{//他人名片
				System.out.println("88888888888");
				intent = new Intent(MyCardinfo.this,EditMyCarinfoActivity.class);
				intent.putExtra("ucardid", cardId);
				intent.putExtra("dataJson", cardData);
				startActivity(intent);
			}

			break;
		case R.id.carinfo_back://返回
			finish();
			break;
		case R.id.fenx_card://分享名片
			System.out.println("------------fenx_card-----------");
			// If the wx app is not installed, nothing is sent and a share-failed toast appears.
			boolean wxAppInstalled = MyApplications.wxapi.isWXAppInstalled();
			if(wxAppInstalled){
				WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
				miniProgramObj.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
				miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
				miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
				// cardId is read at tap time into the mpid query parameter; if the own card's
				// answer has not arrived yet it is still null and is written as the text null.
				miniProgramObj.path = "/pages/mydetilsTwo/mydetilsTwo?isfen=true&isadd=true&idss=0&bor=1&mpid="+cardId+"&isaa=true";            //小程序页面路径
				System.out.println("------cardId--------"+cardId+"-------"+miniProgramObj.path);
				WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
				// The title joins the stored UserName with the name field as displayed.
				msg.title = utils.getString(getApplicationContext(), "UserName")+"向你推荐了"+uname.getText();                // 小程序消息title
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);    // 小程序消息封面图片
				// The logo is scaled to 200x200 for the thumbnail, and the full-size source is
				// recycled at once because only the scaled copy is used.
				Bitmap sendBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);    // 缩放到200x200
				bitmap.recycle();       
				msg.thumbData = bmpToByteArray(sendBitmap, true);  // 设置缩略图

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneSession;  // 发送到会话
				// The current time in milliseconds serves as the request's transaction tag.
				req.transaction = String.valueOf(System.currentTimeMillis());
				MyApplications.wxapi.sendReq(req);
			}else{
				MyToast.getToast(getApplicationContext(), "分享失败！");
			}

			break;
		case R.id.utel://点击拨打电话
			String tel = utel.getText().toString();
			// ACTION_DIAL opens the dialer with the number filled in, and the user still has to
			// start the call; for example, a shown "021 555" becomes "tel:021 555".
			Intent dialIntent =  new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
			startActivity(dialIntent);
			break;
		case R.id.uweb://点击打开浏览器
			try{
			String web = uweb.getText().toString();
			if(web!=null&&!web.isEmpty()){
				String substring = web.length()>=4 ? web.substring(0, 4) : web;
				System.out.println("=========substring====="+substring);
				if("http".equals(substring)){
					Intent intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");    
					intent.addCategory("android.intent.category.BROWSABLE");
					Uri content_url = Uri.parse(web);   
					intent.setData(content_url);
					// The intent is pinned to the stock browser component only when hasBrowser
					// finds it; otherwise the tap does nothing.
					if(hasBrowser(getApplicationContext(), intent)){
						intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity")); 
						startActivity(intent);     
					}
				}else if("www.".equals(substring)){
					Intent intent = new Intent();        
					intent.setAction("android.intent.action.VIEW");    
					intent.addCategory("android.intent.category.BROWSABLE");
					Uri content_url = Uri.parse("http://"+web);   
					intent.setData(content_url);
					if(hasBrowser(getApplicationContext(), intent)){
						intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity")); 
						startActivity(intent);     
					}
				}else{
					MyToast.getToast(getApplicationContext(), "网址有误！");
				}
			}
		}
		catch(ActivityNotFoundException e)
		{
			e.getMessage();
		}
		break;
		}
	}

	/**
	 * Encodes the bitmap as PNG into memory and returns the bytes. With needRecycle true the
	 * bitmap is recycled after encoding, so the caller must not draw it again.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Returns true only when one of the activities resolving the intent has a package name
	 * containing com.android.browser; an empty result list gives false.
	 */
	public boolean hasBrowser(Context context, Intent intent) {    
		PackageManager pm = context.getPackageManager();    
		List<ResolveInfo> lists = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);    
		boolean browser = false;    
		for (ResolveInfo resolve : lists) {        
			if (resolve.activityInfo.packageName.contains("com.android.browser")) {            
				browser = true;            
				break;        
			}    
		}    
		return browser;
	}


}

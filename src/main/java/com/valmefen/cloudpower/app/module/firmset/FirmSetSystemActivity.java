/*
 * Shows a company's settings screen and lets the user edit it. On create and on every restart it
 * fetches the company record over HTTP with Volley, parses it with Gson and fills in the name,
 * short name, certification, user counts, end date and logo views. Clicks on the rows open editor,
 * certification, image viewer or purchase screens, passing values from the last parsed record held
 * in com_2, time and roundedPrice. Changing the logo runs as a chain of activity results: gallery
 * or camera, then crop, then a save and a background upload that reports back through handler,
 * which reloads the record on success.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.ComBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.audit.utils.FileUtils;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.personset.activity.SingleTouchImageViewActivity;
import com.valmefen.cloudpower.app.module.personset.utils.Tools;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.UploadUtil;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 系统设置界面
 * 
 */

@SuppressLint("HandlerLeak")
public class FirmSetSystemActivity extends Activity implements View.OnClickListener {
	private static final String TAG = FirmSetSystemActivity.class
			.getSimpleName();
	private LinearLayout title_left_rl_back;
	private TextView title_center_tv;
	private RelativeLayout rl_com_name;
	private RelativeLayout rl_com_short;
	public TextView tv_comfirm;
	public TextView tv_deadTime;
	private RelativeLayout rl_com_confirm;
	private RelativeLayout rl_maxuser_num;
	private RelativeLayout rl_dead_time;
	/**
	 * Request codes for the name and short-name editor; they are also compared against the
	 * editor's result codes in onActivityResult.
	 */
	private static final int COMNAME = 5, COMSHORT = 6;
	private static final int PIC_UPLOAD_CODE = 3;
	private final static int UPLOAD_PIC_SUCCESS = 4;// 上传图片成功
	private final static int UPLOAD_PIC_FAILED = -4;// 上传图片失败
	private LinearLayout rl_firmset_text;
	private ImageView iv_firmset_logo;
	private static String HOST_IMAGE = "/sdcard/pintu/";
	/**
	 * Request codes for the three steps of the logo flow: gallery pick, camera capture, then the
	 * crop whose result carries the bitmap.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Camera output file name in the external storage root; showDialog writes it and
	 * onActivityResult reads the same path back for cropping.
	 */
	private static final String IMAGE_FILE_NAME = "LogoImage.jpg";
	private RespCodeMsgBean respCodeMsg;
	/**
	 * Index 0 is the gallery and index 1 is the camera, matching the switch in showDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private Drawable drawable = null;
	private Bitmap bitmap = null;;
	private ImageLoaderUtil imageLoaderUtil;
	private RequestQueue requestQueue;
	private MainActivity mainActivity;
	private TextView tv_nowuser_num;
	public TextView tv_nowuser_maxnum;
	private TextView tv_com_name;
	private TextView tv_com_short;
	private RelativeLayout rl_buy_all;
	private RelativeLayout rl_buy_users;
	private RelativeLayout rl_buy_times;
	/**
	 * Last successfully parsed company record; it stays null until the first fetch returns
	 * respCode "000000", so clicks that read it check for null first.
	 */
	private ComBean.Company com_2;
	ProgressDialog pd;
	private BigDecimal decimal;
	private String time;
	private String bitmapUrlString = "";
	private String urlpath;
	private double unitPrice;
	private double roundedPrice;
	private double extraPrice;
	String priceText;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread and can touch views posted from the upload thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPLOAD_PIC_SUCCESS:
				// pd, drawable and bitmapUrlString were all set in getImageToView before the
				// upload thread started.
				pd.dismiss();
				
				iv_firmset_logo.setImageDrawable(drawable);
				iv_firmset_logo.setClickable(true);
				SPUtils.saveObject(FirmSetSystemActivity.this, "icon_bitmap_url_string", bitmapUrlString);
				// Reloads the record so the logo path and other fields match the server after the
				// change.
				getRespData();
				break;
			case UPLOAD_PIC_FAILED:
				pd.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firm_set_system);
		initView();
		initData();
	}

	private void initData() {
		imageLoaderUtil = new ImageLoaderUtil();
		 getRespData();
	}

	/**
	 * Queues a GET for the company record; the response is handled on the main thread by
	 * processData, and any Volley error only shows a toast and leaves the views unchanged.
	 */
	public void getRespData() {
		requestQueue = VolleyUtil.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				"http://www.shuangchuangyun.com/api/user/company",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response=====" + response);
						processData(response);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showShort(FirmSetSystemActivity.this,
								"网络连接异常");
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json;charset=utf-8");
				return headers;
			}

		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Views are filled only when respCode is "000000"; any exception, such as a parse failure or
	 * an endTime shorter than ten characters, is caught and printed, leaving the views filled up
	 * to that point.
	 */
	private void processData(String resultString) {
		try {
			ComBean comBean = new Gson().fromJson(resultString, ComBean.class);
			if(comBean.respCode.equals("000000")){
			Log.e(TAG, "请求数据成功");
			com_2 = comBean.company;
			Log.e(TAG, "com++++++++++++++++++++++++++++++++" + com_2);
			tv_com_name.setText(com_2.companyName);
			tv_com_short.setText(com_2.abbreviation);
			if (com_2.authentication == 1) {
				tv_comfirm.setText("已认证");
			} else {
				tv_comfirm.setText("未认证");
			}
			tv_nowuser_num.setText(com_2.usercount + "");
			tv_nowuser_maxnum.setText(com_2.maxusercount + "");
			Log.e(TAG, "com.endTime+++++" + com_2.endTime);
			// Keeps the first ten characters of endTime for display and for the purchase screens.
			time = com_2.endTime.substring(0, 10);
			tv_deadTime.setText(time);
			Log.e(TAG, "com.logo=============http://www.shuangchuangyun.com/"
					+ com_2.logo);
			imageLoaderUtil.displayImage("http://www.shuangchuangyun.com/"
					+ com_2.logo, iv_firmset_logo);
			
			unitPrice =Double.valueOf(com_2.unitPrice);
			// Rounds the unit price up to two decimals: 12.341 becomes 1234.1, ceil gives 1235.0,
			// and dividing by 100 gives 12.35.
			roundedPrice = (double) (Math.ceil(unitPrice * 100) / 100);

			priceText = roundedPrice + "";

			// Unpaid companies get a single buy-all row, and paid ones get the buy-users and
			// buy-times rows. These rows receive click listeners only here, so their onClick cases
			// run only after a successful load has set com_2. The rows are never hidden again on
			// later reloads.
			if (com_2.paid == 0) {
				rl_buy_all = ((RelativeLayout) findViewById(R.id.rl_buy_all));
				rl_buy_all.setVisibility(View.VISIBLE);
				rl_buy_all.setOnClickListener(this);
			} else {
				rl_buy_users = ((RelativeLayout) findViewById(R.id.rl_buy_users));
				rl_buy_users.setVisibility(View.VISIBLE);
				rl_buy_users.setOnClickListener(this);
				rl_buy_times = ((RelativeLayout) findViewById(R.id.rl_buy_times));
				rl_buy_times.setVisibility(View.VISIBLE);
				rl_buy_times.setOnClickListener(this);
			}
		}else{
			ToastUtils.show(FirmSetSystemActivity.this, "请求数据失败", Toast.LENGTH_SHORT);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		title_left_rl_back = (LinearLayout) findViewById(R.id.ll_back);
		title_left_rl_back.setOnClickListener(this);
		title_center_tv = (TextView) findViewById(R.id.title_center_tv);
		title_center_tv.setText("系统设置");
		rl_com_name = (RelativeLayout) findViewById(R.id.rl_com_name);
		rl_com_name.setOnClickListener(this);
		rl_com_short = (RelativeLayout) findViewById(R.id.rl_com_short);
		rl_com_short.setOnClickListener(this);
		rl_com_confirm = (RelativeLayout) findViewById(R.id.rl_com_confirm);
		rl_com_confirm.setOnClickListener(this);
		rl_maxuser_num = (RelativeLayout) findViewById(R.id.rl_maxuser_num);
		rl_maxuser_num.setOnClickListener(this);
		rl_dead_time = (RelativeLayout) findViewById(R.id.rl_dead_time);
		rl_dead_time.setOnClickListener(this);
		rl_firmset_text = (LinearLayout) findViewById(R.id.rl_firmset_text);
		rl_firmset_text.setOnClickListener(this);
		iv_firmset_logo = (ImageView) findViewById(R.id.iv_firmset_logo);
		iv_firmset_logo.setOnClickListener(this);
		tv_nowuser_num = (TextView) findViewById(R.id.tv_nowuser_num);
		tv_com_name = (TextView) findViewById(R.id.tv_com_name);
		tv_com_short = (TextView) findViewById(R.id.tv_com_short);
		tv_comfirm = (TextView) findViewById(R.id.tv_comfirm);
		tv_nowuser_maxnum = (TextView) findViewById(R.id.tv_nowuser_maxnum);
		tv_deadTime = (TextView) findViewById(R.id.tv_deadTime);
	}

	/**
	 * Dispatches on view id. The purchase cases read com_2 without a null check, which relies on
	 * their rows being clickable only after processData succeeded.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns result code 2 with the displayed company name so the caller can show any name
		// edited here; onKeyDown does the same for the back key.
		case R.id.ll_back:
			Intent intent_name = new Intent();
			intent_name.putExtra("comName", tv_com_name.getText().toString());
			setResult(2, intent_name);
			finish();
			break;
		case R.id.rl_firmset_text:
			showDialog();
			break;
		case R.id.iv_firmset_logo:
			if (com_2 != null) {
				Intent intent2 = new Intent(this, SingleTouchImageViewActivity.class);
				intent2.putExtra("image", "http://www.shuangchuangyun.com/"+com_2.logo);
				startActivity(intent2);
			}
			break;
		case R.id.rl_com_name:
			if (com_2 != null) {
				Intent intent0 = new Intent(this, FirmSetEditSysActivity.class);
				intent0.putExtra("COMSET", "comName");
				intent0.putExtra("companyName", com_2.companyName);
				startActivityForResult(intent0, COMNAME);
			}
			break;
		case R.id.rl_com_short:
			Intent intent1 = new Intent(this, FirmSetEditSysActivity.class);
			intent1.putExtra("COMSET", "comShort");
			// Passes the short name as shown on screen, so it works even before the record has
			// loaded.
			intent1.putExtra("companyShortName", tv_com_short.getText());
			startActivityForResult(intent1, COMSHORT);
			break;
		case R.id.rl_com_confirm:
			if (com_2 != null) {
				// Refreshes the certification label from the cached record before opening the
				// certification screen with the company's details.
				if (com_2.authentication == 1) {
					tv_comfirm.setText("已认证");
				} else {
					tv_comfirm.setText("未认证");
				}
				Intent intent3 = new Intent(this, FirmCertActivity.class);
				intent3.putExtra("comName", com_2.companyName);
				intent3.putExtra("business", com_2.businessName);
				Log.e(TAG, "business" + com_2.businessName);
				Log.e(TAG, "type" + com_2.type);
				intent3.putExtra("comAddress", com_2.address);
				intent3.putExtra("comPhone", com_2.phone);
				intent3.putExtra("comLicence", com_2.licence);
				startActivity(intent3);
			}
			break;
		case R.id.rl_buy_users:
			Intent intent4 = new Intent(this, UserBuyActivity.class);
			intent4.putExtra("comMaxusers", com_2.maxusercount);
			intent4.putExtra("endTime", time);
			intent4.putExtra("unitPrice", roundedPrice);
			startActivity(intent4);
			break;
		case R.id.rl_buy_times:
			Intent intent5 = new Intent(this, TimeBuyActivity.class);
			intent5.putExtra("endTime", time);
			intent5.putExtra("comMaxusers", com_2.maxusercount);
			intent5.putExtra("unitPrice", roundedPrice);
			startActivity(intent5);
			break;
		case R.id.rl_buy_all:
			Intent intent6 = new Intent(this, FirmBuyActivity.class);
			intent6.putExtra("comMaxusers", com_2.maxusercount);
			Log.e(TAG, "d2+++++++++++++++++" + roundedPrice);
			intent6.putExtra("unitPrice", roundedPrice);
			intent6.putExtra("endTime", time);
			startActivity(intent6);
			break;
		}
	}

	/**
	 * Handles both the editor screens and the logo chain. A name or short-name result updates its
	 * label only when the editor's result code matches the request. The switch below then also
	 * runs, but codes 5 and 6 fall to its default case.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String comName = data.getStringExtra("NAME");
			if (requestCode == COMNAME && resultCode == FirmSetEditSysActivity.Result_Name) {
				tv_com_name.setText(comName);
			} else if (requestCode == COMSHORT && resultCode == FirmSetEditSysActivity.Result_Short) {
				tv_com_short.setText(comName);
			}
		}
		
		// Each logo step feeds the next: a gallery or camera result starts the crop, and the crop
		// result is decoded and uploaded.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				Log.e(TAG, "data.getData()--------------------------------->"
						+ data.getData());
				startPhotoZoom(data.getData());
				break;

			case CAMERA_REQUEST_CODE:
				// Reads the photo from the same file the camera intent was told to write in
				// showDialog.
				if (Tools.hasSdcard()) {
					Log.e(TAG, "找到存储卡，存储图片");
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							IMAGE_FILE_NAME);
					Log.e(TAG, "tempFile--------------------------------->"
							+ tempFile.toString());
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}

				break;
			case RESULT_REQUEST_CODE:
				if (data != null) {
					getImageToView(data);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The back key sends the same result as the back button and finishes, then still passes the
	 * event on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			Intent intent_name = new Intent();
			intent_name.putExtra("comName", tv_com_name.getText().toString());
			setResult(2, intent_name);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 当界面被覆盖或者锁屏，再回到此界面时，用来重绘界面
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the record whenever the screen comes back into view, so changes made in the
		// editor, certification or purchase screens are shown.
		getRespData();
	}

	/**
	 * Offers gallery or camera as the logo source. Both are started for a result and continue in
	 * onActivityResult under IMAGE_REQUEST_CODE or CAMERA_REQUEST_CODE.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("上传企业Logo")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 这里item是根据选择的方式，
						// 在items数组里面定义了两种方式，拍照的下标为1所以就调用拍照方法
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (Tools.hasSdcard()) {
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Asks a crop activity for a square 320 by 320 image returned inline. Because return-data is
	 * true, the result arrives as the "data" parcelable that getImageToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * Takes the cropped bitmap from the result extras. It inserts the bitmap into the media store
	 * and keeps the returned URI string, which is saved to SPUtils only after a successful upload.
	 * It also saves the bitmap to a local file for the upload. A null bitmap resets the logo to
	 * the default icon and uploads nothing.
	 */
	private void getImageToView(Intent data) {
		String timeStamp = "" + android.text.format.DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
		Bundle extras = data.getExtras();
		if (extras != null) {
			bitmap = extras.getParcelable("data");
			if (bitmap != null) {
				bitmapUrlString = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
				drawable = new BitmapDrawable(null, bitmap);
                urlpath =  FileUtils.saveFile(this, "temphead.jpg", bitmap);
                Log.e(TAG,"图片本地路径urlpath------->" + urlpath);
                //新线程后台上传服务端
                pd = ProgressDialog.show(this, null, "正在上传图片，请稍候...");
                upLoadPic(urlpath);
			} else {
				iv_firmset_logo.setImageResource(R.drawable.default_headicon1);
			}
		}
	}

	/**
	 * upLoadFile only starts the background thread and returns at once, so deleteDir is called
	 * without waiting for the upload to finish.
	 */
	private void upLoadPic(String path) {
		Log.e(TAG, "upLoadPic()-------------------------------------------->");
		List<String> fileList = new ArrayList<String>();
		upLoadFile(path);
		FileUtils.deleteDir();

	}

	/**
	 * Uploads the file off the main thread, because the upload call blocks. It sends exactly one
	 * message to handler: success only when the response parses and its respCode is "000000", and
	 * failure for a different code, a null parse result or any exception.
	 */
	private void upLoadFile(final String srcPath) {
		Log.e(TAG, "upLoadFile()-------------------------------------------->");
		Log.e(TAG, "filePath==================>" + srcPath);
		final File file = new File(srcPath);
		String URL = "http://www.shuangchuangyun.com/api/company/logo";
		Log.e(TAG, "URL=" + URL);
		// 新线程后台上传服务端
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "file=====================" + file.toString());
				String result = UploadUtil.uploadFile(file,
						"http://www.shuangchuangyun.com/api/company/logo",
						FirmSetSystemActivity.this);
				Log.e(TAG, "result==================>" + result);
				try {
					respCodeMsg = new Gson().fromJson(result, RespCodeMsgBean.class);
					if (respCodeMsg != null) {
						if (respCodeMsg.respCode.equals("000000")) {
							handler.sendEmptyMessage(UPLOAD_PIC_SUCCESS);
						} else {
							handler.sendEmptyMessage(UPLOAD_PIC_FAILED);
						}
					} else {
						handler.sendEmptyMessage(UPLOAD_PIC_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(UPLOAD_PIC_FAILED);
				}
			}
		}).start();

	}

}

/*
 * Full-screen pager that shows monitoring photos one page at a time, with the title following the
 * current page. Photos come from one of two sources. If the "imgsItem" extra holds a list, pages
 * are built from it at once and opened at "item_position". Otherwise a GET for the "userId" owner
 * and "lastDate" date is parsed into MonitorInfoBean; on code "000000" the handler copies its
 * result list into `result`, builds pages and opens at the "ID" extra. Each entry becomes one
 * inflated view in listViews, in list order, so a pager position equals a list index. The image
 * loader's cache is cleared when the screen is destroyed.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.MonitorInfoBean;
import com.valmefen.cloudpower.app.module.audit.view.ExtendedViewPager;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;
import com.videogo.universalimageloader.core.imageaware.ImageAware;
import com.videogo.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片预览
 * 
 */
public class ImageLastestActivity extends BaseActivity{

	private ExtendedViewPager pager;
	private MonitorInfoBean monitorInfoBean;
	/**
	 * Photo list from the server. It stays null when imgsList was passed in.
	 */
	public List<MonitorInfoBean.OssObjModel> result;
	private int count = 0;
	private TextView mTvTitle;
	private Button back_bt;
	private MyPageAdapter adapter;
	private ImageLoaderUtil mImageLoader;
	private Bitmap bitmap;
	/**
	 * Created on first use by initListViews and only appended to, so its order follows the source
	 * list.
	 */
	private ArrayList<View> listViews = null;
	private Context mContext;
	private String userId;
	private String queryUrl;
	private String userName;
	private String lastDate;
	private RequestQueue requestQueue;
	private static final int REQUST_SUCCESS = 1;
	private static final int REQUST_FAILED = -1;
	private String hour;
	private Intent intent;
	/**
	 * Starting page when imgsList is supplied; also indexes the initial title.
	 */
	private int item_position;
	private List<MonitorInfoBean.OssObjModel> imgsList;
	
/**
 * Built while the activity is constructed on the main thread, so messages are handled there and
 * may touch views.
 */
public Handler handler = new Handler(){

		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REQUST_SUCCESS:
				Log.e(TAG, "获取数据成功！");
				if(monitorInfoBean != null){
					Log.e(TAG, "msg=====================" + monitorInfoBean.msg);
					// `result` is set only on this success path; pageChangeListener relies on it
					// when imgsList is null.
					result = monitorInfoBean.result;
					Log.e(TAG, "handleMessage()  result.size()------------>" + (result == null ? 0 : result.size()));
					// REQUST_FAILED only logs, so on a failed response the pager keeps no adapter.
					operateData();
				}
				break;
			case REQUST_FAILED:
				Log.e(TAG, "获取数据失败！");
				break;
				default :
					break;
			}
		}
	};
	
	private void operateData2() {
		if (imgsList != null) {
			// item_position must be a valid index into imgsList, or get throws.
			mTvTitle.setText(imgsList.get(item_position).name);
			for (int i = 0; i < imgsList.size(); i++) {
				Log.e(TAG, "imgsList.get(" + i +").objurl"+ "--------------------------->" +imgsList.get(i).objurl);
				initListViews(imgsList.get(i));
			}
		}
		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);
		pager.setCurrentItem(item_position);
	}

	/**
	 * Server-path counterpart of operateData2. It also positions by the "ID" extra, which must
	 * index into result, defaulting to 0.
	 */
	private void operateData() {
			if (result == null || result.isEmpty()) {
				return;
			}
			for (int i = 0; i < result.size(); i++) {
				Log.e(TAG, "result.get(" + i +").objurl"+ result.get(i).objurl);
				initListViews(result.get(i));
			}
			adapter = new MyPageAdapter(listViews);
			pager.setAdapter(adapter);
			int id = intent.getIntExtra("ID", 0);
			mTvTitle.setText(result.get(id).name);
			pager.setCurrentItem(id);
	}

	protected static final String TAG = ImageLastestActivity.class.getSimpleName();


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_lastest);
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		lastDate = intent.getStringExtra("lastDate");
		imgsList = (List<MonitorInfoBean.OssObjModel>) intent.getSerializableExtra("imgsItem");
		item_position = intent.getIntExtra("item_position", 0);
		mContext = this;
		mImageLoader = new ImageLoaderUtil();
		
		back_bt = (Button) findViewById(R.id.gallery_back);
		back_bt.setOnClickListener(new BackListener());
		
		mTvTitle = (TextView) findViewById(R.id.tv_pic_name);

		pager = (ExtendedViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);

		Log.e(TAG, "imgsList---------------------------------------->" + imgsList);
		// 有传入的图片列表时直接显示，否则从服务器获取
		if (imgsList != null) {
			operateData2();
		} else {
			getDataFromUrl();
		}
		
	}
	
	private void initListViews(MonitorInfoBean.OssObjModel obj) {
		if (listViews == null) {
			listViews = new ArrayList<View>();
		}
		// Each page shows the same userName, the entry's modify_time, and its objurl image, loaded
		// asynchronously by the image loader.
		View view = LayoutInflater.from(this).inflate(R.layout.item_image_record_detail_img_lastest, null);
		ImageView img = (ImageView) view.findViewById(R.id.iv_img);
		TextView stuffName = (TextView) view.findViewById(R.id.tv_stuff_name);
		TextView imgTime = (TextView) view.findViewById(R.id.tv_img_time);
		stuffName.setText(userName);
		imgTime.setText(obj.modify_time);
		ImageAware imageAware = new ImageViewAware(img,false);
		
		mImageLoader.displayImage(obj.objurl, imageAware);
		
		listViews.add(view);
	}

	/**
	 * Logs and returns null on any failure reading the URI.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
					uri);
			return bitmap;
		} catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
			return null;
		}
	}

	private class BackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ImageLastestActivity.this.finish();

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			ImageLastestActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Serves prebuilt views and never inflates. Each page's key object is its view, so
	 * isViewFromObject is an identity check.
	 */
	public class MyPageAdapter extends PagerAdapter {

		private List<View> mListViews;

		public MyPageAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached and stays in the list, so the same instance is added again
			// when the page returns.
			container.removeView(mListViews.get(position));// 删除页卡
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡

			// Index 0 puts the view first among the container's children; the pager arranges pages
			// by position, not child order.
			container.addView(mListViews.get(position), 0);// 添加页卡
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();// 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	private void getDataFromUrl() {
		// The thread only enqueues the request. Volley does the network work on its own threads
		// and delivers callbacks on the main thread.
		new Thread(){
			
			public void run() {
				super.run();
				
				reqDataByUrl(userId,lastDate);
			}
		}.start();
	}
private void reqDataByUrl(String owerid,String date) {
		requestQueue = VolleyUtil.getRequestQueue(this);
		queryUrl = "http://www.app-server.example/api/inspector/userpic?owerid=" + owerid + "&date=" + date;
		Log.e(TAG, "queryUrl=========>" + queryUrl);
		StringRequest stringRequest = new StringRequest(Method.GET, queryUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("TAG", "response=====" + response);
				processData(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showShort(ImageLastestActivity.this, "网络连接异常！！！");
			}
		}) {
			// 获取请求头
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// JSON Accept and Content-Type headers are sent even though this is a body-less
				// GET.
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json;charset=utf-8");
				return headers;
			}
		};
		requestQueue.add(stringRequest);

	}

	private void processData(String response) {
		monitorInfoBean = new Gson().fromJson(response, MonitorInfoBean.class);
		// Assumes the body parses into MonitorInfoBean with a non-null respCode; a parse failure
		// throws here.
		if (monitorInfoBean.respCode.equals("000000")) {
			Log.e(TAG, "monitorInfoBean.respCode=====" + monitorInfoBean.respCode);
			handler.sendEmptyMessage(REQUST_SUCCESS);
		} else {
			Log.e(TAG, "monitorInfoBean.respCode=====" + monitorInfoBean.respCode);
			handler.sendEmptyMessage(REQUST_FAILED);
		}
		
	}
	
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// `count` is stored but not read in this class.
			count = position;
			if (imgsList != null) {
				// Picks whichever list built the pages, so a position maps to the same entry it
				// was built from.
				mTvTitle.setText(imgsList.get(position).name);
			} else {
				mTvTitle.setText(result.get(position).name);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};
	
	public void clearImageCache() {
		mImageLoader.clearImageCache();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearImageCache();
	}
}

/*
 * Shows one user's monitoring images for a chosen date, grouped into 24 hourly rows of a
 * pull-to-refresh list. onCreate reads the user id, name and date from the intent, then
 * getDataFromUrl starts a thread that queues a Volley GET. processData parses the JSON reply into
 * monitorInfoBean and posts a success or failure message to handler. On success, handler copies
 * the result list and operateData buckets it by hour and binds a fresh adapter. The title and
 * arrow open a popup of dates, and picking one updates lastDate and reloads.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.valmefen.cloudpower.app.bean.MonitorInfoBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.monitor.adapter.EZImageDetailListAdapter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.IPullToRefresh;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.LoadingLayout;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshBase;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshFooter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshHeader;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.module.sign.utils.SystemTimeUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageRecordDetailActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = ImageRecordDetailActivity.class.getSimpleName();
	private static final int REQUST_SUCCESS = 1;

	private static final int REQUST_FAILED = -1;

	private PullToRefreshListView mListView;
	private EZImageDetailListAdapter mAdapter;
	private View mNoMoreView;
	/**
	 * lastDate is the date currently shown: it starts from the intent, is replaced by the popup
	 * choice, and is reused by pull-down refresh.
	 */
	private String userId,lastDate;
	private RelativeLayout titilback;
	private ImageView mIvArrow,selDateImage;
	private boolean arrowIsClicked = false;
	private PopupWindow popupWindow;
	private TextView mTitleCenter;
	private List<String> dataList;
	private String userName;
	private RequestQueue requestQueue;
	private String queryUrl;
	private MonitorInfoBean monitorInfoBean;
	/**
	 * Raw image list from the last successful response, copied out of monitorInfoBean by handler
	 * before grouping.
	 */
	public ArrayList<MonitorInfoBean.OssObjModel> result;
	private List<MonitorInfoBean.OssObjModel> newValue;
	private Thread thread;

	/**
	 * Built on the main thread as an activity field, so handleMessage runs on the UI thread and
	 * may touch views; processData reports here instead of updating the list itself.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUST_SUCCESS:
				Log.e(TAG, "获取数据成功！");
				if (monitorInfoBean != null) {
					Log.e(TAG, "msg=====================" + monitorInfoBean.msg);
					// Results with a null monitorInfoBean never reach here, because processData
					// sends the failure message instead.
					result = (ArrayList<MonitorInfoBean.OssObjModel>) monitorInfoBean.result;
					Log.e(TAG, "handleMessage()  result.size()------------>"+(result == null ? 0 : result.size()));
					operateData();
				}

				break;
			case REQUST_FAILED:
				Log.e(TAG, "获取数据失败！");
				// A failure only stops the refresh indicator; the rows already shown stay as they
				// were.
				mListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Maps hours 0 to 23 to that hour's images. Each successful load overwrites all 24 keys, and
	 * both the adapter and the detail click read from it.
	 */
	private Map<Integer, List<MonitorInfoBean.OssObjModel>> newResult = new HashMap<Integer, List<MonitorInfoBean.OssObjModel>>();

	@SuppressWarnings("deprecation")
	private void operateData() {
		// Group the images by the hour of their modify_time
		if(result!=null){
			// Every hour gets an entry, even an empty list, so the adapter can index keys 0 to 23
			// without null checks.
			for (int i = 0; i < 24; i++) {
				newValue = new ArrayList<MonitorInfoBean.OssObjModel>();
				for (int j = 0; j < result.size(); j++) {
					// Characters 11 and 12 of modify_time are read as the hour. For a value laid
					// out as yyyy-MM-dd HH:mm:ss, that is the HH part, so 14 puts the image in
					// bucket 14. Null entries are skipped, not counted.
					if (result.get(j) != null && i == Integer.parseInt(result.get(j).modify_time.substring(11, 13))) {
						newValue.add(result.get(j));
					}
				}
				Log.e(TAG, i+"  newValue----------->" + newValue);
				newResult.put(i, newValue);
			}
		}

		Log.e(TAG, "newResult----------->" + newResult);
		// A new adapter and new listeners are created on every successful load, so the list always
		// shows the latest newResult.
		mAdapter = new EZImageDetailListAdapter(ImageRecordDetailActivity.this, newResult);
		
		mAdapter.setOnClickListener(new EZImageDetailListAdapter.OnClickListener() {

			@Override
			public void onDetailClick(BaseAdapter adapter, View view, int position,int item_position) {
				Intent intent = new Intent(ImageRecordDetailActivity.this, ImageLastestActivity.class);
				// position is the hour key, so the detail screen gets that hour's list together
				// with the index of the tapped image inside it.
				intent.putExtra("imgsItem", (Serializable) newResult.get(position));
				intent.putExtra("item_position", item_position);
				intent.putExtra("userName", userName);
				startActivity(intent);
			}
		});

		mListView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

			@Override
			public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
				// The header uses the normal pull layout, and the footer uses the empty "no more"
				// style.
				return headerOrFooter ? new PullToRefreshHeader(context)
						: new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
			}

		});
		// BOTH enables pulling at both ends. Only a header pull fetches again, using the current
		// lastDate.
		mListView.setMode(IPullToRefresh.Mode.BOTH);
		mListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean isHeader) {
				if (isHeader) {
					getDataFromUrl();
				} else {

					// A footer pull loads nothing new. It redraws the current data and ends the
					// indicator after 3 seconds.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mListView.onRefreshComplete();
							}
						}, (long) (3 * 1000));

					}
				}
			}
		});

		// Adding the footer before setAdapter and removing it right after makes the ListView wrap
		// the adapter in its header/footer wrapper, which lets footers be added later on older
		// platforms.
		mListView.getRefreshableView().addFooterView(mNoMoreView);

		mListView.setAdapter(mAdapter); 

		mListView.getRefreshableView().removeFooterView(mNoMoreView);

		mListView.setOnScrollListener(new PauseOnScrollListener(null, true, true));
					
		mAdapter.notifyDataSetChanged(); 

		// The refresh indicator is closed one second after the new adapter is bound.
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_record_detail);
		userId = getIntent().getStringExtra("userId");
		userName = getIntent().getStringExtra("userName");
		lastDate = getIntent().getStringExtra("lastDate");
		initView();
		// The first load starts at once for the intent's date, and operateData runs only when that
		// response succeeds.
		getDataFromUrl();
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.image_listview);
		mNoMoreView = getLayoutInflater().inflate(R.layout.no_device_more_footer, null);
		titilback = (RelativeLayout) findViewById(R.id.title_left_rl);
		titilback.setOnClickListener(this);
		mIvArrow = (ImageView) findViewById(R.id.iv_pup_arrow);
		mIvArrow.setVisibility(View.VISIBLE);
		mIvArrow.setOnClickListener(this);
		mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
		mTitleCenter.setText(lastDate);
		mTitleCenter.setOnClickListener(this);
		
		// Date strings for the popup, built from the starting lastDate by SystemTimeUtil. The list
		// is not rebuilt when another date is picked.
		dataList = SystemTimeUtil.get7DayFromDate(lastDate);
	}

	/**
	 * Flips the arrow icon and inflates a new popup on each call, filling it with dataList.
	 * Dismissing the popup always resets the arrow to the down icon.
	 */
	private void deloyPup() {
		if (!arrowIsClicked) {
			mIvArrow.setImageResource(R.drawable.up_close);
			arrowIsClicked = true;
		} else {
			mIvArrow.setImageResource(R.drawable.down_open);
			arrowIsClicked = false;
		}

		View view = View.inflate(this, R.layout.pup_reg_listview, null);
		ListView pup_listview = (ListView) view.findViewById(R.id.pup_listview);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.darker_gray));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// Each row's "text" entry goes into the item view of pup_reg_item.
		SimpleAdapter pupAdapter = new SimpleAdapter(this, getData(), R.layout.pup_reg_item, new String[] { "text" },
				new int[] { R.id.item });

		pup_listview.setAdapter(pupAdapter);
		
		if (!popupWindow.isShowing()) {
			mIvArrow.setImageResource(R.drawable.up_close);
			popupWindow.showAsDropDown(mTitleCenter, 0, 0);
		}
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				mIvArrow.setImageResource(R.drawable.down_open);
			}
		});
		pup_listview.setOnItemClickListener(new PopOnItemClickListener());
	}

	/**
	 * Wraps each date string in its own map under the key "text", in dataList order, as
	 * SimpleAdapter requires.
	 */
	private List<? extends Map<String, ?>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < dataList.size(); i++) {
			map = new HashMap<String, String>();
			map.put("text", dataList.get(i));
			list.add(map);
		}

		return list;
	}

	class PopOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// The title and lastDate are updated before the request, so a later header pull
			// reloads the chosen date.
			mTitleCenter.setText(dataList.get(position));
			lastDate = dataList.get(position);
			new Thread() {
				@Override
				public void run() {
					super.run();
					reqDataByUrl(userId, dataList.get(position));
				}
			}.start();
			
			mIvArrow.setImageResource(R.drawable.down_open);
			popupWindow.dismiss();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_rl:
			finish();
			break;
		case R.id.iv_pup_arrow:
			deloyPup();
			break;
		case R.id.tv_center_title:
			deloyPup();
			break;
		}
	}

	/**
	 * No request is started once the activity is finishing.
	 */
	private void getDataFromUrl(){
		if(!isFinishing()){
			Log.e(TAG, "getDataFromUrl()---------------------------------------------->");
			thread = new Thread(){
				public void run() {
					super.run();
					reqDataByUrl(userId, lastDate);
				};
			};
			thread.start();
		}
	}
	
	/**
	 * Builds the GET URL from the owner id and date, and keeps it in queryUrl. The thread only
	 * enqueues the request, and Volley runs the network call.
	 */
	private void reqDataByUrl(String owerid,String date) {
		requestQueue = VolleyUtil.getRequestQueue(this);
			final String url = "http://www.cloudpower.example/api/inspector/userpic?owerid=" + owerid + "&date=" + date;
			queryUrl = url;
		Log.e(TAG, "queryUrl=========>" + url);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.e("TAG", "response=====" + response);
				processData(response);

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error shows a toast and sends the same failure message as a bad
				// response, which ends the refresh.
				ToastUtils.showShort(ImageRecordDetailActivity.this, "网络连接异常！！！");
				handler.sendEmptyMessage(REQUST_FAILED);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// These headers ask for a JSON reply and declare the body as UTF-8 JSON.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json;charset=utf-8");
				return headers;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * Stores the parsed bean in the shared field that handler reads. Malformed JSON and an empty
	 * parse both count as failures.
	 */
	private void processData(String response) {
		try {
			monitorInfoBean = new Gson().fromJson(response, MonitorInfoBean.class);
		} catch (JsonSyntaxException e) {
			monitorInfoBean = null;
		}
		if (monitorInfoBean == null) {
			handler.sendEmptyMessage(REQUST_FAILED);
			return;
		}

		// Only this exact response code counts as success, and any other code is a failure.
		if ("000000".equals(monitorInfoBean.respCode)) {
			Log.e(TAG, "monitorInfoBean.respCode=====" + monitorInfoBean.respCode);
			Message msg = new Message();
			msg.what = REQUST_SUCCESS;
			handler.sendMessage(msg);
		}else{
			Log.e(TAG, "monitorInfoBean.respCode=====" + monitorInfoBean.respCode);
			handler.sendEmptyMessage(REQUST_FAILED);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After teardown the VM is asked for a garbage collection, and the call is only a hint.
		System.gc();
	}

}

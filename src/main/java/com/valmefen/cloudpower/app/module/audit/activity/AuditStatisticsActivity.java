/*
 * Shows per-month application statistics in five categories (leval, business, work, goods and
 * pay), each as department rows and user rows, and lets the user drill into a department, step
 * back, pull to refresh or pick another month from a popup. A load runs from initData or a refresh
 * through initDataFromSpOrNet, which either reuses a bean cached under "auditStatisticsBean" or
 * starts getData, whose background thread queues a Volley GET in reqDataByUrl. processData parses
 * the reply with Gson into auditStatisticsBean and posts OPERATE_SUCCESS or OPERATE_FAILED to
 * handler. On success, operateData flattens the bean into mList as header and row entries, records
 * where each category ends (index1 to index5) and sums its counts, and the inner adapter draws
 * each row's bar as its share of that sum. Drill-down keeps the bean of each level in map, keyed
 * by dataLayer, so the back button can restore it without a request.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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
import com.valmefen.cloudpower.app.bean.AuditStatisticsBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.IPullToRefresh;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.LoadingLayout;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshBase;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshFooter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshHeader;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.module.sign.utils.SystemTimeUtil;
import com.valmefen.cloudpower.app.net.HttpLoader;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditStatisticsActivity extends BaseActivity implements View.OnClickListener {
	private static final int AUDITSTATISTSREQSEC = 4;
	public static final String TAG = AuditStatisticsActivity.class.getSimpleName();
	private ProgressDialog pd;
	public View mTitleLeftRl;
	private TextView mTitleCenter;
	private ImageView mIvArrow;
	private PopupWindow popupWindow;
	private List<String> dataList = new ArrayList<>();
	private List<String> newDataList = new ArrayList<>();
	private RequestQueue requestQueue;
	private boolean arrowIsClicked = false;
	private boolean isFirst = false;
	private PullToRefreshListView mListView;
	private ArrayList<AuditStatisticsBean> mList = new ArrayList<>();
	private AuditStatisticsListAdapter adapter;
	private AuditStatisticsBean auditStatisticsBean;
	public List<AuditStatisticsBean.LevalDeptsEntity> levalDepts;
	public List<AuditStatisticsBean.UsersEntity> leaveUsers;
	public List<AuditStatisticsBean.BusinessDeptsEntity> businessDepts;
	public List<AuditStatisticsBean.UsersEntity> businessUsers;
	public List<AuditStatisticsBean.WorkDeptsEntity> workDepts;
	public List<AuditStatisticsBean.UsersEntity> workUsers;
	public List<AuditStatisticsBean.GoodsDeptsEntity> goodsDepts;
	public List<AuditStatisticsBean.UsersEntity> goodsUsers;
	public List<AuditStatisticsBean.PayDeptsEntity> payDepts;
	public List<AuditStatisticsBean.UsersEntity> payUsers;
	/**
	 * Every load result ends here, so the progress dialog is closed and the list is rebuilt in one
	 * place. It is created as a field, so it binds to the thread that builds the activity, and its
	 * messages come back on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A null bean shows the empty layout and leaves mList and the adapter as they
				// were. A non-null bean hides the empty layout and rebuilds the whole list through
				// operateData.
				case OPERATE_SUCCESS:
					Log.e(TAG, "数据请求成功");
					if (pd.isShowing()) {
						pd.dismiss();
					}
					if (auditStatisticsBean != null) {
						emptAudit.setVisibility(View.GONE);
						Log.e(TAG, "msg=====================" + auditStatisticsBean.msg);
						operateData();
					} else {
						emptAudit.setVisibility(View.VISIBLE);
					}
					break;
				// Only the refresh indicator and the dialog are reset. mList, auditStatisticsBean
				// and dataLayer keep the values they had before the failed request.
				case OPERATE_FAILED:
					Log.e(TAG, "数据请求失败");
					mListView.onRefreshComplete();
					if (pd.isShowing()) {
						pd.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};
	private String queryUrl;
	private String uid;
	private String depId;
	/**
	 * Drill-down depth: 0 is the first page, and each department click adds 1. The back button
	 * subtracts 1, and a refresh or a month pick puts it back to 0.
	 */
	private int dataLayer = 0;
	private int defaultYear;
	private int defaultMonth;
	private RelativeLayout emptAudit;
	/**
	 * Stack of earlier pages: the key is the dataLayer a bean was shown at, and the value is that
	 * AuditStatisticsBean. The entry is stored just before drilling deeper and read back by the
	 * back button.
	 */
	private Map<Integer, Object> map = new HashMap<>();
	public static final int OPERATE_SUCCESS = 1;
	public static final int OPERATE_FAILED = -1;
	boolean isOperate = false;
	private boolean isFirstPageData = true;
	/**
	 * After operateData each of these holds the mList index of the last entry in its category, in
	 * the order leval, business, work, goods, pay. setListItemData compares positions against them
	 * to pick the sum that a row's bar is divided by.
	 */
	int index1 = 0;
	int index2 = 0;
	int index3 = 0;
	int index4 = 0;
	int index5 = 0;
	/**
	 * Values passed into the AuditStatisticsBean constructor by operateData. The item click treats
	 * flag 1 as a department row and flag 2 as a user row.
	 */
	int flag0 = 0;
	int flag1 = 1;
	int flag2 = 2;
	/**
	 * Running row id that operateData assigns while it builds mList; see the trace at index1.
	 */
	int id;
	/**
	 * Per-category totals of the counts in mList, used as the divisors for the progress bars. They
	 * are reset whenever mList is cleared, so a bar never uses another page's total.
	 */
	private int qingjiaDaysSum;
	private int chuchaiDaysSum;
	private int jiabanDaysSum;
	private int wupinDaysSum;
	private int baoxiaoDaysSum;
	private MainActivity mainActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_statistics);
		initView();
		// The dialog is shown before initData because the handler dismisses it, and the handler
		// can already run for a cached bean.
		pd = ProgressDialog.show(this, null, getResources().getString(R.string.str_loading));
		initData();
		setListener();
	}

	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.lv_audit_statistics);
		mTitleLeftRl = findViewById(R.id.title_left_rl);
		mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
		mTitleCenter.setText(defaultYear + "-" + defaultMonth);
		mIvArrow = (ImageView) findViewById(R.id.iv_pup_arrow);
		mIvArrow.setVisibility(View.VISIBLE);
		emptAudit = (RelativeLayout) findViewById(R.id.rl_empty_audit);
		// Header and footer views are chosen by the flag: true gives the pull-down header, false
		// gives a footer in its EMPTY_NO_MORE style.
		mListView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
			@Override
			public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
				return headerOrFooter ? new PullToRefreshHeader(context)
					:
					new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
			}
		});
		mListView.setMode(IPullToRefresh.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
				PullToRefreshBase<ListView> refreshView,
				boolean headerOrFooter) {
				// A pull from the top reloads the month shown in the title, which holds
				// "year-month". Layer and stack are reset first, so the reloaded page is the first
				// page again and older stack entries cannot be restored over it.
				if (headerOrFooter) {

					String[] yearMonthString = mTitleCenter.getText().toString().split("-");
					dataLayer = 0;
					map.clear();
					//网络请求数据更新
					initDataFromSpOrNet(0, uid, depId, Integer.parseInt(yearMonthString[0]),
						Integer.parseInt(yearMonthString[1]), 1);
				} else {//上拉加载更多
					// The footer branch makes no request. It only redraws the current rows and
					// closes the indicator three seconds later.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mListView.onRefreshComplete();
							}
						}, 3 * 1000);
					}
				}
			}
		});
	}
	/**
	 * Reads the user's clId and depId when MainActivity.userInfo is set (otherwise uid and depId
	 * stay as they were), builds the month list for the popup, sets the title and starts the first
	 * load with type 0 and tag 1.
	 */
	private void initData() {
		if (MainActivity.userInfo != null) {
			uid = MainActivity.userInfo.clId;
			depId = MainActivity.userInfo.depId;
		}
		defaultYear = SystemTimeUtil.getSystemTimeYear();
		defaultMonth = SystemTimeUtil.getSystemTimeMonth();
		dataList = SystemTimeUtil.get12MonthFromNow();
		newDataList.clear();
		// Pads one-digit months with a leading zero so that the popup entries and the title share
		// one format. For example, an entry whose month part is 3 is rebuilt with "03";
		// Integer.parseInt later reads "03" back as 3.
		for (int i = 0; i < dataList.size(); i++) {
			String[] s = dataList.get(i).split("-");
			int year = Integer.parseInt(s[0]);
			int month = Integer.parseInt(s[1]);
			if (month < 10) {
				newDataList.add(year + "-" + "0" + month);
			} else {
				newDataList.add(dataList.get(i));
			}
		}
		if (defaultMonth < 10) {
			mTitleCenter.setText(defaultYear + "-" + "0" + defaultMonth);
		} else {
			mTitleCenter.setText(defaultYear + "-" + defaultMonth);
		}
		initDataFromSpOrNet(0, uid,depId, defaultYear, defaultMonth,1);

	}

	/**
	 * If a bean is cached under "auditStatisticsBean", it is shown as it is and no request is
	 * made; type, year, month and tag are only used when there is no cache. onDestroy deletes that
	 * key.
	 */
	private void initDataFromSpOrNet(int type, String uid, String depId, int
		year, int month, int tag) {
		auditStatisticsBean = (AuditStatisticsBean) SPUtils.readObject(this, "auditStatisticsBean");

		if (auditStatisticsBean != null) {
			Log.e(TAG, "有缓存-------------------------------------");
			handler.sendEmptyMessage(OPERATE_SUCCESS);
		} else {
			getData(type, uid, depId, year, month,tag);
		}
	}

	/**
	 * Starts a new thread for each call, so several loads can be in flight at once. Whichever
	 * reply arrives last is what stays in auditStatisticsBean.
	 */
	private void getData(final int type, final String uid, final String depId, final int year, final int month,final int tag) {
		new Thread() {
			@Override
			public void run() {
				reqDataByUrl(type, uid, depId, year, month,tag);
			}
		}.start();
	}
	private void setListener() {
		mIvArrow.setOnClickListener(this);
		mTitleCenter.setOnClickListener(this);
		mTitleLeftRl.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Entries of mList are read at position - 1, so the first position the list
				// reports is not treated as an mList entry.
				AuditStatisticsBean auditStatisticsBean = mList.get(position - 1);
				if (auditStatisticsBean.flag == 1) {
					Log.e(TAG, "点击的是部门    position为：  -------->" + (position - 1));
					// A department with a zero count only shows a toast. No state changes, so the
					// page and dataLayer stay where they were.
					if (auditStatisticsBean.mdays == 0) {
						ToastUtils.showShort(AuditStatisticsActivity.this, "该部门没有此申请记录！");
						return;
					}
					// The current bean is pushed before dataLayer grows, so it sits under the key
					// that the back button looks up after decrementing. Example: at layer 0 a
					// click stores map{0: bean}, and then dataLayer becomes 1.
					map.put(dataLayer, AuditStatisticsActivity.this.auditStatisticsBean);
					Log.e(TAG, "点击时map.size()-------------------->" + map.size());
					isOperate = false;
					qingjiaDaysSum = 0;
					chuchaiDaysSum = 0;
					jiabanDaysSum = 0;
					wupinDaysSum = 0;
					baoxiaoDaysSum = 0;
					mList.clear();
					adapter.notifyDataSetInvalidated();
					dataLayer = dataLayer + 1;
					Log.e(TAG, "dataLayer-------------------->" + dataLayer);
					Log.e(TAG, "map.size()-------------------->" + map.size());
					isFirstPageData = false;
					String dep_id = "";
					int type = 0;
					// The row's category title picks the type code sent to the server and the
					// entity class that obj is cast to for its depId. A title that matches none of
					// the five leaves type 0 and dep_id empty.
					if (auditStatisticsBean.mTitle.equals(getString(R.string.str_qingjiatongji))) {
						type = 1;
						AuditStatisticsBean.LevalDeptsEntity levalDeptsEntity = (AuditStatisticsBean.LevalDeptsEntity) auditStatisticsBean.obj;
						dep_id = levalDeptsEntity.depId;
					} else if (auditStatisticsBean.mTitle.equals(getString(R.string.str_chuchaitongji))) {
						type = 2;
						AuditStatisticsBean.BusinessDeptsEntity businessDeptsEntity = (AuditStatisticsBean.BusinessDeptsEntity) auditStatisticsBean.obj;
						dep_id = businessDeptsEntity.depId;
					} else if (auditStatisticsBean.mTitle.equals(getString(R.string.str_jiabantongji))) {
						type = 690;
						AuditStatisticsBean.WorkDeptsEntity workDeptsEntity = (AuditStatisticsBean.WorkDeptsEntity) auditStatisticsBean.obj;
						dep_id = workDeptsEntity.depId;
					} else if (auditStatisticsBean.mTitle.equals(getString(R.string.str_wupinlingyongtongji))) {
						type = 691;
						AuditStatisticsBean.GoodsDeptsEntity goodsDeptsEntity = (AuditStatisticsBean.GoodsDeptsEntity) auditStatisticsBean.obj;
						dep_id = goodsDeptsEntity.depId;
					} else if (auditStatisticsBean.mTitle.equals(getString(R.string.str_baoxiaotongji))) {
						type = 3;
						AuditStatisticsBean.PayDeptsEntity payDeptsEntity = (AuditStatisticsBean.PayDeptsEntity) auditStatisticsBean.obj;
						dep_id = payDeptsEntity.depId;
					}
					Log.e(TAG, "type------------------------------------------------------->" + type);
					Log.e(TAG, "dep_id------------------------------------------------------>" + dep_id);
					String[] yearMonthString = mTitleCenter.getText().toString().split("-");
					// Tag 0 marks a drill-down, so reqDataByUrl always puts this department's
					// depId into the query. The year and month are taken from the title text.
					getData(type, uid, dep_id, Integer.parseInt(yearMonthString[0]),
						Integer.parseInt(yearMonthString[1]),0);
				} else if (auditStatisticsBean.flag == 2) {
					Log.e(TAG, "点击的是员工    position为：  -------->" + (position - 1));
					Log.e(TAG, "item.mdays-------------------------------->" + auditStatisticsBean.mdays);
					// A user row with a non-zero count opens ApplyRecordActivity with the title's
					// "year-month", the category title and the row's entity. The entity is cast to
					// Serializable so it can travel in the Intent.
					if (auditStatisticsBean.mdays == 0) {
						ToastUtils.showShort(AuditStatisticsActivity.this, "该员工没有此申请记录！");
					} else {
						Intent intent = new Intent(AuditStatisticsActivity.this, ApplyRecordActivity.class);
						intent.putExtra("currentDate", mTitleCenter.getText().toString());
						intent.putExtra("mTitle", auditStatisticsBean.mTitle);
						intent.putExtra("obj", (Serializable) auditStatisticsBean.obj);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_rl:                //按下返回键
				// On the first page, back closes the screen; dataLayer is still 0 afterwards, so
				// the branch below is skipped.
				if (dataLayer == 0) {
					isFirstPageData = true;
					finish();
				}
				// On a deeper page, back restores the bean stored for the level above without a
				// network request. Example: at layer 2 it removes key 2, loads map.get(1), sets
				// dataLayer to 1 and rebuilds the list through OPERATE_SUCCESS.
				if (dataLayer >= 1) {
					map.remove(dataLayer);
					adapter.notifyDataSetInvalidated();
					isOperate = false;
					qingjiaDaysSum = 0;
					chuchaiDaysSum = 0;
					jiabanDaysSum = 0;
					wupinDaysSum = 0;
					baoxiaoDaysSum = 0;
					mList.clear();
					Log.e(TAG, "dataLayer - 1---------------->" + (dataLayer - 1));
					Log.e(TAG, "map.size()---------------->" + map.size());
					auditStatisticsBean = (AuditStatisticsBean) map.get(dataLayer - 1);
					dataLayer = dataLayer - 1;
					handler.sendEmptyMessage(OPERATE_SUCCESS);
				}
				break;
			case R.id.tv_center_title:
			case R.id.iv_pup_arrow:
				deloyPup();
				break;
		}
	}

	/**
	 * Builds a new PopupWindow on each call, with the month list as its content, and shows it
	 * under the title. Picking an entry is handled by PopOnItemClickListener; closing the popup
	 * turns the arrow back down.
	 */
	private void deloyPup() {
		if (!arrowIsClicked) {
			mIvArrow.setImageResource(R.drawable.up_close);
			arrowIsClicked = true;
		} else {
			mIvArrow.setImageResource(R.drawable.down_open);
			arrowIsClicked = false;
		}
		//获取控制器
		View view = View.inflate(this, R.layout.pup_reg_listview, null);
		ListView lv_pup = (ListView) view.findViewById(R.id.pup_listview);
		/**
		 * PopupWindow
		 * 1、布局
		 * 2、宽高
		 */
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
			.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the outside-touch setting can close the popup when
		// the user taps outside it.
		popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.darker_gray));
		popupWindow.setOutsideTouchable(true);//设置所有能点击的地方都等同于popupwindow本身消失
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		/**
		 * 控制popupwindow与我们内部控件的交互
		 * Focusable为false时，popupwindow内部无法交互
		 * Focusable为true时，popupwindow内部的控件可以交互，其他控件无法交互
		 */
		popupWindow.setFocusable(true);
		// Each row map's "text" key is bound to the R.id.item view of pup_reg_item.
		SimpleAdapter pupAdapter = new SimpleAdapter(AuditStatisticsActivity.this, getData(), R.layout
			.pup_reg_item, new String[]{"text"}, new int[]{R.id.item});
		lv_pup.setAdapter(pupAdapter);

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

		lv_pup.setOnItemClickListener(new PopOnItemClickListener());
	}
	/**
	 * Overload with no arguments used by the popup: it wraps each entry of newDataList in a map
	 * under the key "text". The other getData starts a network load instead.
	 */
	private List<? extends Map<String, ?>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < newDataList.size(); i++) {
			map = new HashMap<String, String>();
			map.put("text", newDataList.get(i));
			list.add(map);
		}
		return list;
	}
	/**
	 * Runs on the thread started by getData. It builds the countApplys query and queues a GET on
	 * the shared Volley queue; the reply goes to processData and a network error sends
	 * OPERATE_FAILED.
	 */
	private void reqDataByUrl(int type, String uid, String depId, int year, int month, final int tag) {
		requestQueue = VolleyUtil.getRequestQueue(AuditStatisticsActivity.this);

		Log.e(TAG, "MainActivity.userInfo.clRol++++" + (MainActivity.userInfo != null ? MainActivity.userInfo.clRol : null) + isFirst);
		// Users whose clRol is "1" get their top-level loads (tag 1) without a depId parameter.
		// Every other case, including each drill-down, sends depId.
		if (MainActivity.userInfo != null && "1".equals(MainActivity.userInfo.clRol) && tag == 1) {
			queryUrl = "http://www.audit-service.example/api/apply/countApplys?" +
				"type=" + type + "&uid=" + uid + "&year=" + year + "&month=" + month;
		} else {
			queryUrl = "http://www.audit-service.example/api/apply/countApplys?" +
				"type=" + type + "&uid=" + uid + "&depId=" + depId + "&year=" + year + "&month=" + month;
		}
		Log.e(TAG, "queryUrl=========>" + queryUrl);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, queryUrl, new Response
			.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e(TAG, "response=====" + response);

				processData(response);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "网络连接异常！！！");
				handler.sendEmptyMessage(OPERATE_FAILED);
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
		// The TAG lets onDestroy cancel every request queued by this screen in one call.
		stringRequest.setTag(TAG);
		requestQueue.add(stringRequest);

	}
	/**
	 * Parses the reply into auditStatisticsBean and reports the outcome to handler. Any exception,
	 * including a null result that makes the respCode check throw, is reported as OPERATE_FAILED.
	 */
	private void processData(String response) {
		try {
			auditStatisticsBean = new Gson().fromJson(response, AuditStatisticsBean.class);
			// Only respCode "000000" counts as success. Any other code is a failure, although the
			// parsed bean is still kept in auditStatisticsBean.
			if (auditStatisticsBean.respCode.equals("000000")) {
				Log.e(TAG, "auditStatisticsBean.respCode=====" + auditStatisticsBean.respCode);
				handler.sendEmptyMessage(OPERATE_SUCCESS);
			} else {
				Log.e(TAG, "auditStatisticsBean.respCode=====" + auditStatisticsBean.respCode);
				handler.sendEmptyMessage(OPERATE_FAILED);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(OPERATE_FAILED);
		}
	}
	/**
	 * Turns the current bean into mList: for each category present, one header entry, then its
	 * department entries, then its user entries. It also totals each category's counts and records
	 * where each category ends, then puts a new adapter on the list. Null entries inside a list
	 * are skipped but still use up an id.
	 */
	private void operateData() {
		Log.e(TAG, "operateData()------------------------------------->");
		AuditStatisticsBean auditStatisticsBean1 = this.auditStatisticsBean;
		levalDepts = auditStatisticsBean1.levalDepts;
		leaveUsers = auditStatisticsBean1.leaveUsers;
		businessDepts = auditStatisticsBean1.businessDepts;
		businessUsers = auditStatisticsBean1.businessUsers;
		workDepts = auditStatisticsBean1.workDepts;
		workUsers = auditStatisticsBean1.workUsers;
		goodsDepts = auditStatisticsBean1.goodsDepts;
		goodsUsers = auditStatisticsBean1.goodsUsers;
		payDepts = auditStatisticsBean1.payDepts;
		payUsers = auditStatisticsBean1.payUsers;
		Log.e(TAG, "执行了operateData()----isOperate == ------------------------------------->" + isOperate);
		id = 0;         //item的id，全局唯一
		index1 = 0;
		index2 = 0;
		index3 = 0;
		index4 = 0;
		index5 = 0;
		mList.clear();
		qingjiaDaysSum = 0;
		chuchaiDaysSum = 0;
		jiabanDaysSum = 0;
		wupinDaysSum = 0;
		baoxiaoDaysSum = 0;
		int i = 0;
		// The first category's header uses id 0 without incrementing it. The later headers use
		// id++, which takes the current id and then adds one.
		if (levalDepts != null) {
			mList.add(new AuditStatisticsBean(id, flag0,
				getString(R.string.str_qingjiatongji), null, 0, flag0, null));
			for (i = 0; i < levalDepts.size(); i++) {
				id++;
				if (levalDepts.get(i) != null) {

					qingjiaDaysSum += levalDepts.get(i).total;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_qingjiatongji), levalDepts.get(i).depName, levalDepts.get(i).total, flag1,
						levalDepts.get(i)));
				}
				if (i == levalDepts.size() - 1) {
					break;
				}
			}
		}
		if (leaveUsers != null) {
			for (i = 0; i < leaveUsers.size(); i++) {
				id++;
				if (leaveUsers.get(i) != null) {
					qingjiaDaysSum += leaveUsers.get(i).applyNum;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_qingjiatongji), leaveUsers.get(i).realname, leaveUsers.get(i).applyNum, flag2,
						leaveUsers.get(i)));
				}
				if (i == leaveUsers.size() - 1) {
					break;
				}
			}
		}
		// Trace with 2 leval departments, 1 leave user and 1 business department: the header gets
		// id 0, the departments 1 and 2, the user 3, so index1 = 3. The business header takes id 3
		// and id becomes 4, and its department gets id 5, so index2 = 5. When all five department
		// lists are non-null and no entry is null, each row's id equals its mList index, and each
		// indexN is the index of its category's last row.
		index1 = id;

		if (businessDepts != null) {
			mList.add(new AuditStatisticsBean(id++, flag0, getString(R.string
				.str_chuchaitongji), null, 0, flag0,
				null));
			for (i = 0; i < businessDepts.size(); i++) {
				id++;
				if (businessDepts.get(i) != null) {
					chuchaiDaysSum += businessDepts.get(i).total;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_chuchaitongji), businessDepts.get(i).depName, businessDepts.get(i).total,
						flag1, businessDepts.get(i)));
				}
				if (i == businessDepts.size() - 1) {
					break;
				}
			}
		}
		if (businessUsers != null) {
			for (i = 0; i < businessUsers.size(); i++) {
				id++;
				if (businessUsers.get(i) != null) {
					chuchaiDaysSum += businessUsers.get(i).applyNum;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_chuchaitongji), businessUsers.get(i).realname, businessUsers.get(i).applyNum,
						flag2, businessUsers.get(i)));
				}
				if (i == businessUsers.size() - 1) {
					break;
				}
			}
		}
		index2 = id;

		if (workDepts != null) {
			mList.add(new AuditStatisticsBean(id++, flag0, getString(R.string
				.str_jiabantongji), null, 0, flag0, null));
			for (i = 0; i < workDepts.size(); i++) {
				id++;
				if (workDepts.get(i) != null) {
					jiabanDaysSum += workDepts.get(i).total;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_jiabantongji), workDepts.get(i).depName, workDepts.get(i).total, flag1,
						workDepts.get(i)));
				}
				if (i == workDepts.size() - 1) {
					break;
				}
			}
		}
		if (workUsers != null) {
			for (i = 0; i < workUsers.size(); i++) {
				id++;
				if (workUsers.get(i) != null) {
					jiabanDaysSum += workUsers.get(i).applyNum;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_jiabantongji), workUsers.get(i).realname, workUsers.get(i).applyNum, flag2,
						workUsers.get(i)));
				}
				if (i == workUsers.size() - 1) {
					break;
				}
			}
		}
		index3 = id;

		if (goodsDepts != null) {
			mList.add(new AuditStatisticsBean(id++, flag0, getString(R.string
				.str_wupinlingyongtongji), null, 0, flag0, null));
			for (i = 0; i < goodsDepts.size(); i++) {
				id++;
				if (goodsDepts.get(i) != null) {
					wupinDaysSum += goodsDepts.get(i).total;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_wupinlingyongtongji), goodsDepts.get(i).depName, goodsDepts.get(i).total,
						flag1, goodsDepts.get(i)));
				}
				if (i == goodsDepts.size() - 1) {
					break;
				}
			}
		}
		if (goodsUsers != null) {
			for (i = 0; i < goodsUsers.size(); i++) {
				id++;
				if (goodsUsers.get(i) != null) {
					wupinDaysSum += goodsUsers.get(i).applyNum;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_wupinlingyongtongji), goodsUsers.get(i).realname, goodsUsers.get(i).applyNum,
						flag2, goodsUsers.get(i)));
				}
				if (i == goodsUsers.size() - 1) {
					break;
				}
			}
		}
		index4 = id;

		if (payDepts != null) {
			mList.add(new AuditStatisticsBean(id++, flag0, getString(R.string
				.str_baoxiaotongji), null, 0, flag0, null));
			for (i = 0; i < payDepts.size(); i++) {
				id++;
				if (payDepts.get(i) != null) {
					baoxiaoDaysSum += payDepts.get(i).total;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_baoxiaotongji), payDepts.get(i).depName, payDepts.get(i).total, flag1,
						payDepts.get(i)));
				}
				if (i == payDepts.size() - 1) {
					break;
				}
			}
		}
		if (payUsers != null) {
			for (i = 0; i < payUsers.size(); i++) {
				id++;
				if (payUsers.get(i) != null) {
					baoxiaoDaysSum += payUsers.get(i).applyNum;
					mList.add(new AuditStatisticsBean(id, flag1, getString(R.string
						.str_baoxiaotongji), payUsers.get(i).realname, payUsers.get(i).applyNum, flag2,
						payUsers.get(i)));
				}
				if (i == payUsers.size() - 1) {
					break;
				}
			}
		}
		index5 = id;
		isOperate = true;
		Log.e(TAG, "mList.size()-------->" + mList.size());
		adapter = new AuditStatisticsListAdapter(this, mList);
		mListView.setAdapter(adapter);
		adapter.updateListView(mList);
		// The pull-to-refresh indicator is closed one second after the new adapter is set.
		mListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 1 * 1000);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e(TAG, "onRestart()------------------------------------------------->");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume()------------------------------------------------->");
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			initData();
		}
	}

	@Override
	protected void onDestroy() {
		// Removing the cached bean makes the next visit fetch again. Pending requests and handler
		// messages are dropped so that no result is delivered to the destroyed screen, and the
		// dialog is closed.
		super.onDestroy();
		SPUtils.remove(this, "auditStatisticsBean");
		HttpLoader.cancelRequest(this);
		if (requestQueue != null) {
			requestQueue.cancelAll(TAG);
		}
		handler.removeCallbacksAndMessages(null);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Renders mList with two layouts: view type 0 is a category header and type 1 is a row with a
	 * name, a bar and a count. The bar math reads the activity's section indexes and sums, so they
	 * must come from the same operateData run as the list.
	 */
	public class AuditStatisticsListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<AuditStatisticsBean> List;

		public AuditStatisticsListAdapter(Context context, ArrayList<AuditStatisticsBean> list) {
			this.mContext = context;
			this.List = list;
			mInflater = LayoutInflater.from(context);

		}

		public void updateListView(ArrayList<AuditStatisticsBean> list) {
			this.List = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return List.size();
		}

		@Override
		public AuditStatisticsBean getItem(int position) {
			return List.get(position);
		}

		public long getItemId(int id) {
			return id;
		}

		/**
		 * Android expects getItemViewType to return a value from 0 to 1 here, so each bean's type
		 * must be 0 or 1.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).type;
		}

		/**
		 * Views are recycled per view type, so a reused convertView already has the holder fields
		 * for its type. Only new views inflate the layout and look up their children.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
					case 0:
						convertView = mInflater.inflate(R.layout.item_audit_statistics_one, null);
						holder.mTitle = (TextView) convertView.findViewById(R.id
							.tv_item_audit_statistics_one);
						break;
					case 1:
						convertView = mInflater.inflate(R.layout.item_audit_statistics_two, null);
						holder.mName = (TextView) convertView.findViewById(R.id
							.tv_item_audit_statistics_two_name);
						holder.mPb = (ProgressBar) convertView.findViewById(R.id
							.pb_item_audit_statistics_two);
						holder.mDays = (TextView) convertView.findViewById(R.id
							.tv_item_audit_statistics_two_days);
						break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			setListItemData(position, type, holder);
			return convertView;
		}

		/**
		 * Header entries only get their title. Row entries get their name, their count and a bar
		 * whose progress is the count as a whole percentage of the total of the category they fall
		 * in.
		 */
		private void setListItemData(int position, int type, ViewHolder holder) {
			AuditStatisticsBean auditStatisticsBean = getItem(position);
			if (auditStatisticsBean != null) {
				switch (type) {
					case 0:
						holder.mTitle.setText(auditStatisticsBean.mTitle);
						break;
					case 1:
						holder.mName.setText(auditStatisticsBean.mName);
						holder.mDays.setText(String.valueOf(auditStatisticsBean.mdays));
						Log.e(TAG, "mList.size()-------->" + mList.size());
						Log.e(TAG, index1 + "-->" + index2 + "-->" + index3 + "-->" + index4 + "-->" + index5);
						Log.e(TAG, "position----------->" + position);
						// The category is chosen by the first indexN that is not smaller than the
						// position, checked in order. A position beyond index5 keeps whatever
						// progress its recycled view had.
						if (position <= index1) {
							Log.e(TAG, "qingjiaDaysSum-------------------------------------->" + qingjiaDaysSum);
							if (qingjiaDaysSum == 0) {
								holder.mPb.setProgress(0);

							} else {
								// Integer percentage, rounded down. For example, a count of 3 out
								// of a category total of 12 gives 3 * 100 / 12 = 25. A zero total
								// is handled in the branch above so the division never gets a zero
								// divisor.
								holder.mPb.setProgress(auditStatisticsBean.mdays * 100 / qingjiaDaysSum);

							}
						} else if (position <= index2) {
							Log.e(TAG, "chuchaiDaysSum-------------------------------------->" + chuchaiDaysSum);
							if (chuchaiDaysSum == 0) {
								holder.mPb.setProgress(0);
							} else {
								holder.mPb.setProgress(auditStatisticsBean.mdays * 100 / chuchaiDaysSum);
							}
						} else if (position <= index3) {

							Log.e(TAG, "jiabanDaysSum-------------------------------------->" + jiabanDaysSum);
							if (jiabanDaysSum == 0) {
								holder.mPb.setProgress(0);
							} else {
								holder.mPb.setProgress(auditStatisticsBean.mdays * 100 / jiabanDaysSum);
							}
						} else if (position <= index4) {

							Log.e(TAG, "wupinDaysSum-------------------------------------->" + wupinDaysSum);
							if (wupinDaysSum == 0) {
								holder.mPb.setProgress(0);
							} else {
								holder.mPb.setProgress(auditStatisticsBean.mdays * 100 / wupinDaysSum);
							}
						} else if (position <= index5) {
							Log.e(TAG, "baoxiaoDaysSum-------------------------------------->" + baoxiaoDaysSum);
							if (baoxiaoDaysSum == 0) {
								holder.mPb.setProgress(0);
							} else {
								holder.mPb.setProgress(auditStatisticsBean.mdays * 100 / baoxiaoDaysSum);
							}
						}
						break;
				}
			}

		}

	}

	/**
	 * Cached child views of one list row: mTitle is filled only for headers, and mName, mPb and
	 * mDays only for rows.
	 */
	static class ViewHolder {
		public TextView mTitle;
		public TextView mName;
		public ProgressBar mPb;
		public TextView mDays;
	}

	/**
	 * Handles a month picked in the popup: it shows that month in the title and loads its first
	 * page straight from the network. The cache check in initDataFromSpOrNet is skipped, and no
	 * progress dialog is shown.
	 */
	class PopOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mTitleCenter.setText(newDataList.get(position));
			String[] yearMonthString = newDataList.get(position).split("-");
			int year = Integer.parseInt(yearMonthString[0]);
			int month = Integer.parseInt(yearMonthString[1]);
			Log.e(TAG, "选择的年月为： " + newDataList.get(position));
			//网络请求数据更新
			dataLayer = 0;
			map.clear();
			getData(0, uid,depId, year, month,1);
			mIvArrow.setImageResource(R.drawable.down_open);
			popupWindow.dismiss();
		}
	}
}

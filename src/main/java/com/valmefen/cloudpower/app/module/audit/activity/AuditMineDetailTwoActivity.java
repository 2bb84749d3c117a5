/*
 * Shows the details of one approval application. The header comes from the list entry passed in
 * the intent, while goods rows, reimbursement rows, attached images and the approver list come
 * from a GET to the apply endpoint. Requests start on a new thread and go through a Volley queue.
 * processData parses the reply and turns it into a handler message, and on success the handler
 * caches the bean and calls operateData to build the views. Deletion uses the same request path,
 * with isGetData and the HTTP method deciding which message each outcome sends.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.bean.AuditApplyBean;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditMineDetailTwoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = AuditMineDetailTwoActivity.class.getSimpleName();
	/**
	 * Read from the applyDetail extra in onCreate. Its id keys both requests, and its status
	 * decides the state text and whether the delete button appears.
	 */
	private AuditApplysBean.ApplysEntity applyInfo;// 审批申请实体类
	private String mTitle;
	private View mTitleLeftRl;
	private TextView mTvCenter;
	private CircleImageView mIcon;
	private TextView mName;
	private TextView mType;
	private TextView mState;
	private TextView mDel;
	private ListView mListView;
	private ImageLoaderUtil imageLoaderUtil;//图片加载器
	private AuditDetailAdapter adapter;
	private LinearLayout mContainer;
	public AuditApplyBean.ApplyEntity apply;
	private List<AuditApplyBean.ApprovalsInfo> approvals = new ArrayList<AuditApplyBean.ApprovalsInfo>();// 经理审批结果
	private List<AuditApplyBean.UserListEntity> approverList = new ArrayList<AuditApplyBean.UserListEntity>();// 经理信息
	private AuditApplyBean auditApplyBean;
	private List<AuditApplyBean.GoodsListInfo> goodsList = new ArrayList<AuditApplyBean.GoodsListInfo>();
	/**
	 * Replaced on each operateData call by the parsed bean's pays and the apply's files. files
	 * keeps its earlier value when apply is null.
	 */
	public List<AuditApplyBean.PaysInfo> pays;
	public List<AuditApplyBean.FilesInfo> files;
	/**
	 * Full image URLs built in operateData. Each thumbnail's click listener reads this field at
	 * click time, so it opens the list from the latest build.
	 */
	private ArrayList<String> imgUrlsList;
	private ImageView mFlag;
	private ImageView imageView;

	//volley模块-----------------------------------------------------------------------------------
	private RequestQueue requestQueue;
	private String queryUrl;
	/**
	 * Message codes are positive for success and negative for failure: 1 and -1 for loading the
	 * details, 2 and -2 for deleting.
	 */
	private final static int REQUST_SUCCESS = 1;
	private final static int REQUST_FAILED = -1;
	private final static int DEL_SUCCESS = 2;
	private final static int DEL_FAILED = -2;
	/**
	 * Created with the field initializers on the main thread, so messages are handled on the main
	 * looper. This lets operateData touch views and lets finish() run on the UI thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REQUST_SUCCESS:
					Log.d(TAG,"获取数据成功！");
					if (auditApplyBean != null) {
						Log.e(TAG,"msg=====================" + auditApplyBean.msg);
						//数据缓存
						SPUtils.saveObject(AuditMineDetailTwoActivity.this,"auditApplyBean",auditApplyBean);
						operateData();
					}
					break;
				case REQUST_FAILED:
					Log.d(TAG,"获取数据失败！");
					break;
				case DEL_SUCCESS:
					ToastUtils.showShort(AuditMineDetailTwoActivity.this,"删除成功！");
					if (auditApplyBean != null) {
						Log.e(TAG,"msg=====================" + auditApplyBean.msg);
					}
					// The screen closes only once the server confirms the deletion. A failed
					// delete shows a toast and leaves the screen open.
					finish();
					break;
				case DEL_FAILED:
					ToastUtils.showShort(AuditMineDetailTwoActivity.this,"删除失败！");
					break;

			}
		}
	};


	// true while loading the details, false while deleting
	private boolean isGetData = true;

	//请求到的数据进行处理
	private void operateData() {
		/** 经理头像、审批信息 */
		approverList = auditApplyBean.userList;
		// These two lists feed AuditDetailAdapter, which pairs each approver with the approval
		// whose approval field equals the approver's partakeId.
		approvals = auditApplyBean.approvals;
		Log.e(TAG,"operateData()  approvals.size()------------>" + approvals.size());
		Log.e(TAG,"operateData()  approverList.size()------------>" + approverList.size());
		/** 审批内容 */
		mContainer = (LinearLayout) findViewById(R.id.ll_container);
		goodsList = auditApplyBean.goodsList;
		if (goodsList != null) {
			// Clearing first lets a repeated operateData call rebuild the rows instead of
			// appending a second copy.
			mContainer.removeAllViews();
			Log.e(TAG,"operateData()  goodsList.size()------------>" + goodsList.size());
			for (int i = 0;i < goodsList.size();i++) {
				// Adds one row per good with name, quantity, price and purpose. Numbers go through
				// Integer/Double.toString, so a price of 12 shows as "12.0" and 12.5 as "12.5".
				View item_goods = getLayoutInflater().inflate(R.layout.item_audit_detail_two_goods,null);
				((TextView) item_goods.findViewById(R.id.goods_name)).setText(goodsList.get(i).name);
				((TextView) item_goods.findViewById(R.id.goods_num)).setText(Integer.toString(goodsList.get(i).num));
				((TextView) item_goods.findViewById(R.id.goods_price)).setText(Double.toString(goodsList.get(i).price));
				((TextView) item_goods.findViewById(R.id.goods_description)).setText(goodsList.get(i).purpose);
				mContainer.addView(item_goods);
			}
		} else {
			Log.e(TAG,"operateData()    goodsList为空");
		}
		pays = auditApplyBean.pays;
		apply = auditApplyBean.apply;
		if (apply != null) {
			files = apply.files;
		}
		if (pays != null) {
			// Clears the container again, so when the response has both lists only the payment
			// rows and images stay visible.
			mContainer.removeAllViews();
			Log.e(TAG,"operateData()  pays.size()------------>" + pays.size());
			for (int i = 0;i < pays.size();i++) {
				View item_baoxiao = getLayoutInflater().inflate(R.layout.item_audit_detail_two_baoxiao,null);
				((TextView) item_baoxiao.findViewById(R.id.baoxiao_type)).setText(pays.get(i).type);
				((TextView) item_baoxiao.findViewById(R.id.baoxiao_amount)).setText(Double
						.toString(pays.get(i).money));
				// A null date leaves the row's date field as inflated.
				if (pays.get(i).date != null) {
					((TextView) item_baoxiao.findViewById(R.id.baoxiao_date)).setText(pays.get(i).date);
				}
				((TextView) item_baoxiao.findViewById(R.id.baoxiao_description)).setText(pays.get(i).purpose);
				mContainer.addView(item_baoxiao);
				// The image block is added only after the last payment row; with three pays it
				// follows the third. With no pays, the files are never shown.
				if (i == pays.size() - 1) {
					if (files != null) {
						View img_container = getLayoutInflater().inflate(R.layout.item_audit_detail_two_baoxiao_img_container,null);
						imgUrlsList = new ArrayList<String>();
						for (int j = 0;j < files.size();j++) {
							Log.e(TAG,"图片的url为： http://app-server.example/"+files.get(j).url);
							View view = getLayoutInflater().inflate(R.layout.item_published_grida,null);
							imageView = (ImageView) view.findViewById(R.id.item_grida_image);
							// Each file path is prefixed with the server base, shown as a
							// thumbnail and added to imgUrlsList in the same order, so index j in
							// the list matches thumbnail j.
							new BitmapUtils(this).display(imageView,"http://app-server.example/"+files.get(j).url);
							imgUrlsList.add("http://app-server.example/"+files.get(j).url);
							// Copied to a final local so each listener keeps its own index.
							// Tapping the second thumbnail opens the pager at position 1 with all
							// URLs.
							final int finalJ1 = j;
							imageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.e(TAG,"finalJ---------------------------------->" + finalJ1);
									Intent intent = new Intent(AuditMineDetailTwoActivity.this,ViewPagerExampleActivity.class);
									intent.putExtra("imgUrlsList",imgUrlsList);
									intent.putExtra("currentPos",finalJ1);
									startActivity(intent);
								}
							});
							((LinearLayout) img_container.findViewById(R.id.ll_container)).addView(view);
						}
						mContainer.addView(img_container);
					} else {
						Log.e(TAG,"operateData()    files为空");
					}
				}
			}
		} else {
			Log.e(TAG,"operateData()    pays为空");
		}

		// A new adapter is set each time so the list view reads the lists just assigned. onRestart
		// and onResume use its presence to choose between redrawing and reloading.
		adapter = new AuditDetailAdapter();

		mListView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_detail_two);
		// The caller must supply this extra, because its id is read below and in every request.
		applyInfo = (AuditApplysBean.ApplysEntity) getIntent().getSerializableExtra("applyDetail");
		Log.e(TAG,"applyInfo-------------------->" + applyInfo);
		Log.e(TAG,"applyInfo.id--------------->" + applyInfo.id);
		initView();
		if (auditApplyBean != null) {
			Log.e(TAG,"有缓存---------------------->");
			operateData();
		} else {
			initData();
		}
		//初始化监听器
		setListener();
	}

	private void initData() {
		// The new thread only sets the flag and queues the request. Volley performs the call and
		// delivers the response back on the main thread.
		new Thread() {
			@Override
			public void run() {
				isGetData = true;
				reqDataByUrl("http://app-server.example/api/apply/getApply", Request.Method.GET, applyInfo.id);
			}
		}.start();
	}

	public void initView() {
		imageLoaderUtil = new ImageLoaderUtil();
		mTitleLeftRl = findViewById(R.id.title_left_rl);
		mTvCenter = (TextView) findViewById(R.id.tv_center_title);
		mIcon = (CircleImageView) findViewById(R.id.iv_audit_detail_icon);
		mName = (TextView) findViewById(R.id.tv_audit_detail_name);
		mDel = (TextView) findViewById(R.id.tv_audit_detail_delete);
		mType = (TextView) findViewById(R.id.tv_audit_detail_type);
		mState = (TextView) findViewById(R.id.tv_audit_detail_state);
		// Only status 11 shows and wires the delete button. The statisticsFlag check below can
		// still hide it.
		if (applyInfo.status == 11) {
			mDel.setVisibility(View.VISIBLE);
			mDel.setOnClickListener(this);
		}
		String statisticsFlag = getIntent().getStringExtra("statisticsFlag");
		// Callers passing statisticsFlag with the value "statisticsFlag" get a view without
		// delete.
		if (statisticsFlag != null && statisticsFlag.equals("statisticsFlag")) {
			mDel.setVisibility(View.GONE);
		}
		/** 将服务器返回的申请信息显示在界面上 */
		if (applyInfo != null) {
			mTvCenter.setText(applyInfo.username + "的" + applyInfo.typeName);
			mName.setText(applyInfo.username);
			mType.setText(applyInfo.typeName);
			imageLoaderUtil.displayImage("http://app-server.example/" + applyInfo.applyPhoto, mIcon);
			// Codes 11 to 15 each pick a state string. Any other code leaves the state text as in
			// the layout.
			if (applyInfo.status == 11) {
				mState.setText(R.string.str_audit_not_start);
			} else if (applyInfo.status == 12) {
				mState.setText(R.string.str_audit_primary_pass);
			} else if (applyInfo.status == 13) {
				mState.setText(R.string.str_audit_primary_not_pass);
			} else if (applyInfo.status == 14) {
				mState.setText(R.string.str_audit_terminate_pass);
			} else if (applyInfo.status == 15) {
				mState.setText(R.string.str_audit_terminate_not_pass);
			}
		} else {
			mTvCenter.setText("");
		}
		mListView = (ListView) findViewById(R.id.lv_audit_detail);
		mContainer = (LinearLayout) findViewById(R.id.ll_container);
	}

	private void setListener() {
		mTitleLeftRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_audit_detail_delete:
				showIsDeleteDialog();
				break;
			case R.id.title_left_rl:
				finish();
				break;
			default:
				break;
		}
	}

	/** 判断是否删除此条申请对话框 */
	private void showIsDeleteDialog() {
		// Confirming starts the DELETE on a background thread; cancelling only closes the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("是否确定移除此条申请？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						new Thread() {
							@Override
							public void run() {
								isGetData = false;
								reqDataByUrl("http://app-server.example/api/apply/delApply",Request.Method.DELETE,applyInfo.id);
							}
						}.start();
					}

				}).setNegativeButton("取消",null).show();
	}

	/** 网络请求数据封装 */
	private void reqDataByUrl(String url,int method,String id) {
		requestQueue = VolleyUtil.getRequestQueue(this);
		// The id goes in the query string for both GET and DELETE, so id 42 gives
		// .../getApply?id=42.
		queryUrl = url + "?id=" + id;
		// Captured per request so the callbacks know which operation they belong to, even if
		// another request changed isGetData in the meantime.
		final boolean getData = method == Request.Method.GET;
		Log.e(TAG, "queryUrl=========>" + queryUrl);
		StringRequest stringRequest = new StringRequest(method, queryUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("TAG", "response=====" + response);
				// Restores the shared flag from this request's own method before processData reads
				// it. This way a detail reply is never reported as a deletion, or the reverse.
				isGetData = getData;
				processData(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "网络连接异常！！！");
				// Network and HTTP errors never reach processData, so the failure code is chosen
				// from the method alone.
				handler.sendEmptyMessage(getData ? REQUST_FAILED : DEL_FAILED);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Both the GET and the DELETE send JSON Accept and Content-Type headers.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json;charset=utf-8");
				return headers;
			}
		};
		requestQueue.add(stringRequest);
	}

	/** json数据解析 */
	private void processData(String response) {
		try {
			// Gson fills the shared field even for a delete reply, replacing the details bean. An
			// empty body gives null, and null or malformed JSON makes the next line throw into the
			// catch.
			auditApplyBean = new Gson().fromJson(response,AuditApplyBean.class);
			// Only the respCode "000000" counts as success; any other code is a failure of the
			// current operation.
			if (auditApplyBean.respCode.equals("000000")) {
				Log.e(TAG,"auditApplyBean.respCode=====" + auditApplyBean.respCode);
				if (isGetData) {
					handler.sendEmptyMessage(REQUST_SUCCESS);
				} else {
					handler.sendEmptyMessage(DEL_SUCCESS);
				}
			} else {
				Log.e(TAG,"auditApplyBean.respCode=====" + auditApplyBean.respCode);
				if (isGetData) {
					handler.sendEmptyMessage(REQUST_FAILED);
				} else {
					handler.sendEmptyMessage(DEL_FAILED);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "processData() exception", e);
			handler.sendEmptyMessage(isGetData ? REQUST_FAILED : DEL_FAILED);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// An adapter exists only after a successful load. Until then, returning to the screen
		// retries the request; afterwards it only redraws the list.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			initData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			initData();
		}
	}

	class AuditDetailAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null approverList yields zero rows instead of an exception.
			int size = 0;
			if (approverList != null) {
				Log.e(TAG,"approverList.size()------------>" + approverList.size());
				size = approverList.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from approverList in getView, so no item objects or ids are
			// provided.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Log.e(TAG, "AuditDetailAdapter  getView() ------------>");
			ViewHolder holder;
			// Child views are looked up once per inflated row and kept in its tag for reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyApplication.getContextObject()).inflate(R.layout.item_audit_detail, null);
				holder.mIcon = (CircleImageView) convertView.findViewById(R.id.iv_audit_detail_item_icon);
				holder.mFlag = (ImageView) convertView.findViewById(R.id.iv_audit_detail_item_flag);
				holder.mPosition = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_position);
				holder.mName = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_name);
				holder.mContent = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_content);
				holder.mTime = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (approverList.get(position) != null) {
				imageLoaderUtil.displayImage("http://app-server.example/" + approverList.get(position).photo,holder.mIcon);
				// Flag values 1, 2 and 0 each pick a status icon; any other value leaves the icon
				// as it was.
				if (approverList.get(position).flag == 1) {
					holder.mFlag.setImageResource(R.drawable.circle_gou);
				} else if (approverList.get(position).flag == 2) {
					holder.mFlag.setImageResource(R.drawable.circle_cha);
				} else if (approverList.get(position).flag == 0) {
					holder.mFlag.setImageResource(R.drawable.apply_waiting);
				}
				holder.mPosition.setText("经理");
				holder.mName.setText(approverList.get(position).name);
				holder.mContent.setVisibility(View.VISIBLE);
				// Resetting content and time before the search stops a recycled row from showing
				// the previous approver's opinion when this approver has no approval.
				holder.mContent.setText("");
				holder.mTime.setText("");
				if (approvals != null) {
					for (int i = 0; i < approvals.size(); i++) {
						// Linear search over approvals. If several entries match, the last one's
						// opinion and time are shown, and an empty opinion hides the content line
						// instead of leaving a blank gap.
						if (approverList.get(position).partakeId.equals(approvals.get(i).approval)) {
							Log.e(TAG,"approvals.get("+i+").opinion"+approvals.get(i).opinion);
							if (approvals.get(i).opinion.equals("")) {
								holder.mContent.setVisibility(View.GONE);
							} else {
								holder.mContent.setText(approvals.get(i).opinion);
							}
							holder.mTime.setText(approvals.get(i).createDate);
						}
					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds one row's child views so recycled rows skip repeated findViewById calls.
	 */
	static class ViewHolder {
		CircleImageView mIcon;
		ImageView mFlag;
		TextView mPosition;
		TextView mName;
		TextView mContent;
		TextView mTime;
	}
}

/*
 * Lets the user fill in and submit an approval application. Start and end times come from
 * wheel-picker dialogs, the days field is refilled from their interval, and approvers come back
 * from AddSharerActivity and are shown as name-and-photo chips. On submit, getData copies every
 * input into the shared map, addApply validates it, and a background thread hands it to
 * addDataByUrl, which posts it as JSON through Volley. The server's reply becomes an ADD_SUCCESS
 * or ADD_FAILED message, and the Handler turns that into a toast and, on success, closes the
 * screen.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.audit.view.WheelMain;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.memo.AddSharerActivity;
import com.valmefen.cloudpower.app.module.sign.utils.ScreenInfo;
import com.valmefen.cloudpower.app.utils.DateUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view; setListener must run after initView so the
 * view fields are not null.
 */
public class AuditProJiaBanActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = AuditProJiaBanActivity.class.getSimpleName();
	private View mTitleLeftRl;
	private TextView mTvCenter;
	private TextView mTitleRight;
	private LinearLayout mShowPerson;
	private ImageView mIvAdd;
	private ImageView mIvStartTime;
	private ImageView mIvEndTime;
	private TextView mTvStartTime;
	private TextView mTvEndTime;
	private RelativeLayout mRlStartTime;
	private RelativeLayout mRlEndTime;
	private String mTitle;
	private WheelMain wheelMain;
	private String mEndTime;
	private String mStartTime;
	private Date startDate;
	private Date endDate;
	private EditText mEtDays;
	private EditText mEtReason;
	private String mReason;
	private String mDays;
	private String peopleId;
	private MainActivity mainActivity;
	private String mApprovals = "";
	/**
	 * Holds the approvers last returned by the picker; it is null until one is chosen, and getData
	 * then sends an empty approvals string.
	 */
	private ArrayList<OrgaManaBean.UsersEntity> checkedList;
	private static final int REQUSET = 0;
	private List<OrgaManaBean.UsersEntity> checker;
	private String userId;
	private String depId;
	private int type;
	private String mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audit_pro_jiaban);
		mTitle = getIntent().getStringExtra("name");
		initView();
		setListener();
	}
	private void initView() {
		if (MainActivity.userInfo != null) {
			userId = MainActivity.userInfo.clId;
			depId = MainActivity.userInfo.depId;
		}
		mTitleLeftRl = findViewById(R.id.title_left_rl);
		mTvCenter = (TextView) findViewById(R.id.tv_center_title);
		mTvCenter.setText(mTitle);
		mTitleRight = (TextView) findViewById(R.id.title_right_tv);
		mTitleRight.setVisibility(View.VISIBLE);
		mTitleRight.setText("提交");
		
		mShowPerson = (LinearLayout) findViewById(R.id.ll_audit_show_person);
		mIvAdd = (ImageView) findViewById(R.id.iv_audit_add);
		mTvStartTime = (TextView) findViewById(R.id.tv_audit_starttime);
		mTvEndTime = (TextView) findViewById(R.id.tv_audit_endtime);
		mIvStartTime = (ImageView) findViewById(R.id.iv_audit_starttime);
		mIvEndTime = (ImageView) findViewById(R.id.iv_audit_endtime);
		mRlStartTime = (RelativeLayout) findViewById(R.id.rl_audit_starttime);
		mRlEndTime = (RelativeLayout) findViewById(R.id.rl_audit_endtime);
		mEtDays = (EditText) findViewById(R.id.et_audit_numofdays);
		mEtReason = (EditText) findViewById(R.id.et_audit_reason);
		
		// Unsigned input with a decimal point allowed, so "1.5" can be typed but "-1" cannot.
		mEtDays.setKeyListener(new DigitsKeyListener(false, true));
	}
	private void setListener() {
		mTitleLeftRl.setOnClickListener(this);
		mTitleRight.setOnClickListener(this);
		mIvAdd.setOnClickListener(this);
		mRlStartTime.setOnClickListener(this);
		mTvStartTime.setOnClickListener(this);
		mIvStartTime.setOnClickListener(this);
		mRlEndTime.setOnClickListener(this);
		mTvEndTime.setOnClickListener(this);
		mIvEndTime.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_audit_add:
			addApprover();
			break;
		// The row, its text and its icon all open the same picker, so a tap anywhere on the row
		// works.
		case R.id.rl_audit_starttime:
		case R.id.tv_audit_starttime:
		case R.id.iv_audit_starttime:
			Log.e(TAG, "选择开始时间----------------------");
			showStartTimePicker();
			break;
		case R.id.rl_audit_endtime:
		case R.id.tv_audit_endtime:
		case R.id.iv_audit_endtime:
			// Reads the shown start text rather than a flag, because the text only changes once a
			// start time has been confirmed.
			mStartTime = mTvStartTime.getText().toString();
			Log.e(TAG, "选择结束时间----------------------" + mTvStartTime);
			// The end picker opens only after the start text is non-empty and no longer the
			// placeholder 必填.
			if (!TextUtils.isEmpty(mStartTime)&&!"必填".equals(mStartTime)) {
				showEndTimePicker();

			} else {
				ToastUtils.showShort(this, "请先选择开始时间");
			}
			break;

		case R.id.title_left_rl:
			finish();
			break;
		case R.id.title_right_tv:
			addApply();
			break;

		default:
			break;
		}
	}
	private void addApply() {
		getData();
		
		// The begin, end, approvals and days values must all be non-empty, while opinion may stay
		// blank. TextUtils.isEmpty also treats a missing or null value as empty.
		if (TextUtils.isEmpty((CharSequence) map.get("begin")) || TextUtils.isEmpty((CharSequence) map.get("end")) || TextUtils.isEmpty((CharSequence) map.get("approvals")) || TextUtils.isEmpty((CharSequence) map.get("days")) ) {
			ToastUtils.showShort(this, "信息未填完整！");
		} else {
			// When DateUtil.compareDate(startDate, endDate) returns true, the request is refused
			// with a toast and nothing is sent.
			if (DateUtil.compareDate(startDate,endDate)) {
				ToastUtils.showShort(this, "结束时间不能比开始时间小！");
			} else {
				// addDataByUrl only builds a request and adds it to the Volley queue. The reply
				// still reaches this screen through the Handler, whichever thread it arrives on.
				new Thread() {
					@Override
					public void run() {
						try {
							addDataByUrl(map);
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG,"发送添加部门请求失败");
						}
					}

				}.start();
			}	
		}


		
	}
	/**
	 * This map is shared by getData, addApply and addDataByUrl. Every call to getData overwrites
	 * all eight keys, so a resubmission sends the current inputs.
	 */
	private Map<String, Object> map = new HashMap<>();
	
	private void getData() {
		type = 690;
		mDays = mEtDays.getText().toString();
		mReason = mEtReason.getText().toString();
		
		String mApprovals = "";
		if (checkedList != null) {
			// Joins the approvers as 1-based position:userid pairs separated by underscores. For
			// users a, b and c this gives "1:a_2:b_3:c", for one user "1:a", and for an empty list
			// "".
			for (int i = 0; i < checkedList.size(); i++) {
				if (i == checkedList.size()-1) {
					mApprovals += (i+1) + ":" + checkedList.get(i).userid;
					break;
				}
				mApprovals += (i+1) + ":" + checkedList.get(i).userid+"_";
			}
		}
		
		this.map.put("userId", userId);
		this.map.put("approvals", mApprovals);
		this.map.put("type", type);
		this.map.put("depId", depId);
		this.map.put("begin", mStartTime);
		this.map.put("end", mEndTime);
		this.map.put("days", mDays);
		this.map.put("opinion", mReason);
	}
	private void addApprover() {
		Intent intent = new Intent(this,AddSharerActivity.class);
		Bundle bundle = new Bundle();
		// Passes the current selection, which may be null, under CHECKED, along with the current
		// user's id.
		bundle.putSerializable("CHECKED", checkedList);
		bundle.putString("current_user_id", userId);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUSET);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Accepts only the reply to this screen's own request code when it comes back with
		// RESULT_OK, so a cancelled pick keeps the chips already shown.
		if (requestCode == REQUSET && resultCode == RESULT_OK) {
			//接收从分享中选择后的人员信息的请求码和结果码
			Bundle bundle = intent.getExtras(); 
			checker = (List<OrgaManaBean.UsersEntity>) bundle.getSerializable("data");
			// Clears the old chips first so the new list replaces them instead of being appended.
			mShowPerson.removeAllViews();
			showSharePeople(checker);
			if (peopleId != null) {
				peopleId = peopleId.substring(5);
			}
		}
		
	}
	private void showSharePeople(List<OrgaManaBean.UsersEntity> checker) {
		// The list from the picker becomes the selection that getData sends, so it must be an
		// ArrayList for this cast to succeed.
		checkedList = (ArrayList<OrgaManaBean.UsersEntity>) checker;

		for(int i=0;i<checker.size();i++){
			View shareView = View.inflate(this, R.layout.item_share_scroll, null);
			TextView tv_share_scroll=(TextView) shareView.findViewById(R.id.tv_share_scroll);
			ImageView iv_member_item=(ImageView) shareView.findViewById(R.id.iv_member_item);
			tv_share_scroll.setText(checker.get(i).realname);
			// Each photo is loaded by appending the user's photo path to the server base address.
			new BitmapUtils(this).display(iv_member_item,"http://www.app-server.example/"+checker.get(i).photo);
			peopleId = peopleId + "_" + checker.get(i).userid;
			mShowPerson.addView(shareView);
		}
	}
	private void showStartTimePicker() {
		Log.e(TAG, "显示开始时间的方法----------------------showStartTimePicker()");
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// A new WheelMain replaces the field on each opening, and the confirm listener reads the
		// field, so it always uses the picker that is currently shown.
		wheelMain = new WheelMain(timepickerview, true, true);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// The wheels always start at the current date and time, not at a previously chosen value.
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTvStartTime.setText(wheelMain.getTime());
						mStartTime = wheelMain.getTime();
						startDate = DateUtil.StringToDate(mStartTime);
						// The days field is recomputed here only when an end date already exists.
						// Changing the start afterwards therefore keeps the days in step with the
						// chosen end.
						if (endDate != null) {
							mEtDays.setText(DateUtil.calculateIntervalDays(startDate,endDate)+"");
						}
					}
				}).setNegativeButton("取消", null).show();
	}
	private void showEndTimePicker() {
		Log.e(TAG, "显示结束时间的方法----------------------showEndTimePicker()");
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true, true);
		wheelMain.screenheight = screenInfo.getHeight();
		//设置弹出框进来的时间，默认从当前时间开始
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						mTvEndTime.setText(wheelMain.getTime());
						mEndTime = wheelMain.getTime();
						// Both dates are parsed again from their strings, so startDate matches the
						// shown start text even if it was never parsed before. The days field is
						// then always refilled from the two dates.
						startDate = DateUtil.StringToDate(mStartTime);
						endDate = DateUtil.StringToDate(mEndTime);
						mEtDays.setText(DateUtil.calculateIntervalDays(startDate,endDate)+"");
					}



				}).setNegativeButton("取消", null).show();
	}



	private RequestQueue requestQueue;
	private RespCodeMsgBean respCodeMsgBean;
	public void addDataByUrl(Map<String, Object> map) {
		try {
			requestQueue = VolleyUtil.getRequestQueue(this);
			// The JSON body copies the same eight keys that getData filled in.
			JSONObject params = new JSONObject();
			params.put("userId", map.get("userId"));
			params.put("approvals", map.get("approvals"));
			params.put("type", map.get("type"));
			params.put("depId", map.get("depId"));
			params.put("begin", map.get("begin"));
			params.put("end", map.get("end"));
			params.put("days", map.get("days"));
			params.put("opinion", map.get("opinion"));
			Log.e(TAG, "params======" + params);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.app-server.example/api/apply/addApply", params, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject resp) {
					try {
						// processData runs only after the msg field has been read, so a reply
						// without msg ends in the catch and sends no message.
						Log.e(TAG, resp.getString("msg"));
						processData(resp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					System.out.println("request failed!");
					// Network and HTTP errors lead to the failure toast, and the screen stays open
					// so the user can submit again.
					handler.sendEmptyMessage(ADD_FAILED);
				}
			});
			requestQueue.add(jsonObjectRequest);
		} catch (Exception e) {
		}
	}
	// 消息类型
	public static final int ADD_SUCCESS = 1;
	public static final int ADD_FAILED = -1;
	/**
	 * The Handler is created during construction on the main thread, so messages from the Volley
	 * callbacks are handled on the UI thread, where toasts and finish() can be called.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_SUCCESS:
				ToastUtils.showShort(AuditProJiaBanActivity.this, "添加申请成功");
				// Success closes the form. Failure only shows a toast and keeps all inputs in
				// place.
				finish();
				break;
			case ADD_FAILED:
				ToastUtils.showShort(AuditProJiaBanActivity.this, "添加申请失败");
				break;
			default:
				break;
			}
		};
	};

	private void processData(JSONObject resp) {
		Gson gson = new Gson();
		respCodeMsgBean = gson.fromJson(resp.toString(), RespCodeMsgBean.class);
		// Only a respCode equal to "000000" counts as success; every other code is treated as a
		// failure.
		if (respCodeMsgBean.respCode.equals("000000")) {
			handler.sendEmptyMessage(ADD_SUCCESS);
		} else {
			handler.sendEmptyMessage(ADD_FAILED);
		}
	}


	/**
	 *放置一个触摸事件，当点击输入框外部时隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a finger-down is checked. The keyboard is hidden first, and the event is still
		// dispatched normally afterwards, so the tapped view gets its click.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Every other action goes to the window first and falls back to onTouchEvent when the
		// window does not consume it.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its bounds
	 * in window coordinates. The comparisons are strict, so a touch exactly on an edge counts as
	 * outside. For an EditText at (40,200) of size 300x60, a touch at (100,230) returns false and
	 * one at (100,300) returns true.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
			        && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}
}

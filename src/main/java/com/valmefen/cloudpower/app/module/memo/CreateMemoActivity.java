/*
 * Creates a new reminder memo, or edits an existing one when the "isEdit" extra is true. initData
 * fills the form from extras in edit mode, or with the current time for a new memo. The date field
 * opens a wheel picker, and the add icon opens AddSharerActivity with the current picks; the
 * returned users appear as a row of avatars and are joined into peopleId. The title-bar button
 * sends every form value as a JSON body through Volley behind a progress dialog: POST to
 * addReminder for a new memo, or PUT to editReminder with the memo id. processData parses the
 * reply into RespCodeMsgBean, and on "000000" it opens MemoMainActivity and finishes; the back
 * button and back key also reopen MemoMainActivity.
 */
package com.valmefen.cloudpower.app.module.memo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.OrgaManaBean.UsersEntity;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.audit.view.WheelMain;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.firmset.view.OnChangedListener;
import com.valmefen.cloudpower.app.module.firmset.view.SlipButton;
import com.valmefen.cloudpower.app.module.sign.utils.ScreenInfo;
import com.valmefen.cloudpower.app.module.sign.utils.SystemTimeUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class CreateMemoActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = CreateMemoActivity.class.getSimpleName();
	private LinearLayout title_left_back;

	private TextView title_center_tv;

	private TextView title_right_tv;

	private ImageView title_right_add;

	private TextView et_creatememo_title;
	private TextView et_creatememo_content;
	private ImageView iv_memo_add;
	private HorizontalScrollView sv_add_member;
	private static final int REQUSET = 1;
	private TextView inputDate;
	private ArrayList<OrgaManaBean.UsersEntity> checkedList;
	private WheelMain wheelMain;
	private MainActivity mainActivity;
	private String paramsUrl;
	private String reminderTime;
	private String title;
	private String content;
	private boolean isEdit;
	private String id;
	private boolean deleteMemo;
	private static final int CREATEPOSTMEMOSUC = 300;
	private static final int CREATEPUTMEMOSUC = 301;
	private RequestQueue requestQueue;
	private RespCodeMsgBean respCodeMsgBean;
	private LinearLayout ll_add;
	private List<UsersEntity> checker;
	private List<UsersEntity> shareList;
	private ProgressDialog pd;
	/**
	 * Shown in inputDate for a new memo, then rewritten in initData into a form with date unit
	 * characters.
	 */
	private String initStartDateTime = SystemTimeUtil.getSystemTime1();// 默认开始时间
	private SlipButton fivemin_remind;
	private SlipButton thirtymin_remind;
	/**
	 * The chosen users' userids joined with "_"; it stays empty when no sharer is picked and is
	 * sent as sharedPeoples.
	 */
	private String peopleId = "";// 分享人id
	/**
	 * 1 or 0 mirrors the matching SlipButton; both start checked and are sent as the strings "1"
	 * or "0".
	 */
	private int isShortFlag = 1;//默认是提醒
	private int isLongFlag = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_memo);
		initView();
		initData();
		setListener();

	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isEdit = bundle.getBoolean("isEdit", false);
				reminderTime = bundle.getString("remindtime");
				title = bundle.getString("title");
				content = bundle.getString("content");
				id = bundle.getString("id");
				shareList = (List<UsersEntity>) bundle.getSerializable("sharelist");
			}
		}
		if (isEdit) {
			// Edit mode needs a remindtime of at least 16 characters and keeps only the first 16,
			// the date and hour:minute part that the reformatting below reads.
			inputDate.setText((reminderTime.substring(0, 16)));
			title_center_tv.setText("备忘修改");
			title_right_tv.setClickable(true);
			et_creatememo_title.setText(title);
			et_creatememo_content.setText(content);
			// Redraws the saved sharers and rebuilds peopleId, so an edit resends them; it also
			// sets checkedList so the picker pre-checks them.
			showSharePeople(shareList);
		} else {
			inputDate.setText(initStartDateTime);
			title_center_tv.setText("创建备忘");
		}

		// Takes characters 0-3 as year, 5-6 as month, 8-9 as day and 10-15 as the space plus time.
		// Example: "YYYY-MM-DD hh:mm" becomes "YYYY年MM月DD日 hh:mm". Any text shorter than 16
		// characters throws here.
		String time = inputDate.getText().toString();
		initStartDateTime = time.substring(0, 4) + "年"
				+ time.substring(5, 7) + "月"
				+ time.substring(8, 10) + "日"
				+ time.substring(10, 16) ;

	}

	private void setListener() {
		title_left_back.setOnClickListener(this);
		inputDate.setOnClickListener(this);
		iv_memo_add.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);

	}

	private void initView() {
		title_left_back = (LinearLayout) findViewById(R.id.ll_back);
		title_left_back.setVisibility(View.VISIBLE);
		title_center_tv = (TextView) findViewById(R.id.title_center_tv);
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("完成");
		title_right_add = (ImageView) findViewById(R.id.title_right_add_memo);
		title_right_add.setVisibility(View.GONE);

		et_creatememo_title = (TextView) findViewById(R.id.et_creatememo_title);
		et_creatememo_content = (TextView) findViewById(R.id.et_creatememo_content);
		iv_memo_add = (ImageView) findViewById(R.id.iv_memo_add);
		sv_add_member = (HorizontalScrollView) findViewById(R.id.sv_add_member);
		inputDate = (TextView) findViewById(R.id.inputDate);

		ll_add = (LinearLayout) findViewById(R.id.ll_add);

		fivemin_remind = (SlipButton) findViewById(R.id.fivemin_remind);
	    thirtymin_remind = (SlipButton) findViewById(R.id.thirtymin_remind);
		fivemin_remind.setChecked(true);

		thirtymin_remind.setChecked(true);
		// Keeps isShortFlag in step with the switch, and the next listener does the same for
		// isLongFlag; both are read only when the request body is built.
		fivemin_remind.setOnChangedListener(new OnChangedListener() {

			public void OnChanged(boolean CheckState) {
				if (CheckState) {

					isShortFlag = 1;
				} else {
					isShortFlag = 0;
				}
			}
		});

		thirtymin_remind.setOnChangedListener(new OnChangedListener() {

			public void OnChanged(boolean CheckState) {
				if (CheckState) {

					isLongFlag = 1;
				} else {
					isLongFlag = 0;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.inputDate:
			showStartTimePicker();
			break;
		case R.id.ll_back:
			// Leaving by the title-bar back button reopens the memo list rather than just closing.
			isEdit=false;
			startActivity(new Intent(CreateMemoActivity.this,MemoMainActivity.class));
			finish();
			break;
		case R.id.iv_memo_add:
			addSharer();
			break;
		case R.id.title_right_tv:
			Log.e("TAG", "修改云提醒");
			// The edit path skips the empty-title and empty-content checks that the create path
			// applies.
			if (isEdit) {
				String editUrl = "http://www.memoapp.example/api/reminder/editReminder";
				// A new dialog is made on each submit; processData or the error listener dismisses
				// it.
				pd = new ProgressDialog(this);
				pd.setMessage("正在修改提醒，请稍候");
				pd.setCanceledOnTouchOutside(false);
				pd.show();
				requestData(editUrl, Method.PUT);
			} else {
				if (TextUtils.isEmpty(et_creatememo_title.getText().toString())) {
					ToastUtils.showShort(this, "请输入提醒标题！");
				} else if (TextUtils.isEmpty(et_creatememo_content.getText()
						.toString())) {
					ToastUtils.showShort(this, "请输入提醒描述！");
				} else {
					String paramsUrl2 = "http://www.memoapp.example/api/reminder/addReminder";
					Log.e("TAG", "创建云提醒");

					pd = new ProgressDialog(this);
					pd.setMessage("正在提交提醒，请稍候");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					requestData(paramsUrl2, Method.POST);
				}

			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示时间选择器
	 */
	private void showStartTimePicker() {
		Log.e("TAG","显示开始时间的方法----------------------showStartTimePicker()");
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview, true, true);
		// The picker starts at the current local time. Calendar.MONTH is zero-based and is passed
		// on unchanged.
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
		new AlertDialog.Builder(this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// The picked text replaces inputDate and is what gets sent as
								// remindDate.
								inputDate.setText(wheelMain.getTime());
							}
						}).setNegativeButton("取消", null).show();
	}

	private void requestData(String url, int method) {

		try {
			RequestQueue volleyRequestQueue = VolleyUtil
					.getRequestQueue(CreateMemoActivity.this);
			// remindType1 and remindType2 are always "on", and id is added only when editing. Any
			// exception while building or queueing the request is swallowed, so nothing is sent
			// and no message is shown.
			JSONObject params = new JSONObject();
			params.put("companyId", mainActivity.clFrCompanyid);
			params.put("createUser", mainActivity.clld);
			params.put("title", et_creatememo_title.getText().toString());
			params.put("content", et_creatememo_content.getText().toString());
			params.put("remindDate", inputDate.getText().toString());
			params.put("remindType1", "on");
			params.put("remindType2", "on");
			params.put("sharedPeoples", peopleId);
			params.put("shortFlag", "" + isShortFlag);
			params.put("longFlag", "" + isLongFlag);
			if (isEdit) {
				params.put("id", id);
			}

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method,
					url, params, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject resp) {

							Log.e("TAG", resp.toString());
							// Volley delivers this callback on the main thread, so processData may
							// touch views and the dialog.
							processData(resp);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							System.out.println("request failed!");
							// pd is checked for null before it is dismissed on failure.
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
							ToastUtils.showShort(CreateMemoActivity.this, "提醒保存失败，请检查网络后重试！");
						}
					});
			volleyRequestQueue.add(jsonObjectRequest);
		} catch (Exception e) {
		}
	}

	private void processData(JSONObject response) {
		respCodeMsgBean = new Gson().fromJson(response.toString(),
				RespCodeMsgBean.class);
		// Any other code logs respCode and msg, dismisses the dialog and leaves the form open
		// without a toast.
		if (respCodeMsgBean.respCode.equals("000000")) {
			Log.e(TAG, "成功啦？？？？？？？？？？？？");
			if (pd.isShowing()) {
				pd.dismiss();
			}
			startActivity(new Intent(CreateMemoActivity.this,MemoMainActivity.class));
			finish();
		} else {
			Log.e(TAG, respCodeMsgBean.respCode + ":" + respCodeMsgBean.msg);
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	private void addSharer() {
		Intent intent = new Intent(this, AddSharerActivity.class);
		Bundle bundle = new Bundle();
		// checkedList is null until sharers are picked or loaded in edit mode; passing it lets the
		// picker re-check them.
		bundle.putSerializable("CHECKED", checkedList);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUSET);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUSET) {
			if (resultCode == RESULT_OK) {
				// "data" is the ArrayList built by AddSharerActivity. The old avatars are removed
				// first because showSharePeople only appends.
				checker = (List<UsersEntity>) data.getExtras().getSerializable("data");
				ll_add.removeAllViews();
				showSharePeople(checker);
			}
		}
	}

	private void showSharePeople(List<UsersEntity> checker) {
		// The list must be an ArrayList or this cast throws; it becomes the selection passed to
		// the next picker.
		checkedList = (ArrayList<UsersEntity>) checker;
		// 重新选择时以新名单为准
		peopleId = "";
		for (int i = 0; i < checker.size(); i++) {
			View shareView = View.inflate(this, R.layout.item_share_scroll,
					null);
			TextView tv_share_scroll = (TextView) shareView
					.findViewById(R.id.tv_share_scroll);
			ImageView iv_member_item = (ImageView) shareView
					.findViewById(R.id.iv_member_item);
			tv_share_scroll.setText(checker.get(i).realname);
			new BitmapUtils(this).display(iv_member_item,"http://www.memoapp.example/"+checker.get(i).photo);
			if (peopleId.equals("")) {
				peopleId = checker.get(i).userid;
			} else {
				peopleId = peopleId + "_" + checker.get(i).userid;
			}
			ll_add.addView(shareView);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {// 监听返回键
			// The back key also reopens the memo list before the key is passed on to the default
			// handling.
			startActivity(new Intent(CreateMemoActivity.this,MemoMainActivity.class));
			finish();
		}
		return super.onKeyDown(keyCode, event);// 其他keyCode交由系统继续处理
	}
}

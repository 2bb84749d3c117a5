/*
 * Collects the first step of company registration (mobile number, company name, company size,
 * short name, real name and a verification code) and passes the values on to RegisterLastActivity
 * as Intent extras. onClick copies every input into the String fields before it dispatches, so
 * each branch works on current text. Tapping the verify-code label runs updateButton, which sends
 * a Volley GET. pocessData parses the reply with Gson, stores the returned code in sendCode and
 * starts the Handler countdown, which detaches that label's click listener until it reaches zero.
 * The next button proceeds only when no field is empty and the typed code equals sendCode.
 */
package com.valmefen.cloudpower.app.module.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.VerifyCodeBean;
import com.valmefen.cloudpower.app.module.firmset.view.WheelView;
import com.valmefen.cloudpower.app.module.personset.activity.AboutOAActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private EditText et_register_user_mobile;
	private TextView tv_register_getVerify;
	/**
	 * Seconds left in the resend countdown. pocessData resets it to 60 on a successful reply, and
	 * each handler message decrements it until it reaches 0.
	 */
	public int second = 60;

	private Button btn_register;
	private EditText et_register_comname;// 公司名称
	private TextView tv_register_level;// 公司规模
	private EditText et_register_verify;// 验证码
	private EditText et_register_com;// 公司简称

	private String userMobile;// 手机号码
	/**
	 * Stays null until a reply with code "000000" arrives, so before that the equals check in
	 * onClick fails and the next step is refused.
	 */
	private String sendCode;// register_getVerify反回的验证码
	private String comName;// 公司名称
	private String level;// 公司规模
	private String com_2;// 公司简称
	private String mEtVerify;// 输入的验证码
	private String realName;// 输入的真实姓名
	private EditText et_realName;// 输入的真实姓名

	private LinearLayout register_back;
	Intent intent;
	private TextView tv_service;
	private TextView tv_secret;

	private static final String TAG = "RegisterActivity";
	
	private TextView mTvCenter;

	/**
	 * Items shown by the wheel picker in showDialog. getData builds the dropdown list from its own
	 * literals rather than from this array.
	 */
	private static final String[] LEVAL = new String[] { "20人以下", "20-99人",
			"100-500人", "500人以上" };
	private PopupWindow popupWindow;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initView();
		setListener();
	}

	private void initView() {
		et_register_user_mobile = (EditText) findViewById(R.id.et_register_user);
		btn_register = (Button) findViewById(R.id.btn_next);
		et_register_comname = (EditText) findViewById(R.id.et_register_comname);
		tv_register_level = (TextView) findViewById(R.id.tv_register_comLevel);
		et_register_verify = (EditText) findViewById(R.id.et_register_verify);
		et_register_com = (EditText) findViewById(R.id.et_register_com);
		tv_register_getVerify = (TextView) findViewById(R.id.tv_register_getVerify);
		register_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_service.setText("<<服务条款>>");
		tv_secret = (TextView) findViewById(R.id.tv_secret);
		tv_secret.setText("<<隐私协议>>");
		et_realName=(EditText)findViewById(R.id.et_register_realname);
		mTvCenter=(TextView)findViewById(R.id.title_center_tv);
		mTvCenter.setText(getResources().getString(R.string.str_register));
	}

	private void setListener() {
		btn_register.setOnClickListener(this);
		tv_register_getVerify.setOnClickListener(this);
		register_back.setOnClickListener(this);
		tv_register_level.setOnClickListener(this);
		tv_service.setOnClickListener(this);
		tv_secret.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All inputs are read before the switch, so updateButton and the next-button checks see
		// the text as it is at the moment of the click.
		userMobile = et_register_user_mobile.getText().toString();
		comName = et_register_comname.getText().toString();
		level = tv_register_level.getText().toString();
		mEtVerify = et_register_verify.getText().toString();
		com_2 = et_register_com.getText().toString();
		realName=et_realName.getText().toString();
		switch (v.getId()) {

		case R.id.tv_register_comLevel:
			showDialog();
			break;
		case R.id.tv_register_getVerify:
			updateButton();
			break;
		case R.id.btn_next:
			// Only exactly empty strings are rejected here; a field holding spaces passes this
			// check.
			if (userMobile.equals("") || comName.equals("") || level.equals("")
					|| com_2.equals("") || mEtVerify.equals("")||realName.equals("")) {
				Toast.makeText(RegisterActivity.this, "有信息未填完整！", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			// sendCode is filled only by a successful getVerify reply. A typed code therefore
			// matches only after a code has been requested in this activity instance.
			if (mEtVerify.equals(sendCode)) {
				Intent intent = new Intent(RegisterActivity.this,
						RegisterLastActivity.class);
				// These extra keys must match the ones read in RegisterLastActivity.initData, or
				// that screen receives null.
				intent.putExtra("Number", userMobile);
				intent.putExtra("ComName", comName);
				intent.putExtra("Level", level);
				intent.putExtra("Verify", mEtVerify);
				intent.putExtra("COM", com_2);
				intent.putExtra("realName", realName);
				startActivity(intent);
			} else {
				Toast.makeText(RegisterActivity.this, "验证码输入错误！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.tv_service:
			// Reuses the intent field, unlike the next-button branch, which declares a local
			// Intent.
			intent = new Intent(this, AboutOAActivity.class);
			intent.putExtra("URL", "http://www.appserver.example/fwtk.jsp");
			intent.putExtra("title", "《服务条款》");
			startActivity(intent);
			break;
		case R.id.tv_secret:
			intent = new Intent(this, AboutOAActivity.class);
			intent.putExtra("URL", "http://www.appserver.example/bmxy.jsp");
			intent.putExtra("title", "《隐私协议》");
			startActivity(intent);
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 自定义滑动选择器
	 */
	private int selected = 0;
	/**
	 * Last item reported by the wheel. Its initial value is the first size, so the label is filled
	 * as soon as the picker opens.
	 */
	private String itemSelect = "20人以下";

	private void showDialog() {
		// The label is written before the dialog appears, so confirming without scrolling still
		// leaves a non-empty size and passes the completeness check.
		tv_register_level.setText(itemSelect);
		View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view,
				null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(1);
		wv.setItems(Arrays.asList(LEVAL));
		// The first call passes -1, because selected starts at 0. Later calls pass one less than
		// the index onSelected last stored.
		wv.setSeletion(selected - 1);
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: "
						+ item);
				selected = selectedIndex;
				itemSelect = item;
				tv_register_level.setText(item);
			}
		});

		// The confirm button has no listener because onSelected has already written each choice to
		// the label, so confirming only closes the dialog.
		new AlertDialog.Builder(this).setTitle("选择公司规模").setView(outerView)
				.setPositiveButton("确认", null).show();
	}

	/**
	 * 公司规模下拉列表
	 */
	private void showPup() {
		// Builds a dropdown list of sizes anchored under the size label and shows it only if it is
		// not already showing.
		View view = View.inflate(RegisterActivity.this, R.layout.pup_reg_listview, null);
		ListView pup_listview = (ListView) view.findViewById(R.id.pup_listview);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.darker_gray));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		SimpleAdapter pupAdapter = new SimpleAdapter(RegisterActivity.this, getData(),
				R.layout.pup_reg_item, new String[] { "text" }, new int[] { R.id.item });
		pup_listview.setAdapter(pupAdapter);

		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(tv_register_level, 0, 0);
		}

		pup_listview.setOnItemClickListener(new PopOnItemClickListener());
	}

	class PopOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Calls getData again to map the clicked position back to its text. This works because
			// getData returns the same four entries in the same order on every call.
			List<Map<String, String>> list = (List<Map<String, String>>) getData();
			tv_register_level.setText(list.get(position).get("text"));
			popupWindow.dismiss();
		}

	}

	/**
	 * 公司规模下拉列表适配器数据
	 * 
	 * @return
	 */
	private List<? extends Map<String, ?>> getData() {
		// Each entry is a one-key map under "text", which is the from-key SimpleAdapter binds to
		// R.id.item.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("text", "20人以下");
		list.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("text", "20一99人");
		list.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("text", "100一500人");
		list.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("text", "500人以上");
		list.add(map3);

		return list;
	}

	// 获取验证码地址
	private void getVerify() {
		RequestQueue requestQueue = VolleyUtil
				.getRequestQueue(getApplicationContext());
		// The mobile number typed at click time is appended to the query as is. Success goes to
		// pocessData; any Volley error only shows a network toast.
		String httpurl = "http://www.appserver.example/api/user/getVerifyCode?mobile="
				+ userMobile + "&type=regist";
		StringRequest stringRequest = new StringRequest(Request.Method.GET, httpurl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pocessData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(RegisterActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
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
	 * 发送验证码
	 */
	private void updateButton() {
		// An empty number shows a toast and sends nothing. Otherwise pending countdown ticks are
		// cleared before the request goes out.
		if (!TextUtils.isEmpty(userMobile)) {
			handler.removeCallbacksAndMessages(null);
			getVerify();
		} else {
			ToastUtils.showShort(RegisterActivity.this, "手机号码为空");
		}
	}

	/**
	 * 处理获取验证码之后的数据
	 * 
	 * @param response
	 */
	private void pocessData(String response) {
		Gson gson = new Gson();
		VerifyCodeBean vCodeBean = gson.fromJson(response, VerifyCodeBean.class);
		// A reply without respCode is ignored: no toast, and no countdown starts.
		if (vCodeBean.respCode != null) {
			if (vCodeBean.respCode.equals("000000")) {
				sendCode = vCodeBean.verifyCode;
				// Clears old ticks, resets to 60 and posts the first tick at once. The label's
				// listener is removed so repeated taps cannot send more requests while the
				// countdown runs.
				handler.removeCallbacksAndMessages(null);
				second = 60;
				handler.sendEmptyMessage(0);
				tv_register_getVerify.setOnClickListener(null);
			} else {
				ToastUtils.showShort(RegisterActivity.this, vCodeBean.respCode
						+ vCodeBean.msg);
				handler.removeCallbacksAndMessages(null);
			}
		}
	}

	/**
	 * Built in a field initializer on the main thread, so its messages run on the UI thread and
	 * may touch the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Worked example: the first tick shows 60 and leaves second at 59. Ticks one second
			// apart then show 59 down to 1, and the next tick finds 0, shows the resend text and
			// reattaches this activity as the click listener, roughly 60 seconds after the
			// countdown started.
			if (second == 0) {
				tv_register_getVerify.setText("重发验证码");
				tv_register_getVerify.setOnClickListener(RegisterActivity.this);
			} else {
				tv_register_getVerify.setText((second--) + "秒");
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// On every resume a background thread waits 500 ms and then toggles the soft keyboard.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(500);
				getKey();
			}
		}).start();
	}

	private void getKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 切换软键盘的开启与关闭状态
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onDestroy() {
		// Drops pending countdown messages so no tick updates views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}

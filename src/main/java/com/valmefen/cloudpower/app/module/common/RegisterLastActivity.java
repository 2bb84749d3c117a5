/*
 * Second step of registration: it takes the values RegisterActivity passed as extras, asks for a
 * password, checks it locally and POSTs all fields as JSON through Volley. An eye icon switches
 * the password field between masked and visible input, and flag records the current state. On a
 * password that passes the checks, postRegister sends it through Md5Utils.md5 together with the
 * other fields. pocessData parses the reply with Gson and either opens LoginActivity with the
 * number or toasts the server's code and message.
 */
package com.valmefen.cloudpower.app.module.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.personset.activity.MyTextWather;
import com.valmefen.cloudpower.app.utils.Md5Utils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLastActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "RegisterLastActivity";

	private TextView et_register_number;

	private Button btn_register;
	private LinearLayout finish_register_back;
	private EditText et_register_pwd;

	private String number;
	private String comName;
	private String comLevel;
	private String verifyCode;
	private String com_2;
	private String pwd;
	private String realName;
	private String pwd2;

	private ImageView showHide;
	/**
	 * true means the password is currently masked, which matches the field's starting state.
	 */
	private boolean flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_last);

		initView();
		initData();
		btn_register.setOnClickListener(this);
		finish_register_back.setOnClickListener(this);
	}

	private void initData() {
		Intent intent = getIntent();

		// Keys match those set by RegisterActivity. A missing extra leaves the field null, and
		// that null is what gets posted.
		number = intent.getStringExtra("Number");
		comName = intent.getStringExtra("ComName");
		comLevel = intent.getStringExtra("Level");
		verifyCode = intent.getStringExtra("Verify");
		com_2 = intent.getStringExtra("COM");
		realName = intent.getStringExtra("realName");

		et_register_number.setText(number);

		Log.e("TAG", "number=" + number + "comName=" + comName + "comLevel="
				+ comLevel);

	}

	private void initView() {
		et_register_number = (TextView) findViewById(R.id.et_register_number);

		et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
		btn_register = (Button) findViewById(R.id.btn_register);
		finish_register_back = (LinearLayout) findViewById(R.id.ll_back);
		TextView mTvCenterTxt=(TextView)findViewById(R.id.title_center_tv);
		mTvCenterTxt.setText("完成注册");
		et_register_pwd.addTextChangedListener(new MyTextWather(et_register_pwd));

		showHide = (ImageView) findViewById(R.id.img_show_hide);

		showHide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_show_hide:
			if (flag) {
				et_register_pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示密码
				showHide.setImageResource(R.drawable.xianshimima);// 改变眼睛的背景图片
				flag = false;
			} else {
				// 隐藏密码
				et_register_pwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				showHide.setImageResource(R.drawable.yincangmima);
				flag = true;
			}
			break;
		case R.id.btn_register:
			pwd = et_register_pwd.getText().toString();

			// 找到第一个非数字、非字母的字符
			int i;
			// Stops at the first character that is not an ASCII digit or letter, so i equals the
			// length only when every character passes. Example: "abc12#x" stops at i = 5.
			for (i = 0; i < pwd.length(); i++) {
				char charAt = pwd.charAt(i);
				if ((charAt >= '0' && charAt <= '9') || (charAt >= 'a' && charAt <= 'z')
						|| (charAt >= 'A' && charAt <= 'Z')) {
					continue;
				} else {
					break;
				}
			}
			// The character check runs before the length check. An empty password passes the loop
			// with i = 0 and is then rejected as too short.
			if (i < pwd.length()) {
				Toast.makeText(RegisterLastActivity.this, "密码只能由数字和字符组成", Toast.LENGTH_SHORT).show();
			} else if(pwd.length()<7){
				Toast.makeText(RegisterLastActivity.this, "密码过于简单", Toast.LENGTH_SHORT).show();	
			}else{
				postRegister();
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 网络请求注册信息
	 */
	private void postRegister() {
		try {
			RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(RegisterLastActivity.this);
					String url = "http://www.appserver.example/api/user/reg";
					JSONObject params = new JSONObject();
					// These JSON keys are the names the registration endpoint receives. verifyCode
					// is the code typed in the first step, not the one the server returned.
					params.put("username", number);
					params.put("password", Md5Utils.md5(pwd));
					params.put("eaname", comName);
					params.put("eascal", comLevel);
					params.put("verifyCode", verifyCode);
					params.put("abbreviation", com_2);
					params.put("realName", realName);

					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
							url, params, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									try {
										// getString throws if the reply has no "msg" key. In that
										// case pocessData is skipped and only a stack trace is
										// printed.
										Log.e("TAG", response.getString("msg"));
										pocessData(response);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									System.out.println("request failed!");
									Toast.makeText(RegisterLastActivity.this, "注册失败，请检查网络后重试",
											Toast.LENGTH_SHORT).show();
								}

							});

					volleyRequestQueue.add(jsonObjectRequest);	
		} catch (Exception e) {
		
		}
	}

	/**
	 * 处理返回数据
	 * 
	 * @param response
	 */
	private void pocessData(JSONObject response) {
				Gson gson = new Gson();
				RespCodeMsgBean register = gson.fromJson(response.toString(), RespCodeMsgBean.class);

				// "000000" is the same success code RegisterActivity checks. On success this
				// activity is not finished, so it remains on the back stack beneath the login
				// screen.
				if (register.respCode.equals("000000")) {
						Toast.makeText(RegisterLastActivity.this, register.msg,
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(RegisterLastActivity.this, LoginActivity.class);
						intent.putExtra("Number", number);
						startActivity(intent);
				} else {
					Log.i(TAG, "register.msg-=------->"+register.msg);
						Toast.makeText(RegisterLastActivity.this,
								register.respCode +":"+ register.msg, Toast.LENGTH_SHORT)
								.show();
				}

	}
}

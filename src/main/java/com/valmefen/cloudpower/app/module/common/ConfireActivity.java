/*
 * First step of password recovery. Requesting a code stores, on a success reply, both the code and
 * the number it was sent to. The next button then compares the typed number and code with that
 * stored pair before opening ModifyKeyActivity with both. Requesting again overwrites the pair, so
 * only the latest code is accepted.
 */
package com.valmefen.cloudpower.app.module.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.VerifyCodeBean;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

/**
 * 忘记密码第一步：输入手机号获取验证码，验证通过后到 ModifyKeyActivity 设置新密码
 */
public class ConfireActivity extends Activity implements View.OnClickListener {

	private EditText et_confire_mobile;
	private EditText et_confire_verify;
	private TextView tv_confire_getVerify;
	private String sendCode;// 服务器返回的验证码
	private String sendMobile;// 获取验证码的手机号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confire);

		et_confire_mobile = (EditText) findViewById(R.id.et_confire_mobile);
		et_confire_verify = (EditText) findViewById(R.id.et_confire_verify);
		tv_confire_getVerify = (TextView) findViewById(R.id.tv_confire_getVerify);
		((TextView) findViewById(R.id.title_center_tv)).setText("忘记密码");
		LinearLayout back = (LinearLayout) findViewById(R.id.ll_back);
		Button next = (Button) findViewById(R.id.btn_confire_next);

		back.setOnClickListener(this);
		next.setOnClickListener(this);
		tv_confire_getVerify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String mobile = et_confire_mobile.getText().toString();
		switch (v.getId()) {
		case R.id.tv_confire_getVerify:
			// Only an empty field is rejected here; the number is not otherwise checked before the
			// request.
			if (mobile.equals("")) {
				ToastUtils.showShort(this, "手机号码为空");
			} else {
				getVerify(mobile);
			}
			break;
		case R.id.btn_confire_next:
			String verify = et_confire_verify.getText().toString();
			if (mobile.equals("") || verify.equals("")) {
				ToastUtils.showShort(this, "有信息未填完整！");
			} else if (verify.equals(sendCode) && mobile.equals(sendMobile)) {
				Intent intent = new Intent(this, ModifyKeyActivity.class);
				intent.putExtra("NUMBER", mobile);
				intent.putExtra("CODE", verify);
				startActivity(intent);
				// Finishing removes this step from the back stack, so back from the next screen
				// skips it.
				finish();
			} else {
				ToastUtils.showShort(this, "验证码输入错误！");
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		}
	}

	// 获取验证码
	private void getVerify(final String mobile) {
		String url = "http://www.appserver.example/api/user/getVerifyCode?mobile=" + mobile + "&type=findPwd";
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				VerifyCodeBean bean = new Gson().fromJson(response, VerifyCodeBean.class);
				// The code and number are kept only on a success reply; the server message is
				// toasted either way.
				if ("000000".equals(bean.respCode)) {
					sendCode = bean.verifyCode;
					sendMobile = mobile;
					tv_confire_getVerify.setText("重发验证码");
				}
				ToastUtils.showShort(ConfireActivity.this, bean.msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showShort(ConfireActivity.this, "网络异常");
			}
		});
		// Goes through the app's shared Volley queue. Volley runs the listeners on the main
		// thread, so they can touch views directly.
		VolleyUtil.getRequestQueue(this).add(request);
	}
}

/*
 * Lets the user change either the company's full name or its short name, chosen by the "COMSET"
 * extra. initData reads the current values to use as the input hint, and the title bar's done
 * button posts the typed text to the server under the field that matches the mode. On a success
 * code it returns the new text in the "NAME" extra with a result code that tells the caller which
 * name changed, then closes.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.ComBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司设置更改系统名称
 */
public class FirmSetEditSysActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_center_tv;
	private TextView title_right_tv;
	private LinearLayout title_left_rl_back;
	private TextView tv_label;
	private TextView tv_com_name;
	private TextView tv_com_short;
	private EditText et_change_con;
	/** 更改公司名字 */
	public static int Result_Name = 1;
	/** 更改公司简称 */
	public static int Result_Short = 2;
	private MainActivity mainActivity;
	/**
	 * "comName" selects full-name mode; any other value selects short-name mode, both here and in
	 * onClick and proData.
	 */
	private String label;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firm_set_edit_sys);
		initView();
		initData();
	}


	private void initData() {
		Intent intent = getIntent();
		label = intent.getStringExtra("COMSET");
		String comName = intent.getStringExtra("companyName");
		String shortName = intent.getStringExtra("companyShortName");

		if (label.equals("comName")) {
			title_center_tv.setText("公司名称变更");
			// The current value is only a hint, so the field starts empty and the typed text alone
			// is sent.
			et_change_con.setHint(comName);
			tv_label.setText("公司名称");
		}else{
			title_center_tv.setText("公司简称变更");
			et_change_con.setHint(shortName);
			tv_label.setText("公司简称");
		}

	}
	private void initView() {
		title_left_rl_back = (LinearLayout) findViewById(R.id.ll_back);
		title_left_rl_back.setOnClickListener(this);
		title_center_tv = (TextView) findViewById(R.id.title_center_tv);//标题
		// The right-hand title text acts as the done button.
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);//右侧完成
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("完成");
		title_right_tv.setOnClickListener(this);
		tv_label = (TextView) findViewById(R.id.tv_label);//名字或是简称
		et_change_con = (EditText) findViewById(R.id.et_change_con);//编辑框



	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				finish();
				break;
			case R.id.title_right_tv:
				String  name = "";
				// Picks the server field name: "companyName" for the full name and "abbreviation"
				// for the short name.
				if (label.equals("comName")) {
					name="companyName";
				}else{
					name="abbreviation";
				}
				post(name);

				break;
		}
	}
	/**
	 * 调用post方法
	 */
	private void post(final String comName) {

		try {
			RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
			JSONObject jsonObject = new JSONObject();
			// The company id is read from MainActivity's static field when the request is built.
			jsonObject.put("id", MainActivity.clFrCompanyid);
			// Sends the field text as typed, even if it is empty.
			jsonObject.put(comName, et_change_con.getText().toString());
			Log.e("TAG", "afsdfa" + jsonObject);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.cloudoa.example/api/company/saveCompany", jsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					try {
						Log.e("TAG", response.getString("respCode"));
						Log.e("TAG", "resp.toString()" + response.toString());
						// The response goes to proData, which checks the response code and closes
						// the screen.
						proData(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					System.out.println("request failed!");
					ToastUtils.show(FirmSetEditSysActivity.this, "请求数据失败", Toast.LENGTH_SHORT);
				}
			});
			volleyRequestQueue.add(jsonObjectRequest);
		} catch (Exception e) {

		}
	}

	/**
	 * 处理数据跳转回去
	 * @param response
	 */
	private void proData(JSONObject response) {
		Gson gson = new Gson();
		// Reparses the JSON into ComBean only to read respCode; "000000" counts as success.
		ComBean comBean = gson.fromJson(response.toString(), ComBean.class);
		if (comBean.respCode.equals("000000")) {
			Log.e("TAG","成功");
			Intent intent = new Intent();
			// Returns the text that was sent, read again from the input field.
			intent.putExtra("NAME", et_change_con.getText().toString());
			if (label.equals("comName")) {
				// Result code 1 marks a full-name change and 2 a short-name change, so the caller
				// knows which value "NAME" holds.
				setResult(Result_Name, intent);
			} else{
				setResult(Result_Short, intent);
			}
			finish();
		} else {
			ToastUtils.show(this, "请求数据失败", Toast.LENGTH_SHORT);
		}
	}
}

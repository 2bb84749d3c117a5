/*
 * Lets the user set a new password after a code check. The phone number and verification code
 * arrive as the NUMBER and CODE intent extras, both password fields are hashed with MD5, and all
 * four values go out in a JSON PUT through Volley. On respCode "000000" the app-wide isLocked flag
 * is cleared and saved to preferences, and LoginActivity is opened; any other code is shown in a
 * toast with its message. initData must run in onCreate before any tap, because putPwd reads
 * number and modifyCode.
 */
package com.valmefen.cloudpower.app.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.personset.activity.MyTextWather;
import com.valmefen.cloudpower.app.utils.Md5Utils;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyKeyActivity extends BaseActivity implements View.OnClickListener {
	private static final int MODIFYPWDSUC = 0x66;
	/**
	 * Null when the starting intent lacks NUMBER; JSONObject.put then leaves the mobile key out of
	 * the body, and the same holds for modifyCode with CODE.
	 */
	private String number;
	private String modifyCode;
	private EditText et_modify_newpwd;
	private EditText et_modify_newpwd2;
	private String newpwd;
	private String newpwd2;
	private Button btn_finish;
	private LinearLayout mLlBack;
	private TextView mTvCenter;
	private static final String TAG = "ModifyKeyActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_key);
		initView();
		initData();
		btn_finish.setOnClickListener(this);
		mLlBack.setOnClickListener(this);

	}

	private void initData() {
		Intent intent = getIntent();
		number = intent.getStringExtra("NUMBER");
		modifyCode = intent.getStringExtra("CODE");
	}

	private void initView() {
		et_modify_newpwd = ((EditText) findViewById(R.id.et_modify_newpwd));
		et_modify_newpwd2 = ((EditText) findViewById(R.id.et_modify_newpwd2));
		btn_finish = ((Button) findViewById(R.id.btn_finish));
		mLlBack = ((LinearLayout) findViewById(R.id.ll_back));
		mTvCenter = ((TextView) findViewById(R.id.title_center_tv));
		mTvCenter.setText("修改密码");
		
		et_modify_newpwd2.addTextChangedListener(new MyTextWather(et_modify_newpwd2));
		et_modify_newpwd.addTextChangedListener(new MyTextWather(et_modify_newpwd));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_finish:
			// Both fields are read at tap time and stored, so putPwd sends the current text.
			newpwd = et_modify_newpwd.getText().toString();
			newpwd2 = et_modify_newpwd2.getText().toString();
			putPwd();
			break;
		case R.id.ll_back:
			finish();
			break;
		}
	}
	private void putPwd() {
		try {
        RequestQueue volleyRequestQueue = VolleyUtil
                .getRequestQueue(this);
        JSONObject params = new JSONObject();
        params.put("mobile", number);
		// Both entries are hashed and sent as they are; nothing here compares them before the
		// request.
		params.put("newPwd", Md5Utils.md5(newpwd));
		params.put("confirmPwd", Md5Utils.md5(newpwd2));
		params.put("verifyCode", modifyCode);
		Log.e(TAG, "LOGIN = number"+number);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT,
                "http://www.cloud-api.example/api/user/findPwd", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        try {
                        	// A reply without msg throws JSONException here, and pocessData never
                        	// runs.
                        	Log.e("TAG", resp.getString("msg"));
                            pocessData(resp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						System.out.println("request failed!");
						Toast.makeText(ModifyKeyActivity.this, "修改失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				}
        	);
        volleyRequestQueue.add(jsonObjectRequest);
    	} catch(Exception e) {
		}
		
	}
	private void pocessData(JSONObject response) {
		Gson g = new Gson();
		RespCodeMsgBean code = g.fromJson(response.toString(), RespCodeMsgBean.class);
		// respCode must be present because equals is called on it; "000000" is taken as success.
		if (code.respCode.equals("000000")) {
			Log.e(TAG, "修改成功");
			// isLocked is changed in memory on MyApplication and saved under the same name, so a
			// restart reads the cleared value.
			MyApplication.getInstance().isLocked = false;
			SPUtils.put(this.getApplicationContext(), "isLocked", MyApplication.getInstance().isLocked);
			// finish is not called, so this screen stays on the back stack below LoginActivity.
			startActivity(new Intent(ModifyKeyActivity.this, LoginActivity.class));
			
		} else {
			// Duration 0 is Toast.LENGTH_SHORT; the toast shows the raw code and the server
			// message joined by a colon.
			Toast.makeText(ModifyKeyActivity.this, code.respCode + ":" + code.msg, 0).show();
		}
		
		
	}


}

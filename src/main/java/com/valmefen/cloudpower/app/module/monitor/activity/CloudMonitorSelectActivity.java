/*
 * Settings screen for monitoring with two actions. Tapping the staff row opens MonitorListActivity
 * with the incoming checked list; when that screen returns result code 7, its "returnList" is
 * passed back to this screen's caller as result code 6. Tapping the interval row shows a wheel of
 * preset minute values and POSTs the chosen number to the server. On success the number is copied
 * into the shared login data in MainActivity; on a network error the label is reset from that
 * shared value.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.MonitorInfoBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.firmset.view.WheelView;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;
import com.videogo.openapi.EZOpenSDK;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public class CloudMonitorSelectActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "CloudMonitorSelect" ;
	private LinearLayout llback;
	private TextView title, Intervaltime;
	private EZOpenSDK mEZOpenSDK = null;
	private RelativeLayout bindMonitorUser;
	private RelativeLayout setIntervaltime;
	/**
	 * Comes from the "CHECKED" extra and is passed on to MonitorListActivity without being read
	 * here.
	 */
	private ArrayList<MonitorInfoBean.OssObjModel> checkedList; // 存放勾选框状态
	/**
	 * Label-form interval such as "20分钟"; the trailing two characters are stripped before it is
	 * stored.
	 */
	private String itemSelect = "5分钟";
	private static final String[] TIMES = {"5分钟","10分钟","20分钟","30分钟","60分钟","120分钟"};
	/**
	 * Holds a 1-based position before the wheel opens, then whatever index the wheel reports.
	 */
	private int selected = 0;
	private RequestQueue requestQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monitor_select);
        initView();
        initData();
        initListener();
	}
	
	private void initView(){
		bindMonitorUser = (RelativeLayout) this.findViewById(R.id.rl_bind_monitor_username);
		setIntervaltime = (RelativeLayout) this.findViewById(R.id.rl_set_monitor_interval_time);
		Intervaltime = (TextView)this.findViewById(R.id.tv_monitor_interval_time);
		llback = (LinearLayout) findViewById(R.id.ll_back);
		title = (TextView) this.findViewById(R.id.title_center_tv);
		title.setVisibility(View.VISIBLE);
		title.setText("监控设置");
	}
	
	private void initData() {
		// Needs MainActivity.loginResponseValue and its company to be non-null. The stored value
		// is a bare number, so the unit is appended to match the TIMES labels.
		Intervaltime.setText(MainActivity.loginResponseValue.company.timeInterval + "分钟");
		Intent intent = getIntent();
		if (intent != null) {
			checkedList =  (ArrayList<MonitorInfoBean.OssObjModel>) intent.getSerializableExtra("CHECKED");
		}
		mEZOpenSDK = EZOpenSDK.getInstance();
	}
	
	private void initListener() {
		bindMonitorUser.setOnClickListener(this);
		setIntervaltime.setOnClickListener(this);
		llback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bind_monitor_username://选择监控人员
			Intent intent = new Intent(this, MonitorListActivity.class);
			intent.putExtra("CHECKED", checkedList);
			// Request code 10 is what onActivityResult matches on.
			startActivityForResult(intent, 10);
			break;
		case R.id.rl_set_monitor_interval_time://设置监控间隔
			itemSelect = Intervaltime.getText().toString();
			// The +1 here and the -1 in setSeletion cancel out, so "10分钟" gives indexOf 1,
			// selected 2, and wheel selection 1.
			selected = Arrays.asList(TIMES).indexOf(itemSelect) + 1;
			View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
			WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
			wv.setOffset(1);
			wv.setItems(Arrays.asList(TIMES));
			wv.setSeletion(selected - 1);
			wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					selected = selectedIndex;
					itemSelect = item;
					// The label changes while the wheel scrolls, before confirmation. The dialog
					// is not cancelable and has only a confirm button, so each change ends in a
					// request.
					Intervaltime.setText(item);
				}
			});
			new AlertDialog.Builder(this).setTitle("选择监控间隔").setView(outerView).setCancelable(false)
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 去掉末尾的“分钟”，只提交数字
							String s = Intervaltime.getText().toString();
							// Drops the two-character unit, e.g. "30分钟" becomes "30"; this assumes
							// the label always ends in that unit.
							s = s.substring(0, s.length() - 2);
							setInterval(s);
						}
					}).show();
			break;
			
		case R.id.ll_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// Forwards the list chosen on the staff screen as result 6 and closes this screen too.
			// Any other result code leaves this screen open.
			if (resultCode == 7 ) {
				Intent intent = new Intent();
				intent.putExtra("returnList", data.getSerializableExtra("returnList"));
				setResult(6, intent);
				finish();
			}
			break;
		}
	}
	// 设置监控间隔
	private void setInterval(String interval){
		requestQueue = VolleyUtil.getRequestQueue(this);
		try {
			JSONObject jo = new JSONObject();
			jo.put("interval", interval);
			Log.e(TAG, "interval++++++++" + interval);
			// The interval travels as a query parameter; the request body below is null.
			String url = "http://www.app-server.example/api/inspector/intervalapp?interval=" + interval;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.POST, url,(JSONObject) null, // 提交的参数
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							proData(response);
						}
					}, new Response.ErrorListener() {
						// 出错时的处理
						@Override
						public void onErrorResponse(VolleyError arg0) {
							System.out.println("request failed!");
							// Puts the label back to the last saved value, since the wheel already
							// changed it.
							Intervaltime.setText(MainActivity.loginResponseValue.company.timeInterval + "分钟");
							ToastUtils.showShort(CloudMonitorSelectActivity.this, "修改时间间隔失败！");
						}
					});
			requestQueue.add(jsonObjectRequest);					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void proData(JSONObject response) {
		try {
			Gson gson = new Gson();
			RespCodeMsgBean bean = gson.fromJson(response.toString(), RespCodeMsgBean.class);
			// "000000" is the success code. On any other code the label keeps the new value even
			// though it was not saved.
			if (bean.respCode.equals("000000")) {
				// itemSelect is the last wheel item, or the label text read when the dialog opened
				// if the wheel never fired, e.g. "60分钟" stores "60".
				MainActivity.loginResponseValue.company.timeInterval = itemSelect.substring(0, itemSelect.length() - 2);
				ToastUtils.showShort(this, "修改时间间隔成功！");
			} else {
				ToastUtils.showShort(this, "修改时间间隔失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

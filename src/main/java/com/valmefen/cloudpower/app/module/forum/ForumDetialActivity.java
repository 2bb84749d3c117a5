/*
 * Shows one forum topic, fetched by the id passed in the launching intent, with its text, author,
 * time, reply count, image grid and reply list. The user can post a reply, collect or uncollect
 * the topic, and delete it when the user's role value is "1". GET and DELETE calls go through
 * getDetialData, and prData parses their responses as a FormBean. JSON-body POST and PUT calls go
 * through putData, and processData parses their responses. The flags deleteFlag and ispinglun are
 * set before a request so that these shared handlers know which action a response answers.
 */
package com.valmefen.cloudpower.app.module.forum;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.FormBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.audit.activity.ViewPagerExampleActivity;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.DateFormatUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumDetialActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = ForumDetialActivity.class.getSimpleName();
	private TextView tv_detial_item_title;
	private TextView tv_detial_item_con;
	private TextView tv_detial_auther;
	private TextView tv_detial_item_time;
	private TextView tv_detial_item_pinglun;
	private GridView gv_detial_image;
	private ImageView iv_detial_pinglun;
	private ImageView iv_detial_shoucang;
	private ImageView deleteBbs;
	private EditText et_detial_pinglun;
	private TextView title_return_tv;
	private LinearLayout ll_bottom_et;
	private TextView title_center_tv;
	private TextView right_tv;
	private ImageView title_left_rl_back;
	private RequestQueue requestQueue;
	private static final int RORMDETAILSUC = 0x1A;
	private static final int FORMDELETESUC = 0x1B;
	private static final int FORMPUTSUC = 0x1C;
	private static final int FORMPOSSUC = 0x1D;
	/**
	 * Set only from a successful detail response; the image grid click handler and ImgAdapter read
	 * its files list, so both assume a detail response has arrived.
	 */
	private FormBean.Topics topic;
	private List<FormBean.Reply> reply;
	private List<FormBean.Files> imags;
	private String id;
	/**
	 * Chooses what a tap on the collect icon does: true sends the uncollect DELETE, false sends
	 * the collect PUT. It is kept in step with cllFlag, where 1 means collected and 0 means not.
	 */
	private boolean isShoucang;
	private JSONObject param;
	/**
	 * Returned to the caller on leaving, under the extra name collFlag.
	 */
	private int cllFlag;
	/**
	 * Set just before a reply POST so processData treats the next successful JSON response as a
	 * reply and not a collect; it is cleared on success or on a network error.
	 */
	private boolean ispinglun;
	private Button btn_send_pinglun;
	private ProgressBar pb_loading;
	private CircleImageView iv_pinglun_touxiang;
	private LinearLayout ll_pinglun;
	private LinearLayout ll_back;
	private MainActivity mainActivity;
	/**
	 * Both this and pageNum default to -1 when the launching intent lacks them, and both are
	 * passed back unchanged in every result intent.
	 */
	private int position;
	/**
	 * Marks the pending DELETE as a topic deletion, so prData finishes the screen on success
	 * instead of refreshing the views.
	 */
	private boolean deleteFlag = false;
	private int pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_detial);
		initView();
		initData();
		setListener();
	}

	private void setListener() {
		ll_back.setOnClickListener(this);
		iv_detial_pinglun.setOnClickListener(this);
		iv_detial_shoucang.setOnClickListener(this);
		btn_send_pinglun.setOnClickListener(this);
		deleteBbs.setOnClickListener(this);
		right_tv.setOnClickListener(this);
		// Opens the image viewer at the tapped image, passing the full list so the viewer can page
		// through every image.
		gv_detial_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<String> imgUrls = new ArrayList<>();
				// Builds the list from topic.files, the same list ImgAdapter shows, so the grid
				// position is also the index in imgUrls.
				for (int i = 0; i < topic.files.size(); i++) {
					String url = topic.files.get(i).url;
					imgUrls.add("http://www.forum-host.example/" + url);
				}

				Intent intent = new Intent(ForumDetialActivity.this, ViewPagerExampleActivity.class);
				intent.putExtra("imgUrlsList",(Serializable)imgUrls);
				intent.putExtra("currentPos",position);
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs again after a reply is posted, so the detail and reply list are fetched fresh with the
	 * same id.
	 */
	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("FORUMID");
		Log.e(TAG, "id++++++++++++" + id);
		// 获得位置
		position = intent.getIntExtra("formPosition", -1);
		Log.e(TAG, "position+++++++++" + position);

		pageNum = intent.getIntExtra("pageNum",-1);
		Log.e(TAG,"Pagenum+++++++++++++++++++++"+pageNum);

		String detialUrl = "http://www.forum-host.example/api/bbs/getBbs?id=" + id;
		getDetialData(Request.Method.GET, detialUrl);
	}

	/**
	 * Builds one inflated row per reply, with avatar, name, formatted time and content. If reply
	 * is empty, the list is simply left empty.
	 */
	private void showPinglunList() {
		// 清空之前的，然后再增加添加
		ll_pinglun.removeAllViews();
		for (int i = 0; i < reply.size(); i++) {
			View view = View.inflate(this, R.layout.item_forum_pinglun, null);
			CircleImageView iv = (CircleImageView) view
					.findViewById(R.id.iv_pinglun_touxiang);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_pinglun_name);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_pinglun_time);
			TextView tv_con = (TextView) view.findViewById(R.id.tv_pinglun_con);
			BitmapUtils bitmapUtils = new BitmapUtils(this);
			bitmapUtils.display(iv, "http://www.forum-host.example/" + reply.get(i).photo);
			tv_name.setText(reply.get(i).username);
			tv_time.setText(DateFormatUtil.getDate(reply.get(i).createTime));
			tv_con.setText(reply.get(i).content);

			ll_pinglun.addView(view);
		}

	}

	private void initView() {
		tv_detial_item_title = (TextView) findViewById(R.id.tv_detial_item_title);
		tv_detial_item_con = (TextView) findViewById(R.id.tv_detial_item_con);
		tv_detial_auther = (TextView) findViewById(R.id.tv_detial_auther);
		tv_detial_item_time = (TextView) findViewById(R.id.tv_detial_item_time);
		tv_detial_item_pinglun = (TextView) findViewById(R.id.tv_detial_item_pinglun);
		gv_detial_image = (GridView) findViewById(R.id.gv_detial_image);
		ll_pinglun = (LinearLayout) findViewById(R.id.ll_pinglun);
		title_center_tv = (TextView) findViewById(R.id.title_center_tv);
		title_center_tv.setVisibility(View.GONE);
		right_tv = (TextView) findViewById(R.id.title_right_tv);
		// Only a role value of "1" shows the delete action in the title bar; other users get it
		// hidden.
		if (MainActivity.userInfo.clRol.equals("1")){
			right_tv.setVisibility(View.VISIBLE);
			right_tv.setText("删除");
		}else {
			right_tv.setVisibility(View.GONE);
		}
		deleteBbs = (ImageView) findViewById(R.id.title_right_deletebbs);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_detial_pinglun = (ImageView) findViewById(R.id.iv_detial_pinglun);
		iv_detial_shoucang = (ImageView) findViewById(R.id.iv_detial_shoucang);
		btn_send_pinglun = (Button) findViewById(R.id.btn_send_pinglun);
		et_detial_pinglun = (EditText) findViewById(R.id.et_detial_pinglun);
		ll_bottom_et = (LinearLayout) findViewById(R.id.ll_bottom_et);
		iv_pinglun_touxiang = (CircleImageView)
				findViewById(R.id.iv_pinglun_touxiang);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns under result code 379, the same result the back key produces in onKeyDown.
		case R.id.ll_back:
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("collFlag", cllFlag);
			intent.putExtra("pageNum",pageNum);
			setResult(379, intent);
			finish();
			break;
		case R.id.btn_send_pinglun:
			String pinglun = et_detial_pinglun.getText().toString();
			// TextUtils.isEmpty only catches a zero-length string, so a comment made only of
			// spaces is still sent.
			if (TextUtils.isEmpty(pinglun)) {
				// an empty comment is not sent
			} else {
				ispinglun = true;
				param = new JSONObject();
				try {
					param.put("replyId", MainActivity.clld);
					param.put("topicId", id);
					param.put("content", pinglun);
				} catch (Exception e) {
					e.printStackTrace();
				}
				putData(Request.Method.POST,
						"http://www.forum-host.example/api/bbs/addReply", param);
			}

			break;
		case R.id.iv_detial_shoucang:
			// A collected topic is uncollected with a DELETE carrying uid and tid in the query.
			// Otherwise a PUT with the same two values in a JSON body collects it.
			if (isShoucang) {
				String delShouCangUrl = "http://www.forum-host.example/api/bbs/delCollectTopic?uid=" + MainActivity.clld + "&tid=" + id;
				getDetialData(Request.Method.DELETE, delShouCangUrl);
			} else {
				setPutParam("http://www.forum-host.example/api/bbs/collectTopic", Request.Method.PUT);
			}

			break;
		case R.id.title_right_tv:
			new AlertDialog.Builder(this).setTitle("提示").setMessage("是否确认删除该论坛？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is set right after enqueueing, which is still before the
							// response: Volley delivers responses on the main thread, after this
							// click handler returns.
							getDetialData(Request.Method.DELETE, "http://www.forum-host.example/api/bbs/delTopic?uid=" + MainActivity.clld + "&tid=" + id);
							deleteFlag = true;
						}

					}).setNegativeButton("取消", null).show();
			break;

		}
	}

	/**
	 * Shared by the detail GET, the uncollect DELETE and the topic DELETE; every success body goes
	 * to prData whatever the method.
	 */
	private void getDetialData(int method, String url) {
		requestQueue = VolleyUtil.getRequestQueue(this);
		StringRequest stringRequest = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response=====" + response);
						prData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "网络连接异常");
						// Clearing the flag here means a failed delete does not make a later
						// detail response finish the screen.
						deleteFlag = false;
						pb_loading.setVisibility(View.GONE);
						ToastUtils.show(ForumDetialActivity.this, "网络连接异常", Toast.LENGTH_SHORT);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json;charset=utf-8");
				return headers;
			}
		};
		requestQueue.add(stringRequest);

	}

	/**
	 * A respCode of "000000" counts as success; any other code clears deleteFlag and shows the
	 * server's msg.
	 */
	private void prData(String response) {
		FormBean formBean = new Gson()
				.fromJson(response, FormBean.class);
		if (formBean.respCode.equals("000000")) {
			if (deleteFlag){//当删除标志为真的时候，删除成功
				Intent intent = new Intent();
				intent.putExtra("deleteFlag",deleteFlag);
				intent.putExtra("position",position);
				intent.putExtra("pageNum",pageNum);
				// Result code 345 carries deleteFlag, position and pageNum back to the caller.
				setResult(345,intent);
				deleteFlag = false;
				finish();
			}else{
				// The spinner is hidden only on this path or on a network error, not when the
				// server returns a failure code.
				pb_loading.setVisibility(View.GONE);
				if (formBean.topic != null) {
					topic = formBean.topic;
					tv_detial_item_title.setText(topic.title);
					tv_detial_item_con.setText(topic.content);
					tv_detial_auther.setText(topic.author);
					tv_detial_item_time.setText(DateFormatUtil.getDate(topic.createTime));
					tv_detial_item_pinglun.setText("" + topic.replyCount);
					BitmapUtils bitmapUtils = new BitmapUtils(this);
					bitmapUtils.display(iv_pinglun_touxiang, "http://www.forum-host.example/" + topic.photo);
					imags = topic.files;
					reply = topic.replys;
					gv_detial_image.setAdapter(new ImgAdapter());
					cllFlag = topic.collectFlag;
					if (topic.collectFlag == 1) {
						isShoucang = true;
						iv_detial_shoucang.setImageResource(R.drawable.yishoucang);
					} else {
						isShoucang = false;
						iv_detial_shoucang.setImageResource(R.drawable.shoucang);
					}
					showPinglunList();
				} else {
					// When a successful response has no topic, the collect state is reset to not
					// collected. If the uncollect DELETE succeeds without a topic in its body,
					// this is the branch that turns the icon back.
					cllFlag = 0;
					isShoucang = false;
					iv_detial_shoucang.setImageResource(R.drawable.shoucang);
				}
			}

		}else{
			deleteFlag = false;
			ToastUtils.show(this,formBean.msg,Toast.LENGTH_SHORT);
		}
	}

	private void setPutParam(String url, int method) {
		param = new JSONObject();
		try {
			param.put("uid", MainActivity.clld);
			param.put("tid", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		putData(method, url, param);
	}

	/**
	 * Sends params as a JSON body. Both the reply POST and the collect PUT use it, and processData
	 * tells them apart by ispinglun.
	 */
	private void putData(int method, String url, JSONObject params) {
		try {
			RequestQueue volleyRequestQueue = VolleyUtil
					.getRequestQueue(ForumDetialActivity.this);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(method,
					url, params, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject resp) {
					try {
						// A body without msg makes getString throw JSONException, which is caught
						// here, so processData is not reached for that response.
						Log.e("TAG", resp.getString("msg"));
						processData(resp);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					System.out.println("request failed!");
					ispinglun = false;
					ToastUtils.show(ForumDetialActivity.this, "网络连接异常", Toast.LENGTH_SHORT);
				}
			});
			volleyRequestQueue.add(jsonObjectRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success, a reply clears the input and reloads the whole topic. A collect marks the icon,
	 * sets cllFlag to 1 and shows a toast. The isShoucang check means a second success while
	 * already collected changes nothing.
	 */
	private void processData(JSONObject resp) {
		RespCodeMsgBean respCodeMsgBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);
		if (respCodeMsgBean.respCode.equals("000000")) {
			Log.e("TAG", respCodeMsgBean.respCode + ":" + respCodeMsgBean.msg);
			if (ispinglun) {
				ispinglun = false;
				et_detial_pinglun.setText("");
				initData();
			} else {
				if (!isShoucang) {
					isShoucang = true;
					iv_detial_shoucang.setImageResource(R.drawable.yishoucang);
					cllFlag = 1;
					ToastUtils.showShort(this, "收藏成功！");
				}
			}
		} else {
			ToastUtils.show(this, respCodeMsgBean.msg, Toast.LENGTH_SHORT);
			Log.e(TAG, respCodeMsgBean.respCode + ":" + respCodeMsgBean.msg);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		// Any other event that the window's views do not consume falls to the activity's own
		// onTouchEvent.
		return onTouchEvent(ev);
	}

	/**
	 * Uses window coordinates for the view's box. For example, an EditText at left 0, top 1000,
	 * size 720 by 100 keeps the keyboard for a touch at (300, 1050) but hides it for one at (300,
	 * 500). The comparisons are strict, so a touch exactly on an edge counts as outside. A null or
	 * non-EditText focus returns false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			return !(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Counts and returns items from imags, but loads each URL from topic.files. prData assigns
	 * imags from topic.files, so both name the same list.
	 */
	public class ImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imags.size();
		}

		@Override
		public Object getItem(int position) {
			return imags.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its ImageView stored in the tag only when no recycled view
			// is given; recycled rows reuse the cached ImageView.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(ForumDetialActivity.this, R.layout.item_forum_imag, null);
				holder.iv_detial_img = (ImageView) convertView.findViewById(R.id.iv_detial_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BitmapUtils bitmapUtils = new BitmapUtils(ForumDetialActivity.this);
			bitmapUtils.display(holder.iv_detial_img, "http://www.forum-host.example/" + topic.files.get(position).url);
			return convertView;
		}
	}

	/**
	 * Holds the single image view of a grid row, so it is looked up once per inflated row.
	 */
	class ViewHolder {
		public ImageView iv_detial_img;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key hands back the same position, collFlag and pageNum under result 379 as the
		// back view does, before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			Log.e(TAG, "position++++++++++++++++" + position);
			intent.putExtra("collFlag", cllFlag);
			Log.e(TAG, "collFlag+++++++++++++++++++++" + cllFlag);
			intent.putExtra("pageNum",pageNum);
			Log.e(TAG,"pageNum+++++++++++++++++++++"+pageNum);
			setResult(379, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Fetches the company's full member list with a GET request, removes the members passed in under
 * "checkedList", and shows the rest as a checkable list. When "完成" is tapped, the user ids of the
 * checked members are sent in a PUT request. On response code "000000" the checked member objects
 * are returned to the caller under "adminCheckList" with result code 4, and the screen closes.
 * State is shared through the users list: the adapter displays it, item clicks write each entry's
 * isChecked, and checkFinished reads those flags to build finishList, which proData later returns.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.OrgaManaBean.UsersEntity;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.LogUtils;
import com.valmefen.cloudpower.app.utils.MyRequest;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 功能描述： 更改权限之添加管理员
 */
public class ChangeLimitActivity extends BaseActivity implements View.OnClickListener{
	private ImageView title_left_rl_back;
	private TextView title_center_tv;
	private TextView title_right_tv;
	private ListView lv_limit_member;
	private LinearLayout ll_back;
	private AddAdapter adapter;
	private List<UsersEntity> users;
	private MainActivity mainActivity;
	private RequestQueue requestQueue;
	private String clFrCompanyid;
	private OrgaManaBean orgaManaBean;
	private String departDetailsUrl;
	private ArrayList<String> IDList;//获取finishList的userid，转化成字符串传给服务端
	private ArrayList<UsersEntity> checkedList;//用于从别处传递过来已有管理员的权限，以执行remove方法，从现有成员列表中取出已有管理员的选项
	private ArrayList<UsersEntity> finishList;//用于保存当前页面选中的成员，最后需要传回去的管理员成员列表
	private static final String TAG = "ChangeLimitActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firm_change_limit);
		initView();
		initData();
        setListener();	        
	}
	
	private void initView(){
        title_left_rl_back = (ImageView) findViewById(R.id.title_left_rl_back);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("选择管理员");
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("完成");
		lv_limit_member = (ListView) findViewById(R.id.lv_limit_member);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
	}
	
	/**
	 * The request is queued before checkedList is read. Volley delivers responses on the main
	 * thread, and this method runs on that thread inside onCreate, so checkedList is already
	 * assigned when processData calls removeAll.
	 */
	private void initData(){

		// 根据URL请求子部门、员工信息
		requestDataByUrl();//获取需要显示的数据users
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				checkedList = (ArrayList<UsersEntity>) bundle
						.getSerializable("checkedList");//将传过来的权限成员取出，待请求完数据以后执行users.removeAll(checkedList)
			}

		}

	}
        
    
    private void setListener(){
        title_right_tv.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        lv_limit_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// The item's isChecked flag, not the CheckBox, is the lasting state. checkFinished
				// reads the flag, and getView restores the box from it when a row view is reused.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_item_add);
					checkBox.setChecked(!checkBox.isChecked());
					UsersEntity bean = (UsersEntity) adapter.getItem(position);
                    bean.isChecked = checkBox.isChecked();
					
				}
			});
    }
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_tv://完成按钮
			Log.e(TAG, "zoulema?");
			checkFinished();//将选中的成员保存为finishList，传递回上一个页面
			break;
		case R.id.ll_back://返回按钮
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns without doing anything until a successful response has set users. For example, with
	 * three users where only the 2nd and 3rd are checked, finishList is [u2, u3] and IDList is
	 * [u2.userid, u3.userid]. With nothing checked, an empty list is still sent to the server.
	 */
	private void checkFinished() {
		if (users == null) {
			return;
		}
		finishList = new ArrayList<>();
		for (UsersEntity usersEntity : users) {
			if(usersEntity.isChecked){
				finishList.add(usersEntity);//遍历用户，如果用户被选中就添加至finishList
			}
		}
		IDList = new ArrayList<>();
		for (UsersEntity usersEntity : finishList) {
			IDList.add(usersEntity.userid);//从选中用户列表中取得ID的数组
		}
		putData();
		
	}

	/**
	 * 功能描述：请求公司的全部成员列表
	 */
	private void requestDataByUrl() {
		// The company id is read from a static field on MainActivity when the request is built.
		// Per the existing note, beginNum=0 and pageSize=0 ask for all addable members rather than
		// one department's.
		requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
		clFrCompanyid = MainActivity.clFrCompanyid;
		departDetailsUrl = "http://www.api-host.example/api/org/getAll?cid=" + clFrCompanyid
				+ "&beginNum="+0+"&pageSize="+0;//默认请求全部可添加成员，而不是部门内的全部成员
		Log.e("TAG", "departDetailsUrl=" + departDetailsUrl);

		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				departDetailsUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e(TAG, "response=====" + response);
						processData(response);

					}
					// 请求成功，对数据的处理在此方法体中完成

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showShort(ChangeLimitActivity.this, "网络连接异常");
					}
				}) {

			// These headers override Volley's defaults for this GET request only.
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
	 * 功能描述：解析员工信息，去除已有管理员成员后显示
	 * @param response
	 */
	private void processData(String response) {
		// Any exception while parsing, comparing the code or filtering is only printed. In that
		// case the adapter may never be set, and the list stays empty on screen.
		try {
			Gson gs = new Gson();
			orgaManaBean = gs.fromJson(response, OrgaManaBean.class);
			if (orgaManaBean.respCode.equals("000000")) {

				LogUtils.e(TAG, "orgaManaBean.respCode====="
						+ orgaManaBean.respCode);
				users = orgaManaBean.users;//从服务器获取的数据是可选成员
				// Which entries are removed depends on how UsersEntity decides equality with the
				// entries passed in from the caller.
				users.removeAll(checkedList);
				// The adapter is created only after users is assigned, because getCount and
				// getView read users directly.
				adapter = new AddAdapter();
				lv_limit_member.setAdapter(adapter);
				LogUtils.e(TAG, "users=====" + users.toString());

			} else {
				LogUtils.e(TAG, "orgaManaBean.respCode=====" + orgaManaBean.respCode);
				ToastUtils.showShort(this, "获取数据失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 功能描述：获得需要添加的管理员id后，上传服务端
	 */
	private void putData(){
		try {
			RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
			String url = "http://www.api-host.example/api/company/admin/list/add";
			// IDList is serialized as a JSON array of id strings, such as ["a","b"], and becomes
			// the PUT body.
			String strEntity = new Gson().toJson(IDList);
			MyRequest myRequest = new MyRequest(Request.Method.PUT, url,
					strEntity, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Log.e(TAG, "onresponse");
                             proData(response);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e(TAG, "onerrorresponse");
							ToastUtils.showShort(ChangeLimitActivity.this, "网络连接异常");
						}
					});

			volleyRequestQueue.add(myRequest);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On "000000", the full member objects in finishList are returned, not just the ids that were
	 * sent. The caller must check for result code 4 to read them. On any other code, the server's
	 * msg is shown and the screen stays open so the user can retry.
	 */
	private void proData(JSONObject response) {
		try {
			RespCodeMsgBean respCode = new Gson().fromJson(response.toString(), RespCodeMsgBean.class);
			if(respCode.respCode.equals("000000")){
				Log.e("TAG", respCode.respCode + ":"+respCode.msg);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("adminCheckList", finishList);
				intent.putExtras(bundle);
				setResult(4, intent);
				finish();		
			}else{
                ToastUtils.show(this, respCode.msg, Toast.LENGTH_SHORT);
				Log.e(TAG, respCode.respCode + ":"+respCode.msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches one row's child views in the row's tag, so reused rows skip the findViewById calls.
	 */
	static class ViewHolder {
		TextView tv_item_add;
		CheckBox cb_item_add;
		CircleImageView iv_touxiang;
		TextView tv_branch;
	}

		// 内部类作适配器
	public class AddAdapter extends BaseAdapter{
		ViewHolder holder;
		@Override
		public int getCount() {

			return users.size();
		}

		@Override
		public Object getItem(int position) {

			return users.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh holder is made on every call. When a row view is reused, it is replaced by
			// the holder stored in that view's tag.
			holder = new ViewHolder();
			if (convertView == null) {
				convertView = View.inflate(ChangeLimitActivity.this,
						R.layout.item_firm_limitnew, null);
				holder.tv_item_add = (TextView) convertView
						.findViewById(R.id.tv_item_add);
				holder.cb_item_add = (CheckBox) convertView
						.findViewById(R.id.cb_item_add);
				holder.iv_touxiang = (CircleImageView) convertView
						.findViewById(R.id.iv_touxiang);
				holder.tv_branch = (TextView) convertView.findViewById(R.id.tv_item_branch);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_item_add.setText(users.get(position).realname);
			holder.tv_branch.setText(users.get(position).department);
			// 复用的条目需按数据恢复勾选状态
			holder.cb_item_add.setChecked(users.get(position).isChecked);
			 // The avatar URL is the fixed host followed by the member's photo path. A new
			 // BitmapUtils is created for each row that is bound.
			 BitmapUtils bitmapUtils = new BitmapUtils(ChangeLimitActivity.this);
			 bitmapUtils.display(holder.iv_touxiang, "http://www.api-host.example/"+users.get(position).photo);
			return convertView;
		}

	}

}

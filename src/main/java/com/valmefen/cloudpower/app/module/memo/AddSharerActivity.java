/*
 * Lets the user pick memo sharers from the company's member list and hands the picks back to the
 * calling screen. On start it reads the users picked earlier, passed under "CHECKED". It then
 * fills the list from an org object cached by SPUtils under "orgaManaData", or fetches that object
 * with HttpLoader when nothing is cached; a good response is cached and sent through handler to
 * operateData. Tapping a row toggles its checkbox and the entity's isChecked flag, and the
 * title-bar button returns every checked user as "data" with RESULT_OK. Touch dispatch also hides
 * the soft keyboard when a press lands outside a focused EditText.
 */
package com.valmefen.cloudpower.app.module.memo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.OrgaManaBean.UsersEntity;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.net.HttpLoader;
import com.valmefen.cloudpower.app.utils.LogUtils;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddSharerActivity extends BaseActivity implements View.OnClickListener,HttpLoader.ResponseListener {


	private static final String TAG = AddSharerActivity.class.getSimpleName();
	private ListView lv_addSharer;
	private List<UsersEntity> users;
	private AddAdapter adapter;
	private LinearLayout title_left_rl_back;
	private TextView title_center_tv;
	private TextView title_right_tv;
	private ArrayList<UsersEntity> checkedList;
	private ArrayList<UsersEntity> check;
	private RequestQueue requestQueue;
	private OrgaManaBean orgaManaBean;
	private static final int OPERATE_SUCCESS=1;
	private static final int ADDSHAREREQSUC=402;
	private String departDetailsUrl;
	private MainActivity mainActivity;
	private String clFrCompanyid;
	/**
	 * Built with the no-argument constructor, so it runs on the thread that creates the activity.
	 * onGetResponseSuccess posts OPERATE_SUCCESS here, and the list is bound only if that response
	 * set orgaManaBean.
	 */
	public Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPERATE_SUCCESS:
				if (orgaManaBean!=null) {
					operateData(orgaManaBean);
				}
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Each call replaces users and builds a new adapter over the same list object, so isChecked
	 * flags set by the adapter are the ones selectFinish later reads. Until this runs, users is
	 * null and the finish button does nothing.
	 */
	private void operateData(OrgaManaBean orgaManaBean){
		users = orgaManaBean.users;
		adapter = new AddAdapter(users);
		lv_addSharer.setAdapter(adapter);
		LogUtils.e(TAG,"users====="+users.toString());
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_sharer);
		initView();
		initData();
		setListener();
		
	}
	
	private void setListener(){
		title_left_rl_back.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		lv_addSharer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's checkbox and the entity are flipped together; getView restores the box
				// from bean.isChecked when the row is rebound, so the bean holds the real state.
				CheckBox checkBox=(CheckBox)view.findViewById(R.id.cb_item_add);
				checkBox.setChecked(!checkBox.isChecked());
				UsersEntity bean = (UsersEntity) adapter.getItem(position);
				bean.isChecked=checkBox.isChecked();
			}
		});
	}
	
	
	private void initData() {

	Intent intent = getIntent();
	if (intent != null) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Stays null when the caller sent no extras; getView checks for that before restoring
			// picks.
			checkedList= (ArrayList<UsersEntity>) bundle.getSerializable("CHECKED");
		}
	}
	// A cached org object always wins, and no network refresh is made while one exists.
	OrgaManaBean orgaManaData = (OrgaManaBean)SPUtils.readObject(this,"orgaManaData");
	if (orgaManaData!=null) {
		Log.e(TAG, "有缓存－－－－－－－－－>");
		operateData(orgaManaData);
	}else{
		requestDataByUrl();
	}
	}
	
	private void requestDataByUrl() {
		clFrCompanyid = mainActivity.clFrCompanyid;
		departDetailsUrl = "http://www.memoapp.example/api/org/getAll?cid="+clFrCompanyid+"&beginNum=0&pageSize=0";
		Log.e("TAG", "orgaDetailsUrl="+departDetailsUrl);
		// ADDSHAREREQSUC is the request code the callbacks test to recognise this reply;
		// setTag(this) tags the request with the activity.
		HttpLoader.get(departDetailsUrl,null, OrgaManaBean.class, ADDSHAREREQSUC, this).setTag(this);
	}
	
	
	@Override
	public void onGetResponseSuccess(int requestCode, JSONObject response) {
		// Replies with another request code are ignored. When respCode is not "000000", nothing is
		// cached or shown and the list stays empty.
		if (requestCode==ADDSHAREREQSUC) {
			orgaManaBean= (OrgaManaBean) response;
			if (orgaManaBean.respCode.equals("000000")) {
				SPUtils.saveObject(this,"orgaManaData",orgaManaBean);
				handler.sendEmptyMessage(OPERATE_SUCCESS);
			}
		}
	}

	@Override
	public void onGetResponseError(int requestCode, VolleyError error) {
		// orgaManaBean is still null if the first request fails, hence the guard before reading
		// respCode.
		LogUtils.e("tag","orgaManaBean.respCode====="+(orgaManaBean!=null ? orgaManaBean.respCode : null));
		ToastUtils.showShort(this, "请求数据失败");
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.title_right_tv:
			selectFinish();
			break;
		}
	}
	
	
	/**
	 * Example: for users A, B, C with only B checked, "data" holds [B]. With no data loaded, the
	 * method returns and the screen stays open.
	 */
	private void selectFinish(){
		if (users==null) {
			return;
		}
		check=new ArrayList<UsersEntity>();
		for(UsersEntity use:users){
			if (use.isChecked) {
				check.add(use);
			}
		}
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("data",check);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	private void initView() {
		lv_addSharer = (ListView) findViewById(R.id.lv_addSharer);
		title_left_rl_back = (LinearLayout)findViewById(R.id.ll_back);
		title_center_tv = (TextView)findViewById(R.id.title_center_tv);
		title_center_tv.setText("选择成员");
		title_right_tv = (TextView)findViewById(R.id.title_right_tv);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("完成");
	}
	
	
	/**
	 * On ACTION_DOWN it may hide the keyboard, then dispatches normally. Every other action goes
	 * to the window first and falls back to onTouchEvent.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}

		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 判断是否应该隐藏输入法
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText counts. The press is compared with the view's box in window
		// coordinates, with strict bounds. Example: a 300x50 field at (0,100) gives false for
		// (10,120) and true for (10,200) or for a press exactly on y=100.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Caches one row's views in the row's tag so recycled rows skip findViewById.
	 */
	public class ViewHolder{
		TextView tv_item_add;
		CheckBox cb_item_add ;
		ImageView iv_touxiang;
	}
	
	
	/*****************************************************************************************
	 *内部类
	 */
public class AddAdapter extends BaseAdapter {
		
		/**
		 * The constructor replaces this empty list with the activity's own list, so both share the
		 * same entities.
		 */
		private List<UsersEntity> users = new ArrayList<UsersEntity>();
		
		public AddAdapter(List<UsersEntity> users) {
			this.users = users;
		}
		
		@Override
		public int getCount() {
			return (users!=null) ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the item-click handler uses position instead.
			return 0;
		}
		/**
		 * One holder field is shared by every getView call and is overwritten on each call.
		 */
		ViewHolder holder;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		holder=new ViewHolder();
		if (convertView==null) {
			convertView = View.inflate(AddSharerActivity.this, R.layout.item_selectorsharer, null);
			holder.tv_item_add=(TextView) convertView.findViewById(R.id.tv_item_add);
			holder.cb_item_add = (CheckBox) convertView.findViewById(R.id.cb_item_add);
			holder.iv_touxiang=(ImageView) convertView.findViewById(R.id.iv_touxiang);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		holder.tv_item_add.setText(users.get(position).realname);
		//回显
		if (checkedList!=null) {
			for(int i=0;i<checkedList.size();i++){
				if (checkedList.get(i).userid.equals(users.get(position).userid)) {
					users.get(position).isChecked=true;
					checkedList.remove(i--);
				}
			}
		}
		 holder.cb_item_add.setChecked(users.get(position).isChecked);
		 //图片加载
		 new BitmapUtils(AddSharerActivity.this).display(holder.iv_touxiang, "http://www.memoapp.example/"+users.get(position).photo);
		return convertView;
		} 
	}
}

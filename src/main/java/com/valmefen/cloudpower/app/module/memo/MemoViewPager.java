/*
 * Shows the user's reminders in a pull-to-refresh list, fetched 20 at a time from a reminder web
 * service with Volley and parsed with Gson. Every response goes through requestDataByUrl, then
 * processData, then showMemo. showMemo merges the new page into the shared allReminder list that
 * MyAdapter draws. The flags ispullToUp and ispullToDown are set by the refresh listener before a
 * request. They decide whether new rows are appended, put in front, or reconciled with the current
 * list, and they are cleared once the response is handled. Tapping a row opens the detail screen,
 * and a row's confirm icon sends a PUT and then reloads the first page.
 */
package com.valmefen.cloudpower.app.module.memo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.OrgaManaBean.UsersEntity;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.SelectMemoBean;
import com.valmefen.cloudpower.app.bean.SelectMemoBean.Reminder;
import com.valmefen.cloudpower.app.bean.SelectMemoBean.Reminders;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MemoViewPager extends BasePager implements OnClickListener,OnTouchListener{
	private static final String TAG = MemoViewPager.class.getSimpleName();
	private ProgressDialog pd;
	private PullToRefreshListView lv_memo;
	private Button btn_center_add;
	/**
	 * Reminder groups from the latest successful response; showMemo flattens the reminders of
	 * every group into one list.
	 */
	private List<Reminders> memosList;
	/**
	 * Rows the adapter shows, merged across every page loaded so far; it is created in initView
	 * and must exist before any response is handled.
	 */
	private List<Reminder> allReminder;
	/**
	 * Intent extra key under which the tapped reminder's id is passed to the detail screen.
	 */
	public static final String REMINDERID = "reminderid";
	private String url;
	private MainActivity mainActivity;
	private LinearLayout empty_notify;
	private ColorMatrixColorFilter filter;
	private SelectMemoBean selectMemo;
	/**
	 * Size value of the last successful response; a pull-up only requests more when it is at least
	 * 20.
	 */
	private int size;
	private MyAdapter adapter;
	private int key;
	private View view;
	private Reminder r;
	private int position;
	private boolean ispullToUp;
	private boolean ispullToDown;
	private boolean isdelete;
	private List<Reminders> allMemos;
	private List<Reminder> saveList;
	/**
	 * Page counters for pull-up and pull-down; each page is 20 reminders, so beginNum is the
	 * counter times 20.
	 */
	private int nextPage;
	private int prePage;
	private View viewpager;
	/**
	 * First-page URL, built when the field is initialised, so it uses the company and user ids
	 * MainActivity holds at construction time.
	 */
	private String normalurl="http://www.reminder-service.example/api/reminder/getAllReminders?cid="
			+MainActivity.clFrCompanyid+"&uid="+MainActivity.clld+"&beginNum=0&pageSize=20";

	/**
	 * Message 0 is sent by a pull-up when the last page held fewer than 20 items; it tells the
	 * user there is no more data and stops the refresh animation.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtils.showShort(context, "没有更多数据！");
				lv_memo.onRefreshComplete();
				break;
			}
		}
	};
	/**
	 * 上下文
	 * 
	 * @param context
	 */
	public MemoViewPager(Context context) {
		super(context);
		// Starts loading the first page as soon as the pager is built; initData requests the same
		// page again behind the progress dialog.
		requestDataByUrl(normalurl, Request.Method.GET);
	}

	/**
	 * 初始化视图
	 */
	@Override
	public View initView() {
		// Paging restarts from zero whenever the view is rebuilt.
		nextPage=0;
		prePage=0;
		allReminder = new ArrayList<Reminder>();
		viewpager = View.inflate(context, R.layout.activity_memo, null);
		lv_memo = (PullToRefreshListView) viewpager.findViewById(R.id.lv_memo);
		// BOTH enables the pull-down header and the pull-up footer, which route to the two
		// listener methods in setListener.
		lv_memo.setMode(Mode.BOTH);
		set_down_up_textdisc();
		empty_notify = (LinearLayout) viewpager.findViewById(R.id.empty_notify);
		// 设置灰色的过滤器
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 removes all colour, so the filter renders anything it is applied to in
		// grey.
		matrix.setSaturation(0);
		filter = new ColorMatrixColorFilter(matrix);
		return viewpager;
	}

	/**
	 * 设置下拉和上拉的文字描述
	 */
	private void set_down_up_textdisc() {
		// The arguments (true, false) select only the header labels shown while pulling down.
		ILoadingLayout startLabels = lv_memo.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("正在刷新...");// 刷新时
		startLabels.setReleaseLabel("放开刷新...");// 下拉达到一定距离时，显示的提示
		// The arguments (false, true) select only the footer labels shown while pulling up.
		ILoadingLayout endLabels = lv_memo.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("加载中...");// 刷新时
		endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		setListener();
		// The dialog is created only here; stopLoading checks it for null because an error can
		// arrive before this method runs.
		pd = new ProgressDialog(context);
		pd.setMessage("正在加载，请稍等...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		requestDataByUrl(normalurl, Request.Method.GET);
	}

	/**
	 * 给lv_memo设置下拉和上拉刷新的监听
	 */
	private void setListener() {
		lv_memo.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// prePage is post-incremented, so successive pull-downs ask for beginNum 0, 20,
				// 40; the local name hides the field of the same name.
				String normalurl="http://www.reminder-service.example/api/reminder/getAllReminders?cid="
						+MainActivity.clFrCompanyid+"&uid="+MainActivity.clld+"&beginNum="+prePage++*20+"&pageSize=20&type=next";
				// Set before the request so that showMemo puts the new rows in front of the list.
				ispullToDown=true;
				requestDataByUrl(normalurl, Request.Method.GET);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				ispullToUp=true;
				// nextPage is pre-incremented, so the first pull-up asks for beginNum 20, the next
				// for 40; the counter still advances when no request is sent.
				String toPullurl="http://www.reminder-service.example/api/reminder/getAllReminders?cid="
						+MainActivity.clFrCompanyid+"&uid="+MainActivity.clld+"&beginNum="+ ++nextPage*20+"&pageSize=20";
			    // A size below 20 means the last page was not full, so no request is made and the
			    // handler ends the refresh instead.
			    if(size<20 ){
			    	ispullToUp=false;
			    	handler.sendEmptyMessage(0);
			    	}else{
			    		requestDataByUrl(toPullurl, Request.Method.GET);
				
			    	}
			  }

		    });
	}

	/**
	 *点击条目内容跳转到备忘录详情界面
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_content://非删除按钮
			// getView stores the row position in the tag, and the adapter resolves it to the
			// reminder at that index.
			position = (Integer) v.getTag();
			r= (Reminder) adapter.getItem(position);
			Intent intent = new Intent(context,MemoDetialActivity.class);
			intent.putExtra(REMINDERID, r.id);
			context.startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 根据url请求数据
	 * 
	 * @param url
	 * @param method
	 */
	private void requestDataByUrl(String url, int method) {
		RequestQueue requestQueue = VolleyUtil.getRequestQueue(context);
		Log.e(TAG, "orgaDetailsUrl=" + url);
		// Volley calls back with the raw body on success, which goes to processData; on failure
		// stopLoading clears the dialog, the pull indicator and both flags.
		StringRequest stringRequest = new StringRequest(method, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e(TAG, "response=====" + response);
						Log.e(TAG, "请求成功");
						processData(response);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "网络连接异常！！！" + error.toString());
						stopLoading();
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
	 * 处理返回来的json数据
	 * 
	 * @param response
	 */
	private void processData(String response) {
		Log.e(TAG, "allReminder.size()"+allReminder.size());
		Gson gson = new Gson();
		try {
			// Any parse failure, or a null respCode, throws and is handled by the catch below.
			selectMemo = gson.fromJson(response, SelectMemoBean.class);
			// The code 000000 marks success; any other code only dismisses the dialog.
			if (selectMemo.respCode.equals("000000")) {
				Log.e(TAG, selectMemo.respCode + ":" + selectMemo.msg);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Both values are stored before showMemo runs, since showMemo reads memosList and
				// the next pull-up reads size.
				size = selectMemo.size;
				memosList = selectMemo.allList;
				showMemo();
			} else {
				Log.e(TAG, selectMemo.respCode + ":" + selectMemo.msg);
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			stopLoading();
		}

	}

	/**
	 * 结束加载状态
	 */
	private void stopLoading() {
		// pd may still be null if a response arrives before initData.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		lv_memo.onRefreshComplete();
		ispullToUp=false;
		ispullToDown=false;
	}

	/**
	 * 展示备忘录
	 */
	private void showMemo() {
		int len = memosList.size();
		List<Reminder>removeList=new ArrayList<Reminder>();
		List<Reminder>list=new ArrayList<Reminder>();
		List<Reminder>reminderList=new ArrayList<Reminder>();
		List<Reminder>reminders=new ArrayList<Reminder>();

		// Each group holds its own reminders; they are joined in response order.
		for (int i = 0; i < len; i++) {
			reminders.addAll(memosList.get(i).reminders);
		}
		// reminderList collects reminders already shown; contains uses Reminder.equals.
		for(Reminder reminder:reminders){
			if(allReminder.contains(reminder)){
				reminderList.add(reminder);

			}

		}
		// removeList collects shown reminders that the new response no longer has; it is used only
		// by a plain load.
		for(Reminder rmd:allReminder){
			if(!reminders.contains(rmd)){
				removeList.add(rmd);
			}
		}
		// What is left in list is the reminders that are new to the screen.
		reminders.removeAll(reminderList);
		list.addAll(reminders);
		if(ispullToUp){

			allReminder.addAll(list);

		}else if(ispullToDown){
			allReminder.addAll(0, list);
		}else{
			// For a plain load (first page, or reload after confirming), the list is reconciled:
			// shown [A,B,C] plus response [B,C,D] becomes [A,B,C,D], then A is removed, giving
			// [B,C,D]. Rows from later pages that are missing from this response are dropped too.
			// A response with no groups empties the list.
			allReminder.addAll(list);
			if(len==0){
				allReminder= new ArrayList<Reminder>();
			}else{
				allReminder.removeAll(removeList);
			}

		}
		if(allReminder.size()>0){
			empty_notify.setVisibility(View.GONE);
			// A pull-up keeps the existing adapter so only a notify is needed; every other case
			// builds a new adapter.
			if (adapter == null || !ispullToUp) {
				adapter = new MyAdapter();
			}
			// Setting the adapter again rebinds the list; the flag is cleared here, once the
			// prepended rows are shown.
			if(ispullToDown){
				lv_memo.setAdapter(adapter);
				lv_memo.onRefreshComplete();
				ispullToDown=false;
			}else if(ispullToUp){
				adapter.notifyDataSetChanged();
				lv_memo.onRefreshComplete();
				ispullToUp=false;
			}else{
				// Plain loads have no pull in progress, so there is no refresh indicator to
				// complete.
				lv_memo.setAdapter(adapter);
			}

			if (pd.isShowing()) {
				pd.dismiss();
			}
		}else{
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			empty_notify.setVisibility(View.VISIBLE);
			if (pd.isShowing()) {
				pd.dismiss();
			}
		}
	}

	/**
	 * Reads the allReminder field on every call, so replacing or changing that list shows up after
	 * a notify.
	 */
	public class MyAdapter extends BaseAdapter implements OnClickListener {

		ViewHolder holder;

		@Override
		public int getCount() {

			return allReminder.size();
		}

		@Override
		public Object getItem(int position) {
			return allReminder.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled: a new row is inflated only when none is given, and its subviews
			// are cached in a ViewHolder kept in the row's tag.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_main, null);
				holder = new ViewHolder();
				holder.tv_item_time = (TextView) convertView.findViewById(R.id.tv_item_time);
				holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
				holder.tv_reminder_title = (TextView) convertView.findViewById(R.id.tv_reminder_title);
				holder.iv_confire=(ImageView) convertView.findViewById(R.id.iv_confire);
				holder.item_content=(LinearLayout) convertView.findViewById(R.id.item_content);
				holder.tvMenu=(TextView) convertView.findViewById(R.id.tv_delete);
				holder.tv_item_disc=(TextView) convertView.findViewById(R.id.tv_item_disc);
				holder.addPhotos=(LinearLayout) convertView.findViewById(R.id.ll_itemmemo_addphoto);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
	
			// Both click targets carry the position in their tag: the confirm icon goes to this
			// adapter's onClick, and the row body goes to the pager's onClick.
			holder.iv_confire.setTag(position);
			holder.iv_confire.setOnClickListener(this);
			holder.item_content.setOnClickListener(MemoViewPager.this);
			holder.item_content.setTag(position);
			holder.tvMenu.setVisibility(View.GONE);
			holder.tvMenu.setTag(position);
			// Rows whose creator name matches the signed-in user show the recipients' photo strip
			// instead of the description.
			if(MainActivity.userInfo.useUserName.equals(allReminder.get(position).createUserName)){
				holder.tv_item_disc.setVisibility(View.GONE);
				holder.addPhotos.setVisibility(View.VISIBLE);
			}else{
				holder.tv_item_disc.setVisibility(View.VISIBLE);
				holder.addPhotos.setVisibility(View.GONE);
			}
			Log.e("TAG", " size="+allReminder.size());
			Log.e("TAG", " position="+position);
			Log.e("TAG", "reminTimeid="+allReminder.get(position).remindTime);
			Log.e("TAG", "reminTime="+allReminder.get(position).id);

			// remindTime must be at least 16 characters: for a value shaped like yyyy-MM-dd
			// HH:mm:ss, characters 0-10 give the date and 11-16 give HH:mm.
			Log.e("TAG", " "+allReminder.get(position).remindTime.substring(11, 16));

			// A date header is shown on the first row and wherever a row's date differs from the
			// row above it, so rows of one day are grouped under one header.
			if(position==(0)){  
				holder.tv_reminder_title.setVisibility(View.VISIBLE);
				holder.tv_reminder_title.setText(allReminder.get(0).remindTime.substring(0, 10));
			}else if(allReminder.get(position).remindTime.substring(0, 10).equals(allReminder.get(position-1).remindTime.substring(0, 10))){
				holder.tv_reminder_title.setVisibility(View.GONE);
			}else{
				holder.tv_reminder_title.setVisibility(View.VISIBLE);
				holder.tv_reminder_title.setText(allReminder.get(position).remindTime.substring(0, 10));
			}
			//如果是自己新建的提醒隐藏确认按钮
			if(allReminder.get(position).createUser.equals(MainActivity.clld)){
				holder.iv_confire.setVisibility(View.GONE);
			}else if(allReminder.get(position).confirm.equals("0")){//未确认
				if(allReminder.get(position).isTerminate.equals("0")){
					holder.iv_confire.setVisibility(View.GONE);
					holder.iv_confire.setClickable(false);
					}else{//显示确认按钮
					holder.iv_confire.setVisibility(View.VISIBLE);
					holder.iv_confire.setImageResource(R.drawable.memo_noconfire);
					holder.iv_confire.setClickable(true);}
			}else{//已确认
				holder.iv_confire.setVisibility(View.GONE);
				holder.iv_confire.setClickable(false);
			}
			
			holder.tv_item_time.setText(allReminder.get(position).remindTime.substring(11, 16));
			holder.tv_item_title.setText(allReminder.get(position).title);
			holder.tv_item_disc.setText(allReminder.get(position).content);
			// isTerminate "0" draws the row text in grey, any other value in black.
			if(allReminder.get(position).isTerminate.equals("0")){
				holder.tv_item_time.setTextColor(Color.GRAY);
				holder.tv_item_title.setTextColor(Color.GRAY);
				holder.tv_item_disc.setTextColor(Color.GRAY);
			}else{
				holder.tv_item_time.setTextColor(Color.BLACK);
				holder.tv_item_title.setTextColor(Color.BLACK);
				holder.tv_item_disc.setTextColor(Color.BLACK);
			}

			ArrayList<OrgaManaBean.UsersEntity> userList=(ArrayList<UsersEntity>) allReminder.get(position).userList;

			// The strip is cleared first, because a recycled row still holds the photos of the
			// reminder it showed before.
			holder.addPhotos.removeAllViews();
			if(userList!=null){
				for(int i=0;i<userList.size();i++){

					View view2 = View.inflate(context, R.layout.item_memo_photo, null);
					ImageView v=(ImageView) view2.findViewById(R.id.iv_item_memo_photo);
					ImageView v2=(ImageView) view2.findViewById(R.id.iv_item_memo_wu);

					// Only recipients whose confirm is not "1" get a photo; every "_s" in the
					// photo path is removed before it is loaded from the service host.
					if(!userList.get(i).confirm.equals("1")){        //照片

						new BitmapUtils(context).display(v, "http://www.reminder-service.example/"+userList.get(i).photo.replaceAll("_s", ""));
						// The second image is shown over the photo unless isTerminate is "1".
						if(allReminder.get(position).isTerminate.equals("1")){
							v2.setVisibility(View.GONE);
						}else{
							v2.setVisibility(View.VISIBLE);
						}
						holder.addPhotos.addView(view2);
					}
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// This dialog is local to the click, separate from the pager's loading dialog.
			ProgressDialog pd = new ProgressDialog(context);
			pd.setMessage("正在确认");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			int position=(Integer) v.getTag();
			try {

				//获取请求队列
				RequestQueue volleyRequestQueue = VolleyUtil
						.getRequestQueue(context);

				// The PUT body names the reminder by id and the current user by uid.
				JSONObject params = new JSONObject();
				params.put("rid", allReminder.get(position).id);
				params.put("uid", mainActivity.clld);
				//创建请求对象
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Request.Method.PUT,
						"http://www.reminder-service.example/api/reminder/confirmReminder", params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject resp) {
								Log.e("TAG", resp.toString());
								Gson gson = new Gson();
								RespCodeMsgBean respCodeMsgBean = gson.fromJson(resp.toString(), RespCodeMsgBean.class);
								if (respCodeMsgBean.respCode
										.equals("000000")) {
									// On success the icon is hidden at once, and the first page is
									// reloaded; with no pull flag set, that reload reconciles the
									// whole list.
									v.setVisibility(View.GONE);
									v.setClickable(false);
									requestDataByUrl(normalurl, Request.Method.GET);
									ToastUtils.showShort(context, "确认成功");

									if (pd.isShowing()) {
										pd.dismiss();
									}

								} else {
									ToastUtils.showShort(context, respCodeMsgBean.respCode + ":"
											+ respCodeMsgBean.msg);
									if (pd.isShowing()) {
										pd.dismiss();
									}
								}

							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						System.out.println("request failed!");
						if (pd.isShowing()) {
							pd.dismiss();
						}
						ToastUtils.showShort(context, "网络连接异常！");

					}
				});
				//__________请求数据______________
				volleyRequestQueue.add(jsonObjectRequest);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 刷新列表
	 */

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the current rows when the pager comes back, without a new request.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 触摸监听器-不拦截事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches are never consumed here and reach the views below.
		return false;
	}

	/**
	 * Caches the subviews of one list row so that getView can skip findViewById when a row is
	 * recycled.
	 */
	static class ViewHolder {
		public TextView tv_item_time;
		public TextView tv_item_title;
		public TextView tv_reminder_title;
		public LinearLayout item_content;
		public ImageView iv_confire;
		public TextView tvMenu;
		public TextView tv_item_disc;
		public LinearLayout addPhotos;

	}

}

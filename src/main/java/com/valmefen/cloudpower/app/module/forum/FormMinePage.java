/*
 * Shows the current user's own forum topics as one page of the forum pager, in a pull-to-refresh
 * list that loads ten topics at a time. initData starts the first load and installs the item-click
 * and refresh listeners. Every load goes through getData and then processData, which use the
 * ispullToUp and ispullToDown flags to decide whether to replace list or append to it, and whether
 * to build a new adapter or notify the existing one. Tapping a topic opens its detail screen for a
 * result through FormMainActivity, which later calls setColl or setData here to patch the shown
 * row.
 */
package com.valmefen.cloudpower.app.module.forum;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.Comment;
import com.valmefen.cloudpower.app.bean.FormBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.forum.adapter.ForumeAdapter;
import com.valmefen.cloudpower.app.module.sign.utils.utilMethod;
import com.valmefen.cloudpower.app.net.HttpLoader;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormMinePage extends BasePager {

	
	private static final String TAG = "FormMinePage";
	private RequestQueue requestQueue;
	private String url;
	private ProgressBar pb_loading;
	private CircleImageView mine;
	private ForumeAdapter adapter;
	/**
	 * Zero-based page number; each request's beginNum is page*10.
	 */
	private int page = 0;
	private boolean ispullToUp;
	private boolean ispullToDown;
	private RelativeLayout mEmptyList;
	private static final int FORMMINEREQSUC = 21;
	/**
	 * Becomes true once any load returns topics, so a later empty page shows the no-more-data
	 * toast.
	 */
	private boolean flag = false;
	private List<FormBean.Topics> list;
	private PullToRefreshListView mPullListView;
	private PullToRefreshListView lv_mine_forum;
	private FormBean bean;

	public FormMinePage(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.forum_mine_layout, null);
		lv_mine_forum = (PullToRefreshListView) view.findViewById(R.id.lv_mine_forum);
		mEmptyList = (RelativeLayout) view.findViewById(R.id.rl_empty_list);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
		ListView refreshableView = lv_mine_forum.getRefreshableView();
 		// BOTH enables both pull-down refresh and pull-up loading.
 		lv_mine_forum.setMode(PullToRefreshBase.Mode.BOTH);
		utilMethod.set_down_up_textdisc(lv_mine_forum);
		pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
		return view;
	}

	@Override
	public void initData() {
		// Marked as a pull-down so the first response builds a new adapter rather than notifying
		// one that does not exist yet.
		ispullToDown = true;
		list = new ArrayList<>();
		url = "http://forum.example/api/bbs/getCreateTopics?uid="+MainActivity.clld+"&mid=all&beginNum=0&pageSize=10";
		Log.e(TAG, "url=========================>"+url);
		getData(url);
		lv_mine_forum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list view's positions run one ahead of list, so clicking position 1 opens
				// list item 0. pageNum 2 matches this page's slot in FormMainActivity's baseList,
				// which uses it to route the result back here.
				String forumId = list.get(position - 1).id;
				Intent intent = new Intent(context, ForumDetialActivity.class);
				intent.putExtra("pageNum", 2);
				intent.putExtra("formPosition", position - 1);
				intent.putExtra("FORUMID", forumId);
				((FormMainActivity) context).startActivityForResult(intent, 378);
			}
		});
		lv_mine_forum.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			//下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh resets to the first page and reuses url, whose beginNum is 0.
				page = 0;
				ispullToDown = true;
				getData(url);
			}
			//上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				ispullToUp = true;
				// page is incremented before use, so the first pull-up requests beginNum=10 and
				// the second requests beginNum=20.
				String toPullurl = "http://forum.example/api/bbs/getCreateTopics?uid=" + MainActivity.clld + "&mid=all&beginNum=" + (++page)*10 + "&pageSize=10";
				getData(toPullurl);
			}
		});
	}

	private void getData(String url) {
		requestQueue = VolleyUtil.getRequestQueue(context);
		String s = url.replaceAll(" ", "%20");
		StringRequest stringRequest = new StringRequest(Request.Method.GET, s,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						processData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
							ToastUtils.showShort(context, "请求失败");
							// On failure, a pull-up's page increment is undone, so the next
							// pull-up asks for the same offset again.
							if (ispullToUp) {
								page--;
								ispullToUp = false;
							}
							lv_mine_forum.onRefreshComplete();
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
	private void processData(String response) {
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(response, FormBean.class);
			// On success, the raw response is saved under "forumContent" before the list is
			// updated. Any other code shows the server's msg.
			if(bean.respCode .equals("000000")){
				SPUtils.put(context,"forumContent",response);
				pb_loading.setVisibility(View.GONE);
				if (bean.topics.size() > 0) {
					flag = true;
					if (!ispullToUp) {
						// A load that is not a pull-up replaces list; a pull-up appends to it, so
						// rows stay in server order across pages.
						list = bean.topics;
					} else {
						list.addAll(bean.topics);
					}
				} else {
					if (flag) {
						ToastUtils.showShort(context, "已经没有更多数据！");
					} else {
						flag = false;
					}
					lv_mine_forum.onRefreshComplete();
				}
				if (list.size() > 0) {
					mEmptyList.setVisibility(View.GONE);
					// After a pull-down, the adapter is rebuilt over the current list and
					// ispullToDown is cleared. Otherwise ispullToUp is cleared and the existing
					// adapter is notified.
					if (!ispullToDown) {
						ispullToUp = false;
						adapter.notifyDataSetChanged();
						lv_mine_forum.onRefreshComplete();
					} else {
						ispullToDown = false;
						adapter = new ForumeAdapter(context,list);
						lv_mine_forum.setAdapter(adapter);
						lv_mine_forum.onRefreshComplete();
					}
				} else {
					// When no topics are held at all, the empty placeholder is shown instead.
					mEmptyList.setVisibility(View.VISIBLE);
				}
				lv_mine_forum.onRefreshComplete();
			}else {
				ToastUtils.showShort(context,bean.msg);
			}	
		} catch (Exception e) {
			// Parse or null errors still hide the spinner and end the refresh, so the list is not
			// left in its loading state.
			e.printStackTrace();
			pb_loading.setVisibility(View.GONE);
			lv_mine_forum.onRefreshComplete();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		HttpLoader.cancelRequest(this);
	}
	
	@Override
	public void setColl(int position, int flag) {
		super.setColl(position, flag);
		// Any flag other than 1 clears the favourite mark. position indexes list directly,
		// matching the formPosition sent on click.
		if(flag ==1){
			list.get(position).collectFlag = 1;
		}else {
			list.get(position).collectFlag = 0;
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void setData(int position, int type, List<Comment> comments) {
		super.setData(position, type, comments);
		// Only type 1 removes the row, but the adapter is notified for any type.
		if(type == 1){
			list.remove(position);
		}
		adapter.notifyDataSetChanged();
	}

}

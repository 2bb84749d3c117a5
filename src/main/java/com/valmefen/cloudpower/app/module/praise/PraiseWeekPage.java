/*
 * Fetches the weekly praise ranking for the current company over HTTP with Volley, turns the JSON
 * into a PraiseBean with Gson and lists the users, narrowed by a search box that matches names or
 * the CharacterParser form of names. initView must bind the views before initData requests type 1
 * and attaches the touch, text, click and row listeners. A successful response swaps in a new user
 * list and adapter and reapplies the current search text. The title dropdown chooses like, dislike
 * or combined order and re-requests with this page as the request tag. A row tap starts the detail
 * activity with that user and the period "week".
 */
package com.valmefen.cloudpower.app.module.praise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valmefen.cloudpower.app.adapter.PraiseAdapter;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.PraiseBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.CharacterParser;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PraiseWeekPage extends BasePager implements View.OnClickListener {
	private LinearLayout ll_back;
	private TextView select_more;
	private TextView title_center_tv;
	private LinearLayout ll_mail_center;
	private TextView title_mail_center_tv;
	private ImageView iv_mail_zhankai;
	private RelativeLayout rl_select_del;
	private EditText et_search;
	private ImageView iv_sou_del;
	private ListView lv_praise;
	/**
	 * Reassigned from VolleyUtil whenever showData runs; each request placed on it is tagged with
	 * this page.
	 */
	private RequestQueue requestQueue;
	private MainActivity mainActivity;
	private PopupWindow popupWindow;
	/**
	 * Most recent parse result, or null when Gson threw.
	 */
	private PraiseBean bean;
	private PraiseAdapter adapter;
	/**
	 * Users from the latest successful response. Filtering always starts from this full list, so
	 * shortening the query brings hidden rows back.
	 */
	private List<PraiseBean.User> user;
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser = new CharacterParser();
	public PraiseWeekPage(Context context) {
		super(context);
	}

	@Override
	public View initView() {
		View view = View.inflate(context, R.layout.praise_page_layout, null);
		lv_praise = (ListView) view.findViewById(R.id.lv_praise);
		select_more = (TextView) view.findViewById(R.id.select_more);
		select_more.setVisibility(View.GONE);
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		TextView title = (TextView) view.findViewById(R.id.title_return_tv);
		title.setText(R.string.first_page);
		ll_mail_center = (LinearLayout) view.findViewById(R.id.ll_mail_center);
		ll_mail_center.setVisibility(View.VISIBLE);
		title_mail_center_tv = (TextView) view.findViewById(R.id.title_mail_center_tv);
		title_mail_center_tv.setText("按赞排序");
		title_center_tv = (TextView) view.findViewById(R.id.title_center_tv);
		title_center_tv.setVisibility(View.GONE);
		iv_mail_zhankai = (ImageView) view.findViewById(R.id.iv_mail_zhankai);
		rl_select_del = (RelativeLayout) view.findViewById(R.id.rl_selet_del);
		et_search = (EditText) view.findViewById(R.id.et_search);
		iv_sou_del = (ImageView) view.findViewById(R.id.iv_sou_del);
		return view;
	
	}
	
	@Override
	public void initData() {
		super.initData();
		// Type 1 is the like ranking, consistent with the default header label.
		showData(1);
		ll_back.setOnClickListener(this);
		ll_mail_center.setOnClickListener(this);
		iv_sou_del.setOnClickListener(this);
		et_search.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean touched = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
			        	// A release more than width minus 38 pixels from the left edge is taken as
			        	// a tap on the clear area; with a width of 300 px that means x above 262.
			        	if((int) event.getX() > v.getWidth()
					- 38 ) {
								// Clearing happens only when there is text. The resulting
								// empty-text change reaches the TextWatcher, which shows the full
								// list again and hides the delete icon.
								if(!TextUtils.isEmpty(et_search.getText())){
							et_search.setText("");

						 // 这块需要加上,不让其弹出键盘
								int inType = et_search.getInputType(); // backup the input type
								et_search.setInputType(InputType.TYPE_NULL); // disable soft input
								et_search.onTouchEvent(event); // call native handler
								et_search.setInputType(inType); // restore input type
							touched = true;
					}
				}
					break;
				default:
					break;
				}
				// Only a performed clear consumes the event; otherwise false is returned and the
				// field handles the touch normally.
				return touched;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
					// Every edit, typed or set from code, triggers a fresh filter.
					filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The delete icon is hidden exactly when the field is empty.
				if (s.length() == 0) {
					iv_sou_del.setVisibility(View.GONE);
				} else {
					iv_sou_del.setVisibility(View.VISIBLE);
				}
			}
		});
		lv_praise.setOnItemClickListener(new MyOnItemClickListener());
	}
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
	private void filterData(String filterStr) {
        List<PraiseBean.User> filterDateList =new ArrayList<PraiseBean.User>();
         
        if (TextUtils.isEmpty(filterStr)) {
            // With no query, the adapter receives the stored user list object directly.
            filterDateList = user;
        } else if (user != null) {
            filterDateList.clear();
            for (PraiseBean.User strs : user) {
            	String name=strs.name;
            	Log.e("TAG", "name----------------->"+name);
            	// A user with a null name is left out of every non-empty search.
            	if(name!=null){
            		if (name.toUpperCase().indexOf(
            				filterStr.toString().toUpperCase()) != -1
            				|| characterParser.getSelling(name).toUpperCase()
            				.startsWith(filterStr.toString().toUpperCase())) {
            			filterDateList.add(strs);
            		}
            	}
            }
        }

        // No adapter exists until the first good response, so any earlier filtering has no visible
        // effect.
        if (adapter != null) {
            adapter.updateListView(filterDateList);
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			((PraiseMainActivity) context).finish();
			break;
		case R.id.ll_mail_center://下拉框
			displayPup();
			break;
		case R.id.iv_sou_del:
			et_search.setText("");
			break;
		}
	}
	/**
	 * 搜索框下来菜单
	 */
	private void displayPup() {
		// The arrow switches to the open state here and returns to the closed one in the dismiss
		// listener below.
		iv_mail_zhankai.setImageResource(R.drawable.up_close);
		View view = View.inflate(context, R.layout.pup_reg_listview, null);
		ListView pup_listview=(ListView) view.findViewById(R.id.pup_listview);	
		// Each tap creates a fresh window and overwrites the field; PopOnItemClickListener
		// dismisses whichever window was created last.
		popupWindow=new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.darker_gray));
		// Together with setFocusable(true), this lets a tap outside close the popup and run the
		// dismiss listener.
		popupWindow.setOutsideTouchable(true);
	    popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	    popupWindow.update();
	    popupWindow.setTouchable(true);
	    popupWindow.setFocusable(true);
		 SimpleAdapter pupAdapter = new SimpleAdapter(context, getData(), R.layout.pup_reg_item,
		         new String[] { "text" }, new int[] { R.id.item });
		 pup_listview.setAdapter(pupAdapter);//设置下拉表
		 if(!popupWindow.isShowing()){
				popupWindow.showAsDropDown(ll_mail_center, 0, 0);
				
			} 
		//popup消失监听事件
		 popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					iv_mail_zhankai.setImageResource(R.drawable.down_open);
					
				}
			});

		pup_listview.setOnItemClickListener(new PopOnItemClickListener());
		
	
	}

	private List<? extends Map<String, ?>> getData() {
		// Three labels in display order: like, dislike, combined. The position is translated to a
		// type in PopOnItemClickListener: 0 becomes 1, 1 becomes 0 and 2 stays 2.
		List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		 Map<String, String> map = new HashMap<String, String>();
	        map.put("text", "按赞排序");
	        list.add(map);
	  
	        map = new HashMap<String, String>();
	        map.put("text", "按踩排序");
	        list.add(map);
	
	        map = new HashMap<String, String>();
	        map.put("text", "综合排序");
	        list.add(map);
		return list;
	}
	 /* type   0表示踩，1表示赞，2表示综合
	*/
	
	private void showData(int i){
		// Each call sends a new request and cancels any earlier one still pending.
		requestQueue=VolleyUtil.getRequestQueue(context);
		requestQueue.cancelAll(this);
		String url = "http://www.praise-service.example/api/praise/getPraises?cid="
				+ MainActivity.clFrCompanyid + "&type="+i+"&peoid=week";
		// Any space, for example one inside the company id, is encoded as %20 so the URL remains
		// usable.
		url=url.replaceAll(" ", "%20");
		Log.e("TAG", "departDetailsUrl="+url);
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response====="+response);
						processData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
								ToastUtils.showShort(context, "网络连接异常");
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
				 // With this tag, the cancelAll(this) at the start of the next showData call
				 // removes this request if it is still pending.
				 stringRequest.setTag(this);
				 requestQueue.add(stringRequest);
	}

	 private void processData(String response) {
		 Gson gson = new Gson();
			// Gson reports bad JSON with a JsonParseException subclass, caught here, and returns
			// null for an empty body; either case produces the parse-error toast below.
			try {
				bean = gson.fromJson(response,PraiseBean.class);
			} catch (JsonParseException e) {
				bean = null;
			}
			if (bean == null) {
				ToastUtils.showShort(context, "数据解析异常");
				return;
			}
			// Calling equals on the literal means a missing code does not throw; it falls to the
			// else branch like any other non-success code.
			if("000000".equals(bean.respCode)){
				 user=bean.users;
				// A fresh adapter shows the full list, so existing search text is reapplied to it.
				adapter=new PraiseAdapter(context, user);
				lv_praise.setAdapter(adapter);
				filterData(et_search.getText().toString());
			}else{
				// Shows the server's code and message joined as "code=msg".
				ToastUtils.show(context, bean.respCode+"="+bean.msg, Toast.LENGTH_SHORT);
			}
	}

	 class  PopOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The freshly built list supplies the tapped label. For example, position 2 shows the
			// combined label and requests type 2.
			List<Map<String, String>> list = (List<Map<String, String>>) getData();
			title_mail_center_tv.setText(list.get(position).get("text"));
			iv_mail_zhankai.setImageResource(R.drawable.down_open);
			popupWindow.dismiss();
			switch(position){
			case 0:
				showData(1);
				break;
			case 1:
				showData(0);
				break;
			case 2:
				showData(2);
				break;
			}
		}
	 }
	 
	 
	 public class MyOnItemClickListener implements AdapterView.OnItemClickListener {
		 
		 @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position refers to the adapter's current, possibly filtered, list, so the
				// tapped user is the one passed on.
				Intent intent=new Intent(context, PraiseDetialActivity.class);
				Bundle bundle = new Bundle();
				// The cast requires the adapter's item to be Serializable; the detail screen looks
				// it up under "USER".
				Serializable person1= (Serializable) adapter.getItem(position);
				bundle.putSerializable("USER", person1);
				intent.putExtras(bundle);
				// Marks the data for the detail screen as belonging to the week period.
				String type="week";
				intent.putExtra("TYPE", type);
				((PraiseMainActivity) context).startActivity(intent);
				
			}

	}

	
}

/*
 * Hosts the forum screen: a five-slot pager whose visible page is chosen by a bottom radio group,
 * plus a title-bar button that opens a popup for picking the board to post in. On create it
 * inflates the views, requests the company's board list and builds the pages. The board response
 * fills the static name and id slots that the popup reads later, so boards appear in the popup
 * only after that request has succeeded. A module button starts SendForumActivity and closes this
 * screen. Results that come back from topic screens are routed by page index to the matching
 * pager, which then updates a favourite flag or drops a deleted row.
 */
package com.valmefen.cloudpower.app.module.forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.FormBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.memo.MemoNoPager;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.NoScrollerViewPager;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormMainActivity extends BaseActivity implements View.OnClickListener{
	private ImageView title_right_add;
	private LinearLayout ll_back;
	private NoScrollerViewPager view_pager;
	private RadioGroup rg_bottom_tag;
	private TextView title_center_tv;
	private PopupWindow popupWindow;
	private RelativeLayout rl_title_forum;
	/**
	 * Static, so the first four boards' names and ids outlive any single activity instance and are
	 * shared by all instances. processData overwrites all eight on each successful load and sets
	 * null for slots past the end of the list.
	 */
	private static String name1,name2,name3,name4;
	private static String id1,id2,id3,id4;
	private String url;
	private static final String TAG = "FormMainActivity";
	private List<FormBean.Modules> list;
	private List<BasePager> baseList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_main);
		initView();
//		获取板块
		url = "http://forum.example/api/bbs/getBbsList?cid="+MainActivity.clFrCompanyid+"&mid=all&beginNum=0&pageSize=20";
		// The request is asynchronous, and setListenser runs before any response arrives, so
		// building the pager never waits on the board list.
		getData(url);
		setListenser();
			
	}

	/**
	 * Page order matters because onActivityResult indexes baseList with the pageNum a page puts in
	 * its intent. FormMinePage sends 2, which is its slot here. Slots 1 and 3 hold MemoNoPager
	 * instances that no radio button selects.
	 */
	private void setListenser() {
		baseList=new ArrayList<>();
		baseList.add(new FormAllPage(this));
		baseList.add(new MemoNoPager(this));
		baseList.add(new FormMinePage(this));
		baseList.add(new MemoNoPager(this));
		baseList.add(new FormFollowPage(this));
		ll_back.setOnClickListener(this);
		title_right_add.setOnClickListener(this);
		view_pager.setAdapter(new MyAdapter());
		view_pager.setCurrentItem(0);
		//设置该页面缓存的页面个数
		view_pager.setOffscreenPageLimit(0);;
		//设置RadioGroup的监听
		rg_bottom_tag.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
	}

	/**
	 * Each item's key is the pager's rootView itself, so isViewFromObject can compare the view
	 * against the key directly.
	 */
	class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return baseList.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// initData runs every time the ViewPager instantiates this position, so a page that is
			// destroyed and then recreated reloads its data.
			BasePager pager=baseList.get(position);
			pager.initData();
			View view=pager.rootView;
			container.addView(view);
			return view;
		}
	}
	
	
	class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The buttons map only to the even slots: rb_1 to 0, rb_2 to 2 and rb_3 to 4. Passing
			// false switches pages without a scroll animation.
			switch (checkedId) {
			case R.id.rb_1://全部
				view_pager.setCurrentItem(0,false);
				break;
			case R.id.rb_2:
				view_pager.setCurrentItem(2,false);
				break;
			case R.id.rb_3:
				view_pager.setCurrentItem(4,false);
				break;
			default:
				break;
			}
		}
		
	}

  @Override
  public void onClick(View view) {
	  switch (view.getId()) {
	// Each module button sends its board's name and id to the posting screen, dismisses the popup
	// that holds it, and finishes this activity, so backing out of the posting screen does not
	// return here.
	case R.id.btn_moudule1:
		Intent intent = new Intent(FormMainActivity.this,SendForumActivity.class);
		intent.putExtra("module", name1);
		intent.putExtra("moduleID", id1);
		startActivity(intent);
		popupWindow.dismiss();
		finish();
		break;
	case R.id.btn_moudule2:
		Intent intent1 = new Intent(FormMainActivity.this,SendForumActivity.class);
		intent1.putExtra("module", name2);
		intent1.putExtra("moduleID", id2);
		startActivity(intent1);
		popupWindow.dismiss();
		finish();
		break;
	case R.id.btn_moudule3:
		Intent intent2 = new Intent(FormMainActivity.this,SendForumActivity.class);
		intent2.putExtra("module", name3);
		intent2.putExtra("moduleID", id3);
		startActivity(intent2);
		popupWindow.dismiss();
		finish();
		break;
	case R.id.btn_moudule4:
		Intent intent3 = new Intent(FormMainActivity.this,SendForumActivity.class);
		intent3.putExtra("module", name4);
		intent3.putExtra("moduleID", id4);
		startActivity(intent3);
		popupWindow.dismiss();
		finish();
		break;
	case R.id.ll_back:
		this.finish();
		break;
	// Only the title-bar add icon opens the board popup. popupWindow is created there, and the
	// module buttons above exist only inside that popup.
	case R.id.title_right_add_memo:
		deloyPup();
	default:
		break;
	   }
     }
	
  /**
   * 弹出发帖板块选择窗口
   */
 private void deloyPup() {
	// A fresh popup view is inflated on each call. Each button gets its board name as text and its
	// id as tag, and is hidden when that id is null. With two boards loaded, buttons 3 and 4 are
	// GONE; while no load has succeeded, all four are hidden.
	View view = View.inflate(this, R.layout.pup_forum, null);
	//添加板块部分根据服务器返回值是动态变化
	Button btn_moudule1 = (Button) view.findViewById(R.id.btn_moudule1);
	btn_moudule1.setText(name1);
	btn_moudule1.setTag(id1);
	btn_moudule1.setVisibility(id1 == null ? View.GONE : View.VISIBLE);
	Button btn_moudule2 = (Button) view.findViewById(R.id.btn_moudule2);
	btn_moudule2.setText(name2);
	btn_moudule2.setTag(id2);
	btn_moudule2.setVisibility(id2 == null ? View.GONE : View.VISIBLE);
	Button btn_moudule3 = (Button) view.findViewById(R.id.btn_moudule3);
	btn_moudule3.setText(name3);
	btn_moudule3.setTag(id3);
	btn_moudule3.setVisibility(id3 == null ? View.GONE : View.VISIBLE);
	Button btn_moudule4 = (Button) view.findViewById(R.id.btn_moudule4);
	btn_moudule4.setText(name4);
	btn_moudule4.setTag(id4);
	btn_moudule4.setVisibility(id4 == null ? View.GONE : View.VISIBLE);
	// The popup is full width and as tall as its content. The background drawable together with
	// outside-touchable lets a touch outside dismiss it, and focusable lets its buttons take
	// clicks.
	popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.darker_gray));
	popupWindow.setOutsideTouchable(true);
	popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
	popupWindow.update();
	//获取焦点才可以点击
	popupWindow.setTouchable(true);
	popupWindow.setFocusable(true);
	if (!popupWindow.isShowing()) {
		// Shown directly under the title bar, with no offset.
		popupWindow.showAsDropDown(rl_title_forum, 0, 0);
	   }
	// The listeners are attached after the popup is shown, and they route clicks back to this
	// activity's onClick.
	btn_moudule1.setOnClickListener(this);
	btn_moudule2.setOnClickListener(this);
	btn_moudule3.setOnClickListener(this);
	btn_moudule4.setOnClickListener(this);	
    }

  	private void initView() {
  		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		TextView title_return_tv = (TextView) findViewById(R.id.title_return_tv);
		title_return_tv.setText(R.string.first_page);
		title_right_add = (ImageView) findViewById(R.id.title_right_add_memo);
		title_right_add.setVisibility(View.VISIBLE);
		title_right_add.setImageResource(R.drawable.form_add);
		view_pager = (NoScrollerViewPager)findViewById(R.id.view_page);
		rg_bottom_tag = (RadioGroup)findViewById(R.id.rg_bottom_tag);
		title_center_tv = (TextView) findViewById(R.id.title_center_tv);
		title_center_tv.setText("论坛");
		rl_title_forum = (RelativeLayout) findViewById(R.id.rl_title_forum);
       }
  	
  	/**
  	 * Spaces are encoded as %20 before the GET, and JSON headers are attached by overriding
  	 * getHeaders. A network failure is only logged, so the board slots keep whatever they held.
  	 */
  	private void getData(String url){
		RequestQueue  requestQueue= VolleyUtil.getRequestQueue(this);
		Log.e(TAG, "departDetailsUrl="+url);
		String s=url.replaceAll(" ", "%20");
		StringRequest stringRequest = new StringRequest(Request.Method.GET, s,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
			            Log.e(TAG, "response====="+response);
			            processData(response);
			            
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "网络连接异常");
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
  			FormBean bean = gson.fromJson(response, FormBean.class);
  			// Only respCode "000000" counts as success. Any other code, or an exception caught
  			// below (for example from an unparsable body), leaves the previous board slots
  			// untouched.
  			if(bean.respCode .equals("000000")){
               list = bean.modules;
               // Example: with three modules, name1 to name3 and id1 to id3 take items 0 to 2,
               // while name4 and id4 become null, which hides the fourth popup button.
               name1 = list.size() > 0 ? list.get(0).name : null;
               name2 = list.size() > 1 ? list.get(1).name : null;
               name3 = list.size() > 2 ? list.get(2).name : null;
               name4 = list.size() > 3 ? list.get(3).name : null;
               id1 = list.size() > 0 ? list.get(0).id : null;
               id2 = list.size() > 1 ? list.get(1).id : null;
               id3 = list.size() > 2 ? list.get(2).id : null;
               id4 = list.size() > 3 ? list.get(3).id : null;
               Log.e(TAG, "name1"+name1+"name2"+name2+"name3"+name3+"name4"+name4+"id1"+id1);
  			}
  		} catch (Exception e) {
  			e.printStackTrace();
  		}
  	}	
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	//修改收藏信息
	if(requestCode == 378 && resultCode == 379){
		int pageNum = data.getIntExtra("pageNum", -1);
		int position = data.getIntExtra("position", -1);
		int collFlag = data.getIntExtra("collFlag", -1);
		baseList.get(pageNum).setColl(position,collFlag);
	}
  //表示是删除操作
	if(requestCode == 378 && resultCode == 345){
		// Result 345 reports a deletion. When deleteFlag is true, the row is removed by calling
		// setData with type 1, which FormMinePage treats as a removal.
		int pageNum = data.getIntExtra("pageNum",-1);
		int  position = data.getIntExtra("position", -1);
		boolean deleteflag = data.getBooleanExtra("deleteFlag", false);
		Log.e(TAG, "pageNum"+pageNum+"position"+position+"deleteflag"+deleteflag);
		if(deleteflag){
			baseList.get(pageNum).setData(position, 1, null);
		}
	}
 }
 
@Override
protected void onResume() {
	super.onResume();
}
}

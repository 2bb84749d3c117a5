/*
 * Lists the user's own applications of one type, chosen by the "mTitle" extra, for one year-month
 * shown in the title bar. Data comes from an AuditApplysBean cached in SPUtils, or from a Volley
 * GET on "getApplys"; processData parses the reply with Gson, saves it and posts REQUST_SUCCESS to
 * the handler. The handler puts applys into applysList and calls operateData, which filters by
 * type name and month into applyList and then rebuilds the adapter or shows a tap-to-retry hint.
 * Picking a month in the title popup sets the title text and filters again, and tapping a row
 * opens a detail screen chosen by type.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.valmefen.cloudpower.app.bean.AuditStatisticsBean;
import com.valmefen.cloudpower.app.module.audit.adapter.AuditListAdapter;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.IPullToRefresh;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.LoadingLayout;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshBase;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshFooter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshHeader;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.module.sign.utils.SystemTimeUtil;
import com.valmefen.cloudpower.app.net.HttpLoader;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 审批模块，审批记录界面,我的申请
 */


public class ApplyRecordActivity extends BaseActivity implements View.OnClickListener, HttpLoader.ResponseListener {
    private static final String TAG = ApplyRecordActivity.class.getSimpleName();


    private RequestQueue requestQueue;
    /**
     * Set from mainActivity.signConfig in obtainData, but requests send userInfo.userid instead,
     * because getDataByUrl's parameter of the same name shadows this field.
     */
    private String uid;
    private AuditApplysBean auditApplysBean;
    private String cid;
    private String queryUrl;
    private PopupWindow popupWindow;
    /**
     * Rebuilt on every non-empty filter result; onResume and the footer pull only refresh it when
     * it already exists.
     */
    private AuditListAdapter adapter;
    public View mTitleLeftRl;
    private TextView mTitleCenter;
    private ImageView mIvArrow;

    /**
     * Passed in as the "obj" extra; its userid is the uid for every fetch, including the retry
     * taps on the empty hint.
     */
    public AuditStatisticsBean.UsersEntity userInfo;
    /**
     * Month strings as SystemTimeUtil returns them; newDateList holds the same months with
     * two-digit month parts and feeds both the popup and the title.
     */
    private List<String> dateList = new ArrayList<>();
    private List<String> newDateList = new ArrayList<>();
    private int defaultYear;
    private int defaultMonth;
    /**
     * Flipped on each call to deloyPup to choose between the up and down arrow icons.
     */
    private boolean arrowIsClicked = false;
    /**
     * Initial title text from the "currentDate" extra; operateData compares the title with the
     * first seven characters of each applyDate, so this must use the same yyyy-MM form as the
     * newDateList entries.
     */
    private String currentDate;
    /**
     * Request code that onGetResponseSuccess accepts; it ignores responses with any other code.
     */
    private static final int AUDITRPLSUCC = 0;
    /**
     * Message codes for the handler, sent by processData after parsing and by onGetResponseError.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;
    private PullToRefreshListView mListView;
    private String depId;
    private TextView mTvNoExcHint;
    private MainActivity mainActivity;
    /**
     * Every application from the last parsed or cached bean, before filtering; it starts as an
     * empty list and becomes null when the bean has no applys.
     */
    private ArrayList<AuditApplysBean.ApplysEntity> applysList = new ArrayList<>();
    /**
     * One of five localized statistics titles, which selects the application type that operateData
     * keeps; any other value clears the list and leaves it empty.
     */
    private String mTitle;
    /**
     * The filtered rows the adapter shows; list positions map into this list with an offset of
     * one.
     */
    private ArrayList<AuditApplysBean.ApplysEntity> applyList = new ArrayList<>();

    /**
     * Created on the main thread, so messages are handled there after the current callback
     * returns; the REQUST_SUCCESS posted from initView is therefore handled only after onCreate,
     * including obtainData, has finished.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUST_SUCCESS:
                    Log.e(TAG, getString(R.string.str_requst_success));
                    // A null bean, as before any cache hit or reply, leaves the list untouched and
                    // only ends the refresh.
                    if (auditApplysBean != null) {
                        applysList = auditApplysBean.applys;
                        // The reply may lack applys; in that case the empty hint doubles as a
                        // retry button that fetches again.
                        if (applysList != null) {
                            String yearMonthString = mTitleCenter.getText().toString();
                            operateData(yearMonthString);
                        } else {
                            Log.e(TAG, getString(R.string.str_no_apply_record));
                            mListView.setVisibility(View.GONE);
                            mTvNoExcHint.setVisibility(View.VISIBLE);
                            mTvNoExcHint.setText(getString(R.string.str_no_apply_record));
                            mTvNoExcHint.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getDataByUrl(userInfo.userid, "apply");
                                    System.out.println("121313      ");
                                }
                            });
                        }

                    }

                    Log.e(TAG, "applysList---------------->" + String.valueOf(applysList));
                    Log.e(TAG, "applyList---------------->" + String.valueOf(applyList));

                    // Closes the refresh indicator one second later; on the operateData path this
                    // is a second completion, because operateData schedules its own.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 1000);
                    break;
                // Ends the refresh at once; processData sends this for a respCode other than
                // "000000", and onGetResponseError sends it on an HttpLoader error.
                case REQUST_FAILED:
                    Log.e(TAG, getString(R.string.str_requst_fail));
                    mListView.onRefreshComplete();
                    break;
            }

        }
    };

    /**
     * Keeps each row whose typeName equals the type string paired with mTitle and whose applyDate
     * starts with yearMonthString, then swaps between the list and the empty hint. For example, a
     * title equal to str_chuchaitongji keeps only rows with typeName str_audit_process_item_2 in
     * the chosen month. Each applyDate needs at least seven characters, or substring throws.
     */
    private void operateData(String yearMonthString) {
        Log.e(TAG, "执行了operateData()---------------->");
        // With a null mTitle nothing is cleared or filtered, so the previous applyList is shown
        // again.
        if (mTitle != null) {
            Log.e(TAG, "mTitle---------------------->" + mTitle);
            applyList.clear();
            // The five branches differ only in which title is paired with which of
            // str_audit_process_item_1 to 5.
            if (mTitle.equals(getString(R.string.str_qingjiatongji))) {
                for (int i = 0; i < applysList.size(); i++) {
                    Log.e(TAG, "applysList.get(" + i + ").typeName   " + applysList.get(i).typeName);
                    // Compares the yyyy-MM prefix of applyDate; a month part of 3 only matches
                    // dates whose prefix ends in "-03", which is why initView pads single-digit
                    // months.
                    if (applysList.get(i).typeName.equals(getString(R.string.str_audit_process_item_1)) && applysList.get(i).applyDate.substring(0, 7).equals(yearMonthString)) {

                        applyList.add(applysList.get(i));
                    }
                }
            } else if (mTitle.equals(getString(R.string.str_chuchaitongji))) {
                for (int i = 0; i < applysList.size(); i++) {
                    if (applysList.get(i).typeName.equals(getString(R.string.str_audit_process_item_2)) && applysList.get(i).applyDate.substring(0, 7).equals(yearMonthString)) {
                        applyList.add(applysList.get(i));
                    }
                }
            } else if (mTitle.equals(getString(R.string.str_jiabantongji))) {
                for (int i = 0; i < applysList.size(); i++) {
                    if (applysList.get(i).typeName.equals(getString(R.string.str_audit_process_item_3)) && applysList.get(i).applyDate.substring(0, 7).equals(yearMonthString)) {
                        applyList.add(applysList.get(i));
                    }
                }
            } else if (mTitle.equals(getString(R.string.str_wupinlingyongtongji))) {
                for (int i = 0; i < applysList.size(); i++) {
                    if (applysList.get(i).typeName.equals(getString(R.string.str_audit_process_item_4)) && applysList.get(i).applyDate.substring(0, 7).equals(yearMonthString)) {
                        applyList.add(applysList.get(i));
                    }
                }
            } else if (mTitle.equals(getString(R.string.str_baoxiaotongji))) {
                for (int i = 0; i < applysList.size(); i++) {
                    if (applysList.get(i).typeName.equals(getString(R.string.str_audit_process_item_5)) && applysList.get(i).applyDate.substring(0, 7).equals(yearMonthString)) {
                        applyList.add(applysList.get(i));
                    }
                }
            }
        }


        // applyList is never null here, so only its size picks the branch.
        if (applyList != null) {
            if (applyList.size() > 0) {
                Log.e(TAG, "applyList 不为空。。。。。。。。。。。。。。。。");
                mListView.setVisibility(View.VISIBLE);
                mTvNoExcHint.setVisibility(View.GONE);
                // Each pass builds a new adapter over the same applyList instance instead of
                // reusing the old one.
                adapter = new AuditListAdapter(applyList);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                Log.e(TAG, getString(R.string.str_no_apply_record));
                mListView.setVisibility(View.GONE);
                mTvNoExcHint.setVisibility(View.VISIBLE);
                mTvNoExcHint.setText(getString(R.string.str_no_apply_record));
                mTvNoExcHint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDataByUrl(userInfo.userid, "apply");
                    }
                });
            }
        }
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 1000);
    }

    /**
     * Reads the three extras before initView, which sets the title from currentDate and queues the
     * first REQUST_SUCCESS; obtainData then loads the cache or fetches, and setListener runs last
     * because it needs mIvArrow from initView.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_statistics);
        userInfo = (AuditStatisticsBean.UsersEntity) getIntent().getSerializableExtra("obj");
        mTitle = getIntent().getStringExtra("mTitle");
        currentDate = getIntent().getStringExtra("currentDate");
        Log.e(TAG, "userInfo--------------------------------->" + userInfo);
        initView();
        obtainData();
        setListener();
    }

    /**
     * 初始化view 视图
     */
    private void initView() {
        defaultYear = SystemTimeUtil.getSystemTimeYear();
        defaultMonth = SystemTimeUtil.getSystemTimeMonth();
        dateList = SystemTimeUtil.get12MonthFromNow();

        // Pads single-digit months, so a month part of 3 becomes "-03" while months 10 to 12 keep
        // the original string; entries then match the yyyy-MM prefix that operateData compares.
        for (int i = 0; i < dateList.size(); i++) {
            String[] s = dateList.get(i).split("-");
            int year = Integer.parseInt(s[0]);
            int month = Integer.parseInt(s[1]);

            if (month < 10) {

                newDateList.add(year + "-0" + month);
            } else {

                newDateList.add(dateList.get(i));

            }
        }

        mListView = (PullToRefreshListView) findViewById(R.id.lv_audit_statistics);
        mTvNoExcHint = (TextView) findViewById(R.id.tv_audit_novalue);
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText(currentDate);

        //设置输出风格
        mListView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {

                // The header gets a PullToRefreshHeader and the footer the EMPTY_NO_MORE style.
                return headerOrFooter ? new PullToRefreshHeader(context) : new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);

            }
        });


        //一次性设置两种刷新动能启用
        mListView.setMode(IPullToRefresh.Mode.BOTH);
        // A header pull runs the month filter again on the cached list, or fetches when there is
        // none; a footer pull only notifies the adapter and closes the indicator after three
        // seconds, and does nothing when no adapter exists.
        mListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                if (headerOrFooter) {
                    String yearMonthString = mTitleCenter.getText().toString();
                    if (applysList != null) {
                        Log.e(TAG, "applysList-------------------->" + String.valueOf(applysList));
                       operateData(yearMonthString);
                    } else {

                        getDataByUrl(userInfo.userid, "apply");
                    }
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 3000);
                }

            }
        });


        mIvArrow = (ImageView) findViewById(R.id.iv_pup_arrow);
        mIvArrow.setVisibility(View.VISIBLE);
        // Only queued here; see the handler for when it runs.
        handler.sendEmptyMessage(REQUST_SUCCESS);

    }

    /**
     * Uses the bean cached under "auditApplysBean" when there is one, and fetches from the network
     * only when no cached copy is found.
     */
    private void obtainData() {
        Log.e(TAG, "obtainData()------------------------->");
        cid = mainActivity.clFrCompanyid;
        if (mainActivity.signConfig != null) {
            uid = mainActivity.signConfig.uid;
        }

        auditApplysBean = (AuditApplysBean) SPUtils.readObject(ApplyRecordActivity.this, "auditApplysBean");
        if (auditApplysBean != null) {
            Log.e(TAG, "有缓存-------------------------------------");
            handler.sendEmptyMessage(REQUST_SUCCESS);
        } else {
            getDataByUrl(userInfo.userid, "apply");
        }


    }

    /**
     * Starts a plain thread whose only job is to build and enqueue the Volley request; the reply
     * reaches processData.
     */
    private void getDataByUrl(final String uid, final String type) {
        new Thread() {
            @Override
            public void run() {
                requestDataByUrl(uid, type);
            }
        }.start();
    }

    private void setListener() {
        mIvArrow.setOnClickListener(this);
        mTitleCenter.setOnClickListener(this);
        mTitleLeftRl.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(applyList != null){

                    Log.e(TAG, "applyList.get(" + (position - 1) + ").typeName==============" + applyList.get(position - 1).typeName);
                    // Positions are offset by one, so position 1 is applyList index 0. Types 1 to
                    // 3 open AuditMineDetailOneActivity and types 4 and 5 open
                    // AuditMineDetailTwoActivity, each with the entry as "applyDetail" plus a
                    // "statisticsFlag" marker; other types do nothing.
                    if (applyList.get(position - 1).typeName.equals(getString(R.string.str_audit_process_item_1)) || applyList.get(position - 1).typeName.equals(getString(R.string.str_audit_process_item_2)) || applyList.get(position - 1).typeName.equals(getString(R.string.str_audit_process_item_3))) {
                        Intent intent = new Intent(ApplyRecordActivity.this, AuditMineDetailOneActivity.class);
                        intent.putExtra("applyDetail", (Serializable) applyList.get(position - 1));
                        intent.putExtra("statisticsFlag", "statisticsFlag");
                        startActivity(intent);
                    } else if (applyList.get(position - 1).typeName.equals(getString(R.string.str_audit_process_item_4)) || applyList.get(position - 1).typeName.equals(getString(R.string.str_audit_process_item_5))) {
                        Intent intent = new Intent(ApplyRecordActivity.this, AuditMineDetailTwoActivity.class);
                        intent.putExtra("applyDetail", (Serializable) applyList.get(position - 1));
                        intent.putExtra("statisticsFlag", "statisticsFlag");
                        startActivity(intent);
                    }
                }
            }
        });

    }

    // 单击监听事件
    @Override
    public void onClick(View v) {
        // The title text and the arrow both open the month popup, and the left title area closes
        // the screen.
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
            case R.id.tv_center_title:
            case R.id.iv_pup_arrow:  //时间下拉选择器
                Log.e(TAG, "点击了时间下拉选择器--------------->");
                deloyPup();
                break;
        }

    }

    //时间 popupWindow 下拉选择器 展示
    private void deloyPup() {

        // 点击箭头开关状态交替

        if (!arrowIsClicked) {
            mIvArrow.setImageResource(R.drawable.up_close);
            arrowIsClicked = true;

        } else {
            mIvArrow.setImageResource(R.drawable.down_open);
            arrowIsClicked = false;

        }


        View view = View.inflate(this, R.layout.pup_reg_listview, null);
        ListView pup_listview = (ListView) view.findViewById(R.id.pup_listview);
        // A new PopupWindow is created on every call, so isShowing below is always false and the
        // popup always shows.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.darker_gray));
        // The background drawable, together with outside touch and focus, lets a tap outside or
        // Back dismiss the popup, which fires the dismiss listener.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // 设置弹框的可获取焦点
        popupWindow.setFocusable(true);
        // Each row binds the map key "text" to R.id.item, and row order follows newDateList, so a
        // clicked position indexes that list directly.
        SimpleAdapter pupAdapter = new SimpleAdapter(this, getData(), R.layout.pup_reg_item, new String[]{"text"}, new int[]{R.id.item});
        pup_listview.setAdapter(pupAdapter);

        if (!popupWindow.isShowing()) {

            mIvArrow.setImageResource(R.drawable.up_close);
            popupWindow.showAsDropDown(mTitleCenter, 0, 0);
        }

        // Resets the arrow to down_open on every dismissal, including the one in
        // PopOnItemClickListener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvArrow.setImageResource(R.drawable.down_open);
            }
        });

        pup_listview.setOnItemClickListener(new PopOnItemClickListener());
    }

    // popupWindow 下拉时的列表项
    class PopOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The title becomes the filter month, and later header pulls read it back from there.
            mTitleCenter.setText(newDateList.get(position));
            Log.e(TAG, "选择的年月为： " + newDateList.get(position));
            if (applysList != null) {
                Log.e(TAG, "applysList-------------------->" + String.valueOf(applysList));
                operateData(newDateList.get(position));
            } else {

                getDataByUrl(userInfo.userid, "apply");
            }
            // The up icon set here is replaced by down_open as soon as dismiss fires the listener.
            mIvArrow.setImageResource(R.drawable.up_close);
            popupWindow.dismiss();

        }
    }

    // popupWindow 填充数据
    private List<? extends Map<String, ?>> getData() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map;
        Map<String, String> item = new HashMap<String, String>();
        for (int i = 0; i < newDateList.size(); i++) {
            map = new HashMap<String, String>();
            map.put("text", newDateList.get(i));
            list.add(map);
        }
        return list;
    }

    private void requestDataByUrl(String uid, String type) {

        requestQueue = VolleyUtil.getRequestQueue(this);
        // Both values go into the query string as they are; each caller passes "apply" as type and
        // userInfo.userid as uid.
        queryUrl = "http://www.apphost.example/api/apply/getApplys?type=" + type + "&uid=" + uid;
        Log.e(TAG, "queryUrl=========>" + queryUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, queryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常！！！");
            }
        }) {
            // Sends JSON Accept and Content-Type headers; the GET carries no body.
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

    @Override
    public void onGetResponseSuccess(int requestCode, JSONObject response) {
        // Acts only on request code AUDITRPLSUCC with respCode "000000", and it uses the bean
        // already held rather than parsing the JSONObject it receives.
        if (requestCode == AUDITRPLSUCC && auditApplysBean.respCode.equals("000000")) {
            Log.e(TAG, "auditApplysBean.respCode=====" + auditApplysBean.respCode);
            SPUtils.saveObject(ApplyRecordActivity.this, "auditApplysBean", auditApplysBean);
            handler.sendEmptyMessage(REQUST_SUCCESS);
        }

    }

    @Override
    public void onGetResponseError(int requestCode, VolleyError error) {
        Log.e(TAG, "auditApplysBean.respCode=====" + auditApplysBean.respCode);
        ToastUtils.showShort(this, "请求数据失败");
        handler.sendEmptyMessage(REQUST_FAILED);

    }

    /**
     * Replaces auditApplysBean with the parsed reply before checking it. respCode "000000" saves
     * the bean for later launches and posts REQUST_SUCCESS, while any other code shows a toast and
     * posts REQUST_FAILED. Parse failures, including a reply without respCode, are only printed.
     */
    private void processData(String response) {
        try {
            Gson mGson = new Gson();
            auditApplysBean = mGson.fromJson(response, AuditApplysBean.class);

            if (auditApplysBean.respCode.equals("000000")) {
                Log.e(TAG, "auditApplysBean.respCode=====" + auditApplysBean.respCode);
                SPUtils.saveObject(ApplyRecordActivity.this, "auditApplysBean", auditApplysBean);
                handler.sendEmptyMessage(REQUST_SUCCESS);
            } else {
                Log.e(TAG, "auditApplysBean.respCode=====" + auditApplysBean.respCode);
                ToastUtils.showShort(this, "请求数据失败");
                handler.sendEmptyMessage(REQUST_FAILED);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()--------------------------->");
        // Coming back to the screen only refreshes an existing adapter; when there is none it
        // fetches again, provided userInfo is known.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            Log.e(TAG, "更新数据成功！");
        } else {
            if (userInfo != null) {
                getDataByUrl(userInfo.userid, "apply");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the SPUtils store, which is the same store obtainData reads the cached bean from.
        SPUtils.clear(ApplyRecordActivity.this);
        // 取消当前activity的网络请求
        HttpLoader.cancelRequest(ApplyRecordActivity.this);
    }

}

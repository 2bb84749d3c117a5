/*
 * Shows one month's abnormal sign-in counts for departments and staff as a drill-down list fetched
 * over HTTP with Volley. initView builds the title bar with the selected year-month, and initData
 * builds the month picker entries and starts the first request. Each response is parsed into
 * signRecordDeptBean, and a Handler message either rebuilds the rows or shows a failure toast.
 * Tapping a department with a nonzero total saves the current bean in map under the current depth,
 * increments dataLayer and requests that department; the back area pops one level, or finishes the
 * activity at depth zero. Tapping a staff row opens that person's calendar, and picking a month in
 * the popup resets to depth zero and reloads.
 */
package com.valmefen.cloudpower.app.module.sign.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.SignRecordDeptBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.module.sign.activity.ExcDetailCalendarActivity;
import com.valmefen.cloudpower.app.module.sign.activity.SignHistoryActivity;
import com.valmefen.cloudpower.app.module.sign.utils.SystemTimeUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The back handler casts context to SignHistoryActivity, so this pager must be created with that
 * activity as its context; it also serves as the click listener for the arrow, the title text and
 * the back area.
 */
public class DepartmentCheckPager extends BasePager implements View.OnClickListener {
    private static final String TAG = DepartmentCheckPager.class.getSimpleName();
    private View parentView, view;
    private RequestQueue requestQueue;
    private String queryUserMouthSignUrl;
    /**
     * Months from SystemTimeUtil.get12MonthFromNow as "year-month" strings; newDataList holds the
     * same entries with the month padded to two digits, and that padded form is what the popup
     * shows and what the title is later parsed from.
     */
    private List<String> dataList = new ArrayList<>();
    private List<String> newDataList = new ArrayList<>();
    private SignRecordDeptBean signRecordDeptBean;
    /**
     * Rows of the level on screen: list positions below depts.size() are departments, and the rest
     * index users at position minus depts.size().
     */
    private List<OrgaManaBean.DeptsEntity> depts;
    private List<OrgaManaBean.UsersEntity> users;
    /**
     * Rows handed to the adapter: every department followed by every user, rebuilt on each
     * successful load.
     */
    private List<OrgaManaBean> mList = new ArrayList<>();
    private MDepartCheckSignAdapter adapter;
    private TextView mTitleCenter;
    private View mTitleLeftBack;
    private PullToRefreshListView mListView;
    /**
     * Message codes for handler: REQUST_SUCCESS redraws from signRecordDeptBean, REQUST_FAILED
     * stops the refresh and shows a toast.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;
    private ImageView mIvArrow;
    private PopupWindow popupWindow;
    /**
     * Sum of all department totals plus all user signError counts at the level on screen; each
     * row's progress bar shows its share of this sum.
     */
    private int signErrorSum = 0;
    private boolean arrowIsClicked = false;
    boolean isOperate1 = false;
    boolean isOperate2 = false;
    public String depId;
    public String uid;
    public View mTitleLeftRl;
    /**
     * System year and month at creation, used for the first request and the initial title.
     */
    public int defaultYear;
    public int defaultMonth;

    public DepartmentCheckPager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        defaultYear = SystemTimeUtil.getSystemTimeYear();
        defaultMonth = SystemTimeUtil.getSystemTimeMonth();
        view = View.inflate(context, R.layout.pager_sign_record_departcheck, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_sign_record_departcheck);
        mTitleLeftRl = (View) view.findViewById(R.id.title_left_rl);
        TextView mTitleLeftBackTv = (TextView) view.findViewById(R.id.title_left_rl_tv);
        mTitleLeftBackTv.setText(R.string.first_page);
        mTitleCenter = (TextView) view.findViewById(R.id.tv_center_title);
        // Pads months below 10 so the title reads like year-03, matching the popup entries and
        // splitting on '-' in the click handlers.
        if (defaultMonth < 10) {
            mTitleCenter.setText(defaultYear + "-0" + defaultMonth);
        } else {
            mTitleCenter.setText(defaultYear + "-" + defaultMonth);
        }
        mIvArrow = (ImageView) view.findViewById(R.id.iv_pup_arrow);
        mIvArrow.setVisibility(View.VISIBLE);
        setListener();
        return view;
    }

    @Override
    public void initData() {
        // Reads depId and clId from MainActivity.userInfo, which must already be set when initData
        // runs.
        depId = MainActivity.userInfo.depId;
        uid = MainActivity.userInfo.clId;
        dataList = SystemTimeUtil.get12MonthFromNow();
        // Rebuilds the padded list from scratch on each call, so running initData again does not
        // duplicate popup entries; a month of 3 becomes "-03", while two-digit months keep the
        // string as returned.
        if (newDataList != null) {
            newDataList.clear();
            for (int i = 0; i < dataList.size(); i++) {
                String[] str = dataList.get(i).split("-");
                int year = Integer.parseInt(str[0]);
                int month = Integer.parseInt(str[1]);
                if (month < 10) {
                    newDataList.add(year + "-0" + month);
                } else {
                    newDataList.add(dataList.get(i));
                }
            }
        }
        Log.e(TAG, " depId ---------------------> " + depId);
        Log.e(TAG, " uid ---------------------> " + uid);
        getDataByUrl();
    }

    /**
     * Requests the default month with tag 1, so the first load is always top level; the thread
     * only builds the Volley request and adds it to the queue.
     */
    private void getDataByUrl() {
        new Thread() {
            @Override
            public void run() {
                requestDataByUrl(depId, uid, defaultMonth, defaultYear, 1);
            }
        }.start();
    }

    /**
     * Builds the GET URL and queues it. When tag is 1 and clRol is "1", the query carries only
     * uid, month and year; every other case adds depId, which is how drill-down requests with tag
     * 0 name the tapped department. Parsed results and network errors both end up as handler
     * messages.
     */
    public void requestDataByUrl(String depId, String uid, int month, int year, int tag) {
        requestQueue = VolleyUtil.getRequestQueue(context);
        if (MainActivity.userInfo.clRol.equals("1") && tag == 1) {
            queryUserMouthSignUrl = "http://www.sign-service.example/api/sign/getDeptSigns?"
                    + "uid=" + uid
                    + "&month=" + month
                    + "&year=" + year;
        } else {
            queryUserMouthSignUrl = "http://www.sign-service.example/api/sign/getDeptSigns?"
                    + "depId=" + depId
                    + "&uid=" + uid
                    + "&month=" + month
                    + "&year=" + year;
        }
        Log.e(TAG, "queryUserMouthSignUrl=========>" + queryUserMouthSignUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                queryUserMouthSignUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "response=====" + response);
                        processData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "网络连接异常！！！");
                        handler.sendEmptyMessage(REQUST_FAILED);
                    }
                }) {
            // Sends JSON Accept and Content-Type headers with every request built here.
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
     * 解析数据
     */
    private void processData(String response) {
        try {
            Gson gson = new Gson();
            // A parse error, or a null result from an empty body that makes the respCode read
            // throw, falls into the catch and is reported as REQUST_FAILED.
            signRecordDeptBean = gson.fromJson(response, SignRecordDeptBean.class);
            // Only respCode "000000" counts as success; any other code is handled like a failed
            // request and leaves the shown rows unchanged.
            if (signRecordDeptBean.respCode.equals("000000")) {
                Log.e(TAG, "signRecordDeptBean.respCode=====" + signRecordDeptBean.respCode);
                handler.sendEmptyMessage(REQUST_SUCCESS);
            } else {
                Log.e(TAG, "signRecordDeptBean.respCode=====" + signRecordDeptBean.respCode);
                Log.e(TAG, "数据解析失败！");
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(REQUST_FAILED);
        }
    }

    /**
     * Takes messages from the network callbacks and from the back button; the success branch
     * redraws from whatever signRecordDeptBean holds, so a sender must set that field before
     * sending REQUST_SUCCESS.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Failure keeps the previous rows and only stops the refresh indicator.
                case REQUST_FAILED:
                    Log.e(TAG, "请求数据并解析失败------------------>");
                    mListView.onRefreshComplete();
                    ToastUtils.showShort(context, "请求数据失败！");
                    break;
                case REQUST_SUCCESS:
                    Log.e(TAG, "请求数据并解析成功------------------>");
                    if (signRecordDeptBean != null) {
                        operateData();
                    }
                    setListener();
                    break;
            }
        }
    };

    private boolean isFirstPageData = true;
    /**
     * Drill-down depth: 0 for the top level, one more for each department opened.
     */
    private int dataLayer = 0;

    /**
     * Flattens the current bean into mList and totals signErrorSum, then installs a new adapter. A
     * null depts list is replaced by an empty one so the position arithmetic in getView and the
     * item listener still works; a null users list stays null and adds no rows.
     */
    private void operateData() {
        depts = signRecordDeptBean.depts != null ? signRecordDeptBean.depts : new ArrayList<OrgaManaBean.DeptsEntity>();
        users = signRecordDeptBean.users;
        Log.e(TAG, "isOperate1=======>" + isOperate1);
        Log.e(TAG, "isOperate2=======>" + isOperate2);
        // Reset before summing so the previous level's counts are not carried over.
        signErrorSum = 0;
        mList.clear();
        if (depts != null) {
            Log.e(TAG, "depts=======>" + depts);
            Log.e(TAG, "depts.size()=======>" + depts.size());
            for (int i = 0; i < depts.size(); i++) {
                signErrorSum += depts.get(i).total;
                mList.add(depts.get(i));
                if (i == depts.size() - 1) {
                    break;
                }
            }
            Log.e(TAG, "depts.size()---------------->" + depts.size());
            Log.e(TAG, "signErrorSum ------------------>" + signErrorSum);
        }

        if (users != null) {
            Log.e(TAG, "users=======>" + users);
            Log.e(TAG, "users.size()=======>" + users.size());
            for (int i = 0; i < users.size(); i++) {
                signErrorSum += users.get(i).signError;
                mList.add(users.get(i));
                if (i == users.size() - 1) {
                    break;
                }
            }
            Log.e(TAG, "users.size()---------------->" + users.size());
            Log.e(TAG, "signErrorSum ------------------>" + signErrorSum);
        }
        Log.e(TAG, "mList.size()---------------------->" + mList.size());
        // A new adapter per load; it holds mList itself, so clearing mList also empties the rows
        // on screen until the next load.
        adapter = new MDepartCheckSignAdapter(mList);
        mListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Ends the pull-to-refresh indicator one second after the new rows are set.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 1000);
    }

    private void setListener() {
        mIvArrow.setOnClickListener(this);
        mTitleCenter.setOnClickListener(this);
        mTitleLeftRl.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Log.e(TAG, "点击的position为：  -------->" + position);
                // Year and month come from the title text, so drill-downs and the calendar follow
                // whichever month the popup last chose; a title ending in -03 gives month 3.
                String str[] = mTitleCenter.getText().toString().split("-");
                final int year = Integer.parseInt(str[0]);
                final int month = Integer.parseInt(str[1]);

                if (position < depts.size()) {
                    // Only departments with abnormal records can be opened. The current bean is
                    // stored under the current depth before it increases, so a tap at depth 0
                    // saves the top level under key 0 and moves to depth 1, where the back button
                    // reads key 0.
                    if (depts.get(position).total != 0) {
                        map.put(dataLayer, signRecordDeptBean);
                        Log.e(TAG, "点击时map.size()-------------------->" + map.size());
                        adapter.notifyDataSetInvalidated();
                        dataLayer++;
                        Log.e(TAG, "dataLayer-------------------->" + dataLayer);
                        Log.e(TAG, "map.size()-------------------->" + map.size());
                        Log.e(TAG, "map.toString-------------------->" + map.toString());
                        isFirstPageData = false;
                        new Thread() {
                            @Override
                            public void run() {
                                // Drill-down uses tag 0, so depId is always sent, here the id of
                                // the tapped department.
                                requestDataByUrl(depts.get(position).depId, uid, month, year, 0);
                            }
                        }.start();
                    } else {
                        ToastUtils.showShort(context, "该部门没有异常签到记录！");
                    }
                } else {
                    // User row: its index in users is position minus the department count; with 3
                    // departments, position 5 is users[2].
                    if (users.get(position - depts.size()).signError != 0) {
                        // Opens the calendar for that user, passing the user bean cast to
                        // Serializable plus the title's month and year.
                        Intent intent = new Intent(context, ExcDetailCalendarActivity.class);
                        intent.putExtra("userInfo", (Serializable) users.get(position - depts.size()));
                        intent.putExtra("month", month);
                        intent.putExtra("year", year);
                        context.startActivity(intent);
                    } else {
                        ToastUtils.showShort(context, "该员工没有异常签到记录！");
                    }

                }
            }
        });
    }

    /**
     * 所有按钮的点击事件均在此方法中处理
     *
     * @param v 被点击的View对象
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl://回退
                // At depth 0 the back area closes the activity; deeper, it restores the parent
                // level's bean from map and redraws it through handler without a new request.
                if (dataLayer == 0) {
                    ((SignHistoryActivity) context).finish();
                } else if (dataLayer >= 1) {
                    // Drops any entry at the current depth, then reads the parent at dataLayer - 1
                    // before decrementing; at depth 2 it loads key 1 and becomes depth 1, keeping
                    // key 0 for the next step back.
                    map.remove(dataLayer);
                    adapter.notifyDataSetInvalidated();
                    isOperate1 = false;
                    isOperate2 = false;
                    signErrorSum = 0;
                    mList.clear();
                    Log.e(TAG, "dataLayer - 1---------------->" + (dataLayer - 1));
                    Log.e(TAG, "map.get(dataLayer - 1)---------------->" + map.get(dataLayer - 1));
                    Log.e(TAG, "map.size()---------------->" + map.size());
                    signRecordDeptBean = (SignRecordDeptBean) map.get(dataLayer - 1);
                    dataLayer--;
                    // Reuses the success path so operateData rebuilds the rows from the restored
                    // bean.
                    handler.sendEmptyMessage(REQUST_SUCCESS);
                }
                break;
            case R.id.tv_center_title:
            case R.id.iv_pup_arrow:
                Log.e(TAG, "点击了时间下拉选择器--------------->");
                deloyPup();
                break;
        }
    }

    /**
     * 处理popupwindow
     */
    private void deloyPup() {
        //更换当前的状态
        if (!arrowIsClicked) {
            // Flips the arrow icon and arrowIsClicked on every call, before the popup is built.
            mIvArrow.setImageResource(R.drawable.up_close);
            arrowIsClicked = true;
        } else {
            mIvArrow.setImageResource(R.drawable.down_open);
            arrowIsClicked = false;
        }
        //解析包含布局的View布局文件
        View view = View.inflate(context, R.layout.pup_reg_listview, null);
        ListView pup_listview = (ListView) view.findViewById(R.id.pup_listview);
        SimpleAdapter pupAdapter = new SimpleAdapter(context, getData(),
                R.layout.pup_reg_item, new String[]{"text"}, new int[]{R.id.item});
        pup_listview.setAdapter(pupAdapter);
        //第二个参数和第三个是popwindow 的宽，高
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景颜色
        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.darker_gray));
        // Outside touches plus focus let a tap elsewhere or the back key dismiss the popup, which
        // fires the dismiss listener and sets the arrow back to down.
        popupWindow.setOutsideTouchable(true);
        //设置进入退出动画
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);//设置是否能接受点击事件
        //设置焦点为可点击
        popupWindow.setFocusable(true);
        //显示
        if (!popupWindow.isShowing()) {
            mIvArrow.setImageResource(R.drawable.up_close);
            popupWindow.showAsDropDown(mTitleCenter, 0, 0);
        }

        // 监听popwindow消失的事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvArrow.setImageResource(R.drawable.down_open);
            }
        });
        //监听事件
        pup_listview.setOnItemClickListener(new PopOnItemClickListener());
    }

    private List newList = new ArrayList();

    /**
     * Wraps each padded month in a map under key "text", the column SimpleAdapter binds to
     * R.id.item; an empty newDataList gives an empty popup.
     */
    private List<? extends Map<String, ?>> getData() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < newDataList.size(); i++) {
            map = new HashMap<String, String>();
            map.put("text", newDataList.get(i));
            list.add(map);
        }
        return list;
    }

    /**
     * ListView 里面对应点击的一些事情；
     */
    class PopOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mTitleCenter.setText(newDataList.get(position));
            String str[] = newDataList.get(position).split("-");
            final int year = Integer.parseInt(str[0]);
            final int month = Integer.parseInt(str[1]);
            Log.e(TAG, "year: " + year + "  month: " + month);
            dataLayer = 0;
            map.clear();
            new Thread() {
                @Override
                public void run() {
                    requestDataByUrl(depId, uid, month, year, 1);
                }
            }.start();
            mIvArrow.setImageResource(R.drawable.up_close);
            popupWindow.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else{
            getDataByUrl();
        }
    }

    /**
     * ------------------------------------------------------部门考勤统计ListView的适配器
     * -----------------------------------------------------
     */
    class MDepartCheckSignAdapter extends BaseAdapter {
        private List<OrgaManaBean> mList;

        public MDepartCheckSignAdapter(List<OrgaManaBean> mList) {
            this.mList = mList;
        }

        @Override
        public int getCount() {
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates and caches the three views only for new rows; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_sign_statistics, null);
                holder.mTvName = (TextView) convertView.findViewById(R.id.tv_item_name_sign_record_depcheck);
                holder.mPb = (ProgressBar) convertView.findViewById(R.id.pb_item_sign_record_depcheck);
                holder.mTvLateTimes = (TextView) convertView.findViewById(R.id.tv_item_latetimes_sign_record_depcheck);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Log.e(TAG, "getView()===>mList.size()-------------------->" + mList.size());
            if (position < depts.size()) {
                if (!depts.isEmpty()) {
                    Log.e(TAG, "depts-->position--------------------------->" + position);
                    holder.mTvName.setText(depts.get(position).depName);
                    // Progress is the row's integer percentage of signErrorSum: a department total
                    // of 3 out of 12 gives 25, and a zero sum shows 0 to avoid dividing by zero.
                    if (signErrorSum == 0) {
                        holder.mPb.setProgress(0);
                    } else {
                        holder.mPb.setProgress((depts.get(position).total * 100) / signErrorSum);
                    }

                    holder.mTvLateTimes.setText(depts.get(position).total + "天");
                }
            } else {
                // User rows apply the same percentage to signError, indexed after the departments.
                if (!users.isEmpty()) {
                    Log.e(TAG, "users-->position--------------------------->" + position);
                    Log.e(TAG, "users-->position - depts.size()--------------------------->" + (position - depts.size()));
                    holder.mTvName.setText(users.get(position - depts.size()).realname);
                    if (signErrorSum == 0) {
                        holder.mPb.setProgress(0);
                    } else {
                        holder.mPb.setProgress((users.get(position - depts.size()).signError * 100) / signErrorSum);
                    }

                    holder.mTvLateTimes.setText(users.get(position - depts.size()).signError + "天");
                }
            }
            return convertView;
        }
    }

    /**
     * 优化viewHolder
     */
    static class ViewHolder {
        TextView mTvName;//名称
        ProgressBar mPb;//进度条
        TextView mTvLateTimes;//异常签到天数
    }

    /**
     * Saved SignRecordDeptBean for each parent level, keyed by the depth it was shown at: filled
     * on drill-down, read on back, cleared when a new month is picked.
     */
    private Map<Integer, Object> map = new HashMap<Integer, Object>();

}

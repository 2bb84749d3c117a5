/*
 * Shows the details of an already handled leave-style application and the approval trail behind
 * it. The header is filled from the serialized "applyDetail" intent extra. The approver rows come
 * from a Volley GET to the getApply endpoint, keyed by the application id. The JSON reply is
 * parsed with Gson and handed to the main-thread handler as a success or failure message. On
 * success the handler caches the parsed bean under "auditApplyBean" and binds a list adapter. That
 * adapter pairs each approver with its approval record to show the opinion and time.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.bean.AuditApplyBean;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clicks are handled by the activity itself; only the title bar's left area is registered, and it
 * closes the screen.
 */
public class AuditDoneDetailOneActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = AuditHandleDetailOneActivity.class.getSimpleName();
    /**
     * What codes the handler switches on; processData sends one of these two after parsing a
     * reply.
     */
    public static final int OPERATE_SUCCESS = 1;
    public static final int OPERATE_FAILED = -1;
    /**
     * Passed as the Volley request method, where 0 means GET.
     */
    public static final int REQUSET = 0;
    /**
     * Values of an approver's flag field: AGREE and REFUSE pick the tick and cross icons, and
     * getView treats 0 as still waiting.
     */
    public static final int AGREE = 1;
    public static final int REFUSE = 2;


    /**
     * Caches one row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        CircleImageView mIcon;
        ImageView mFlag;
        TextView mName;
        TextView mPosition;
        TextView mContent;
        TextView mTime;
    }

    /**
     * Inner (non-static) class so it can read the activity's approverList, approvals and
     * imageLoaderUtil directly; operateData creates a fresh one each time data arrives.
     */
    class AuditDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list, since operateData copies userList from the parsed bean
            // without checking it.
            int size = 0;
            if (approverList != null){
                Log.e(TAG, "approverList.size()------------>" + approverList.size());
                size = approverList.size();
            }

            return size;
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows straight from approverList by position, so the adapter's own code
            // never goes through getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            Log.e(TAG, "AuditDetailAdapter  getView() ------------>");
            // Inflates and caches the views only when the ListView has no recycled row to hand
            // over; otherwise the holder is taken back from the recycled row's tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(MyApplication.getContextObject()).inflate(
                        R.layout.item_audit_detail, null);
                viewHolder.mIcon = (CircleImageView) convertView.findViewById(R.id.iv_audit_detail_item_icon);
                viewHolder.mFlag = (ImageView) convertView.findViewById(R.id.iv_audit_detail_item_flag);
                viewHolder.mPosition = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_position);
                viewHolder.mName = (TextView) convertView
                        .findViewById(R.id.tv_audit_detail_item_name);
                viewHolder.mContent = (TextView) convertView
                        .findViewById(R.id.tv_audit_detail_item_content);
                viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_time);

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // A null entry in the list leaves the row exactly as inflated or recycled.
            if (approverList.get(position) != null) {
                imageLoaderUtil.displayImage("http://www.audit-server.example/" + approverList.get(position).photo, viewHolder.mIcon);
                // For a flag other than 0, 1 or 2 no image is set here, so the row keeps whatever
                // icon it already had.
                if (approverList.get(position).flag == AGREE) {
                    viewHolder.mFlag.setImageResource(R.drawable.circle_gou);
                } else if (approverList.get(position).flag == REFUSE) {
                    viewHolder.mFlag.setImageResource(R.drawable.circle_cha);
                } else if (approverList.get(position).flag == 0) {
                    viewHolder.mFlag.setImageResource(R.drawable.apply_waiting);
                }
                viewHolder.mPosition.setText("经理");
                viewHolder.mName.setText(approverList.get(position).name);

                // Scans every approval record and applies each one whose approval id equals this
                // approver's partakeId, so the last match wins. For example, with partakeId "p1"
                // and approvals [p2, p1 with an empty opinion], the content view is hidden and the
                // time comes from the second record. With no match, the content and time views are
                // left untouched.
                if (approvals != null) {
                    for (int i = 0; i < approvals.size(); i++) {

                        if (approverList.get(position).partakeId != null
                                && approverList.get(position).partakeId.equals(approvals.get(i).approval)) {
                            Log.e(TAG, "approvals.get(" + i + ").opinion" + approvals.get(i).opinion);
                            if (TextUtils.isEmpty(approvals.get(i).opinion)) {
                                viewHolder.mContent.setVisibility(View.GONE);
                            } else {
                                viewHolder.mContent.setVisibility(View.VISIBLE);
                                viewHolder.mContent.setText(approvals.get(i).opinion);
                            }
                            viewHolder.mTime.setText(approvals.get(i).createDate);
                        }
                    }
                }
            }

            return convertView;
        }
    }
    private View mTitleLeftRl;
    private TextView mTvCenter;
    private CircleImageView mIcon;
    private TextView mName;
    private TextView mDep;
    private TextView mPos;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mDays;
    private TextView mReason;
    private TextView mApplyTime;
    private ListView mListView;

    /**
     * Both lists start empty but are replaced wholesale by operateData with the bean's lists,
     * which may be null.
     */
    private List<AuditApplyBean.ApprovalsInfo> approvals = new ArrayList<>();
    private List<AuditApplyBean.UserListEntity> approverList = new ArrayList<>();
    /**
     * Summary of the application passed in by the caller; when absent, the header views stay
     * unfilled and applyId stays null.
     */
    private AuditApplysBean.ApplysEntity applyInfo;
    private String approvalId;
    private String applyId;
    /**
     * The full URL of the last request, id query parameter included, kept for logging.
     */
    private String queryUrl;
    private ImageLoaderUtil imageLoaderUtil;
    private RequestQueue requestQueue;
    private AuditDetailAdapter adapter;
    private AuditApplyBean auditApplyBean;
    private MainActivity mainActivity;
    /**
     * Created without an explicit looper, so it posts to the thread that built the activity, the
     * main thread. That lets handleMessage touch views and set the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATE_FAILED:
                    Log.e(TAG, "请求已办申请记录失败！");
                    break;

                case OPERATE_SUCCESS:
                    // Success always comes with a parsed bean from processData, but the check
                    // keeps a later null from reaching operateData.
                    if (auditApplyBean != null){
                        Log.e(TAG, "msg=====================" + auditApplyBean.msg);
                        // The bean is cached in shared preferences before the list is bound.
                        SPUtils.saveObject(AuditDoneDetailOneActivity.this, "auditApplyBean", auditApplyBean);
                        operateData();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_done_detail_one);
        // May be null if the screen is started without this extra; initView checks for that.
        applyInfo = (AuditApplysBean.ApplysEntity) getIntent().getSerializableExtra("applyDetail");
        initView();
        if (auditApplyBean != null) {
            Log.e(TAG, "有缓存---------------------->");
            operateData();
        } else {
            initData();
        }

        setListener();
    }

    private void initView() {
        imageLoaderUtil = new ImageLoaderUtil();
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTvCenter = (TextView) findViewById(R.id.tv_center_title);
        mIcon = (CircleImageView) findViewById(R.id.iv_audit_done_detail_icon);
        mName = (TextView) findViewById(R.id.tv_audit_done_detail_name);
        mDep = (TextView) findViewById(R.id.tv_audit_done_detail_dep);
        mPos = (TextView) findViewById(R.id.tv_audit_done_detail_pos);
        mStartTime = (TextView) findViewById(R.id.tv_audit_done_detail_starttime_content);
        mEndTime = (TextView) findViewById(R.id.tv_audit_done_detail_endtime_content);
        mDays = (TextView) findViewById(R.id.tv_audit_done_detail_days_content);
        mReason = (TextView) findViewById(R.id.tv_audit_done_detail_reason_content);
        mApplyTime = (TextView) findViewById(R.id.tv_audit_done_detail_applytime_content);
        mListView = (ListView) findViewById(R.id.lv_audit_done_detail);

        // Reads the logged-in user's id from MainActivity's static userInfo, which must already be
        // set when this screen opens.
        approvalId = MainActivity.userInfo.clId;

        if (applyInfo != null) {
            TextView daysLabel = (TextView) findViewById(R.id.tv_audit_done_detail_days);
            // The days label and the title are built from the application's type name, e.g. a type
            // name "请假" gives "请假时间".
            daysLabel.setText(applyInfo.typeName + "时间");
            mTvCenter.setText(applyInfo.username + "的" + applyInfo.typeName);
            imageLoaderUtil.displayImage("http://www.audit-server.example/" + applyInfo.applyPhoto, mIcon);
            mName.setText(applyInfo.username);
            mDep.setText(applyInfo.deptName);
            mPos.setText("未设申请人的职位");
            mStartTime.setText(applyInfo.beginDate);
            mEndTime.setText(applyInfo.endDate);
            mDays.setText(String.valueOf(applyInfo.days));
            mReason.setText(applyInfo.opinion);
            mApplyTime.setText(applyInfo.applyDate);
            // The application id later becomes the id query parameter of the detail request.
            applyId = applyInfo.id;

        }
    }

    private void initData() {
        // The worker thread only builds the request and adds it to Volley's queue. Volley then
        // runs the network call itself and delivers the callbacks on the main thread.
        new Thread() {
            @Override
            public void run() {
                reqDataByUrl("http://www.audit-server.example/api/apply/getApply", REQUSET, applyId);
            }
        }.start();

    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
        }
    }

    /**
     * Requires auditApplyBean to be non-null. A new adapter is set each time, so the list redraws
     * from the current lists.
     */
    private void operateData() {
        approverList = auditApplyBean.userList;
        approvals = auditApplyBean.approvals;
        Log.e(TAG, "approvals.size()------------>" + (approvals == null ? 0 : approvals.size()));
        Log.e(TAG, "approverList.size()------------>" + (approverList == null ? 0 : approverList.size()));
        adapter = new AuditDetailAdapter();
        mListView.setAdapter(adapter);
    }

    private void reqDataByUrl(String url, int method, String id) {
        requestQueue = VolleyUtil.getRequestQueue(this);
        // The id is appended without URL encoding. For example, id "42" gives
        // ".../getApply?id=42", and a null id gives "?id=null".
        queryUrl = url + "?id=" + id;
        Log.e(TAG, "queryUrl=========>" + queryUrl);
        // The success callback parses the body. The error callback only logs, so a network failure
        // sends no handler message and the list stays empty.
        StringRequest stringRequest = new StringRequest(method, queryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常！！！");
            }
        }) {
            // Asks for a JSON reply; the request itself carries no body.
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


    private void processData(String response) {
        Gson gson = new Gson();
        try {
            // Malformed JSON is caught and treated as no result, so it ends up on the failure path
            // instead of throwing.
            auditApplyBean = gson.fromJson(response, AuditApplyBean.class);
        } catch (JsonSyntaxException e) {
            auditApplyBean = null;
        }
        // Only the response code "000000" counts as success; anything else, including a failed
        // parse, posts OPERATE_FAILED.
        if (auditApplyBean != null && "000000".equals(auditApplyBean.respCode)) {
            Log.e(TAG, "auditApplyBean.respCode=====" + auditApplyBean.respCode);
            handler.sendEmptyMessage(OPERATE_SUCCESS);
        } else {
            Log.e(TAG, "auditApplyBean.respCode=====" + (auditApplyBean == null ? null : auditApplyBean.respCode));
            handler.sendEmptyMessage(OPERATE_FAILED);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen redraws the existing list if data has already arrived;
        // otherwise it asks the server again.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same rule as onRestart. This also runs right after onCreate, when no adapter exists yet,
        // so it starts a request then too.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            initData();
        }
    }
}

/*
 * Shows one application passed in the intent as "applyDetail" and, below it, its approvers with
 * their verdicts and opinions. The header comes straight from that intent object. The approver
 * rows come from a GET to getApply, sent through Volley and parsed with Gson into AuditApplyBean.
 * Results reach the UI through the handler: a successful fetch caches the bean via SPUtils and
 * builds the list adapter. A confirmed delete sends a DELETE to delApply and closes the screen on
 * success. Until an adapter exists, onResume and onRestart start another fetch.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.bean.AuditApplyBean;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuditMineDetailOneActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = AuditMineDetailOneActivity.class.getSimpleName();

    private View mTitleLeftRl;
    private TextView mTvCenter;
    private CircleImageView mIcon;
    private ImageView mFlag;
    private TextView mName;
    private TextView mDel;
    private TextView mType;
    private TextView mStartTime;
    private TextView mEndTime;
    private TextView mDays;
    private TextView mReason;
    private TextView mState;
    private TextView days;
    private ListView mListView;
    private String mTitle;

    private ImageLoaderUtil imageLoaderUtil;
    /**
     * Read from the intent in onCreate; its id keys both the fetch and the delete request.
     */
    private AuditApplysBean.ApplysEntity applyInfo;

    /**
     * operateData replaces both lists with those of the server response. The adapter reads these
     * fields directly, so it always shows the current lists.
     */
    private List<AuditApplyBean.ApprovalsInfo> approvals = new ArrayList<AuditApplyBean.ApprovalsInfo>();
    private List<AuditApplyBean.UserListEntity> approverList = new ArrayList<AuditApplyBean.UserListEntity>();

    private AuditDetailAdapter adapter;
    private RequestQueue requestQueue;
    private String queryUrl;

    /**
     * Parsed body of the latest response from either request; it is set to null when parsing
     * fails.
     */
    private AuditApplyBean auditApplyBean;

    /**
     * Handler codes are positive for success and negative for failure, with 1 for fetching and 2
     * for deleting.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;
    private static final int DEL_SUCCESS = 2;
    private static final int DEL_FAILED = -2;
    /**
     * Created with the activity on the main thread, so its messages are handled there and may
     * touch views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case REQUST_SUCCESS:
                    Log.d(TAG,"获取数据成功！");
                    // A successful fetch saves the bean under "auditApplyBean" before the list is
                    // rebuilt. A failed fetch only logs and leaves the list as it was.
                    if (auditApplyBean != null){
                        Log.e(TAG,"msg=====================" + auditApplyBean.msg);
                        // 保存获取到的数据
                        SPUtils.saveObject(AuditMineDetailOneActivity.this, "auditApplyBean", auditApplyBean);
                        operateData();
                    }

                    break;
                case REQUST_FAILED:
                    Log.d(TAG,"获取数据失败！");
                    break;
                case DEL_SUCCESS:
                    ToastUtils.showShort(AuditMineDetailOneActivity.this, "删除成功！");
                    if (auditApplyBean != null){
                        Log.e(TAG,"msg=====================" + auditApplyBean.msg);
                    }
                    // A successful delete closes the screen at once. A failed one only shows a
                    // toast.
                    finish();
                    break;
                case DEL_FAILED:
                    ToastUtils.showShort(AuditMineDetailOneActivity.this, "删除失败！");
                    break;
            }
        }
    };
    private boolean isGetData = true;

    private void operateData() {
        // Needs mListView, so it must run after initView. Each call builds a new adapter rather
        // than refreshing the old one.
        approverList = auditApplyBean.userList;
        approvals = auditApplyBean.approvals;
        adapter = new AuditDetailAdapter();
        mListView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_detail_one);

        // applyInfo is dereferenced right away, so callers must pass "applyDetail".
        applyInfo = (AuditApplysBean.ApplysEntity)getIntent().getSerializableExtra("applyDetail");
        Log.e(TAG, "applyInfo-------------------->" + applyInfo);
        Log.e(TAG, "applyInfo.id--------------->" + applyInfo.id);
        initView();

        // auditApplyBean is never assigned before this point in a new instance, so this takes the
        // initData branch and starts a fetch.
        if (auditApplyBean != null){
            Log.e(TAG,"有缓存---------------------->");
            operateData();
        }else {
            initData();
        }

        setListener();
    }

    private void initData() {
        // The thread only builds and enqueues the Volley request. The response comes back through
        // the listeners in reqDataByUrl.
        new Thread(){
            public void run() {
                isGetData = true;
                reqDataByUrl("http://www.audit-host.example/api/apply/getApply", Request.Method.GET, applyInfo.id);

            }
        }.start();
    }

    public void initView() {

        imageLoaderUtil = new ImageLoaderUtil();
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTvCenter = (TextView) findViewById(R.id.tv_center_title);
        mIcon = (CircleImageView) findViewById(R.id.iv_audit_detail_icon);
        mName = (TextView) findViewById(R.id.tv_audit_detail_name);
        mDel = (TextView) findViewById(R.id.tv_audit_detail_delete);
        mType = (TextView) findViewById(R.id.tv_audit_detail_type);
        mStartTime = (TextView) findViewById(R.id.tv_audit_detail_starttime_content);
        mEndTime = (TextView) findViewById(R.id.tv_audit_detail_endtime_content);
        days = (TextView) findViewById(R.id.tv_audit_detail_days);
        mDays = (TextView) findViewById(R.id.tv_audit_detail_days_cont);
        mReason = (TextView) findViewById(R.id.tv_audit_detail_reason_content);
        mState = (TextView) findViewById(R.id.tv_audit_detail_state);


        // Delete is offered only for status 11. A caller passing "statisticsFlag" with that same
        // value hides it again, whatever the status.
        if (applyInfo.status == 11){
            mDel.setVisibility(View.VISIBLE);
            mDel.setOnClickListener(this);
        }

        String statisticsFlag = getIntent().getStringExtra("statisticsFlag");
        if (statisticsFlag !=null && statisticsFlag.equals("statisticsFlag"))
            mDel.setVisibility(View.GONE);

        if (applyInfo != null){
            mTvCenter.setText(applyInfo.username+"的"+applyInfo.typeName);
            mName.setText(applyInfo.username);
            mType.setText(applyInfo.typeName);
            mStartTime.setText(applyInfo.beginDate);
            mEndTime.setText(applyInfo.endDate);
            days.setText(applyInfo.typeName+"时间");
            mDays.setText(String.valueOf(applyInfo.days));
            mReason.setText(applyInfo.opinion);

            // The avatar URL is the host root followed by the relative applyPhoto path.
            imageLoaderUtil.displayImage("http://www.audit-host.example/"+ applyInfo.applyPhoto, mIcon);

            // Statuses other than 11 to 15 leave the state text as the layout sets it.
            if (applyInfo.status == 11){// 未开始
                mState.setText(R.string.str_audit_not_start);
            }else if (applyInfo.status == 12){// 初审通过
                mState.setText(R.string.str_audit_primary_pass);
            }else if (applyInfo.status == 13){// 初审未通过
                mState.setText(R.string.str_audit_primary_not_pass);
            }else if (applyInfo.status == 14){// 终审通过
                mState.setText(R.string.str_audit_terminate_pass);
            }else if (applyInfo.status == 15){// 终审未通过
                mState.setText(R.string.str_audit_terminate_not_pass);
            }
        }else {
            mTvCenter.setText("");
        }

        // Looked up before any response can arrive, since operateData sets its adapter.
        mListView = (ListView) findViewById(R.id.lv_audit_detail);
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_audit_detail_delete:
                showIsDeleteDialog();
                break;
            case R.id.title_left_rl:
                finish();
                break;
        }
    }

    // 删除dialog
    private void showIsDeleteDialog(){
        // The confirm button sends the delete from a background thread; cancel only closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否确定移除此条申请？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(){
                            public void run() {
                                isGetData = false;
                                reqDataByUrl("http://www.audit-host.example/api/apply/delApply", Request.Method.DELETE, applyInfo.id);
                            }
                        }.start();
                    }
                })

                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * The method alone decides the request kind: GET means fetch, and anything else means delete.
     * That choice picks which handler codes the listeners send. For example, id "42" with GET
     * requests …/getApply?id=42 and reports REQUST_SUCCESS or REQUST_FAILED.
     */
    private void reqDataByUrl(String url, int method, String id){
        requestQueue = VolleyUtil.getRequestQueue(this);
        queryUrl = url + "?id=" + id;
        final boolean getData = method == Request.Method.GET;
        Log.e(TAG, "queryUrl=========>" + queryUrl);

        StringRequest stringRequest = new StringRequest(method, queryUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.e("TAG", "response=====" + response);
                        processData(response, getData);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常！！！");
                // A network or HTTP error sends the failure code of the same request kind, so a
                // failed fetch only logs and a failed delete shows a toast.
                handler.sendEmptyMessage(getData ? REQUST_FAILED : DEL_FAILED);
            }
        }
        ) {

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
     * Success needs both a parsable body and a respCode of exactly "000000"; a parse error counts
     * like any other code. For example, {"respCode":"000000"} after a GET sends REQUST_SUCCESS,
     * while another code after a DELETE sends DEL_FAILED. Both requests overwrite auditApplyBean.
     */
    private void processData(String response, boolean getData) {
        Gson gson = new Gson();
        try {
            auditApplyBean = gson.fromJson(response, AuditApplyBean.class);
        } catch (JsonParseException e) {
            auditApplyBean = null;
        }
        if (auditApplyBean != null && "000000".equals(auditApplyBean.respCode)) {
                Log.e(TAG, "auditApplyBean.respCode=====" + auditApplyBean.respCode);
            if (getData)
                handler.sendEmptyMessage(REQUST_SUCCESS);
            else
                handler.sendEmptyMessage(DEL_SUCCESS);
        }else {
            Log.e(TAG, "auditApplyBean.respCode=====" + (auditApplyBean != null ? auditApplyBean.respCode : null));
            if (getData)
                handler.sendEmptyMessage(REQUST_FAILED);
            else
                handler.sendEmptyMessage(DEL_FAILED);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Once an adapter exists, returning only redraws rows from the lists already held; without
        // one, the fetch is retried.
        if (adapter !=null){
            adapter.notifyDataSetChanged();
        }else {
            initData();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate and onRestart, so on a first start, or a restart with no
        // adapter yet, more than one fetch can be in flight.
        if (adapter !=null){
            adapter.notifyDataSetChanged();
        }else {
            initData();
        }
    }

    /**
     * Builds one row per entry in approverList and takes each row's opinion and time from the
     * approvals matched to it by id.
     */
    class AuditDetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null approverList gives an empty list.
            int count = 0;
            if (approverList != null) {
                Log.e(TAG, "approverList.size()------------>" + approverList.size());
                count = approverList.size();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; rows are built from approverList by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            Log.e(TAG, "AuditDetailAdapter  getView() ------------>");

                if (convertView == null) {
                    holder = new ViewHolder();

                    // Inflated with the application context and no parent view.
                    convertView = LayoutInflater.from(MyApplication.getContextObject()).inflate(R.layout.item_audit_detail, null);
                    holder.mIcon = (CircleImageView) convertView.findViewById(R.id.iv_audit_detail_item_icon);
                    holder.mFlag = (ImageView) convertView.findViewById(R.id.iv_audit_detail_item_flag);
                    holder.mPosition = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_position);
                    holder.mName = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_name);
                    holder.mContent = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_content);
                    holder.mTime = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_time);

                    convertView.setTag(holder);
                }else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Rows are recycled through the ViewHolder stored as the view's tag, so a field
                // left unset keeps the previous row's value. A flag other than 0, 1 or 2 sets no
                // image, so the old icon stays.
                if (approverList.get(position) != null) {

                    // 加载头像
                    imageLoaderUtil.displayImage("http://www.audit-host.example/" + approverList.get(position).photo, holder.mIcon);
                    // 状态标志
                    if (approverList.get(position).flag == 1){// 1.通过
                        holder.mFlag.setImageResource(R.drawable.circle_gou);
                    }else if (approverList.get(position).flag == 2){// 2.未通过
                        holder.mFlag.setImageResource(R.drawable.circle_cha);
                    }else if (approverList.get(position).flag == 0){// 0.待审批
                        holder.mFlag.setImageResource(R.drawable.apply_waiting);
                    }

                    // 审批人身份
                    holder.mPosition.setText("经理");

                    // 审批人姓名
                    holder.mName.setText(approverList.get(position).name);

                    // 审批意见
                    holder.mContent.setVisibility(View.VISIBLE);
                    // Content and time are cleared before matching, so a recycled row never shows
                    // another approver's opinion.
                    holder.mContent.setText("");
                    holder.mTime.setText("");
                    if (approvals != null){
                        // Every approval whose approval field equals this approver's partakeId is
                        // applied in turn, so with several matches the last one wins. With no
                        // match the row shows no opinion and no time; an empty opinion hides the
                        // content line.
                        for (int i = 0; i <approvals.size() ; i++) {
                            if (approverList.get(position).partakeId.equals(approvals.get(i).approval)){
                                Log.e(TAG,"approvals.get("+i+").opinion" + approvals.get(i).opinion);
                                if (approvals.get(i).opinion.equals("")){
                                    holder.mContent.setVisibility(View.GONE);
                                }else {
                                    holder.mContent.setText(approvals.get(i).opinion);
                                }
                                holder.mTime.setText(approvals.get(i).createDate);
                            }
                        }
                    }
                }

            return convertView;
        }
    }

    /**
     * Holds a row's six child views, so each inflated row looks them up only once.
     */
    static class ViewHolder {
        ImageView mFlag;
        CircleImageView mIcon;
        TextView mPosition;
        TextView mName;
        TextView mContent;
        TextView mTime;
    }
}

/*
 * Shows one application passed in the intent under "applyDetail" and lets the current user approve
 * or refuse it. onCreate reads the extra, binds the views, fills them and wires the clicks. The
 * agree and refuse buttons open dialogs that call requstDataByUrl with status 1 or 2. That starts
 * a thread which queues a Volley POST carrying the approver id, application id, status and
 * opinion. processData turns the reply into a message for the handler, which shows a toast and
 * closes the screen on success.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditHandleDetailOneActivity extends BaseActivity implements View.OnClickListener{

    public static final String TAG = AuditHandleDetailOneActivity.class.getSimpleName();
    /**
     * Status codes sent as the "status" field; AGREE and REFUSE match the 1 and 2 noted where the
     * request body is built.
     */
    public static final int REQUSET = 0;//请求
    public static final int AGREE = 1;//同意
    public static final int REFUSE = 2;//拒绝
    private View mTitleLeftRl;
    private TextView mApplyTime;
    private TextView mReason;
    private TextView mDays;
    private TextView mEndTime;
    private TextView mStartTime;
    private TextView mPos;
    private TextView mDep;
    private TextView mName;
    private CircleImageView mIcon;
    private TextView mTvCenter;
    private Button mBtnOne;
    private Button mBtnTwo;
    /**
     * Read from the intent in onCreate; when it is null, initData leaves the views as the layout
     * defines them and applyId stays null.
     */
    private AuditApplysBean.ApplysEntity applyInfo;
    private ImageLoaderUtil imageLoaderUtil;
    /**
     * Set in initData from the logged-in user's id, so the request is made in that user's name.
     */
    private String approvalId;
    private String applyId;
    private RequestQueue requestQueue;
    private RespCodeMsgBean respCodeMsgBean;
    private String refuseReason;

    private MainActivity mainActivity;
    public static final int  OPERATE_SUCCESS= 1;
    public static final int OPERATE_FAILED = -1;


    /**
     * Created as a field while the activity is built, so it is bound to the main thread's looper
     * and can show toasts and call finish. Success closes the screen, while failure only shows a
     * toast so the user can try again.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATE_SUCCESS:
                    ToastUtils.showShort(AuditHandleDetailOneActivity.this, "审批成功");
                    finish();
                    break;
                case OPERATE_FAILED:
                    ToastUtils.showShort(AuditHandleDetailOneActivity.this, "审批失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_handle_one);
        // Must run before initView and initData, because initData reads applyInfo to fill the
        // views and to set applyId.
        applyInfo = (AuditApplysBean.ApplysEntity)(getIntent().getSerializableExtra("applyDetail"));
        initView();
        initData();
        setListener();
    }

    private void initView() {
        imageLoaderUtil = new ImageLoaderUtil();
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTvCenter = (TextView)findViewById(R.id.tv_center_title);
        mIcon = (CircleImageView)findViewById(R.id.iv_audit_handle_icon);
        mName = (TextView)findViewById(R.id.tv_audit_handle_name);
        mDep = (TextView)findViewById(R.id.tv_audit_handle_dep);
        mPos = (TextView)findViewById(R.id.tv_audit_handle_pos);
        mStartTime = (TextView)findViewById(R.id.tv_audit_handle_starttime_content);
        mEndTime = (TextView)findViewById(R.id.tv_audit_handle_endtime_content);
        mDays = (TextView)findViewById(R.id.tv_audit_handle_days_content);
        mReason = (TextView)findViewById(R.id.tv_audit_handle_reason_content);
        mApplyTime = (TextView)findViewById(R.id.tv_audit_handle_applytime_content);
        mBtnOne = (Button)findViewById(R.id.btn_audit_handle_agree);
        mBtnTwo = (Button)findViewById(R.id.btn_audit_handle_refuse);
    }

    private void initData() {
        approvalId = MainActivity.userInfo.clId;
        if(applyInfo != null) {
            TextView daysTv = (TextView)findViewById(R.id.tv_audit_handle_days);
            // The label above the days value reuses the application's type name, so each kind of
            // application gets its own caption.
            String type = applyInfo.typeName +"时间";
            daysTv.setText(type);
            // The title joins the applicant's name and the type name, for example the name
            // followed by the type name of the leave.
            mTvCenter.setText(applyInfo.username+"的"+applyInfo.typeName);
            // The stored photo path is relative, so the server base address is put in front of it
            // to form the full image URL.
            imageLoaderUtil.displayImage("http://www.app-server.example/" + applyInfo.applyPhoto, mIcon);
            mName.setText(applyInfo.username);
            mDep.setText(applyInfo.deptName);
            mPos.setText("未设申请人的职位");
            mStartTime.setText(applyInfo.beginDate);
            mEndTime.setText(applyInfo.endDate);
            mDays.setText(String.valueOf(applyInfo.days));
            mReason.setText(applyInfo.opinion);
            mApplyTime.setText(applyInfo.applyDate);
            // Kept for the approval request, which needs the id of the application being handled.
            applyId = applyInfo.id;
        }
    }

    //监听事件
    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mBtnOne.setOnClickListener(this);
        mBtnTwo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_audit_handle_agree:
                showAgreeDialog();
                break;
            case R.id.btn_audit_handle_refuse:
                showRefuseDialog();
                break;
            case R.id.title_left_rl:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 处理同意的事件
     */
    private void showAgreeDialog() {
        new AlertDialog.Builder(this)
                .setMessage("是否确认同意此条申请？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Agreeing sends an empty opinion, because a reason is only asked for when
                        // refusing.
                        requstDataByUrl(approvalId, applyId, AGREE,"");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 处理拒绝的事件
     */
    private void showRefuseDialog() {
        View editView = View.inflate(this,R.layout.activity_audit_handle_refuse,null);
        // Declared final so the dialog's click listener can read the text the user typed.
        final EditText et = (EditText)editView.findViewById(R.id.et_audit_reason);
        new AlertDialog.Builder(this)
                .setView(editView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = et.getText().toString();
                        // Only an exactly empty string is rejected, so a reason made only of
                        // spaces is still sent. The dialog closes in both cases, so after the
                        // toast the user must press refuse again.
                        if(!reason.equals("")) {
                            requstDataByUrl(approvalId,applyId,REFUSE,reason);
                        }else{
                            ToastUtils.showShort(AuditHandleDetailOneActivity.this,"拒绝的原因不能为空！");
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 网络请求数据
     * @param approval 审批人ID
     * @param applyId 申请单ID
     * @param status 审批状态
     * @param opinion  拒绝的原因
     */
    public void requstDataByUrl(final String approval, final String applyId,final int status,final String opinion) {
        // The thread only builds and queues the request; Volley does the network work itself and
        // calls the listeners back on the main thread.
        new Thread() {
            @Override
            public void run() {
                addDataByUrl(approval,applyId,status,opinion);
            }
        }.start();
    }

    public void addDataByUrl(String approval, String applyId,int status,String opinion){
        try {
            // The queue comes from VolleyUtil and is stored in a field; a new request object is
            // built on every call.
            requestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("approval",approval);//审批人ID
            params.put("applyId",applyId);//申请单ID
            params.put("status",status);//1=同意,2=拒绝
            params.put("opinion",opinion);//拒绝的原因
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.app-server.example/api/apply/addApproval", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e(TAG, response.getString("msg"));
                                // If the reply has no "msg" field, getString throws first and
                                // processData is never reached, so the user sees no toast at all.
                                processData(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            // Network and HTTP errors end here and are reported as a failed
                            // operation, the same as a non-success code from the server.
                            System.out.println("request failed!");
                            handler.sendEmptyMessage(OPERATE_FAILED);
                        }
                    });
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processData(JSONObject response) {
        Gson gson = new Gson();
        // Only the code and message fields of the reply are mapped, through RespCodeMsgBean.
        respCodeMsgBean = gson.fromJson(response.toString(), RespCodeMsgBean.class);
        // A respCode of "000000" counts as success; any other code, such as an error code from the
        // server, takes the failure branch.
        if(respCodeMsgBean.respCode.equals("000000")){
            handler.sendEmptyMessage(OPERATE_SUCCESS);
        }else{
            handler.sendEmptyMessage(OPERATE_FAILED);
        }
    }
}

/*
 * Shows one approval application and lets the signed-in approver agree to it or refuse it. The
 * header is filled from the application object passed in the intent extra "applyDetail". A
 * background thread then queues a Volley GET for the full record, which is parsed into
 * auditApplyBean and signalled to the main-thread handler; the handler calls operateData to build
 * goods rows or reimbursement rows with images. The agree and refuse buttons open dialogs that
 * post the decision. The server's respCode then decides whether the handler reports success and
 * closes the screen or shows a failure toast.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.AuditApplyBean;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so the back area and both buttons share one onClick that
 * switches on the view id.
 */
public class AuditHandleDetailTwoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the detail-load result codes. They are kept distinct from the 1 and -1 decision
     * codes so a single handler can route both flows.
     */
    private static final int REQUST_SUCCESS = 2;
    private static final int REQUST_FAILED = -2;
    public static final int OPERATE_SUCCESS = 1;
    public static final int OPERATE_FAILED = -1;
    public static final String TAG = AuditHandleDetailTwoActivity.class.getSimpleName();
    /**
     * This is passed as the Volley method argument, and 0 is Request.Method.GET, so the detail
     * query goes out as a GET with the id in the query string.
     */
    public static final int REQUSET = 0;
    //审批状态：同意
    public static final int AGREE = 1;
    //审批状态：拒绝
    public static final int REFUSE = 2;
    //返回的对象
    private AuditApplyBean auditApplyBean;
    /**
     * operateData sets apply, pays and files from the parsed reply. files is taken from
     * apply.files and is left unchanged when apply is null.
     */
    public AuditApplyBean.ApplyEntity apply;
    public List<AuditApplyBean.PaysInfo> pays;
    public List<AuditApplyBean.FilesInfo> files;
    /**
     * Starts empty but is replaced by auditApplyBean.goodsList, which may be null.
     */
    private List<AuditApplyBean.GoodsListInfo> goodsList = new ArrayList<>();
    //拒绝原因
    private String refuseReason;
    //查询申请详情的url
    private String queryUrl;
    /**
     * Assigned on each decision post; the detail request uses its own local queue variable
     * instead.
     */
    private RequestQueue requestQueue;

    /**
     * 控件
     */
    //返回按钮
    private View mTitleLeftRl;
    /**
     * Title bar text, set to the applicant name joined with the application type.
     */
    private TextView mTvCenter;
    //申请人头像
    private CircleImageView mIcon;
    //申请人名字
    private TextView mName;
    /**
     * Department and position labels; the position label only ever gets a fixed placeholder text.
     */
    private TextView mDep;
    private TextView mPos;
    //申请原因
    private TextView mReason;
    //申请时间
    private TextView mApplyTime;
    //内容容器--动态添加
    private LinearLayout mContainer;
    /**
     * Bound to the agree and refuse buttons respectively.
     */
    private Button mBtnOne;
    private Button mBtnTwo;
    private ImageLoaderUtil imageLoaderUtil;

    //上一个页面传递过来的申请对象
    private AuditApplysBean.ApplysEntity applyInfo;
    //下面是要发送到服务器端的参数:审批人的clid
    private String approvalId;
    //申请id
    private String applyId;

    /**
     * Rebuilt each time the image block is built. Image click listeners read this field when
     * tapped and send it whole to the viewer along with a position.
     */
    private ArrayList<String> imgUrlsList;//包装图片的List
    //定义handler
    private Handler handler = new Handler() {
        // Runs on the thread that created the handler, which is the main thread because the field
        // is initialised while the activity is constructed, so view updates and finish happen on
        // the UI thread.
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case OPERATE_SUCCESS://同意或者拒绝审批成功
                    ToastUtils.showShort(AuditHandleDetailTwoActivity.this, "审批成功");
                    // Closes the detail screen only after the server has confirmed the decision.
                    finish();
                    break;
                case OPERATE_FAILED://同意或者拒绝审批失败
                    ToastUtils.showShort(AuditHandleDetailTwoActivity.this, "审批失败");
                    break;
                case REQUST_SUCCESS://请求申请详情数据成功
                    Log.d(TAG, "获取数据成功！");
                    // operateData reads auditApplyBean, so it is skipped if nothing was parsed.
                    if (auditApplyBean != null) {
                        Log.e(TAG, "msg=====================" + auditApplyBean.msg);
                        operateData();
                    }
                    break;
                case REQUST_FAILED://请求申请详情数据失败
                    Log.d(TAG, "获取数据失败！");
                    ToastUtils.showShort(AuditHandleDetailTwoActivity.this, "获取数据失败");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_handle_two);
        //获取上一个页面传递过来的数据

        applyInfo = (AuditApplysBean.ApplysEntity) getIntent().getSerializableExtra("applyDetail");

        // Order matters: initView looks up the views, initData fills them and starts the fetch,
        // and setListener attaches the buttons to views that must already exist.
        initView();
        initData();
        setListener();
    }


    /**
     * 初始化View
     */
    private void initView() {
        imageLoaderUtil = new ImageLoaderUtil();

        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTvCenter = (TextView) findViewById(R.id.tv_center_title);
        mIcon = (CircleImageView) findViewById(R.id.iv_audit_handle_icon);
        mName = (TextView) findViewById(R.id.tv_audit_handle_name);
        mDep = (TextView) findViewById(R.id.tv_audit_handle_dep);
        mPos = (TextView) findViewById(R.id.tv_audit_handle_pos);
        mReason = (TextView) findViewById(R.id.tv_audit_handle_reason_content);
        mApplyTime = (TextView) findViewById(R.id.tv_audit_handle_applytime_content);
        mContainer = (LinearLayout) findViewById(R.id.ll_container);
        mBtnOne = (Button) findViewById(R.id.btn_audit_handle_agree);
        mBtnTwo = (Button) findViewById(R.id.btn_audit_handle_refuse);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        //获取登录者clid，同意或者拒绝的是clid
        approvalId = MainActivity.userInfo.clId;
        //获取该申请对象，设置数据
        if (applyInfo != null) {
            // Title is username + "的" + typeName; for example, user X with type T shows "X的T".
            mTvCenter.setText(applyInfo.username + "的" + applyInfo.typeName);
            // applyPhoto is treated as a path relative to the server base, which is prefixed here
            // to form the image URL.
            imageLoaderUtil.displayImage("http://www.audit-server.example/" + applyInfo.applyPhoto, mIcon);
            mName.setText(applyInfo.username);
            mDep.setText(applyInfo.deptName);
            // A fixed placeholder text is shown for the position whatever the application holds.
            mPos.setText("未设申请人的职位");
            mReason.setText(applyInfo.opinion);
            mApplyTime.setText(applyInfo.applyDate);
            // Kept as the applyId sent with the agree or refuse decision.
            applyId = applyInfo.id;
        }

        // The thread only builds and queues the request; Volley performs the network call on its
        // own dispatcher threads.
        new Thread() {
            @Override
            public void run() {
                isGetData = true;
                // The id of the passed application selects which record the server returns.
                reqDataByUrl("http://www.audit-server.example/api/apply/getApply", AuditHandleDetailTwoActivity.REQUSET, applyInfo.id);
            }
        }.start();

    }

    /**
     * Gates every detail-load message to the handler. It is set true at initialisation and again
     * in the fetch thread, and results are reported only while it is true.
     */
    private boolean isGetData = true;

    /**
     * Builds url?id=<id> and stores it in queryUrl; for example, id 42 gives .../getApply?id=42.
     * It then queues a StringRequest whose body string goes to processData(String).
     */
    private void reqDataByUrl(String url, int method, String id) {

        RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);
        queryUrl = url + "?id=" + id;
        Log.e(TAG, "queryUrl=========>" + queryUrl);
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
                // Network and HTTP errors produce the same failure toast as a bad respCode.
                if (isGetData) {
                    handler.sendEmptyMessage(REQUST_FAILED);
                }
            }
        }) {
            // Overrides Volley's default headers so every detail request both asks for and
            // declares JSON.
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
     * Parses the raw reply with Gson, treating respCode "000000" as success and any other code as
     * failure. A null parsed object, a null respCode or malformed JSON throws inside the try, and
     * the catch reports failure too. So while isGetData is true, each reply ends in either
     * REQUST_SUCCESS or REQUST_FAILED.
     */
    private void processData(String response) {
        try {
            // Stored in a field because the handler reads it later on the main thread in
            // operateData.
            auditApplyBean = new Gson().fromJson(response, AuditApplyBean.class);
            if (auditApplyBean.respCode.equals("000000")) {
                Log.e(TAG, "auditApplyBean.respCode=====" + auditApplyBean.respCode);
                if (isGetData) {
                    handler.sendEmptyMessage(REQUST_SUCCESS);
                }
            } else {
                Log.e(TAG, "auditApplyBean.respCode=====" + auditApplyBean.respCode);
                if (isGetData) {
                    handler.sendEmptyMessage(REQUST_FAILED);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (isGetData) {
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        }
    }

    //根据返回的数据动态显示内容
    private void operateData() {
        // Goods rows are built first: one inflated item per entry showing name, quantity, price
        // and purpose.
        goodsList = auditApplyBean.goodsList;
        if (goodsList != null) {
            // Clearing first keeps rows from doubling if the detail is rendered again.
            mContainer.removeAllViews();
            Log.e(TAG, "operateData()  goodsList.size()------------>" + goodsList.size());
            //动态创建 view   item_audit_detail_two_goods
            for (int i = 0; i < goodsList.size(); i++) {
                View item_goods = getLayoutInflater().inflate(R.layout.item_audit_detail_two_goods, null);
                ((TextView) item_goods.findViewById(R.id.goods_name)).setText(goodsList.get(i).name);
                ((TextView) item_goods.findViewById(R.id.goods_num)).setText(Integer.toString(goodsList.get(i).num));
                ((TextView) item_goods.findViewById(R.id.goods_price)).setText(Double.toString(goodsList.get(i).price));
                ((TextView) item_goods.findViewById(R.id.goods_description)).setText(goodsList.get(i).purpose);
                mContainer.addView(item_goods);
            }

        } else {
            Log.e(TAG, "operateData()    goodsList为空");
        }
        //对报销的处理
        pays = auditApplyBean.pays;
        apply = auditApplyBean.apply;
        if (apply != null) {
            files = apply.files;
        }

        if (pays != null) {
            // When pays is present, this clears the goods rows just added, so a reply carrying
            // both lists shows only reimbursement rows.
            mContainer.removeAllViews();
            Log.e(TAG, "operateData()  pays.size()------------>" + pays.size());
            for (int i = 0; i < pays.size(); i++) {
                View item_goods = getLayoutInflater().inflate(R.layout.item_audit_detail_two_baoxiao, null);
                ((TextView) item_goods.findViewById(R.id.baoxiao_type)).setText(pays.get(i).type);
                ((TextView) item_goods.findViewById(R.id.baoxiao_amount)).setText(Double.toString(pays.get(i).totalMoney));

                // The date is written only when present. The other fields are set even when null,
                // which leaves those TextViews empty.
                if (pays.get(i).date != null) {
                    ((TextView) item_goods.findViewById(R.id.baoxiao_date)).setText(pays.get(i).date);
                }

                ((TextView) item_goods.findViewById(R.id.baoxiao_description)).setText(pays.get(i).purpose);
                mContainer.addView(item_goods);

                // The image block is added once, after the last reimbursement row, rather than
                // after each row.
                if (i == pays.size() - 1) {
                    if (files != null) {//在最后一项后去files里查询对应的图片对象
                        View img_container = getLayoutInflater().inflate(R.layout.item_audit_detail_two_baoxiao_img_container, null);
                        imgUrlsList = new ArrayList<>();
                        for (int j = 0; j < files.size(); j++) {
                            // Only files whose belongId equals the last pay's applyId are shown;
                            // for example, with three pays, only files matching the third pay's
                            // applyId appear.
                            if (files.get(j).belongId.equals(pays.get(i).applyId)) {
                                Log.e(TAG, "图片的url为： http://www.audit-server.example/" + files.get(j).url);
                                View view = getLayoutInflater().inflate(R.layout.item_published_grida, null);
                                ImageView imageView = (ImageView) view.findViewById(R.id.item_grida_image);
                                BitmapUtils bitmapUtils = new BitmapUtils(this);
                                bitmapUtils.display(imageView, "http://www.audit-server.example/" + files.get(j).url);
                                //item配置图片点击事件
                                imgUrlsList.add("http://www.audit-server.example/" + files.get(j).url);

                                //图片在imgUrlsList中的位置
                                final int finalJ = imgUrlsList.size() - 1;
                                // finalJ counts only matched files, so if files 0 and 3 match they
                                // get positions 0 and 1. These are their indexes in imgUrlsList,
                                // which the viewer receives along with currentPos.
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.e(TAG, "finalJ---------------------------------->" + finalJ);
                                        Intent intent = new Intent(AuditHandleDetailTwoActivity.this, ViewPagerExampleActivity.class);
                                        intent.putExtra("imgUrlsList", imgUrlsList);
                                        intent.putExtra("currentPos", finalJ);
                                        startActivity(intent);
                                    }
                                });
                                //进行 view的添加
                                ((LinearLayout) img_container.findViewById(R.id.ll_container)).addView(view);
                            }
                        }
                        // Added even when no file matched, which leaves an empty image container
                        // below the rows.
                        mContainer.addView(img_container);
                    } else {
                        Log.e(TAG, "operateData()    files为空");
                    }
                }
            }
        } else {
            Log.e(TAG, "operateData()    pays为空");
        }
    }

    /**
     * 设置按钮监听
     */
    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mBtnOne.setOnClickListener(this);
        mBtnTwo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_audit_handle_agree:
                //弹出确认同意按钮
                showAgreeDialog();
                break;
            case R.id.btn_audit_handle_refuse:
                //弹出填写拒绝原因的对话框
                showRefuseDialog();
                break;
            // The back area in the title bar closes the screen without sending any decision.
            case R.id.title_left_rl:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * Agreeing needs only a confirmation. The opinion is sent as an empty string, and the screen
     * closes only when the handler gets OPERATE_SUCCESS.
     */
    private void showAgreeDialog() {
        new AlertDialog.Builder(this)
                .setMessage("是否确认同意此条申请？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //点击确定，则向服务器发送同意的申请
                        requstDataByUrl(approvalId, applyId, AGREE, "");
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void showRefuseDialog() {

        // The dialog body is inflated from a layout holding the EditText for the refusal reason.
        View editView = View.inflate(this, R.layout.activity_audit_handle_refuse, null);
        final EditText et = (EditText) editView.findViewById(R.id.et_audit_reason);
        new AlertDialog.Builder(this)
                .setView(editView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reason = et.getText().toString();
                        // Only exactly empty text is rejected, so a reason made of spaces passes.
                        // In either case the positive button dismisses the dialog, so an empty
                        // reason means reopening it.
                        if (!reason.equals("")) {
                            //发送拒绝信息到服务器
                            requstDataByUrl(approvalId, applyId, REFUSE, reason);
                            // The refuse path closes the screen right after queuing the request
                            // rather than waiting for the reply; the result toast still comes from
                            // the handler.
                            finish();
                        } else {
                            ToastUtils.showShort(AuditHandleDetailTwoActivity.this, "拒绝的原因不能为空！");
                        }

                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * 新建一个线程，对同意或者拒绝审批的信息进行上传服务器的动作
     *
     * @param approval 审批人的clid
     * @param applyId  审批的申请的id
     * @param status   申请的状态，同意1、拒绝2
     * @param opinion  审批意见（拒绝的原因）
     */
    public void requstDataByUrl(final String approval, final String applyId, final int status, final String opinion) {

        //完成网络访问，获取数据,解析数据，发送消息
        new Thread() {
            @Override
            public void run() {
                // The thread only enqueues the POST; the reply arrives through the Volley
                // listeners below.
                addDataByUrl(approval, applyId, status, opinion);
            }
        }.start();
    }

    /**
     * Posts a JSON body {approval, applyId, status, opinion} to addApproval. An agree sends status
     * 1 with opinion "", and a refuse sends status 2 with the typed reason. Errors while building
     * the JSON or queuing are only printed, with no toast.
     */
    public void addDataByUrl(String approval, String applyId, int status, String opinion) {
        try {
            requestQueue = VolleyUtil.getRequestQueue(AuditHandleDetailTwoActivity.this);
            JSONObject params = new JSONObject();
            params.put("approval", approval);
            params.put("applyId", applyId);
            params.put("status", status);
            params.put("opinion", opinion);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "http://www.audit-server.example/api/apply/addApproval",
                    params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        // getString throws when the reply lacks "msg", and then processData is
                        // skipped, so no toast appears for that reply.
                        Log.e(TAG, resp.getString("msg"));
                        processData(resp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                    // Any network or HTTP error is reported as a failed decision.
                    handler.sendEmptyMessage(OPERATE_FAILED);
                }
            });
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the last decision reply; only its respCode is read.
     */
    private RespCodeMsgBean respCodeMsgBean;

    /**
     * Uses the same "000000" rule as the detail parse, but a parse exception here is only printed
     * and sends no message to the handler.
     */
    private void processData(JSONObject resp) {
        try {
            respCodeMsgBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);

            if (respCodeMsgBean.respCode.equals("000000")) {
                handler.sendEmptyMessage(OPERATE_SUCCESS);
            } else {
                handler.sendEmptyMessage(OPERATE_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

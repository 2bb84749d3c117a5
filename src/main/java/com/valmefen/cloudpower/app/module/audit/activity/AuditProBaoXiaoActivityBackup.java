/*
 * Builds an expense claim form whose reimbursement detail rows can be added, deleted and
 * renumbered at runtime, with an approver picker and a date dialog. On submit, getData flattens
 * every row's name, count and price, plus the chosen approvers, into underscore-joined strings in
 * the shared map. If the names, counts and approvals are all non-empty, addDataByUrl posts the map
 * as JSON with Volley. The reply's respCode becomes a message for handler, which shows a toast and
 * closes the screen on success.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.audit.view.WheelMain;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.memo.AddSharerActivity;
import com.valmefen.cloudpower.app.module.sign.utils.ScreenInfo;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditProBaoXiaoActivityBackup extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AuditProBaoXiaoActivityBackup.class.getSimpleName();
    /**
     * Index of the last detail row in mLlContainer. It starts at 0 for the row added in initView,
     * goes up when a row is added and down when one is deleted, so new rows are always appended at
     * the end.
     */
    private int count = 0;
    private View mTitleLeftRl;
    private TextView mTvCenter;
    private TextView mTitleRight;
    private LinearLayout mLlContainer;
    private View childView;
    private LinearLayout mShowPhoto;
    private ImageView mIvAddPhoto;
    private LinearLayout mShowPerson;
    private ImageView mIvAddApprover;
    private TextView mTvFlag;
    private TextView mAddDetail;
    private EditText mEtType;
    private EditText mEtMoney;
    private EditText mEtDate;
    private EditText mExplain;
    private String mTitle;
    private int type;
    private String userId = "",depId = "";
    private static final int REQUSET = 0;
    /**
     * Approvers from the last picker result. It is read by getData to build the approvals string
     * and sent back to the picker so the current choice is kept.
     */
    private ArrayList<OrgaManaBean.UsersEntity> checkedList;
    private List<OrgaManaBean.UsersEntity> checker;
    private RespCodeMsgBean respCodeMsgBean;
    public static final int ADD_SUCCESS = 1; // 表申请成功
    public static final int ADD_FAILED = -1; // 表申请失败
    private String mType = "", mName = "",mNums = "",mPrice = "" ,mReason = "", mApprovals = "";
    private WheelMain wheelMain;
    private String peopleId;
    private RequestQueue requestQueue;
    /**
     * Request fields filled by getData and read both by the submit check in onClick and by
     * addDataByUrl. Each submit overwrites the same seven keys.
     */
    private Map<String, Object>  map = new HashMap<>();
    private MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_pro_baoxiao);
        mTitle = getIntent().getStringExtra("name");
        initView();
        setListener();
    }

    private void initView() {
        mLlContainer = (LinearLayout) findViewById(R.id.ll_audit_pro_baoxiao_container);

        // The first detail row is always present. Its delete icon is hidden, so it cannot be
        // removed and the form keeps at least one row.
        childView = View.inflate(this, R.layout.item_audit_pro_baoxiao, null);
        childView.findViewById(R.id.iv_audit_delete).setVisibility(View.GONE);
        mLlContainer.addView(childView, count);

        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTvCenter = (TextView) findViewById(R.id.tv_center_title);
        mTvCenter.setText(mTitle);
        mTitleRight = (TextView) findViewById(R.id.title_right_tv);
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setText("提交");

        mShowPerson = (LinearLayout) findViewById(R.id.ll_audit_show_person);
        mTvFlag = (TextView) findViewById(R.id.tv_audit_flag);
        mAddDetail = (TextView) findViewById(R.id.tv_audit_add_detail);
        mEtMoney = (EditText) findViewById(R.id.et_audit_money);
        mEtType = (EditText) findViewById(R.id.et_audit_type);
        mEtDate = (EditText) findViewById(R.id.et_audit_date);
        mExplain = (EditText) findViewById(R.id.et_audit_reason);
        mIvAddApprover = (ImageView) findViewById(R.id.iv_audit_add);
    }
    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        if (mIvAddPhoto != null) {
            mIvAddPhoto.setOnClickListener(this);
        }
        mIvAddApprover.setOnClickListener(this);
        mEtDate.setOnClickListener(this);
        mAddDetail.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_audit_add_detail:// 添加明细
                // count is raised before inserting, so the new row goes in after the current last
                // row. For example, the first added row gets count 1, index 1 and the title 报销明细2.
                count++;
                View view = View.inflate(this, R.layout.item_audit_pro_baoxiao, null);
                TextView textView = (TextView) view.findViewById(R.id.tv_audit_flag);
                textView.setText("报销明细"+(count + 1));
                mLlContainer.addView(view, count);
                // Listeners are re-attached on every row, not just the new one, because the loop
                // in setDeleteListener walks the whole container.
                setDeleteListener();
                break;
            case R.id.iv_audit_add:// 添加审批人
                addApprover();
                break;

            case R.id.et_audit_date:// 选择日期
                showStartTimePicker();
                break;
            case R.id.title_left_rl://返回上个页面
                finish();
                break;
            case R.id.title_right_tv://点击提交
                getData();

                // Submission happens only when names, nums and approvals are all non-empty. A
                // single row with an empty name gives "", which blocks it. Two empty rows give
                // "_", which passes.
                if (!map.get("names").equals("")
                        && !map.get("nums").equals("")
                        && !map.get("approvals").equals("")){
                    // The request is queued from a background thread. Errors thrown while building
                    // it are logged here, besides those that addDataByUrl catches itself.
                    new Thread(){

                        public void run() {
                            try {
                                addDataByUrl(map);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "发送添加部门请求失败");
                            }
                        }
                    }.start();
                }
                break;
        }
    }

    private void showStartTimePicker() {
        Log.e(TAG, "显示开始时间的方法----------------------showStartTimePicker()");
        LayoutInflater layoutInflater = LayoutInflater.from(AuditProBaoXiaoActivityBackup.this);
        View timepickerview = layoutInflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(AuditProBaoXiaoActivityBackup.this);
        // Each call builds a new picker view and a new WheelMain, so no selection carries over
        // from a previous dialog.
        wheelMain = new WheelMain(timepickerview, false, true);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based and is passed through unchanged. The hour and minute start
        // at 0.
        wheelMain.initDateTimePicker(year, month, day, 0,0);
        new AlertDialog.Builder(AuditProBaoXiaoActivityBackup.this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only the confirm button writes the picked value into the date field.
                        // Cancel leaves the field as it was.
                        mEtDate.setText(wheelMain.getTime());

                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }


    private void setDeleteListener() {
        Log.e(TAG, "mLlContainer.getChildCount()----------"+"->" + mLlContainer.getChildCount());
        // Each row's delete listener captures its own final row reference, so a click removes
        // exactly that view, whatever its index is by then.
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {
            final View row = mLlContainer.getChildAt(i);
            row.findViewById(R.id.iv_audit_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the row the listener was set on, then renumbers the
                    // remaining rows.
                    mLlContainer.removeView(row);
                    Log.e(TAG, "删除后孩纸视图的个数"+"----------"+"->" + mLlContainer.getChildCount());
                    // Decrementing keeps count equal to childCount minus 1. Otherwise the next
                    // added row would be inserted at an index past the end.
                    count--;
                    resetTitle();
                }
            });
        }
    }

    /***
     * 修改物品title
     */
    private void resetTitle() {
        // Titles come from position, not from count. After deleting row 2 of three, the old row 3
        // becomes 报销明细2.
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {
            View view = mLlContainer.getChildAt(i);
            TextView textView = (TextView) view.findViewById(R.id.tv_audit_flag);
            textView.setText("报销明细" + (i + 1));
        }
    }

    /**
     * Reads the visible form into map using a fixed type of 691 and the user and department ids
     * from mainActivity.userInfo.
     */
    private void getData() {
        type = 691;
        userId = mainActivity.userInfo.clId;
        depId = mainActivity.userInfo.depId;
        //获取报销明细内容
        mName = ""; mNums = ""; mPrice = ""; mApprovals = "";

        // Every row but the last adds a trailing "_", and the last row breaks out without one.
        // Rows pen/2/5 and ink/1/3 give names "pen_ink", nums "2_1" and moneys "5_3".
        for (int i= 0; i< mLlContainer.getChildCount(); i++){
            if (i == mLlContainer.getChildCount()-1){
                mName += ((TextView)mLlContainer.getChildAt(i).findViewById(R.id.et_audit_name)).getText().toString();
                mNums += ((TextView)mLlContainer.getChildAt(i).findViewById(R.id.et_audit_number)).getText().toString();
                mPrice += ((TextView)mLlContainer.getChildAt(i).findViewById(R.id.et_audit_price)).getText().toString();
                break;
            }
            mName += ((TextView)mLlContainer.getChildAt(i).findViewById(R.id.et_audit_name)).getText().toString()+"_";
            mNums += ((TextView)mLlContainer.getChildAt(i).findViewById(R.id.et_audit_number)).getText().toString()+"_";
            mPrice += ((TextView)mLlContainer.getChildAt(i).findViewById(R.id.et_audit_price)).getText().toString()+"_";
        }
        // Approvers are numbered in selection order, so users u1 and u2 give "1:u1_2:u2". A null
        // or empty checkedList leaves mApprovals as "", which blocks submission.
        if (checkedList != null){
            for (int i = 0; i< checkedList.size(); i++){
                if (i == checkedList.size()-1){
                    mApprovals += (i+1)+":"+checkedList.get(i).userid;
                    break;
                }
                mApprovals += (i+1)+":"+checkedList.get(i).userid+"_";
            }
        }

        map.put("userId",     userId);
        map.put("approvals",  mApprovals);
        map.put("type",       type);
        map.put("depId",      depId);
        map.put("names",      mName);
        map.put("nums",       mNums);
        map.put("moneys",     mPrice);
    }

    /***
     * 审批人
     */
    private void addApprover() {
        // The current selection is passed as the CHECKED extra, and the result comes back in
        // onActivityResult under request code REQUSET.
        Intent intent = new Intent(this, AddSharerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHECKED", checkedList);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUSET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or unrelated results leave the approver row and checkedList unchanged.
        if (requestCode == REQUSET && resultCode == Activity.RESULT_OK) {
            checker = (List<OrgaManaBean.UsersEntity>) intent.getExtras().getSerializable("data");
            mShowPerson.removeAllViews();
            peopleId = null;
            showSharePeople(checker);
            if (peopleId != null) {
                // peopleId starts as null, so the concatenation in showSharePeople yields
                // "null_u1_u2". Dropping the first five characters strips "null_" and leaves
                // "u1_u2".
                peopleId = peopleId.substring(5);
            }
        }
    }

    private void showSharePeople(List<OrgaManaBean.UsersEntity> checker) {

        // checkedList now refers to the same list object the picker returned, so getData and the
        // next addApprover call see this selection.
        checkedList = (ArrayList) checker;
        for (int i = 0; i < checker.size(); i++) {
            View shareView = View.inflate(this, R.layout.item_share_scroll, null);
            TextView tv_share_scroll = (TextView) shareView.findViewById(R.id.tv_share_scroll);
            ImageView iv_member_item = (ImageView) shareView.findViewById(R.id.iv_member_item);
            tv_share_scroll.setText(checker.get(i).realname);

            BitmapUtils bitmapUtil = new BitmapUtils(this);
            // Each approver's avatar is loaded asynchronously by xUtils BitmapUtils from the
            // server base address plus the photo path.
            bitmapUtil.display(iv_member_item, "http://www.app-server.example/" + checker.get(i).photo);
            // Ids are appended with a leading "_", which onActivityResult trims after the loop.
            peopleId = peopleId + "_" + checker.get(i).userid;
            mShowPerson.addView(shareView);
        }
    }

    /**
     * Copies the seven map entries into a JSON body and queues a POST on the shared Volley queue.
     * Any exception while building it is caught and dropped without a message to handler.
     */
    public void addDataByUrl(Map<String, Object> map) {

        try {

            // 获取RequestQueue
            requestQueue = VolleyUtil.getRequestQueue(AuditProBaoXiaoActivityBackup.this);

            JSONObject  params=new JSONObject();


            params.put("userId", map.get("userId"));
            params.put("approvals", map.get("approvals"));
            params.put("type", map.get("type"));
            params.put("depId", map.get("depId"));
            params.put("names", map.get("names"));
            params.put("nums", map.get("nums"));
            params.put("moneys", map.get("moneys"));

            Log.e(TAG,"params======"+params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "http://www.app-server.example/api/apply/addApply", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject resp) {
                            try {
                                // getString throws JSONException when the reply has no msg.
                                // processData is then skipped and handler receives nothing.
                                Log.e(TAG,resp.getString("msg"));
                                processData(resp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                    // Network or HTTP failures are reported on the same failure path as a
                    // non-success respCode.
                    handler.sendEmptyMessage(ADD_FAILED);
                }
            });

            requestQueue.add(jsonObjectRequest);
        } catch (Exception ex) {

        }
    }

    private void processData(JSONObject resp) {
        // Gson maps the reply onto RespCodeMsgBean, and only respCode "000000" counts as success.
        respCodeMsgBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);

        if (respCodeMsgBean.respCode.equals("000000")) {
            handler.sendEmptyMessage(ADD_SUCCESS);
        } else {
            handler.sendEmptyMessage(ADD_FAILED);
        }
    }
    /**
     * The Handler is created on the UI thread when the activity is constructed, so its toasts and
     * finish run there whichever thread sends the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_SUCCESS:
                    ToastUtils.showShort(AuditProBaoXiaoActivityBackup.this, "添加申请成功");
                    AuditProBaoXiaoActivityBackup.this.finish();
                    break;
                case ADD_FAILED:
                    ToastUtils.showShort(AuditProBaoXiaoActivityBackup.this, "添加申请失败");
                    break;
            }
        }
    };

}

/*
 * Presents a goods purchase request form with a growing list of item rows plus a set of chosen
 * approvers, and posts it to the server. Item rows are inflated into mLlGoodsContainer, with count
 * tracking the index of the last row and the delete listeners rebound whenever rows change.
 * Approvers come back from AddSharerActivity through onActivityResult and are kept in checkedList.
 * On submit, getData flattens every row and approver into underscore-joined strings in map, the
 * fields are checked, and addDataByUrl sends a Volley POST whose outcome reaches the UI as handler
 * messages. A touch outside the focused EditText also hides the soft keyboard.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: AuditProGoodsActivity
 * @Description: 物品采购申请详细界面
 */
public class AuditProGoodsActivity extends BaseActivity implements View.OnClickListener {
    private View mTitleLeftRl;
    private TextView mTvCenter;
    private String mTitle;
    private EditText mEtGoodsName;
    private TextView mTvGoodsFlag;
    private TextView mAddGoods;
    private LinearLayout mLlGoodsContainer;
    private TextView mTitleRight;
    private LinearLayout mLlGoods;
    /**
     * Index of the last item row in mLlGoodsContainer, so it stays one less than the child count;
     * 0 means only the default row exists.
     */
    private int count = 0;
    /**
     * Starts as null and is only ever extended by showSharePeople and trimmed in onActivityResult.
     */
    private String peopleId;
    private LinearLayout mShowPerson;
    private int type;
    private String userId = "";
    private String depId = "";
    private List<OrgaManaBean.UsersEntity> checker;
    private View childView;
    /**
     * Current approver selection, in the order returned by the picker; that order sets the 1-based
     * numbers in the approvals string.
     */
    private ArrayList<OrgaManaBean.UsersEntity> checkedList;
    private static final String TAG = AuditProGoodsActivity.class.getSimpleName();
    /**
     * Reused across submits; getData overwrites every key each time, so stale values never survive
     * a second tap.
     */
    private Map<String, Object> map = new HashMap<>();
    private ImageView mIvAdd;
    private EditText mEtGoodsPurpose;
    private EditText mEtGoodsNum;
    private EditText mEtGoodsPrice;
    private String mType = "";
    private EditText mExplain;
    private RequestQueue requestQueue;
    private RespCodeMsgBean respCodeMsgBean;
    private static final int REQUSET = 0;
    private WheelMain wheelMain;
    public static final int ADD_SUCCESS = 1;
    public static final int ADD_FAILED = -1;
    /**
     * Created during field initialisation on the main thread, so its messages run on the UI
     * thread, where showing a toast and calling finish() are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_SUCCESS:
                    ToastUtils.showShort(AuditProGoodsActivity.this, "添加申请成功");
                    // Closes the form only after the server reports success; on failure the user
                    // keeps the entered data.
                    finish();
                    break;
                case ADD_FAILED:
                    ToastUtils.showShort(AuditProGoodsActivity.this, "添加申请失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_pro_goods);
        mTitle = getIntent().getStringExtra("name");
        initView();
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
//        获取当前的userId和depId
        if (MainActivity.userInfo != null) {
            // Without a logged-in user both ids stay empty strings and are still sent as-is.
            userId = MainActivity.userInfo.clId;
            depId = MainActivity.userInfo.depId;
        }

//        默认添加一个childView
        mLlGoods = (LinearLayout) findViewById(R.id.ll_audit_pro_goods);
        mLlGoodsContainer = (LinearLayout) findViewById(R.id.ll_audit_pro_goods_container);
        // The first row is added by hand with its delete icon hidden, so it can never be removed
        // and the container always holds at least one row.
        childView = View.inflate(this, R.layout.item_audit_pro_goods, null);
        childView.findViewById(R.id.iv_audit_delete).setVisibility(View.GONE);
        mLlGoodsContainer.addView(childView, count);

//        顶部title
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTvCenter = (TextView) findViewById(R.id.tv_center_title);
        mTvCenter.setText(mTitle);
        mTitleRight = (TextView) findViewById(R.id.title_right_tv);
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setText("提交");
//        审批人展示框
        mShowPerson = (LinearLayout) findViewById(R.id.ll_audit_show_person);
//        物品的标识
        mTvGoodsFlag = (TextView) findViewById(R.id.tv_audit_flag);
//        添加物品Tv
        mAddGoods = (TextView) findViewById(R.id.tv_audit_add_goods);
        mEtGoodsPurpose = (EditText) findViewById(R.id.et_audit_purpose);
        mEtGoodsName = (EditText) findViewById(R.id.et_audit_name);
        mEtGoodsNum = (EditText) findViewById(R.id.et_audit_number);
        mEtGoodsPrice = (EditText) findViewById(R.id.et_audit_price);
        mIvAdd = (ImageView) findViewById(R.id.iv_audit_add);
        // Unsigned but decimal input, so "12.5" is accepted while "-3" is not.
        mEtGoodsNum.setKeyListener(new DigitsKeyListener(false, true));
        mEtGoodsPrice.setKeyListener(new DigitsKeyListener(false, true));
    }

    /**
     * 设置监听事件
     */
    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);
        mAddGoods.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the default row has no listener of its own and its delete icon is
        // hidden.
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
            case R.id.iv_audit_add:
                addApprover();
                break;
            case R.id.title_right_tv:
//                点击提交按钮
                getData();
                // hasEmptyRow runs first because a joined field is not empty even when rows are
                // blank: two blank names join to "_". Price is not required.
                if (!hasEmptyRow() && !map.get("names").equals("") && !map.get("nums").equals("") && !map.get("approvals").equals("") && !map.get("purposes").equals("")) {
                    // The request is built off the UI thread; Volley's callbacks then report back
                    // through handler.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                addDataByUrl(map);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "发送添加部门请求失败");
                            }
                        }
                    }.start();
                } else {
                    ToastUtils.showShort(this, "有必填信息未填写！");
                }
                break;
            case R.id.tv_audit_add_goods:
//                点击添加物品按钮
                count++;
                // With one existing row, count becomes 1 and the new row is labelled "物品2"; after
                // a further add it becomes 2 and "物品3".
                View view = View.inflate(AuditProGoodsActivity.this, R.layout.item_audit_pro_goods, null);
                ((TextView) view.findViewById(R.id.tv_audit_flag)).setText("物品" + (count + 1));

                // Inserting at index count equals appending, since count was just raised to the
                // old child count.
                mLlGoodsContainer.addView(view, count);
                // Rebinds every row, including older ones, because each listener captures a fixed
                // index.
                setDeleteListener();
                break;
            default:
                break;
        }
    }

    /**
     * Each row's delete icon is given a listener that remembers the row's position at binding
     * time; those positions go stale after any removal, hence the rebinding below.
     */
    private void setDeleteListener() {
        Log.e(TAG, "mLlGoodsContainer.getChildCount()---------->" + mLlGoodsContainer.getChildCount());
        for (int i = 0; i < mLlGoodsContainer.getChildCount(); i++) {
            final int final_i = i;
            mLlGoodsContainer.getChildAt(i).findViewById(R.id.iv_audit_delete).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With exactly two rows the second one, at index 1, is removed directly; no
                    // renumbering is needed because the remaining row is the default "物品1".
                    if (count == 1) {
                        mLlGoodsContainer.removeViewAt(1);
                        count--;
                    } else {
                        Log.e(TAG, "删除了第" + final_i + "个孩子");
                        // Removes the row at its captured index, then renumbers the labels so they
                        // stay consecutive.
                        mLlGoodsContainer.removeViewAt(final_i);
                        Log.e(TAG, "删除后孩纸视图的个数---------->" + mLlGoodsContainer.getChildCount());
                        count--;
                        resetTitle();
                        // 删除后下标已变化，重新绑定删除事件
                        setDeleteListener();
                    }
                }
            });
        }
    }

    /**
     * Returns true as soon as any row has a blank name, number or purpose, stopping at the first
     * such row.
     */
    private boolean hasEmptyRow() {
        for (int i = 0; i < mLlGoodsContainer.getChildCount(); i++) {
            View row = mLlGoodsContainer.getChildAt(i);
            if (((TextView) row.findViewById(R.id.et_audit_name)).getText().toString().equals("")
                    || ((TextView) row.findViewById(R.id.et_audit_number)).getText().toString().equals("")
                    || ((TextView) row.findViewById(R.id.et_audit_purpose)).getText().toString().equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重设标题的名字
     */
    private void resetTitle() {
        // Labels follow the current child order, so after deleting "物品2" of three rows the old
        // "物品3" becomes "物品2".
        for (int i = 0; i < mLlGoodsContainer.getChildCount(); i++) {
            ((TextView) mLlGoodsContainer.getChildAt(i).findViewById(R.id.tv_audit_flag)).setText("物品" + (i + 1));
        }
    }

    private void getData() {
        type = 691;
        String mName = "";
        String mNums = "";
        String mPrice = "";
        String mPurposes = "";
        String mApprovals = "";
        for (int i = 0; i < mLlGoodsContainer.getChildCount(); i++) {
            // Every row but the last gets a trailing "_" separator; rows "pen" and "ink" give
            // names "pen_ink", and the break on the last row ends the loop.
            if (i != mLlGoodsContainer.getChildCount() - 1) {
                mName += ((TextView) (mLlGoodsContainer.getChildAt(i).findViewById(R.id.et_audit_name))).getText().toString() + "_";
                mNums += ((TextView) (mLlGoodsContainer.getChildAt(i).findViewById(R.id.et_audit_number))).getText().toString() + "_";
                mPrice += ((TextView) (mLlGoodsContainer.getChildAt(i).findViewById(R.id.et_audit_price))).getText().toString() + "_";
                mPurposes += ((TextView) (mLlGoodsContainer.getChildAt(i).findViewById(R.id.et_audit_purpose))).getText().toString() + "_";
            } else {
                mName += ((TextView) (mLlGoodsContainer.getChildAt(i).findViewById(R.id.et_audit_name))).getText().toString();
                mNums += ((TextView) (mLlGoodsContainer.getChildAt(i).findViewById(R.id.et_audit_number))).getText().toString();
                mPrice += ((TextView) (mLlGoodsContainer.getChildAt(i).findViewById(R.id.et_audit_price))).getText().toString();
                mPurposes += ((TextView) (mLlGoodsContainer.getChildAt(i).findViewById(R.id.et_audit_purpose))).getText().toString();
                break;
            }
        }
        // Builds "1:idA_2:idB" from the selected approvers; with no selection the string stays
        // empty, which fails the submit check.
        if (checkedList != null) {
            for (int i = 0; i < checkedList.size(); i++) {
                if (i == checkedList.size() - 1) {
                    mApprovals += (i + 1) + ":" + checkedList.get(i).userid;
                    break;
                } else {
                    mApprovals += (i + 1) + ":" + checkedList.get(i).userid + "_";
                }
            }
        }
        // Fields line up by position across names, nums, moneys and purposes, so the n-th segment
        // of each string describes the same row.
        map.put("userId", userId);
        map.put("approvals", mApprovals);
        map.put("type", type);
        map.put("depId", depId);
        map.put("names", mName);
        map.put("nums", mNums);
        map.put("moneys", mPrice);
        map.put("purposes", mPurposes);
    }

    /**
     * 选择审批人
     */
    private void addApprover() {
        Intent intent = new Intent(AuditProGoodsActivity.this, AddSharerActivity.class);
        Bundle bundle = new Bundle();
        // Hands the current selection to the picker; it is null until an approver has been chosen
        // once.
        bundle.putSerializable("CHECKED", checkedList);
        bundle.putString("current_user_id", userId);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUSET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUSET) {
            if (resultCode == RESULT_OK) {
                // Replaces the previous selection as a whole: existing approver views are cleared
                // before the new list is shown.
                checker = (List<OrgaManaBean.UsersEntity>) intent.getExtras().getSerializable("data");
                mShowPerson.removeAllViews();
                showSharePeople(checker);
                // On the first selection peopleId begins as null, so the concatenation yields
                // "null_<id>…" and substring(5) drops those first five characters.
                if (peopleId != null) {
                    peopleId = peopleId.substring(5);
                }
            }
        }

    }

    /**
     * 显示抄送人
     *
     * @param checker
     */
    private void showSharePeople(List<OrgaManaBean.UsersEntity> checker) {
        // The cast requires the picker to return an ArrayList, or a ClassCastException is thrown
        // here.
        checkedList = (ArrayList<OrgaManaBean.UsersEntity>) checker;
        for (int i = 0; i < checker.size(); i++) {
            View shareView = View.inflate(this, R.layout.item_share_scroll, null);
            TextView tv_share_scroll = (TextView) shareView.findViewById(R.id.tv_share_scroll);
            ImageView iv_member_item = (ImageView) shareView.findViewById(R.id.iv_member_item);
            tv_share_scroll.setText(checker.get(i).realname);
            BitmapUtils bitmapUtils = new BitmapUtils(this);
            // The avatar URL is the server prefix followed by the user's photo path.
            bitmapUtils.display(iv_member_item, "http://www.app-server.example/" + checker.get(i).photo);
            peopleId = peopleId + "_" + checker.get(i).userid;
            mShowPerson.addView(shareView);
        }
    }

    /**
     * Copies the eight form values from map into a JSON body and enqueues a POST; the result
     * arrives asynchronously through the listeners below.
     */
    public void addDataByUrl(Map<String, Object> map) {
        try {
            requestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("userId", map.get("userId"));
            params.put("approvals", map.get("approvals"));
            params.put("type", map.get("type"));
            params.put("depId", map.get("depId"));
            params.put("names", map.get("names"));
            params.put("nums", map.get("nums"));
            params.put("moneys", map.get("moneys"));
            params.put("purposes", map.get("purposes"));
            Log.e(TAG, "params======" + params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, "http://www.app-server.example/api/apply/addApply", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        Log.e(TAG, resp.getString("msg"));
                        // processData runs only if the response carries a "msg" key, because
                        // getString throws JSONException first otherwise.
                        processData(resp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("request failed!");
                    // Network or HTTP errors are reported to the user as a failed submission.
                    handler.sendEmptyMessage(ADD_FAILED);
                }
            });
            // The queue runs the request on its own threads; this method returns immediately after
            // enqueuing.
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }

    }

    /**
     * Maps the response onto RespCodeMsgBean and treats only the code "000000" as success; any
     * other code counts as failure.
     */
    private void processData(JSONObject resp) {

        respCodeMsgBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);
        Log.e(TAG, "respCodeMsgBean.respCode--------------------->" + respCodeMsgBean.respCode);

        if (respCodeMsgBean.respCode.equals("000000")) {
            handler.sendEmptyMessage(ADD_SUCCESS);
        } else {
            handler.sendEmptyMessage(ADD_FAILED);
        }
    }

    /**
     * 点击屏幕空白区域隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is examined, so a drag or lift never hides the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // The event is still dispatched normally, so the tapped view receives its click after
            // the keyboard is hidden.
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // For all other actions dispatch follows the usual Activity route: the window first, then
        // the activity's own onTouchEvent if nothing consumed it.
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * on-screen rectangle.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are strict: for a field at left 20 with width 300, right is 320, so a touch
            // at x = 320 counts as outside and hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a focused non-EditText view never triggers hiding.
        return false;
    }
}

/*
 * Collects and submits a business-trip approval request: two wheel-picker dialogs fill in start
 * and end times and recompute the day count, a picker activity returns the list of approvers, and
 * the title-bar submit button posts the form. Before each submit, getData gathers the screen's
 * values into the shared map field, and addApply checks that map before addDataByUrl turns it into
 * a JSON body for a Volley POST. The end-time picker opens only after a start time is shown.
 * Server replies reach the Handler, which shows a toast on the thread that created it and closes
 * the screen on success.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.valmefen.cloudpower.app.utils.DateUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for every clickable view itself, so each id must be registered in setListener and
 * matched in onClick.
 */
public class AuditProChuChaiActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AuditProChuChaiActivity.class.getSimpleName();
    private String userId;
    private String depId;
    private int type;
    private String mStartTime;
    private String mEndTime;
    /**
     * Holds the day count as typed or as computed from the two dates. The field accepts decimals,
     * so it stays a String.
     */
    private String mDays;
    private String mReason;
    /**
     * Set by the pickers' confirm buttons and read by addApply and the day-count calculation.
     * Stays null until a picker is confirmed.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Replaced each time a picker opens. A dialog's confirm listener reads this field when it is
     * clicked, not the instance it was built with.
     */
    private WheelMain wheelMain;
    private View mTitleLeftRl;
    private TextView mTitleRight;
    private TextView mTvCenter;
    private ImageView mIvAdd;

    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private ImageView mIvStartTime;
    private ImageView mIvEndTime;
    private RelativeLayout mRlStartTime;
    private RelativeLayout mRlEndTime;

    private EditText mEtDays;
    private EditText mEtReason;
    private String mTitle;
    private String mType;
    private RespCodeMsgBean respCodeMsgBean;
    private LinearLayout mShowPerson;
    private String peopleId;
    /**
     * The approver list last returned by the picker activity. showSharePeople also stores it as
     * checkedList.
     */
    private List<OrgaManaBean.UsersEntity> checker;
    private RequestQueue requestQueue;
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private final static int REQUSET = 0;
    /**
     * Sent to the approver picker as "CHECKED" and joined into the approvals string in getData.
     */
    private ArrayList<OrgaManaBean.UsersEntity> checkedList;
    private String mApprovals = "";
    /**
     * Reused across submits. getData overwrites all eight keys each time, so no stale entries from
     * an earlier attempt remain.
     */
    private Map<String, Object> map = new HashMap<>();
    public static final int ADD_SUCCESS = 1;
    public static final int ADD_FAILED = -1;

    /**
     * Created while the activity is built, so it handles messages on that thread. This lets the
     * network callbacks show toasts and finish the activity there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success the screen closes. On failure it stays open so the user can change
                // the form and submit again.
                case ADD_SUCCESS:
                    ToastUtils.showShort(AuditProChuChaiActivity.this, "添加申请成功");
                    AuditProChuChaiActivity.this.finish();
                    break;
                case ADD_FAILED:
                    ToastUtils.showShort(AuditProChuChaiActivity.this, "添加申请失败");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_pro_chuchai);
        // The screen title comes from the launching intent's "name" extra.
        mTitle = getIntent().getStringExtra("name");
        initView();
        setListener();
    }

    private void initView() {
        // userId and depId stay null if no user info is loaded. They are then sent as null in the
        // request.
        if (MainActivity.userInfo != null) {
            userId = MainActivity.userInfo.clId;
            depId = MainActivity.userInfo.depId;
        }
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTvCenter = (TextView) findViewById(R.id.tv_center_title);
        mTvCenter.setText(mTitle);
        mTitleRight = ((TextView) findViewById(R.id.title_right_tv));
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setText("提交");
        mShowPerson = (LinearLayout) findViewById(R.id.ll_audit_show_person);
        mIvAdd = (ImageView) findViewById(R.id.iv_audit_add);
        mTvStartTime = ((TextView) findViewById(R.id.tv_audit_starttime));
        mTvEndTime = ((TextView) findViewById(R.id.tv_audit_endtime));
        mIvStartTime = ((ImageView) findViewById(R.id.iv_audit_starttime));
        mIvEndTime = ((ImageView) findViewById(R.id.iv_audit_endtime));
        mRlStartTime = ((RelativeLayout) findViewById(R.id.rl_audit_starttime));
        mRlEndTime = ((RelativeLayout) findViewById(R.id.rl_audit_endtime));

        mEtDays = ((EditText) findViewById(R.id.et_audit_numofdays));
        mEtReason = ((EditText) findViewById(R.id.et_audit_reason));

        // The first argument disallows a sign and the second allows a decimal point, so values
        // like 1.5 can be typed.
        mEtDays.setKeyListener(new DigitsKeyListener(false, true));
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);

        mRlStartTime.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mIvStartTime.setOnClickListener(this);
        mRlEndTime.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mIvEndTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;

            case R.id.title_right_tv:

                addApply();

                break;

            case R.id.iv_audit_add:

                addApprover();
                break;

            // The row, its text and its icon all open the same start-time picker, giving the user
            // a larger touch target.
            case R.id.rl_audit_starttime:
            case R.id.tv_audit_starttime:
            case R.id.iv_audit_starttime:
                Log.e(TAG,"选择开始时间----------------------");
                showStartTimePicker();

                break;

            case R.id.iv_audit_endtime:
            case R.id.rl_audit_endtime:
            case R.id.tv_audit_endtime:
                mStartTime = mTvStartTime.getText().toString();
                Log.e(TAG,"选择结束时间----------------------" + mTvStartTime);

                // "必填" is the placeholder text shown before a start time is picked. It counts as
                // empty here, as does blank text.
                if (TextUtils.isEmpty(mStartTime) || "必填".equals(mStartTime)) {
                    ToastUtils.showShort(AuditProChuChaiActivity.this, "请先选择开始时间");
                } else {
                    showEndTimePicker();
                }
                break;

            default:
                break;
        }
    }

    /**
     * getData must run first, because the checks read the map it fills. Submission is refused if
     * begin, end, approvals or days is an empty string. It is also refused when compareDate
     * returns true for the two dates.
     */
    private void addApply() {
        getData();
        // 验证必填信息是否填写完全
        if (map.get("begin").equals("") || map.get("end").equals("") || map.get("approvals").equals("") || map.get("days").equals("")) {
            ToastUtils.showShort(AuditProChuChaiActivity.this, "信息未填完整！");
        } else if (DateUtil.compareDate(startDate, endDate)) {
            ToastUtils.showShort(AuditProChuChaiActivity.this, "结束时间不能比开始时间小！");
        } else {
            // 在子线程中发送添加申请的请求
            new Thread() {
                // Only builds and enqueues the request; the result comes back through the Volley
                // listeners and the Handler.
                @Override
                public void run() {
                    try {

                        addDataByUrl(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG,"发送添加部门请求失败");
                    }
                }
            }.start();
        }
    }

    private void getData() {
        // The request type is always 2 on this screen.
        type = 2;
        mStartTime = mTvStartTime.getText().toString();
        mEndTime = mTvEndTime.getText().toString();
        mDays = mEtDays.getText().toString();
        mReason = mEtReason.getText().toString();
        // This local hides the field of the same name. The joined string reaches the request only
        // through the map.
        String mApprovals = "";
        if (checkedList != null) {
            for (int i = 0; i < checkedList.size(); i++) {
                // Each approver gets a 1-based position prefix, and all but the last are followed
                // by "_". For example, user ids 12, 34 and 56 give "1:12_2:34_3:56". A null or
                // empty list gives "", which addApply then rejects.
                if (i == checkedList.size() - 1) {

                    mApprovals += (i + 1) + ":" + checkedList.get(i).userid;
                    break;
                }
                mApprovals += (i + 1) + ":" + checkedList.get(i).userid + "_";

            }
        }

        map.put("userId", userId);
        map.put("approvals", mApprovals);
        map.put("type", type);
        map.put("depId", depId);
        map.put("begin", mStartTime);
        map.put("end", mEndTime);
        map.put("days", mDays);
        map.put("opinion", mReason);
    }

    private void addApprover() {
        // 跳转到审批人选择界面
        Intent intent = new Intent(this, AddSharerActivity.class);
        // Sends the current selection and the current user id to the picker activity, so it can
        // start from what is already chosen.
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHECKED", checkedList);
        bundle.putString("current_user_id", userId);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUSET);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled results leave the shown approvers unchanged.
        if (requestCode == REQUSET && resultCode == RESULT_OK) {
            Bundle bun = data.getExtras();
            // The returned "data" list replaces the previous selection as a whole, so the old
            // chips are removed before the new list is drawn.
            checker = (List<OrgaManaBean.UsersEntity>) bun.getSerializable("data");
            // 移除之前选择的人员
            mShowPerson.removeAllViews();
            showSharePeople(checker);
            //去掉最前面的5个字符
            if (peopleId != null) {
                peopleId = peopleId.substring(5);
            }
        }
    }

    // 显示选择的人员集合
    private void showSharePeople(List<OrgaManaBean.UsersEntity> checker) {
        // The cast requires the picker to return an ArrayList. From here on, checkedList and
        // checker refer to the same list.
        checkedList = (ArrayList<OrgaManaBean.UsersEntity>) checker;
        for (int i = 0; i < checker.size(); i++) {
            // Inflates one chip per approver, showing the real name and a photo loaded
            // asynchronously from a server-relative path.
            View shareView = View.inflate(this, R.layout.item_share_scroll, null);
            TextView tv_share_scroll = (TextView) shareView.findViewById(R.id.tv_share_scroll);
            ImageView iv_member_item = (ImageView) shareView.findViewById(R.id.iv_member_item);
            tv_share_scroll.setText(checker.get(i).realname);
            new BitmapUtils(this).display(iv_member_item, "http://www.app-server.example/" + checker.get(i).photo);
            peopleId += "_" + checker.get(i).userid;
            mShowPerson.addView(shareView);
        }
    }

    /**
     * 显示开始时间选择器
     */
    private void showStartTimePicker() {
        Log.e(TAG,"显示开始时间的方法----------------------showStartTimePicker()");
        // Each time the dialog opens, it is built with a fresh view and picker.
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true, true);
        wheelMain.screenheight = screenInfo.getHeight();
        // The picker starts at the current date and time. Calendar.MONTH is 0-based, so
        // initDateTimePicker gets it that way.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, minute);
        new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker text is shown and also parsed into startDate. The day count
                        // is filled in only when an end date already exists, so picking the start
                        // first leaves it blank.
                        mTvStartTime.setText(wheelMain.getTime());
                        startDate = DateUtil.StringToDate(wheelMain.getTime());
                        if (endDate != null) {
                            mEtDays.setText(DateUtil.calculateIntervalDays(startDate, endDate) + "");
                        }

                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 显示结束时间选择器
     */
    private void showEndTimePicker() {
        // Built the same way as the start picker, also seeded with the current time rather than
        // the chosen start time.
        Log.e(TAG,"显示结束时间的方法----------------------showEndTimePicker()");

        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true, true);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, minute);
        new AlertDialog.Builder(this)
                .setTitle("选择时间")
                .setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTvEndTime.setText(wheelMain.getTime());
                        mEndTime = wheelMain.getTime();
                        // Both dates are parsed again from text. mStartTime was read from the
                        // start field just before this dialog opened, and the day count is always
                        // recomputed.
                        startDate = DateUtil.StringToDate(mStartTime);
                        endDate = DateUtil.StringToDate(mEndTime);
                        mEtDays.setText(DateUtil.calculateIntervalDays(startDate, endDate) + "");

                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Runs on the background thread started by addApply. The JSON keys match the map keys that
     * getData fills.
     */
    public void addDataByUrl(Map<String, Object> map) {

        try {
            // 初始化请求对或响应队列
            requestQueue = VolleyUtil.getRequestQueue(this);
            // 通过JSON封装后的请求参数
            JSONObject params = new JSONObject();
            params.put("userId", map.get("userId"));
            params.put("approvals", map.get("approvals"));
            params.put("type", map.get("type"));
            params.put("depId", map.get("depId"));
            params.put("begin", map.get("begin"));
            params.put("end", map.get("end"));
            params.put("days", map.get("days"));
            params.put("opinion", map.get("opinion"));

            Log.e(TAG,"params======" + params);
            // The listeners run through Volley's response delivery. In both cases the outcome is
            // passed to the Handler as a message.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.app-server.example/api/apply/addApply", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject resp) {
                    try {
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
                    // Network or HTTP errors count as a failed add, the same as a non-success
                    // response code.
                    handler.sendEmptyMessage(ADD_FAILED);
                }
            });
            // Any exception while building the request is swallowed here, so the user then sees no
            // toast at all.
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    private void processData(JSONObject resp) {
        // The reply is parsed into RespCodeMsgBean. Only respCode "000000" counts as success; any
        // other code sends ADD_FAILED.
        respCodeMsgBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {
            handler.sendEmptyMessage(ADD_SUCCESS);
        } else {
            handler.sendEmptyMessage(ADD_FAILED);
        }
    }


    /**
     * 点击editText以外的区域隐藏键盘的方法
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN, the soft keyboard is hidden when the touch falls outside the focused
        // EditText. The touch is then dispatched normally, so the tapped view still receives it.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
            return ret;
        }
        // Other actions follow the usual activity path: the window's views first, then
        // onTouchEvent if none of them handled the event.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // on-window bounds. A null focus or a non-EditText focus returns false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // Window coordinates are compared with the event's x and y. For example, an EditText
            // at left 40, top 300, 600 wide and 120 tall covers 40 to 640 and 300 to 420. A touch
            // at (100, 350) keeps the keyboard; a touch at (100, 500) hides it.
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

}

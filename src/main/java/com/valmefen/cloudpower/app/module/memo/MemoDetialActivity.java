/*
 * Shows one reminder's details. The reminder id comes from the launching intent, and onCreate
 * binds the views before starting a Volley GET whose JSON response fills the screen. The parsed
 * response is kept in memoDetial and the sharer list in sharerList. The edit action in onClick
 * reads both again to hand the reminder to CreateMemoActivity. The edit action is shown for an
 * unexpired reminder and hidden for an expired one or on a network error.
 */
package com.valmefen.cloudpower.app.module.memo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.SelectMemoDetialBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.firmset.view.SlipButton;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description:显示提醒详情
 */

public class MemoDetialActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MemoDetialActivity.class.getSimpleName();
    private LinearLayout title_left_back;
    private TextView title_center_tv;
    private TextView title_right_tv;
    private ImageView title_right_add;
    private TextView tv_title_detial;
    private TextView tv_disc_detial;
    private TextView tv_memo_isGuoQi;
    private TextView tv_memo_date;
    private LinearLayout ll_detial_share;
    private MainActivity mainActivity;
    private RequestQueue requestQueue;
    /**
     * Reminder id read from the "reminderid" intent extra and sent as the rid query parameter.
     */
    private String rid;
    /**
     * Last parsed response; it stays null until a response arrives and is set back to null when
     * the body cannot be parsed.
     */
    private SelectMemoDetialBean memoDetial;
    /**
     * Sharers of the reminder, taken from the response and passed on as a Serializable to the edit
     * screen.
     */
    private ArrayList<OrgaManaBean.UsersEntity> sharerList;
    private SlipButton fivemin_remind;
    private SlipButton thirtymin_remind;
    private TextView creatName;
    /**
     * Bundle keys shared with CreateMemoActivity for handing over a reminder to edit.
     */
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String ISEDIT = "isEdit";
    public static final String DID = "id";
    public static final String REMINDTIME = "remindtime";
    public static final String SHARELIST = "sharelist";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_detial);
        // initView must run first: the response callback started by initData writes into these
        // views, and setListener attaches to views found there.
        initView();
        initData();
        setListener();
    }

    private void initData() {
        rid = getIntent().getStringExtra("reminderid");
        getData();

    }

    private void getData() {
        requestQueue = VolleyUtil.getRequestQueue(this);
        // The query combines the reminder id with the current user id held in MainActivity.clld.
        String selectDetialUrl = "http://www.memoserver.example/api/reminder/getReminder?rid=" + rid + "&uid=" + MainActivity.clld;

        Log.e("TAG", "orgaDetailsUrl=" + selectDetialUrl);
        // Volley delivers both callbacks on the main thread, so they can update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, selectDetialUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response=====sx");
                Log.e("TAG", "response=====" + response);
                processData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG,"网络连接异常！");
                // On network failure the edit action is hidden, since no reminder was loaded for
                // it to copy.
                title_right_tv.setVisibility(View.GONE);
                ToastUtils.showShort(MemoDetialActivity.this, "网络连接异常！");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers ask for a JSON reply; this GET sends no body.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the JSON response and fills the detail screen; nothing is shown when parsing fails or
     * respCode is not "000000". It sets the status, time, title, content, the two reminder
     * switches and the creator name, then adds one row per sharer.
     */
    private void processData(String response) {
        Gson gson = new Gson();
        try {
            memoDetial = gson.fromJson(response, SelectMemoDetialBean.class);
        } catch (JsonParseException e) {
            memoDetial = null;
        }
        if (memoDetial != null && "000000".equals(memoDetial.respCode)) {
            // An isTerminate of "1" shows the edit action and the not-expired label in green; any
            // other value hides editing and shows the expired label in red.
            if (memoDetial.reminder.isTerminate.equals("1")) {
                title_right_tv.setVisibility(View.VISIBLE);
                title_right_tv.setText("编辑");
                tv_memo_isGuoQi.setText("未过期");
                tv_memo_isGuoQi.setTextColor(Color.GREEN);
            } else {
                title_right_tv.setVisibility(View.GONE);
                tv_memo_isGuoQi.setText("已过期");
                tv_memo_isGuoQi.setTextColor(Color.RED);
            }
            tv_memo_date.setText(memoDetial.reminder.remindTime);
            title_center_tv.setText(memoDetial.reminder.title);
            tv_title_detial.setText(memoDetial.reminder.title);
            tv_disc_detial.setText(memoDetial.reminder.content);
            // A flag of 1 means on, and any other value leaves the switch off. For example,
            // shortFlag 1 with longFlag 0 turns on only fivemin_remind.
            if (memoDetial.reminder.shortFlag == 1) {
                fivemin_remind.setChecked(true);
            } else {
                fivemin_remind.setChecked(false);
            }

            if (memoDetial.reminder.longFlag == 1) {
                thirtymin_remind.setChecked(true);
            } else {
                thirtymin_remind.setChecked(false);
            }
            // A missing creator name shows as empty text.
            if (memoDetial.reminder.createUserName != null) {
                creatName.setText(memoDetial.reminder.createUserName);
            } else {
                creatName.setText("");
            }
            // The list is cast to ArrayList so that onClick can put it into the bundle as a
            // Serializable.
            sharerList = (ArrayList<OrgaManaBean.UsersEntity>) memoDetial.reminder.userList;

            // Each sharer gets its own inflated row, appended to ll_detial_share in list order.
            for (int ii = 0; ii < sharerList.size(); ii++) {



                View view = View.inflate(this, R.layout.item_share_scroll, null);
                TextView tv_share_scroll = (TextView) view.findViewById(R.id.tv_share_scroll);
                ImageView iv_member_item = (ImageView) view.findViewById(R.id.iv_member_item);
                ImageView iv_lebel = (ImageView) view.findViewById(R.id.iv_lebel);
                BitmapUtils bitmapUtils = new BitmapUtils(this);
                // The photo path is made absolute against the server root after removing every
                // "_s" from it, and BitmapUtils loads the image into the avatar view.
                bitmapUtils.display(iv_member_item, "http://www.memoserver.example/" + sharerList.get(ii).photo.replaceAll("_s", ""));
                tv_share_scroll.setText(sharerList.get(ii).realname);
                // A confirm value of "1" shows the label icon; otherwise the icon keeps its layout
                // visibility.
                if (sharerList.get(ii).confirm.equals("1")) {
                    iv_lebel.setVisibility(View.VISIBLE);
                }

                ll_detial_share.addView(view);
            }
        }

    }


    /**
     * Only back and the edit text react to clicks; the switches stay disabled as set in initView.
     */
    private void setListener() {
        title_left_back.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);


    }




    private void initView() {
        title_left_back = (LinearLayout) findViewById(R.id.ll_back);
        title_left_back.setVisibility(View.VISIBLE);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("云提醒详情");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_add = (ImageView) findViewById(R.id.title_right_add_memo);
        title_right_add.setVisibility(View.GONE);
        tv_title_detial = (TextView) findViewById(R.id.tv_title_detial);
        tv_disc_detial = (TextView) findViewById(R.id.tv_disc_detial);
        tv_memo_isGuoQi = (TextView) findViewById(R.id.tv_memo_isGuoQi);
        tv_memo_date = (TextView) findViewById(R.id.tv_memo_date);
        ll_detial_share = (LinearLayout) findViewById(R.id.ll_detial_share);
        fivemin_remind = (SlipButton) findViewById(R.id.fivemin_remind_detail);
        thirtymin_remind = (SlipButton) findViewById(R.id.thirtymin_remind_detail);
        // Disabling the switches makes the reminder flags read-only on this screen.
        fivemin_remind.setEnabled(false);
        thirtymin_remind.setEnabled(false);
        creatName = (TextView) findViewById(R.id.tv_memo_creatusername);

    }

    /**
     * Back closes the screen. Edit copies the time, title, content, id and sharer list into a
     * bundle with isEdit true, then opens CreateMemoActivity. It finishes this activity, so
     * leaving the editor does not come back here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_back:
                finish();
                break;
            case R.id.title_right_tv:

                Intent intent = new Intent(this, CreateMemoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString(REMINDTIME, memoDetial.reminder.remindTime);
                bundle.putString(TITLE, memoDetial.reminder.title);
                bundle.putString(CONTENT, memoDetial.reminder.content);
                bundle.putString(DID, memoDetial.reminder.id);
                bundle.putBoolean(ISEDIT, true);
                bundle.putSerializable(SHARELIST, sharerList);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;

        }
    }

}

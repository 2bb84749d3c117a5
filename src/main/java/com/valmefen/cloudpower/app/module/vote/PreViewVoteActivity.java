/*
 * Shows a read-only preview of a new vote built from Intent extras and, on save, posts it to the
 * vote server. onCreate binds the views, then initData reads the theme, option count, option
 * texts, selected members, multi-select and show-result flags and the deadline. It draws one row
 * per option and per member and builds the underscore-joined choices and peopleId strings that
 * post later sends. A success response returns to CreateVoteActivity and closes this screen, while
 * the back area just closes it.
 */
package com.valmefen.cloudpower.app.module.vote;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预览投票页面
 */
public class PreViewVoteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = PreViewVoteActivity.class.getSimpleName();
    private LinearLayout ll_back;
    private TextView title_right_tv;
    private Intent intent;
    private String theme;
    private String endTime;
    /**
     * Number of options; option i (1-based) is read from the extra "xuanxiang" + i. It is 0 when
     * the extra is absent, which leaves no option rows.
     */
    private int count;
    /**
     * Underscore-joined user ids of the selected members, built in initData and sent as "users";
     * stays null when no member list was passed.
     */
    private String peopleId;
    private LinearLayout ll_preview_add;
    private LinearLayout ll_add_member;
    private List<OrgaManaBean.UsersEntity> checkedList;
    private TextView tv_is_more_select;
    private TextView tv_show_end;
    private TextView tv_end_time;
    private TextView tv_vote_theme;
    private ImageView title_left_rl_back;
    /**
     * 0 draws checkbox icons and is shown as 是 in the multi-select row; 1 draws radio icons and is
     * shown as 否; the value is sent unchanged as "choice".
     */
    private int moreCheck;
    /**
     * Defaults to 1 when the extra is missing; 1 is shown as 是 in the show-result row, anything
     * else as 否.
     */
    private int isLook;
    /**
     * Options joined as "index:text" with underscores, e.g. texts A, B, C give "1:A_2:B_3:C"; null
     * until the first option is appended.
     */
    private String choices;

    private MainActivity mainActivity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_view_vote);
        // initView must run first so the TextViews and containers that initData fills have already
        // been found.
        initView();
        initData();
    }

    private void initView() {
        ll_preview_add = (LinearLayout) findViewById(R.id.ll_preview_add);
        ll_add_member = (LinearLayout) findViewById(R.id.ll_add_member);
        tv_is_more_select = (TextView) findViewById(R.id.tv_is_more_select);
        tv_show_end = (TextView) findViewById(R.id.tv_show_end);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_vote_theme = (TextView) findViewById(R.id.tv_vote_theme);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        TextView tvCenterTitle = (TextView) findViewById(R.id.title_center_tv);
        tvCenterTitle.setText("预览");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setText("保存");
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);

    }

    private void initData() {
        intent = getIntent();
        theme = intent.getStringExtra("theme");
        count = intent.getIntExtra("count", 0);
        // A null result (no member list passed) skips the member loop below, leaving peopleId
        // null.
        checkedList = (List<OrgaManaBean.UsersEntity>) intent.getExtras().getSerializable("CHECKEDMEM");
        moreCheck = intent.getIntExtra("moreCheck", 0);
        isLook = intent.getIntExtra("isLook", 1);
        endTime = intent.getStringExtra("endTime");
        tv_vote_theme.setText(theme);
        Log.e(TAG, "ASDFASD" + moreCheck);
        for (int i = 1; i <= count; i++) {
            View view = View.inflate(this, R.layout.item_preview_vote, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_preView_vote);
            TextView tv = (TextView) view.findViewById(R.id.tv_preView_vote);
            if (moreCheck == 0) {
                iv.setImageResource(R.drawable.checkbox_more);
            } else {
                iv.setImageResource(R.drawable.radio_only);
            }
            Log.e("TAG", "intent.getStringExtra(\"xuanxiang\"+i)" + intent.getStringExtra("xuanxiang" + i));
            String checkCon = i + ":" + intent.getStringExtra("xuanxiang" + i);
            // The first option starts the string, so no leading underscore appears; later ones are
            // prefixed with "_".
            if (choices == null) {
                choices = checkCon;
            } else {
                choices += "_" + checkCon;
            }

            tv.setText(checkCon);
            ll_preview_add.addView(view);
        }
        if (checkedList != null) {
            for (int i = 0; i < checkedList.size(); i++) {
                View shareView = View.inflate(this, R.layout.item_share_scroll, null);
                TextView tv_share_scroll = (TextView) shareView.findViewById(R.id.tv_share_scroll);
                ImageView iv_member_item = (ImageView) shareView.findViewById(R.id.iv_member_item);

                tv_share_scroll.setText(checkedList.get(i).realname);
                BitmapUtils bitmapUtils = new BitmapUtils(this);
                // Photo paths are made absolute against the server root after every "_s" is
                // removed, e.g. "img/a_s.jpg" becomes "img/a.jpg"; each row gets its own
                // BitmapUtils.
                bitmapUtils.display(iv_member_item, "http://www.vote-server.example/" + checkedList.get(i).photo.replaceAll("_s", ""));

                if (peopleId == null) {
                    peopleId = checkedList.get(i).userid;
                } else {
                    peopleId += "_" + checkedList.get(i).userid;
                }
                ll_add_member.addView(shareView);
            }

        }
        if (moreCheck == 1) {
            tv_is_more_select.setText("否");
        } else {
            tv_is_more_select.setText("是");
        }
        if (isLook == 1) {
            tv_show_end.setText("是");
        } else {
            tv_show_end.setText("否");
        }
        tv_end_time.setText(endTime);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                // Saving only sends the request; the screen stays open until a success response
                // arrives.
                post();
                break;
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 根据参数调取post请求
     */
    private void post() {
        try {
            //1.创建RequestQueue对象
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("userId", mainActivity.clld);
            params.put("title", theme);
            params.put("content", "");
            params.put("isShown", isLook);
            params.put("choice", moreCheck);
            // The deadline gets a seconds field appended, so a value ending in hours and minutes
            // is sent ending in ":00".
            params.put("deadline", endTime + ":00");
            // If no option or member was added, choices or peopleId is null, and org.json's put
            // removes that key, so the body then omits names or users.
            params.put("names", choices);
            params.put("users", peopleId);
            Log.e("TAG", "afsdfa" + params);
            //2.创建自定义JsonObjectRequest对象
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.vote-server.example/api/vote/addVote", params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        Log.e("TAG", resp.getString("msg"));
                        proData(resp);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                    // A network or HTTP failure only shows a toast; the preview remains so the
                    // user can tap save again.
                    ToastUtils.showShort(PreViewVoteActivity.this, "保存失败，请检查网络后重试");
                }
            });
            //3.把自定义的JsonObjectRequest对象添加进RequestQueue中
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {

        }
    }

    private void proData(JSONObject resp) {
        Gson gson = new Gson();
        RespCodeMsgBean respBean = gson.fromJson(resp.toString(), RespCodeMsgBean.class);
        // Only respCode "000000" counts as success; any other code is just logged and the user
        // stays on this screen.
        if (respBean.respCode.equals("000000")) {
            Log.e(TAG, respBean.respCode + ":" + respBean.msg);
            Intent intent = new Intent();
            intent.setClass(this, CreateVoteActivity.class);
            // CLEAR_TOP closes the activities stacked above an existing CreateVoteActivity instead
            // of adding a second one, and finish then removes this preview.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            Log.e(TAG, respBean.respCode + ":" + respBean.msg);
        }
    }

}

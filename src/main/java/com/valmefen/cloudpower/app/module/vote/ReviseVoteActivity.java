/*
 * Loads an existing vote by its id, shows it read-only in the same layout as the creation preview,
 * and lets the user change its deadline, delete it or save it back. initData builds the getVote
 * URL from the voteId extra and getData fetches it; proccData copies the returned vote into the
 * fields, draws option and member rows and builds the choices and peopleId strings. The deadline
 * row opens a wheel picker that overwrites endTime. Save sends all fields with PUT to editVote,
 * and the delete button asks for confirmation before a DELETE to delVote. Because post reads
 * fields filled by proccData, a save before the load succeeds sends them unset.
 */
package com.valmefen.cloudpower.app.module.vote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.VoteBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.utils.ScreenInfo;
import com.valmefen.cloudpower.app.module.audit.view.WheelMain;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviseVoteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ReviseVoteActivity.class.getSimpleName();
    private LinearLayout ll_back;
    private TextView title_right_tv;
    private Intent intent;
    private String theme;
    private String endTime;
    private int count;
    private String peopleId;
    private LinearLayout ll_preview_add;
    private LinearLayout ll_add_member;
    /**
     * Members returned by the server; their clId values are joined into peopleId.
     */
    private List<VoteBean.Parterner> checkedList;
    private TextView tv_is_more_select;
    private TextView tv_show_end;
    private TextView tv_end_time;
    private TextView tv_vote_theme;
    private ImageView title_left_rl_back;
    private int moreCheck;
    private int isLook;
    /**
     * Same "index:text" underscore-joined format as when creating, built here from the server's
     * option names.
     */
    private String choices;
    private String voteId;

    private MainActivity mainActivity;
    private Button btn_deletevote;
    private RelativeLayout rl_revisetime;
    /**
     * List position passed by the caller, -1 if absent; handed back unchanged in the delete
     * result.
     */
    private int position;
    private int deleteFlag;
    private String content;
    private String userName;
    private VoteBean.Vote vote;
    /**
     * ballot and flag are sent in the edit request with the value 1, since no code in this class
     * changes either.
     */
    private int ballot = 1;

    WheelMain wheelMain;
    private static final int REVISEVOTESUC = 0x01fc;
    private int flag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_vote);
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
        btn_deletevote = (Button) findViewById(R.id.btn_delvote);
        btn_deletevote.setOnClickListener(this);
        rl_revisetime = (RelativeLayout) findViewById(R.id.rl_revise_deadtime);
        rl_revisetime.setOnClickListener(this);

    }

    private void initData() {
        intent = getIntent();
        voteId = intent.getStringExtra("voteId");
        position = intent.getIntExtra("position", -1);
        // getData replaces any spaces in this URL with %20 before sending it.
        String url = "http://www.vote-server.example/api/vote/getVote" + "?vid=" + voteId;
        Log.e(TAG, "url++++++++++++++++++" + url);
        getData(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_revise_deadtime:
                // Only the deadline can be changed on this screen; every other value keeps what
                // the server returned.
                showStartTimePicker();
                break;
            case R.id.btn_delvote:
                // Deletion runs only after the confirm button; 取消 has no listener and just closes
                // the dialog.
                new AlertDialog.Builder(this).setTitle("提示").setMessage("是否确认删除该投票？").
                        setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                del(voteId);
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.title_right_tv:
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
     * 获取投票详情
     */
    private void getData(String url) {
        final RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);
        // Only spaces are encoded, e.g. an id "a b" becomes "a%20b".
        String departDetailsUrl = url.replaceAll(" ", "%20");
        Log.e("TAG", "departDetailsUrl=" + departDetailsUrl);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, departDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "response=====" + response);
                        proccData(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ToastUtils.showShort(ReviseVoteActivity.this, "网络连接异常");
            }
        }) {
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

    private void proccData(String response) {
        Gson gson = new Gson();
        RespCodeMsgBean bean = gson.fromJson(response, RespCodeMsgBean.class);
        // Fields and rows are filled only on respCode "000000"; any other code leaves the screen
        // empty without a message.
        if (bean.respCode.equals("000000")) {
            vote = bean.vote;
            theme = vote.title;
            tv_vote_theme.setText(vote.title);
            // choice 0 means checkbox icons and 是 in the multi-select row, matching the creation
            // preview.
            moreCheck = vote.choice;
            isLook = vote.isShown;
            content = vote.content;
            checkedList = vote.parternerlist;
            // count is taken from the option list size, so option i maps to vote.options.get(i -
            // 1).
            count = vote.options.size();
            endTime = vote.deadlineTime;
            userName = vote.userName;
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
                // Numbering restarts at 1 from the server order, e.g. options named A and B give
                // choices "1:A_2:B".
                String checkCon = i + ":" + vote.options.get(i - 1).name;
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

                    tv_share_scroll.setText(checkedList.get(i).username);
                    BitmapUtils bitmapUtils = new BitmapUtils(this);
                    // Same photo URL rule as the preview: every "_s" is removed and the path is
                    // appended to the server root.
                    bitmapUtils.display(iv_member_item, "http://www.vote-server.example/" + checkedList.get(i).photo.replaceAll("_s", ""));

                    if (peopleId == null) {
                        // Ids are joined with underscores, e.g. clIds 7 and 9 give "7_9", which
                        // post sends as users.
                        peopleId = checkedList.get(i).clId;
                    } else {
                        peopleId += "_" + checkedList.get(i).clId;
                    }
                    ll_add_member.addView(shareView);
                }

            }
            if (moreCheck == 0) {
                tv_is_more_select.setText("是");
            } else {
                tv_is_more_select.setText("否");
            }
            if (isLook == 1) {
                tv_show_end.setText("是");
            } else {
                tv_show_end.setText("否");
            }
            tv_end_time.setText(endTime);
        }

    }

    /**
     * 显示截止时间选择器
     */

    private void showStartTimePicker() {
        Log.e("TAG", "显示开始时间的方法----------------------showStartTimePicker()");
        // The picker is built fresh on each tap and starts at the current time, not at the loaded
        // deadline.
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(this);
        wheelMain = new WheelMain(timepickerview, true, true);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed to initDateTimePicker as is.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, minute);


        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming writes the picker's time to both the label and endTime, so the next
                // save sends it; cancelling keeps the old deadline.
                tv_end_time.setText(wheelMain.getTime());
                endTime = wheelMain.getTime();

            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 删除投票
     */
    private void del(String id) {
        final RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);
        // The vote id is sent in the query string of a DELETE request with no body.
        String departDetailsUrl = "http://www.vote-server.example/api/vote/delVote" + "?id=" + id;
        departDetailsUrl = departDetailsUrl.replaceAll(" ", "%20");
        Log.e("TAG", "departDetailsUrl=" + departDetailsUrl);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.DELETE, departDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "response=====" + response);
                        procData(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ToastUtils.showShort(ReviseVoteActivity.this, "网络连接异常");
            }
        }) {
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

    private void procData(String response) {
        Gson gson = new Gson();
        VoteBean bean = gson.fromJson(response, VoteBean.class);
        // Delete replies are parsed as VoteBean and only "000000" counts as success; any other
        // code is only logged.
        if (bean.respCode.equals("000000")) {
            ToastUtils.showShort(ReviseVoteActivity.this, "删除投票成功！");
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("deleteFlag", 1);
            // Result code 3501 carries the received position and deleteFlag 1 back to the activity
            // that started this one for a result.
            setResult(3501, intent);
            finish();
            Log.e(TAG, bean.respCode + ":" + bean.msg);
        } else {
            Log.e(TAG, bean.respCode + ":" + bean.msg);
        }
    }

    /**
     * 根据参数调取put请求
     */
    private void post() {
        try {
            //1.创建RequestQueue对象
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("id", voteId);
            params.put("userId", mainActivity.clld);
            params.put("title", theme);
            params.put("content", content);
            params.put("isShown", isLook);
            params.put("choice", moreCheck);
            // endTime is sent with ":00" appended, whether it came from the server or from the
            // picker.
            params.put("deadline", endTime + ":00");
            params.put("names", choices);
            params.put("users", peopleId);
            params.put("ballot", ballot);
            params.put("flag", flag);
            params.put("userName", userName);
            Log.e(TAG, "afsdfa" + params);
            //2.创建自定义JsonObjectRequest对象
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, "http://www.vote-server.example/api/vote/editVote", params, new Response.Listener<JSONObject>() {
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
                    // A failed save only shows a toast; the loaded values stay on screen for
                    // another try.
                    ToastUtils.showShort(ReviseVoteActivity.this, "网络连接异常");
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
        if (respBean.respCode.equals("000000")) {
            Log.e(TAG, respBean.respCode + ":" + respBean.msg);
           // Success opens VoteMainActivity with no intent flags and closes this screen; a failure
           // code is only logged.
           startActivity(new Intent(ReviseVoteActivity.this, VoteMainActivity.class));
            finish();
        } else {
            Log.e(TAG, respBean.respCode + ":" + respBean.msg);
        }
    }

}

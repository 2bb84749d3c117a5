/*
 * Loads one vote by id, shows its title, author, deadline, options and comments, and lets the user
 * add a comment. onCreate binds the views first, then reads the launch extras and sends a GET
 * whose callback fills the screen. A successful comment POST appends a locally built Comment to
 * the same list the adapter reads, so the list and the count change without reloading. Leaving
 * through the back row or the back key returns pagerNum, position and the comment list with result
 * code 2501. vote and comms stay null until a load succeeds.
 */
package com.valmefen.cloudpower.app.module.vote;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.Comment;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.VoteBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.DateFormatUtil;
import com.valmefen.cloudpower.app.utils.DateUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is filled in two stages: initView binds widgets, then the GET callback sets vote
 * and comms, which the comment adapter and the send path depend on.
 */
public class VotePinLunActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VotePinLunActivity";

    private LinearLayout ll_back;

    private TextView tv_item_theme;
    private TextView tv_item_member;
    private TextView tv_item_time;
    private TextView tv_item_pinglun_num;
    private LinearLayout ll_add_vote;
    private ImageView iv_pinglun;
    private EditText et_detial_pinglun;
    private Button btn_send_pinglun;

    private ListView lv_detial_pinglun;
    private ProgressBar pb_loading;
    private RelativeLayout contentBtnVote;

    /**
     * Vote id from the "ID" extra; it goes into the query string of the GET as vid.
     */
    private String id;
    private RequestQueue requestQueue;
    private NumberFormat PercentFormat;
    private MyAdapter adapter;
    /**
     * Set from comms.size() after a comment is appended.
     */
    private int size;

    private TextView title_center_tv;
    private ImageView title_left_rl_back;

    /**
     * Null until procData sees a successful response; post() refuses to send while it is null.
     */
    private VoteBean.Vote vote;
    /**
     * Same list object as vote.comments. The adapter reads it, processData appends to it, and it
     * is returned to the caller as the "commentCount" extra.
     */
    private List<Comment> comms;
    /**
     * Text of the last comment the server accepted. It is copied into the new Comment in
     * processData.
     */
    private String postedContent;

    private MainActivity mainActivity;
    /**
     * pagerNum and position are only carried through: read from the launch intent (default 0) and
     * put back into the result intent.
     */
    private int pagerNum;
    private int position;

    private static final int ADDCOMMENTSUC = 405;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_pin_lun);

        // Views must be bound before initData, because the response handler writes into them.
        initView();
        initData();
    }


    private void initData() {
        PercentFormat = NumberFormat.getPercentInstance();
        Intent intent = getIntent();
        id = intent.getStringExtra("ID");

        pagerNum=intent.getIntExtra("pagerNum",0);
        position=intent.getIntExtra("position",0);

        getData();
    }

    private void getData() {
        requestQueue = VolleyUtil.getRequestQueue(VotePinLunActivity.this);

        String url = "https://www.votes.example/api/vote/getVote?vid=" + id;

        // Only spaces are escaped; an id of "a b" gives "...getVote?vid=a%20b". Other characters
        // are sent as they are.
        url=url.replaceAll(" ", "%20");
        Log.e("TAG", "departDetailsUrl=" + url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "response=====" + response);
                        procData(response);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        ToastUtils.showShort(VotePinLunActivity.this, "网络连接异常");
                    }
                }) {
            // Adds JSON Accept and Content-Type headers to the GET, which has no body.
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


    /**
     * Gson maps the body onto RespCodeMsgBean. Only respCode "000000" updates the screen; any
     * other code leaves the loading bar visible and does nothing else.
     */
    private void procData(String response) {

        RespCodeMsgBean bean = new Gson().fromJson(response, RespCodeMsgBean.class);
        if (bean.respCode.equals("000000")) {
            pb_loading.setVisibility(View.GONE);

            vote = bean.vote;

            Log.e("TAG", "vote.title=" + vote.title);
            tv_item_theme.setText(vote.title);
            title_center_tv.setText(vote.title);
            tv_item_member.setText(vote.userName);
            // Replacing a missing list with an empty one makes the count show "0", and lets later
            // comments be appended.
            if (vote.comments == null)
                vote.comments = new ArrayList<Comment>();
            tv_item_pinglun_num.setText(vote.comments.size() + "");

            Date now = new Date();
            Date deadline = DateUtil.StringToDate(vote.deadlineTime);
            // 比较截止时间，如果大于截止时间，显示已过期，否则显示剩余时间
            if (DateUtil.compareDate(now, deadline))
                tv_item_time.setText("已过期");
            else
                tv_item_time.setText(DateUtil.getRemainTime(deadline));

            Log.e("TAG", "vote=" + vote.title);
            Log.e("TAG", "vote=" + vote.title);
            Log.e("TAG", "vote.options.size(=" + vote.options.size());
            // Inflates one read-only row per option into ll_add_vote; the rb and cb choice widgets
            // are hidden, so nothing here can be voted on.
            for (int i = 0; i < vote.options.size(); i++) {
                Log.e("TAG", "vote=" + vote.title);
                View view = View.inflate(this, R.layout.item_progress, null);
                view.findViewById(R.id.rb).setVisibility(View.GONE);
                view.findViewById(R.id.cb).setVisibility(View.GONE);
                TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                TextView tv_vote_num = (TextView) view.findViewById(R.id.tv_vote_num);
                ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);

                tv_desc.setText(vote.options.get(i).name);
                Log.e("TAG", "vote=" + vote.title);
                // When isShown is 1, each bar's max is the option's totalNumber and its progress
                // is the option's own number. For example, number 3 with totalNumber 12 shows "3票"
                // and a quarter-filled bar. Otherwise the count and bar are hidden.
                if (vote.isShown == 1) {
                    tv_vote_num.setText(vote.options.get(i).number + "票");
                    pb.setMax(vote.options.get(i).totalNumber);
                    pb.setProgress(vote.options.get(i).number);
                } else {//不显示结果
                    tv_vote_num.setVisibility(View.GONE);
                    pb.setVisibility(View.GONE);
                }
                ll_add_vote.addView(view);
            }

            // comms now refers to vote.comments, which was made non-null above, so the adapter is
            // always created on a successful load.
            comms = vote.comments;
            if (comms != null) {
                adapter = new MyAdapter();
                lv_detial_pinglun.setAdapter(adapter);
            }
        }
    }


    /**
     * Reads comms directly on each call, so after any change to that list, notifyDataSetChanged
     * must be called for the ListView to see it.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return comms.size();
        }

        @Override
        public Object getItem(int position) {
            return comms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows cannot be selected or clicked.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when no recycled view is offered. Its three TextViews are
            // cached in a ViewHolder stored as the view tag, so recycled rows skip findViewById.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(VotePinLunActivity.this, R.layout.item_praise_comment, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                viewHolder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
                viewHolder.tv_pinglun_member = (TextView) convertView.findViewById(R.id.tv_pinglun_member);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            viewHolder.tv_comment.setText(comms.get(position).comment);
            // The stored time string is rendered through DateFormatUtil.getDate, both for comments
            // from the server and for ones appended locally.
            viewHolder.tv_comment_time.setText(DateFormatUtil.getDate(comms.get(position).time));
            viewHolder.tv_pinglun_member.setText(comms.get(position).userName);
            return convertView;
        }
    }

    /**
     * Static, so it holds no reference to the activity. It only caches the views of one comment
     * row.
     */
    static class ViewHolder {
        public TextView tv_comment;
        public TextView tv_comment_time;
        public TextView tv_pinglun_member;
    }


    /**
     * Looks up every widget and registers this activity as the click listener for the back row,
     * the comment icon and the send button. The rl_contantbtnvote area is hidden.
     */
    private void initView() {
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setVisibility(View.VISIBLE);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        tv_item_theme = (TextView) findViewById(R.id.tv_item_theme);
        tv_item_member = (TextView) findViewById(R.id.tv_item_member);
        tv_item_time = (TextView) findViewById(R.id.tv_item_time);
        tv_item_pinglun_num = (TextView) findViewById(R.id.tv_item_pinglun_num);
        ll_add_vote = (LinearLayout) findViewById(R.id.ll_add_vote);
        iv_pinglun = (ImageView) findViewById(R.id.iv_pinglun);
        iv_pinglun.setOnClickListener(this);
        et_detial_pinglun = (EditText) findViewById(R.id.et_detial_pinglun);
        btn_send_pinglun = (Button) findViewById(R.id.btn_send_pinglun);
        btn_send_pinglun.setOnClickListener(this);
        lv_detial_pinglun = (ListView) findViewById(R.id.lv_detial_pinglun);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        contentBtnVote = (RelativeLayout) findViewById(R.id.rl_contantbtnvote);
        contentBtnVote.setVisibility(View.GONE);
    }

    /**
     * Handles the back row, the send button and the comment icon; other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                Intent intent =new Intent();
                intent.putExtra("pagerNum",pagerNum);
                Log.e(TAG,"pagerNum+++++++++++++"+pagerNum);
                intent.putExtra("position",position);
                // The list itself is passed under "commentCount", not a number. It is cast to
                // Serializable, and it is null if the vote never loaded.
                intent.putExtra("commentCount",(Serializable) comms);
                // The same code 2501 and the same extras are set in onKeyDown, so both ways out
                // return the same result.
                setResult(2501,intent);
                finish();
                break;

            case R.id.btn_send_pinglun:
                // Only an exactly empty field is rejected, with a toast; text made only of spaces
                // is still sent.
                if (et_detial_pinglun.getText().toString().equals("")) {
                    ToastUtils.showShort(VotePinLunActivity.this, "评论信息为空！");
                } else {
                    // post() only queues the request, so the keyboard is hidden at once, before
                    // any reply arrives.
                    post();
                    hideKey();
                }
                break;

            case R.id.iv_pinglun:
                getKey();
                break;

            default:
                break;
        }
    }

    /**
     * Sends a JSON body holding belongId (the loaded vote's id) and comment (the current input) to
     * the addComment endpoint. The result is handled in the listener on the main thread.
     */
    private void post() {
        if (vote == null) {
            ToastUtils.showShort(VotePinLunActivity.this, "投票信息未加载！");
            return;
        }
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(VotePinLunActivity.this);

            JSONObject params = new JSONObject();
            params.put("belongId", vote.id);
            // The text is captured at send time, so later typing does not change the comment that
            // gets appended.
            final String text = et_detial_pinglun.getText().toString();
            params.put("comment", text);

            JsonObjectRequest jsonObjectRequest =
                    new JsonObjectRequest(Request.Method.POST, "https://www.votes.example/api/vote/addComment", params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // If the reply has no "msg", getString throws, and the
                                        // catch below skips both postedContent and processData.
                                        Log.e("TAG", response.getString("msg"));
                                        postedContent = text;
                                        processData(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure it only prints; the input text is kept and the list is
                            // unchanged.
                            System.out.println("request failed!");
                        }
                    });
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the new comment locally from the posted text, the current time as yyyy-MM-dd
     * HH:mm:ss, and the user fields held by MainActivity.
     */
    private void processData(JSONObject response) {
        // The success path depends on vote having loaded: comms, adapter and the count view were
        // all set by procData.
        RespCodeMsgBean codeBean = new Gson().fromJson(response.toString(), RespCodeMsgBean.class);
        if (codeBean.respCode.equals("000000")) {
            ToastUtils.show(VotePinLunActivity.this, codeBean.msg, Toast.LENGTH_SHORT);

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式

            // The commenter's fields come from static fields on MainActivity, not from the server
            // reply.
            String clld = MainActivity.clld;
            // The text captured when the comment was posted is used; the input is cleared only
            // after the list is refreshed.
            String content = postedContent;
            String time = df.format(new Date()).toString();
            String useUserName = MainActivity.useUserName;
            // The first constructor argument is an empty string; the rest are the static clld, the
            // posted text, the local timestamp and the user name.
            Comment comment = new Comment("", clld, content, time, useUserName);
            comms.add(comment);
            Log.e("TAG", "comms.size()=" + comms.size());
            // The post-increment runs after the value is read, so the count shows the new length.
            // For example, 3 comments plus this one displays "4".
            size = comms.size();
            tv_item_pinglun_num.setText(size++ + "");

            // The adapter is notified first, then the input is cleared, as the earlier comment
            // requires.
            adapter.notifyDataSetChanged();
            et_detial_pinglun.setText("");

        } else {
            ToastUtils.show(VotePinLunActivity.this, codeBean.msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Forces the soft keyboard to toggle, without focusing the input field first.
     */
    private void getKey() {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Hides the keyboard through the input field's window token. Flags of 0 hide it whether it was
     * opened implicitly or by force.
     */
    private void hideKey() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_detial_pinglun.getWindowToken(), 0);
    }

    /**
     * For the back key, sets the same 2501 result as the back row, then passes the event on so the
     * default back handling closes the screen. Other keys go straight to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent =new Intent();
            intent.putExtra("pagerNum",pagerNum);
            Log.e(TAG,"pagerNum+++++++++++++"+pagerNum);
            intent.putExtra("position",position);
            intent.putExtra("commentCount",(Serializable) comms);
            setResult(2501,intent);

        }
        return super.onKeyDown(keyCode,event);
    }


}

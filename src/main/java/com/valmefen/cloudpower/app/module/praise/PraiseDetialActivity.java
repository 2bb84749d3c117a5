/*
 * Shows one person's praise profile, passed in through the launching Intent, and lists that
 * person's comments for the selected tab: like (clType 1) or dislike (clType 0). initData fills
 * the header views and calls get, which builds a comment query from the user id, clType and the
 * TYPE extra and passes it to getData. The Volley reply goes through processData(String) into a
 * MyAdapter that reads the shared comms list. A tab click sets clType and reloads the list. The
 * send button posts the typed comment with the current clType, and on success
 * processData(JSONObject) raises the matching counter and reloads.
 */
package com.valmefen.cloudpower.app.module.praise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.PraiseBean;
import com.valmefen.cloudpower.app.bean.PraisePingLunBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.DateFormatUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PraiseDetialActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_detial_praise_name;
    private TextView tv_detial_praise_gender;
    private TextView tv_detial_praise_zan_count;
    private TextView tv_detial_praise_cai_count;
    private TextView tv_detial_praise_deptName;
    private TextView tv_praise_position;


    private ImageView iv_detial_praise_zan;
    private ImageView iv_detial_praise_cai;

    private TextView tv_zan;
    private TextView tv_cai;


    private View zan_xian;
    private View cai_xian;


    private CircleImageView iv_detial_pinglun_touxiang;
    /**
     * Read from the TYPE string extra and sent unchanged as the peoid query parameter on every
     * comment fetch.
     */
    private String type;
    /**
     * Person being shown; its userId goes into both the comment query and the posted praise.
     */
    private PraiseBean.User user;

    /**
     * Reassigned from VolleyUtil on every getData call, so it refers to the queue of the latest
     * fetch.
     */
    private RequestQueue requestQueue;
    private LinearLayout ll_zan;
    private LinearLayout ll_cai;
    //点赞 踩  1:赞，0:踩
    private int clType = 1;
    private ListView lv_detial_praise;
    /**
     * Comments for the current tab, replaced on each successful fetch; MyAdapter reads this field
     * directly rather than keeping its own list.
     */
    private List<PraisePingLunBean.COmment> comms;
    public EditText et_detial_pinglun;
    public Button btn_send_pinglun;
    private LinearLayout ll_back;
    private TextView title_center_tv;
    private boolean iscai;

    private MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_detial);
        // initView must run first, because initData writes into the views it looks up and
        // setListener attaches clicks to them.
        initView();
        initData();
        setListener();
    }

    private void setListener() {
        ll_zan.setOnClickListener(this);
        ll_cai.setOnClickListener(this);
        iv_detial_praise_zan.setOnClickListener(this);
        iv_detial_praise_cai.setOnClickListener(this);
        btn_send_pinglun.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        type = intent.getStringExtra("TYPE");
        // user must be present in the extras, since every following line dereferences it.
        user = (PraiseBean.User) bundle.getSerializable("USER");

        tv_detial_praise_name.setText(user.name);
        tv_detial_praise_gender.setText(user.gender);
        tv_detial_praise_zan_count.setText(user.praiseNum);
        tv_detial_praise_cai_count.setText(user.noNum);
        tv_detial_praise_deptName.setText(user.deptName);
        tv_praise_position.setText(user.position);
        // Every "_s" in the photo path is removed before the path is appended to the server base
        // address, so "head/p12_s.jpg" becomes "head/p12.jpg".
        new BitmapUtils(this).display(iv_detial_pinglun_touxiang, "http://www.cloud.example/" + user.photo.replaceAll("_s", ""));
        get();
    }

    /**
     * Fetches comments for whichever tab clType currently selects; called at startup and again
     * after a successful post.
     */
    private void get() {
        String url = "http://www.cloud.example/api/praise/getComments?uid=" + user.userId + "&type="
                + clType + "&peoid=" + type;
        getData(url);
    }

    private void getData(String url) {
        requestQueue = VolleyUtil.getRequestQueue(this);
        // Only spaces are percent-encoded; other characters in the user id or TYPE value pass
        // through unchanged.
        String s = url.replaceAll(" ", "%20");
        Log.e("TAG", "departDetailsUrl=" + s);
        // On success the body goes to processData(String); on any Volley error only a toast is
        // shown and the current rows stay.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, s, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(PraiseDetialActivity.this, "网络连接异常");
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

    private void processData(String response) {
        PraisePingLunBean bean = new Gson().fromJson(response, PraisePingLunBean.class);
        // Rows are replaced only when respCode equals "000000" and comments is non-null; any other
        // reply leaves the previous adapter and rows in place.
        if (bean.respCode.equals("000000")) {
            comms = bean.comments;
            if (comms != null) {
                // A fresh adapter per successful fetch makes the ListView rebind to the newly
                // assigned comms.
                lv_detial_praise.setAdapter(new MyAdapter());
            }
        }
    }

    private void initView() {
        tv_detial_praise_name = (TextView) findViewById(R.id.tv_detial_praise_name);
        tv_detial_praise_gender = (TextView) findViewById(R.id.tv_detial_praise_gender);
        tv_detial_praise_zan_count = (TextView) findViewById(R.id.tv_detial_praise_zan_count);
        tv_detial_praise_cai_count = (TextView) findViewById(R.id.tv_detial_praise_cai_count);
        tv_detial_praise_deptName = (TextView) findViewById(R.id.tv_detial_praise_deptName);
        tv_praise_position = (TextView) findViewById(R.id.tv_praise_position);


        tv_zan = (TextView) findViewById(R.id.tv_zan);
        tv_cai = (TextView) findViewById(R.id.tv_cai);

        iv_detial_praise_zan = (ImageView) findViewById(R.id.iv_detial_praise_zan);
        iv_detial_praise_cai = (ImageView) findViewById(R.id.iv_detial_praise_cai);

        zan_xian = findViewById(R.id.zan_xian);
        cai_xian = findViewById(R.id.cai_xian);

        iv_detial_pinglun_touxiang = (CircleImageView) findViewById(R.id.iv_detial_pinglun_touxiang);
        ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
        ll_cai = (LinearLayout) findViewById(R.id.ll_cai);

        lv_detial_praise = (ListView) findViewById(R.id.lv_detial_praise);

        et_detial_pinglun = (EditText) findViewById(R.id.et_detial_pinglun);
        btn_send_pinglun = (Button) findViewById(R.id.btn_send_pinglun);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        // The title bar's centre text is hidden on this screen.
        title_center_tv.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        String s;
        // The icon clicks and the layout clicks around them do the same tab switch and reload;
        // only the icon branches also call getKey. Setting clType here also decides what a later
        // post sends, so the selected tab is both the list filter and the kind of praise.
        switch (v.getId()) {
            case R.id.btn_send_pinglun:
                post();
                break;
            case R.id.iv_detial_praise_zan:
                clType = 1;
                tv_zan.setTextColor(getResources().getColor(R.color.btn_bg_color_blue));
                zan_xian.setBackgroundColor(getResources().getColor(R.color.btn_bg_color_blue));
                tv_cai.setTextColor(getResources().getColor(R.color.item_bg_gray1));
                cai_xian.setBackgroundColor(getResources().getColor(R.color.item_bg_gray1));
                // The type value is written literally instead of read from clType, though both are
                // 1 in this branch.
                s = "http://www.cloud.example/api/praise/getComments?uid=" + user.userId + "&type=1" + "&peoid=" + type;
                getData(s);
                getKey();
                break;
            case R.id.iv_detial_praise_cai:
                clType = 0;
                tv_cai.setTextColor(getResources().getColor(R.color.btn_bg_color_blue));
                cai_xian.setBackgroundColor(getResources().getColor(R.color.btn_bg_color_blue));
                tv_zan.setTextColor(getResources().getColor(R.color.item_bg_gray1));
                zan_xian.setBackgroundColor(getResources().getColor(R.color.item_bg_gray1));
                // Mirrors the like branch with type 0, and recolours the dislike tab blue and the
                // like tab gray.
                s = "http://www.cloud.example/api/praise/getComments?uid=" + user.userId + "&type=0" + "&peoid=" + type;
                getData(s);
                getKey();
                break;
            case R.id.ll_zan:
                clType = 1;

                tv_zan.setTextColor(getResources().getColor(R.color.btn_bg_color_blue));
                zan_xian.setBackgroundColor(getResources().getColor(R.color.btn_bg_color_blue));
                tv_cai.setTextColor(getResources().getColor(R.color.item_bg_gray1));
                cai_xian.setBackgroundColor(getResources().getColor(R.color.item_bg_gray1));
                s = "http://www.cloud.example/api/praise/getComments?uid=" + user.userId + "&type=1" + "&peoid=" + type;
                getData(s);
                break;
            case R.id.ll_cai:
                clType = 0;

                tv_cai.setTextColor(getResources().getColor(R.color.btn_bg_color_blue));
                cai_xian.setBackgroundColor(getResources().getColor(R.color.btn_bg_color_blue));
                tv_zan.setTextColor(getResources().getColor(R.color.item_bg_gray1));
                zan_xian.setBackgroundColor(getResources().getColor(R.color.item_bg_gray1));
                s = "http://www.cloud.example/api/praise/getComments?uid=" + user.userId + "&type=0" + "&peoid=" + type;
                getData(s);

                break;
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the soft keyboard with HIDE_NOT_ALWAYS, so depending on its current state it may
     * open rather than close.
     */
    private void getKey() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sends the typed comment as a praise of kind clType, from the id held in MainActivity.clld to
     * the shown user. The text is sent as entered, even if empty.
     */
    private void post() {
        try {
            //创建volley的请求队列
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            //创建请求参数
            JSONObject params = new JSONObject();
            params.put("clOperUserid", MainActivity.clld);
            params.put("clPraiseUserid", user.userId);
            params.put("clType", clType);
            params.put("comment", et_detial_pinglun.getText().toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.cloud.example/api/praise/addPraise",
                    params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        Log.e("TAG", resp.getString("msg"));
                        // The JSONObject overload of processData handles post replies; the String
                        // overload handles comment lists.
                        processData(resp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                    ToastUtils.showShort(PraiseDetialActivity.this, "网络连接异常");
                }
            });

            //将请求对象添加到volley的请求队列
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    /**
     * On success it clears the input, shows the server message, adds one to the on-screen counter
     * for the kind just posted and refetches the current tab. On failure it only shows the
     * message.
     */
    private void processData(JSONObject resp) {
        RespCodeMsgBean codeBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);
        if (codeBean.respCode.equals("000000")) {
            et_detial_pinglun.setText("");
            ToastUtils.show(this, codeBean.msg, Toast.LENGTH_SHORT);
            if (clType == 1) {
                // The new count is derived from the displayed text, not re-read from the server,
                // so "12" becomes "13". That text must therefore be a plain integer.
                tv_detial_praise_zan_count.setText(String.valueOf(Integer.parseInt(tv_detial_praise_zan_count.getText().toString()) + 1));
            } else if (clType == 0) {
                tv_detial_praise_cai_count.setText(String.valueOf(Integer.parseInt(tv_detial_praise_cai_count.getText().toString()) + 1));
            }
            get();
        } else {
            ToastUtils.show(this, codeBean.msg, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Keeps a row's three TextViews in the row's tag, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tv_comment;
        public TextView tv_comment_time;
        public TextView tv_pinglun_member;
    }

    /**
     * Reads the activity's comms field on every call, so it must be attached only once comms is
     * non-null.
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

            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(PraiseDetialActivity.this, R.layout.item_praise_comment, null);
                holder = new ViewHolder();
                holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                holder.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
                holder.tv_pinglun_member = (TextView) convertView.findViewById(R.id.tv_pinglun_member);
                // The member label is hidden once, when the row is created, and recycled rows keep
                // it hidden.
                holder.tv_pinglun_member.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_comment.setText(comms.get(position).comment);
            // The raw time value is formatted through DateFormatUtil.getDate before it is shown.
            holder.tv_comment_time.setText(DateFormatUtil.getDate(comms.get(position).time));
            return convertView;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks the keyboard. The event still goes through the normal Activity
        // dispatch afterwards, so the touched view also receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions skip the Activity's own dispatch and go straight to the window, falling
        // back to onTouchEvent when no view consumes them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window rectangle. The bounds are strict, so a touch exactly on an edge counts as outside.
     * For example, an EditText at (20, 800) sized 600x100 spans x 20..620 and y 800..900, so a
     * touch at (300, 500) lies above it and returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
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

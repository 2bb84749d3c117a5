/*
 * Shows the detail of one attendance record and lets a user whose role field is "1" mark an
 * abnormal record as normal. onCreate reads the record and the person from the intent extras, then
 * runs initView, setData and setListener in that order. setData fills the text and calls
 * modifyShowEffect, which turns fields red when they fall outside the shared sign configuration. A
 * tap on the button runs setSignNormal, which posts a Volley request, and proData parses the
 * reply. On success proData greys every field and hides the button, which is the same look
 * modifyShowEffect gives a normal record.
 */
package com.valmefen.cloudpower.app.module.sign.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.LoginResponseValueBean;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.SignRecordUserBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.utils.CalendarUtil;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.HashMap;
import java.util.Map;

public class ExcDetailCardActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ExcDetailCardActivity.class.getSimpleName();
    private View mTitleLeftRl;
    private TextView mTitleCenter;
    private TextView mName;
    private TextView mSignDate;
    private TextView mSignInTime;
    private TextView mSignInPlace;
    private TextView mSignOutTime;
    private TextView mSignOutPlace;
    private TextView mSignInWifi;
    private TextView mSignOutWifi;
    private ImageView mQingJia;
    private ImageView mChuChai;
    public View signExcDetailView;
    /**
     * Record passed in the "signInfo" extra; when it is null only the name row is filled and
     * setData sets no button visibility.
     */
    private SignRecordUserBean.SignsEntity signInfo;
    /**
     * Person whose record is shown; when it is absent, setData falls back to the logged-in user
     * read from saved preferences.
     */
    private OrgaManaBean.UsersEntity userInfo;
    private MainActivity mainActivity;
    private Button setNormal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_checking_sign_record);
        // Both extras are cast to these bean types, so an extra of another Serializable type
        // throws ClassCastException here.
        signInfo = (SignRecordUserBean.SignsEntity) getIntent().getSerializableExtra("signInfo");
        userInfo = (OrgaManaBean.UsersEntity) getIntent().getSerializableExtra("userInfo");
        initView();
        // setData writes into the views that initView binds, so it must run after initView.
        setData();
        setListener();
    }

    private void initView() {
        mTitleLeftRl = findViewById(R.id.title_left_rl);//可点返回键rl
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mName = (TextView) findViewById(R.id.tv_sign_record_item_name);
        mSignDate = (TextView) findViewById(R.id.tv_sign_record_item_time);
        mSignInTime = (TextView) findViewById(R.id.tv_sign_record_item_qiandaotime);
        mSignInPlace = (TextView) findViewById(R.id.tv_sign_record_item_qiandaoplace);
        mSignOutTime = (TextView) findViewById(R.id.tv_sign_record_item_qiantuitime);
        mSignOutPlace = (TextView) findViewById(R.id.tv_sign_record_item_qiantuiplace);
        mSignInWifi = (TextView) findViewById(R.id.tv_sign_record_item_qiandaowifi);
        mSignOutWifi = (TextView) findViewById(R.id.tv_sign_record_item_qiantuiwifi);
        mQingJia = (ImageView) findViewById(R.id.iv_sign_record_item_qingjia);
        mChuChai = (ImageView) findViewById(R.id.iv_sign_record_item_chuchai);
        setNormal = (Button) findViewById(R.id.btn_setNormal);
        //不显示请假、出差标志
        mQingJia.setVisibility(View.GONE);
        mChuChai.setVisibility(View.GONE);
    }

    private void setData() {
        LoginResponseValueBean loginResponseValue = (LoginResponseValueBean) SPUtils.readObject(this, "LOGINRESPONSEVALUE");
        Log.e(TAG, "userinfo=============" + userInfo);
        // The passed-in person's realname wins; the saved login user's name is used only when no
        // person was passed, and neither leaves the name unset.
        if (userInfo != null) {
            mName.setText(userInfo.realname);
        } else if (loginResponseValue != null && loginResponseValue.user != null) {
            mName.setText(loginResponseValue.user.useUserName);
        }
        if (signInfo != null) {
            //非空处理
            if (signInfo.signIn != null) {
                // Expects text such as "yyyy-MM-dd HH:mm:ss": the first ten characters split on
                // "-" give year, month and day for the title, and month and day for the date row.
                // Shorter text throws StringIndexOutOfBoundsException, which nothing here catches.
                String[] signInDate = signInfo.signIn.substring(0, 10).split("-");
                mTitleCenter.setText(signInDate[0] + "年" + signInDate[1] + "月" + signInDate[2] + "日");
                mSignDate.setText(signInDate[1] + "月" + signInDate[2] + "日");
                // Everything from index 11 on, after the separator at index 10, so "HH:mm:ss" is
                // shown in full.
                mSignInTime.setText(signInfo.signIn.substring(11));
            }
            // Runs after the time was set, so a record with neither Wi-Fi nor address shows the
            // not-signed-in label in red even when signIn holds a time.
            if (signInfo.inWifi == null && signInfo.inAddress == null) {
                mSignInTime.setText("未签到");
                mSignInTime.setTextColor(getResources().getColor(R.color.red));
            }
            mSignInWifi.setText(signInfo.inWifi);
            mSignInPlace.setText(signInfo.inAddress);
            if (signInfo.signOut != null) {
                mSignOutTime.setText(signInfo.signOut.substring(11));
            }
            // Same rule for sign-out: with no Wi-Fi and no address, the label replaces any
            // sign-out time.
            if (signInfo.outWifi == null && signInfo.outAddress == null) {
                mSignOutTime.setText("未签退");
                mSignOutTime.setTextColor(getResources().getColor(R.color.red));
            }
            mSignOutWifi.setText(signInfo.outWifi);
            mSignOutPlace.setText(signInfo.outAddress);
            //签到签退宽容范围
            modifyShowEffect();
            // errorFlag 1 is treated as normal here and in modifyShowEffect, so the button to
            // reset the record is hidden.
            if (1 == signInfo.errorFlag) {
                setNormal.setVisibility(View.GONE);
            } else {
                //是否为管理员权限显示设置为正常按钮
                String account = MainActivity.userInfo.clRol;
                if (account.equals("1")) {
                    setNormal.setVisibility(View.VISIBLE);
                } else {
                    setNormal.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mQingJia.setOnClickListener(this);
        mChuChai.setOnClickListener(this);
        setNormal.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_setNormal:
                setSignNormal(signInfo.id);
                break;
            case R.id.title_left_rl:
                finish();
                break;
        }
    }

    /**
     * 修改默认高偏离并显示
     */
    private void modifyShowEffect() {
        // Static config shared through MainActivity. When it is null, every field goes grey and
        // the button is hidden, whatever errorFlag holds.
        LoginResponseValueBean.SignConfigEntity config = MainActivity.signConfig;
        //打卡异常
        if (config != null && signInfo.errorFlag != 1) {
            // Only values strictly above 70 turn red; exactly 70 keeps its colour.
            if (signInfo.inDistance > 70) {
                mSignInPlace.setTextColor(Color.RED);
            }
            if (signInfo.outDistance > 70) {
                mSignOutPlace.setTextColor(Color.RED);
            }
            // A Wi-Fi name that differs from the single configured value turns red. A null record
            // value is left as it is.
            if (signInfo.inWifi != null && !signInfo.inWifi.equals(config.wifi)) {
                mSignInWifi.setTextColor(Color.RED);
            }
            if (signInfo.outWifi != null && !signInfo.outWifi.equals(config.wifi)) {
                mSignOutWifi.setTextColor(Color.RED);
            }
            // substring(11, 16) takes the "HH:mm" part. The actual time is passed first and the
            // configured in-time second; for sign-out the order is reversed, with the configured
            // out-time first. A true result turns the time red.
            if (signInfo.signIn != null && CalendarUtil.compareTime(signInfo.signIn.substring(11, 16), config.inTime)) {
                mSignInTime.setTextColor(Color.RED);
            }
            if (signInfo.signOut != null && CalendarUtil.compareTime(config.outTime, signInfo.signOut.substring(11, 16))) {
                mSignOutTime.setTextColor(Color.RED);
            }
        }
        //打卡正常
        else {
            // Normal look: every field grey and the button hidden. proData applies the same look
            // after a successful reset.
            setNormal.setVisibility(View.GONE);
            mSignInPlace.setTextColor(Color.GRAY);
            mSignOutPlace.setTextColor(Color.GRAY);
            mSignInWifi.setTextColor(Color.GRAY);
            mSignOutWifi.setTextColor(Color.GRAY);
            mSignInTime.setTextColor(Color.GRAY);
            mSignOutTime.setTextColor(Color.GRAY);
        }
    }

    /**
     * 设置正常签到
     *
     * @param id 签到ID
     */
    private void setSignNormal(String id) {
        try {
            //获取通讯请求队列
            RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);
            //声明通讯方法
            int method = Request.Method.POST;
            //获取通讯URL,"signId"替换成用户响应的ID
            String url = "http://www.attendance-service.example/api/sign/signId/normal".replace("signId", id);
            Log.e(TAG, "url===============" + url);
            //声明通讯请求对象
            StringRequest stringRequest = new StringRequest(method, url,
                    new Response.Listener<String>() {//响应成功的回调
                        @Override
                        public void onResponse(String response) {
                            proData(response);//处理返回数据
                        }
                    }, new Response.ErrorListener() {//响应失败的回调
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Volley delivers this callback on the main thread, so the toast can be shown
                    // directly.
                    ToastUtils.showShort(ExcDetailCardActivity.this, "网络连接异常" + error.toString());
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
            //启动通讯请求
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理返回数据
     *
     * @param response 服务器返回的JSON
     */
    private void proData(String response) {
        try {
            Gson gson = new Gson();
            // Success is only a respCode of "000000". Unparseable text or a null respCode throws,
            // and the catch reports it as a parse error.
            RespCodeMsgBean respCodeMsgBean = gson.fromJson(response, RespCodeMsgBean.class);
            if (respCodeMsgBean.respCode.equals("000000")) {//若返回数据code=000000，解析数据
                Log.e(TAG, "成功了" + respCodeMsgBean.respCode + ":" + respCodeMsgBean.msg);
                // Only the views change; signInfo keeps its old errorFlag in memory.
                setNormal.setVisibility(View.GONE);
                mSignInPlace.setTextColor(Color.GRAY);
                mSignOutPlace.setTextColor(Color.GRAY);
                mSignInWifi.setTextColor(Color.GRAY);
                mSignOutWifi.setTextColor(Color.GRAY);
                mSignInTime.setTextColor(Color.GRAY);
                mSignOutTime.setTextColor(Color.GRAY);
            } else {
                // The server message is shown and the button stays visible, so the request can be
                // sent again.
                ToastUtils.showShort(this, respCodeMsgBean.msg);
                Log.e(TAG, respCodeMsgBean.respCode + ":" + respCodeMsgBean.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(this, "数据解析异常");
        }
    }
}

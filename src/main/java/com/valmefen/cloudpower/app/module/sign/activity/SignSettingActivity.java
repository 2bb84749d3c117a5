/*
 * Shows a company's attendance settings: it fetches the configuration as JSON over HTTP, fills
 * five text views from it, and lets the user open an editing screen with those values. The fetch
 * starts in initView and again on each onResume and onRestart, so the screen is reloaded whenever
 * it comes back to the front. The response is parsed into signConfig, and then a message to the
 * handler runs setData and then getData. setData writes the views, and getData copies the views'
 * text into signSettingMap. The right title button passes that map to SignSettingEditActivity.
 */
package com.valmefen.cloudpower.app.module.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.SignConfigBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.LogUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SignSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SignSettingActivity.class.getSimpleName();
    private View mTitleLeftRl;
    private TextView mTitleCenter;
    private TextView mTvWorkDay;
    private TextView mTvOfficeHours;
    private TextView mTvClosingTime;
    private TextView mTvWifi;
    private TextView mTvSwitchSignPlace;
    private TextView mTitleRightTv;
    private RequestQueue requestQueue;
    private String uid;
    private String clFrCompanyid;
    private String signConfigUrl;

    /**
     * Message codes passed from processData to the handler; success fills the views, failure only
     * shows a toast.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;
    private SignConfigBean signConfigBean;
    /**
     * Holds the last parsed configuration; setData and getData read it, so it must be assigned
     * before the success message is sent.
     */
    private SignConfigBean.ConfigEntity signConfig;
    private String mWorkDay;
    private String mOfficeHours;
    private String mClosingTime;
    private String mWifi;
    private String mSwitchSignPlace;
    /**
     * Keys here must match what SignSettingEditActivity reads from the "signSettingMap" extra.
     */
    private Map<String, String> signSettingMap = new HashMap<>();
    private MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before the content view is set, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_setting);
        initView();
        setListener();
    }

    private void initView() {
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText("考勤设置");
        mTvWorkDay = (TextView) findViewById(R.id.tv_sign_setting_workday);
        mTvOfficeHours = (TextView) findViewById(R.id.tv_sign_setting_officehours);
        mTvClosingTime = (TextView) findViewById(R.id.tv_sign_setting_closingtime);
        mTvWifi = (TextView) findViewById(R.id.tv_sign_setting_wifi);
        mTvSwitchSignPlace = (TextView) findViewById(R.id.tv_sign_setting_switchsignplace);

        //联网请求数据
        requestDataFromUrl();

    }

    /**
     * The worker thread only builds the request and adds it to the queue; the result arrives later
     * through the Volley listeners, not on this thread.
     */
    private void requestDataFromUrl() {
        new Thread() {
            @Override
            public void run() {
                requestDataByUrl();
            }
        }.start();
    }

    private void requestDataByUrl() {
        requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
        uid = MainActivity.clld;
        clFrCompanyid = MainActivity.clFrCompanyid;
        // The company id goes into cid and the user id into uid, both taken from static fields of
        // MainActivity and appended without encoding.
        signConfigUrl = "http://www.signcloud.example/api/sign/getSignConfig?cid=" + clFrCompanyid + "&uid=" + uid;

        Log.e(TAG, "signConfigUrl=========>" + signConfigUrl);

        // A failed request only logs and shows a toast, so the views keep whatever they showed
        // before.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, signConfigUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常！！！");
                ToastUtils.showShort(SignSettingActivity.this, "网络连接异常！");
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

    //解析数据
    private void processData(String response) {

        signConfigBean = new Gson().fromJson(response, SignConfigBean.class);
        // Only the code "000000" counts as success; any other code shows a toast and sends
        // REQUST_FAILED.
        if (signConfigBean.respCode.equals("000000")) {
            LogUtils.e("tag", "signConfigBean.respCode=====" + signConfigBean.respCode);

            //提取考勤配置
            signConfig = signConfigBean.config;

            // Goes through the handler so that view updates happen in handleMessage, after
            // signConfig has already been set on the line above.
            handler.sendEmptyMessage(REQUST_SUCCESS);

            LogUtils.e(TAG, "signConfig=======>" + signConfig.toString());

        } else {
            LogUtils.e(TAG, "signConfigBean.respCode=====" + signConfigBean.respCode);
            ToastUtils.showShort(this, "请求数据失败");
            handler.sendEmptyMessage(REQUST_FAILED);

        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUST_FAILED:
                    //数据解析失败
                    ToastUtils.showShort(SignSettingActivity.this, "数据解析失败！");
                    break;
                case REQUST_SUCCESS:
                    // setData must run before getData, because getData reads back the text that
                    // setData just put into the views.
                    setData();
                    getData();
                    break;
            }
        }
    };

    private void setData() {
        Log.e(TAG, "setData()--------------------------->");
        if (signConfig != null) {
            //设置其他数据...
            String workday = "";
            // weekdays is a list of day numbers joined by underscores, with 0 meaning Sunday; for
            // example "1_3_0" becomes "周一,周三,周日".
            String[] workDays = signConfig.weekdays.split("_");
            Log.e(TAG, "workDays------>" + workDays.toString());

            for (int i = 0; i < workDays.length; i++) {
                // A token outside 0 to 6 adds no day name but still gets a comma, so "1_9" gives
                // "周一,".
                if (workDays[i].equals("1")) {
                    workday = workday + "周一";
                } else if (workDays[i].equals("2")) {
                    workday = workday + "周二";
                } else if (workDays[i].equals("3")) {
                    workday = workday + "周三";
                } else if (workDays[i].equals("4")) {
                    workday = workday + "周四";
                } else if (workDays[i].equals("5")) {
                    workday = workday + "周五";
                } else if (workDays[i].equals("6")) {
                    workday = workday + "周六";
                } else if (workDays[i].equals("0")) {
                    workday = workday + "周日";
                }
                // A comma goes after every entry except the last, so a single token such as "5"
                // gives "周五" with no separator.
                if (i == workDays.length - 1) {
                    workday = workday + "";
                } else {
                    workday = workday + ",";
                }
            }
            Log.e(TAG, "workDayString------>" + workday.toString());
            mTvWorkDay.setText(workday);
            // Start time, end time, Wi-Fi and address are shown exactly as the server sent them,
            // with no formatting.
            mTvOfficeHours.setText(signConfig.inTime);
            mTvClosingTime.setText(signConfig.outTime);
            mTvWifi.setText(signConfig.wifi);
            mTvSwitchSignPlace.setText(signConfig.address);
            Log.e(TAG, "signConfig.name-------------------------------------------->" + signConfig.name);

            Log.e(TAG, "signConfig.address-------------------------------------------->" + signConfig.address);

            Log.e(TAG, "signConfig.location-------------------------------------------->" + signConfig.location);

            Log.e(TAG, "signConfig.distance-------------------------------------------->" + signConfig.distance);


        }
    }

    /**
     * Takes a snapshot of the displayed values for the edit screen; the workday entry holds the
     * Chinese day names built in setData, not the raw underscore list.
     */
    private void getData() {
        mWorkDay = mTvWorkDay.getText().toString();
        mOfficeHours = mTvOfficeHours.getText().toString();
        mClosingTime = mTvClosingTime.getText().toString();
        mWifi = mTvWifi.getText().toString();
        mSwitchSignPlace = mTvSwitchSignPlace.getText().toString();

        signSettingMap.put("mWorkDay", mWorkDay);
        signSettingMap.put("mOfficeHours", mOfficeHours);
        signSettingMap.put("mClosingTime", mClosingTime);
        signSettingMap.put("mWifi", mWifi);
        signSettingMap.put("mSwitchSignPlace", mSwitchSignPlace);
        // name, address and location come straight from signConfig rather than from the views;
        // location and name are never shown on this screen.
        signSettingMap.put("name", signConfig.name);
        signSettingMap.put("address", signConfig.address);
        signSettingMap.put("location", signConfig.location);

    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
            case R.id.title_right_tv:
                //跳转到考勤设置编辑页
                Intent intent = new Intent(SignSettingActivity.this, SignSettingEditActivity.class);
                // The HashMap is passed as a Serializable extra, so the edit screen gets its own
                // copy and not a live reference to this map.
                intent.putExtra("signSettingMap", (Serializable) signSettingMap);
                startActivity(intent);

                break;
            default:
                break;

        }
    }

    /**
     * On first launch both initView, through onCreate, and onResume start a fetch; coming back to
     * the screen runs onRestart and then onResume, so each path starts two requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()------------------>");

        //联网请求数据
        requestDataFromUrl();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "onRestart()------------------>");
        //联网请求数据
        requestDataFromUrl();
    }
}

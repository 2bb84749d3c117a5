/*
 * Lets the user edit an attendance sign-in configuration and send it to a server. onCreate reads a
 * map of the current values from the launching intent and shows them in the form. Tapping a row
 * opens WorkDayActivity, a map screen or a time-wheel dialog, and each result is written back into
 * its view. Pressing Done copies the views into modifiedSignConfig through getData and checks that
 * every required value is non-empty. modifySignConfig then starts a thread that enqueues a Volley
 * PUT, and the parsed response posts a Handler message that shows a toast and closes the screen.
 * Back, from the title bar or the hardware key, asks for confirmation before closing.
 */
package com.valmefen.cloudpower.app.module.sign.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.audit.view.WheelMain;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.amap.BasicMapActivity;
import com.valmefen.cloudpower.app.module.sign.utils.ScreenInfo;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤设置编辑页面
 */
public class SignSettingEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SignSettingEditActivity.class.getSimpleName();
    /**
     * Replaced in onCreate by the caller's map; setData reads the keys mWorkDay, mOfficeHours,
     * mClosingTime, mWifi, mSwitchSignPlace, name, address and location from it.
     */
    private Map<String, String> signSettingMap = new HashMap<>();
    /**
     * Rebuilt by getData on every Done press. mWorkDay holds the encoded day string, and the other
     * four keys hold the raw view text.
     */
    private Map<String, String> modifiedSignConfig = new HashMap<>();
    private TextView mTitleRightTv;
    private View mTitleLeftRl;
    private TextView mTitleCenter;
    private TextView mTvWorkDay;
    private TextView mTvOfficeHours;
    private TextView mTvClosingTime;
    private EditText mEtWifi;
    private TextView mTvSwitchSignPlace;
    private View mRlSwitchSignPlace;
    private RelativeLayout mRlWorkDay;
    private RelativeLayout mRlOfficeHours;
    private RelativeLayout mRlClosingTime;
    private WheelMain wheelMain;
    private String mWorkDay;
    private String mOfficeHours;
    private String mClosingTime;
    private String mWifi;
    private String mSwitchSignPlace;
    private MainActivity mainActivity;
    private RequestQueue requestQueue;
    private static final int OPERATION_FAIL = -1;
    private static final int OPERATION_SUCCESS = 1;
    /**
     * Receives the status posted by processResponce. Both cases show a toast and then finish, so
     * the screen closes whether the server accepts or rejects the change.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATION_FAIL:
                    ToastUtils.showShort(SignSettingEditActivity.this, "签到配置信息更改失败！");
                    finish();
                    break;
                case OPERATION_SUCCESS:
                    ToastUtils.showShort(SignSettingEditActivity.this, "签到配置信息更改成功！");
                    finish();
                    break;
            }
        }
    };
    /**
     * Holds the label string returned by WorkDayActivity. getData reads the view text, not this
     * field, so the view is what counts.
     */
    private String selectedWorkDay = "";
    /**
     * Seeded from the intent map keys "name" and "address" and replaced by a map result. These are
     * sent as name and address, and Done needs at least one of them non-empty.
     */
    private String selectedPlaceTitle = "";
    private String selectedPlaceSnippet = "";
    private String selectedPlaceLongitude = "";
    private String selectedPlaceLatitude = "";
    /**
     * Holds "longitude,latitude" text, seeded from the intent map and rebuilt from a map result.
     * Done refuses to send while it is empty.
     */
    private String location = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the title bar must be requested before setContentView adds content, otherwise
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_setting_edit);
        //接收传来的签到配置数据
        signSettingMap = (Map<String, String>) getIntent().getSerializableExtra("signSettingMap");
        initView();
        setListener();
    }

    private void initView() {
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setText("完成");
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText("考勤设置");

        mTvWorkDay = (TextView) findViewById(R.id.tv_sign_setting_edit_workday);
        mTvOfficeHours = (TextView) findViewById(R.id.tv_sign_setting_edit_officehours);
        mTvClosingTime = (TextView) findViewById(R.id.tv_sign_setting_edit_closingtime);
        mEtWifi = (EditText) findViewById(R.id.et_sign_setting_edit_wifi);
        mTvSwitchSignPlace = (TextView) findViewById(R.id.tv_sign_setting_edit_switchsignplace);
        mRlSwitchSignPlace = findViewById(R.id.rl_sign_setting_edit_switchsignplace);
        mRlWorkDay = (RelativeLayout) findViewById(R.id.rl_sign_setting_edit_workday);
        mRlOfficeHours = (RelativeLayout) findViewById(R.id.rl_sign_setting_edit_officehours);
        mRlClosingTime = (RelativeLayout) findViewById(R.id.rl_sign_setting_edit_closingtime);
        // setData runs only after every view has been found, since it writes into them.
        setData();

    }

    //导入数据
    private void setData() {
        mTvWorkDay.setText(signSettingMap.get("mWorkDay"));
        mTvOfficeHours.setText(signSettingMap.get("mOfficeHours"));
        mTvClosingTime.setText(signSettingMap.get("mClosingTime"));
        mEtWifi.setText(signSettingMap.get("mWifi"));
        mTvSwitchSignPlace.setText(signSettingMap.get("mSwitchSignPlace"));
        // These three values go into fields rather than views, because the Done check and the
        // request body read them from the fields.
        selectedPlaceTitle = signSettingMap.get("name");
        selectedPlaceSnippet = signSettingMap.get("address");
        location = signSettingMap.get("location");
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
        mTvWorkDay.setOnClickListener(this);
        mTvOfficeHours.setOnClickListener(this);
        mTvClosingTime.setOnClickListener(this);
        mTvSwitchSignPlace.setOnClickListener(this);
        mRlSwitchSignPlace.setOnClickListener(this);
        mRlWorkDay.setOnClickListener(this);
        mRlOfficeHours.setOnClickListener(this);
        mRlClosingTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sign_setting_edit_workday:
            case R.id.tv_sign_setting_edit_workday:
                //工作时间选择器
                ToastUtils.showShort(SignSettingEditActivity.this, "工作时间");
                // Uses request code 0. onActivityResult accepts this request only with result code
                // 0, which WorkDayActivity sets when Done is pressed.
                Intent intent = new Intent(SignSettingEditActivity.this, WorkDayActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.rl_sign_setting_edit_officehours:
            case R.id.tv_sign_setting_edit_officehours:
                //上班时间选择器
                ToastUtils.showShort(SignSettingEditActivity.this, "上班时间");
                showOfficeTimePicker();
                break;
            case R.id.rl_sign_setting_edit_closingtime:
            case R.id.tv_sign_setting_edit_closingtime:
                //下班时间选择器
                ToastUtils.showShort(SignSettingEditActivity.this, "下班时间");
                showClosingTimePicker();
                break;
            case R.id.rl_sign_setting_edit_switchsignplace:
            case R.id.tv_sign_setting_edit_switchsignplace:
                //签到位置选择器
                ToastUtils.showShort(SignSettingEditActivity.this, "签到位置");
                // Uses request code 1. The result is applied only when the map screen returns
                // result code 1.
                startActivityForResult(new Intent(SignSettingEditActivity.this, BasicMapActivity.class), 1);
                break;
            case R.id.title_left_rl:
                //弹出是否返回对话框
                showIsBackDialog();
                break;
            case R.id.title_right_tv:
                //上传签到配置信息
                getData();
                // Done is accepted only when all five config values and location are non-empty and
                // at least one of the place name or address is non-empty. For example, clearing
                // the workday view makes mWorkDay "" and shows the incomplete toast instead.
                if (!modifiedSignConfig.get("mWorkDay").equals("") && !modifiedSignConfig.get("mOfficeHours").equals("") && !modifiedSignConfig.get("mClosingTime").equals("") && !modifiedSignConfig.get("mWifi").equals("") && !modifiedSignConfig.get("mSwitchSignPlace").equals("") && !location.equals("") && (!selectedPlaceTitle.equals("") || !selectedPlaceSnippet.equals(""))) {
                    modifySignConfig(modifiedSignConfig);
                } else {
                    ToastUtils.showShort(SignSettingEditActivity.this, "信息未填完整！");
                }
                break;
        }
    }

    /**
     * Copies each view's text into fields and into modifiedSignConfig. The workday labels are
     * turned into digit codes joined by "_".
     */
    private void getData() {
        mWorkDay = mTvWorkDay.getText().toString();
        mOfficeHours = mTvOfficeHours.getText().toString();
        mClosingTime = mTvClosingTime.getText().toString();
        mWifi = mEtWifi.getText().toString();
        mSwitchSignPlace = mTvSwitchSignPlace.getText().toString();
        // Example: "周一,周三,周日" splits into three labels and becomes "1_3_0". An empty view splits
        // into one empty element, matches no label and gives "". An unknown label adds nothing but
        // still gets its separator, so "周一,X" gives "1_".
        String[] workDays = mWorkDay.split(",");
        String workDayString = "";
        for (int i = 0; i < workDays.length; i++) {
            if (workDays[i].equals("周一")) {
                workDayString += "1";
            } else if (workDays[i].equals("周二")) {
                workDayString += "2";
            } else if (workDays[i].equals("周三")) {
                workDayString += "3";
            } else if (workDays[i].equals("周四")) {
                workDayString += "4";
            } else if (workDays[i].equals("周五")) {
                workDayString += "5";
            } else if (workDays[i].equals("周六")) {
                workDayString += "6";
            } else if (workDays[i].equals("周日")) {
                workDayString += "0";
            }

            // Every element except the last is followed by "_", so the result never ends with a
            // separator.
            if (i == workDays.length - 1) {
                workDayString = "" + workDayString;
            } else {
                workDayString += "_";
            }
        }

        Log.e(TAG, "workDayString----------->" + workDayString);

        modifiedSignConfig.put("mWorkDay", workDayString);
        modifiedSignConfig.put("mOfficeHours", mOfficeHours);
        modifiedSignConfig.put("mClosingTime", mClosingTime);
        modifiedSignConfig.put("mWifi", mWifi);
        modifiedSignConfig.put("mSwitchSignPlace", mSwitchSignPlace);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //返回工作日选择器中返回的信息
        if (requestCode == 0 && resultCode == 0) {
            if (intent != null) {
                selectedWorkDay = intent.getStringExtra("selectedWorkDay");
                mTvWorkDay.setText(selectedWorkDay);
            }
        } else if (requestCode == 1 && resultCode == 1) {
            //返回地图中选择的位置信息
            selectedPlaceTitle = intent.getStringExtra("selectedPlaceTitle");
            selectedPlaceSnippet = intent.getStringExtra("selectedPlaceSnippet");
            selectedPlaceLongitude = intent.getStringExtra("selectedPlaceLongitude");
            selectedPlaceLatitude = intent.getStringExtra("selectedPlaceLatitude");
            // Example: longitude "120.1" and latitude "30.2" give "120.1,30.2".
            location = selectedPlaceLongitude + "," + selectedPlaceLatitude;
            // Shows the title and address on two lines. getData later reads this whole text as
            // mSwitchSignPlace.
            mTvSwitchSignPlace.setText(selectedPlaceTitle + "\n" + selectedPlaceSnippet);
        }
    }


    /**
     * Shows a wheel picker seeded with the current date and time. Confirming writes the picker's
     * time text into the office-hours view.
     */
    private void showOfficeTimePicker() {
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(SignSettingEditActivity.this);
        // The shared wheelMain field is replaced on each open, and the confirm listener reads that
        // field, so it always takes the time from the picker that was shown last.
        wheelMain = new WheelMain(timepickerview, true, false);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, minute);
        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTvOfficeHours.setText(wheelMain.getTime());
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * Works the same way as showOfficeTimePicker, but the confirmed time goes into the
     * closing-time view.
     */
    private void showClosingTimePicker() {
        View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(SignSettingEditActivity.this);
        wheelMain = new WheelMain(timepickerview, true, false);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        wheelMain.initDateTimePicker(year, month, day, hour, minute);
        new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTvClosingTime.setText(wheelMain.getTime());
            }
        }).setNegativeButton("取消", null).show();
    }

    //弹出是否确定放弃更改
    private void showIsBackDialog() {
        // Confirming finishes without setting a result, so no edits are sent. Cancelling just
        // dismisses the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("是否确认放弃编辑？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消", null).show();

    }

    /**
     * 修改签到配置
     */
    private void modifySignConfig(final Map<String, String> modifiedStaffInfo) {
        // The request is built off the UI thread. Any exception thrown there is only logged, so
        // the user sees no message. The body is read from the modifiedSignConfig field, which is
        // the same map onClick passes in.
        new Thread() {
            @Override
            public void run() {
                try {
                    modifyDataByUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "发送更改成员请求失败");
                }
            }
        }.start();
    }

    /**
     * Builds the JSON body from the edited values and the selected place. It adds comid, id and
     * remind from mainActivity.signConfig unchanged, so the server can identify which
     * configuration to update.
     */
    private void modifyDataByUrl() throws Exception {
        try {
            requestQueue = VolleyUtil.getRequestQueue(SignSettingEditActivity.this);
            JSONObject params = new JSONObject();
            params.put("comid", mainActivity.signConfig.comid);
            params.put("weekdays", modifiedSignConfig.get("mWorkDay"));
            params.put("in", modifiedSignConfig.get("mOfficeHours"));
            params.put("out", modifiedSignConfig.get("mClosingTime"));
            params.put("wifi", modifiedSignConfig.get("mWifi"));
            params.put("address", selectedPlaceSnippet);
            params.put("id", mainActivity.signConfig.id);
            params.put("remind", mainActivity.signConfig.remind);
            params.put("location", location);
            params.put("name", selectedPlaceTitle);

            Log.e(TAG, "StringUrl.modifySignConfigUrl=====" + "http://www.signapi.example/api/sign/editSignConfig");
            JsonObjectRequest jsonObjectRequest;
            // Sends a PUT with the JSON body. Volley delivers both the success and error callbacks
            // on the main thread.
            jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.PUT,
                    "http://www.signapi.example/api/sign/editSignConfig",
                    params,

                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject resp) {

                            try {
                                // If the response has no "msg" field, getString throws before
                                // processResponce runs. The screen then stays open with no toast.
                                Log.e(TAG, "resp.getString(\"msg\")---------------------->" + resp.getString("msg"));
                                processResponce(resp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("request failed!");
                            // A network or HTTP error only shows a toast and leaves the screen
                            // open, so Done can be pressed again.
                            ToastUtils.showShort(SignSettingEditActivity.this, "签到配置信息更改失败！");

                        }
                    });

            requestQueue.add(jsonObjectRequest);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void processResponce(JSONObject response) {

        // Gson maps the response onto RespCodeMsgBean. A respCode equal to the fixed code compared
        // here posts OPERATION_SUCCESS, and any other code posts OPERATION_FAIL.
        RespCodeMsgBean respCodeMsgBean = new Gson().fromJson(response.toString(), RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {
            Log.e(TAG, "response------------------->" + response.toString());
            handler.sendEmptyMessage(OPERATION_SUCCESS);
        } else {
            handler.sendEmptyMessage(OPERATION_FAIL);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听物理返回按键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showIsBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

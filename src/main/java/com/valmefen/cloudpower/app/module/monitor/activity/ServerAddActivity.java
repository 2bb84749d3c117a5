/*
 * Presents a form for adding a monitored entry (name, type, address), lets the user pick the type
 * from a wheel shown in a dialog, and POSTs the form as JSON. onCreate finds the views and then
 * attaches listeners, and onClick dispatches back, submit and the type picker. On submit,
 * finishAndSubmit builds an InspectorApp from the trimmed fields and calls submitApp only when all
 * three are filled; submitApp shows a progress dialog and queues a Volley request; proData reads
 * the reply, dismisses the dialog, and either closes the screen or shows the server message. The
 * fields itemSelect and selected carry the last wheel choice across picker openings and decide
 * which address label the confirm button applies.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.MonitorServersBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.firmset.view.WheelView;
import com.valmefen.cloudpower.app.utils.MyRequest;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 监控服务器--添加页面
 */
public class ServerAddActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ServerAddActivity";
    /**
     * The two type labels shown in the wheel; the confirm handler compares itemSelect against
     * exactly these strings, so renaming one here also requires changing those comparisons.
     */
    private static final String[] MONTHS = new String[] {"服务器", "WEB应用"};
    private LinearLayout llback;
    private TextView title;
    private TextView rightTv;
    private EditText mServerName;
    private EditText mServerType;
    private TextView mTvaddress;
    private EditText mServerIp;
    LinearLayout explain;
    ProgressDialog pd;
    /**
     * Starts at the first type so that opening the picker and confirming without scrolling still
     * produces a valid type.
     */
    private String itemSelect = "服务器";
    /**
     * Holds the index reported by the wheel listener, and it is passed back minus one when the
     * wheel is rebuilt; on the first opening that is 0 - 1 = -1.
     */
    private int selected = 0;
    MonitorServersBean serversBean;
    MonitorServersBean.InspectorApp submitApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serveradd);
        initView();
        initData();
        setListener();
    }

    private void initView(){
        // Needed only as the enclosing instance for `serversBean.new InspectorApp()`, because
        // InspectorApp is an inner class of MonitorServersBean.
        serversBean = new MonitorServersBean();
        llback = (LinearLayout) findViewById(R.id.ll_back);
        title = (TextView) findViewById(R.id.title_center_tv);
        title.setText("添加应用");
        rightTv = (TextView) findViewById(R.id.title_right_tv);
        rightTv.setText("提交");
        rightTv.setVisibility(View.VISIBLE);
        mServerName = (EditText) findViewById(R.id.et_serveradd_name);
        mServerType = (EditText) findViewById(R.id.et_serveradd_servertype);
        // Making the field non-focusable prevents typing into it, so the type can only come from
        // the wheel; clickable keeps onClick firing for it.
        mServerType.setFocusable(false);
        mServerType.setClickable(true);
        mTvaddress = (TextView) findViewById(R.id.tv_serveradd_ip);
        mServerIp = (EditText) findViewById(R.id.et_serveradd_ip);
        explain = (LinearLayout) findViewById(R.id.ll_serveradd_explain);
    }


    private void initData() {
    }

    private void setListener(){
        llback.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        mServerType.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.title_right_tv:
                finishAndSubmit();
                break;
            case R.id.et_serveradd_servertype:
                // Writes the remembered type into the field before the dialog opens, so the field
                // holds a valid type even if the wheel is never moved.
                mServerType.setText(itemSelect);
                LayoutInflater inflater = LayoutInflater.from(this);
                final View outerView = inflater.inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(1);
                wv.setItems(Arrays.asList(MONTHS));
                wv.setSeletion(selected - 1);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        // The field text updates live while scrolling. The address label, hint and
                        // explain panel change only when the user confirms, so closing the dialog
                        // any other way keeps the new type text but the old label.
                        selected = selectedIndex;
                        itemSelect= item;
                        mServerType.setText(item);
                    }
                });
                new AlertDialog.Builder(ServerAddActivity.this)
                        .setTitle("选择应用类型").setView(outerView)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Switches the address row between IP and URL wording; the explain
                                // panel is shown for web apps only.
                                if("服务器".equals(itemSelect)){
                                    mTvaddress.setText("IP地址：");
                                    mServerIp.setHint("IP地址");
                                    explain.setVisibility(View.GONE);
                                }else if("WEB应用".equals(itemSelect)){
                                    mTvaddress.setText("网  址：");
                                    mServerIp.setHint("网址");
                                    explain.setVisibility(View.VISIBLE);
                                }
                            }
                        }).show();
                break;
        }
    }

    /**
     * 字段检测，调用提交方法
     */
    private void finishAndSubmit() {
        // Builds a new InspectorApp on every tap; the company id is read from MainActivity's
        // static field at that moment.
        submitApp = serversBean.new InspectorApp();
        submitApp.setCompanyid(MainActivity.clFrCompanyid);
        submitApp.setName(mServerName.getText().toString().trim());
        submitApp.setAppType(mServerType.getText().toString().trim());
        submitApp.setIpAddress(mServerIp.getText().toString().trim());
        // Because the values were trimmed, an input of only spaces counts as empty and blocks
        // submission with a toast.
        if(!TextUtils.isEmpty(submitApp.getName()) && !TextUtils.isEmpty(submitApp.appType) && !TextUtils.isEmpty(submitApp.getIpAddress())){
            submitApp();
        }else{
            ToastUtils.showShort(this,"前三项为必填信息");
        }
    }

    /**
     * 提交方法
     */
    private void submitApp() {
        // Touches outside the dialog cannot dismiss it. It is dismissed by the error listener or
        // by proData, depending on how the request ends.
        pd = new ProgressDialog(this);
        pd.setMessage("正在保存，请稍等...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(ServerAddActivity.this);
            String url = "http://www.monitor-api.example/api/inspector/app/add";
            // The request body is the Gson serialization of submitApp; MyRequest sends it and
            // hands the reply to the listener as a JSONObject.
            String s = new Gson().toJson(submitApp);
            Log.e(TAG, "s=========" + s);
            Log.e(TAG, "url========" + url);
            MyRequest myRequest = new MyRequest(Request.Method.POST, url, s, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.e(TAG, "onresponse");
                    proData(jsonObject);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, "VolleyError.tostring" + volleyError.toString());
                    if(pd.isShowing()){
                        pd.dismiss();
                    }
                    ToastUtils.showShort(ServerAddActivity.this,"保存失败，请检查网络");
                }
            });
            volleyRequestQueue.add(myRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析返回的json数据
     */
    private void proData(JSONObject jsonObject) {
        RespCodeMsgBean respBean = new Gson().fromJson(jsonObject.toString(), RespCodeMsgBean.class);
        // "000000" is the success code. On success the screen closes without calling setResult, so
        // the caller receives no result code.
        if(respBean.respCode.equals("000000")){
            Log.e(TAG, respBean.respCode + ":" + respBean.msg);
            if(pd.isShowing()){
                pd.dismiss();
            }
            finish();
        }else{
            if(pd.isShowing()){
                pd.dismiss();
            }
            Log.e(TAG, respBean.respCode + ":" + respBean.msg);
            ToastUtils.showShort(this,"保存失败：" + respBean.msg);
        }
    }


}

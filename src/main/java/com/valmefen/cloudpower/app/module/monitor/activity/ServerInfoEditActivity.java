/*
 * Edit screen for one monitored entry: it prefills name, type and address from the "serverItem"
 * intent extra, and lets the user change them or delete the entry. Submitting runs reviseFinish,
 * which copies the trimmed fields into name, type and ip and builds revisedServer carrying the
 * original id. Only when all three values are filled does it call reviseApp, which PUTs the JSON
 * to a URL containing the id and hands the reply to proData. Deleting asks for confirmation, then
 * deleteApp sends a DELETE whose raw reply goes to processData. Both success paths set RESULT_OK
 * and finish, which makes ServerInfoActivity close as well.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.baseclass.MyApplication;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 监控服务器--编辑页面
 */
public class ServerInfoEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ServerInfoEditActivity";
    private static final String[] MONTHS = new String[] {"服务器", "WEB应用"};
    private LinearLayout llback;
    private TextView title;
    private TextView rightTv;
    private EditText mServerName;
    private EditText mServerType;
    private TextView serverIpName;
    private EditText mServerIp;
    private LinearLayout explain;
    private Button deleteApp;
    MonitorServersBean.InspectorApp serverItem;
    /**
     * name, type and ip are written by reviseFinish and read right afterwards by the submit check
     * in onClick, so reviseFinish must run first.
     */
    private String name;
    private String type;
    private String ip;
    private String port;
    /**
     * Refreshed from the field each time the picker opens, so confirming without scrolling applies
     * the loaded type rather than this default.
     */
    private String itemSelect = "服务器";
    /**
     * Starts at 0 whatever type was loaded, so the first wheel opening receives -1 and does not
     * reflect the item's current type.
     */
    private int selected = 0;
    MonitorServersBean serversBean;
    /**
     * Built new by each reviseFinish call; reviseApp serializes whichever instance was built last.
     */
    MonitorServersBean.InspectorApp revisedServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers_edit);
        initView();
        initData();
        setListener();
    }

    private void initView(){
        serversBean = new MonitorServersBean();
        llback = (LinearLayout) findViewById(R.id.ll_back);
        title = (TextView) findViewById(R.id.title_center_tv);
        rightTv = (TextView) findViewById(R.id.title_right_tv);
        rightTv.setText("完成");
        rightTv.setVisibility(View.VISIBLE);
        mServerName = (EditText) findViewById(R.id.et_serverinfo_name);
        mServerType = (EditText) findViewById(R.id.et_serverinfo_servertype);
        mServerType.setFocusable(false);
        mServerType.setClickable(true);
        serverIpName = (TextView) findViewById(R.id.tv_serverinfo_ip);
        mServerIp = (EditText) findViewById(R.id.et_serverinfo_ip);
        deleteApp = (Button) findViewById(R.id.btn_deleteServer);
        explain = (LinearLayout) findViewById(R.id.ll_serverinfoedit_explain);
    }

    private void initData() {
        serverItem = (MonitorServersBean.InspectorApp) getIntent().getSerializableExtra("serverItem");
        title.setText(serverItem.name);
        mServerName.setText(serverItem.name);
        mServerType.setText(serverItem.appType);
        mServerIp.setText(serverItem.ipAddress);
        // Prefills the explain panel for the loaded type. INVISIBLE keeps the panel's space in the
        // layout, while the picker's confirm uses GONE, which removes it.
        if("服务器".equals(serverItem.appType)){
            explain.setVisibility(View.INVISIBLE);
        }else if("WEB应用".equals(serverItem.appType)){
            explain.setVisibility(View.VISIBLE);
        }
    }

    private void setListener(){
        llback.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        mServerType.setOnClickListener(this);
        deleteApp.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.title_right_tv://回到详情页
                reviseFinish();
                // If any of the three fields is empty, nothing is sent and no message is shown.
                if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type) && !TextUtils.isEmpty(ip)){//name,type,ip不为空时，执行修改app接口
                    reviseApp();
                }
                break;
            case R.id.et_serverinfo_servertype:
                // Taking the type from the field keeps the confirm branch below consistent with
                // whatever the user already chose.
                itemSelect = mServerType.getText().toString().trim();
                LayoutInflater inflater = LayoutInflater.from(this);
                final View outerView = inflater.inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(1);
                wv.setItems(Arrays.asList(MONTHS));
                wv.setSeletion(selected - 1);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    // Changes the field text as the wheel scrolls; the label, hint and explain
                    // panel follow only on confirm.
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        selected = selectedIndex;
                        itemSelect= item;
                        mServerType.setText(item);
                    }
                });
                new AlertDialog.Builder(ServerInfoEditActivity.this)
                        .setTitle("选择应用类型").setView(outerView)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                if("服务器".equals(itemSelect)){
                                    serverIpName.setText("IP地址：");
                                    mServerIp.setHint("IP地址");
                                    explain.setVisibility(View.GONE);
                                }else if("WEB应用".equals(itemSelect)){
                                    serverIpName.setText("网  址：");
                                    mServerIp.setHint("网址");
                                    explain.setVisibility(View.VISIBLE);
                                }
                            }
                        }).show();
                break;
            case R.id.btn_deleteServer:
                showDeleteDialog();
                break;
        }
    }

    private void showDeleteDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("确认要删除该监控服务吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entry is deleted only after the user confirms; the cancel button has
                        // no listener, so cancelling simply closes the dialog.
                        deleteApp();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    private void reviseFinish(){
        name = mServerName.getText().toString().trim();
        type = mServerType.getText().toString().trim();
        ip = mServerIp.getText().toString().trim();
        // Creates a new object instead of editing serverItem, copying the original id so the
        // update applies to the same record.
        revisedServer = serversBean.new InspectorApp();
        revisedServer.setId(serverItem.id);
        revisedServer.setCompanyid(MainActivity.clFrCompanyid);
        revisedServer.setName(name);
        revisedServer.setAppType(type);
        revisedServer.setIpAddress(ip);
    }

    /**
     * 修改应用信息
     */
    private void reviseApp() {
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(ServerInfoEditActivity.this);
            // Replaces the literal "apId" in the template with the item's id; for example, an id
            // of "42" gives ".../inspector/app/42".
            String url = "http://www.monitor-api.example/api/inspector/app/apId".replace("apId",serverItem.id);
            String s = new Gson().toJson(revisedServer);
            // Unlike the add screen, no progress dialog is shown; a network error only shows a
            // toast and leaves the screen open.
            MyRequest myRequest = new MyRequest(Request.Method.PUT, url, s, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.e(TAG, "onresponse");
                    proData(jsonObject);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.e(TAG, "onerrorresponse"+volleyError.toString());
                    ToastUtils.showShort(ServerInfoEditActivity.this,"网络连接异常！！！");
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
        try {
            // Running inside try means an unparsable reply or a missing respCode is printed, not
            // thrown.
            RespCodeMsgBean serverBean = new Gson().fromJson(jsonObject.toString(), RespCodeMsgBean.class);
            Log.e(TAG,"bean.respCode"+serverBean.respCode);
            if (serverBean.respCode.equals("000000")) {
                // The result is set before finish so that ServerInfoActivity's onActivityResult
                // receives RESULT_OK and closes too.
                setResult(RESULT_OK);
                finish();
            }else{
                // On a non-success code the server's msg is shown and the edits stay in place, so
                // the user can retry.
                ToastUtils.showShort(this,serverBean.msg);
                Log.e(TAG, serverBean.respCode + ":" + serverBean.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除具体服务器
     */
    private void deleteApp() {
        // Gets the queue through the application context, whereas reviseApp uses this activity.
        RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(MyApplication.context);
        // Uses the same URL template and substitution as the update, so the delete targets the
        // same record by id.
        String queryUrl = "http://www.monitor-api.example/api/inspector/app/apId".replace("apId", serverItem.id);
        Log.e(TAG, "queryUrl=========>" + queryUrl);
        // A StringRequest with no body; the reply is delivered as raw text and parsed in
        // processData, not by Volley.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.DELETE, queryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(ServerInfoEditActivity.this,"网络连接异常！！！");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds JSON Accept and Content-Type headers to the DELETE, even though this
                // request sends no body.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        volleyRequestQueue.add(jsonObjectRequest);
    }

    /**
     * 解析返回的json数据
     */
    private void processData(String response) {
        try {
            // Parses the raw text into the same response bean as the update path; parse errors are
            // caught below and only printed.
            RespCodeMsgBean deleteBean = new Gson().fromJson(response, RespCodeMsgBean.class);
            Log.e(TAG,"bean.respCode"+deleteBean.respCode);
            // Success follows the update path: RESULT_OK, then finish, so the detail screen closes
            // and the list can reload.
            if (deleteBean.respCode.equals("000000")) {
                setResult(RESULT_OK);
                finish();
            }else {
                ToastUtils.show(this,deleteBean.msg,Toast.LENGTH_SHORT);
                Log.e(TAG, deleteBean.respCode + ":" + deleteBean.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

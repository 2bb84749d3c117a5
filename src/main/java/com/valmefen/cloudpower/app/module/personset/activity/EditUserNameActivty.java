/*
 * Lets the user change their display name: the Done button in the title bar reads the edit field,
 * and a non-empty value is sent in a JSON PUT through the Volley queue from VolleyUtil. On a
 * success code the new name is written into MainActivity's static fields and returned to the
 * caller with result code 6 under the "editName" extra. Any other code shows the server's message,
 * and a transport error shows a retry toast. The back area finishes without setting a result.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import org.json.JSONObject;

/**编辑用户姓名
 */
public class EditUserNameActivty extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "EditUserNameActivty";
    private TextView title;
    private TextView rightTv;
    private LinearLayout llback;
    private EditText editedName;
    /**
     * Read when Done is pressed; putData sends it and processData stores it on success, so the
     * stored name is the one that was sent.
     */
    private String editName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_username);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        llback = (LinearLayout) findViewById(R.id.ll_back);
        title = (TextView) findViewById(R.id.title_center_tv);
        title.setText("修改名字");
        rightTv = (TextView) findViewById(R.id.title_right_tv);
        rightTv.setText("完成");
        rightTv.setVisibility(View.VISIBLE);
        editedName = (EditText) findViewById(R.id.et_edited_name);
    }

    private void initData() {

    }

    private void setListener() {
        llback.setOnClickListener(this);
        rightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                editName = editedName.getText().toString();
                // Empty input is rejected locally with a toast, and no request is made.
                if (TextUtils.isEmpty(editName)) {
                    ToastUtils.showShort(this, "请输入想要修改的姓名");
                } else {
                    putData();
                }
                break;
            case R.id.ll_back:
                finish();
                break;

        }

    }

    /**
     * Builds a body holding only the username key and enqueues a PUT; replies go to processData,
     * errors are logged and shown as a toast, and exceptions while building are printed.
     */
    private void putData() {
        try {
            JSONObject params = new JSONObject();
            params.put("username", editName);
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, "http://www.app-server.example/api/org/editUserName", params
                    , new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject resp) {
                    processData(resp);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    Log.e(TAG, arg0.toString());
                    ToastUtils.showShort(EditUserNameActivty.this, "修改姓名失败，请稍后重试");
                }
            });
            volleyRequestQueue.add(jsonObjectRequest);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    private void processData(JSONObject resp) {
        RespCodeMsgBean bean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);
        // Success is a respCode of "000000"; the name is copied into both static copies held by
        // MainActivity, which keeps them in step.
        if (bean.respCode.equals("000000")) {
            Log.e(TAG, bean.respCode + ":" + bean.msg);
            Intent intent = new Intent();
            intent.putExtra("editName", editName);
            MainActivity.useUserName = editName;
            MainActivity.userInfo.useUserName = editName;
            // The launching activity receives result code 6 together with the editName extra; the
            // toast is shown after finish is called, still using this activity as context.
            setResult(6, intent);
            finish();
            ToastUtils.showShort(this, "修改姓名成功！");
        } else {
            // Server-side rejections show the server's own msg text.
            ToastUtils.show(this, bean.msg, Toast.LENGTH_SHORT);
            Log.e(TAG, bean.respCode + ":" + bean.msg);
        }
    }
}

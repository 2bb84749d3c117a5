/*
 * Lets the user post a topic to one forum board. onCreate reads the board id and name from the
 * launching intent and wires the title bar. onClick checks that the title and content are not
 * empty before calling send(). send() POSTs the fields as JSON through the shared Volley queue. A
 * response with respCode "000000" goes back to the forum through backToForum(); any other response
 * only shows the server's msg, and a network error shows a fixed toast.
 */
package com.valmefen.cloudpower.app.module.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在 "module"（板块名）、"moduleID"（板块 id）指定的板块发帖，发布后回到论坛
 */
public class SendForumActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_title;
    private EditText et_content;
    private String moduleID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_forum);
        // Null if the caller passed no "moduleID". JSONObject.put with a null value removes the
        // key, so "mid" would then be left out of the request.
        moduleID = getIntent().getStringExtra("moduleID");
        ((TextView) findViewById(R.id.title_center_tv)).setText(getIntent().getStringExtra("module"));
        // The shared title bar's right text view becomes the publish button here, and onClick
        // dispatches on its id.
        TextView send = (TextView) findViewById(R.id.title_right_tv);
        send.setVisibility(View.VISIBLE);
        send.setText("发布");
        send.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        et_title = (EditText) findViewById(R.id.et_send_forum_title);
        et_content = (EditText) findViewById(R.id.et_send_forum_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                backToForum();
                break;
            case R.id.title_right_tv:
                // Only emptiness is checked, and the text is not trimmed, so a title made only of
                // spaces passes.
                if (TextUtils.isEmpty(et_title.getText().toString())) {
                    ToastUtils.showShort(this, "请输入标题！");
                } else if (TextUtils.isEmpty(et_content.getText().toString())) {
                    ToastUtils.showShort(this, "请输入内容！");
                } else {
                    send();
                }
                break;
        }
    }

    private void send() {
        JSONObject params = new JSONObject();
        try {
            // Company and user ids are read from static fields on MainActivity, so those must be
            // set before this screen sends.
            params.put("cid", MainActivity.clFrCompanyid);
            params.put("uid", MainActivity.clld);
            params.put("mid", moduleID);
            params.put("title", et_title.getText().toString());
            params.put("content", et_content.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "http://www.forum-host.example/api/bbs/addTopic", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The whole response is re-parsed with Gson into respCode and msg. msg is
                        // toasted for success and failure codes alike.
                        RespCodeMsgBean bean = new Gson().fromJson(response.toString(), RespCodeMsgBean.class);
                        ToastUtils.showShort(SendForumActivity.this, bean.msg);
                        // Only "000000" counts as success. On any other code the screen stays open
                        // with the input intact so the user can edit and retry.
                        if ("000000".equals(bean.respCode)) {
                            backToForum();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, missing connections and HTTP error statuses all end in this one
                // message, and the input is kept.
                ToastUtils.showShort(SendForumActivity.this, "网络连接异常");
            }
        });
        VolleyUtil.getRequestQueue(this).add(request);
    }

    /**
     * 论坛在打开本页时已关闭，回去时重新打开
     */
    private void backToForum() {
        // finish() after startActivity removes this editor from the back stack, so Back from the
        // forum does not return here.
        startActivity(new Intent(this, FormMainActivity.class));
        finish();
    }
}

/*
 * Lets the user change the login password: the three inputs are hashed with Md5Utils into a shared
 * map, checked against a reference value, and sent as a JSON PUT through a Volley request queue.
 * The "flag" extra chooses the mode. With "mainFlag" the old-password row is hidden and the
 * "userOldPwd" extra is used as the old password. Otherwise the user types it, and its hash is
 * compared with MainActivity.userInfo.clPassword. Results reach a Handler, which shows a toast and
 * then either replaces the saved "loginPwd" and closes, or clears the saved login state and
 * returns to MainActivity.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.Md5Utils;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */

public class ModifyCodeActivity extends BaseActivity implements View.OnClickListener {
    // 页面title
    public View mTitleLeftRl;
    private TextView mTitleLeftTv;
    private TextView mTitleCenter;
    // 旧密码
    private EditText mOldPwd;
    // 新密码
    private EditText mNewPwd;
    // 确定密码
    private EditText mConfirmPwd;
    // 修改操作按钮
    private Button mBtnModify;

    private String oldPwd;      // 旧密码
    /**
     * Keeps the raw typed text, while the map holds its MD5; this raw value is what the success
     * handler saves as "loginPwd".
     */
    private String newPwd;      // 新密码
    private String confirmPwd;  // 确定密码
    /**
     * Reference value the old-password entry must equal: clPassword of the logged-in user, or the
     * "userOldPwd" extra in mainFlag mode; it stays null if neither is set.
     */
    String pwd;       //记录原始密码
    /**
     * Only compared with "mainFlag"; any other value, including null, selects the
     * typed-old-password mode.
     */
    String flag;
    String oldPassWord;//原密码

    /**
     * Reused across taps; getData overwrites the keys oldPwd, newPwd and confirmPwd each time, and
     * an empty field is stored as "" rather than a hash so onClick's emptiness checks still work.
     */
    private Map<String, String> modifiedData = new HashMap<>();
    private RelativeLayout rl_oldcode;

    private static final String TAG = ModifyCodeActivity.class.getSimpleName();

    /**
     * Message codes the response callbacks send to the handler below.
     */
    private static final int OPERATION_SUCCESS = 1;
    private static final int OPERATION_FAIL = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_code);
        Intent intent = getIntent();
        //1、修改密码成功   重新登录
        //mainFlag：点击MainActivity里面的修改密码
        flag = intent.getStringExtra("flag");
        oldPassWord = intent.getStringExtra("userOldPwd");
        Log.e(TAG, "flag==========" + flag);
        initView();
        setListener();
    }

    /**
     * 初始化
     */
    private void initView() {
        if (MainActivity.userInfo != null){
            pwd = MainActivity.userInfo.clPassword;
        }
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleLeftTv = (TextView) findViewById(R.id.title_left_rl_tv);
        mTitleLeftTv.setText(R.string.str_person_set);
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText(R.string.str_modify_code);

        // 实例化旧密码
        mOldPwd = (EditText) findViewById(R.id.et_modify_code_old_code);
        // 实例化新密码
        mNewPwd = (EditText) findViewById(R.id.et_modify_code_new_code);
        // 实例化确定密码
        mConfirmPwd = (EditText) findViewById(R.id.et_modify_code_besure_code);
        // 实例化按钮
        mBtnModify = (Button) findViewById(R.id.btn_modify_code);
        rl_oldcode = (RelativeLayout) findViewById(R.id.rl_oldcode);
        // In mainFlag mode the reference is replaced by the passed value and the row is made
        // INVISIBLE, so it keeps its space; getData ignores that field in this mode.
        if ("mainFlag".equals(flag)) {
            pwd = oldPassWord;
            rl_oldcode.setVisibility(View.INVISIBLE);
        } else {
            rl_oldcode.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mBtnModify.setOnClickListener(this);
        // 设置输入框监听
        mOldPwd.addTextChangedListener(new MyTextWather(mOldPwd));
        mNewPwd.addTextChangedListener(new MyTextWather(mNewPwd));
        mConfirmPwd.addTextChangedListener(new MyTextWather(mConfirmPwd));
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                this.finish();
                break;
//        获取输入框中的密码，判断是否合理
            case R.id.btn_modify_code:
                getData();
                if (modifiedData != null) {
                    // Checks run in a fixed order and only the first failure is shown, e.g.
                    // correct old password, new "abc", confirm "abd": the two hashes differ, so
                    // the mismatch toast appears and nothing is sent.
                    if (!modifiedData.get("oldPwd").isEmpty()) {
                        // In mainFlag mode both sides come from the same extra, so this passes and
                        // only the new-password checks matter.
                        if (modifiedData.get("oldPwd").equals(pwd)) {
                            if (!modifiedData.get("newPwd").isEmpty()) {
                                if (!modifiedData.get("confirmPwd").isEmpty()) {
                                    if (modifiedData.get("confirmPwd").equals(modifiedData.get("newPwd"))) {
                                        // 请求数据
                                        modifyPwd(modifiedData);
                                    } else {
                                        ToastUtils.showShort(this, "确认输入密码和新密码不一致！");
                                    }
                                } else {
                                    ToastUtils.showShort(this, "请再次输入新密码！");
                                }
                            } else {
                                ToastUtils.showShort(this, "新密码不能为空！");
                            }
                        } else {
                            ToastUtils.showShort(this, "输入旧密码不正确！");
                        }
                    } else {
                        ToastUtils.showShort(this, "旧密码不能为空！");
                    }
                }else {
                    ToastUtils.showShort(this, "存在未填信息");
                }
                break;
        }
    }

    /**
     * 获取数据
     */
    private void getData() {
        if ("mainFlag".equals(flag)) {
            oldPwd = oldPassWord;
        } else {
            String oldInput = mOldPwd.getText().toString();
            // Hashes only non-empty input, so an empty field stays "" and fails the emptiness
            // check instead of becoming the hash of an empty string.
            oldPwd = oldInput.isEmpty() ? "" : Md5Utils.md5(oldInput);
        }
        newPwd = mNewPwd.getText().toString();
        confirmPwd = mConfirmPwd.getText().toString();

        modifiedData.put("oldPwd", oldPwd);
        modifiedData.put("newPwd", newPwd.isEmpty() ? "" : Md5Utils.md5(newPwd));
        modifiedData.put("confirmPwd", confirmPwd.isEmpty() ? "" : Md5Utils.md5(confirmPwd));
    }


    /**
     * 新开一个线程，用于修改密码
     *
     * @param modifiedData
     */
    private void modifyPwd(final Map<String, String> modifiedData) {
        // Runs the request setup on a background thread; modifyDataByUrl only builds the request
        // and adds it to the queue.
        new Thread() {
            @Override
            public void run() {
                try {
                    modifyDataByUrl(modifiedData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 提交修改信息给网络服务器
     *
     * @param modifiedData
     */
    public void modifyDataByUrl(Map<String, String> modifiedData) {
        // If building or queuing the request throws, no message reaches the handler and the screen
        // stays as it is.
        try{
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);

            // newPwd and confirmPwd are MD5 hashes; oldPwd is the hash of the typed text, or the
            // "userOldPwd" value as given in mainFlag mode.
            JSONObject params = new JSONObject();
            params.put("oldPwd", modifiedData.get("oldPwd"));
            params.put("newPwd", modifiedData.get("newPwd"));
            params.put("confirmPwd", modifiedData.get("confirmPwd"));

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, "http://app-backend.example/api/user/editPwd", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject resp) {
                            try {
                                // getString throws if the reply has no "msg" key; processResponce
                                // is then skipped and no message is sent.
                                Log.e(TAG, resp.getString("msg"));
                                processResponce(resp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                    // A network or HTTP error is reported the same way as a rejected change.
                    handler.sendEmptyMessage(OPERATION_FAIL);
                }
            });
            volleyRequestQueue.add(jsonObjectRequest);
        }catch (Exception e){

        }
    }

    private void processResponce(final JSONObject response) {
        // Only respCode "000000" counts as success; any other code goes to the failure branch,
        // even when the HTTP call itself succeeded.
        RespCodeMsgBean  respCodeMsgBean =new Gson().fromJson(response.toString(), RespCodeMsgBean.class);
        if(respCodeMsgBean.respCode.equals("000000")){
            handler.sendEmptyMessage(OPERATION_SUCCESS);
        }else {
            handler.sendEmptyMessage(OPERATION_FAIL);
        }
    }

    // 修改的Handler对象
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATION_FAIL:
                    ToastUtils.showShort(ModifyCodeActivity.this, "修改密码失败！");
                    // Failure also closes the screen, so a retry means opening it again.
                    finish();
                    break;
                case OPERATION_SUCCESS:
                    //mainFlag：点击MainActivity里面的修改密码
                    //1、修改密码成功，重新登录
                    if("mainFlag".equals(flag)){
                        ToastUtils.showShort(ModifyCodeActivity.this, "修改密码成功！");
                        //将原密码（原密码是没经过MD5加密）保存在SP中的密码修改掉
                        SPUtils.remove(getApplicationContext(), "loginPwd");
                        // remove followed by put replaces the stored value with the new raw
                        // password typed by the user.
                        SPUtils.put(getApplicationContext(), "loginPwd",newPwd);
                        finish();
                    }else {
                        ToastUtils.showShort(ModifyCodeActivity.this, "修改密码成功,请重新登录！");
                        // Drops the cookie, the login marker and the saved password so the user
                        // must log in again. FLAG_ACTIVITY_CLEAR_TOP closes any activities above
                        // an existing MainActivity.
                        SPUtils.remove(ModifyCodeActivity.this,"cookie");
                        SPUtils.remove(getApplicationContext(), "isLoginlalala");
                        SPUtils.remove(getApplicationContext(), "loginPwd");

                        Intent intent = new Intent();
                        intent.setClass(ModifyCodeActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    break;
            }
        }
    };

}

/*
 * Binds a mail account to the user's server profile. Tapping the title's right text shows a
 * progress dialog, RSA-encrypts and Base64-encodes the typed password, and posts it with the
 * account name as JSON through the shared Volley queue. processData parses the reply into
 * RespCodeMsgBean and closes the dialog. On code 000000 it stores the returned address, decrypts
 * the returned password and copies the server settings into MainActivity's static fields before
 * opening PersonSettingActivity.
 */
package com.valmefen.cloudpower.app.module.mailbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.valmefen.cloudpower.app.module.personset.activity.PersonSettingActivity;
import com.valmefen.cloudpower.app.utils.RSAUtils;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.Base64Utils;

public class MailLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MailLoginActivit";
    private LinearLayout ll_back;
    private TextView title_center_tv;
    private TextView title_right_tv;
    private EditText et_mail_name;
    private EditText et_mail_pwd;
    /**
     * Set on every login tap and public static, so other classes can read the last entered name.
     */
    public static String emailName;
    private String emailPwd;
    public static final String MAILNAME = "mailName";
    public static final String MAILPWD = "mailPwd";
    private ProgressDialog pd;
    private boolean result = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mail_login);
        initView();


        setListener();

    }

    private void setListener() {

        ll_back.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("邮件");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("登录");


        et_mail_name = (EditText) findViewById(R.id.et_mail_name);
        et_mail_pwd = (EditText) findViewById(R.id.et_mail_pwd);
        Intent intent = getIntent();
        String emailAddress = intent.getStringExtra("emailAddress");

        // Prefills the account field from the "emailAddress" extra.
        et_mail_name.setText(emailAddress);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.title_right_tv:
                // 转菊花

                pd = ProgressDialog.show(this, null, getResources().getString(R.string.str_loading));
                emailName = et_mail_name.getText().toString();
                emailPwd = et_mail_pwd.getText().toString();
                // The password string is turned into bytes with the platform default charset
                // before encryption.
                byte[] encryptedData = RSAUtils.encryptByPublicKey(
                        emailPwd.getBytes(), null);
                String encoded = new String(Base64Utils.encode(encryptedData));
                bindEmail(emailName, encoded);
                break;
            case R.id.ll_back:

                finish();
                break;
        }
    }

    /**
     * 绑定邮箱
     */
    private void bindEmail(String emailname, String emailPwd) {
        // Only params.put can throw here; the request itself runs asynchronously and reports
        // through the two listeners.
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("ename", emailname);
            params.put("epassword", emailPwd);
            params.put("type", "android");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "http://www.mailbind.example/api/email/bind",
                    params, new com.android.volley.Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject arg0) {
                    try {
                        // processData runs first; a reply without respCode then throws
                        // JSONException at the log call, which is caught and printed.
                        processData(arg0);
                        Log.e(TAG, arg0.getString("respCode"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {
                    // A network or HTTP failure only closes the dialog and logs; the user sees no
                    // message.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Log.e(TAG, "DEFAULT");
                }
            });
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void processData(JSONObject arg0) {
        try {
            Gson gson = new Gson();
            // Parsing and handling sit in one catch-all, so a malformed reply or a null euser is
            // only printed, and the dialog is closed only if this line succeeds.
            RespCodeMsgBean info = gson.fromJson(arg0.toString(),
                    RespCodeMsgBean.class);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // Codes 000000, 000001 and 000002 each show a toast; any other code just closes the
            // dialog silently.
            if ("000000".equals(info.respCode)) {
                ToastUtils.showLong(this, "绑定邮箱成功");
                hideKey();
                SPUtils.put(this, "emailaddress", info.euser.emailAddress);

                MainActivity.emailAddress = info.euser.emailAddress;
                // androidPwd arrives as Base64 RSA ciphertext; it is decoded and decrypted with a
                // BouncyCastle provider into plain text held in a static field.
                MainActivity.emailPassword = new String(RSAUtils.decryptByPrivateKey(Base64Utils
                        .decodeFromString(info.euser.androidPwd), new BouncyCastleProvider()));
                MainActivity.host = info.euser.pop3Server;
                MainActivity.emailSmtpServer = info.euser.smtpServer;
                Intent intent = new Intent();
                intent.setClass(this, PersonSettingActivity.class);
                // CLEAR_TOP finishes any activities above an existing PersonSettingActivity
                // instance in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                Log.e(TAG, "绑定邮箱成功");
            } else if ("000001".equals(info.respCode)) {
                ToastUtils.showLong(this, "绑定邮箱失败");
                Log.e(TAG, "绑定邮箱失败");
            } else if ("000002".equals(info.respCode)) {
                ToastUtils.showLong(this, "邮箱已绑定过");
                Log.e(TAG, "邮箱已绑定过");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKey() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the soft keyboard using the window's decor view token, with no flags.
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }
}

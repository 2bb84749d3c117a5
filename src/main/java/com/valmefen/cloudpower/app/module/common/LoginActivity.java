/*
 * Shows the login screen, with the fields pre-filled from saved preferences, and sends the
 * username plus an MD5 of the password as JSON to a login endpoint through Volley. A bound
 * ReceiveMsgService reports connectivity changes, and these reach the UI thread as handler
 * messages 1 and 2. The same handler runs the layout lift animation that a short-delay background
 * thread posts. A reply with respCode "000000" saves the credentials and session cookie, passes
 * the parsed LoginResponseValueBean to MainActivity and sets the push alias. The service is bound
 * in onStart, and a login tap only reaches the network path once onServiceConnected has set
 * receiveMsgService; until then the tap opens MainActivity directly.
 */
package com.valmefen.cloudpower.app.module.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.valmefen.cloudpower.app.bean.LoginResponseValueBean;
import com.valmefen.cloudpower.app.module.personset.activity.MyTextWather;
import com.valmefen.cloudpower.app.utils.Md5Utils;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Message code for the lift animation; it only has to differ from the connectivity codes 1 and
     * 2 handled in the same switch.
     */
    private static final int SETANIMATION = 365;
    private static final int LOGINSUC = 0x66;

    private static final String TAG = LoginActivity.class.getSimpleName();
    private HttpUtils httpUtils;
    private EditText et_user; // 用户名输入框
    private EditText et_pw; // 密码输入框
    private Button btn_login; // 登录按钮
    private Button tv_register; // 注册按钮
    private TextView tv_forget_key; // 忘记密码
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null, a login
     * tap takes the offline path in onClick.
     */
    private ReceiveMsgService receiveMsgService;
    /**
     * Holds the result of bindService in onStart; onPause and onDestroy unbind only while it is
     * true and then reset it, so unbindService runs at most once per bind.
     */
    private boolean isBind = false;
    private ImageView showHide;
    private LinearLayout rootLin;
    /**
     * Replaced by the Gson-parsed server reply in processData; the empty instance made in initView
     * stays until a reply arrives.
     */
    public LoginResponseValueBean loginResponseValue = null;

    /**
     * True while et_pw masks its text; each tap on showHide flips it together with the input type
     * and the icon.
     */
    private boolean flag = true;

    /**
     * Built on the main thread during construction, so handleMessage runs on the UI thread; the
     * initView thread and the service callback post here rather than touching views themselves.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    Log.e(TAG, "已连接网络");
                    break;

                case 2:
                    Log.e(TAG, "未连接网络");
                    ToastUtils.showShort(LoginActivity.this, "网络连接不可用！");

                    break;
                case SETANIMATION:
                    setAnim(LoginActivity.this.rootLin);
                    break;
                default:
                    break;
            }

        }
    };

    private boolean conncetState = true;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            receiveMsgService = null;

        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder service) {
            // The binder is cast to ReceiveMsgService.MyBinder, so the service's onBind must
            // return that type.
            receiveMsgService = ((ReceiveMsgService.MyBinder) service).getService();
            receiveMsgService.setOnGetConnectState(new ReceiveMsgService.GetConnectState() {

                @Override
                public void GetState(boolean isConnected) {
                    Log.e(TAG, "onServiceConnected()  GetState()" + "  conncetState为------->" + conncetState + "  " + "isConnected为-------->" + isConnected);
                    // The isConnected argument is only logged; which message is sent depends on a
                    // fresh isNetworkConnected check.
                    if (receiveMsgService.isNetworkConnected(LoginActivity.this)) {
                        Log.e(TAG, "onServiceConnected() ---->已连接网络");
                        handler.sendEmptyMessage(1);
                    } else {
                        Log.e(TAG, "onServiceConnected() ---->未连接网络");
                        handler.sendEmptyMessage(2);
                    }

                }
            });

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        setListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding and starting with the same intent keeps the service running after the unbind in
        // onPause; BIND_AUTO_CREATE creates it if it is not running yet.
        Intent intent = new Intent(this, ReceiveMsgService.class);
        isBind = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    // 为控件添加监听事件
    private void setListener() {
        btn_login.setOnClickListener(this);
        tv_forget_key.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        showHide.setOnClickListener(this);
    }

    // 初始化控件
    private void initView() {
        loginResponseValue = new LoginResponseValueBean();
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_forget_key = (TextView) findViewById(R.id.tv_forget_key);
        tv_register = (Button) findViewById(R.id.iv_register);
        et_user = ((EditText) findViewById(R.id.et_user));
        et_pw = ((EditText) findViewById(R.id.et_pw));
        showHide = ((ImageView) findViewById(R.id.img_show_hide));
        rootLin = ((LinearLayout) findViewById(R.id.login_root_linearlayout));

        // Empty defaults keep the casts and setText calls working on first launch. loginPwd holds
        // the password as typed, because processData stores it that way, and postData hashes it
        // again on the next login.
        String userString = (String) SPUtils.get(LoginActivity.this, "loginUser", "");
        String pwdString = (String) SPUtils.get(LoginActivity.this, "loginPwd", "");
        Log.e(TAG, "initView()----------->缓存的用户：" + userString);
        et_user.setText(userString.toString());
        et_pw.setText(pwdString.toString());

        // 延时弹出软键盘并播放布局上移动画
        new Thread(new Runnable() {

            @Override
            public void run() {
                SystemClock.sleep(500);
                getKey();
                handler.sendEmptyMessage(SETANIMATION);
            }
        }).start();


        et_pw.addTextChangedListener(new MyTextWather(et_pw));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_show_hide:
                // flag true means the text is hidden: switching to
                // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD shows it, and the else branch restores the
                // mask.
                if (flag) {
                    et_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showHide.setImageResource(R.drawable.xianshimima);
                    flag = false;
                } else {
                    et_pw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showHide.setImageResource(R.drawable.yincangmima);
                    flag = true;
                }

                break;
            case R.id.btn_login: // 登录
                // Both the unbound case and the offline case show a toast, open MainActivity
                // without sending any request and finish this screen.
                if (receiveMsgService != null) {
                    boolean isNetworkConnected = receiveMsgService.isNetworkConnected(this);
                    if (isNetworkConnected) {
                        Log.e(TAG, "onClick() ---->已连接网络");
                        login();
                    } else {
                        ToastUtils.showShort(LoginActivity.this, "网络连接不可用");
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    ToastUtils.showShort(LoginActivity.this, "网络连接不可用");
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();

                }

                break;
            case R.id.iv_register: // 注册
                Intent intent1 = new Intent(this, RegisterActivity.class);
                startActivity(intent1);
                break;
            case R.id.tv_forget_key: // 忘记密码
                Intent intent2 = new Intent(this, ConfireActivity.class);
                startActivity(intent2);
                break;
        }
    }

    /*
     * 登录
     */
    private void login() {
        postData();
    }


    public void postData() {
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("username", et_user.getText().toString());
            // Only the MD5 of the password is sent; the username goes as typed.
            params.put("pwd", Md5Utils.md5(et_pw.getText().toString()));
            Log.e(TAG, "LOGIN = " + "http://www.cloud-api.example/api/user/login" + et_user.getText().toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.cloud-api.example/api/user/login", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject resp) {
                            // getString throws JSONException when the reply has no msg field, and
                            // processData is then skipped with nothing shown to the user.
                            try {
                                Log.e(TAG, resp.getString("msg"));
                                processData(resp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                    ToastUtils.showShort(LoginActivity.this, "登录失败，请稍后重试");
                }
            }) {
                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    try {

                        // 保存服务器返回的会话 Cookie
                        String rawCookies = response.headers.get("Set-Cookie");
                        // A reply without Set-Cookie leaves any earlier saved cookie in place.
                        if (rawCookies != null) {
                            SPUtils.put(LoginActivity.this, "cookie", rawCookies);
                        }
                        Log.e("TAG", "rawCookies=" + (rawCookies != null));

                        String jsonStr = null;
                        jsonStr = new String(response.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        return super.parseNetworkResponse(response);
                    }
                    return super.parseNetworkResponse(response);
                }
            };

            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processData(JSONObject response) {

        Gson g = new Gson();
        // Gson maps the whole reply onto LoginResponseValueBean; respCode must be present because
        // equals is called on it.
        loginResponseValue = g.fromJson(response.toString(), LoginResponseValueBean.class);
        if (loginResponseValue.respCode.equals("000000")) {
            // 缓存当前用户的信息
            SPUtils.remove(this.getApplicationContext(), "loginUser");
            SPUtils.remove(this.getApplicationContext(), "loginPwd");
            SPUtils.put(this.getApplicationContext(), "loginUser", et_user.getText().toString());
            SPUtils.put(this.getApplicationContext(), "loginPwd", et_pw.getText().toString());
            SPUtils.put(this.getApplicationContext(), "isLoginlalala", true);
            Intent intent3 = new Intent(this, MainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("loginResponseValue", loginResponseValue);
            // euser may be absent, and MainActivity then receives only the bean, without the email
            // extras.
            if (loginResponseValue.euser != null) {
                bundle.putSerializable("emailAddress", loginResponseValue.euser.emailAddress);
                bundle.putSerializable("emailPassword", loginResponseValue.euser.emailPassword);
            }
            intent3.putExtras(bundle);
            startActivity(intent3);

            // The push alias is the logged-in user's clId, so user must be non-null in a
            // successful reply.
            JPushInterface.setAlias(this, loginResponseValue.user.clId, null);
            this.finish();
        } else {
            // On failure the server's own msg is shown, and the user stays on this screen to
            // retry.
            Log.e(TAG, loginResponseValue.respCode + ":" + loginResponseValue.msg);
            ToastUtils.showShort(this, loginResponseValue.msg);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBind) {
            unbindService(serviceConnection);
            isBind = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isBind) {
            // Unbinding here stops the connectivity callback once the screen is paused; onDestroy
            // then finds isBind false and skips its unbind.
            unbindService(serviceConnection);
            isBind = false;
        }
    }

    /**
     * 设置Rootview弹起动画
     *
     * @param view
     */

    private void setAnim(LinearLayout view) {
        // Moves the layout from 0 to -0.3 of its own height over 200 ms, so a 1000 px tall layout
        // slides 300 px up. Without setFillAfter it snaps back when the animation ends.
        TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.3f);
        anim.setDuration(200);
        view.startAnimation(anim);
    }

    private void getKey() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown; when
        // hiding, HIDE_NOT_ALWAYS keeps a keyboard that was opened with SHOW_FORCED.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}

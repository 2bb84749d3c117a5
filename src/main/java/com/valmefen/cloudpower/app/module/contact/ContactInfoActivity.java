/*
 * Displays a contact's details and the actions for them. The SortModel passed under "CONTACT"
 * fills the photo, name and department, then getData fetches the current address record by uid,
 * and showView rebuilds the phone and email rows from it. Tapping a number calls it, the SMS icon
 * opens messaging, and the chat icon opens a RongIM private chat. Email rows open mail login or
 * compose, depending on MainActivity.loginResponseValue.euser. An edit button, shown only for the
 * user's own uid, opens ContactEditActivity, and onRestart reloads the data when the user returns.
 */
package com.valmefen.cloudpower.app.module.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.SortModel;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.mailbox.MailLoginActivity;
import com.valmefen.cloudpower.app.module.mailbox.SendMailActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyStrReq;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人信息详情
 */
public class ContactInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_contact_photo;
    private TextView tv_contact_job;
    private TextView tv_contact_name;
    private LinearLayout ll_back;
    private TextView title_center_tv;
    private SortModel contact;
    /**
     * Overwritten for every phone row in showView, so after a rebuild these fields point at the
     * last row's icons.
     */
    private ImageView iv_send_sms;
    private ImageView iv_chat;
    /**
     * Rebuilt by each showView. Row listeners index into it when clicked, so they read the list of
     * the latest rebuild.
     */
    private List<String> phoneNums;
    private LinearLayout ll_phone;
    private LinearLayout ll_email;
    /**
     * Same as phoneNums, for the email rows.
     */
    private List<String> emailNums;
    private TextView title_right_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        initView();
        //获取传递过来的值
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads after returning from another activity, such as ContactEditActivity after a save
        // or delete, so changes show without reopening this screen.
        getData();
    }

    private void getData() {
        // uid comes from the current contact, which a successful load replaces with the server's
        // copy.
        final String url = "http://www.cloud-office.example/api/address/getAddress?uid=" + contact.uid;
        Log.e("TAG", "URL=" + url);
        RequestQueue requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
        StringRequest stringRequest = new VolleyStrReq(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(ContactInfoActivity.this, "网络连接异常！！！");
            }
        });
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the GET reply into RespCodeMsgBean.
     */
    private void processData(String response) {
        Gson gson = new Gson();
        RespCodeMsgBean bean = gson.fromJson(response, RespCodeMsgBean.class);
        // On "000000" the server's address replaces contact before redrawing. Otherwise the code
        // and message are toasted and the rows are drawn from the contact already held, so numbers
        // from the intent still appear.
        if (bean.respCode.equals("000000")) {
            contact = bean.address;
            showView(contact);
        } else {
            ToastUtils.show(ContactInfoActivity.this, "" + bean.respCode + ":" + bean.msg, Toast.LENGTH_SHORT);
            showView(contact);
        }
    }

    private void showView(SortModel contact) {
        phoneNums = new ArrayList<>();
        emailNums = new ArrayList<>();
        // Clearing first keeps repeated loads (onCreate, then every onRestart) from stacking
        // duplicate rows.
        ll_phone.removeAllViews();
        ll_email.removeAllViews();
        // The primary mobile comes first, then the extras. For example, a primary number and two
        // extras give three rows, with the primary at index 0.
        if (!TextUtils.isEmpty(contact.mobile)) {
            phoneNums.add(contact.mobile);
        }

        for (int i = 0; i < contact.mobiles.size(); i++) {
            phoneNums.add(contact.mobiles.get(i).partakeId);
        }
        if (!TextUtils.isEmpty(contact.email)) {
            emailNums.add(contact.email);
        }
        for (int i = 0; i < contact.emails.size(); i++) {
            emailNums.add(contact.emails.get(i).partakeId);
        }

        if(phoneNums.size()!=0){
            for (int i = 0; i < phoneNums.size(); i++) {
                View phoneView = View.inflate(ContactInfoActivity.this, R.layout.item_contact_detial_phone, null);
                TextView tv_phone = (TextView) phoneView.findViewById(R.id.tv_phone);
                iv_send_sms = (ImageView) phoneView.findViewById(R.id.iv_send_sms);//短信图标
                iv_chat = (ImageView) phoneView.findViewById(R.id.iv_chat);//聊天图标
                // The chat icon goes to the shared onClick, which opens a chat with the contact
                // rather than with the number on that row.
                iv_chat.setOnClickListener(this);
                // The loop index is copied into a final local so the listeners can look up this
                // row's entry when clicked.
                final int finalI = i;
                tv_phone.setText(phoneNums.get(i));
                tv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callPhone(phoneNums.get(finalI));
                    }
                });
                iv_send_sms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_send_sms(phoneNums.get(finalI));

                    }
                });
                ll_phone.addView(phoneView);
            }
        }

        if (emailNums.size()!=0){
            for (int i = 0; i < emailNums.size(); i++) {
                View emailView = View.inflate(ContactInfoActivity.this, R.layout.item_contact_detial_emial, null);
                TextView tv_emial = (TextView) emailView.findViewById(R.id.tv_emial);
                tv_emial.setText(emailNums.get(i));
                final int finalI = i;
                emailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no mail account in the login response the user goes to mail login;
                        // otherwise SendMailActivity opens with the address under "EMAIL".
                        if(MainActivity.loginResponseValue.euser==null){
                            Intent intent = new Intent(ContactInfoActivity.this, MailLoginActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(ContactInfoActivity.this, SendMailActivity.class);
                            intent.putExtra("EMAIL", emailNums.get(finalI));
                            startActivity(intent);
                        }
                    }
                });
                ll_email.addView(emailView);
            }
        }
    }


    //赋值操作
    private void initData() {
        Intent intent = getIntent();
        contact = (SortModel) intent.getExtras().getSerializable("CONTACT");
        // The edit button is made visible only when the contact's uid equals MainActivity.clld.
        if(contact.uid.equals(MainActivity.clld)){
            title_right_tv.setText("编辑");
            title_right_tv.setVisibility(View.VISIBLE);
        }
        //返回事件
        ll_back.setOnClickListener(this);
        //显示头像
        BitmapUtils bit = new BitmapUtils(this);
        // Every "_s" in the photo path is removed before loading, so "a/b_s.jpg" becomes
        // "a/b.jpg".
        bit.display(iv_contact_photo, "http://www.cloud-office.example/" + contact.photo.replaceAll("_s",""));
        //显示名字
        tv_contact_name.setText(contact.getName());
        //显示部门
        tv_contact_job.setText(contact.deptName);

        // The header is filled from intent data first, so it is already shown while the address
        // request is pending.
        getData();

        title_right_tv.setOnClickListener(this);
    }

    //控件关联
    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setVisibility(View.GONE);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);

        iv_contact_photo = (ImageView) findViewById(R.id.iv_contact_photo);
        tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
        tv_contact_job = (TextView) findViewById(R.id.tv_contact_job);
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);

    }

    //控件控制
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            // Rows built in showView attach their own listeners to tv_phone and iv_send_sms, and
            // those listeners use the row's number rather than contact.mobile.
            case R.id.tv_phone:
                callPhone(contact.mobile.trim());
                break;
            case R.id.iv_send_sms:
                iv_send_sms(contact.mobile.trim());
                break;
            case R.id.title_right_tv:
                // Passes the current contact, possibly refreshed by getData, under the same
                // "CONTACT" key that ContactEditActivity reads.
                Intent intent = new Intent(this, ContactEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("CONTACT", contact);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_chat:
                chat();
                break;
        }
    }

    //聊天
    private void chat() {
        ArrayList<String> IDlist = new ArrayList<>();
        IDlist.clear();
        IDlist.add(MainActivity.clld);
        IDlist.add(contact.uid);
        // Opens a RongIM private conversation whose target is the contact's uid and whose title is
        // the contact's name.
        RongIM.getInstance().startPrivateChat(ContactInfoActivity.this, contact.uid, contact.getName());
    }

    //发送短信
    private void iv_send_sms(String phone) {
        // smsto: opens a messaging app addressed to the number without sending anything.
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        startActivity(mIntent);
    }

    //调起打电话的方法
    private void callPhone(String phone) {
        // ACTION_CALL places the call directly rather than opening the dialer, which requires the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }
}

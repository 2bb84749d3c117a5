/*
 * Shows one contact's phone numbers and email addresses and lets the user delete extra entries or
 * add new ones. The SortModel passed under "CONTACT" fills the header and the read-only primary
 * mobile and email, and each extra entry gets a delete icon. Deleting asks for confirmation, then
 * sends a DELETE by entry id. Add clicks append blank input rows that are tracked in list and
 * elist, and save posts every non-empty row as one JSON array. Either request closes the activity
 * when respCode is "000000".
 */
package com.valmefen.cloudpower.app.module.contact;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.SortModel;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyStrReq;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人信息修改
 */
public class ContactEditActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ContactEditActivity";
    /**
     * Rows added for new phone numbers, kept in step with the rows inside ll_phone so post() reads
     * only rows still on screen.
     */
    private List<View> list;
    private List<String> conList;
    /**
     * Same as list, for new email rows inside ll_email.
     */
    private List<View> elist;
    private LinearLayout ll_back;
    private TextView title_center_tv;
    private TextView title_right_tv;
    private LinearLayout ll_email;
    private CircleImageView iv_contact_photo;
    private TextView tv_contact_name;
    private TextView tv_contact_job;
    private LinearLayout ll_phone;
    private LinearLayout llp;
    private LinearLayout lle;
    private SortModel contact;
    private ImageView iv_add_email;
    private ImageView iv_add_phone;
    /**
     * Rebuilt on every save, so a second save does not resend entries from the first.
     */
    private JSONArray jsonArray;
    /**
     * Holds the most recently converted entry while post() builds jsonArray.
     */
    private JSONObject jsonobject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_edit);
        // The lists are created before any click can add rows to them.
        conList = new ArrayList<String>();
        list = new ArrayList<View>();
        elist = new ArrayList<View>();
        // initView must run first because initData writes into the views it looks up.
        initView();
        //获取activity获得的值
        initData();
    }

    //处理事件
    private void initData() {
        Intent intent = getIntent();
        // getExtras() is null when the intent carries no extras, so the caller must always supply
        // a SortModel under "CONTACT"; ContactInfoActivity does this.
        contact = (SortModel) intent.getExtras().getSerializable("CONTACT");

        //返回事件
        ll_back.setOnClickListener(this);
        //显示头像
        BitmapUtils bit = new BitmapUtils(this);
        // The photo path is appended to the server base address, and BitmapUtils loads that image
        // into the round view.
        bit.display(iv_contact_photo, "http://www.cloud-office.example/" + contact.photo);
        //显示名字
        tv_contact_name.setText(contact.getName());
        //显示部门
        tv_contact_job.setText(contact.deptName);
        // The primary mobile is shown only when non-empty; its row hides the SMS and chat icons
        // and gets no delete listener, so it cannot be removed here.
        if (contact.mobile.equals("")) {
        } else {
            View phoneView = View.inflate(this, R.layout.item_contact_detial_phone, null);
            ImageView iv_send_sms = (ImageView) phoneView.findViewById(R.id.iv_send_sms);//短信图标
            iv_send_sms.setVisibility(View.GONE);
            ImageView iv_chat = (ImageView) phoneView.findViewById(R.id.iv_chat);//聊天图标
            iv_chat.setVisibility(View.GONE);
            TextView tv_phone = (TextView) phoneView.findViewById(R.id.tv_phone);
            tv_phone.setText(contact.mobile);
            ll_phone.addView(phoneView);
        }
        // The primary email follows the same rule: shown only when non-empty, with no delete icon.
        if (contact.email.equals("")) {
        } else {
            View emailView = View.inflate(this, R.layout.item_contact_detial_emial, null);
            TextView tv_emial = (TextView) emailView.findViewById(R.id.tv_emial);
            tv_emial.setText(contact.email);
            ll_email.addView(emailView);
        }

        // Each extra mobile shows its partakeId as the number, but its delete icon sends the
        // entry's id, not the number, to the server.
        for (int i = 0; i < contact.mobiles.size(); i++) {
            View phoneView = View.inflate(this, R.layout.item_contact_detial_phone, null);
            ImageView iv_send_sms = (ImageView) phoneView.findViewById(R.id.iv_send_sms);//短信图标
            iv_send_sms.setVisibility(View.GONE);
            ImageView iv_chat = (ImageView) phoneView.findViewById(R.id.iv_chat);//聊天图标
            iv_chat.setVisibility(View.GONE);
            TextView tv_phone = (TextView) phoneView.findViewById(R.id.tv_phone);
            tv_phone.setText(contact.mobiles.get(i).partakeId);
            ImageView iv_del = (ImageView) phoneView.findViewById(R.id.iv_del);
            iv_del.setVisibility(View.VISIBLE);
            // The index is copied into a final local so the listener can use it; it stays fixed at
            // the position the row had when it was built.
            final int finalI = i;
            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLog(contact.mobiles.get(finalI).id);
                }
            });
            ll_phone.addView(phoneView);
        }

        // Extra emails are built like the extra mobiles, deleted by id through the same dialog.
        for (int i = 0; i < contact.emails.size(); i++) {
            View emailView = View.inflate(this, R.layout.item_contact_detial_emial, null);
            TextView tv_emial = (TextView) emailView.findViewById(R.id.tv_emial);
            tv_emial.setText(contact.emails.get(i).partakeId);
            ImageView iv_del = (ImageView) emailView.findViewById(R.id.iv_del);
            iv_del.setVisibility(View.VISIBLE);
            final int finalI = i;
            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLog(contact.emails.get(finalI).id);
                }
            });
            ll_email.addView(emailView);
        }
    }

    //提示对话框
    private void showLog(final String id) {
        // del runs only from the positive button; the negative button just dismisses. The id
        // reaches del through the closure, not through a field.
        new AlertDialog.Builder(this).setMessage("确认删除吗?").setTitle("提示").setPositiveButton(("确定"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                del(id);
            }
        }).setNegativeButton(("取消"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    //删除联系人中的手机或邮箱
    private void del(String id) {
        // The entry id travels in the query string of an HTTP DELETE, and the reply goes to
        // processData. On a network error the user sees a toast and the screen stays unchanged.
        final String url = "http://www.cloud-office.example/api/address/delAddress?id=" + id;
        Log.e("TAG", "URL=" + url);
        RequestQueue requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
        StringRequest stringRequest = new VolleyStrReq(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processData(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(ContactEditActivity.this,"网络连接异常！！！");
            }
        });
        requestQueue.add(stringRequest);
    }

    //解析删除式传回的值
    private void processData(String response) {
        Gson gson = new Gson();
        // For a reply {"respCode":"000000","msg":"ok"} the toast reads "000000:ok" and the
        // activity finishes, so ContactInfoActivity's onRestart reloads the list. Any other code
        // only toasts, and the deleted row stays on screen.
        RespCodeMsgBean bean = gson.fromJson(response, RespCodeMsgBean.class);
        if (bean.respCode.equals("000000")) {
            ToastUtils.show(ContactEditActivity.this, "" + bean.respCode + ":" + bean.msg, Toast.LENGTH_SHORT);
            finish();
        } else {
            ToastUtils.show(ContactEditActivity.this, "" + bean.respCode + ":" + bean.msg, Toast.LENGTH_SHORT);
        }
    }

    //控件控件的关联
    private void initView() {
        // The center title is hidden and the right title becomes the save button. Both add rows
        // are forced visible because this screen edits.
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setVisibility(View.GONE);
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setText("保存");
        title_right_tv.setVisibility(View.VISIBLE);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        iv_contact_photo = (CircleImageView) findViewById(R.id.iv_contact_photo);
        tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
        ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
        tv_contact_job = (TextView) findViewById(R.id.tv_contact_job);
        LinearLayout ll_phone_add = (LinearLayout) findViewById(R.id.ll_phone_add);
        ll_phone_add.setVisibility(View.VISIBLE);
        LinearLayout ll_email_add = (LinearLayout) findViewById(R.id.ll_email_add);
        ll_email_add.setVisibility(View.VISIBLE);
        iv_add_email = (ImageView) findViewById(R.id.iv_add_email);
        iv_add_phone = (ImageView) findViewById(R.id.iv_add_phone);

        // ll_back gets its listener in initData instead of here.
        ll_phone_add.setOnClickListener(this);
        ll_email_add.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
    }

    //控件的点击事件
    @Override
    public void onClick(View v) {
        // Only ll_back, title_right_tv, ll_phone_add and ll_email_add are registered with this
        // listener.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.title_right_tv:
                post();
                break;
            case R.id.ll_phone_add: //联系人添加手机
                // Each click inflates a fresh input row and puts it both on screen and in list.
                // Its delete icon removes it from both, so post() never submits a row the user
                // removed.
                final View pview = View.inflate(this, R.layout.item_add_contact, null);
                list.add(pview);
                ll_phone.addView(pview);
                llp = new LinearLayout(this);
                pview.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_phone.removeView(pview);
                        list.remove(pview);
                    }
                });
                break;
            case R.id.ll_email_add: //联系人添加邮箱
                // Email rows use the same input layout and are tracked in elist, mirroring the
                // phone case.
                final View eview = View.inflate(this, R.layout.item_add_contact, null);
                elist.add(eview);
                ll_email.addView(eview);
                lle = new LinearLayout(this);
                eview.findViewById(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_email.removeView(eview);
                        elist.remove(eview);
                    }
                });
                break;
        }
    }

    //修改联系人的手机/邮箱
    private void post() {
        Log.e(TAG, "...........");
        // Phones are collected first, then emails, so the array order follows that split rather
        // than the on-screen order between the two sections.
        jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            LinearLayout ll = (LinearLayout) list.get(i);
            // post() depends on each added row's root being a LinearLayout whose second child
            // (index 1) is the EditText. Changing item_add_contact's child order breaks this cast.
            EditText et = (EditText) ll.getChildAt(1);
            if (TextUtils.isEmpty(et.getText().toString())) {
            } else {
                // Each entry is built from the typed text, an empty second value, the contact's
                // uid, type "mobile" and 0. Gson serializes it to a string, which is reparsed into
                // a JSONObject so it fits the org.json array.
                SortModel.Contact conp = new SortModel.Contact(et.getText().toString(), "", contact.uid, "mobile",0);
                try {
                    jsonobject = new JSONObject(new Gson().toJson(conp).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonobject);
            }
        }
        for (int i = 0; i < elist.size(); i++) {
            LinearLayout ll = (LinearLayout) elist.get(i);
            EditText et = (EditText) ll.getChildAt(1);
            // Blank email rows are skipped the same way as blank phone rows.
            if (TextUtils.isEmpty(et.getText().toString())) {
            } else {
                // Email entries differ from phone entries only in the type "email".
                SortModel.Contact conp = new SortModel.Contact(et.getText().toString(), "", contact.uid, "email",0);
                try {
                    jsonobject = new JSONObject(new Gson().toJson(conp).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonobject);
            }
        }
        // If every added row is blank, or none was added, the array is empty; the user gets a
        // toast and no request is sent.
        if (jsonArray.length() == 0) {
            ToastUtils.showShort(this, "请修改信息后再提交");
            return;
        }

        Log.e(TAG, "aaaaaaaa");
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            Log.e(TAG, jsonArray.toString());
            // The body is {"list":[...]}; for example, one typed phone and one typed email give a
            // list of two entries, the phone first.
            params.put("list", jsonArray);
            Log.e(TAG, "afsdfa" + params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.cloud-office.example/api/address/addAddress", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject resp) {
                            try {
                                // resp.getString throws when the reply has no "msg" key, and then
                                // proData is never called.
                                Log.e("TAG", resp.getString("msg"));
                                proData(resp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                    ToastUtils.showShort(ContactEditActivity.this, "网络连接异常！！！");
                }
            });
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //json解析修改手机/邮箱返回值
    private void proData(JSONObject resp) {
        Gson gson = new Gson();
        // On "000000" only msg is toasted and the activity finishes. Other codes toast code:msg
        // and keep the typed rows, so the user can correct them and save again.
        RespCodeMsgBean respBean = gson.fromJson(resp.toString(), RespCodeMsgBean.class);
        if (respBean.respCode.equals("000000")) {
            ToastUtils.showShort(ContactEditActivity.this, respBean.msg);
            finish();
        } else {
            ToastUtils.showShort(ContactEditActivity.this, "" + respBean.respCode + ":" + respBean.msg);
        }
    }
}

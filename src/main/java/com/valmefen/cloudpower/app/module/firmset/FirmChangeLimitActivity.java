/*
 * Lists the company's users so one can be chosen as the new administrator. The list is fetched by
 * GET into `users`, and tapping a row stores the choice in that entity's isChecked flag. The done
 * button opens a confirmation dialog whose positive button calls put, which PUTs the chosen
 * userid. On success the app opens LoginActivity and this screen finishes. `users` is shared by
 * the adapter, the click listener and put, and is set only after a successful fetch.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.LoginActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.LogUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmChangeLimitActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout ll_back;
    private ListView lv_limit_member;
    private MainActivity mainActivity;
    private TextView title_right_tv;
    private RequestQueue requestQueue;
    private String clFrCompanyid;
    private String departDetailsUrl;
    /**
     * Stays null until processData sees a successful response, so the adapter and put depend on
     * the fetch having succeeded.
     */
    private List<OrgaManaBean.UsersEntity> users;
    private OrgaManaBean orgaManaBean;
    private AddAdapter adapter;
    private ImageView title_left_rl_back;
    private TextView title_center_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_change_limit);

        initView();
        initData();
    }

    /**
     * Starts the asynchronous fetch and registers the row click handler; the handler needs the
     * adapter, which exists only after the fetch succeeds.
     */
    private void initData() {
        requestDataByUrl();
        lv_limit_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's radio button is shown and checked, and the flag is copied into
                // the entity; notifyDataSetChanged then redraws every row through getView, which
                // rebuilds each radio state from the entity flags.
                RadioButton radioButton = (RadioButton) view.findViewById(R.id.cb_item_add);
                radioButton.setVisibility(View.VISIBLE);
                radioButton.setChecked(true);
                OrgaManaBean.UsersEntity usersEntity = (OrgaManaBean.UsersEntity) adapter.getItem(position);
                usersEntity.isChecked = radioButton.isChecked();
                adapter.notifyDataSetChanged();
            }
        });
    }



    private void requestDataByUrl() {
        requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
        clFrCompanyid = MainActivity. clFrCompanyid;
        // Uses the company id stored in MainActivity's static field, with beginNum=0 and
        // pageSize=0 in the query string.
        departDetailsUrl = "http://www.firmservice.example/api/org/getAll?cid="+clFrCompanyid+"&beginNum=0&pageSize=0";
        Log.e("TAG","departDetailsUrl="+departDetailsUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, departDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG","response====="+response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(FirmChangeLimitActivity.this,"网络连接异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(stringRequest);

    }

    private void processData(String response) {
        // The adapter is created and attached only on respCode "000000"; on any other code the
        // list stays empty and a toast is shown.
        orgaManaBean = new Gson().fromJson(response,OrgaManaBean.class);
        if (orgaManaBean.respCode.equals("000000")){
            LogUtils.e("tag","orgaManaBean.respCode====="+orgaManaBean.respCode);
            users = orgaManaBean.users;

            adapter = new AddAdapter();
            lv_limit_member.setAdapter(adapter);
            LogUtils.e("tag","users====="+users.toString());
        }else {
            LogUtils.e("tag","orgaManaBean.respCode====="+orgaManaBean.respCode);
            ToastUtils.showShort(FirmChangeLimitActivity.this,"获取数据失败");
        }
    }

    private void initView() {

        title_left_rl_back = (ImageView) findViewById(R.id.title_left_rl_back);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("选择管理员");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("完成");
        lv_limit_member = (ListView) findViewById(R.id.lv_limit_member);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        title_left_rl_back.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                showDialog();
                break;

            case R.id.title_left_rl_back:
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * Only a tap on the positive button calls put; the negative button just closes the dialog.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage("更改成功将跳转到登录界面")
                .setTitle("更改管理员")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        put();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).show();
    }

    private void put() {


        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            String userid = "";
            // Scans every user and keeps the last one with isChecked set; if none is checked,
            // userid stays "" and is sent as is.
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).isChecked) {
                    userid = users.get(i).userid;
                }
            }
            params.put("userid",userid);
            Log.e("TAG", "afsdfa" + params);


            // The body holds only the userid; the request goes to the shared queue and its reply
            // is handled in proData.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.PUT, "http://www.firmservice.example/api/company/admin",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Log.e("TAG", response.getString("respCode"));
                                Log.e("TAG", "resp.toString()" + response.toString());
                                proData(response, 1);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("request failed!");
                    ToastUtils.showShort(FirmChangeLimitActivity.this,"更改管理员失败");
                }
            });
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            // Reached if building the request throws, for example when `users` is still null
            // because the fetch failed.
            ToastUtils.showShort(FirmChangeLimitActivity.this,"更改管理员失败");
        }
    }

    /**
     * On respCode "000000" the user is sent to LoginActivity and this screen finishes; any other
     * code shows a failure toast and keeps the screen open.
     */
    private void proData(JSONObject response, int i) {
        Gson gson = new Gson();
        RespCodeMsgBean msgBean = gson.fromJson(response.toString(), RespCodeMsgBean.class);
        String respCode = msgBean.respCode;
        if (respCode.equals("000000")) {
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        }else {
            ToastUtils.show(FirmChangeLimitActivity.this,"更改管理员失败",Toast.LENGTH_SHORT);

        }
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public  class ViewHolder {
        TextView tv_item_add;
        RadioButton cb_item_add;
        CircleImageView iv_touxiang;
        TextView tv_branch;
    }

    /**
     * Reads the activity's `users` list directly, so count, items and rows always reflect that
     * list.
     */
    public  class AddAdapter extends BaseAdapter {
        ViewHolder holder;

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on each call but is replaced by the cached one when the row
            // is recycled.
            holder = new ViewHolder();
            if (convertView == null) {
                convertView = View.inflate(FirmChangeLimitActivity.this, R.layout.item_firm_limit, null);
                holder.tv_item_add = (TextView) convertView.findViewById(R.id.tv_item_add);
                holder.cb_item_add = (RadioButton) convertView.findViewById(R.id.cb_item_add);
                holder.iv_touxiang = (CircleImageView) convertView.findViewById(R.id.iv_touxiang);
                holder.tv_branch = (TextView) convertView.findViewById(R.id.tv_item_branch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Any row other than the ListView's checked position has its entity flag cleared here,
            // before the radio button is set from that flag below.
            if (position != lv_limit_member.getCheckedItemPosition()) {
                OrgaManaBean.UsersEntity usersEntity = (OrgaManaBean.UsersEntity) adapter.getItem(position);
                usersEntity.isChecked = false;
                holder.cb_item_add.setChecked(usersEntity.isChecked);
            }
            holder.tv_item_add.setText(users.get(position).realname);

            holder.cb_item_add.setChecked(users.get(position).isChecked);

            holder.tv_branch.setText(users.get(position).department);
            BitmapUtils bitmapUtils = new BitmapUtils(FirmChangeLimitActivity.this);
            if (users.get(position).photo != null) {
                // The avatar URL is built like the licence URL in FirmCertPerActivity: every "_s"
                // is removed and the host is prefixed.
                bitmapUtils.display(holder.iv_touxiang,"http://www.firmservice.example/"+users.get(position).photo.replaceAll("_s",""));
            } else {
                // Clearing the image when there is no photo keeps a recycled row from showing the
                // previous user's avatar.
                holder.iv_touxiang.setImageDrawable(null);
            }
            return convertView;
        }
    }


}

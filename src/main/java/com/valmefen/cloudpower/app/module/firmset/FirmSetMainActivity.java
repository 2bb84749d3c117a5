/*
 * Shows a company settings screen that links to system, cloud, sign-in and admin-permission
 * sub-screens, and lists the company's administrators with swipe-to-delete rows. On start it sends
 * a GET for every user of the company in MainActivity.clFrCompanyid and keeps those with role "1"
 * in adminList, which is the single list behind the adapter. Admins picked in ChangeLimitActivity
 * are appended to the same list. A row's delete button sends a DELETE request, and only a success
 * response removes the row. Leaving by the title back button or the back key returns result code 2
 * with the company name that FirmSetSystemActivity reported, if any.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.activity.SignSettingActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.valmefen.cloudpower.app.view.SwipeLinearLayout;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirmSetMainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = FirmSetMainActivity.class.getCanonicalName();
    private LinearLayout title_left_rl_back;
    private TextView title_center_tv;
    private RelativeLayout rl_system_set, rl_cloud_set, rl_sign_set, rl_manager_limit;
    /**
     * Shows the current user's name from MainActivity.useUserName, filled once in initView and not
     * refreshed afterwards.
     */
    public TextView tv_manager_limit;
    /**
     * Company name to hand back to the caller. It stays empty unless FirmSetSystemActivity
     * finishes with result code 2.
     */
    private String comName = "";
    private ListView lvAdmin;
    private AdminListAdapter adapter;
    /**
     * Backs AdminListAdapter. Both the initial load and the ChangeLimitActivity result append to
     * it, and a successful delete removes from it.
     */
    private ArrayList<OrgaManaBean.UsersEntity> adminList;
    /**
     * The row whose DELETE request was sent last. proData removes this element, so each new delete
     * click overwrites it.
     */
    private OrgaManaBean.UsersEntity pendingDelete;
    RequestQueue requestQueue;
    String clFrCompanyid;
    String departDetailsUrl;
    /**
     * Swipe containers of every row inflated so far. A recycled row is not added again, so the
     * list grows only with the number of inflated views.
     */
    List<SwipeLinearLayout> swipeLinearLayouts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before the request callbacks fire, because processData writes into
        // adminList and sets the adapter it creates. setListener must come after initView so the
        // views it binds are already found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_set_main);
        initView();
        initData();
        setListener();

    }

    private void initView() {
        title_left_rl_back = (LinearLayout) findViewById(R.id.ll_back);
        TextView textView = (TextView) findViewById(R.id.title_return_tv);
        textView.setText(R.string.first_page);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        // Title text for the company settings screen.
        title_center_tv.setText("企业设置");
        rl_system_set = (RelativeLayout) findViewById(R.id.rl_system_set);
        rl_cloud_set = (RelativeLayout) findViewById(R.id.rl_cloud_set);
        rl_sign_set = (RelativeLayout) findViewById(R.id.rl_sign_set);
        rl_manager_limit = (RelativeLayout) findViewById(R.id.rl_manager_limit);
        tv_manager_limit = (TextView) findViewById(R.id.tv_manager_limit);
        tv_manager_limit.setText(MainActivity.useUserName);
        lvAdmin = (ListView) findViewById(R.id.lv_admin_firmset_main);

    }

    private void initData() {
        adminList = new ArrayList<>();
        adapter = new AdminListAdapter(this);
        // The request is asynchronous, so the list stays empty until processData runs.
        requestDataByUrl();
    }

    private void setListener() {
        title_left_rl_back.setOnClickListener(this);
        rl_system_set.setOnClickListener(this);
        rl_cloud_set.setOnClickListener(this);
        rl_sign_set.setOnClickListener(this);
        rl_manager_limit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_system_set:
                Intent intent = new Intent(this, FirmSetSystemActivity.class);
                // Request code 1 is matched in onActivityResult to read back a changed company
                // name.
                startActivityForResult(intent, 1);
                break;
            case R.id.rl_cloud_set:
                Intent cloudIntent = new Intent(this, FirmExtendCloudActivity.class);
                startActivity(cloudIntent);
                break;
            case R.id.rl_sign_set:
                Intent signIntent = new Intent(this, SignSettingActivity.class);
                startActivity(signIntent);
                break;
            case R.id.rl_manager_limit:
                Intent intent1 = new Intent(this, ChangeLimitActivity.class);
                Bundle bundle = new Bundle();
                // Passes the current admins so the next screen can show them as already checked.
                // Request code 3 expects result code 4 with "adminCheckList".
                bundle.putSerializable("checkedList", adminList);
                intent1.putExtras(bundle);
                startActivityForResult(intent1, 3);
                break;
            case R.id.ll_back:
                Intent intentOne = new Intent();
                intentOne.putExtra("comName", comName);
                // Result code 2 with "comName" tells the caller whether the company name changed.
                // An empty string means no rename came back.
                setResult(2, intentOne);
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 2) {
                // data is read only when resultCode is 2, which this code relies on the child
                // screen sending together with an Intent.
                Log.e(TAG, "comName----->" + data.getStringExtra("comName"));
                comName = data.getStringExtra("comName");
            }
        } else if (requestCode == 3) {
            if (resultCode == 4) {
                Bundle extras = data.getExtras();
                // Appends rather than replaces, so admins already in the list stay and the
                // returned ones are added after them. Setting the adapter again makes the ListView
                // redraw with the larger list.
                adminList.addAll((ArrayList<OrgaManaBean.UsersEntity>) extras.getSerializable("adminCheckList"));
                lvAdmin.setAdapter(adapter);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After setting the result and finishing, the event still goes to super, so the default
        // back handling also runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intentOne = new Intent();
            intentOne.putExtra("comName", comName);
            setResult(2, intentOne);
            FirmSetMainActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestDataByUrl() {
        requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
        clFrCompanyid = MainActivity.clFrCompanyid;
        // beginNum=0 and pageSize=0 are sent as fixed query values. The company id is joined in
        // unencoded, so a null id becomes the text "null".
        departDetailsUrl = "http://www.firmhost.example/api/org/getAll?" +
                "cid=" + clFrCompanyid + "&beginNum=0&pageSize=0";
        Log.e("TAG", "departDetailsUrl=" + departDetailsUrl);
        StringRequest request = new StringRequest(Request.Method.GET,
                departDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e(TAG, "response=====" + s);
                        processData(s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only a toast is shown on failure, and the admin list stays as it was.
                ToastUtils.showShort(FirmSetMainActivity.this,"网络连接异常");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // Both handlers send the same JSON headers. A GET carries no body here, so
                // Content-Type only matters to the server.
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(request);
    }

    private void processData(String s) {
        try {
            final OrgaManaBean orgaManaBean = new Gson().fromJson(s, OrgaManaBean.class);
            // Only an exact match with the success code fills the list. Any other code shows a
            // toast and leaves adminList untouched.
            if (orgaManaBean.respCode.equals("000000")) {
                List<OrgaManaBean.UsersEntity> list = orgaManaBean.users;
                for (OrgaManaBean.UsersEntity entity : list) {
                    String role = entity.role;
                    // Keeps only users whose role is exactly "1". A null role fails this check
                    // without throwing, because the literal is on the left.
                    if ("1".equals(role)) {
                        adminList.add(entity);
                    }
                }
                // The adapter is attached only after the load succeeds, so an error leaves the
                // ListView with no adapter until an admin-permission result arrives.
                lvAdmin.setAdapter(adapter);
            } else {
                ToastUtils.showShort(this, "获取数据失败");
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(this, "获取数据失败");
        }
    }

    /**
     * Renders adminList rows and acts as the swipe listener for every row, so that at most one row
     * stays swiped open.
     */
    class AdminListAdapter extends BaseAdapter implements SwipeLinearLayout.OnSwipeListener {
        Context mContext;
        LayoutInflater inflater;

        public AdminListAdapter(Context context) {
            this.mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return adminList.size();
        }

        @Override
        public Object getItem(int position) {
            return adminList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null){
                convertView = inflater.inflate(R.layout.item_firmsetnamager, null);
                holder = new ViewHolder(convertView);
                // Registered only when a view is first inflated, so onDirectionJudged can reach
                // every live row container, recycled ones included.
                swipeLinearLayouts.add(holder.sll);
                convertView.setTag(holder);
            }
            else{
                holder = (ViewHolder) convertView.getTag();
            }

            // Recycled views may still be swiped open from their previous row. Scrolling back to
            // 0,0 shows each newly bound row closed.
            holder.sll.scrollTo(0, 0);
           final ViewHolder finalHolder = holder;
            holder.tv_item_add.setText(adminList.get(position).realname);
            // The current user's own row hides its delete button, matched by real name. Two admins
            // with the same name would both hide it.
            if(MainActivity.useUserName.equals(adminList.get(position).realname)){
                holder.item_delete.setVisibility(View.GONE);
            } else {
                holder.item_delete.setVisibility(View.VISIBLE);
            }
            BitmapUtils bitmapUtils = new BitmapUtils(FirmSetMainActivity.this);
            // Drops every "_s" in the stored photo path before adding the host, e.g. "img/a_s.jpg"
            // becomes "img/a.jpg". A null photo would throw here.
            bitmapUtils.display(holder.iv_touxiang,"http://www.firmhost.example/"+adminList.get(position).photo.replaceAll("_s",""));
            holder.item_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.sll.scrollAuto(1);
                    // position is final and taken when the row was bound. pendingDelete is set
                    // before the request so proData knows which element to remove.
                    pendingDelete = adminList.get(position);
                    putData(pendingDelete.userid);
                }
            });
            return convertView;
        }

        @Override
        public void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal) {
            // A vertical drag closes every row. A horizontal drag closes all rows except the one
            // being swiped, so only that one can stay open.
            if (!isHorizontal) {
                for (SwipeLinearLayout sll : swipeLinearLayouts) {
                    if (sll != null) {
                        sll.scrollAuto(1);
                    }
                }
            }else {
                for (SwipeLinearLayout sll : swipeLinearLayouts) {
                    if (sll != null) {
                        if (!sll.equals(thisSll)) {
                            sll.scrollAuto(1);
                        }
                    }
                }
            }
        }

        class ViewHolder{
            SwipeLinearLayout sll;
            TextView tv_item_add;
            CircleImageView iv_touxiang;
            TextView item_delete;
            public ViewHolder (View v){
                sll = (SwipeLinearLayout)v.findViewById(R.id.sll);
                tv_item_add = (TextView) v.findViewById(R.id.tv_item_add);
                iv_touxiang = (CircleImageView) v.findViewById(R.id.iv_touxiang);
                item_delete = (TextView) v.findViewById(R.id.tv_delete);
                sll.setOnSwipeListener(AdminListAdapter.this);
            }
        }


    }

    private void putData(String userid){
        try {
            final RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(FirmSetMainActivity.this);
            // Swaps the literal "userid" segment of the path for the real id, e.g. id 42 gives
            // ".../admin/42/delete". A null id throws inside replace and is caught below, so no
            // request is sent.
            String url = "http://www.firmhost.example/api/company/admin/userid/delete".replace("userid",userid);
            Log.e(TAG, "url===============" + url);

            StringRequest stringRequest =
                    new StringRequest(Request.Method.DELETE,
                            url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    proData(s);
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The failure toast adds the Volley error text, and the row stays in
                            // the list.
                            ToastUtils.showShort(FirmSetMainActivity.this,"网络连接异常"+ volleyError.toString());
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("Accept", "application/json");
                            headers.put("Content-Type", "application/json;charset=utf-8");
                            return headers;
                        }
                    };
            //将请求添加到队列中
            volleyRequestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void proData(String s) {
        RespCodeMsgBean entity = new Gson().fromJson(s, RespCodeMsgBean.class);
        // On success, removes the first element equal to pendingDelete and redraws. On failure,
        // the server's msg is shown and the list is unchanged.
        if (entity.respCode.equals("000000")) {
            Log.e("TAG",entity.respCode+":"+entity.msg);
            adminList.remove(pendingDelete);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(this, entity.msg, Toast.LENGTH_SHORT);
            Log.e(TAG,entity.respCode+":"+entity.msg);
        }
    }
}

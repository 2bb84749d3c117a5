/*
 * Lets the user tick organisation members and sends the chosen ones to the server. initData takes
 * the rows already chosen from the CHECKED extra and loads the member list. It prefers a copy
 * cached under orgaManaData; otherwise it fetches the list, caches it and posts OPERATE_SUCCESS to
 * handler. AddAdapter shows the members and pre-ticks those that match a CHECKED row, while taps
 * toggle isChecked on the member objects themselves. Tapping the right title text turns the ticked
 * members into InspectorUser objects, sets them as the activity result and PUTs them as JSON; the
 * screen closes itself only when the upload reports success.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.valmefen.cloudpower.app.bean.InspectorBean;
import com.valmefen.cloudpower.app.bean.MonitorInfoBean;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.LogUtils;
import com.valmefen.cloudpower.app.utils.MyRequest;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描    述： 监控选择成员列表
 */
public class MonitorListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MonitorListActivity.class.getSimpleName();
    private ListView lv_addSharer;
    private TextView title_right_tv;
    private LinearLayout title_left_rl_back;
    private MainActivity mainActivity;
    private TextView title_center_tv;
    private RequestQueue requestQueue;
    private OrgaManaBean orgaManaBean;
    /**
     * Posted by processData once the fetched list has been cached; the handler then shows the
     * list.
     */
    private static final int OPERATE_SUCCESS =1;
    private AddAdapter adapter;
    private List<OrgaManaBean.UsersEntity> users;
    private ArrayList<OrgaManaBean.UsersEntity> check;
    private String clFrCompanyid;
    private String departDetailsUrl;
    private static final int ADDSHAREREQSUC = 402;
    /**
     * Built anew by each selectFinish call and serialized by putData, so selectFinish must fill it
     * before the upload starts.
     */
    private ArrayList<InspectorBean.InspectorUser> upLoadList;
    /*******接收进来的勾选列表****************************************************/
    private ArrayList<MonitorInfoBean.OssObjModel> checkedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sharer);

        // initView assigns the views that setListener and the data callbacks use, so it must run
        // first.
        initView();
        initData();
        setListener();
    }

    //添加监听
    private void setListener() {
        //文字说明
        title_left_rl_back.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        //列表添加监听
        lv_addSharer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //找到CheckBox,改变它,以及被选的状态
                CheckBox checkBox= (CheckBox) view.findViewById(R.id.cb_item_add);
                // The tap flips the row's CheckBox and copies the new state into the member bean.
                // The choice therefore survives row recycling, and it is what selectFinish reads
                // later.
                checkBox.setChecked(!checkBox.isChecked());
                //1.获取每个条目状态
                OrgaManaBean.UsersEntity bean = (OrgaManaBean.UsersEntity) adapter.getItem(position);
                //2.根据条目的状态,保存选中的数据
                bean.isChecked=checkBox.isChecked();
            }
        });
    }

    //初始化数据
    private void initData() {
        //接收绑定的数据,实现离开时有数据状态
        Intent intent = getIntent();
        if (intent!=null) {
            // Stays null when the extra is absent; getView checks for null before matching against
            // it.
            checkedList = (ArrayList) intent.getSerializableExtra("CHECKED");
        }
        //获取数据
        OrgaManaBean orgaManaData = (OrgaManaBean) SPUtils.readObject(this,"orgaManaData");
        // A cached list is shown without any network request, so the list is fetched only when
        // nothing has been saved under orgaManaData yet.
        if (orgaManaData != null) {
            Log.e(TAG, "有缓存－－－－－－－－－>");
            //数据经处理可直接显示
            operateData(orgaManaData);
        }else{
            requestDataByUrl();
        }

    }

    //数据请求
    private void requestDataByUrl() {
        requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
        // Reads the company id from MainActivity's static field when the request is made. It is
        // concatenated into the query as is, so a null id becomes the text "null" in the URL.
        clFrCompanyid = MainActivity.clFrCompanyid;
        //拼接用户列表url
        departDetailsUrl = "http://www.company-host.example/api/org/getAll?cid="+clFrCompanyid+"&beginNum=0&pageSize=0";
        Log.e(TAG, "orgaDetailsUrl=" + departDetailsUrl);
        //获取列表
        StringRequest stringRequest = new StringRequest(Request.Method.GET,departDetailsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response=====" + response);
                        //数组处理
                        processData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error is only logged; the list stays empty and no retry is
                        // made.
                        Log.e(TAG, "网络连接异常！！！"+error.toString());

                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }
    //数据处理
    private void processData(String response) {
        Gson gson = new Gson();
        orgaManaBean = gson.fromJson(response,OrgaManaBean.class);
        // On success the parsed bean is saved before the handler shows it, so later visits take
        // the cached path in initData. On failure only a toast appears.
        if (orgaManaBean.respCode.equals("000000")) {
            LogUtils.e("tag","orgaManaBean.respCode====="+orgaManaBean.respCode);
            /***********保存数据***************************************/
            SPUtils.saveObject(this,"orgaManaData",orgaManaBean);

            handler.sendEmptyMessage(OPERATE_SUCCESS);

        }else{
            LogUtils.e("tag","orgaManaBean.respCode====="+orgaManaBean.respCode);
            ToastUtils.showShort(this,"请求数据失败");
        }
    }
    //处理线城read中的数据
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATE_SUCCESS:
                    if (orgaManaBean != null) {
                        operateData(orgaManaBean);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    //数据处理
    private void operateData(OrgaManaBean orgaManaBean) {
        // The adapter shares this list, so the isChecked flags set by taps or by CHECKED matching
        // are stored on these same objects, which selectFinish reads.
        users = orgaManaBean.users;
        adapter = new AddAdapter(users);
        lv_addSharer.setAdapter(adapter);
        LogUtils.e(TAG,"users====="+users.toString());
    }

    //点击文字监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //右侧文字监听
            case R.id.title_right_tv:
                //上传选中的数据
                selectFinish();
                break;
            //退出当前页面
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    //完成选择
    private void selectFinish() {
        //创建勾选数据列表
        upLoadList = new ArrayList<>();
        //初始化数据单元
        InspectorBean bean = new InspectorBean();
        // With no list loaded there is nothing to send, so the tap does nothing and the screen
        // stays open.
        if (users == null) {
            return;
        }
        for (OrgaManaBean.UsersEntity use : users) {
            if (use.isChecked) {
                //使用数据
                InspectorBean.InspectorUser user = bean.new InspectorUser(null,MainActivity.clFrCompanyid,MainActivity.clld,use.userid);
                upLoadList.add(user);
            }
        }
        //实现页面传值intent
        Intent intent = new Intent();
        intent.putExtra("returnList",upLoadList);
        // Result code 7 with returnList is delivered whenever this activity later finishes,
        // including by the back button after a failed upload, because nothing here resets it.
        setResult(7, intent);

        //数据上传
        putData();
    }

    //初始化控件
    private void initView() {
        //选择分享对象列表
        lv_addSharer = (ListView) findViewById(R.id.lv_addSharer);

        //返回控件
        title_left_rl_back = (LinearLayout) findViewById(R.id.ll_back);
        //标题
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        //设置标题
        title_center_tv.setText("选择成员");
        //右侧
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("完成");
    }

    //item
    public class AddAdapter extends BaseAdapter {
        private List<OrgaManaBean.UsersEntity> users = new ArrayList<OrgaManaBean.UsersEntity>();

        public AddAdapter(List<OrgaManaBean.UsersEntity> users) {
            this.users = users;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return users != null ? users.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the item click listener works from the position instead.
            return 0;
        }

        /**
         * A field rather than a local variable; getView overwrites it on every call.
         */
        ViewHolder holder = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            holder = new ViewHolder();
            // A row is inflated only when no recycled view is offered. A recycled view brings back
            // its holder through the tag.
            if (convertView == null) {
                convertView = View.inflate(MonitorListActivity.this, R.layout.item_selectorsharer, null);

                holder.tv_item_add = (TextView) convertView.findViewById(R.id.tv_item_add);
                //checkbox
                holder.cb_item_add = (CheckBox) convertView.findViewById(R.id.cb_item_add);
                holder.iv_touxiang = (ImageView) convertView.findViewById(R.id.iv_touxiang);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            //再次进入时，数据状态的处理
            holder.tv_item_add.setText(users.get(position).realname);

            // Pre-ticking from CHECKED happens as each row is drawn. Any entry whose CL_ID equals
            // this member's userid marks the member checked and is removed, so it applies once,
            // and a later untick is not undone when the row is drawn again. The i-- keeps the loop
            // on the element that moved into the removed slot: with matches at 0 and 1, removing 0
            // shifts the second to index 0, and i-- makes the next pass test it.
            if (checkedList != null) {
                for (int i=0;i<checkedList.size();i++) {
                    if (checkedList.get(i).CL_ID.equals(users.get(position).userid)) {
                        users.get(position).isChecked = true;
                        checkedList.remove(i);
                        i--;
                    }
                }
            }

            //记录数据状态
            holder.cb_item_add.setChecked(users.get(position).isChecked);
            // Loads the avatar from the server path in photo into this row's ImageView, creating a
            // new BitmapUtils every time the row is drawn.
            new BitmapUtils(MonitorListActivity.this).display(holder.iv_touxiang,"http://www.company-host.example/"+users.get(position).photo);
            return convertView;
        }
    }

    //View
    public class ViewHolder {
        CheckBox cb_item_add;
        TextView tv_item_add;
        ImageView iv_touxiang;
    }

    /************上传至服务器**************************************/
    private void putData() {
        // Any exception while building or enqueueing the request is printed and not rethrown, and
        // the screen stays open.
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            //上传数据的URL
            String url = "http://www.company-host.example/api/inspector/user/list";
            // The whole list is sent as a JSON array; it is empty when nothing is ticked.
            String s = new Gson().toJson(upLoadList);
            MyRequest request = new MyRequest(
                    Request.Method.PUT,                  // 表示 http 请求方式为 PUT
                    url,                         // 访问地址
                    s,                       // 需要上传的数据内容 json 格式，键值名必须与服务端字段一致
                    new Response.Listener<JSONObject>() {    // 请求成功后产生的事件
                        @Override
                        public void onResponse(JSONObject resp) {
                            Log.e(TAG, "onresponse");
                            //处理返回数据
                            proData(resp);
                        }
                    },
                    new Response.ErrorListener() {    // 请求错误后发生的事件
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            Log.e(TAG, "onerrorresponse");
                            ToastUtils.showShort(MonitorListActivity.this, "上传失败");
                        }
                    });
            volleyRequestQueue.add(request);        //将 request 加入请求队列
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void proData(JSONObject resp) {
        // The JSON object is turned back into text so that Gson can map it onto RespCodeMsgBean.
        RespCodeMsgBean bean = new Gson().fromJson(resp.toString(),RespCodeMsgBean.class);
        Log.e(TAG, "bean.respCode" + bean.respCode);
        // Only this respCode closes the screen, which returns the result set in selectFinish. Any
        // other code shows the server's msg and leaves the screen open, so the user can tap again.
        if (bean.respCode.equals("000000")) {
            finish();
        }else {
            //提示信息
            ToastUtils.show(this,bean.msg,Toast.LENGTH_SHORT);
            Log.e(TAG, bean.respCode+":"+bean.msg);
        }
    }

}

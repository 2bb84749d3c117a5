/*
 * Shows a pull-to-refresh list of the latest monitor snapshots per user, fetched from a server as
 * JSON. onCreate wires the views and starts the first fetch, and a pull from the header repeats
 * it. Each fetch starts a thread that only enqueues a Volley GET. The response listener parses the
 * reply into the shared field monitorInfoBean and posts REQUST_SUCCESS or REQUST_FAILED to
 * handler, which reads that field back on the main thread. On success a new adapter is built over
 * result, and its two row callbacks open either the latest-image screen or the record-detail
 * screen for that row's user and day.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.MonitorInfoBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.monitor.adapter.EZImageListCardAdapter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.IPullToRefresh;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.LoadingLayout;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshBase;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshFooter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshHeader;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：桌面监控
 */
public class MonitorImagesActivity extends BaseActivity implements View.OnClickListener{

    protected static final String TAG = MonitorImagesActivity.class.getSimpleName();

    // 删除设备后对话框
    private static final int SHOW_DIALOG_DEL_DEVICE = 1;

    private BroadcastReceiver mReceiver = null;
    private PullToRefreshListView mListView = null;
    private EZImageListCardAdapter mAdapter = null;
    private LinearLayout mNoCameraTipLy = null;
    private LinearLayout mGetCameraFailTipLy = null;
    private TextView mCameraFailTipTv = null;
    private EZOpenSDK mEZOpenSDK = null;
    private boolean bIsFromSetting = false;
    private RequestQueue requestQueue;
    private String queryUrl;
    /**
     * Message codes that processData and the Volley error listener send to handler; the handler's
     * switch picks the branch from them.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;
    /**
     * Written by processData in the response callback and read by the handler's success case, so
     * it always holds the last parsed reply; each later fetch replaces it.
     */
    private MonitorInfoBean monitorInfoBean;
    private LinearLayout ll_back;
    private TextView title;
    /**
     * Rows of the current list, replaced by each successful fetch. Both click callbacks index it
     * by position, so it must be the same list the adapter was built from.
     */
    public List<MonitorInfoBean.OssObjModel> result;
    private TextView titleright;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_monitor_pager_images);

        // initView must run before initData, because the fetch's callbacks use mListView, which
        // initView assigns.
        initView();

        initData();

        Utils.clearAllNotification(this);
    }

    private void initView(){
        mListView = (PullToRefreshListView) findViewById(R.id.camera_listview);
        /**********添加返回键点击事件**************/
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        /********设置标头***************/
        title = (TextView) findViewById(R.id.title_center_tv);
        title.setText("桌面监控");
        /***********设置跳转页面***************/
        titleright = (TextView) findViewById(R.id.title_right_tv);
        titleright.setVisibility(View.VISIBLE);
        titleright.setText("设置");
        titleright.setOnClickListener(this);

        // A header pull gets a PullToRefreshHeader, and a footer pull gets a footer in the
        // EMPTY_NO_MORE style.
        mListView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                return headerOrFooter ? new PullToRefreshHeader(context) :
                        new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });

        // BOTH allows pulling from the top and from the bottom; onRefresh's headerOrFooter flag
        // says which one fired.
        mListView.setMode(IPullToRefresh.Mode.BOTH);
        mListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                // A header pull fetches again from the server. A footer pull loads nothing new: it
                // only redraws the current rows and closes the footer after 3000 ms. If no fetch
                // has succeeded yet, mAdapter is null and this branch does not call
                // onRefreshComplete.
                if(headerOrFooter == true){
                    getDataFromUrl();
                }else{
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.onRefreshComplete();
                            }
                        }, 3000);
                    }
                }
            }
        });

    }

    private void operateDate() {
        // A fresh adapter is made on every successful fetch instead of updating the old one, so
        // the click listener below reads the newest result.
        mAdapter = new EZImageListCardAdapter(this,result);
        mAdapter.setOnClickListener(new EZImageListCardAdapter.OnClickListener() {
            @Override
            public void onPlayClick(BaseAdapter adapter, View view, int position) {
                // A null list or a null row at this position is ignored.
                if (result==null || result.get(position)==null) {
                    return;
                }

                // Only rows with a dateTime can open a screen. Its first ten characters become
                // lastDate, so dateTime must be at least ten characters long. A row that has a
                // dateTime but no url does nothing and shows no toast.
                if (result.get(position).dateTime!=null) {
                    String lastDate =  result.get(position).dateTime.substring(0, 10);
                    String userId = result.get(position).CL_ID;
                    String userName = result.get(position).CL_USEUSERNAME;
                    if (result.get(position).url!= null) {
                        // userId comes from CL_ID and userName from CL_USEUSERNAME; the opened
                        // screen receives them under these extra keys along with lastDate.
                        Intent intent = new Intent(MonitorImagesActivity.this,ImageLastestActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("userName", userName);
                        intent.putExtra("lastDate", lastDate);
                        startActivity(intent);
                    }
                }else{
                    ToastUtils.showShort(MonitorImagesActivity.this,"没有最新的截图");
                }


            }

            // Same checks and extras as onPlayClick; only the screen that is opened differs.
            @Override
            public void onDetailClick(BaseAdapter adapter, View view, int position) {
                if (result==null || result.get(position)==null) {
                    return;
                }
                if (result.get(position).dateTime!=null) {
                    String lastDate =  result.get(position).dateTime.substring(0, 10);
                    String userId = result.get(position).CL_ID;
                    String userName = result.get(position).CL_USEUSERNAME;
                    if (result.get(position).url!= null) {
                        Intent intent = new Intent(MonitorImagesActivity.this,ImageRecordDetailActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("userName", userName);
                        intent.putExtra("lastDate", lastDate);
                        startActivity(intent);
                    }
                }else{
                    ToastUtils.showShort(MonitorImagesActivity.this,"没有最新的截图");
                }

            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // Closes the header's refresh indicator one second after the list is filled, for the case
        // where this fetch came from a header pull.
        mListView.postDelayed(new Runnable() {
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 1000);

        //相机列表为空时显示相关信息
        mNoCameraTipLy = (LinearLayout)findViewById(R.id.no_camera_tip_ly);
        // The tip layouts are looked up here, after a successful fetch, not in initView.
        mGetCameraFailTipLy = (LinearLayout) findViewById(R.id.get_camera_fail_tip_ly);
        mCameraFailTipTv = (TextView) findViewById(R.id.get_camera_list_fail_tv);
    }

    private void initData() {
        mEZOpenSDK = EZOpenSDK.getInstance();
        //获取数据
        getDataFromUrl();
    }

    private void getDataFromUrl() {
        // The thread only builds and enqueues the Volley request and then ends. Volley does the
        // network work on its own threads and delivers the listener callbacks on the main thread.
        new Thread(){

            @Override
            public void run() {
                super.run();
                reqDataByUrl();
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (bIsFromSetting || (mAdapter != null && mAdapter.getCount() == 0)) {
            bIsFromSetting = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // 停止正在执行的任务（可能当滑动因为性能原因会有一部分还没有停止任务的）
        if (null != mAdapter) {
            mAdapter.shutDownExecutorService();
            mAdapter.clearImageCache();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != mReceiver) {
            unregisterReceiver(mReceiver);
        }
    }

    /**************添加发送请求*****************************************/

    //处理数据
    public Handler handler = new Handler(){

        // Runs on the main thread, because the Handler is created while the activity is
        // constructed there. On REQUST_SUCCESS it copies monitorInfoBean.result into result and
        // rebuilds the list through operateDate. On REQUST_FAILED it only closes the pull
        // indicator, so the rows already shown stay in place.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUST_SUCCESS:
                    Log.e(TAG, "获取数据成功！");
                    if (monitorInfoBean != null) {
                        Log.e(TAG,"msg====================="+monitorInfoBean.msg);
                        result = monitorInfoBean.result;
                        Log.e(TAG,"handleMessage()  result.size()------------>"+result.size());
                        operateDate();
                    }
                    break;
                case REQUST_FAILED:
                    Log.e(TAG, "获取数据失败！");
                    mListView.onRefreshComplete();
                    break;
                default:
                    break;
            }

        }
    };

    //获取数据
    private void reqDataByUrl() {
        // Each call fetches the shared queue from VolleyUtil again and reassigns queryUrl. The
        // request carries no parameters, so every fetch asks for the same latest list.
        requestQueue = VolleyUtil.getRequestQueue(this);
        //查询
        queryUrl = "http://www.company-host.example/api/inspector/latest";
        Log.e(TAG, "queryUrl=========>" + queryUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,queryUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "response=====" + response);
                        //数据处理
                        processData(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // After a network error, the toast is shown and REQUST_FAILED closes the
                        // refresh indicator; monitorInfoBean keeps its previous value.
                        ToastUtils.showShort(MonitorImagesActivity.this,"网络连接异常！！！");
                        handler.sendEmptyMessage(REQUST_FAILED);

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

    //返回数据处理
    private void processData(String response) {
        Gson gson = new Gson();
        try {

            // Any failure here, such as malformed JSON, or a null bean or null respCode throwing
            // NullPointerException at equals, is caught and reported as REQUST_FAILED.
            monitorInfoBean = gson.fromJson(response,MonitorInfoBean.class);
            // Only this exact respCode string counts as success. Any other value is treated as
            // failure, even when a result list is present.
            if (monitorInfoBean.respCode.equals("000000")) {
                Log.e(TAG,"monitorInfoBean.respCode====="+monitorInfoBean.respCode);
                handler.sendEmptyMessage(REQUST_SUCCESS);
            }else{
                Log.e(TAG,"monitorInfoBean.respCode====="+monitorInfoBean.respCode);
                handler.sendEmptyMessage(REQUST_FAILED);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(REQUST_FAILED);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //右侧文字监听
            case R.id.title_right_tv:
                // Opening the selection screen also finishes this one, so leaving that screen does
                // not come back here.
                Intent intent = new Intent(this,CloudMonitorSelectActivity.class);
                startActivity(intent);
                finish();
                break;
            //退出当前页面
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the user's own submitted ("apply") audit applications in a pull-to-refresh list and opens
 * a detail screen for a tapped entry. getData shows the cached AuditApplysBean at once when one
 * exists and then always requests fresh data as well. The request runs through getDataByUrl,
 * requestDataByUrl and a Volley GET. processData parses the reply, caches it under
 * "auditApplysBean" on success, and posts REQUST_SUCCESS or REQUST_FAILED to handler. handler
 * swaps in the bean's lists, rebuilds the adapter and closes the refresh indicator.
 */
package com.valmefen.cloudpower.app.module.audit.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.valmefen.cloudpower.app.module.audit.activity.AuditMineDetailOneActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditMineDetailTwoActivity;
import com.valmefen.cloudpower.app.module.audit.adapter.AuditListAdapter;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.IPullToRefresh;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.LoadingLayout;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshBase;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshFooter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshHeader;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MinePager extends BasePager implements View.OnTouchListener {
    private static final String TAG = MinePager.class.getSimpleName();
    private TextView mTitleCenter;
    public View pagerOneView, mTitleLeftRl;

    private PullToRefreshListView mListView;
    private AuditApplysBean auditApplysBean;
    private AuditListAdapter adapter;
    private TextView mTvNoExcHint;

    /**
     * Detector fed by onTouch; its only custom callback is onFling in GestureListener.
     */
    GestureDetector mGesture = null;

    private RequestQueue requestQueue;
    private String uid;
    private String queryUrl;
    private String cid;

    /**
     * Backing list for the adapter and for the position lookup in setListener. operateData
     * replaces it with the bean's own list, which can be null.
     */
    private ArrayList<AuditApplysBean.ApplysEntity> applysList = new ArrayList<>();
    private ArrayList<AuditApplysBean.ResultsEntity> resultsList = new ArrayList<>();
    private ArrayList<AuditApplysBean.TypesEntity> typesList = new ArrayList<>();

    /**
     * Message codes shared by processData, the Volley error listener and getData's cache path.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;
    /**
     * Bound to the looper of the thread that constructs the pager. Because getData may show the
     * cache and then receive a network reply, this can run twice for one load.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUST_SUCCESS:
                    Log.d(TAG, "请求数据并解析成功！");

                    // Without a loaded bean, the lists from the previous success stay in use.
                    if (auditApplysBean != null) {
                        operateData();
                    }

                    // The adapter is rebuilt on every success but attached only when the list has
                    // entries.
                    adapter = new AuditListAdapter(applysList);
                    // Both null and empty lists count as "no records". Unlike the done list, the
                    // hint text is not set here, so it shows whatever the layout provides.
                    if (applysList == null || applysList.size() == 0) {
                        Log.e(TAG, "您没有申请审批记录！");
                        mListView.setVisibility(View.GONE);
                        mTvNoExcHint.setVisibility(View.VISIBLE);
                        mTvNoExcHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the hint repeats the cache-then-network load.
                                getData(uid);
                            }
                        });
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mTvNoExcHint.setVisibility(View.GONE);
                        mListView.setAdapter(adapter);
                    }

                    adapter.notifyDataSetChanged();
                    // Closes the refresh header one second after the list is updated.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 1000L);

                    Log.e(TAG, "handleMessage()  刷新完成------------------------------------->");

                    break;

                // A failed request leaves the shown data as it was and only closes the refresh
                // indicator.
                case REQUST_FAILED:
                    Log.d(TAG, "请求数据并解析失败！");
                    mListView.onRefreshComplete();

                    break;
            }
        }
    };

    /**
     * Assigns context again after super, then starts loading; the queued success message is
     * handled only after initView has built the views.
     */
    public MinePager(Context context, String uid) {
        super(context);
        this.context = context;
        Log.e(TAG, "构造器MinePager()-------------->");
        mGesture = new GestureDetector(context, new GestureListener());
        // The uid parameter is ignored; MainActivity.clld supplies the id used in every request.
        this.uid = MainActivity.clld;
        getData(this.uid);
    }

    /**
     * Null-checks each list before clearing it, since an earlier reply may have set it to null,
     * then points the fields at the bean's lists instead of copying them.
     */
    private void operateData() {
        Log.e(TAG, "执行了operateData()---------------->");
        if (applysList != null) {
            applysList.clear();
        }

        if (resultsList != null) {
            resultsList.clear();
        }

        if (typesList != null) {
            typesList.clear();
        }

        applysList = auditApplysBean.applys;
        resultsList = auditApplysBean.results;
        typesList = auditApplysBean.types;
    }

    /**
     * Hands each touch to the gesture detector and returns its result.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    @Override
    public View initView() {
        pagerOneView = View.inflate(context, R.layout.pager_audit_mine_daiban_done, null);

        mListView = (PullToRefreshListView) pagerOneView.findViewById(R.id.lv_pager_audit);
        mTvNoExcHint = (TextView) pagerOneView.findViewById(R.id.tv_audit_novalue);

        // Header layout for top pulls; a footer in the EMPTY_NO_MORE style for bottom pulls.
        mListView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                return headerOrFooter ? new PullToRefreshHeader(context) : new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });

        mListView.setMode(IPullToRefresh.Mode.BOTH); //设置可以刷新
        mListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                // A top pull goes through getData, so cached data is shown again before the
                // network reply arrives.
                if (headerOrFooter) {       //true-拉到了顶部，发生刷新操作
                    getData(uid);

                } else {//false-拉到了底部
                    // A bottom pull only redraws the adapter and closes the footer after three
                    // seconds; it requests nothing.
                    if (adapter != null) {      //刷新适配器
                        adapter.notifyDataSetChanged();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.onRefreshComplete();
                            }
                        }, 3000L);
                    }
                }
            }
        });

        setListener();
        return pagerOneView;
    }

    /**
     * Maps a tap to a detail activity and passes the tapped entry as the "applyDetail" extra.
     */
    private void setListener() {
        //设置列表项点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (applysList != null) {
                    Log.e(TAG, "applysList.size()======" + applysList.size() + "  position==============" + position);
                    // Entries are looked up at position - 1; for example, tapping position 1 opens
                    // applysList.get(0).
                    Log.e(TAG, "applysList.get(" + (position-1) + ").typeName==============" + applysList.get(position - 1).typeName);

                    // typeName matching items 1 to 3 opens AuditMineDetailOneActivity, items 4 and
                    // 5 open AuditMineDetailTwoActivity, and other types are ignored.
                    if (applysList.get(position-1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_1))
                            || applysList.get(position-1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_2))
                            || applysList.get(position-1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_3))) {
                        Intent intent = new Intent(context, AuditMineDetailOneActivity.class);
                        intent.putExtra("applyDetail", (Serializable) applysList.get(position - 1));
                        context.startActivity(intent);

                    } else if (applysList.get(position-1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_4))
                            || applysList.get(position-1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_5))) {
                        Intent intent = new Intent(context, AuditMineDetailTwoActivity.class);
                        intent.putExtra("applyDetail", (Serializable) applysList.get(position - 1));
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Both branches request "apply" data from the network; the cache only decides whether
     * something is shown first.
     */
    private void getData(String uid) {
        try {
            auditApplysBean = (AuditApplysBean) SPUtils.readObject(context, "auditApplysBean");   //读取缓存信息
            if (auditApplysBean != null) {
                Log.e(TAG, "有缓存-------------------------------------");
                // The cached list is queued for display before the network request starts, so the
                // screen is filled without waiting for the server.
                handler.sendEmptyMessage(REQUST_SUCCESS);
                getDataByUrl(uid, "apply");
            } else {
                Log.e(TAG, "getData()   uid=========>" + uid);
                getDataByUrl(uid, "apply");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs requestDataByUrl on a new thread, which only builds the request and adds it to the
     * queue.
     */
    private void getDataByUrl(final String uid, final String type) {
        Log.e(TAG, "getDataByUrl()   uid=========>" + uid);
        new Thread() {
            @Override
            public void run() {
                requestDataByUrl(uid, type);
            }
        }.start();
    }

    /**
     * Builds the URL with type=apply and the user id, then enqueues a GET whose callbacks lead to
     * processData or to REQUST_FAILED.
     */
    private void requestDataByUrl(final String uid, final String type) {

        requestQueue = VolleyUtil.getRequestQueue(context);
        queryUrl = "http://www.audit-service.example/api/apply/getApplys?type="+type+"&uid=" + uid;
        Log.e(TAG, "queryUrl=========>" + queryUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, queryUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response=====" + response);
                        processData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.toString());
                handler.sendEmptyMessage(REQUST_FAILED);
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

        //添加请求
        requestQueue.add(stringRequest);
    }

    /**
     * Only respCode "000000" is treated as success. A null bean or a missing respCode throws and
     * is handled below as a failure, so the cache is written only for replies that succeeded.
     */
    private void processData(final String response) {
        try {
            auditApplysBean = new Gson().fromJson(response, AuditApplysBean.class);
            if (auditApplysBean.respCode.equals("000000")) {
                Log.e(TAG, "auditApplysBean.respCode=====" + auditApplysBean.respCode);
                //保存本地数据--用于缓存
                SPUtils.saveObject(context, "auditApplysBean", auditApplysBean);
                handler.sendEmptyMessage(REQUST_SUCCESS);
            } else {
                Log.e(TAG, "signRecordUserBean.respCode=====" + auditApplysBean.respCode);
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        } catch (Exception e) {
            // Sends a failure so the pull-to-refresh indicator does not stay open after a bad
            // reply.
            e.printStackTrace();
            handler.sendEmptyMessage(REQUST_FAILED);
        }
    }

    /**
     * Each resume refetches from the network without reading the cache.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()--------------------------->");
        getDataByUrl(uid, "apply");
    }

    /**
     * Only logs; pending requests and handler messages are left as they are.
     */
    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy()--------------------------->");
    }

    /**
     * Detector listener whose onFling returns false, so a fling is never reported as handled.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

    }

}

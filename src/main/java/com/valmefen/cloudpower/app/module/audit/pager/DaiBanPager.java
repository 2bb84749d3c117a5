/*
 * Shows the current user's pending approval applications in a pull-to-refresh list and opens a
 * detail screen for a tapped one. getData first posts any bean cached under "auditDaibanApplys" so
 * the list fills at once, then always asks the server on a new thread through Volley. processData
 * parses the JSON with Gson, caches a successful bean and signals the Handler, which moves the
 * bean's lists into a new adapter and switches between the list and an empty-state hint. initView
 * must run before any message is handled, since the Handler uses the views it finds.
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
import com.valmefen.cloudpower.app.module.audit.activity.AuditHandleDetailOneActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditHandleDetailTwoActivity;
import com.valmefen.cloudpower.app.module.audit.adapter.AuditListAdapter;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.IPullToRefresh;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.LoadingLayout;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshBase;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshFooter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshHeader;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DaiBanPager extends BasePager implements View.OnTouchListener {
    private static final String TAG = DaiBanPager.class.getSimpleName();
    /**
     * Fed by onTouch; its listener returns false from onFling.
     */
    GestureDetector mGesture = null;
    private static final int REQUST_FAILED = -1;
    private static final int REQUST_SUCCESS = 1;

    private PullToRefreshListView mListView;

    private AuditListAdapter adapter;

    private TextView mTvNoExcHint;

    private AuditApplysBean auditApplysBean = null;

    /**
     * operateData replaces these by reference, so the adapter built afterwards holds the bean's
     * own applys list.
     */
    private ArrayList<AuditApplysBean.ApplysEntity> applysList = new ArrayList<>();
    private ArrayList<AuditApplysBean.ResultsEntity> resultsList = new ArrayList<>();
    private ArrayList<AuditApplysBean.TypesEntity> typesList = new ArrayList<>();
    private RequestQueue requestQueue;
    private String queryUrl;
    private String uid;
    public View pagerOneView;
    private String cid;
    public View mTitleLeftRl;
    private TextView mTitleCenter;

    public DaiBanPager(Context context, String uid) {
        super(context);
        Log.e(TAG, "构造器DaiBanPagerr()-------------->");
        mGesture = new GestureDetector(context, new GestureListener());
        // The uid argument is not read; every request uses MainActivity.clld, and loading starts
        // from the constructor.
        this.uid = MainActivity.clld;
        this.getData(this.uid);
    }

    /**
     * Created without a looper argument, so it is bound to the looper of the thread that
     * constructs the pager; both the cache path and the network callbacks send their results here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DaiBanPager.REQUST_FAILED:
                    Log.d(TAG, "请求数据并解析失败！");
                    ToastUtils.showShort(context, "请求数据失败！");
                    // Ends the refresh animation at once; the current adapter and rows stay as
                    // they were.
                    mListView.onRefreshComplete();
                    break;
                case DaiBanPager.REQUST_SUCCESS:
                    Log.d(TAG, "请求数据并解析成功！");
                    // A null bean leaves the previous lists in place, so the adapter below is
                    // rebuilt from whatever they still hold.
                    if (auditApplysBean != null) {
                        operateData();
                    }

                    Log.e(TAG, "applysList-------------------->" + String.valueOf(applysList));
                    // A new adapter is built on every success but set on the list only in the
                    // non-empty branch; while the list is hidden it keeps its earlier adapter.
                    adapter = new AuditListAdapter(applysList);

                    if (applysList.isEmpty()) {
                        Log.e(TAG, "您没有待办的申请记录！");
                        mListView.setVisibility(View.GONE);
                        mTvNoExcHint.setVisibility(View.VISIBLE);
                        mTvNoExcHint.setText("您没有待办的申请记录！");
                        // Tapping the hint reruns the whole load, cache first and then network.
                        mTvNoExcHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DaiBanPager.this.getData(uid);
                            }
                        });
                    } else {
                        Log.e(TAG, "有待办的申请记录！");
                        mListView.setVisibility(View.VISIBLE);
                        mTvNoExcHint.setVisibility(View.GONE);
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();

                    // The refresh indicator closes one second later rather than immediately.
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 1000);
                    break;
            }
        }
    };

    private void operateData() {
        Log.e(TAG, "执行了operateData()---------------->");
        // The clear calls empty the old list objects, which the previous adapter may still hold,
        // before the fields are pointed at the new bean's lists.
        applysList.clear();
        resultsList.clear();
        typesList.clear();
        applysList = auditApplysBean.applys;
        resultsList = auditApplysBean.results;
        typesList = auditApplysBean.types;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    @Override
    public View initView() {
        pagerOneView = View.inflate(context, R.layout.pager_audit_daiban, null);
        mListView = (PullToRefreshListView) pagerOneView.findViewById(R.id.lv_pager_audit);
        mTvNoExcHint = (TextView) pagerOneView.findViewById(R.id.tv_audit_novalue);

        mListView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter,
                                        PullToRefreshBase.Orientation orientation) {
                return headerOrFooter ?
                        new PullToRefreshHeader(context) :
                        new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });
        mListView.setMode(IPullToRefresh.Mode.BOTH);
        mListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                // Pulling down reloads from cache and network. Pulling up fetches nothing and only
                // redraws the current rows, closing the footer after three seconds, and only if an
                // adapter exists.
                if (headerOrFooter) {
                    //下拉刷新
                    getData(uid);
                } else {
                    //上拉加载
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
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
        setListener();
        return pagerOneView;
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is reduced by one, so the first data row is expected at
                // position 1.
                if (applysList != null) {

                    Log.e(TAG, "applysList.get(" + (position - 1) + ").typeName==============" + applysList.get(position - 1).typeName);
                    // Type names equal to process strings 1 to 3 open
                    // AuditHandleDetailOneActivity, and 4 or 5 open AuditHandleDetailTwoActivity,
                    // each with the entity under the extra "applyDetail". Any other type name does
                    // nothing, and the Serializable cast requires the entity class to implement
                    // it.
                    if (applysList.get(position - 1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_1))
                            || applysList.get(position - 1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_2))
                            || applysList.get(position - 1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_3))) {
                        Intent intent = new Intent(context, AuditHandleDetailOneActivity.class);
                        intent.putExtra("applyDetail", (Serializable) applysList.get(position - 1));
                        context.startActivity(intent);
                    } else if (applysList.get(position - 1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_4)) ||
                            applysList.get(position - 1).typeName.equals(context.getResources().getString(R.string.str_audit_process_item_5))) {
                        Intent intent = new Intent(context, AuditHandleDetailTwoActivity.class);
                        intent.putExtra("applyDetail", (Serializable) applysList.get(position - 1));
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    private void getData(String uid) {
        // Same key that processData writes after a successful response.
        auditApplysBean = (AuditApplysBean) SPUtils.readObject(context, "auditDaibanApplys");
        if (auditApplysBean != null) {
            Log.e(TAG, "有缓存-------------------------------------");
            // The cached result is shown first and the network fetch still runs, so a later
            // success replaces it.
            handler.sendEmptyMessage(REQUST_SUCCESS);
            getDataByUrl(uid, "do");
        } else {
            getDataByUrl(uid, "do");
        }
    }

    private void getDataByUrl(final String uid, final String type) {
        // The thread only builds and enqueues the request; results come back through the listeners
        // in requestDataByUrl.
        new Thread() {
            @Override
            public void run() {
                requestDataByUrl(uid, type);
            }
        }.start();
    }

    private void requestDataByUrl(String uid, String type) {
        requestQueue = VolleyUtil.getRequestQueue(context);
        // type ("do" in every caller here) and uid are appended to the query as given.
        queryUrl = "http://www.app-server.example/api/apply/getApplys?type=" + type + "&uid=" + uid;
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void processData(String response) {
        try {

            // Malformed JSON, a null bean from an empty response, or a null respCode all land in
            // the catch and report failure.
            auditApplysBean = new Gson().fromJson(response, AuditApplysBean.class);
            // Only the exact code "000000" counts as success; the bean is cached before the
            // Handler is told, so the next getData finds it.
            if (auditApplysBean.respCode.equals("000000")) {
                Log.e(TAG, "auditApplysBean.respCode=====" + auditApplysBean.respCode);
                SPUtils.saveObject(context, "auditDaibanApplys", auditApplysBean);

                handler.sendEmptyMessage(REQUST_SUCCESS);
            } else {
                Log.e(TAG, "signRecordUserBean.respCode=====" + auditApplysBean.respCode);
                handler.sendEmptyMessage(REQUST_FAILED);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(REQUST_FAILED);
        }
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume()--------------------------->");
        // Resuming fetches from the network only and skips the cache.
        getDataByUrl(uid, "do");
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy()--------------------------->");
    }
}

/*
 * Loads monitor entries and a list of user ids through two chained GET requests, filters the
 * entries by those ids and shows them in a pull-to-refresh list whose rows open detail screens.
 * reqDataByUrl starts the chain; processData parses the first reply and, only on respCode
 * "000000", calls reqIdListByUrl, whose reply proData parses before posting REQUST_SUCCESS to
 * handler. handler then stores the entries in result, and operateDate builds result2 and a new
 * adapter. Any failure along the chain posts REQUST_FAILED, which only ends the refresh indicator.
 * The fields result, result2 and inspectorUserIdList are shared by the network callbacks, the
 * selection screen's result and the row click handlers.
 */
package com.valmefen.cloudpower.app.module.monitor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valmefen.cloudpower.app.bean.InspectorBean;
import com.valmefen.cloudpower.app.bean.MonitorInfoBean;
import com.valmefen.cloudpower.app.module.monitor.activity.CloudMonitorSelectActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.ImageLastestActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.ImageRecordDetailActivity;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click listener for the back area and the right title text; both are dispatched
 * by view id in onClick.
 */
public class ImagesFragment extends Fragment implements View.OnClickListener {
    protected static final String TAG = ImagesFragment.class.getSimpleName();

    private static final int SHOW_DIALOG_DEL_DEVICE = 1;
    private BroadcastReceiver mReceiver = null;

    private PullToRefreshListView mListView = null;
    private EZImageListCardAdapter mAdapter = null;

    private LinearLayout mNoCameraTipLy = null;
    private LinearLayout mGetCameraFailTipLy = null;
    private TextView mCameraFailTipTv = null;

    private EZOpenSDK mEZOpenSDK = null;

    private View rootView;

    private LinearLayout ll_back;
    private TextView title;
    private TextView leftTv;
    private TextView rightTv;

    private boolean bIsFromSetting = false;

    /**
     * Unfiltered entries from the first request's reply, set only in handler's success branch;
     * operateDate reads it and needs it non-null.
     */
    public List<MonitorInfoBean.OssObjModel> result;
    /**
     * Entries the list shows and the row handlers index by position: a filtered list built from
     * result, or the very same list object as result when no id filter applies.
     */
    public List<MonitorInfoBean.OssObjModel> result2;

    /**
     * Codes handler switches on; success is sent only after both requests have succeeded.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;
    private RequestQueue requestQueue;
    private String queryUrl;
    private MonitorInfoBean monitorInfoBean;
    /**
     * User ids that filter result; set from the second reply in proData and replaced by the list
     * CloudMonitorSelectActivity returns, so a later pull-down refresh puts the server's list
     * back.
     */
    private List<InspectorBean.InspectorUser> inspectorUserIdList;
    private InspectorBean inspectorBean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.cloud_monitor_pager_images, container, false);
        // initView must run before setListener, which attaches listeners to the ll_back and
        // rightTv views that initView looked up.
        initView();
        initData();
        setListener();
        Utils.clearAllNotification(getActivity());
        return rootView;
    }

    private void initView() {
        ll_back = (LinearLayout) rootView.findViewById(R.id.ll_back);
        mListView = (PullToRefreshListView) rootView.findViewById(R.id.camera_listview);

        title = (TextView) rootView.findViewById(R.id.title_center_tv);
        title.setText("桌面监控");
        rightTv = (TextView) rootView.findViewById(R.id.title_right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("管理");
        leftTv = (TextView) rootView.findViewById(R.id.title_return_tv);
        leftTv.setText("首页");


        // The header is built for pull-down and the footer for pull-up, the footer in the
        // EMPTY_NO_MORE style.
        mListView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {

                return headerOrFooter ? new PullToRefreshHeader(context) : new PullToRefreshFooter(context, PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });
        // BOTH enables pulling at the top and at the bottom; the boolean passed to onRefresh tells
        // which one fired.
        mListView.setMode(IPullToRefresh.Mode.BOTH);

        mListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter) {
                // true means the header was pulled: the whole two-request chain runs again, and
                // handler ends the indicator on success or failure.
                if (headerOrFooter) {
                    //下拉刷新
                    reqDataByUrl();

                } else {
                    // Pull-up only redraws the current rows and hides the indicator after 3000 ms.
                    // With no adapter yet, the indicator is completed at once.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.onRefreshComplete();
                            }
                        }, 3000);
                    } else {
                        mListView.onRefreshComplete();
                    }
                    //上拉加载更多
                }
            }
        });
    }

    private void setListener() {
        ll_back.setOnClickListener(this);
        rightTv.setOnClickListener(this);
    }

    /**
     * Filters result by user id and rebuilds the list. The outer loop runs over the ids, so
     * result2 follows the id list's order, and an entry is added once for each id that matches it.
     * With ids [B, A] and entries with CL_ID A, B, C, result2 becomes [B, A] and C is dropped.
     */
    private void operateDate() {
        result2 = new ArrayList<>();
        if (inspectorUserIdList == null || inspectorUserIdList.size() == 0) {
            // Shares the list object instead of copying it, so every entry is shown when no ids
            // are known.
            result2 = result;
        } else {
            for (int i = 0; i < inspectorUserIdList.size(); i++) {
                for (int j = 0; j < result.size(); j++) {
                    if (result.get(j).CL_ID.equals(inspectorUserIdList.get(i).userId)) {
                        result2.add(result.get(j));
                    }
                }
            }
        }

        // A new adapter is built over result2 on each call, so each load or selection redraws the
        // whole list.
        mAdapter = new EZImageListCardAdapter(getActivity(), result2);

        mAdapter.setOnClickListener(new EZImageListCardAdapter.OnClickListener() {

            @Override
            public void onPlayClick(BaseAdapter baseAdapter, View view, int position) {
                if (result2 == null || result2.get(position) == null) {
                    return;
                }
                if (result2.get(position).dateTime == null) {
                    ToastUtils.showShort(getActivity(), "没有最新的截图");
                    return;
                }

                // substring throws StringIndexOutOfBoundsException when dateTime has fewer than 10
                // characters; otherwise only its first 10 characters are passed as lastDate.
                String lastestDate = result2.get(position).dateTime.substring(0, 10);
                String userId = result2.get(position).CL_ID;
                String userName = result2.get(position).CL_USEUSERNAME;
                // With a null url the click does nothing and shows no message.
                if (result2.get(position).url != null) {
                    Intent intent = new Intent(getActivity(), ImageLastestActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", userName);
                    intent.putExtra("lastDate", lastestDate);
                    startActivity(intent);
                }
            }

            // Same checks and extras as onPlayClick, but it opens ImageRecordDetailActivity.
            @Override
            public void onDetailClick(BaseAdapter baseAdapter, View view, int position) {
                if (result2 == null || result2.get(position) == null) {
                    return;
                }

                if (result2.get(position).dateTime == null) {
                    ToastUtils.showShort(getActivity(), "没有最新的截图");
                    return;
                }

                String lastestDate = result2.get(position).dateTime.substring(0, 10);
                String userId = result2.get(position).CL_ID;
                String userName = result2.get(position).CL_USEUSERNAME;
                if (result2.get(position).url != null) {
                    Intent intent = new Intent(getActivity(), ImageRecordDetailActivity.class);
                    intent.putExtra("userId", userId);
                    intent.putExtra("userName", userName);
                    intent.putExtra("lastDate", lastestDate);
                    startActivity(intent);
                }
            }
        });

        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // On success the refresh indicator ends 1000 ms after the new adapter is set.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 1000);

        mNoCameraTipLy = (LinearLayout) rootView.findViewById(R.id.no_camera_tip_ly);
        mGetCameraFailTipLy = (LinearLayout) rootView.findViewById(R.id.get_camera_fail_tip_ly);
        mCameraFailTipTv = (TextView) rootView.findViewById(R.id.get_camera_list_fail_tv);
    }

    private void initData() {
        mEZOpenSDK = EZOpenSDK.getInstance();
        // The first load starts as soon as the view is created, with no pull needed.
        reqDataByUrl();
    }

    /**
     * The no-argument constructor binds it to the Looper of the thread that creates the fragment,
     * so the list updates triggered by these messages run on that thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUST_SUCCESS:
                    Log.e(TAG, "获取数据成功！");
                    // processData stored the first reply here before it started the second
                    // request, so this is the bean whose respCode was "000000".
                    if (monitorInfoBean != null) {
                        Log.e(TAG, "msg=====================" + monitorInfoBean.msg);
                        result = monitorInfoBean.result;
                        Log.e(TAG, "handleMessage()  result.size()------------>" + result.size());
                        operateDate();

                    }
                    break;
                // Failure only ends the indicator; the list keeps whatever adapter and rows it
                // already had.
                case REQUST_FAILED:
                    Log.e(TAG, "获取数据失败！");
                    mListView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (bIsFromSetting) {
            bIsFromSetting = false;
        } else {
            if (mAdapter != null && mAdapter.getCount() == 0) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the adapter's executor and clears its image cache on every pause; a new adapter is
        // created only by the next successful load or a returned selection.
        if (mAdapter != null) {
            mAdapter.shutDownExecutorService();
            mAdapter.clearImageCache();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                Intent intent = new Intent(getActivity(), CloudMonitorSelectActivity.class);
                // Passes the currently shown result2 as CHECKED; the cast needs the list's runtime
                // class to be Serializable.
                intent.putExtra("CHECKED", (Serializable) result2);
                // Request code 10 is the one onActivityResult checks for.
                startActivityForResult(intent, 10);
                break;

            case R.id.ll_back:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with result code 6 is handled; any other result leaves the current
        // filter unchanged.
        if (requestCode == 10 && resultCode == 6) {
            inspectorUserIdList = (List<InspectorBean.InspectorUser>) data.getSerializableExtra("returnList");
            Log.e(TAG, "inspectorUserIdList.size()" + inspectorUserIdList.size());
            // With no entries loaded yet the returned list is only stored, and any later load
            // replaces it in proData with the server's list before operateDate runs.
            if (result != null) {
                operateDate();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver is set, since unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    private void reqDataByUrl() {
        // First step of the chain: a GET whose reply goes to processData and whose error shows a
        // toast and posts REQUST_FAILED. Each call builds a new request.
        requestQueue = VolleyUtil.getRequestQueue(getActivity());
        queryUrl = "http://www.portal.example/api/inspector/latest";
        Log.e(TAG, "queryUrl=========>" + queryUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                queryUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response=====" + response);
                        processData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常！！！" + error.toString());
                ToastUtils.showShort(getActivity(), "网络连接异常！！！" + error.toString());
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Accept", "application/json");
                header.put("Content-Type", "application/json;charset=utf-8");
                return header;
            }
        };

        requestQueue.add(stringRequest);
    }

    private void processData(String response) {
        // Any parse or null-field failure is printed, shown to the user and sent as REQUST_FAILED.
        try {
            Gson gson = new Gson();
            monitorInfoBean = gson.fromJson(response, MonitorInfoBean.class);
            // Only "000000" counts as success and moves on to the id-list request; the parsed bean
            // stays in monitorInfoBean for handler to read.
            if (monitorInfoBean.respCode.equals("000000")) {
                Log.e(TAG, "monitorInfoBean.respCode=====" + monitorInfoBean.respCode);
                reqIdListByUrl();
            } else {
                Log.e(TAG, "monitorInfoBean.respCode=====" + monitorInfoBean.respCode);
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(getActivity(), "获取数据失败！");
            handler.sendEmptyMessage(REQUST_FAILED);
        }
    }

    /**
     * Second step, reached only after the first reply succeeded: same headers and error handling
     * as reqDataByUrl, but the reply goes to proData.
     */
    private void reqIdListByUrl() {
        RequestQueue requestQueue2 = VolleyUtil.getRequestQueue(getActivity());
        String queryUrl = "http://www.portal.example/api/inspector/user/list";
        Log.e(TAG, "queryUrl=========>" + queryUrl);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                queryUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response=====" + response);
                        proData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error.getLocalizedMessage() + error.toString()==" + error.getLocalizedMessage() + error.toString());
                ToastUtils.showShort(getActivity(), error.getLocalizedMessage() + error.toString());
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<String, String>();
                header.put("Accept", "application/json");
                header.put("Content-Type", "application/json;charset=utf-8");
                return header;
            }
        };

        requestQueue2.add(stringRequest);

    }

    /**
     * Like processData, an unparsable body or a null respCode is caught and sent as REQUST_FAILED.
     */
    private void proData(String response) {
        try {
            Gson gson2 = new Gson();
            inspectorBean = gson2.fromJson(response, InspectorBean.class);
            // On "000000" the server's users replace any selection returned earlier, then success
            // is posted so handler filters with them; a null users list makes operateDate show
            // every entry.
            if (inspectorBean.respCode.equals("000000")) {
                inspectorUserIdList = inspectorBean.users;
                handler.sendEmptyMessage(REQUST_SUCCESS);
            } else {
                Log.e(TAG, "monitorInfoBean.respCode=====" + inspectorBean.respCode);
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(REQUST_FAILED);
        }

    }
}

/*
 * Shows the company's monitored web apps and servers in a swipeable list, and lets the user open,
 * add or delete entries. Each onStart sends a GET carrying MainActivity.clFrCompanyid and parses
 * the reply with Gson. Only after a successful reply does it attach the adapter, which reads the
 * shared serverAppList. Tapping a row opens ServerInfoActivity with that item. The row's delete
 * button asks for confirmation, sends a DELETE, and removes the row locally only when the server
 * answers respCode "000000". The adapter also receives every row's swipe-direction callback and
 * calls scrollAuto(1) on the other rows.
 */
package com.valmefen.cloudpower.app.module.monitor.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.bean.MonitorServersBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.ServerAddActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.ServerInfoActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.SwipeLinearLayout;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 监控服务
 */

public class ServersFragment extends Fragment implements View.OnClickListener {

    /**
     * Inflated once in onCreateView; initView looks up every title and list view through it, so it
     * must be set before initView runs.
     */
    View rootView;

    private static final String TAG = "ServersFragment";
    private LinearLayout ll_back;
    private TextView title;
    private TextView rightTv;
    private ListView lvAppServer;
    private ServerAdapter adapter;
    private TextView leftTv;

    /**
     * Stays null until the first successful list response. The adapter is attached only after this
     * is assigned, because getCount, getItem and getView all dereference it.
     */
    private ArrayList<MonitorServersBean.InspectorApp> serverAppList;
    /**
     * Never read or written anywhere in this class after construction.
     */
    MonitorServersBean appItem = new MonitorServersBean();
    /**
     * 作用：避免ListView中的多个SwipeLinearLayout同时scrollTo
     */
    List<SwipeLinearLayout> swipeLinearLayouts = new ArrayList<>();

    /**
     * Builds the views and wires the click listeners here. The data request is made in onStart
     * instead, so the list is fetched again every time the fragment becomes visible again, for
     * example after returning from the add screen.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cloud_monitor_servers, container, false);
        initView();
        setListener();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        initData();
    }

    /**
     * Sets up the title bar: centre title "System monitor", a visible right button "Add" and a
     * left label "Home". It also creates the adapter but does not attach it; processData does that
     * once data exists.
     */
    private void initView() {
        ll_back = (LinearLayout) rootView.findViewById(R.id.ll_back);
        title = (TextView) rootView.findViewById(R.id.title_center_tv);
        title.setText("系统监控");
        rightTv = (TextView) rootView.findViewById(R.id.title_right_tv);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText("添加");
        leftTv = (TextView) rootView.findViewById(R.id.title_return_tv);
        leftTv.setText("首页");
        lvAppServer = (ListView) rootView.findViewById(R.id.lv_server_monitor);

        adapter = new ServerAdapter();
    }

    private void initData() {

        // The runnable only builds and enqueues a request, so the thread ends almost at once.
        // Results come back through the request's listeners, not through this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                reqDataByUrl();

            }
        }).start();


    }

    private void setListener() {
        rightTv.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    /**
     * Dispatches on view id: the right title button opens ServerAddActivity, and the back area
     * finishes the host activity rather than popping the fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:

                startActivity(new Intent(getActivity(), ServerAddActivity.class));
                break;
            case R.id.ll_back:
                getActivity().finish();
                break;
        }
    }

    /**
     * Builds a GET for the app list, filtered by the company id held statically in MainActivity,
     * and enqueues it on the shared queue. On success the body goes to processData. On any Volley
     * error a "network connection error" toast is shown and the list is left as it was.
     */
    private void reqDataByUrl() {
        // 实例化一个请求队列
        RequestQueue requestQueue = VolleyUtil.getRequestQueue(MyApplication.context);
        // 构造StringRequest对象，第一个参数是请求方法，第二个请求url地址
        String queryUrl = "http://monitor.example/api/inspector/app/list?companyId=" + MainActivity.clFrCompanyid;
        Log.e(TAG, "queryUrl=========>" + queryUrl);

        StringRequest stringRequest = new StringRequest(Method.GET, queryUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response=====" + response);
                        processData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(getActivity(), "网络连接异常！！！");
            }
        }) {
            // Adds JSON Accept and Content-Type headers. A GET carries no body, so the
            // Content-Type header is sent alongside but describes nothing.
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

    /**
     * Success is respCode "000000". On success the parsed list replaces serverAppList and the
     * adapter is re-attached, which redraws every row. Any other code is only logged. An empty
     * body makes Gson return null, so the resulting NullPointerException, like a parse error or a
     * null applist, falls into the catch and shows a "data loading failed" toast.
     */
    private void processData(String response) {
        Gson gson;
        try {

            gson = new Gson();
            MonitorServersBean monitorInfoBean = gson
                    .fromJson(response, MonitorServersBean.class);
            if (monitorInfoBean.respCode.equals("000000")) {
                Log.e(TAG, "monitorInfoBean.respCode=====" + monitorInfoBean.respCode + "bean.inspectorApp.size()" + monitorInfoBean.applist.size());
                // The cast succeeds only if Gson produced an ArrayList for applist; a
                // ClassCastException would also land in the catch.
                serverAppList = (ArrayList<MonitorServersBean.InspectorApp>) monitorInfoBean.applist;
                lvAppServer.setAdapter(adapter);
            } else {
                Log.e(TAG, "monitorInfoBean.respCode=====" + monitorInfoBean.respCode);
            }
        } catch (Exception e) {

            e.printStackTrace();
            ToastUtils.showShort(getActivity(), "数据加载失败！");
        }

    }

    /**
     * Sends a DELETE for one item. The id is spliced into the path by replacing the literal
     * "apId", so id "42" yields .../inspector/app/42. The position is carried through unchanged so
     * procesData can remove the matching row.
     */
    private void deleteApp(String iteid, final int position) {
        // 实例化一个请求队列
        RequestQueue requestQueue = VolleyUtil.getRequestQueue(MyApplication.context);
        // 构造StringRequest对象，第一个参数是请求方法，第二个请求url地址
        String queryUrl = "http://monitor.example/api/inspector/app/apId";
        String url = queryUrl.replace("apId", iteid);
        Log.e(TAG, "queryUrl=========>" + url);


        StringRequest stringRequest = new StringRequest(Method.DELETE, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response=====" + response);
                        // position is the index the row had when its delete listener was bound in
                        // getView.
                        procesData(response, position);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(getActivity(), "网络连接异常！！！");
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

    /**
     * Removes the row only after the server confirms with respCode "000000", so the local list and
     * the server stay in step. Any other code is logged with its msg, and a parse failure shows a
     * "delete failed" toast. notifyDataSetChanged rebinds every visible row, which refreshes the
     * positions captured by the row listeners.
     */
    private void procesData(String response, int position) {
        Gson gson;
        try {

            gson = new Gson();
            RespCodeMsgBean bean = gson
                    .fromJson(response, RespCodeMsgBean.class);
            Log.e(TAG, "bean.respCode" + bean.respCode);
            if (bean.respCode.equals("000000")) {
                serverAppList.remove(position);
                adapter.notifyDataSetChanged();
            } else {
                Log.e(TAG, bean.respCode + ":" + bean.msg);
            }


        } catch (Exception e) {

            e.printStackTrace();
            ToastUtils.showShort(getActivity(), "删除失败！");
        }

    }

    /**
     * The delete request is sent only from the positive "Confirm" button; "Cancel" has no listener
     * and just dismisses the dialog.
     */
    private void showDeleteDialog(final String itemid, final int position) {

        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("确认要删除该监控服务吗？")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteApp(itemid, position);
                    }
                }).setNegativeButton("取消", null).show();

    }

    /**
     * Binds serverAppList to swipeable rows. As every row's swipe listener it also coordinates the
     * rows, so a swipe on one row calls scrollAuto(1) on the others.
     */
    class ServerAdapter extends BaseAdapter implements SwipeLinearLayout.OnSwipeListener {

        @Override
        public int getCount() {
            return serverAppList.size();
        }

        @Override
        public Object getItem(int position) {
            return serverAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; row identity is tracked by position alone.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final MonitorServersBean.InspectorApp app = serverAppList.get(position);
            ViewHolder holder;

            if (convertView == null) {

                convertView = View.inflate(getActivity(), R.layout.cloud_monitor_server_item, null);
                holder = new ViewHolder(convertView);
                // Registered only when a new row is inflated, so recycled rows are not added
                // twice; the list holds one entry per distinct row layout.
                swipeLinearLayouts.add(holder.swipeLinearLayout);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Resets the recycled row's scroll offset, so a swipe left open on the row's previous
            // item does not carry over to the item now bound.
            holder.swipeLinearLayout.scrollTo(0, 0);
            final ViewHolder finalHolder = holder;

            // Picks the type icon from appType and status: status 1 gives the normal web or server
            // icon, anything else the error variant. An appType other than these two leaves the
            // image from the row's last binding.
            if ("WEB应用".equals(app.appType)) {
                if (app.status == 1) {
                    holder.serverType.setImageResource(R.drawable.server_web);
                } else {
                    holder.serverType.setImageResource(R.drawable.server_web_wrong);
                }

            } else if ("服务器".equals(app.appType)) {
                if (app.status == 1) {
                    holder.serverType.setImageResource(R.drawable.server);
                } else {
                    holder.serverType.setImageResource(R.drawable.server_wrong);
                }
            }
            holder.serverIp.setText(app.ipAddress);
            holder.serverName.setText(app.name);
            // Only status 1 counts as normal; 0, 2 or any other value shows the error icon and the
            // "abnormal" text.
            if (app.status == 1) {
                //正常
                holder.serverState.setImageResource(R.drawable.normal);
                holder.TvServerState.setText("正常");
            } else {
                holder.serverState.setImageResource(R.drawable.wrong);
                holder.TvServerState.setText("异常");
            }


            holder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calls scrollAuto(1) on this row, then opens the detail screen. The item is
                    // passed as a Serializable extra, so InspectorApp must be serializable or
                    // putExtra fails.
                    finalHolder.swipeLinearLayout.scrollAuto(1);
                    Intent intent = new Intent(getActivity(), ServerInfoActivity.class);
                    intent.putExtra("serverItem", (Serializable) serverAppList.get(position));
                    startActivity(intent);
                }
            });
            holder.item_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Calls scrollAuto(1) on the row before showing the dialog, whether or not the
                    // user goes on to confirm.
                    finalHolder.swipeLinearLayout.scrollAuto(1);
                    showDeleteDialog(app.id, position);

                }
            });

            return convertView;
        }

        /**
         * Worked case: rows A, B and C are registered. A vertical gesture on B calls scrollAuto(1)
         * on A, B and C. A horizontal gesture on B calls it only on A and C, so B can keep sliding
         * open.
         */
        @Override
        public void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal) {

            /**
             * 横向/纵向滑动判定后通知各个SwipeLinearLayout是恢复原状还是复位。
             */
            if (!isHorizontal) {
                for (SwipeLinearLayout sll : swipeLinearLayouts) {

                    if (sll != null) {
                        sll.scrollAuto(1);
                    }
                }
            } else {
                for (SwipeLinearLayout sll : swipeLinearLayouts) {

                    if (sll != null && !sll.equals(thisSll)) {
                        sll.scrollAuto(1);
                    }
                }
            }

        }

        class ViewHolder {

            SwipeLinearLayout swipeLinearLayout;
            LinearLayout content;
            ImageView serverType;
            TextView serverName;
            TextView serverIp;
            ImageView serverState;
            TextView TvServerState;
            TextView item_delete;

            public ViewHolder(View v) {

                swipeLinearLayout = (SwipeLinearLayout) v.findViewById(R.id.sll_server_item);
                content = (LinearLayout) v.findViewById(R.id.ll_serveritem_content);
                serverType = (ImageView) v.findViewById(R.id.iv_server_type);
                serverName = (TextView) v.findViewById(R.id.tv_server_name);
                serverIp = (TextView) v.findViewById(R.id.tv_server_ip);
                serverState = (ImageView) v.findViewById(R.id.iv_server_state);
                TvServerState = (TextView) v.findViewById(R.id.tv_server_state);
                item_delete = (TextView) v.findViewById(R.id.tv_delete);


                // Every row reports its direction decision back to this adapter, which is how
                // onDirectionJudged reaches all rows.
                swipeLinearLayout.setOnSwipeListener(ServerAdapter.this);

            }

        }
    }

}

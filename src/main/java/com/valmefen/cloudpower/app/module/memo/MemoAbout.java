/*
 * Shows a pull-to-refresh list of reminders fetched page by page with Volley and parsed by Gson
 * into SelectMemoBean. initView must run before initData, because initData shows the progress
 * dialog, asks for the first page and attaches the refresh listener to the list that initView
 * built. Every successful response goes through requestDataByUrl, processData and showMemo, which
 * merges it into allReminder, the one list MyAdapter reads. The flags ispullToUp and ispullToDown
 * record which gesture started the pending request and decide how the merge and the list update
 * are done. Tapping a row opens the detail screen, and tapping the confirm icon sends a PUT and
 * then reloads the first page.
 */
package com.valmefen.cloudpower.app.module.memo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.SelectMemoBean;
import com.valmefen.cloudpower.app.bean.SelectMemoBean.Reminder;
import com.valmefen.cloudpower.app.bean.SelectMemoBean.Reminders;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MemoAbout extends BasePager implements OnClickListener, OnTouchListener {
    private static final String TAG = MemoAbout.class.getSimpleName();
    /**
     * Intent extra key under which onClick passes the tapped reminder's id to MemoDetialActivity.
     */
    public static final String REMINDERID = "reminderid";
    private String url;
    private View view;
    private MyAdapter adapter;
    /**
     * When set, processData clears it and skips exactly one successful response without touching
     * the list.
     */
    private boolean isdelete;
    private int key;
    private ProgressDialog pd;
    private MainActivity mainActivity;
    /**
     * First-page query (offset 0, 20 items), built once when the field is initialized from
     * MainActivity's static ids at that moment; initData and the confirm reload both reuse it.
     */
    private String normalurl = "http://api.memocloud.example/api/reminder/getAboutReminders?cid="
            + MainActivity.clFrCompanyid + "&uid=" + MainActivity.clld + "&beginNum=0&pageSize=20";

    private PullToRefreshListView lv_memo;
    private View viewpager;
    private int nextPage; // 向上的
    private int prePage;// 刷新的
    /**
     * Last parsed response; overwritten by every call to processData.
     */
    private SelectMemoBean selectMemo;
    /**
     * Set by a pull-up before its request and cleared when the request completes or fails; while
     * set, showMemo appends new rows and only notifies the existing adapter.
     */
    private boolean ispullToUp;
    /**
     * Set by a pull-down before its request; while set, showMemo puts new rows at the front and
     * rebinds the adapter.
     */
    private boolean ispullToDown;
    /**
     * Reminder groups from the latest successful response; showMemo flattens their reminders
     * lists.
     */
    private List<Reminders> memosList;
    /**
     * Flat list that every MyAdapter method reads by position, so it must only change on the UI
     * thread, followed by setAdapter or notifyDataSetChanged.
     */
    private List<Reminder> allReminder;
    private Button btn_center_add;
    private List<Reminders> allMemos;
    private LinearLayout empty_notify;
    /**
     * Value of size from the last successful, non-skipped response, 0 before any arrives; a
     * pull-up only sends a request when this is at least 20.
     */
    private int size;
    // 没有更多数据时结束上拉加载
    Handler handler = new Handler() {

        // Message 0 is sent from onPullUpToRefresh, so the toast and onRefreshComplete run on a
        // later turn of the message loop, not inside the listener callback.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showShort(context, "没有更多数据！");
                    lv_memo.onRefreshComplete();
                    break;
            }

        }
    };
    private List<Reminder> saveList;

    public MemoAbout(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        // Both counters restart at 0, so a rebuilt view pages from the start again; allReminder is
        // also replaced, which drops earlier rows.
        nextPage = 0;
        prePage = 0;
        allReminder = new ArrayList<Reminder>();

        viewpager = View.inflate(context, R.layout.activity_memo, null);
        lv_memo = (PullToRefreshListView) viewpager.findViewById(R.id.lv_memo);
        // BOTH enables the header pull (onPullDownToRefresh) and the footer pull
        // (onPullUpToRefresh) handled in setListener.
        lv_memo.setMode(Mode.BOTH); // 设置上拉加载下拉刷新功能
        set_down_up_textdisc();

        empty_notify = (LinearLayout) viewpager.findViewById(R.id.empty_notify);

        return viewpager;
    }

    /**
     * 设置上下刷新文本信息
     */
    private void set_down_up_textdisc() {
        // 设置下拉刷新的文本内容
        ILoadingLayout startLabels = lv_memo.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开刷新...");// 下来达到一定距离时，显示的提示

        // 设置上拉刷新的文本内容
        ILoadingLayout endLabels = lv_memo.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉刷新...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 刷新时
        endLabels.setReleaseLabel("放开刷新...");// 上拉达到一定距离时，显示的提示

    }

    @Override
    public void initData() {
        super.initData();
        // This dialog is shared by every request of this page; each success and error path checks
        // isShowing before dismissing it.
        pd = new ProgressDialog(context);
        pd.setMessage("正在加载，请稍等...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        requestDataByUrl(normalurl, Request.Method.GET);
        // The listener is attached after the first request has been queued; the Volley callback
        // runs later on the main thread, so lv_memo is ready by then.
        setListener();

    }

    private void setListener() {
        lv_memo.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // prePage++ is a post-increment, so the first pull-down asks for offset 0, the
                // second for 20, then 40; this local shadows the field of the same name.
                String normalurl = "http://api.memocloud.example/api/reminder/getAboutReminders?cid="
                        + MainActivity.clFrCompanyid + "&uid=" + MainActivity.clld + "&beginNum="
                        + (prePage++) * 20 + "&pageSize=20&type=next";
                ispullToDown = true;
                requestDataByUrl(normalurl, Request.Method.GET);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ispullToUp = true;
                // Pre-increment: the first pull-up asks for offset 20, skipping the page loaded by
                // initData; nextPage advances even when the size check below sends no request.
                String toPullurl = "http://api.memocloud.example/api/reminder/getAboutReminders?cid="
                        + MainActivity.clFrCompanyid + "&uid=" + MainActivity.clld + "&beginNum="
                        + (++nextPage) * 20 + "&pageSize=20";

                // size comes from the previous response, so a page that returned fewer than 20
                // items ends paging: the flag is cleared and the handler shows the no-more-data
                // toast.
                if (size < 20) {
                    ispullToUp = false;
                    handler.sendEmptyMessage(0);
                } else {
                    requestDataByUrl(toPullurl, Request.Method.GET);
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Rows store their position in the view tag inside getView; the position is read back here
        // to find the reminder in allReminder.
        int position = (Integer) v.getTag();
        SelectMemoBean.Reminder r = (Reminder) adapter.getItem(position);
        switch (v.getId()) {
            case R.id.item_content: // 跳到备忘详情界面
                Intent intent = new Intent(context, MemoDetialActivity.class);
                // The reminder's id goes under REMINDERID for the detail activity to read.
                intent.putExtra(REMINDERID, r.id);
                context.startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * 根据URL请求数据
     *
     * @param url
     */
    private void requestDataByUrl(String url, int method) {
        // Volley delivers both callbacks on the main thread, so processData and the error path can
        // update views directly.
        RequestQueue requestQueue = VolleyUtil.getRequestQueue(context);
        Log.e(TAG, "orgaDetailsUrl=" + url);

        StringRequest stringRequest = new StringRequest(method, url,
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
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                // On a network error the spinner is stopped and both flags reset, so the next
                // request is treated as a normal load unless a gesture sets them again.
                lv_memo.onRefreshComplete();
                ispullToDown = false;
                ispullToUp = false;
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The same JSON headers are sent on every request from this page, including GET
                // requests with no body.
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * 处理返回结果
     *
     * @param response
     */
    private void processData(String response) {
        Gson gson = new Gson();
        // A null or empty body makes fromJson return null, and the respCode check below then
        // throws; respCode must be present in every response.
        selectMemo = gson.fromJson(response, SelectMemoBean.class);
        // The success code is compared as a string; any other code only logs, stops the spinners
        // and clears both flags, leaving the list as it was.
        if (selectMemo.respCode.equals("000000")) {
            if (isdelete) {
                isdelete = false;
            } else {
                // size and memosList are only refreshed on success and only when the response is
                // not skipped by isdelete.
                size = selectMemo.size;
                memosList = selectMemo.aboutList;
                showMemo();
            }

        } else {
            Log.e(TAG, selectMemo.respCode + ":" + selectMemo.msg);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            lv_memo.onRefreshComplete();
            ispullToDown = false;
            ispullToUp = false;
        }
    }

    /**
     * 往界面上填充数据
     */
    private void showMemo() {
        // len counts reminder groups, not reminders; it is 0 when the server returns no groups.
        int len = memosList.size();
        List<Reminder> removeList = new ArrayList<SelectMemoBean.Reminder>();
        List<Reminder> list = new ArrayList<SelectMemoBean.Reminder>();
        List<Reminder> reminderList = new ArrayList<SelectMemoBean.Reminder>();
        List<Reminder> reminders = new ArrayList<SelectMemoBean.Reminder>();
        for (int i = 0; i < len; i++) {
            // Flattens every group's reminders, in server order, into one list.
            reminders.addAll(memosList.get(i).reminders);
        }
        for (Reminder reminder : reminders) {
            // Matching uses Reminder.equals through contains; reminderList collects rows already
            // shown so they are not added twice.
            if (allReminder.contains(reminder)) {
                reminderList.add(reminder);
            }
        }
        for (Reminder rmd : allReminder) {
            // removeList collects shown rows missing from this response; it is only used by a
            // normal load.
            if (!reminders.contains(rmd)) {
                removeList.add(rmd);
            }
        }
        // What is left in reminders is the new rows only. Example: shown [A,B,C], response [B,C,D]
        // gives reminderList [B,C], removeList [A], list [D].
        reminders.removeAll(reminderList);
        list.addAll(reminders);
        if (ispullToUp) {
            // Pull-up appends the new rows: [A,B,C] becomes [A,B,C,D].
            allReminder.addAll(list);
        } else if (ispullToDown) {
            // Pull-down puts the new rows first: [A,B,C] becomes [D,A,B,C].
            allReminder.addAll(0, list);
        } else {
            // A normal load (first page or the reload after a confirm) appends, then drops rows
            // absent from the response: [A,B,C,D] minus [A] gives [B,C,D].
            allReminder.addAll(list);
            if (len == 0) {
                // With no groups in the response, the whole list is replaced by an empty one, so
                // the empty notice shows below.
                allReminder = new ArrayList<SelectMemoBean.Reminder>();
            } else {
                allReminder.removeAll(removeList);
            }
        }

        if (allReminder.size() > 0) {
            empty_notify.setVisibility(View.GONE);
            // An existing adapter is kept only for a pull-up, where notifyDataSetChanged is
            // enough; every other case gets a fresh adapter over the same allReminder.
            if (adapter == null || !ispullToUp) {
                adapter = new MyAdapter();
            }
            if (ispullToDown) {
                // Resetting the adapter after a pull-down shows rows that were put in front of the
                // ones on screen.
                lv_memo.setAdapter(adapter);
                lv_memo.onRefreshComplete();
                ispullToDown = false;
                ispullToUp = false;
            } else if (ispullToUp) {
                adapter.notifyDataSetChanged();
                lv_memo.onRefreshComplete();
                ispullToUp = false;
            } else {
                // A normal load only binds the new adapter; no refresh animation is running, so
                // onRefreshComplete is not called.
                lv_memo.setAdapter(adapter);
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }
        } else {
            empty_notify.setVisibility(View.VISIBLE);
            if (pd.isShowing()) {
                pd.dismiss();
            }
        }


    }


    public class MyAdapter extends BaseAdapter implements OnClickListener {
        /**
         * One holder field shared by all rows; getView reassigns it on every call before using it.
         */
        ViewHolder holder;

        @Override
        public int getCount() {
            return allReminder.size();
        }

        @Override
        public Object getItem(int position) {
            return allReminder.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; rows are only ever located by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row inflates item_main once and caches its child views in a ViewHolder
                // kept in the row's tag; recycled rows reuse that holder.
                convertView = View.inflate(context, R.layout.item_main, null);
                holder = new ViewHolder();
                holder.tv_item_time = (TextView) convertView.findViewById(R.id.tv_item_time);
                holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
                holder.tv_item_disc = (TextView) convertView.findViewById(R.id.tv_item_disc);
                holder.tv_reminder_title = (TextView) convertView.findViewById(R.id.tv_reminder_title);
                holder.iv_confire = (ImageView) convertView.findViewById(R.id.iv_confire);
                holder.item_content = (LinearLayout) convertView.findViewById(R.id.item_content);
                holder.tvMenu = (TextView) convertView.findViewById(R.id.tv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_item_disc.setVisibility(View.VISIBLE);
            // Position tags are refreshed on every bind, since a recycled row may now show a
            // different reminder; both onClick methods read them.
            holder.iv_confire.setTag(position);
            holder.iv_confire.setOnClickListener(this);
            // Tapping the row body goes to MemoAbout.onClick, while the confirm icon goes to this
            // adapter's onClick.
            holder.item_content.setOnClickListener(MemoAbout.this);
            holder.item_content.setTag(position);


            // The delete label is always hidden in this list.
            holder.tvMenu.setVisibility(View.GONE);
            holder.tvMenu.setTag(position);


            Log.e("TAG", " size=" + allReminder.size());
            Log.e("TAG", " position=" + position);
            Log.e("TAG", "reminTimeid=" + allReminder.get(position).remindTime);
            Log.e("TAG", "reminTime=" + allReminder.get(position).id);
            // substring(11, 16) needs remindTime to have at least 16 characters, otherwise it
            // throws StringIndexOutOfBoundsException; a null remindTime throws
            // NullPointerException.
            Log.e("TAG", " " + allReminder.get(position).remindTime.substring(11, 16));

			/*
             * 实现备忘录按日期的分割
			 */
            if (position == 0) {// 处理第一条数据的情况
                holder.tv_reminder_title.setVisibility(View.VISIBLE);
                // The first 10 characters of createTime act as the day key; row 0 always shows its
                // heading.
                holder.tv_reminder_title.setText(allReminder.get(0).createTime.substring(0, 10));
            } else {
                // A heading is shown only where the day key differs from the row above. For keys
                // X, X, Y only rows 0 and 2 get one.
                if (allReminder.get(position).createTime.substring(0, 10).equals(
                        allReminder.get(position - 1).createTime.substring(0, 10))) {
                    holder.tv_reminder_title.setVisibility(View.GONE);
                } else {
                    holder.tv_reminder_title.setVisibility(View.VISIBLE);
                    holder.tv_reminder_title.setText(allReminder.get(position).createTime.substring(0, 10));
                }
            }
			/*
			 * 当前用户是创建人时不显示确认图片
			 */
            if (allReminder.get(position).createUser.equals(MainActivity.clld)) {
                holder.iv_confire.setVisibility(View.GONE);
            } else if (allReminder.get(position).confirm.equals("0")) {
                if (allReminder.get(position).isTerminate.equals("0")) {
                    holder.iv_confire.setVisibility(View.GONE);
                    holder.iv_confire.setClickable(false);
                } else {
                    holder.iv_confire.setVisibility(View.VISIBLE);
                    holder.iv_confire.setImageResource(R.drawable.memo_noconfire);
                    holder.iv_confire.setClickable(true);
                }
            } else {
                holder.iv_confire.setVisibility(View.GONE);
                holder.iv_confire.setClickable(false);

            }

            // Reads the same five characters of remindTime that were logged above as the displayed
            // time.
            holder.tv_item_time.setText(allReminder.get(position).remindTime.substring(11, 16));
            holder.tv_item_title.setText(allReminder.get(position).title);
            holder.tv_item_disc.setText(allReminder.get(position).content);
            // isTerminate "0" greys all three texts; any other value shows them in black, which
            // also resets recycled rows.
            if (allReminder.get(position).isTerminate.equals("0")) {
                holder.tv_item_time.setTextColor(Color.GRAY);
                holder.tv_item_title.setTextColor(Color.GRAY);
                holder.tv_item_disc.setTextColor(Color.GRAY);
            } else {
                holder.tv_item_time.setTextColor(Color.BLACK);
                holder.tv_item_title.setTextColor(Color.BLACK);
                holder.tv_item_disc.setTextColor(Color.BLACK);
            }

            return convertView;
        }

        @Override
        public void onClick(final View v) {
            // A separate dialog for this confirm request; this local hides the page-level pd.
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("正在确认");
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            // The position comes from the icon's tag set in getView; allReminder must still
            // contain that row when the click happens.
            final int position = (Integer) v.getTag();
            try {
                RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(context);
                String URL = "http://api.memocloud.example/api/reminder/confirmReminder";
                JSONObject params = new JSONObject();
                // The body carries the reminder id as rid and the current user as uid.
                params.put("rid", allReminder.get(position).id);
                params.put("uid", MainActivity.clld);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, URL,
                        params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resp) {
                        Log.e(TAG, resp.toString());
                        RespCodeMsgBean respCodeMsgBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);
                        if (respCodeMsgBean.respCode.equals("000000")) {
                            // On success the icon is hidden right away, before the reload updates
                            // the row.
                            v.setVisibility(View.GONE);
                            v.setClickable(false);
                            // Reloads the first page; when neither flag is set, showMemo takes the
                            // normal path and rebinds the list.
                            requestDataByUrl(normalurl, Request.Method.GET);
                            ToastUtils.showShort(context, "确认成功");
                            if (pd.isShowing())
                                pd.dismiss();
                        } else {
                            Log.e(TAG, respCodeMsgBean.respCode + ":" + respCodeMsgBean.msg);
                            if (pd.isShowing())
                                pd.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        Log.e(TAG, "arg0.toString()" + arg0.toString());
                        if (pd.isShowing())
                            pd.dismiss();
                    }
                });
                volleyRequestQueue.add(jsonObjectRequest);
            } catch (Exception e) {
            }

        }

    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    static class ViewHolder {
        public TextView tv_item_time;
        public TextView tv_item_title;
        public TextView tv_item_disc;
        public TextView tv_reminder_title;
        public ImageView iv_confire;
        public LinearLayout item_content;
        public TextView tvMenu;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


}

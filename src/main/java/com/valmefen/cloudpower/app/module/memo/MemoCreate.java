/*
 * Shows the memos the current user created in a pull-to-refresh list. It loads them 20 at a time
 * from the reminder service and lets each row be swiped open to delete it. Every network call goes
 * through requestDataByUrl, and processData parses each reply. processData either removes a
 * deleted row or passes new reminders to showMemo, which merges them into allReminder, the list
 * MyAdapter draws. The flags ispullToDown, ispullToUp and isdelete must be set before the request
 * they describe is sent, because the response handler reads them to decide how to treat the reply.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.SelectMemoBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.utils.utilMethod;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.SwipeLinearLayout;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我创建的备忘列表，带侧滑删除菜单
 */
public class MemoCreate extends BasePager implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = MemoCreate.class.getSimpleName();
    private MainActivity mainActivity;
    private PullToRefreshListView lv_memo;
    /**
     * Groups from the most recent list response, each holding its own reminders list; showMemo
     * flattens them.
     */
    private List<SelectMemoBean.Reminders> memosList;
    private List<SelectMemoBean.Reminders> allMemos;
    /**
     * Flat list with no repeated ids that backs MyAdapter; every row index used by clicks, deletes
     * and headers refers to this list.
     */
    private List<SelectMemoBean.Reminder> allReminder;
    private List<SelectMemoBean.Reminder> saveList;
    private String url;
    private ProgressDialog pd;
    private int page;
    private LinearLayout empty_notify;
    private SelectMemoBean selectMemo;
    /**
     * Set by the delete menu just before the DELETE request; while true, the next successful
     * response is handled as the deletion result, and every failure path clears it.
     */
    private boolean isdelete;
    /**
     * Item count reported by the latest list response; onPullUpToRefresh sends no request when it
     * is below one page of 20.
     */
    private int size;
    private Button btn_center_add;
    /**
     * Page counters for the two pull directions; each request asks for beginNum = page * 20.
     */
    private int nextPage;
    private int prePage;
    private MyAdapter adapter;
    /**
     * Tell showMemo whether to append or prepend the reply; showMemo clears them once applied.
     */
    private boolean ispullToUp;
    private boolean ispullToDown;
    /**
     * Row index of the last clicked or deleted item; on a successful delete processData removes
     * this index, so it must still match allReminder when the reply arrives.
     */
    private int position;
    private SelectMemoBean.Reminder r;
    private int key;
    private View view;
    /**
     * Intent extra key that carries the reminder id into MemoDetialActivity.
     */
    public static final String REMINDERID = "reminderid";
    /**
     * First-page query (beginNum=0, pageSize=20) for the company and user ids held in
     * MainActivity.
     */
    private String normalurl;
    private View viewpager;

    //与侧滑相关
    //记录所有创建过的侧滑实例
    List<SwipeLinearLayout> swipeLinearLayouts = new ArrayList<SwipeLinearLayout>();

    public MemoCreate(Context context) {
        super(context);
        // Method 0 passed below is Volley's Request.Method.GET.
        normalurl = "http://www.memo-app.example/api/reminder/getCreateReminders?cid=" + MainActivity.clFrCompanyid + "" +
                "&uid=" + MainActivity.clld + "&beginNum=0&pageSize=20";
        requestDataByUrl(normalurl, 0);
    }

    @Override
    public View initView() {
        // Starting both counters at 0 means the first pull-down asks for beginNum=0 and the first
        // pull-up for beginNum=20.
        nextPage = 0;
        prePage = 0;
        allMemos = new ArrayList<>();
        allReminder = new ArrayList<>();
        viewpager = View.inflate(context, R.layout.activity_memo, null);
        lv_memo = (PullToRefreshListView) viewpager.findViewById(R.id.lv_memo);
        // BOTH enables the pull-down and pull-up gestures, which reach the OnRefreshListener2
        // installed in setListener.
        lv_memo.setMode(PullToRefreshBase.Mode.BOTH);
        utilMethod.set_down_up_textdisc(lv_memo);
        empty_notify = (LinearLayout) viewpager.findViewById(R.id.empty_notify);
        return viewpager;
    }

    @Override
    public void initData() {
        super.initData();
        // The dialog is closed by showMemo or by any failure path; outside touches cannot cancel
        // it.
        pd = new ProgressDialog(context);
        pd.setMessage("正在加载，请稍等...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Requests the first page again; reminders already in allReminder are dropped by
        // showMemo's id check.
        requestDataByUrl(normalurl, 0);
        setListener();
    }

    private void setListener() {
        lv_memo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Post-increment: the first pull-down sends beginNum=0, the second 20, the third
                // 40.
                String normalurl = "http://www.memo-app.example/api/reminder/getCreateReminders?cid=" + MainActivity.clFrCompanyid + "" +
                        "&uid=" + MainActivity.clld + "&beginNum=" + (prePage++) * 20 + "" + "&pageSize=20" + "&type=next";
                // Set before the request so showMemo prepends the reply and resets the adapter.
                ispullToDown = true;
                requestDataByUrl(normalurl, 0);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ispullToUp = true;
                // Pre-increment: the first pull-up sends beginNum=20, the second 40; the counter
                // advances even when no request follows.
                final String toPullurl = "http://www.memo-app.example/api/reminder/getCreateReminders?cid=" + MainActivity.clFrCompanyid + "" +
                        "&uid=" + MainActivity.clld + "&beginNum=" + (++nextPage) * 20 + "&pageSize=20";
                // A last reply with fewer than 20 items means no further page; message 0 shows the
                // toast and ends the refresh animation without a request.
                if (size < 20) {
                    handler.sendEmptyMessage(0);
                } else {
                    requestDataByUrl(toPullurl, 0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_content:
                // getView stores the row index in this tag on every bind.
                position = (int) v.getTag();
                r = (SelectMemoBean.Reminder) adapter.getItem(position);
                Intent intent = new Intent(context, MemoDetialActivity.class);
                // The detail screen receives only the reminder id.
                intent.putExtra(REMINDERID, r.id);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Sends a Volley string request with the given method (0 for lists, DELETE for removal) and
     * hands the body to processData. On a network error it clears isdelete, closes the dialog and
     * ends the refresh so the list is not left spinning.
     */
    private void requestDataByUrl(final String url, int method) {
        RequestQueue requestQueue = VolleyUtil.getRequestQueue(context);
        Log.e("TAG", "orgaDetailsUrl=" + url);
        StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常！！！" + error.toString());
                isdelete = false;
                if (pd != null) {
                    pd.dismiss();
                }
                lv_memo.onRefreshComplete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both headers declare JSON; the requests in this class send their parameters in
                // the URL query.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }

        };
        requestQueue.add(stringRequest);
    }

    private void processData(String response) {
        try {
            // The same bean type parses list replies and delete replies; only respCode, msg, size
            // and createList are read.
            selectMemo = new Gson().fromJson(response, SelectMemoBean.class);

            // "000000" is the success code; anything else goes to the logging branch.
            if (selectMemo.respCode.equals("000000")) {
                if (isdelete) {
                    // Removes the row recorded by the delete menu, not a row found by id in the
                    // reply.
                    allReminder.remove(position);
                    adapter.notifyDataSetChanged();
                    // Deleting the last row shows the empty placeholder.
                    if (allReminder.size() == 0) {
                        empty_notify.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.show(context, "删除成功", Toast.LENGTH_SHORT);
                    isdelete = false;
                } else {
                    size = selectMemo.size;
                    memosList = selectMemo.createList;
                    showMemo();
                }
            } else {
                Log.e(TAG, selectMemo.respCode + ":" + selectMemo.msg);
                isdelete = false;
                if (pd != null) {
                    pd.dismiss();
                }
            }

        } catch (Exception e) {
            // A malformed body or a null field lands here, e.g. a reply without respCode throws
            // NullPointerException at equals.
            e.printStackTrace();
            isdelete = false;
            if (pd != null) {
                pd.dismiss();
            }
            lv_memo.onRefreshComplete();
        }

    }

    /**
     * Flattens the grouped reply, drops reminders whose id is already shown, merges the rest into
     * allReminder in the direction given by the pull flags, then binds or refreshes the adapter.
     */
    private void showMemo() {
        int len = memosList.size();
        List<SelectMemoBean.Reminder> list = new ArrayList<>();
        List<SelectMemoBean.Reminder> duplicates = new ArrayList<>();
        List<SelectMemoBean.Reminder> allRemind = new ArrayList<>();
        // Two groups holding 3 and 2 reminders give allRemind 5 entries.
        for (int i = 0; i < len; i++) {
            allRemind.addAll(memosList.get(i).reminders);
        }
        // 去掉已在列表中的备忘
        for (SelectMemoBean.Reminder rmd : allReminder) {
            // Pairwise id comparison: with allReminder A,B and a reply A,C, A is collected as a
            // duplicate and only C is added.
            for (SelectMemoBean.Reminder reminder : allRemind) {
                if (rmd.id.equals(reminder.id)) {
                    duplicates.add(reminder);
                }
            }
        }
        allRemind.removeAll(duplicates);
        list.addAll(allRemind);
        // Pull-up appends the next page, pull-down inserts the reply at the top, and the initial
        // load appends.
        if (ispullToUp) {
            allReminder.addAll(list);
        } else if (ispullToDown) {
            allReminder.addAll(0, list);
        } else {
            allReminder.addAll(list);
        }
        if (allReminder.size() > 0) {
            empty_notify.setVisibility(View.GONE);
            // A pull-up with an existing adapter keeps it and only notifies it; every other case
            // builds a new adapter.
            if (adapter == null || !ispullToUp) {
                adapter = new MyAdapter();
            }
            // A pull-down rebinds the adapter and clears both flags.
            if (ispullToDown) {
                lv_memo.setAdapter(adapter);
                lv_memo.onRefreshComplete();
                ispullToDown = false;
                ispullToUp = false;
            } else if (ispullToUp) {
                adapter.notifyDataSetChanged();
                lv_memo.onRefreshComplete();
                ispullToUp = false;
            } else {
                lv_memo.setAdapter(adapter);
            }
            if (pd != null) {
                pd.dismiss();
            }
        } else {
            // Reached when nothing is left to show, e.g. the first load returned no reminders.
            empty_notify.setVisibility(View.VISIBLE);
            if (pd != null) {
                pd.dismiss();
            }
        }
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // Returning false never consumes the touch, so views keep their normal handling.
        return false;
    }


    /**
     * Message 0, sent only by onPullUpToRefresh, tells the user there is no more data and stops
     * the pull-up animation.
     */
    Handler handler = new Handler() {
        @Override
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

    /**
     * Draws one row per allReminder entry with a date header, time, title and avatars, and acts as
     * the swipe listener for every row.
     */
    public class MyAdapter extends BaseAdapter implements SwipeLinearLayout.OnSwipeListener {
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(final int p, View convertView, ViewGroup parent) {
            final int position = p;
            ViewHolder holder = null;
            ViewHolder finalHolder;
            // Only newly inflated rows create a holder, so swipeLinearLayouts grows with inflated
            // views, not with binds; recycled views reuse their tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_main, null);
                //findviewById
                holder = new ViewHolder(convertView);
                swipeLinearLayouts.add(holder.swipeLinearLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //每次重新加载布局时，将其隐藏、初始化
            holder.swipeLinearLayout.scrollTo(0, 0);
            finalHolder = holder;

            // Click listener and tag are reapplied on each bind because a recycled view may have
            // shown another position.
            holder.item_content.setOnClickListener(MemoCreate.this);
            holder.item_content.setTag(position);

            // Delete menu: records the row, sends the DELETE request and lets processData remove
            // the row on success.
            holder.tvMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both values must be set before the request because processData reads them
                    // when the reply arrives.
                    isdelete = true;
                    MemoCreate.this.position = position;
                    String memoId = allReminder.get(position).id;
                    String deleteUrl = "http://www.memo-app.example/api/reminder/delReminder?reminderId=" + memoId + "&userId=" + MainActivity.clld + "";
                    requestDataByUrl(deleteUrl, Request.Method.DELETE);
                    // scrollAuto(1) is the same call onDirectionJudged applies to the other rows.
                    finalHolder.swipeLinearLayout.scrollAuto(1);
                }
            });

            holder.tvMenu.setTag(position);
            Log.e("TAG", " size=" + allReminder.size());
            Log.e("TAG", " position=" + position);
            Log.e("TAG", "reminTimeid=" + allReminder.get(position).remindTime);
            Log.e("TAG", "reminTime=" + allReminder.get(position).id);
            // remindTime needs at least 16 characters, or substring throws before the row is
            // drawn.
            Log.e("TAG", " " + allReminder.get(position).remindTime.substring(11, 16));
            // A date header shows on row 0 and wherever the first 10 characters of createTime
            // differ from the previous row, e.g. prefixes X, X, Y give headers on rows 0 and 2.
            if (position == 0) {
                holder.tv_reminder_title.setVisibility(View.VISIBLE);
                holder.tv_reminder_title.setText(allReminder.get(0).createTime.substring(0, 10));
            } else {
                String preTime = allReminder.get(position).createTime.substring(0, 10);
                String nextTime = allReminder.get(position - 1).createTime.substring(0, 10);
                if (preTime.equals(nextTime)) {
                    holder.tv_reminder_title.setVisibility(View.GONE);
                } else {
                    holder.tv_reminder_title.setVisibility(View.VISIBLE);
                    holder.tv_reminder_title.setText(allReminder.get(position).createTime.substring(0, 10));
                }
            }
            // For a value laid out as yyyy-MM-dd HH:mm:ss, characters 11 to 15 are HH:mm.
            holder.tv_item_time.setText(allReminder.get(position).remindTime.substring(11, 16));
            holder.tv_item_title.setText(allReminder.get(position).title);
            // isTerminate "0" draws gray text; any other value draws black.
            if (allReminder.get(position).isTerminate.equals("0")) {
                holder.tv_item_time.setTextColor(Color.GRAY);
                holder.tv_item_title.setTextColor(Color.GRAY);
            } else {
                holder.tv_item_time.setTextColor(Color.BLACK);
                holder.tv_item_title.setTextColor(Color.BLACK);
            }

            //得到某一个会议日程被邀请的用户(关联的用户)的集合
            ArrayList<OrgaManaBean.UsersEntity> allUser = (ArrayList<OrgaManaBean.UsersEntity>) allReminder.get(position).userList;
            //清除容器里所有子view（这里是为了解决连续打开关闭（部分）时布局重叠的问题）
            holder.addPhotos.removeAllViews();
            // A null userList leaves the cleared avatar row empty.
            if (allUser != null) {
                for (int i = 0; i < allUser.size(); i++) {
                    // Each avatar gets its own inflated view, added only when the user passes the
                    // confirm check.
                    final View view = View.inflate(context, R.layout.item_memo_photo, null);
                    ImageView ivPhoto = (ImageView) view.findViewById(R.id.iv_item_memo_photo);
                    ImageView ivWu = (ImageView) view.findViewById(R.id.iv_item_memo_wu);

                    //只显示 confirm 不为 "1" 的人员头像
                    if (!allUser.get(i).confirm.equals("1")) {
                        // Removing "_s" from the path turns, e.g., "img/p_s.jpg" into "img/p.jpg";
                        // a new BitmapUtils is created for each avatar.
                        new BitmapUtils(context).display(ivPhoto, "http://www.memo-app.example/" + allUser.get(i).photo.replaceAll("_s", ""));
                        // The marker is shown unless isTerminate is "1", a different test from the
                        // "0" check used for the text color.
                        if (!allReminder.get(position).isTerminate.equals("1")) {
                            ivWu.setVisibility(View.VISIBLE);
                        } else {
                            ivWu.setVisibility(View.GONE);
                        }
                        holder.addPhotos.addView(view);
                    }

                }
            }


            return convertView;
        }

        /**
         * Caches a row's views; its constructor registers the adapter as swipe listener on that
         * row's SwipeLinearLayout.
         */
        class ViewHolder {
            public TextView tv_item_time;
            public TextView tv_item_title;
            public TextView tv_reminder_title;
            //有可能仅有一个cellcontent显示出来，故接口回调传入的参数用SwipeLinearLayout
            public LinearLayout item_content;
            public TextView tvMenu;
            SwipeLinearLayout swipeLinearLayout;
            public LinearLayout addPhotos;

            public ViewHolder(View v) {
                swipeLinearLayout = (SwipeLinearLayout) v.findViewById(R.id.swipLayout);
                tv_item_time = (TextView) v.findViewById(R.id.tv_item_time);
                tv_item_title = (TextView) v.findViewById(R.id.tv_item_title);
                tv_reminder_title = (TextView) v.findViewById(R.id.tv_reminder_title);
                item_content = (LinearLayout) v.findViewById(R.id.item_content);
                tvMenu = (TextView) v.findViewById(R.id.tv_delete);
                addPhotos = (LinearLayout) v.findViewById(R.id.ll_itemmemo_addphoto);

                swipeLinearLayout.setOnSwipeListener(MyAdapter.this);

            }
        }

        /**
         * After a vertical gesture every recorded row, the touched one included, gets
         * scrollAuto(1); after a horizontal one every row except the touched one does.
         */
        @Override
        public void onDirectionJudged(SwipeLinearLayout thisSll, boolean isHorizontal) {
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
    }
}

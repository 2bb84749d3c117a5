/*
 * Shows the signed-in user's own votes in a pull-to-refresh list, ten per page, and lets the user
 * vote on open items from inside each row. getData fetches a page asynchronously and processData
 * parses it into the shared vote list. The isPullToDown and isPullToUp flags decide whether a page
 * replaces the list or is appended, and whether a new adapter is attached. MyAdapter builds each
 * row's option bars on every bind. A vote goes out through post or postD, and proData then reloads
 * the first page through the same getData/processData path, with isnotify set.
 */
package com.valmefen.cloudpower.app.module.vote;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.Comment;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.VoteBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.utils.utilMethod;
import com.valmefen.cloudpower.app.utils.DateUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyStrReq;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//我的


public class VoteMinePager extends BasePager {

    private static final String TAG = VoteMinePager.class.getSimpleName();
    public static int request = 1;
    private PullToRefreshListView lv_vote;
    /**
     * Backing list for MyAdapter. It stays null until the first successful parse, so setData,
     * deleteData and the adapter's getCount all assume a page has already loaded.
     */
    private List<VoteBean.Vote> vote;
    private MyAdapter adapter;
    private ArrayList<OrgaManaBean.UsersEntity> checkedList;
    private LinearLayout empty_notify;
    private RequestQueue requestQueue;
    /**
     * Set by proData after a vote is accepted. processData then only notifies the existing adapter
     * and clears this flag, skipping the adapter replacement and the refresh-complete steps below
     * it.
     */
    private boolean isnotify;
    private boolean isdian = true;
    /**
     * True while a first-page load is pending. processData reads it to attach a fresh adapter,
     * then clears it.
     */
    private boolean isPullToDown = true;
    /**
     * True while a next-page load is pending. A non-empty page is then appended to vote instead of
     * replacing it.
     */
    private boolean isPullToUp = false;
    /**
     * First-page query with beginNum 0 and pageSize 10, built once in the constructor. It is
     * reused for the initial load, pull-down and post-vote reloads.
     */
    private String url;
    /**
     * Zero-based page index. Pull-up pre-increments it, so the first pull-up requests beginNum 10,
     * the next 20, and so on; pull-down resets it to 0.
     */
    int page = 0;

    /**
     * Replaces the comment list of the item at position with data and redraws. It expects vote to
     * be loaded and position to be in range.
     */
    @Override
    public void setData(int position, int pagerNum, List<Comment> data) {
        super.setData(position, pagerNum, data);
        vote.get(position).comments = data;
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the item at position only when pagerNum is 1. Any other pagerNum just triggers a
     * redraw.
     */
    @Override
    public void deleteData(int position, int pagerNum, List data) {
        super.deleteData(position, pagerNum, data);
        if (pagerNum == 1) {
            vote.remove(position);
        }
        adapter.notifyDataSetChanged();
    }

    private ProgressBar pb_loading;

    /**
     * The user id from MainActivity.clld is read here, once, so later changes to it do not reach
     * the first-page url.
     */
    public VoteMinePager(Context context) {
        super(context);
        url = "http://www.votehub.example/api/vote/getVotes"
                + "?uid=" + MainActivity.clld + "&type=" + "issue" + "&beginNum=" + 0 + "&pageSize=" + 10;
    }

    /**
     * Inflates the shared vote list layout and enables both pull directions. Refresh listeners are
     * attached later, in initData.
     */
    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.vote_all_pager, null);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        lv_vote = (PullToRefreshListView) view.findViewById(R.id.lv_vote);
        lv_vote.setMode(PullToRefreshBase.Mode.BOTH);// 设定PullToRefreshListView上拉与下拉
        utilMethod.set_down_up_textdisc(lv_vote);
        empty_notify = (LinearLayout) view.findViewById(R.id.empty_notify);
        return view;
    }

    /**
     * Resets to the first page, starts the initial fetch, then installs the pull listeners.
     * Because isPullToDown is true, the response attaches a new adapter.
     */
    @Override
    public void initData() {
        isPullToDown = true;
        page = 0;
        super.initData();
        getData(url);

        lv_vote.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from beginNum 0 through the field url, so its result
                // replaces the whole list.
                page = 0;
                isPullToDown = true;
                isPullToUp = false;
                getData(url);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Builds a one-off url from the incremented page. With pageSize 10, page 2 gives
                // beginNum 20. The page counter advances even if the request later fails.
                isPullToUp = true;
                String url = "http://www.votehub.example/api/vote/getVotes"
                        + "?uid=" + MainActivity.clld + "&type=" + "issue" + "&beginNum=" + ++page * 10 + "&pageSize=" + 10;
                getData(url);
            }

        });
    }


    /**
     * Queues an asynchronous GET on the shared Volley queue. Volley delivers the listener
     * callbacks on the main thread, so processData and the error handler can touch views directly.
     */
    private void getData(String url) {
        Log.e("TAG", "URL=" + url);
        requestQueue = VolleyUtil.getRequestQueue(context);
        StringRequest stringRequest = new VolleyStrReq(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        processData(response);
                        Log.e("TAG", "response=" + response);

                    }
                }, new Response.ErrorListener() {

            // On any network failure the spinner is hidden and the pull gesture is ended, so the
            // list does not stay stuck in its refreshing state.
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(context, "网络连接异常！！！");
                pb_loading.setVisibility(View.GONE);
                lv_vote.onRefreshComplete();
            }
        });
        requestQueue.add(stringRequest);
    }


    //解析数据
    private void processData(String s) {

        try {
            // Only when respCode equals the fixed code below is the list updated. Otherwise the
            // server's msg is toasted and the list is left as it was.
            VoteBean bean = new Gson().fromJson(s, VoteBean.class);
            //获取服务器反馈状态码
            if (bean.respCode.equals("000000")) {
                pb_loading.setVisibility(View.GONE);
                if (bean.voteList.size() != 0) {
                    // A non-empty page is appended after a pull-up, and in every other case it
                    // replaces the list outright.
                    if (isPullToUp) {
                        vote.addAll(bean.voteList);
                    } else {
                        vote = bean.voteList;
                    }
                    // After a vote, the fresh first page has already replaced vote above.
                    // Notifying the current adapter is enough, so the method returns early.
                    if (isnotify) {
                        adapter.notifyDataSetChanged();
                        isnotify = false;
                        return;
                    }
                } else {
                    // An empty page after pull-up leaves the existing items in place. An empty
                    // first page clears the list, so the empty notice is shown below.
                    if (!isPullToUp) {
                        vote = bean.voteList;
                    }
                    ToastUtils.showShort(context, "已经没有更多数据");
                    lv_vote.onRefreshComplete();
                }
                // Only a null voteList leaves vote null here. In that case the "no more data"
                // toast is shown instead.
                if (vote != null) {
                    if (vote.size() > 0) {
                        empty_notify.setVisibility(View.GONE);
                        // Pull-up path: it clears isPullToUp so the next first-page load replaces
                        // instead of appends, and redraws with the existing adapter.
                        if (!isPullToDown) {
                            isPullToUp = false;
                            adapter.notifyDataSetChanged();
                            lv_vote.onRefreshComplete();
                        } else {
                            // First-page path: it consumes the flag and binds a new adapter over
                            // the current vote list.
                            isPullToDown = false;
                            adapter = new MyAdapter();
                            lv_vote.setAdapter(adapter);
                            lv_vote.onRefreshComplete();
                        }
                    } else {
                        // 提示无数据
                        empty_notify.setVisibility(View.VISIBLE);
                        // The adapter may still be null when the very first load comes back empty,
                        // hence the check.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    lv_vote.onRefreshComplete();
                } else {
                    ToastUtils.showShort(context, "没有更多数据！");
                }
            } else {
                // A non-matching respCode shows the server's message text as a toast.
                ToastUtils.showShort(context, bean.msg);
            }
        } catch (Exception e) {
            // Any parse or null failure lands here. The spinner and pull state are reset the same
            // way as on a network error.
            e.printStackTrace();
            ToastUtils.showShort(context, "数据异常！");
            pb_loading.setVisibility(View.GONE);
            lv_vote.onRefreshComplete();
        }
    }

    /**
     * Multi-choice submit. It sends voteId and the comma-joined option ids in checkedlis as the
     * JSON result, and a successful reply goes to proData to reload the list.
     */
    private void postD(String voteId, final StringBuffer checkedlis) {
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(context);
            new Gson().toJson(checkedlis);

            JSONObject jsonObject = new JSONObject();

            // Request body fields are voteId and result. Both the single-choice and multi-choice
            // paths POST to the same vote endpoint.
            jsonObject.put("voteId", voteId);
            jsonObject.put("result", checkedlis);

            Log.e("TAG", "afsdfa" + jsonObject.toString());
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "http://www.votehub.example/api/vote/vote", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {

                                Log.e("TAG", jsonObject.getString("msg"));
                                proData(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            System.out.println("request failed!");
                        }
                    }
            );
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //提交投票结果到后台
    private void post(final String voteId, final String checkedlist) {
        // Single-choice submit. It sends one option id as result, and its reply handling matches
        // postD, including the reload through proData.
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(context);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("voteId", voteId);
            jsonObject.put("result", checkedlist);
            Log.e("TAG", "afsdfa" + jsonObject);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "http://www.votehub.example/api/vote/vote", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                Log.e("TAG", jsonObject.getString("msg"));
                                proData(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            System.out.println("request failed!");
                        }
                    }
            );
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {

        }
    }

    //投票成功后重新加载第一页
    private void proData(JSONObject jsonObject) {
        // Parses the vote reply with the same VoteBean shape as a list page. Only respCode and msg
        // are read.
        VoteBean bean = new Gson().fromJson(jsonObject.toString(), VoteBean.class);
        //获取服务器反馈状态码
        if (bean.respCode.equals("000000")) {
            Log.e(TAG, bean.respCode + ":" + bean.msg);
            // Marks the next processData call as a post-vote reload, so it redraws the existing
            // adapter instead of attaching a new one.
            isnotify = true;
            getData(url);

        } else {
            Log.e(TAG, bean.respCode + ":" + bean.msg);
        }
    }

    /**
     * Caches the row's views so a recycled convertView skips the findViewById lookups.
     */
    class ViewHolder {
        public TextView tv_item_theme;
        public TextView tv_item_member;
        public TextView tv_item_time;
        public TextView tv_item_pinglun_num;
        public ImageView iv_pinglun;
        public ImageView iv_del;
        public LinearLayout ll_add_vote;
        public Button btn_iwantvote;
        public RelativeLayout rl_vote_head;
        public RelativeLayout rl_votemain_head;
        public RelativeLayout contentBtnVote;
        public LinearLayout content_votedesc;
        public LinearLayout rl_voteitempro;
        public ImageView iv_editvote;
    }

    /**
     * Binds each VoteBean.Vote to a row. It reads the outer vote list directly, so it must be
     * notified whenever that list changes.
     */
    public class MyAdapter extends BaseAdapter {
        @Override
        public boolean isEnabled(int i) {
            return false;
        }


        @Override
        public int getCount() {
            // Reads the outer list at call time, so replacing vote in processData is visible after
            // notifyDataSetChanged.
            return vote.size();
        }

        @Override
        public Object getItem(int position) {
            return vote.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Rebuilds the option area from scratch on each bind. All vote state for the row lives in
         * locals captured by the listeners, and it resets whenever the row is rebound.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder holder;


            // New rows show rl_votemain_head and hide rl_vote_head. Recycled rows keep those
            // settings because they were only set here.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_main_vote, null);
                holder = new ViewHolder();
                holder.rl_vote_head = (RelativeLayout) convertView.findViewById(R.id.rl_vote_head);
                holder.rl_vote_head.setVisibility(View.GONE);
                holder.rl_votemain_head = (RelativeLayout) convertView.findViewById(R.id.rl_votemain_head);
                holder.rl_votemain_head.setVisibility(View.VISIBLE);
                holder.tv_item_theme = (TextView) convertView.findViewById(R.id.tv_item_theme);
                holder.tv_item_member = (TextView) convertView.findViewById(R.id.tv_item_member1);
                holder.tv_item_time = (TextView) convertView.findViewById(R.id.tv_item_time1);
                holder.tv_item_pinglun_num = (TextView) convertView.findViewById(R.id.tv_item_pinglun_num1);
                holder.ll_add_vote = (LinearLayout) convertView.findViewById(R.id.ll_add_vote);
                holder.iv_pinglun = (ImageView) convertView.findViewById(R.id.iv_pinglun1);
                holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
                holder.btn_iwantvote = (Button) convertView.findViewById(R.id.btn_iwanttovote);
                holder.contentBtnVote = (RelativeLayout) convertView.findViewById(R.id.rl_contantbtnvote);
                holder.content_votedesc = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                holder.rl_voteitempro = (LinearLayout) convertView.findViewById(R.id.ll_voteitempro_desc);
                holder.iv_editvote = (ImageView) convertView.findViewById(R.id.iv_editvote1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // ll_add_vote is emptied before the option views are added again, so a recycled row
            // never shows a previous item's options.
            isdian = true;
            //将容器清空重新加载
            holder.ll_add_vote.removeAllViews();
            holder.tv_item_theme.setText(vote.get(position).title);
            holder.tv_item_member.setText(vote.get(position).userName);

            Date dr = new Date();

            // The deadline is parsed with DateUtil here and again with SimpleDateFormat in the
            // option loop below.
            Date deadline = DateUtil.StringToDate(vote.get(position).deadlineTime);

            // When compareDate(now, deadline) is true the row shows the expired label; otherwise
            // it shows DateUtil's remaining-time text.
            if (DateUtil.compareDate(dr, deadline))
            {
                holder.tv_item_time.setText("已过期");
            } else {
                holder.tv_item_time.setText(DateUtil.getRemainTime(deadline));
            }
            // Shows the count of the comments already in the bean, which setData keeps current
            // after a return from the comment screen.
            holder.tv_item_pinglun_num.setText(vote.get(position).comments.size() + "");

            holder.iv_editvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the edit screen for result with request code 3500. The cast requires
                    // this pager's context to be a VoteMainActivity.
                    Intent intent = new Intent(context, ReviseVoteActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("voteId", vote.get(position).id);
                    ((VoteMainActivity) context).startActivityForResult(intent, 3500);
                }
            });
            holder.iv_pinglun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the comment screen with request code 2500, passing pagerNum 2 and the
                    // row position back for setData.
                    Intent intent = new Intent(context, VotePinLunActivity.class);
                    intent.putExtra("ID", vote.get(position).id);
                    intent.putExtra("pagerNum", 2);
                    intent.putExtra("position", position);
                    ((VoteMainActivity) context).startActivityForResult(intent, 2500);
                }
            });
            // Options of this item. Their ischeck flags are changed directly by the click
            // handlers, so the change persists in the bean across rebinds.
            final List<VoteBean.Option> option = vote.get(position).options;
            final ArrayList<String> checkedIds = new ArrayList<>();  //存放已经选中option中的id
            checkedIds.clear();
            //存放选中的选项组成一个集合方便计算数量
            final List<Integer> list = new ArrayList<>();
            // Displayed vote count per option position. It is indexed by the same i used to add
            // child views, and it holds at most 1000 options.
            final int arr[] = new int[1000];    //arr用于记录每个选项投票后的票数
            // Single-cell array holding the latest total, so the inner listeners can write it.
            final int max1[] = new int[1];
            // Option position mapped to a "votes,total" string, such as "5,11", rewritten on each
            // submit.
            final Map<Integer, String> map = new HashMap<>();      //选项位置 -> "票数,总票数"
            // Comma-joined ids of the checked options, built when the vote button is pressed and
            // sent by postD.
            final StringBuffer checId = new StringBuffer();  //存放已经选中option中的id
            // Each option gets one inflated item_progress row, holding both a RadioButton rb and a
            // second RadioButton cb, plus a bar and a count.
            for (int i = 0; i < option.size(); i++) {
                View view = View.inflate(context, R.layout.item_progress, null);
                final RadioButton rb = (RadioButton) view.findViewById(R.id.rb);
                final RadioButton cb = (RadioButton) view.findViewById(R.id.cb);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {

                    // Parse failures are only logged, and the controls then keep whatever
                    // visibility the layout gives them.
                    Date d = df.parse(vote.get(position).deadlineTime);

                    // The controls and the vote button show only when the item's voted flag is
                    // true and the deadline is still in the future. Otherwise both buttons and the
                    // vote button are hidden.
                    if ( vote.get(position).voted && d.getTime() - System.currentTimeMillis() > 0) {

                        Log.e("TCC", "vote.title=" + vote.get(position).title);
                        cb.setEnabled(true);
                        rb.setEnabled(true);
                        holder.contentBtnVote.setVisibility(View.VISIBLE);
                    } else {
                        cb.setVisibility(View.GONE);
                        rb.setVisibility(View.GONE);
                        holder.contentBtnVote.setVisibility(View.GONE);
                        Log.e("TBB", "vote.title=" + vote.get(position).title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 是否是单选
                if (vote.get(position).choice == 1) {    //choice = 1 代表单选
                    // A choice value of 1 keeps rb for single choice, and any other value keeps
                    // cb. This runs even when the block above has already hidden both.
                    cb.setVisibility(View.GONE);
                } else {
                    rb.setVisibility(View.GONE);
                }
                final ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
                final TextView tv_vote_num = (TextView) view.findViewById(R.id.tv_vote_num);
                NumberFormat.getPercentInstance();
                TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                tv_desc.setText(option.get(i).name);
                // The bar's maximum is the option's totalNumber and its progress is that option's
                // number. For example, 4 of 10 fills 40%.
                final int max = option.get(i).totalNumber;
                final int number = option.get(i).number;
                arr[i] = number;
                pb.setMax(max);
                pb.setProgress(number);
                tv_vote_num.setText(number + "票");

                // 设置数据
                if (option.get(i).ischeck) {
                    // The server-side ischeck flag sets both buttons, so either visible one starts
                    // out checked.
                    cb.setChecked(true);
                    rb.setChecked(true);
                } else {
                    cb.setChecked(false);
                    rb.setChecked(false);
                }


                // The loop index is captured so each listener knows its option position and child
                // index in ll_add_vote.
                final int finalI = i;
                final ViewHolder finalHolder1 = holder;
                rb.setOnClickListener(new View.OnClickListener() {
                    // Per-listener field holding the id of the option this rb last selected.
                    String checkedID = "";

                    @Override
                    public void onClick(View v) {
                        // It marks this option as checked, then unchecks every other row's rb by
                        // child index. This relies on the children being added in option order.
                        checkedID = option.get(finalI).id;
                        option.get(finalI).ischeck = true;
                        for (int j = 0; j < option.size(); j++) {
                            if (j != finalI)
                                ((RadioButton) finalHolder1.ll_add_vote.getChildAt(j).findViewById(R.id.rb)).setChecked(false);
                        }
                        // Each rb click replaces the vote button's listener, so a submit always
                        // uses the most recently clicked option.
                        finalHolder1.btn_iwantvote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Log.e(TAG, "" + checkedID);
                                // One submit adds one entry to list, so the displayed total
                                // becomes totalNumber plus the number of submits.
                                list.add(1);
                                // For example, with totalNumber 10 the first submit gives nowmax
                                // 11, and the chosen option's count goes from number to number+1.
                                final int nowmax = max + list.size();
                                final ViewHolder finalHolder2 = finalHolder1;
                                finalHolder1.contentBtnVote.setVisibility(View.GONE);

                                //每次操作的结果都更新
                                arr[finalI] = number + 1;
                                max1[0] = nowmax;
                                // Drops any earlier entry for this position before writing the
                                // fresh "votes,total" pair.
                                if (map.size() > finalI) {        //判断是不是第一次进行数据设置
                                    map.remove(finalI);
                                    Log.e("TAG", "map.get(i)=" + map.get(finalI));
                                }


                                //map 每次更新数据
                                map.put(finalI, arr[finalI] + "," + max1[0]);
                                // Sends the single chosen id. The server reply then reloads the
                                // list through proData.
                                post(vote.get(position).id, checkedID);

                                finalHolder2.contentBtnVote.setVisibility(View.GONE);


                                // Redraws every option row locally from arr against the new total
                                // and hides its rb. The screen updates before the reload arrives.
                                for (int j = 0; j < option.size(); j++) {
                                    LinearLayout lt = (LinearLayout) finalHolder1.ll_add_vote.getChildAt(j);
                                    TextView tv = (TextView) lt.findViewById(R.id.tv_vote_num);
                                    Log.e("TAGGG", "ARR[J]=" + arr[j]);
                                    tv.setText(arr[j] + "票");
                                    ProgressBar pb = (ProgressBar) lt.findViewById(R.id.pb);
                                    RadioButton radioButton = (RadioButton) lt.findViewById(R.id.rb);
                                    radioButton.setVisibility(View.GONE);
                                    pb.setMax(nowmax);
                                    pb.setProgress(arr[j]);
                                }
                            }

                        });

                    }
                });


                cb.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {


                        // Toggles this option. Unchecking removes one entry from list and shows
                        // number minus one, floored at 0, while checking adds one and shows number
                        // plus one.
                        if (option.get(finalI).ischeck) {
                            option.get(finalI).ischeck = false;
                            cb.setChecked(false);
                            list.remove(0);
                            if (number == 0) {
                                arr[finalI] = 0;
                            } else {
                                arr[finalI] = number - 1;
                            }
                            checkedIds.remove(option.get(finalI).id);

                        } else {
                            // Checking records the option id in checkedIds, which becomes the
                            // submitted result.
                            option.get(finalI).ischeck = true;
                            list.add(1);
                            checkedIds.add(option.get(finalI).id);

                            arr[finalI] = number + 1;

                        }
                        // Replaces the vote button listener on every cb click, so max comes from
                        // the option clicked last.
                        holder.btn_iwantvote.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The total is that option's totalNumber plus the current number
                                // of checked entries in list.
                                final int nowmax = max + list.size();
                                max1[0] = nowmax;
                                if (map.size() > finalI) {        //判断是不是第一次进行数据设置
                                    map.remove(finalI);
                                    Log.e("TAG", "map.get(i)=" + map.get(finalI));
                                }


                                //每次更新数据
                                map.put(finalI, arr[finalI] + "," + max1[0]);
                                // Joins checkedIds with commas, with no trailing comma. For
                                // example, ids a and b become "a,b".
                                for (int s = 0; s < checkedIds.size(); s++) {
                                    if (s != checkedIds.size() - 1)
                                        checId.append(checkedIds.get(s) + ",");
                                    else
                                        checId.append(checkedIds.get(s));
                                }

                                // Sends the joined ids for this item, and the reply reloads the
                                // list through proData.
                                postD(vote.get(position).id, checId);

                                holder.contentBtnVote.setVisibility(View.GONE);


                                // Redraws each row from arr with the new maximum and hides its cb,
                                // mirroring the single-choice redraw.
                                for (int j = 0; j < option.size(); j++) {
                                    LinearLayout lt = (LinearLayout) holder.ll_add_vote.getChildAt(j);
                                    TextView tv = (TextView) lt.findViewById(R.id.tv_vote_num);
                                    tv.setText(arr[j] + "票");


                                    ProgressBar pb = (ProgressBar) lt.findViewById(R.id.pb);
                                    RadioButton radioButton = (RadioButton) lt.findViewById(R.id.cb);
                                    radioButton.setVisibility(View.GONE);
                                    pb.setMax(nowmax);
                                    pb.setProgress(arr[j]);
                                }
                            }
                        });

                    }
                });
                // Child order in ll_add_vote matches option order, which the getChildAt(j) lookups
                // in the listeners depend on.
                holder.ll_add_vote.addView(view);

            }

            return convertView;
        }
    }
}

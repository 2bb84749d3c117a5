/*
 * Shows a paged list of every vote from a remote JSON service in a pull-to-refresh list, and lets
 * the user vote inline on single-choice or multi-choice options. initData sends the first GET
 * request. A pull down reloads page 0, and a pull up asks for the next 10 items. processData
 * parses each reply with Gson, then either replaces or extends the shared vote list before binding
 * or refreshing MyAdapter. A vote goes out through post or postD, and on a success code proData
 * reloads page 0 with isnotify set, so the existing adapter is refreshed in place. setData writes
 * comments returned for one row back into that vote.
 */
package com.valmefen.cloudpower.app.module.vote;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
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
import com.valmefen.cloudpower.app.bean.VoteBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.utils.utilMethod;
import com.valmefen.cloudpower.app.utils.DateUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyStrReq;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView must run before initData, because initData and every response handler use lv_vote,
 * pb_loading and empty_notify, which are only assigned in initView.
 */
public class VoteAllPager extends BasePager {
    private PullToRefreshListView lv_vote;
    /**
     * Backing list for MyAdapter. A refresh replaces this list and a pull up appends to it. The
     * adapter reads this field on every call, so a reassigned list is picked up by the next
     * notifyDataSetChanged without a new adapter.
     */
    private List<VoteBean.Vote> vote;
    private static final int GETALLVOTESUC =401;
    private MyAdapter adapter;
    /**
     * Zero-based page index, sent as beginNum = page * 10; page 2, for example, requests
     * beginNum=20.
     */
    private int page;
    public static int request=1;
    private LinearLayout empty_notify;
    private ProgressBar pb_loading;
    private static final String TAG = VoteAllPager.class.getSimpleName();
    /**
     * First-page request with beginNum=0 and pageSize=10. It is built once when the object is
     * constructed, so it keeps the value MainActivity.clld had at that moment.
     */
    private String url="http://www.votes-service.example/api/vote/getVotes?uid="+ MainActivity.clld+"&type=all&beginNum=0&pageSize=10";

    private boolean isdian=true;
    /**
     * While true, processData creates a new adapter and calls setAdapter; it is cleared once that
     * binding is done.
     */
    private boolean isPullToDown;
    /**
     * While true, processData appends the reply to vote instead of replacing it; it is cleared on
     * the pull-up notify path.
     */
    private boolean isPullToUp;
    /**
     * Set by proData after a successful vote, so that the next reload only notifies the current
     * adapter and returns early.
     */
    private boolean isnotify;
    /**
     * A row whose id equals newId shows its comment count plus commentsNew.
     */
    private String newId;
    private int commentsNew;
    /**
     * Per-row map from option index to a "count,total" string, replaced each time getView binds
     * that row position.
     */
    private Map<Integer,Map<Integer,String>> listMap = new HashMap<Integer,Map<Integer,String>>();
    {
        // Runs before the constructor body: starts at page 0 and treats the first load as a pull
        // down, so processData binds a fresh adapter.
        isdian = true;
        page=0;
        isPullToDown = true;
        isPullToUp = false;
    }



    public VoteAllPager(Context context) {
        super(context);
    }
    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.vote_all_pager, null);
        pb_loading= (ProgressBar) view.findViewById(R.id.pb_loading);
        lv_vote = (PullToRefreshListView) view.findViewById(R.id.lv_vote);
        empty_notify= (LinearLayout) view.findViewById(R.id.empty_notify);
        // BOTH turns on the pull-down and pull-up callbacks registered in initData.
        lv_vote.setMode(PullToRefreshBase.Mode.BOTH);
        utilMethod.set_down_up_textdisc(lv_vote);

        return view;
    }
    @Override
    public void initData() {
        //加载数据
        isPullToDown=true;
        // The list must exist before any reply arrives, because processData calls addAll on it
        // when isPullToUp is set.
        vote=new ArrayList<>();
        getData(url);
        //刷新
        lv_vote.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Resets paging so the next pull up asks for page 1 again.
                page=0;
                isPullToDown = true;
                getData(url);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 如果达到最底端，加载下一页数据
                isPullToUp = true;
                // page is incremented before beginNum is computed: from page 0 the first pull up
                // sends beginNum=10, the next 20. The increment stays even if the request fails.
                String pullUrl = "http://www.votes-service.example/api/vote/getVotes?uid=" + MainActivity.clld + "&type=all&beginNum=" + ++page * 10 + "&pageSize=10";
                getData(pullUrl);

            }
        });

    }
    /**
     * Queues an asynchronous GET on the shared Volley queue. Volley calls the listeners on the
     * main thread; a success goes to processData and a failure shows a toast.
     */
    private void getData(final String url) {

        Log.e("TAG","URL="+url);
        RequestQueue requestQueue= VolleyUtil.getRequestQueue(context);
        StringRequest stringRequest=new VolleyStrReq(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                processData(response);
                Log.e("TAG","response="+response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                ToastUtils.showShort(context, "网络连接异常！！！");
                // Without this call the pull header would keep its refreshing state after a
                // network failure.
                lv_vote.onRefreshComplete();
            }
        });
        requestQueue.add(stringRequest);
    }

    //加载数据
    private void  processData(String response) {

        // Any exception from Gson or from a missing field in the bean lands in the catch, which
        // hides the loading bar, stops the refresh and shows a toast.
        try {
            VoteBean bean = new Gson().fromJson(response, VoteBean.class);
            // Only a respCode equal to this literal takes the data path; a null respCode throws
            // and is handled by the catch.
            if (bean.respCode.equals("000000")) {
                pb_loading.setVisibility(View.GONE);

                //支持上拉加载
                if (bean.voteList.size()!=0) {
                    if (isPullToUp) {
                        vote.addAll(bean.voteList);//上拉加载
                    } else {
                        vote = bean.voteList;
                    }
                    // After a vote, this only notifies the bound adapter and returns. It skips the
                    // rebinding below, so the list keeps its adapter and scroll position.
                    if(isnotify){
                        adapter.notifyDataSetChanged();
                        isnotify=false;

                        return;
                    }
                }else {
                    ToastUtils.showShort(context, "已经没有更多数据");
                    lv_vote.onRefreshComplete();
                }
                Log.e(TAG,"vote.size++++++++++++++++++++++++++++++"+vote.size());
                if (vote != null) {
                    if(vote.size()>0){

                        empty_notify.setVisibility(View.GONE);
                        // A new adapter is built on the first load and on a pull down; a pull up
                        // reuses the existing one.
                        if (adapter == null || isPullToDown) adapter = new MyAdapter();
                        if (!isPullToDown) {//上拉加载更多
                            isPullToUp=false;
                            adapter.notifyDataSetChanged();
                            lv_vote.onRefreshComplete();

                        } else {
                            // setAdapter rebinds the list from the top. Clearing the flag sends
                            // later pull-up replies down the notify branch.
                            isPullToDown = false;
                            lv_vote.setAdapter(adapter);
                            lv_vote.onRefreshComplete();

                        }
                    }else{
                        //加载空页面
                        empty_notify.setVisibility(View.VISIBLE);
                    }


                    // Ends the refresh in both branches, including the empty-list case where the
                    // empty view is shown.
                    lv_vote.onRefreshComplete();

                } else {
                    ToastUtils.showShort(context, "已经没有更多数据！");
                }
            } else {
                // On any other response code, the server's msg text is shown to the user.
                ToastUtils.showShort(context, bean.msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
            pb_loading.setVisibility(View.GONE);
            lv_vote.onRefreshComplete();
            ToastUtils.showShort(context, "数据加载失败");

        }


    }
    /**
     * Reads the outer vote field on every call, so it always reflects whatever list that field
     * holds at the time.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public boolean isEnabled(int position) {
            // Rows are not selectable as a whole; taps are handled only by listeners set on child
            // views in getView.
            return false;
        }
        @Override
        public int getCount() {
            return vote.size();
        }
        @Override
        public Object getItem(int position) {
            return vote.get(position);
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView==null){
                convertView=View.inflate(context, R.layout.item_main_vote, null);
                holder=new ViewHolder();

                holder.tv_item_theme= (TextView) convertView.findViewById(R.id.tv_item_theme);
                holder.tv_item_member= (TextView) convertView.findViewById(R.id.tv_item_member);
                holder.tv_item_time= (TextView) convertView.findViewById(R.id.tv_item_time);
                holder.tv_item_pinglun_num= (TextView) convertView.findViewById(R.id.tv_item_pinglun_num);

                holder.ll_add_vote= (LinearLayout) convertView.findViewById(R.id.ll_add_vote);
                holder.iv_pinglun= (ImageView) convertView.findViewById(R.id.iv_pinglun);
                holder.btn_iwantvote= (Button) convertView.findViewById(R.id.btn_iwanttovote);
                holder.contentBtnVote= (RelativeLayout) convertView.findViewById(R.id.rl_contantbtnvote);
                holder.content_votedesc= (LinearLayout) convertView.findViewById(R.id.linearLayout);
                holder.rl_voteitempro= (LinearLayout) convertView.findViewById(R.id.ll_voteitempro_desc);
                holder.iv_editvote= (ImageView) convertView.findViewById(R.id.iv_editvote);

                // The edit icon is hidden for every row in this pager.
                holder.iv_editvote.setVisibility(View.GONE);
                convertView.setTag(holder);

            }else{
                holder=(ViewHolder)convertView.getTag();

            }
            isdian=true;
            holder.ll_add_vote.removeAllViews();
            // Until an option is clicked, the vote button only shows a toast; the option click
            // handlers replace this listener.
            holder.btn_iwantvote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showShort(context,"请做出选择后再投票");
                }
            });

                holder.tv_item_theme.setText(vote.get(position).title);



            holder.tv_item_member.setText(vote.get(position).userName);


            Date dr = new Date();
            Date deadline = DateUtil.StringToDate(vote.get(position).deadlineTime );
            if(DateUtil.compareDate(dr, deadline)){
//                状态改为结束
                holder.tv_item_time.setText("已过期");

            }else{
                holder.tv_item_time.setText(DateUtil.getRemainTime(deadline));
            }

            // Adds commentsNew only to the row whose id equals newId. A null id here would throw.
            if (vote.get(position).id.equals(newId)){
                holder.tv_item_pinglun_num.setText(""+(vote.get(position).comments.size()+commentsNew));
            }else {
                holder.tv_item_pinglun_num.setText(""+vote.get(position).comments.size());
            }

            holder.content_votedesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the comment screen with this vote's id and row position, using request
                    // code 2500. The cast requires context to be a VoteMainActivity, otherwise it
                    // throws ClassCastException.
                    Intent intent=new Intent(context,VotePinLunActivity.class);
                    intent.putExtra("ID",vote.get(position).id);
                    intent.putExtra("pagerNum",0);
                    intent.putExtra("position",position);
                    Log.e(TAG,"position+++++++++++++++++++++++++++++++++++++"+position);
                    ((VoteMainActivity)context).startActivityForResult( intent,2500);



                }
            });


            // State shared by all option handlers of this binding. arr holds each option's
            // displayed count, list grows by one for each vote the user adds, max1 holds the
            // current total, and map collects "count,total" per option. arr assumes fewer than
            // 1000 options.
            final List<VoteBean.Option> option = vote.get(position).options;
            final List<Integer>list=new ArrayList<>();
            Map<Integer,String> map=new HashMap<>();
            final int[] arr = new int[1000];
            final int[] max1 = new int[1];
            Map<Integer,Integer> maxArry=new HashMap<>();
            List<String> checkedIds=new ArrayList<>();
            checkedIds.clear();
            StringBuffer checId=new StringBuffer();
            Map<Integer,String>maprr;
            if (listMap.size()>position){
                maprr=listMap.get(position);
            }

                for (int i = 0; i < option.size(); i++) {
                    final View view = View.inflate(context, R.layout.item_progress, null);
                    RadioButton rb = (RadioButton) view.findViewById(R.id.rb);
                    RadioButton cb = (RadioButton) view.findViewById(R.id.cb);

                    final ProgressBar progressBar= (ProgressBar) view.findViewById(R.id.pb);
                    //判断当前时间于投票截止时间的大小，以决定是否可投票

                    DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // Voting controls are shown only when voted is true and more than one whole
                    // hour remains. Integer division drops fractions, so 119 minutes left gives 1,
                    // which is not > 1, and the controls hide. A parse failure leaves the controls
                    // as inflated.
                    try {
                        Date d=df.parse(vote.get(position).deadlineTime);
                        if (vote.get(position).voted&&(d.getTime()- System.currentTimeMillis())/(1000*60*60)>1){
                            cb.setEnabled(true);
                            rb.setEnabled(true);
                            holder.contentBtnVote.setVisibility(View.VISIBLE);

                            progressBar.setVisibility(View.GONE);
                        }else {
                            cb.setVisibility(View.GONE);
                            rb.setVisibility(View.GONE);
                            holder.contentBtnVote.setVisibility(View.GONE);


                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // choice == 1 keeps the radio control; any other value keeps the check
                    // control.
                    if (vote.get(position).choice==1){
                        cb.setVisibility(View.GONE);
                    }else{
                        rb.setVisibility(View.GONE);
                    }

                    //展示进度条
                    ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb);
                    TextView tv_vote_num = (TextView) view.findViewById(R.id.tv_vote_num);
                    TextView tv_desc = (TextView) view.findViewById(R.id.tv_desc);
                    tv_desc.setText(option.get(i).name);

                    //获取票数
                    int max = option.get(i).totalNumber;
                    // These two counts come from the bean and are captured by the click handlers
                    // below as the base for the updated numbers.
                    final int number = option.get(i).number;
                    final int finalI = i;

                    max1[0] =max;

                    // Counts and bars are shown only when isShown is 1 and voted is false;
                    // otherwise both are hidden.
                    if (vote.get(position).isShown == 1 && !vote.get(position).voted) {
                        pb.setMax(max);
                        pb.setProgress(number);
                        tv_vote_num.setText(number + "票");
                    } else {
                        pb.setVisibility(View.GONE);
                        tv_vote_num.setVisibility(View.GONE);
                    }
                    // Restores each control's checked state from the bean's ischeck flag, so a
                    // recycled row shows the model and not leftover view state.
                    if(option.get(i).ischeck){
                        Log.e("TAG","IIIIIIIIIIIIIIIIIIIIIIIIII"+option.get(i).name);
                        cb.setChecked(true);
                        rb.setChecked(true);
                    }else{
                        Log.e("TAG","sssssssssssssssssssssssss"+option.get(i).name);
                        cb.setChecked(false);
                        rb.setChecked(false);
                    }
                    // holder is reassigned each time getView runs, so the handlers capture this
                    // copy of the holder that owns these option children.
                    final ViewHolder holder1 = holder;
                    arr[i] =number  ;
                    // Single-choice click: toggles this option and clears every other option in
                    // both view and model. checkedID is a field of this listener instance, so each
                    // option's listener keeps its own selection.
                    rb.setOnClickListener(new View.OnClickListener()  {
                        String checkedID="";

                        @Override
                        public void onClick(View v) {
                            for (int j = 0; j < option.size(); j++) {
                                if (j == finalI) {

                                    LinearLayout ltn = (LinearLayout) holder1.ll_add_vote.getChildAt(j);
                                    RadioButton rbn= (RadioButton) ltn.findViewById(R.id.rb);
                                    if (option.get(j).ischeck  ){
                                        rbn.setChecked(false);
                                        checkedID="";
                                        option.get(j).ischeck=false;
                                    }else {
                                        rbn.setChecked(true);
                                        checkedID=option.get(finalI).id;
                                        option.get(j).ischeck=true;
                                    }
                                } else {
                                    LinearLayout lt = (LinearLayout) holder1.ll_add_vote.getChildAt(j);
                                    RadioButton rb = (RadioButton) lt.findViewById(R.id.rb);
                                    option.get(j).ischeck=false;
                                    rb.setChecked(false);
                                }
                            }


                            // Replaces the vote button listener so that a submit sends this
                            // option's checkedID.
                            holder1.btn_iwantvote.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(checkedID)){
                                        ToastUtils.showShort(context,"请做出选择后再投票");
                                    }else {

                                        Log.e(TAG,""+checkedID);

                                        // Adds one vote to this option and to the total before
                                        // redrawing. For example, totalNumber 10 and number 3 show
                                        // 4 votes on a bar with max 11.
                                        list.add(1);
                                        int nowmax=max+list.size();
                                        holder1.contentBtnVote.setVisibility(View.GONE);
                                        arr[finalI] =number+1 ;
                                        max1[0]=nowmax;
                                        if (map.size()>finalI){
                                            map.remove(finalI);
                                            Log.e("TAG","map.get(i)="+map.get(finalI));
                                        }
                                        map.put(finalI,arr[finalI]+","+max1[0]);
                                        // Sends the single option id as the result; the redraw
                                        // below happens at once, without waiting for the reply.
                                        post(vote.get(position).id,checkedID);
                                        holder1.contentBtnVote.setVisibility(View.GONE);
                                        // Redraws every option's count and bar against the new
                                        // total and hides its radio control, so no second pick can
                                        // be made in this row.
                                        for(int j=0;j<option.size();j++) {
                                            LinearLayout lt = (LinearLayout) holder1.ll_add_vote.getChildAt(j);
                                            TextView tv=(TextView)lt.findViewById(R.id.tv_vote_num);
                                            Log.e(TAG,"ARR[J]=" + arr[j]);
                                            tv.setText(arr[j]+"票");

                                            ProgressBar pb=(ProgressBar)lt.findViewById(R.id.pb);
                                            RadioButton radioButto= (RadioButton) lt.findViewById(R.id.rb);
                                            radioButto.setVisibility(View.GONE);
                                            pb.setMax(nowmax);
                                            pb.setProgress(arr[j]);
                                        }
                                    }





                                }
                            });

                        }
                    });

                    // Multi-choice click: checking adds one to this option's count, adds to list
                    // and records the id. Unchecking sets the count back to number - 1, but never
                    // below 0, and removes one entry from list and the id.
                    cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {



                            if (option.get(finalI).ischeck) {
                                option.get(finalI).ischeck = false;
                                cb.setChecked(false);
                                if (!list.isEmpty()) list.remove(0);
                                if (number == 0) {
                                    arr[finalI] = 0;
                                } else
                                    arr[finalI] = number - 1;
                                checkedIds.remove(option.get(finalI).id);
                            } else {
                                option.get(finalI).ischeck = true;
                                list.add(1);
                                checkedIds.add(option.get(finalI).id);
                                arr[finalI] = number + 1;
                            }

                            // Replaces the vote button listener so that a submit sends all
                            // currently checked ids.
                            holder1.btn_iwantvote.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    if (checkedIds.size() == 0) {
                                        ToastUtils.showShort(context, "请做出选择后再投票");
                                    } else {

                                        // max is the totalNumber captured from the option whose
                                        // click last set this listener. With a total of 10 and two
                                        // options checked, the bars are drawn out of 12.
                                        int nowmax = max + list.size();
                                        max1[0] = nowmax;
                                        if (map.size() > finalI) {
                                            map.remove(finalI);
                                            Log.e("TAG", "map.get(i)=" + map.get(finalI));
                                        }
                                        map.put(finalI, arr[finalI] + "," + max1[0]);


                                        // Joins the checked ids with commas and no trailing comma,
                                        // so ids a, b and c give "a,b,c".
                                        for (int s = 0; s < checkedIds.size(); s++) {
                                            if (s != checkedIds.size() - 1   ) {
                                                checId.append(checkedIds.get(s)+",");
                                            }else {
                                                checId.append(checkedIds.get(s));
                                            }

                                        }

                                        postD(vote.get(position).id, checId);

                                        holder1.contentBtnVote.setVisibility(View.GONE);
                                        // Redraws every option's count and bar and hides its check
                                        // control after the submit.
                                        for (int j = 0; j < option.size(); j++) {

                                            LinearLayout lt = (LinearLayout) holder1.ll_add_vote.getChildAt(j);
                                            TextView tv = (TextView) lt.findViewById(R.id.tv_vote_num);
                                            tv.setText(arr[j] + "票");

                                            ProgressBar pb = (ProgressBar) lt.findViewById(R.id.pb);
                                            RadioButton radioButto = (RadioButton) lt.findViewById(R.id.cb);
                                            radioButto.setVisibility(View.GONE);
                                            pb.setMax(nowmax);
                                            pb.setProgress(arr[j]);
                                        }
                                    }

                                }
                            });
                        }
                    });
                    Log.e(TAG,"arr[i]="+arr[i]);


                        Log.e(TAG,"arr[i]="+arr[i]);


                    // Records this option's initial count and total in the row's map.
                    map.put(i,arr[i]+","+max1[0]);
                    holder.ll_add_vote.addView(view);

                }
            // The row's previous map is replaced by the one built during this binding.
            if (listMap.size()>position){
                listMap.remove(position);
            }
            listMap.put(position,map);
            return convertView;
        }
    }
    /**
     * POSTs a JSON body with voteId and result to the vote endpoint. A reply goes to proData, and
     * a network error shows a retry toast. A JSONException while building params is only printed,
     * and no request is queued.
     */
    private void post(final String voteId, String result) {
        try {

            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(context);
            //创建JSON对象
            JSONObject params = new JSONObject();
            params.put("voteId", voteId);
            params.put("result",result);
            Log.e(TAG,"afsdfa"+params);


            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "http://www.votes-service.example/api/vote/vote", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        // getString throws when msg is missing from the reply, which skips proData
                        // for that reply.
                        Log.e("TAG", resp.getString("msg"));
                        proData(resp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    //这里进行服务器请求失败后的错误处理
                    System.out.println("request failed!");
                    ToastUtils.showShort(context, "投票失败，请重试");

                }
            });
            //记得要把创建的请求对象加入请求队列中
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();


        }
    }
    /**
     * Does the same as post, but takes the comma-joined id buffer produced by the multi-choice
     * submit as the result.
     */
    private void postD(final String voteId, StringBuffer result) {
        try {

            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(context);
            //创建JSON对象
            JSONObject params = new JSONObject();
            params.put("voteId", voteId);
            params.put("result",result);
            Log.e(TAG,"afsdfa"+params.toString());

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                    "http://www.votes-service.example/api/vote/vote", params, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject resp) {
                    try {
                        Log.e("TAG", resp.getString("msg"));
                        proData(resp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    //这里进行服务器请求失败后的错误处理
                    System.out.println("request failed!");
                    ToastUtils.showShort(context, "投票失败，请重试");

                }
            });
            //记得要把创建的请求对象加入请求队列中
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * On a matching response code this sets isnotify and reloads page 0, so processData refreshes
     * the current adapter with fresh counts. Any other code is only logged. A null respCode throws
     * here and is not caught.
     */
    private void proData(JSONObject resp) {


        VoteBean bean = new Gson().fromJson(resp.toString(), VoteBean.class);
        if (bean.respCode.equals("000000")) {
            Log.e(TAG, bean.respCode+":"+bean.msg);
            isnotify=true;
            page=0;
            getData(url);


        }else {
            Log.e(TAG, bean.respCode+":"+bean.msg);

        }


    }


    @Override
    public void setData(int data1, int data2, List<Comment> data) {
        super.setData(data1, data2, data);

        Log.e(TAG,"requestCode++++++++++++++++++++"+data1);

        vote.get(data1).comments=data;

        SystemClock.sleep(200);
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds a row's child views, found once per inflated row and reused through setTag and getTag
     * when the row is recycled.
     */
    class ViewHolder{
        public TextView tv_item_theme;
        public TextView tv_item_member;
        public TextView tv_item_time;
        public TextView tv_item_pinglun_num;
        public LinearLayout ll_add_vote;
        public ImageView iv_pinglun;
        public Button btn_iwantvote;
        public LinearLayout content_votedesc;
        public LinearLayout rl_voteitempro;
        public RelativeLayout contentBtnVote;
        public ImageView iv_editvote;
    }
}

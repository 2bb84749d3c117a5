/*
 * Shows forum topics for the company id in MainActivity.clFrCompanyid in a pull-to-refresh list,
 * ten per request. initView builds the views, and initData must run after it, because initData
 * wires listeners onto those views and sends the first request. Each request goes through getData
 * onto the Volley queue, and its response reaches processData. processData replaces the list on
 * the initial load or a pull-down and appends to it on a pull-up, steered by the ispullToDown,
 * ispullToUp, page and flag fields. Tapping a topic opens the detail activity for a result, and
 * the setColl and setData overrides of BasePager hooks patch the list by index.
 */
package com.valmefen.cloudpower.app.module.forum;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.Comment;
import com.valmefen.cloudpower.app.bean.FormBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.forum.adapter.ForumeAdapter;
import com.valmefen.cloudpower.app.module.sign.utils.utilMethod;
import com.valmefen.cloudpower.app.net.HttpLoader;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormAllPage extends BasePager {

    private static final String TAG = FormAllPage.class.getSimpleName();
    private MainActivity mainActivity;
    private PullToRefreshListView lv_forum_all;
    private FormBean bean;
    /**
     * True until a successful non-empty response builds a fresh adapter, and set again by every
     * pull-down so the replaced list gets a new adapter.
     */
    private boolean ispullToDown = true;
    /**
     * Set while a pull-up request is outstanding, which makes processData append rather than
     * replace; an error response clears it.
     */
    private boolean ispullToUp = false;
    private boolean isNotify;
    private ProgressBar pb_loading;
    private RelativeLayout mEmptyList;
    /**
     * Counts the pull-up pages requested; the offset sent is page * 10, and a pull-down resets it
     * to 0.
     */
    private int page = 0;
    /**
     * Topics in display order; an index here is the same one sent as formPosition and later passed
     * to setColl and setData.
     */
    public List<FormBean.Topics> list;
    private String url;
    private RequestQueue requestQueue;
    private ForumeAdapter adapter;
    private static final int FORMREQSUCCESS = 20;
    /**
     * Turns true once any non-empty page has arrived; after that, an empty page brings up the
     * no-more-data toast.
     */
    private boolean flag = false;
    public FormAllPage(Context context) {
        super(context);
    }

    //1.初始化view
    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.forum_all_page, null);
        mEmptyList = (RelativeLayout) view.findViewById(R.id.rl_empty_list);
        lv_forum_all = (PullToRefreshListView) view.findViewById(R.id.lv_forum_all);
        // BOTH turns on pull-down reload and pull-up load-more, which the refresh listener in
        // initData handles.
        lv_forum_all.setMode(PullToRefreshBase.Mode.BOTH);
        utilMethod.set_down_up_textdisc(lv_forum_all);
        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
        return view;
    }

    //2.初始化数据
    @Override
    public void initData() {
        ispullToDown = true;
        list = new ArrayList<>();
        // The initial request always starts at offset 0 with ten topics, and pull-down reuses this
        // stored URL.
        url = "http://www.forum-api.example/api/bbs/getBbsList?cid=" + MainActivity.clFrCompanyid + "&mid=all&beginNum=" + 0 + "&pageSize=" + 10;
        Log.e(TAG, "url======================>" + url);
        getData(url);

        lv_forum_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats row 0 as a non-topic row, so position - 1 gives the list index;
                // tapping the first topic gives position 1 and index 0.
                String forumId = list.get(position - 1).id; //获取论坛id 传给详情界面
                int collectFlag = list.get(position - 1).collectFlag;
                int commsSize = list.get(position - 1).replyCount;//评论的各个数
                Log.e(TAG, "collectFlag+++++++++++++++++++++++++++" + collectFlag);
                Intent intent = new Intent(context, ForumDetialActivity.class);
                intent.putExtra("FORUMID", forumId);
                intent.putExtra("formPosition", position - 1);
                // pageNum 0 marks this page for the detail screen, whereas FormFollowPage sends 4.
                intent.putExtra("pageNum", 0);
                intent.putExtra("commsSize", commsSize);
                ((FormMainActivity) context).startActivityForResult(intent, 378);
            }
        });

        lv_forum_all.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isNotify = true;
                page = 0;
                ispullToDown = true;
                ispullToUp = false;
                getData(url);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ispullToUp = true;
                // page is incremented before use, so the first pull-up asks for beginNum 10 and
                // the second for 20.
                String toPullurl = "http://www.forum-api.example/api/bbs/getBbsList?cid=" + MainActivity.clFrCompanyid + "&mid=all&beginNum=" + (++page) * 10 + "&pageSize=" + 10;
                getData(toPullurl);
            }
        });
    }
    private void getData(String url) {
        //1.实例化一个请求队列
        requestQueue = VolleyUtil.getRequestQueue(context);
        //2.创建一个请求
        StringRequest stringRequest;
        // Any spaces in the URL are percent-encoded before the request is built.
        String s = url.replaceAll(" ", "%20");
        stringRequest = new StringRequest(Request.Method.GET, s,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        processData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常");
                // Rolling page back after a failed pull-up makes the next pull-up ask for the same
                // offset; if page 1 fails, it drops to 0 and the retry asks for beginNum 10 again.
                if (ispullToUp) {
                    page--;
                    ispullToUp = false;
                }
                // Hiding the spinner and ending the refresh here stops the list from staying in
                // its refreshing state after a failure.
                pb_loading.setVisibility(View.GONE);
                lv_forum_all.onRefreshComplete();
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
        //3.将请求添加到请求队列里
        requestQueue.add(stringRequest);
    }
    private void processData(String response) {
        try {
            // Malformed JSON or a missing respCode or topics throws inside this try, and the catch
            // below only prints it.
            bean = new Gson().fromJson(response, FormBean.class);
            // Only a respCode of "000000" takes the data path, and that path first saves the raw
            // response under forumContent in SPUtils.
            if (bean.respCode.equals("000000")) {
                SPUtils.put(context, "forumContent", response);
                //隐藏进度条
                pb_loading.setVisibility(View.GONE);
                if (bean.topics.size() > 0) {
                    flag = true;
                    // An initial load or pull-down replaces the list with the new page; a pull-up
                    // appends the page to the current list.
                    if (!ispullToUp) {
                        list = bean.topics;
                    } else {
                        list.addAll(bean.topics);
                    }
                } else {
                    // flag is true only if an earlier response had topics, so an empty first load
                    // shows no toast.
                    if(flag){
                        ToastUtils.showShort(context, "已经没有更多数据！");
                    }else{
                        flag = false;
                    }
                    lv_forum_all.onRefreshComplete();
                }
                if (list.size() > 0) {
                    mEmptyList.setVisibility(View.GONE);
                    // After an initial load or pull-down, ispullToDown is still true and the list
                    // reference has been replaced, so a new adapter is built; otherwise the
                    // existing adapter is notified of the appended rows.
                    if (!ispullToDown) {
                        ispullToUp = false;
                        adapter.notifyDataSetChanged();
                        lv_forum_all.onRefreshComplete();
                    } else {
                        ispullToDown = false;
                        adapter = new ForumeAdapter(context, list);
                        lv_forum_all.setAdapter(adapter);
                        lv_forum_all.onRefreshComplete();
                    }
                } else {
                    // The empty placeholder appears when no topics are held, for example after an
                    // empty first load.
                    mEmptyList.setVisibility(View.VISIBLE);
                }
                lv_forum_all.onRefreshComplete();
            } else {
                // A non-success code shows the server's msg and leaves the list as it was.
                ToastUtils.showShort(context, bean.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks HttpLoader to cancel requests tied to this page as it is destroyed.
        HttpLoader.cancelRequest(this);
    }

    @Override
    public void setColl(int position, int flag) {
        super.setColl(position, flag);
        // position is an index into list, as sent in formPosition; any flag other than 1 clears
        // the collected mark.
        if (flag == 1) {
            list.get(position).collectFlag = 1;
        } else {
            list.get(position).collectFlag = 0;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setData(int index, int removeFlag, List<Comment> comments) {
        super.setData(index, removeFlag, comments);
        // removeFlag 1 deletes the topic at index, shifting later topics up by one; any other
        // value only refreshes the rows.
        if (removeFlag == 1) {
            list.remove(index);
        }
        adapter.notifyDataSetChanged();
    }
}

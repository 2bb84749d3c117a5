/*
 * Shows topics from the getCollectTopics endpoint for the user id in MainActivity.clld in a
 * pull-to-refresh list, twenty per request. The flow matches FormAllPage: initView builds the
 * views, and then initData wires listeners onto them and sends the first request. getData puts
 * each request on the Volley queue, and processData merges the response into list, replacing it on
 * the initial load or a pull-down and appending on a pull-up, according to the ispullToDown,
 * ispullToUp, page and flag fields. Here an empty reload clears the list, and a failed request
 * shows a toast. After the detail screen returns, setColl and setData patch list by index.
 */
package com.valmefen.cloudpower.app.module.forum;

import android.content.Context;
import android.content.Intent;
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
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormFollowPage extends BasePager {

    private static final int FORMFOLREQSUC = 24;
    private PullToRefreshListView lv_guanzhu;
    private FormBean bean;
    /**
     * Stays true until a non-empty response builds a new adapter, and every pull-down sets it
     * again; an empty first load leaves it true, so the next data builds the adapter.
     */
    private boolean ispullToDown = true;
    /**
     * True while a pull-up is outstanding; it chooses append over replace in processData and
     * chooses the no-more-data toast for an empty page.
     */
    private boolean ispullToUp = false;
    private boolean isNotify;
    private ProgressBar pb_loading;
    /**
     * Counts the pull-up pages requested; offsets are page * 20.
     */
    private int page = 0;
    private List<FormBean.Topics> list;
    private String url;
    private RequestQueue requestQueue;
    private ForumeAdapter adapter;
    private RelativeLayout mEmptyList;
    /**
     * Becomes true after any non-empty page, which lets a later empty pull-up report that no more
     * data exists.
     */
    private boolean flag = false;
    public FormFollowPage(Context context) {
        super(context);
    }

    //1.初始化view
    @Override
    public View initView() {
        View root = View.inflate(context, R.layout.activity_guanzhu, null);
        mEmptyList = (RelativeLayout) root.findViewById(R.id.rl_empty_list);
        lv_guanzhu = (PullToRefreshListView) root.findViewById(R.id.lv_guanzhu);
        lv_guanzhu.setMode(PullToRefreshBase.Mode.BOTH);
        utilMethod.set_down_up_textdisc(lv_guanzhu);
        pb_loading = (ProgressBar) root.findViewById(R.id.pb_loading);
        return root;
    }

    //2.初始化数据
    @Override
    public void initData() {
        super.initData();
        ispullToDown = true;
        list = new ArrayList<>();
        // The initial load and every pull-down use offset 0 with a page size of 20.
        url = "http://www.forum-api.example/api/bbs/getCollectTopics?uid=" + MainActivity.clld + "&mid=all&beginNum=" + 0 + "&pageSize=" + 20;
        getData(url);

        lv_guanzhu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of list, so position 1 is the first topic, at index
                // 0.
                String forumId = list.get(position - 1).id; //获取论坛id 传给详情界面
                Intent intent = new Intent(context, ForumDetialActivity.class);
                // pageNum 4 marks this page for the detail screen where FormAllPage sends 0; no
                // reply count is sent from here.
                intent.putExtra("pageNum", 4);
                intent.putExtra("formPosition", position - 1);
                intent.putExtra("FORUMID", forumId);
                ((FormMainActivity) context).startActivityForResult(intent, 378);
            }
        });

        lv_guanzhu.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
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
                // The pre-increment makes the first pull-up ask for beginNum 20 and the second for
                // 40.
                String toPullurl = "http://www.forum-api.example/api/bbs/getCollectTopics?uid=" + MainActivity.clld + "&mid=all&beginNum=" + (++page) * 20 + "&pageSize=" + 20;
                getData(toPullurl);
            }
        });
    }


    private void getData(String url) {
        //1.实例化一个请求队列
        requestQueue = VolleyUtil.getRequestQueue(context);
        //2.创建一个请求
        StringRequest stringRequest;
        // Spaces are replaced with %20 before the URL is used.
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
                // A failure shows a toast, and a failed pull-up rolls page back, so if page 1
                // fails the retry asks for beginNum 20 again.
                ToastUtils.showShort(context, "请求失败");
                if (ispullToUp) {
                    page--;
                    ispullToUp = false;
                }
                pb_loading.setVisibility(View.GONE);
                lv_guanzhu.onRefreshComplete();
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
            // Parse failures and missing fields throw inside the try and are only printed.
            bean = new Gson().fromJson(response, FormBean.class);
            if (bean.respCode.equals("000000")) {
                // The raw response goes under the same forumContent key that FormAllPage writes,
                // so whichever page loaded last holds that value.
                SPUtils.put(context, "forumContent", response);
                //隐藏进度条
                pb_loading.setVisibility(View.GONE);
                if (bean.topics.size() > 0) {
                    flag = true;
                    mEmptyList.setVisibility(View.GONE);
                    // Initial or pull-down results replace list; pull-up results are appended to
                    // it.
                    if (!ispullToUp) {
                        list = bean.topics;
                    } else {
                        list.addAll(bean.topics);
                    }
                } else {
                    // On a pull-up after at least one non-empty page, an empty page means no more
                    // data and is reported. An empty first load or reload clears the list silently.
                    if (!ispullToUp) {
                        list.clear();
                        // adapter is still null if no non-empty load has happened yet, hence the
                        // check before notifying.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if (flag) {
                        ToastUtils.showShort(context, "已经没有更多数据！");
                    } else {
                        flag = false;
                    }
                    lv_guanzhu.onRefreshComplete();
                }
                if (list.size() > 0) {
                    mEmptyList.setVisibility(View.GONE);
                    // A list replaced by an initial load or pull-down gets a new adapter; an
                    // appended page only notifies the existing one.
                    if (!ispullToDown) {
                        ispullToUp = false;
                        adapter.notifyDataSetChanged();
                        lv_guanzhu.onRefreshComplete();
                    } else {
                        ispullToDown = false;
                        adapter = new ForumeAdapter(context, list);
                        lv_guanzhu.setAdapter(adapter);
                        lv_guanzhu.onRefreshComplete();
                    }
                } else {
                    // The placeholder shows whenever list is empty, such as after a cleared
                    // reload.
                    mEmptyList.setVisibility(View.VISIBLE);
                }
                lv_guanzhu.onRefreshComplete();
            } else {
                // The refresh indicator is ended before the server's msg is shown, and list stays
                // unchanged.
                lv_guanzhu.onRefreshComplete();
                ToastUtils.showShort(context, bean.msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setColl(int position, int flag) {
        super.setColl(position, flag);
        // position indexes list, matching formPosition; any flag other than 1 sets collectFlag to
        // 0.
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
        // Only removeFlag 1 removes the topic at index; the adapter is refreshed either way.
        if (removeFlag == 1) {
            list.remove(index);
        }
        adapter.notifyDataSetChanged();
    }
}

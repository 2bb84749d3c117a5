/*
 * Shows the user's collected forum topics in a pull-to-refresh list that is loaded page by page
 * over HTTP. onCreate binds the views, and initData then builds the URL for the first page and
 * requests it. Pulling down requests the first page again, and pulling up requests the next page
 * of 20. Each response reaches onGetResponseSuccess, which replaces the list or, while a pull-up
 * is pending, appends to it, then installs a new adapter and ends the refresh. The ispullToDown
 * and ispullToUp flags carry the kind of pending request from the listeners to the callbacks.
 */
package com.valmefen.cloudpower.app.module.forum;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmefen.cloudpower.app.bean.FormBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.forum.adapter.ForumAdapter;
import com.valmefen.cloudpower.app.module.sign.utils.utilMethod;
import com.valmefen.cloudpower.app.net.HttpLoader;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuanzhuActivity extends BaseActivity implements View.OnClickListener, HttpLoader.ResponseListener {
    private RequestQueue requestQueue;
    private static final String TAG = "GuanzhuActivity";
    private PullToRefreshListView lv_guanzhu;
    private List<FormBean.Topics> list;
    private FormBean bean;
    private ImageView title_left_rl_back;
    private ForumAdapter adapter;
    /**
     * Pull-up page counter: the request offset is 20 times this value. A failed pull-up steps it
     * back by one.
     */
    private int page;
    private MainActivity mainActivity;
    private String url;
    private ProgressBar pb_loading;
    /**
     * Set by a refresh listener and cleared by whichever callback handles the response or the
     * error, so the next response is treated as a plain load.
     */
    private boolean ispullToDown;
    private boolean ispullToUp;
    /**
     * Request code sent with every request, so that the switch in onGetResponseSuccess can
     * recognise its own response.
     */
    private static final int GUANZHUREQUESUC = 23;
    private TextView title_center_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guanzhu);
        initView();
        initData();
        Log.e(TAG,"走了么+++++++++");
    }

    public void initView() {
        lv_guanzhu = (PullToRefreshListView) findViewById(R.id.lv_guanzhu);
        // BOTH enables both pull directions, so both callbacks of OnRefreshListener2 below can
        // fire.
        lv_guanzhu.setMode(PullToRefreshBase.Mode.BOTH);
        utilMethod.set_down_up_textdisc(lv_guanzhu);
        title_left_rl_back = (ImageView) findViewById(R.id.title_left_rl_back);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("论坛");
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
    }

    public void initData() {
        list = new ArrayList<FormBean.Topics>();
        // First page: beginNum 0, pageSize 20. It is kept in the url field so that pull-down can
        // request it again unchanged.
        url ="http://www.forum-service.example/api/bbs/getCollectTopics?uid=" + MainActivity.clld +"&mid=all&beginNum=0&pageSize=20";
        getData(url);

        title_left_rl_back.setOnClickListener(this);
        //点击我的关注item
        lv_guanzhu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one for the pull-to-refresh header
                String forumID = list.get(position -1).id;
                Intent intent = new Intent(GuanzhuActivity.this, ForumDetialActivity.class);
                intent.putExtra("FORUMID",forumID);
                startActivity(intent);
            }
        });
        lv_guanzhu.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                ispullToDown = true;
                // Resetting page to 0 means the next pull-up starts again at beginNum 20.
                page = 0;
                getData(url);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                ispullToUp = true;
                // page is incremented before use, so the first pull-up asks for beginNum 20 and
                // the second for beginNum 40, each with pageSize 20.
                String toPullurl = "http://www.forum-service.example/api/bbs/getCollectTopics?uid=" + MainActivity.clld +"&mid=all&beginNum=" + (20 * (++page)) +"&pageSize=20";
                getData(toPullurl);
            }
        });
    }

    private void getData(String url) {
        // Spaces become %20, so a uid that contains spaces still forms a valid query string.
        String departDetailsUrl = url.replaceAll(" ", "%20");
        Log.e("TAG","departDetailsUrl="+departDetailsUrl);
        // The request is tagged with this activity so that cancelRequest(this) in onDestroy can
        // cancel it.
        HttpLoader.get(departDetailsUrl, null,FormBean.class, GUANZHUREQUESUC, this, true).setTag(this);
    }

    @Override
    public void onGetResponseSuccess(int requestCode, JSONObject response) {
        switch (requestCode) {
            case GUANZHUREQUESUC:
                bean = (FormBean) response;
                // Only a respCode equal to this string updates anything. Any other code leaves the
                // list, the spinner and the refresh flags as they were.
                if (bean.respCode.equals("000000")) {
                    // 缓存数据
                    SPUtils.put(this, "forumContent", response);
                    //移除等待动画
                    pb_loading.setVisibility(View.GONE);
                    // The initial load and a pull-down replace the whole list. A pull-up appends,
                    // so 20 existing topics plus a page of 20 gives 40.
                    if (!ispullToUp) {
                        list = bean.topics;
                    } else {
                        list.addAll(bean.topics);
                        Log.e("TAG","list.size()="+list.size());
                    }
                    Log.e("TAG2","list.size()="+list.size());
                    // An empty result creates no adapter, so the list keeps showing its previous
                    // contents.
                    if (list.size() > 0) {
                        adapter = new ForumAdapter(GuanzhuActivity.this, list);
                        // A refresh must be completed with onRefreshComplete, or the pull header
                        // stays visible. A plain initial load has no refresh to end.
                        if (ispullToDown || ispullToUp) {
                            ispullToDown = false;
                            ispullToUp = false;
                            Log.e("TAG","list.size()="+list.size());
                            lv_guanzhu.setAdapter(adapter);
                            lv_guanzhu.onRefreshComplete();
                        } else {
                            Log.e("TAG1","list.size()="+list.size());
                            lv_guanzhu.setAdapter(adapter);
                        }
                    }
                    Log.e("TAG",bean.respCode+":"+bean.msg);
                }
                break;
        }
    }

    @Override
    public void onGetResponseError(int requestCode, VolleyError error) {
        // Only a pending pull gesture needs its flags cleared and its header closed. A failed
        // initial load has neither.
        if (ispullToDown || ispullToUp) {
            if (ispullToUp) {
                // This undoes the ++page of the failed pull-up, so the next pull-up asks for the
                // same offset again. For example, if page 1 fails, page returns to 0 and the retry
                // requests beginNum 20 again.
                page--;
            }
            ispullToDown = false;
            ispullToUp = false;
            lv_guanzhu.onRefreshComplete();
        }
        // no response has been parsed yet when the first request fails
        if (bean != null) {
            Log.e("TAG",bean.respCode+":"+bean.msg);
        }
        ToastUtils.show(GuanzhuActivity.this,"网络连接异常",Toast.LENGTH_SHORT);
    }


    /**
     * Parses a raw JSON string with Gson and applies the same replace-or-append rule as
     * onGetResponseSuccess. On a refresh it calls notifyDataSetChanged on the new adapter instead
     * of setting it, and it caches the string itself.
     */
    private void processData(String json) {
        bean = new Gson().fromJson(json, FormBean.class);
        if (bean.respCode.equals("000000")) {
            // 缓存数据
            SPUtils.put(this, "forumContent", json);
            //移除等待动画
            pb_loading.setVisibility(View.GONE);
            if (!ispullToUp) {
                list = bean.topics;
            } else {
                list.addAll(bean.topics);
                Log.e("TAG","list.size()="+list.size());
            }
            Log.e("TAG2","list.size()="+list.size());
            if (list.size() > 0) {
                adapter = new ForumAdapter(GuanzhuActivity.this, list);
                if (ispullToDown || ispullToUp) {
                    ispullToDown = false;
                    ispullToUp = false;
                    Log.e("TAG","list.size()="+list.size());
                    adapter.notifyDataSetChanged();
                    lv_guanzhu.onRefreshComplete();
                } else {
                    Log.e("TAG1","list.size()="+list.size());
                    lv_guanzhu.setAdapter(adapter);
                }
            }
            Log.e("TAG",bean.respCode+":"+bean.msg);

        } else {
            Log.e("TAG",bean.respCode+":"+bean.msg);
            // For a non-success code, the message text from the server is shown to the user.
            ToastUtils.show(GuanzhuActivity.this,bean.msg,Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl_back:
                finish();
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests that getData tagged with this activity, so no response is handled
        // for a destroyed screen.
        HttpLoader.cancelRequest(this);
    }
}

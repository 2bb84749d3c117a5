/*
 * Binds Topics to item_forum_new rows. Each row shows a bracketed module label, title, author,
 * formatted time, reply count and a shoucang or yishoucang icon chosen by collectFlag. Tapping the
 * icon queues a Volley request, a PUT to collect or a DELETE to uncollect, and then setData flips
 * collectFlag at once and refreshes, so the icon changes before any reply. A reply is parsed by
 * processData into RespCodeMsgBean and its msg is shown as a toast. On a network error,
 * restoreFlag sets the flag back on topics with the same id and refreshes again.
 */
package com.valmefen.cloudpower.app.module.forum.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.FormBean.Topics;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.DateFormatUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 论坛界面Adapter
 *
 */
public class ForumeAdapter extends BaseAdapter {

    private static final String TAG = "ForumeAdapter";
    private List<Topics> list;
    private Context context;
    private boolean isCollected;
    /**
     * Reassigned on every getView call. The click handler writes the clicked position into
     * holder.collect's tag just before setData reads it back, so that tag carries the position to
     * setData.
     */
    ViewHolder holder = null;

    public ForumeAdapter(Context context, List<Topics> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_forum_new, null);
            holder.moudule = (TextView) convertView.findViewById(R.id.tv_item_moudule);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item_title);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_auther);
            holder.time = (TextView) convertView.findViewById(R.id.tv_item_time);
            holder.comments = (TextView) convertView.findViewById(R.id.tv_item_comments);
            holder.collect = (ImageView) convertView.findViewById(R.id.iv_item_collect);
            holder.collect.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Topics topic = list.get(position);
        holder.title.setText(topic.title);
        holder.name.setText(topic.author);
        holder.time.setText(DateFormatUtil.getDate(topic.createTime));
        holder.comments.setText(topic.replyCount + "");
        // Cleared first so a recycled row whose topic has a null or unmatched module shows no
        // stale label.
        holder.moudule.setText("");
        if (topic.module != null) {
            switch (topic.module) {
                case "分享":
                    holder.moudule.setText("[分享]");
                    break;
                case "疑问":
                    holder.moudule.setText("[疑问]");
                    break;
                case "建议":
                    holder.moudule.setText("[建议]");
                    break;
                case "讨论":
                    holder.moudule.setText("[讨论]");
                    break;
            }
        }

        // The icon is chosen on every bind from collectFlag, so a refresh after setData or
        // restoreFlag redraws it.
        if (topic.collectFlag == 1) {
            holder.collect.setImageResource(R.drawable.yishoucang);
        } else {
            holder.collect.setImageResource(R.drawable.shoucang);
        }
        holder.collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A collectFlag of 1 means the topic is collected, so a DELETE with uid and tid in
                // the query string is sent. Otherwise collect sends a PUT. setData runs right
                // after queuing the request, without waiting for the response.
                if (topic.collectFlag == 1) {
                    String delShouCangUrl = "http://www.forum-server.example/api/bbs/delCollectTopic?uid="
                            + MainActivity.clld + "&tid=" + topic.id;
                    holder.collect.setTag(position);
                    unCollect(delShouCangUrl);
                    setData();

                } else {
                    holder.collect.setTag(position);
                    collect(topic.id);
                    setData();
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView moudule, title, name, time, comments;
        ImageView collect;
    }

    /**
     * 做收藏论坛帖子
     *
     * @param id
     */
    private void collect(final String id) {
        // The request body is a JSON object with uid from MainActivity.clld and tid set to the
        // topic id. A failure while building or queuing the request is caught and printed.
        try {
            JSONObject params = new JSONObject();
            params.put("uid", MainActivity.clld);
            params.put("tid", id);
            RequestQueue mRequestQueue = VolleyUtil.getRequestQueue(context);
            JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.PUT,
                    "http://www.forum-server.example/api/bbs/collectTopic", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject resp) {
                            try {
                                Log.e("TAG", resp.getString("msg"));
                                processData(resp.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError arg0) {

                    System.out.println("request failed!");
                    // Puts the flag back to 0 on failure, undoing the flip setData made when the
                    // request was queued.
                    restoreFlag(id, 0);

                }
            }
            );

            mRequestQueue.add(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏
     **/
    private void unCollect(final String url) {
        // 1.创建RequestQueue对象
        RequestQueue queue = VolleyUtil.getRequestQueue(context);

        // 2.创建StringRequest对象
        StringRequest sr = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常");
                // Takes the topic id from the text after the last "tid=" in the URL. For example,
                // a query ending "uid=7&tid=42" yields "42", and the flag is set back to 1.
                restoreFlag(url.substring(url.lastIndexOf("tid=") + 4), 1);
            }
        }) {

            // 重写getHeader，设置头文件
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends JSON Accept and Content-Type headers with the DELETE request.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        // 3.将StringRequest对象添加进RequestQueue请求队列
        queue.add(sr);
    }

    /**
     * Parses the reply into RespCodeMsgBean and shows msg as a toast. A respCode of "000000" and
     * any other code both toast the same message and differ only in the order of logging.
     */
    private void processData(String json) {
        RespCodeMsgBean bean = new Gson().fromJson(json, RespCodeMsgBean.class);
        if (bean.respCode.equals("000000")) {
            Log.e("TAG", bean.respCode + ":" + bean.msg);
            ToastUtils.show(context, bean.msg, Toast.LENGTH_SHORT);
        } else {
            ToastUtils.show(context, bean.msg, Toast.LENGTH_SHORT);
            Log.e("TAG", bean.respCode + ":" + bean.msg);
        }
    }

    /**
     * Updates every topic whose id matches, so duplicates in the list all get the flag, then
     * redraws the list.
     */
    private void restoreFlag(String id, int flag) {
        for (Topics t : list) {
            if (id.equals(t.id)) {
                t.collectFlag = flag;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Reads the clicked position from the collect tag and toggles that topic's collectFlag. For
     * example, 0 becomes 1 and the refresh then shows yishoucang, while 1 or any other value
     * becomes 0.
     */
    private void setData() {
        int posi = (Integer) holder.collect.getTag();
        if (list.get(posi).collectFlag == 1) {
            list.get(posi).collectFlag = 0;
        } else {
            list.get(posi).collectFlag = 1;
        }
        // 刷新图标
        this.notifyDataSetChanged();
    }

}

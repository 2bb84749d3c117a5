/*
 * Shows the second detail screen for an application that has already been handled. The applicant
 * header comes from the list entry passed in the intent. The rest comes from a GET request keyed
 * by the application id. processData parses the response with Gson and posts OPERATE_SUCCESS or
 * OPERATE_FAILED to the handler; on success the handler passes the bean to SPUtils and calls
 * operateData. operateData copies the bean's lists into fields, fills mContainer with goods rows,
 * expense rows and the images of the last expense, then sets an AuditDetailAdapter that reads
 * approverList and approvals from those same fields.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.bean.AuditApplyBean;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批详情的两个界面中的第二个
 */
public class AuditDoneDetailTwoActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = AuditHandleDetailOneActivity.class.getSimpleName();
    private View mTitleLeftRl;

    private CircleImageView mIcon;
    private TextView mName;
    private TextView mDep;
    private TextView mPos;
    private TextView mReason;
    private TextView mApplyTime;
    private ListView mListView;
    private String applyId;//申请id
    private ImageLoaderUtil imageLoaderUtil;
    /**
     * List entry from the "applyDetail" intent extra; when it is null the header stays empty and
     * applyId is never set.
     */
    private AuditApplysBean.ApplysEntity applyInfo;
    private RequestQueue requestQueue;
    private AuditApplyBean auditApplyBean;
    private TextView mTvCenter;
    private MainActivity mainActivity;
    private String approvalId;
    /**
     * operateData replaces approvals and approverList with the bean's lists, so both can become
     * null; the adapter checks for that before reading them.
     */
    private List<AuditApplyBean.ApprovalsInfo> approvals = new ArrayList<>();
    private List<AuditApplyBean.UserListEntity> approverList = new ArrayList<>();
    private LinearLayout mContainer;
    public List<AuditApplyBean.GoodsListInfo> goodsList = new ArrayList<>();
    public List<AuditApplyBean.PaysInfo> pays = new ArrayList<>();
    public AuditApplyBean.ApplyEntity apply;
    /**
     * URLs of the images shown under the last expense row, in display order; each image's click
     * listener reads this field when clicked and passes the whole list to the viewer.
     */
    private ArrayList<String> imgUrlsList;
    public List<AuditApplyBean.FilesInfo> files = new ArrayList<>();
    //请求类型
    public static final int REQUSET = 0;
    public static final int AGREE = 1;
    public static final int REFUSE = 2;
    //操作数据结果
    public static final int OPERATE_SUCCESS = 1;
    public static final int OPERATE_FAILED = -1;
    private String queryUrl;
    private AuditDetailAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_done_detail_two);
        // getSerializableExtra gives null when the intent carries no "applyDetail" extra.
        applyInfo = (AuditApplysBean.ApplysEntity) getIntent().getSerializableExtra("applyDetail");
        initView();
        // operateData dereferences the parsed bean, so without it the data is requested first and
        // operateData runs later from the handler.
        if (auditApplyBean != null) {
            Log.e(TAG, "有缓存---------------------->");
            operateData();
        } else {
            initData();
        }
        setListener();
    }

    private void initView() {
        imageLoaderUtil = new ImageLoaderUtil();
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTvCenter = (TextView) findViewById(R.id.tv_center_title);
        mIcon = (CircleImageView) findViewById(R.id.iv_audit_done_detail_icon);
        mName = (TextView) findViewById(R.id.tv_audit_done_detail_name);
        mDep = (TextView) findViewById(R.id.tv_audit_done_detail_dep);
        mPos = (TextView) findViewById(R.id.tv_audit_done_detail_pos);
        mReason = (TextView) findViewById(R.id.tv_audit_done_detail_reason_content);
        mApplyTime = (TextView) findViewById(R.id.tv_audit_done_detail_applytime_content);
        mListView = (ListView) findViewById(R.id.lv_audit_done_detail);
        mContainer = (LinearLayout) findViewById(R.id.ll_container);
        approvalId = mainActivity.userInfo.clId;
        if (applyInfo != null) {
            mTvCenter.setText(applyInfo.username + "的" + applyInfo.typeName);
            // The photo field holds a path that is appended to the server base address before
            // loading it into the round icon.
            imageLoaderUtil.displayImage("http://www.audit-server.example/" + applyInfo.applyPhoto, mIcon);
            mName.setText(applyInfo.username);
            mDep.setText(applyInfo.deptName);
            mPos.setText("未设申请人的职位");
            mReason.setText(applyInfo.opinion);
            Log.e(TAG, "opinion" + applyInfo.opinion);
            mApplyTime.setText(applyInfo.applyDate);
            // applyId becomes the id query parameter in reqDataByUrl; it stays null when no list
            // entry was passed.
            applyId = applyInfo.id;
        }
    }

    private void initData() {
        // The thread only builds and enqueues the request; the result comes back through the
        // listeners created in reqDataByUrl.
        new Thread() {
            @Override
            public void run() {
                reqDataByUrl("http://www.audit-server.example/api/apply/getApply", Request.Method.GET, applyId);
            }
        }.start();
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:// 导航左
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requires auditApplyBean to be non-null. Goods rows are built first, then expense rows, then
     * the approver list.
     */
    private void operateData() {
        approverList = auditApplyBean.userList;
        approvals = auditApplyBean.approvals;
        goodsList = auditApplyBean.goodsList;
        if (goodsList != null) {
            // Clearing first keeps a second call, for example after another response, from
            // stacking duplicate rows.
            mContainer.removeAllViews();
            Log.e(TAG, "operateData()  goodsList.size()------------>" + goodsList.size());
            for (int i = 0; i < goodsList.size(); i++) {
                // Each goods row shows name, quantity, price and purpose as text; num 3 and price
                // 12.5 show as "3" and "12.5".
                View item_goods = getLayoutInflater().inflate(R.layout.item_audit_detail_two_goods, null);
                ((TextView) item_goods.findViewById(R.id.goods_name)).setText(goodsList.get(i).name);
                ((TextView) item_goods.findViewById(R.id.goods_num)).setText(Integer.toString(goodsList.get(i).num));
                ((TextView) item_goods.findViewById(R.id.goods_price)).setText(Double.toString(goodsList.get(i).price));
                ((TextView) item_goods.findViewById(R.id.goods_description)).setText(goodsList.get(i).purpose);
                mContainer.addView(item_goods);
            }
        } else {
            Log.e(TAG, "operateData()    goodsList为空");
        }
        pays = auditApplyBean.pays;
        apply = auditApplyBean.apply;
        if (apply != null) {
            // When the bean has no apply section, files keeps its earlier value, which starts as
            // an empty list.
            files = apply.files;
        }
        if (pays != null) {
            // This clears mContainer only when no goods rows were added, so a response with both
            // goods and pays shows both.
            if (goodsList == null) {
                mContainer.removeAllViews();
            }
            Log.e(TAG, "operateData()  pays.size()------------>" + pays.size());
            for (int i = 0; i < pays.size(); i++) {
                View item_goods = getLayoutInflater().inflate(R.layout.item_audit_detail_two_baoxiao, null);
                ((TextView) item_goods.findViewById(R.id.baoxiao_type)).setText(pays.get(i).type);
                ((TextView) item_goods.findViewById(R.id.baoxiao_amount)).setText(Double.toString(pays.get(i).totalMoney));
                // Only the date is guarded against null; type, amount and purpose are set
                // unconditionally.
                if (pays.get(i).date != null) {
                    ((TextView) item_goods.findViewById(R.id.baoxiao_date)).setText(pays.get(i).date);
                }
                ((TextView) item_goods.findViewById(R.id.baoxiao_description)).setText(pays.get(i).purpose);
                mContainer.addView(item_goods);
                // The image block is added once, after the last expense row. It holds only files
                // whose belongId equals that last expense's applyId.
                if (i == pays.size() - 1) {
                    if (files != null) {
                        View img_container = getLayoutInflater().inflate(R.layout.item_audit_detail_two_baoxiao_img_container, null);
                        // A fresh list is built on each call, and the click listeners read the
                        // field when clicked, so they always see the latest list.
                        imgUrlsList = new ArrayList<>();
                        for (int j = 0; j < files.size(); j++) {
                            // Every file needs a non-null belongId here, since equals is called on
                            // it.
                            if (files.get(j).belongId.equals(pays.get(i).applyId)) {
                                Log.e(TAG, "图片的url为： http://www.audit-server.example/" + files.get(j).url);
                                View view = getLayoutInflater().inflate(R.layout.item_published_grida, null);
                                ImageView imageView = (ImageView) view.findViewById(R.id.item_grida_image);
                                new BitmapUtils(AuditDoneDetailTwoActivity.this).display(imageView, "http://www.audit-server.example/" + files.get(j).url);
                                imgUrlsList.add("http://www.audit-server.example/" + files.get(j).url);
                                // The anonymous listener needs a final copy of the image's position.
                                // finalJ is this image's index in imgUrlsList.
                                final int finalJ = imgUrlsList.size() - 1;
                                // Opens the image viewer with the full URL list and this image's
                                // index as "currentPos". For files A, B and C where only A and C
                                // match, A opens at 0 and C at 1.
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.e(TAG, "finalJ---------------------------------->" + finalJ);
                                        Intent intent = new Intent(AuditDoneDetailTwoActivity.this, ViewPagerExampleActivity.class);
                                        intent.putExtra("imgUrlsList", imgUrlsList);
                                        intent.putExtra("currentPos", finalJ);
                                        startActivity(intent);
                                    }
                                });
                                ((LinearLayout) img_container.findViewById(R.id.ll_container)).addView(view);
                            }
                        }
                        // The container is added even when no file matched, in which case it holds
                        // no images.
                        mContainer.addView(img_container);
                    } else {
                        Log.e(TAG, "operateData()    files为空");
                    }
                }
            }
        } else {
            Log.e(TAG, "operateData()    pays为空");
        }
        //设置数据适配器
        adapter = new AuditDetailAdapter();
        mListView.setAdapter(adapter);
    }

    //发送请求数据
    private void reqDataByUrl(String url, int requestMethod, String applyId) {
        requestQueue = VolleyUtil.getRequestQueue(AuditDoneDetailTwoActivity.this);
        // An id of 42 gives the getApply address followed by "?id=42".
        queryUrl = url + "?id=" + applyId;
        Log.e(TAG, "queryUrl=========>" + queryUrl);
        StringRequest stringRequest = new StringRequest(requestMethod, queryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常！！！");
            }
        }) {
            // Adds JSON Accept and Content-Type headers to the request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    //处理数据
    private void processData(String response) {
        // respCode must be present in the parsed JSON, because it is dereferenced on the next
        // line.
        auditApplyBean = new Gson().fromJson(response, AuditApplyBean.class);
        // Only the code "000000" counts as success. Any other code posts OPERATE_FAILED; the bean
        // stays assigned but is neither saved nor shown.
        if (auditApplyBean.respCode.equals("000000")) {
            Log.e(TAG, "auditApplyBean.respCode=====" + auditApplyBean.respCode);
            handler.sendEmptyMessage(OPERATE_SUCCESS);
        } else {
            Log.e(TAG, "auditApplyBean.respCode=====" + auditApplyBean.respCode);
            handler.sendEmptyMessage(OPERATE_FAILED);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, so
     * handleMessage runs where views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATE_SUCCESS:
                    if (auditApplyBean != null) {
                        Log.e(TAG, "msg=====================" + auditApplyBean.msg);
                        // Passes the parsed bean to SPUtils under the key "auditApplyBean" before
                        // the screen is filled.
                        SPUtils.saveObject(AuditDoneDetailTwoActivity.this, "auditApplyBean", auditApplyBean);
                        //填数据
                        operateData();
                    }
                    break;
                case OPERATE_FAILED:
                    Log.e(TAG, "请求已办申请数据失败！");
                    break;
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Once data has been shown, returning to the screen only redraws the list; before that it
        // repeats the request.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            initData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same rule as onRestart: redraw the list when an adapter exists, otherwise request the
        // data.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            initData();
        }
    }

    //内部类------------------------------------------------
    //ViewHolder
    static class ViewHolder {
        TextView mPosition;//职位
        TextView mName;//姓名
        TextView mContent;//审批意见
        TextView mTime;//时间
        CircleImageView mIcon;//头像
        ImageView mFlag;//审批标志
    }

    class AuditDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 when approverList is null, so the list draws no rows in that case.
            int num = 0;
            if (approverList != null) {
                Log.e(TAG, "approverList.size()------------>" + approverList.size());
                num = approverList.size();
            }
            return num;
        }

        @Override
        public Object getItem(int i) {
            // getItem and getItemId carry no data; getView reads rows straight from approverList
            // by position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            Log.e(TAG, "AuditDetailAdapter  getView() ------------>");
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // The row is inflated with the application context and no parent, then tagged with
                // its holder for reuse.
                convertView = LayoutInflater.from(MyApplication.getContextObject()).inflate(R.layout.item_audit_detail, null);
                holder.mIcon = (CircleImageView) convertView.findViewById(R.id.iv_audit_detail_item_icon);
                holder.mFlag = (ImageView) convertView.findViewById(R.id.iv_audit_detail_item_flag);
                holder.mPosition = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_position);
                holder.mName = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_name);
                holder.mContent = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_content);
                holder.mTime = (TextView) convertView.findViewById(R.id.tv_audit_detail_item_time);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null approver entry is skipped, so the row keeps whatever a recycled view last
            // showed.
            if (approverList.get(position) != null) {
                imageLoaderUtil.displayImage("http://www.audit-server.example/" + approverList.get(position).photo, holder.mIcon);
                //设置标记
                if (approverList.get(position).flag == 1) {
                    holder.mFlag.setImageResource(R.drawable.circle_gou);
                } else if (approverList.get(position).flag == 2) {
                    holder.mFlag.setImageResource(R.drawable.circle_cha);
                } else if (approverList.get(position).flag == 0) {
                    holder.mFlag.setImageResource(R.drawable.apply_waiting);
                }
                holder.mPosition.setText("审批人职位");
                holder.mName.setText(approverList.get(position).name);
                // Opinion and time are reset first because a recycled row may still show another
                // approver's values.
                holder.mContent.setVisibility(View.GONE);
                holder.mContent.setText("");
                holder.mTime.setText("");
                if (approvals != null) {
                    for (int i = 0; i < approvals.size(); i++) {
                        Log.e(TAG, "approvals.get(" + i + ").opinion" + approvals.get(i).opinion);
                        // An approval belongs to this approver when its approval id equals the
                        // approver's partakeId; if several match, the last one's opinion and date
                        // win.
                        if (approverList.get(position).partakeId.equals(approvals.get(i).approval)) {
                            // An empty opinion keeps the opinion line hidden, but the approval's
                            // date is still shown.
                            if (approvals.get(i).opinion.equals("")) {
                                holder.mContent.setVisibility(View.GONE);
                            } else {
                                holder.mContent.setVisibility(View.VISIBLE);
                                holder.mContent.setText(approvals.get(i).opinion);
                            }
                            holder.mTime.setText(approvals.get(i).createDate);
                        }
                    }
                }
            }
            return convertView;
        }
    }
}

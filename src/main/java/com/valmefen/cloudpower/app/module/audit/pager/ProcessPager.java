/*
 * Builds a grid page of five approval-process entries and opens a matching activity when one is
 * tapped, passing the tapped label as the "name" extra. initView inflates the layout, fills
 * mDataList through getData from the parallel icon and iconName arrays, and binds that list to the
 * grid adapter. A second path loads a user's monthly sign records: getUserMouthSignRecord either
 * reuses a cached bean or starts a Volley GET, and processData parses the reply with Gson and
 * caches it. The handler then copies the bean's records and runs operateData, which sorts their
 * date prefixes into lists by errorFlag.
 */
package com.valmefen.cloudpower.app.module.audit.pager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.SignRecordUserBean;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProBaoXiaoActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProChuChaiActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProGoodsActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProJiaBanActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProQingjiaActivity;
import com.valmefen.cloudpower.app.module.audit.adapter.AuditProGridAdapter;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.utils.SystemTimeUtil;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 审批详情页面
 */

public class ProcessPager extends BasePager implements View.OnTouchListener {
    private static final String TAG = ProcessPager.class.getSimpleName();

    private MainActivity mainActivity;
    public View pagerOneView;

    private GridView mGridView;
    private AuditProGridAdapter mSimAdapter;
    /**
     * Rows for the grid adapter, in icon order; each map holds an "image" drawable id and a "text"
     * label, so a row's position matches the case numbers in setListener.
     */
    private List<Map<String, Object>> mDataList;
    /**
     * Parallel arrays: index i of icon and iconName describe grid item i, and both need five
     * entries because setListener handles positions 0 to 4.
     */
    private int[] icon;
    private String[] iconName;

    public View mTitleLeftRl;
    private TextView title;
    private TextView mTitleCenter;

    GestureDetector mGesture = null;
    private String cid;
    private String uid;

    /**
     * Replaced by the bean's signs list on each success message; operateData reads it.
     */
    private List<SignRecordUserBean.SignsEntity> signInfos = new ArrayList<>();
    private RequestQueue requestQueue;
    private SignRecordUserBean signRecordUserBean;
    /**
     * Message codes sent to the handler by getUserMouthSignRecord and processData.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created this pager. On success it takes the signs of whichever bean was last cached or
     * parsed, and runs operateData only when that list is non-empty; a null signs list throws
     * NullPointerException here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUST_SUCCESS:
                    Log.d(TAG, "请求数据并解析成功！");
                    signInfos = signRecordUserBean.signs;
                    if (!signInfos.isEmpty()){
                        operateData();
                    }
                    break;
                case REQUST_FAILED:
                    Log.d(TAG, "请求数据并解析失败！");
                    break;

            }
        }
    };
    private String queryUserMouthSignUrl;
    /**
     * Year and month from the device clock when the pager is created; they pick the month asked of
     * the server.
     */
    public int defaultYear = SystemTimeUtil.getSystemTimeYear();
    public int defaultMonth = SystemTimeUtil.getSystemTimeMonth();
    private List<String> signExcInTimes = new ArrayList<>();
    /**
     * Filled by operateData: every record's date prefix, then the same prefixes split by errorFlag
     * 0 and 1. These lists are only appended to, so a second run keeps the entries from the first.
     */
    private List<String> signDateStrings = new ArrayList<>();
    private List<String> signExcDateStrings = new ArrayList<>();
    private List<String> signNorDateStrings = new ArrayList<>();


    public ProcessPager(Context context) {
        super(context);
        Log.e(TAG, "构造器PersonCheckPager()-------------->");
        if (mainActivity != null &&  MainActivity.signConfig!= null){
            Log.e(TAG,"uid================"+MainActivity.signConfig.uid);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGesture.onTouchEvent(event);
    }

    @Override
    public View initView() {
        pagerOneView = View.inflate(context, R.layout.pager_audit_process, null);
        mGridView = (GridView) pagerOneView.findViewById(R.id.gv_pager_audit_process);

        mDataList = new ArrayList<Map<String, Object>>();
        // Both arrays must be filled before getData runs, because it loops over icon.length and
        // indexes iconName with the same i.
        icon = new int[]{R.drawable.audit_process_qingjia, R.drawable.audit_process_evection,
                R.drawable.audit_process_overtime, R.drawable.audit_process_goods,
                R.drawable.audit_process_baoxiao
        };
        iconName = new String[]{(String) context.getResources().getText(R.string.str_audit_process_item_1),
                (String) context.getResources().getText(R.string.str_audit_process_item_2),
                (String) context.getResources().getText(R.string.str_audit_process_item_3),
                (String) context.getResources().getText(R.string.str_audit_process_item_4),
                (String) context.getResources().getText(R.string.str_audit_process_item_5)
        };
        // The return value is ignored; getData appends into mDataList, the same list handed to the
        // adapter below.
        getData();

        String[] from = {"image", "text"};
        int[] to = {R.id.iv_audit_process_item, R.id.iv_audit_process_item};
        Log.e(TAG, "mDataList---------------->" + mDataList);
        mSimAdapter = new AuditProGridAdapter(context, mDataList );
        mGridView.setAdapter(mSimAdapter);

        setListener();

        return pagerOneView;
    }

    /**
     * Appends one map per icon without clearing the list first, so a second call duplicates all
     * rows, for example leaving ten entries instead of five.
     */
    public List<Map<String, Object>> getData() {
        //icon和iconName的长度是相同的，这里任选其一都可以
        for (int i = 0; i < icon.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", icon[i]);
            map.put("text", iconName[i]);
            mDataList.add(map);
        }
        return mDataList;
    }

    private void setListener() {
        // 点击图片后，跳转到子类Activity中。
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the same arrays getData used, so position 2 opens
                // AuditProJiaBanActivity with iconName[2] as its "name" extra; any position above
                // 4 does nothing.
                switch (position) {
                    case 0:
                        Intent intentZero = new Intent(context, AuditProQingjiaActivity.class);
                        intentZero.putExtra("name", iconName[position]);
                        context.startActivity(intentZero);
                        break;
                    case 1:
                        Intent intentOne = new Intent(context, AuditProChuChaiActivity.class);
                        intentOne.putExtra("name", iconName[position]);
                        context.startActivity(intentOne);
                        break;
                    case 2:
                        Intent intentTwo = new Intent(context, AuditProJiaBanActivity.class);
                        intentTwo.putExtra("name", iconName[position]);
                        context.startActivity(intentTwo);
                        break;
                    case 3:
                        Intent intentThree = new Intent(context, AuditProGoodsActivity.class);
                        intentThree.putExtra("name", iconName[position]);
                        context.startActivity(intentThree);
                        break;
                    case 4:
                        Intent intentFour = new Intent(context, AuditProBaoXiaoActivity.class);
                        intentFour.putExtra("name", iconName[position]);
                        context.startActivity(intentFour);
                        break;
                }
            }
        });
    }

    // 获取用户在某一个月内的考勤信息
    private void getUserMouthSignRecord() {
        // Reads static fields of MainActivity; signConfig must already be set, or the next line
        // throws NullPointerException.
        cid = MainActivity.clFrCompanyid;
        uid = MainActivity.signConfig.uid;
        // Any cached bean skips the network, whatever month is wanted, because the cache key is a
        // fixed string and holds no year or month.
        signRecordUserBean = (SignRecordUserBean) SPUtils.readObject(context, "signRecordUserBean");
        if (signRecordUserBean != null) {
            Log.e(TAG,"有缓存-------------------------------------");
            handler.sendEmptyMessage(REQUST_SUCCESS);

        } else {
            // The thread only enqueues the Volley request; the reply arrives through the listener
            // in requestDataByUrl, not on this thread.
            new Thread(){
                @Override
                public void run() {
                    requestDataByUrl(uid, cid, defaultMonth, defaultYear, "user");
                }
            }.start();
        }

    }

    //  请求数据:指定年月以及用户id
    private void requestDataByUrl(final String uid, final String cid, final int defaultMonth, final int defaultYear, String type) {
        // 获取请求队列
        requestQueue = VolleyUtil.getRequestQueue(context);
        // cid and uid are appended to the query as given; month and year come from the arguments,
        // which getUserMouthSignRecord sets from defaultMonth and defaultYear.
        queryUserMouthSignUrl = "http://www.signservice.example/api/sign/getSigns?cid=" + cid + "&uid=" + uid
                + "&month=" + defaultMonth + "&year=" + defaultYear + "&type=" + type;
        Log.e(TAG, "queryUserMouthSignUrl=========>" + queryUserMouthSignUrl);
        // 创建String请求
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, queryUserMouthSignUrl,
                new Response.Listener<String>() {
                    // Every successful HTTP reply goes to processData, which decides success from
                    // respCode rather than from the HTTP result.
                    @Override
                    public void onResponse(String s) {
                        Log.e("TAG", "response=====" + s);
                        //请求成功后，解析数据
                        processData(s);
                    }
                },
                new Response.ErrorListener() {
                    // Network errors are only logged; no message is sent to the handler, so its
                    // failure case is never reached from this path.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "网络连接异常！！！");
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

        // 将请求加入全局队列中
        requestQueue.add(stringRequest);
    }

    //   请求成功后，解析数据;
    private void processData(String s) {
        // Gson maps the body onto SignRecordUserBean; a body that is not valid JSON throws here,
        // and a null respCode throws at the comparison below.
        signRecordUserBean = new Gson().fromJson(s, SignRecordUserBean.class);
        // Only respCode "000000" counts as success. The bean is then saved under the same key that
        // getUserMouthSignRecord reads, so later calls skip the request.
        if (signRecordUserBean.respCode.equals("000000")) {
            Log.e(TAG, "signRecordUserBean.respCode=====" + signRecordUserBean.respCode);
            //  成功后，添加对象缓存
            SPUtils.saveObject(context, "signRecordUserBean", signRecordUserBean);
            Log.e(TAG, "signInfos=======>" + signInfos);
            handler.sendEmptyMessage(REQUST_SUCCESS);

        } else {
            Log.e(TAG, "signRecordUserBean.respCode=====" + signRecordUserBean.respCode);
            // On failure a short toast is shown and REQUST_FAILED is sent, which the handler only
            // logs.
            ToastUtils.showShort(context, "请求数据失败");
            handler.sendEmptyMessage(REQUST_FAILED);
        }


    }

    //    对数据进行操作==================================
    private void operateData() {
        Log.e(TAG, "operateData()------------------------>");
        // For each record, the first ten characters of signIn go into signDateStrings, then into
        // one of two lists by errorFlag; a flag other than 0 or 1 lands only in the full list. A
        // signIn shorter than ten characters throws StringIndexOutOfBoundsException.
        for (int i = 0; i < signInfos.size(); i++) {
            signDateStrings.add(signInfos.get(i).signIn.substring(0, 10));// 获取到的所有签到的日期
            if (signInfos.get(i).errorFlag == 0) {
                //异常的日期列表signExcDateStrings
                signExcDateStrings.add(signInfos.get(i).signIn.substring(0, 10));
                Log.e(TAG, "operateData  signExcDateStrings---------------------->" + signExcDateStrings);
            } else if (signInfos.get(i).errorFlag == 1) {
                // 正常的日期列表signNorDateStrings
                signNorDateStrings.add(signInfos.get(i).signIn.substring(0, 10));
                Log.e(TAG, "operateData  signNorDateStrings---------------------->" + signNorDateStrings);
            }
        }


    }
}

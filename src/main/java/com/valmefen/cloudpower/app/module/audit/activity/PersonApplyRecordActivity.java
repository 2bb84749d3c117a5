/*
 * Shows the current user's approval application records in a list, filled from an object cached
 * under the key "auditApplysBean" or, when nothing is cached, from a network request sent through
 * HttpLoader. initView, obtainData and onGetResponseSuccess all post message 1 to the main-thread
 * handler. The handler copies the applys, results and types lists out of auditApplysBean, builds a
 * fresh AuditListAdapter, and shows either the list or an empty hint that retries the load when
 * tapped. A year-month popup built from SystemTimeUtil.get12MonthFromNow updates the title and
 * reloads, and tapping a row opens AuditMineDetailOneActivity with that entry.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.valmefen.cloudpower.app.bean.AuditApplysBean;
import com.valmefen.cloudpower.app.bean.AuditStatisticsBean;
import com.valmefen.cloudpower.app.module.audit.adapter.AuditListAdapter;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.module.sign.utils.SystemTimeUtil;
import com.valmefen.cloudpower.app.net.HttpLoader;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements both listener interfaces so the activity can pass itself to setOnClickListener and to
 * HttpLoader.get.
 */
public class PersonApplyRecordActivity extends BaseActivity implements View.OnClickListener,HttpLoader.ResponseListener {

    private static final String TAG = PersonApplyRecordActivity.class.getSimpleName();

    private ListView mListView;
    public View mTitleLeftRl;
    private MainActivity mainActivity;
    public List<AuditStatisticsBean.UsersEntity> users;

    private RequestQueue requestQueue;
    private String queryUrl;
    private AuditApplysBean auditApplysBean;

    /**
     * These start as empty lists, so if a message arrives before any bean is set, the handler's
     * isEmpty check still works and shows the no-records hint.
     */
    private ArrayList<AuditApplysBean.ApplysEntity> applysList = new ArrayList<>();
    private ArrayList<AuditApplysBean.ResultsEntity> resultsList = new ArrayList<>();
    private ArrayList<AuditApplysBean.TypesEntity> typesList = new ArrayList<>();

    private AuditListAdapter adapter;

    /**
     * initView, obtainData and onGetResponseSuccess post the literal 1, which equals this
     * constant.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;

    /**
     * The handler is built during construction on the main thread, so handleMessage runs there and
     * can touch views; the load paths only post messages to it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUST_SUCCESS://请求数据在主线程成功
                    Log.d(TAG,"请求数据并解析成功！");
                    // With no bean loaded, the lists keep their current contents and the code
                    // below redraws from them.
                    if(auditApplysBean != null){
                        operateData();
                    }
                    adapter = new AuditListAdapter(applysList);
                    // The new adapter is only attached when there are rows; in the empty case the
                    // list is hidden and the hint takes its place.
                    if(applysList.isEmpty()) {
                        ToastUtils.showShort(PersonApplyRecordActivity.this, "您没有申请审批记录！");
                        mListView.setVisibility(View.GONE);
                        //重新获取数据
                        mTvNoExcHint.setVisibility(View.VISIBLE);
                        // The retry goes through obtainData, so it reads the cache again before
                        // falling back to the network.
                        mTvNoExcHint.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                obtainData();
                            }
                        });
                    }else {
                        mListView.setVisibility(View.VISIBLE);
                        mTvNoExcHint.setVisibility(View.GONE);
                        mListView.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // Failure only logs here; onGetResponseError has already shown the toast.
                case REQUST_FAILED://请求数据在主线程失败
                    Log.d(TAG,"请求数据并解析失败！");
                    break;
                default:
                    break;
            }
        }
    };
    private TextView mTitleCenter;
    private int defaultYear;
    private int defaultMonth;
    private List<String> dataList;
    private ImageView mIvArrow;
    private boolean arrowIsClicked = false;
    private PopupWindow popupWindow;
    private TextView mTvNoExcHint;
    private String cid;
    private String uid;
    private String depId;

    /**
     * Request code passed to HttpLoader.get and checked in onGetResponseSuccess to recognise this
     * response.
     */
    private static final int PSEAPPLYSUC = 5;//个人申请审批数据请求成功

    /**
     * 操作申请数据
     */
    private void operateData() {
        // Takes over the bean's list references rather than copying them; callers must check
        // auditApplysBean is non-null first, as the handler does.
        Log.e(TAG, "执行了operateData()---------------->");
        applysList = auditApplysBean.applys;
        resultsList = auditApplysBean.results;
        typesList = auditApplysBean.types;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_statistics);

        // Unchecked cast of the "obj" extra; users is null when the extra is absent.
        users = (List<AuditStatisticsBean.UsersEntity>) this.getIntent().getSerializableExtra("obj");
        initView();
        obtainData();
        setListener();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        // The list view is the inner refreshable view of the PullToRefreshListView.
        mListView = ((PullToRefreshListView) findViewById(R.id.lv_audit_statistics)).getRefreshableView();
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        //标题显示年月
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        Calendar calendar = Calendar.getInstance();
        defaultYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so March gives 2 and becomes 3, and the title ends in "-3"
        // with no leading zero.
        defaultMonth = calendar.get(Calendar.MONTH) + 1;
        mTitleCenter.setText(defaultYear + "-" + defaultMonth);
        dataList = SystemTimeUtil.get12MonthFromNow();
        mIvArrow = (ImageView) findViewById(R.id.iv_pup_arrow);
        mIvArrow.setVisibility(View.VISIBLE);
        mTvNoExcHint = (TextView) findViewById(R.id.tv_audit_novalue);
        // Posted message is handled only after onCreate returns, so mTvNoExcHint, assigned just
        // above, is set by then.
        handler.sendEmptyMessage(1);
    }

    /**
     * 获取数据
     * 进来时和下拉选择menu时请求的是数据
     */
    private void obtainData() {
        cid = MainActivity.clFrCompanyid;
        uid = MainActivity.signConfig.uid;
        // A cached bean is used first; the network is only queried when nothing is stored under
        // this key.
        auditApplysBean = (AuditApplysBean) SPUtils.readObject(this, "auditApplysBean");//审批申请后的缓存
        if (auditApplysBean != null) {
            Log.e(TAG, "有缓存-------------------------------------");
            handler.sendEmptyMessage(1);
        } else {
            //缓存没有，从网络获取申请数据
            getDataByUrl();
        }
    }

    /**
     * 从网络获取申请数据
     */
    private void getDataByUrl() {
        // The request starts on a background thread; its result comes back through
        // onGetResponseSuccess, which posts to the handler instead of touching views.
        new Thread() {
            public void run() {
                String type = "apply";//请求类型
                //根据类型获取请求路径
                requestDataByUrl(type);
            }

        }.start();
    }


    /**
     * 设置监听事件
     */
    private void setListener() {
        //时间选择器的点击事件
        mIvArrow.setOnClickListener(this);

        //设置时间控件监听
        mTitleCenter.setOnClickListener(this);

        //设置返回监听事件
        mTitleLeftRl.setOnClickListener(this);

        //单个item的点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PersonApplyRecordActivity.this, AuditMineDetailOneActivity.class);
                //并把对象传入intent
                if(applysList != null){
                    // The cast requires ApplysEntity to be Serializable or it throws
                    // ClassCastException; the row position indexes applysList directly.
                    intent.putExtra("applyDetail", (Serializable) applysList.get(position));
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
            case R.id.tv_center_title:
            // Tapping the title or the arrow both open the month popup.
            case R.id.iv_pup_arrow://弹出层选择时间
                Log.e(TAG, "点击了时间下拉选择器--------------->");
                deloyPup();
                break;
            default:
                break;
        }
    }

    /**
     * 弹出窗口
     */
    private void deloyPup() {
        // Flips the arrow image and flag on every call; the show step below and the dismiss
        // listener then set the image again.
        if (!arrowIsClicked) {
            mIvArrow.setImageResource(R.drawable.down_open);
            arrowIsClicked = true;
        } else {
            mIvArrow.setImageResource(R.drawable.up_close);
            arrowIsClicked = false;
        }

        //获取布局文件中的布局转换成view对象
        View view = View.inflate(this, R.layout.pup_reg_listview, null);
        //倒入自定义布局
        ListView pup_listview = (ListView) view.findViewById(R.id.pup_listview);

        //构造方法接收view对象
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置窗口显示的颜色
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(android.R.color.darker_gray));
        //设置为点击弹窗以外其他区域弹窗消失
        popupWindow.setOutsideTouchable(true);
        //为弹窗添加一个动画效果
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        //刷新弹窗
        popupWindow.update();
        //设置可以触摸
        popupWindow.setTouchable(true);
        //设置可以获取焦点
        popupWindow.setFocusable(true);

        //为listView设置适配器
        SimpleAdapter pupAdapter = new SimpleAdapter(this, getData(), R.layout.pup_reg_item, new String[]{"text"}, new int[]{R.id.item});
        // The adapter binds each map's "text" value to R.id.item in pup_reg_item.
        pup_listview.setAdapter(pupAdapter);

        //适配完成后将popwindow显示在某个控件周边
        /*
		 * 
		 * @param anchor  锚记弹窗周边
		 * 
		 * @param xOff x轴偏移
		 * 
		 * @param yOff y轴偏移
		 */
        if (!popupWindow.isShowing()) {
            // The PopupWindow was just created, so it is not showing yet and this branch always
            // runs; outside touches can dismiss it because a background drawable is set.
            mIvArrow.setImageResource(R.drawable.down_open);
            popupWindow.showAsDropDown(mTitleCenter, 0, 0);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the arrow on any dismissal, whether from an item pick or an outside tap.
                mIvArrow.setImageResource(R.drawable.up_close);
            }
        });

        //listview的点击事件
        pup_listview.setOnItemClickListener(new PopOnItemClickListener());
    }

    /**
     * 给popupWindow赋值
     * @return
     */
    private List<? extends Map<String, ?>> getData() {
        // Builds one map per dataList entry under the key "text", matching the from array given to
        // SimpleAdapter.
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < dataList.size(); i++) {
            map = new HashMap<String, String>();
            map.put("text", dataList.get(i));
            list.add(map);
        }
        return list;
    }

    /**
     * 根据url对应的请求类型，执行对应类型的结果请求数据--》从网络获取申请数据
     *
     * @param type
     */
    private void requestDataByUrl(String type) {
        // 请求时传【请求类型】
        queryUrl = "http://www.company.example/api/apply/getApplys?type=" + type;
        // Asks HttpLoader to parse the reply into AuditApplysBean and report back to this activity
        // under PSEAPPLYSUC; the tag lets onDestroy cancel it.
        HttpLoader.get(queryUrl, null, AuditApplysBean.class, PSEAPPLYSUC, this).setTag(this);
    }

    @Override
    public void onGetResponseSuccess(int requestCode, JSONObject response) {
        if (requestCode == PSEAPPLYSUC) {
            // The response is cast to the bean class passed in requestDataByUrl.
            auditApplysBean = (AuditApplysBean) response;
            // Only a reply whose respCode equals "000000" is cached and posted; any other reply
            // leaves the list unchanged.
            if(auditApplysBean.respCode.equals("000000")){
                Log.e(TAG, "auditApplysBean.respCode=====" + auditApplysBean.respCode);
                //保存审批申请后的缓存
                SPUtils.saveObject(this,"auditApplysBean",auditApplysBean);

                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onGetResponseError(int requestCode, VolleyError error) {
        Log.e(TAG, "signRecordUserBean.respCode=====" + (auditApplysBean != null ? auditApplysBean.respCode : null));
        ToastUtils.showShort(this,"请求数据失败");
        // REQUST_FAILED only logs in the handler, so the list keeps whatever it showed before.
        handler.sendEmptyMessage(REQUST_FAILED);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG,"onResume()--------------------------->");

        // adapter is set only by the handler, so if no message has been handled yet, this starts a
        // network fetch instead of refreshing.
        if(adapter != null){
            adapter.notifyDataSetChanged();
            Log.e(TAG, "更新数据成功！");
        }else {
            getDataByUrl();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls SPUtils.clear, the store that obtainData reads the cached bean from.
        SPUtils.clear(this);
        //取消网络请求
        HttpLoader.cancelRequest(this);
    }

    /**
     * Splits an entry like YYYY-M on "-" and parses both parts only for logging; an entry without
     * "-" throws ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    class PopOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mTitleCenter.setText(dataList.get(position));
            String yearMonthStr = dataList.get(position);
            String[] split = yearMonthStr.split("-");
            int year = Integer.parseInt(split[0]);
            int month = Integer.parseInt(split[1]);
            Log.e(TAG, "year: " + year + "  month: " + month);

            // The reload does not use the chosen year or month.
            obtainData();

            mIvArrow.setImageResource(R.drawable.up_close);
            popupWindow.dismiss();
        }

    }


}

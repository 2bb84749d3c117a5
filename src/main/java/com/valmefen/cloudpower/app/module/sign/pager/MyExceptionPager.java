/*
 * Shows the signed-in user's sign records for one month in a pull-to-refresh list, keeping only
 * entries whose errorFlag is 0, with a month picker in the title bar. Data comes either from a
 * cached SignRecordUserBean or from a Volley GET built in requestDataByUrl. processData parses the
 * reply, caches it on success and posts a message to handler, whose operateData filters the
 * records and rebinds the list on the handler's thread. The title text, defaultYear/defaultMonth
 * and the popup's newDataList all hold months as "year-MM", and each refresh path parses the month
 * back out of one of them. A row can be marked normal through a PUT, after which it is removed
 * from the shown list.
 */
package com.valmefen.cloudpower.app.module.sign.pager;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.LoginResponseValueBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.bean.SignRecordUserBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.IPullToRefresh;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.LoadingLayout;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshBase;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshFooter;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshHeader;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.module.sign.activity.SignHistoryActivity;
import com.valmefen.cloudpower.app.module.sign.utils.CalendarUtil;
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
 * 命名	MyExceptionPager
 * 包名	com.valmefen.cloudpower.app.module.sign.pager
 * 描述	我的异常
 */
public class MyExceptionPager extends BasePager implements View.OnClickListener {
    /**
     * Root view inflated by initView and returned to BasePager; every other view of the page is
     * looked up inside it.
     */
    private View mFlMyExc;
    /**
     * Left title area; clicking it finishes the hosting context, which onClick casts to
     * SignHistoryActivity.
     */
    public View mTitleLeftRl;

    /**
     * Month queried by getDataByUrl and onResume; seeded from the system clock in initView and
     * replaced whenever a month is picked in the popup.
     */
    public int defaultYear, defaultMonth;

    private TextView mTvNoExcHint;
    private PullToRefreshListView mListView;
    private ImageView mIvArrow;
    private TextView mTitleCenter;

    /**
     * A new window is created on every deloyPup call; PopOnItemClickListener dismisses whichever
     * one was created last.
     */
    private PopupWindow popupWindow;
    private String cid;
    private RequestQueue requestQueue;
    private String queryUserMouthSignUrl;

    /**
     * Message codes for handler: success leads to operateData, failure only ends the refresh
     * animation.
     */
    private static final int REQUST_SUCCESS = 1;
    private static final int REQUST_FAILED = -1;
    private static final String TAG = MyExceptionPager.class.getSimpleName();
    private String uid;
    /**
     * Last parsed response; it is also read from and written to the shared-preference cache under
     * the key "signRecordUserBean".
     */
    private SignRecordUserBean signRecordUserBean;
    private List<SignRecordUserBean.SignsEntity> signInfos;
    /**
     * Filtered rows the list shows; the adapter keeps a reference to this same list object, so
     * clear, add and remove here change what the adapter shows.
     */
    private List<SignRecordUserBean.SignsEntity> signExcInfos;
    private MyExcepListAdapter myExcepListAdapter;
    private SignMyExcPopupWindow myManaPupWin;
    private int signErrorSum = 0;
    /**
     * Toggled on every deloyPup call to choose between the up and down arrow images.
     */
    private boolean arrowIsClicked = false;
    /**
     * dataList holds raw month strings from SystemTimeUtil; newDataList holds the same months with
     * single-digit months padded and backs the popup items.
     */
    private List<String> dataList=new ArrayList<>();
    private List<String> newDataList=new ArrayList<>();



    /**
     * Java runs the field initializers, including handler and both month lists, right after
     * super(context) returns, so they already exist when initData runs here.
     */
    public MyExceptionPager(Context context) {
        super(context);
        signInfos = new ArrayList<>();
        signExcInfos=new ArrayList<>();
        initData();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the pager; view updates in operateData run there rather than on the request
     * threads.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUST_FAILED:
                    Log.d(TAG, "解析数据失败------------------>");
                    mListView.onRefreshComplete();
                    break;
                case REQUST_SUCCESS:
                    Log.d(TAG, "请求数据并解析成功！");
                    // A null bean means nothing was parsed, so the list is left as it is.
                    if (signRecordUserBean != null) {
                        operateData();
                    }
                    break;

            }
        }
    };


    /**
     * Replaces signInfos with the bean's records, refills signExcInfos with the entries whose
     * errorFlag is 0 and builds a fresh adapter over that list. For example, records with
     * errorFlag 0, 1 and 0 leave two rows. When no row remains, the list is hidden and the empty
     * hint is shown in its place.
     */
    private void operateData() {
        signInfos = signRecordUserBean.signs;
        signExcInfos.clear();

        // The parsed JSON may lack signs, in which case signExcInfos stays empty and the empty
        // hint is shown.
        if (signInfos != null) {
            for (int i = 0; i < signInfos.size(); i++) {
                if (signInfos.get(i).errorFlag == 0) {
                    signExcInfos.add(signInfos.get(i));
                }
            }
        }
        Log.e(TAG, "signInfos=======>" + signInfos);
        Log.e(TAG, "signExcInfos=======>" + signExcInfos);
        myExcepListAdapter = new MyExcepListAdapter(signExcInfos);
        if (signExcInfos.isEmpty()) {
            Log.e(TAG, "您没有异常记录！");
            mListView.setVisibility(View.GONE);
            mTvNoExcHint.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mTvNoExcHint.setVisibility(View.GONE);
            mListView.setAdapter(myExcepListAdapter);
        }

        myExcepListAdapter.notifyDataSetChanged();

        // Call onRefreshComplete when the list has been refreshed.
        mListView.postDelayed(new Runnable() {

            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 1000);
    }


    /**
     * Builds the page: sets the title to the current system year and month, wires the
     * pull-to-refresh list and the click listeners, and returns the root view for BasePager.
     */
    @Override
    public View initView() {

        defaultYear = SystemTimeUtil.getSystemTimeYear();
        defaultMonth = SystemTimeUtil.getSystemTimeMonth();
        Log.e(TAG, "当前系统的年月为：" + defaultYear + "-" + defaultMonth);

        mFlMyExc = View.inflate(context, R.layout.pager_sign_record_myexception, null);
        mTvNoExcHint = (TextView) mFlMyExc.findViewById(R.id.tv_sign_record_noexception);
        mListView = (PullToRefreshListView) mFlMyExc.findViewById(R.id.lv_sign_record_myexception);
        mTitleLeftRl = mFlMyExc.findViewById(R.id.title_left_rl);
        ((TextView) mFlMyExc.findViewById(R.id.title_left_rl_tv)).setText(R.string.first_page);
        mTitleCenter = (TextView) mFlMyExc.findViewById(R.id.tv_center_title);
        // Pads single-digit months so the title matches the newDataList format; month 7 is shown
        // as "-07" after the year, while month 11 is shown as "-11".
        if (defaultMonth <  10) {
            mTitleCenter.setText(defaultYear + "-0" + defaultMonth);
        } else {
            mTitleCenter.setText(defaultYear + "-" + defaultMonth);
        }


        mIvArrow = (ImageView) mFlMyExc.findViewById(R.id.iv_pup_arrow);
        mIvArrow.setVisibility(View.VISIBLE);

        mListView.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                // The header gets the standard pull header; the footer is built with the
                // EMPTY_NO_MORE style.
                return headerOrFooter ? new PullToRefreshHeader(context)
                        : new PullToRefreshFooter(context,PullToRefreshFooter.Style.EMPTY_NO_MORE);
            }
        });
        // BOTH allows pulling from the top and from the bottom; onRefresh tells the two apart by
        // headerOrFooter.
        mListView.setMode(IPullToRefresh.Mode.BOTH);
        mListView.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView, boolean headerOrFooter
            ) {
                Log.e(TAG,"headOrFooter--------------->" + headerOrFooter);
                if (headerOrFooter) {

                    // Reads the month back from the title rather than from
                    // defaultYear/defaultMonth; Integer.parseInt accepts the padded part, so "07"
                    // yields 7. The title must stay in "year-month" form, or the split or parseInt
                    // throws.
                    String[] strings = mTitleCenter.getText().toString().split("-");
                    final int year=Integer.parseInt(strings[0]);
                    final int month=Integer.parseInt(strings[1]);

                    // The request starts off the UI thread; its result reaches the views only
                    // through handler.
                    new Thread() {
                        @Override
                        public void run() {
                            requestDataByUrl(uid, cid, month, year, "user");
                        }
                    }.start();

                } else if (myExcepListAdapter != null) {
                    myExcepListAdapter.notifyDataSetChanged();
                    mListView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mListView.onRefreshComplete();
                        }
                    }, 3000);
                }
            }
        });

        setListner();

        return mFlMyExc;
    }


    /**
     * The title center and the arrow share one click path, so either one opens the month popup.
     */
    private void setListner() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleCenter.setOnClickListener(this);
        mIvArrow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                ((SignHistoryActivity) context).finish();
                break;
            // Both ids fall through to deloyPup.
            case R.id.tv_center_title:
            case R.id.iv_pup_arrow:
                Log.e(TAG,"点击了时间下拉选择器--------------->");
                deloyPup();
                break;
        }

    }

    /**
     * @despriction：处理popupwindow 点击事件
     */
    private void deloyPup() {
        // Flips the arrow image and arrowIsClicked on each call, whether or not a popup is already
        // open.
        Log.e(TAG,"deloyPup   arrowIsClicked------------------------->"+ arrowIsClicked);
        if (!arrowIsClicked) {
            mIvArrow.setImageResource(R.drawable.up_close);
            arrowIsClicked = true;
        } else {
            mIvArrow.setImageResource(R.drawable.down_open);
            arrowIsClicked = false;
        }

        // A new popup is built on each call, filled from newDataList through getData; the
        // SimpleAdapter binds each map's "text" value to R.id.item.
        View contentView = View.inflate(context, R.layout.pup_reg_listview, null);
        ListView pup_listview = (ListView) contentView.findViewById(R.id.pup_listview);
        SimpleAdapter simpleAdapter=new SimpleAdapter(context, getData(), R.layout.pup_reg_item, new String[]{"text"},
                new int[]{R.id.item});
        pup_listview.setAdapter(simpleAdapter);

        popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.darker_gray));
        // Together with the background set above and setFocusable below, this lets a touch outside
        // the window close it.
        popupWindow.setOutsideTouchable(true);// 设置外部可点击

        // 设置popWindow的显示和消失动画
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();

        popupWindow.setTouchable(true); // 设置popupwindow可点击
        popupWindow.setFocusable(true);

        // The window was just created, so isShowing is false here and the popup always opens under
        // the title.
        if (!popupWindow.isShowing()) {
            mIvArrow.setImageResource(R.drawable.up_close);
            popupWindow.showAsDropDown(mTitleCenter, 0, 0);
        }
        Log.e(TAG,"popupWindow.isShowing()------------------------->"+ popupWindow.isShowing());
        // On any dismissal, by an item pick or an outside touch, the arrow returns to the down
        // image.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIvArrow.setImageResource(R.drawable.down_open);
            }
        });

        pup_listview.setOnItemClickListener(new PopOnItemClickListener());


    }

    /**
     * Wraps each month string in a one-entry map under "text", the key the SimpleAdapter reads; an
     * empty newDataList gives an empty list and an empty popup.
     */
    private List<? extends Map<String, ?>> getData() {
        List<Map<String,String>>list=new ArrayList<Map<String, String>>();
        Map<String,String>map=new HashMap<String, String>();
        for (int i=0;i<newDataList.size();i++){
            map=new HashMap<String, String>();
            map.put("text",newDataList.get(i));
            list.add(map);
        }

        return list;
    }

    /**
     * Handles a month pick: shows it in the title, stores it in defaultYear/defaultMonth so
     * getDataByUrl and onResume reuse it, and requests that month on a new thread.
     */
    class PopOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ToastUtils.showShort(context,"position-------->"+position);
            mTitleCenter.setText(newDataList.get(position));
            // Entries have the form "year-MM", so strings[0] is the year and strings[1] the padded
            // month, which parseInt turns into a plain number.
            String[] strings = newDataList.get(position).split("-");
            final int year=Integer.parseInt(strings[0]);
            final int month=Integer.parseInt(strings[1]);
            defaultYear = year;
            defaultMonth = month;

            Log.e(TAG,"year: "+year+"  month: "+month);

            new Thread() {
                @Override
                public void run() {
                    requestDataByUrl(uid, cid, month, year, "user");
                }
            }.start();

            mIvArrow.setImageResource(R.drawable.up_close);
            // Dismissing runs the dismiss listener, which swaps the up image set on the line above
            // back to the down image.
            popupWindow.dismiss();
        }
    }

    @Override
    public void initData() {
        // Takes the company id and the user id from MainActivity's static fields, builds the
        // padded month list for the popup, then shows cached records if there are any and
        // otherwise fetches the current month.
        cid = MainActivity.clFrCompanyid;

        if (MainActivity.signConfig != null) {
            uid = MainActivity.signConfig.uid;
        }
        dataList = SystemTimeUtil.get12MonthFromNow();
        // Clearing first keeps repeated initData calls from appending the months twice.
        if (newDataList!=null){
            newDataList.clear();
            for (int i=0;i<dataList.size();i++){
                String[] strings = dataList.get(i).split("-");
                final int year=Integer.parseInt(strings[0]);
                final int month=Integer.parseInt(strings[1]);
                // Pads months below 10, so an entry with month 3 becomes "year-03"; other entries
                // are copied unchanged.
                if (month < 10) {
                    newDataList.add(year + "-" + "0" + month);
                } else {
                    newDataList.add(dataList.get(i));
                }
            }

        }
        // The cache holds a single bean for all months: whatever processData last stored
        // successfully.
        signRecordUserBean = (SignRecordUserBean) SPUtils.readObject(context, "signRecordUserBean");

        if (signRecordUserBean != null) {
            Log.e(TAG,"有缓存-------------------------------------");
            // The message is handled later on the handler's looper, after this call returns.
            handler.sendEmptyMessage(REQUST_SUCCESS);

        } else {
            //获取服务器端数据
            getDataByUrl();

        }
    }

    /**
     * @despriction：获取服务器端数据
     */
    private void getDataByUrl() {
        // The thread reads defaultMonth and defaultYear when it runs, not when it is created.
        new Thread() {
            @Override
            public void run() {
                requestDataByUrl(uid, cid, defaultMonth, defaultYear, "user");
            }
        }.start();
    }

    /**
     * @param uid
     * @param cid
     * @param month
     * @param year
     * @param userType
     */
    private void requestDataByUrl(final String uid, String cid, int month, int year, String userType) {
        // Builds the month query URL from the ids, month, year and user type and queues a GET; the
        // reply goes to processData, and a network error posts REQUST_FAILED so the refresh ends.
        requestQueue = VolleyUtil.getRequestQueue(context);
        // 查询用户指定月份的签到记录
        queryUserMouthSignUrl = "http://www.checkin-service.example/api/sign/getSigns?cid=" +
                cid + "&uid=" + uid + "&month=" + month + "&year=" + year + "&type=" + userType;
        Log.e(TAG, "queryUserMouthSignUrl=========>" + queryUserMouthSignUrl);
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                queryUserMouthSignUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("TAG", "response=====" + s);
                processData(s);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "网络连接异常！！！");
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Both headers ask for JSON; the GET itself carries no body.
                Map<String, String> header = new HashMap<>();
                header.put("Accept", "application/json");
                header.put("Content-Type", "application/json;charset=utf-8");
                return header;
            }
        };
        // Adding to the queue returns at once; the listeners fire later, when Volley delivers the
        // result.
        requestQueue.add(stringRequest);

    }

    /**
     * @param response
     * 解析签到记录，成功时写入缓存
     */
    private void processData(String response) {
        try {
            // Gson maps the JSON onto SignRecordUserBean, and only a respCode of "000000" counts
            // as success. An empty body gives a null bean, and that or a null respCode ends in the
            // catch, which also posts REQUST_FAILED so the refresh animation stops.
            signRecordUserBean = new Gson().fromJson(response, SignRecordUserBean.class);

            if (signRecordUserBean.respCode.equals("000000")) {
                Log.e(TAG, "signRecordUserBean.respCode=====" + signRecordUserBean.respCode);

                //向缓存中存储数据
                SPUtils.saveObject(context, "signRecordUserBean", signRecordUserBean);
                // The bean is cached before the message is sent, so a later initData can show this
                // data without a request.
                handler.sendEmptyMessage(REQUST_SUCCESS);

            } else {
                Log.e(TAG, "signRecordUserBean.respCode=====" + signRecordUserBean.respCode);
                ToastUtils.showShort(context, "请求数据失败");
                handler.sendEmptyMessage(REQUST_FAILED);
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(REQUST_FAILED);
        }

    }


    /**
     * Adapter over the filtered records; its list field is the same object that was passed in, the
     * outer signExcInfos, so removals made by the outer class show up here after
     * notifyDataSetChanged.
     */
    class MyExcepListAdapter extends BaseAdapter implements View.OnClickListener {
        private List<SignRecordUserBean.SignsEntity> signExcInfos;

        public MyExcepListAdapter(List<SignRecordUserBean.SignsEntity> signInfos) {
            signExcInfos = new ArrayList<>();
            this.signExcInfos = signInfos;
        }

        @Override
        public int getCount() {
            // The row count follows the shared list's current size.
            return signExcInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses rows through ViewHolder tags, fills the texts from the record at position,
            // then lets modifyShowEffect reset and recolor the fields.
            Log.e(TAG, "getView()------------------------>");

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_checking_sign_record, null);
                // The row layout's title block is hidden for every row of this list.
                convertView.findViewById(R.id.rl_title).setVisibility(View.GONE);

                viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_sign_record_item_name);
                viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_sign_record_item_time);
                viewHolder.mQianDaoTime = (TextView) convertView.findViewById(R.id.tv_sign_record_item_qiandaotime);
                viewHolder.mQianDaoPlace = (TextView) convertView.findViewById(R.id.tv_sign_record_item_qiandaoplace);
                viewHolder.mQianTuiTime = (TextView) convertView.findViewById(R.id.tv_sign_record_item_qiantuitime);
                viewHolder.mQianTuiPlace = (TextView) convertView.findViewById(R.id.tv_sign_record_item_qiantuiplace);
                viewHolder.mSignInWifi = (TextView) convertView.findViewById(R.id.tv_sign_record_item_qiandaowifi);
                viewHolder.mSignOutWifi = (TextView) convertView.findViewById(R.id.tv_sign_record_item_qiantuiwifi);
                viewHolder.mQingjia = (ImageView) convertView.findViewById(R.id.iv_sign_record_item_qingjia);
                viewHolder.mChuChai = (ImageView) convertView.findViewById(R.id.iv_sign_record_item_chuchai);
                viewHolder.setNormal= (Button) convertView.findViewById(R.id.btn_setNormal);

                // The set-normal button is shown only when the current user's clRol is "1"; this
                // is decided only when the row is inflated, and a recycled row keeps that choice.
                if (MainActivity.userInfo.clRol.equals("1")){

                    viewHolder.setNormal.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.setNormal.setVisibility(View.GONE);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The name always comes from the logged-in user, since every row here is that user's
            // record.
            if (MainActivity.userInfo != null) {
                viewHolder.mName.setText(MainActivity.userInfo.useUserName);
            }

            // The code reads signIn as a date in its first ten characters and the time from index
            // 11: for text laid out as "yyyy-MM-dd HH:mm:ss", splitting the first ten on "-" gives
            // year, month and day, so strings[1] and strings[2] form the month-day label and
            // substring(11) is the time.
            if (signExcInfos.get(position).signIn != null && signExcInfos.get(position).errorFlag != 1) {
                String[] strings = signExcInfos.get(position).signIn.substring(0, 10).split("-");

                viewHolder.mTime.setText(strings[1] + "月" + strings[2] + "日");
                viewHolder.mQianDaoTime.setText(signExcInfos.get(position).signIn.substring(11));
            } else {
                // Cleared so a recycled row does not keep another record's date and time.
                viewHolder.mTime.setText("");
                viewHolder.mQianDaoTime.setText("");
            }
            viewHolder.mQianDaoPlace.setText(signExcInfos.get(position).inAddress);
            if (signExcInfos.get(position).signOut != null) {
                viewHolder.mQianTuiTime.setText(signExcInfos.get(position).signOut.substring(11));
            } else {
                viewHolder.mQianTuiTime.setText("");
            }
            viewHolder.mQianTuiPlace.setText(signExcInfos.get(position).outAddress);
            viewHolder.mSignInWifi.setText(signExcInfos.get(position).inWifi);
            viewHolder.mSignOutWifi.setText(signExcInfos.get(position).outWifi);

            // Runs after the texts are set, so the colors match this row's record.
            modifyShowEffect(viewHolder,position);
            // The mQingjia and mChuChai icons get this adapter as their click listener, but both
            // are hidden for every row on the next lines.
            viewHolder.mQingjia.setOnClickListener(this);
            viewHolder.mChuChai.setOnClickListener(this);
            viewHolder.mQingjia.setVisibility(View.GONE);
            viewHolder.mChuChai.setVisibility(View.GONE);


            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }

    }

    /**
     * @param holder
     * @param position
     * @despriction：数据异常的时候颜色突显
     */
    private void modifyShowEffect(ViewHolder holder, final int position) {
        // Every field first goes back to its stored default color, then the checks below turn
        // individual fields red; without the reset, a recycled row could stay red from an earlier
        // record.
        LoginResponseValueBean.SignConfigEntity signConfig = MainActivity.signConfig;
        resetColor(holder.mQianDaoPlace);
        resetColor(holder.mQianTuiPlace);
        resetColor(holder.mSignInWifi);
        resetColor(holder.mSignOutWifi);
        resetColor(holder.mQianDaoTime);
        resetColor(holder.mQianTuiTime);
        // Without a sign config nothing is highlighted, though the colors are still reset.
        if (signConfig !=null&&signExcInfos.get(position)!=null) {
            // A distance of 70 or more turns the place red; 69 keeps the default color.
            if (signExcInfos.get(position).inDistance >= 70) {
                holder.mQianDaoPlace.setTextColor(Color.RED);
            }
            if (signExcInfos.get(position).outDistance >= 70) {
                holder.mQianTuiPlace.setTextColor(Color.RED);
            }
            // A Wi-Fi name that differs from signConfig.wifi turns red; a null name stays
            // uncolored.
            if (signExcInfos.get(position).inWifi != null && !signExcInfos.get(position).inWifi.equals(signConfig.wifi)) {
                holder.mSignInWifi.setTextColor(Color.RED);
            }
            if (signExcInfos.get(position).outWifi != null && !signExcInfos.get(position).outWifi.equals(signConfig.wifi)) {
                holder.mSignOutWifi.setTextColor(Color.RED);
            }
            // substring(11, 16) takes hours and minutes, for example "08:45" from the time part
            // "08:45:10", which is passed first with signConfig.inTime second; the sign-out check
            // below passes the configured outTime first, the reverse order.
            if (signExcInfos.get(position).signIn != null && CalendarUtil.compareTime(signExcInfos.get(position).signIn.substring(11, 16), signConfig.inTime)) {
                holder.mQianDaoTime.setTextColor(Color.RED);
            }

            if (signExcInfos.get(position).signOut != null && CalendarUtil.compareTime(signConfig.outTime, signExcInfos.get(position).signOut.substring(11, 16))) {
                holder.mQianTuiTime.setTextColor(Color.RED);
            }

        }
        // The listener captures position when the row is bound; setSignNormal sends that record's
        // id and later removes that same index.
        holder.setNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSignNormal(signExcInfos.get(position).id,position);
            }
        });
    }

    /**
     * On the first call for a view the tag is empty, so the current ColorStateList is saved as
     * that view's default; later calls restore it. The tag of these TextViews must therefore hold
     * nothing else.
     */
    private void resetColor(TextView tv) {
        if (tv.getTag() == null) {
            tv.setTag(tv.getTextColors());
        } else {
            tv.setTextColor((ColorStateList) tv.getTag());
        }
    }

    @Override
    public void onResume() {
        // Redraws the current rows, then requests the month in defaultYear/defaultMonth on every
        // resume, so coming back to the page reloads the last picked month.
        super.onResume();
        if (myExcepListAdapter!=null) {
            myExcepListAdapter.notifyDataSetChanged();
        }
        getDataByUrl();
    }

    /**
     * @param id    ,签到记录ID
     * @param position
     */
    private void setSignNormal(final String id,final int position) {
        try {
            // Sends a PUT to mark one record normal: the id replaces the literal "signId" path
            // segment, so the record id becomes the segment before "normal". The reply goes to
            // proData, and a network error shows a toast with the error text.
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(context);
            final String volleyUrl = "http://www.checkin-service.example/api/sign/signId/normal";
            String url = volleyUrl.replace("signId", id);
            Log.e(TAG, "url===============" + url);

            StringRequest stringRequest=new StringRequest(com.android.volley.Request.Method.PUT,
                      url , new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    proData(s,position);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.showShort(context,"网络连接异常"+volleyError.toString());
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> header = new HashMap<>();
                    header.put("Accept", "application/json");
                    header.put("Content-Type", "application/json;charset=utf-8");
                    return header;
                }
            };

            volleyRequestQueue.add(stringRequest);

        } catch (Exception e) {
            // Covers building the request, for example a null id, which makes String.replace
            // throw.
            e.printStackTrace();
        }

    }

    private void proData(String s,int position) {
       try {
           // On success, removes the row at position from the shared list and redraws; otherwise
           // shows the server's msg. A reply that cannot be parsed, or one without respCode, ends
           // in the catch with a failure toast.
           RespCodeMsgBean respCodeMsgBean = new Gson().fromJson(s, RespCodeMsgBean.class);
           if (respCodeMsgBean.respCode.equals("000000")){
               Log.e(TAG, "成功了" + respCodeMsgBean.respCode + ":" + respCodeMsgBean.msg);

               // Removing by the index bound in getView relies on the list not having changed
               // since that row was drawn.
               signExcInfos.remove(position);
               myExcepListAdapter.notifyDataSetChanged();
           }else{
               ToastUtils.showShort(context,respCodeMsgBean.msg);
               Log.e(TAG, respCodeMsgBean.respCode+":" + respCodeMsgBean.msg);
           }
       } catch (Exception e) {
           e.printStackTrace();
           ToastUtils.showShort(context, "请求数据失败");
       }
    }


    /**
     * @despriction：签到管理下拉popupwindow
     */
    public class SignMyExcPopupWindow extends PopupWindow {
        /**
         * A popup listing the given adapter's items, with an optional item listener, a fixed width
         * and height, a transparent background and a short scale-in when it is built.
         */
        public TextView tv_pop_1, tv_pop_2;
        private LinearLayout mLlAddDepart, mLlAddPerson;
        private View mPupWindowView;
        private ListView mLvSignPup;
        private Context context;

        public SignMyExcPopupWindow(Activity context, BaseAdapter baseAdapter, AdapterView.OnItemClickListener itemClickListener,
                                    int width, int height) {
            super(context);
            mPupWindowView = LayoutInflater.from(context).inflate(R.layout.sign_myexc_pup_win, null);
            mLvSignPup = (ListView) mPupWindowView.findViewById(R.id.lv_sign_myexc_pup);
            mLvSignPup.setAdapter(baseAdapter);
            // With a null listener the rows get no click handling.
            if (itemClickListener != null) {
                mLvSignPup.setOnItemClickListener(itemClickListener);
            }

            // 设置弹出窗体的View
            this.setContentView(mPupWindowView);
            // 设置弹出窗体的宽
            this.setWidth(width);
            // 设置弹出窗体的高
            this.setHeight(height);

            //设置弹出窗体缩放动画
            ScaleAnimation animation = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // Scales from 10% to full size around the view's own center, with a pivot of 0.5 of
            // its width and height, over 200 ms.
            animation.setDuration(200);
            // The animation starts on the content view at construction time.
            mPupWindowView.startAnimation(animation);

            // 实例化一个全透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            //mPupWindowView添加触屏事件
            mPupWindowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the content view dismisses the popup only while that view is on
                    // screen.
                    if (mPupWindowView.isShown()) {
                        dismiss();
                    }
                }
            });
        }
    }

    /**
     * @despriction：viewHolder内部类
     */
    static class ViewHolder {
        /**
         * Caches a row's child views for getView so recycled rows skip findViewById; each field
         * refers to one view of item_checking_sign_record.
         */
        TextView mName, mTime;
        TextView mQianDaoTime, mQianDaoPlace;
        TextView mQianTuiTime, mQianTuiPlace;
        TextView mSignInWifi;
        TextView mSignOutWifi;
        ImageView mQingjia;
        ImageView mChuChai;
        /**
         * The button whose visibility getView sets at inflation and whose click modifyShowEffect
         * binds to the row's record.
         */
        private Button setNormal;
    }
}

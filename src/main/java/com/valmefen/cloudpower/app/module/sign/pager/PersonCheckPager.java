/*
 * Shows one user's monthly sign-in records as a swipeable calendar and opens a detail screen when
 * a tapped day has a record. The constructor starts a loading animation, requests the current
 * month's records, and builds a ViewFlipper with grids for the previous, current and next month.
 * Records come from a Volley GET request that is queued from a worker thread. The parsed response
 * is passed to the handler, which splits the records into per-day maps and rebuilds the three grid
 * adapters. Arrow clicks and horizontal flings step the month and request its data, and the grids
 * are rebuilt when the slide-in animation ends. The today button rebuilds the calendar around the
 * current date.
 */
package com.valmefen.cloudpower.app.module.sign.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.LoginResponseValueBean;
import com.valmefen.cloudpower.app.bean.SignRecordUserBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.activity.ExcDetailCardActivity;
import com.valmefen.cloudpower.app.module.sign.activity.SignHistoryActivity;
import com.valmefen.cloudpower.app.module.sign.adapter.CalendarGridView;
import com.valmefen.cloudpower.app.module.sign.adapter.CalendarGridViewAdapter;
import com.valmefen.cloudpower.app.module.sign.utils.CalendarUtil;
import com.valmefen.cloudpower.app.module.sign.utils.NumberHelper;
import com.valmefen.cloudpower.app.module.sign.utils.SystemTimeUtil;
import com.valmefen.cloudpower.app.utils.DateUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:考勤记录----个人查看页面
 */
public class PersonCheckPager extends BasePager implements View.OnTouchListener {

    private static final String TAG = PersonCheckPager.class.getSimpleName();
    /**
     * 定义请求成功的消息
     */
    private static final int REQUST_SUCCESS = 1;
    /**
     * 定义请求失败的消息
     */
    private static final int REQUST_FAILED = -1;
    /**
     * 进程对话框消失的消息
     */
    private static final int PROGRESSDIALOG_DISMISS = 2;
    private static final String MESSAGE = "msg";
    // 上次选择的日历
    private Calendar calStartDate = Calendar.getInstance();
    // 当前选择的日历
    private Calendar calSelected = Calendar.getInstance();
    // 今日日期
    private Calendar calToday = Calendar.getInstance();

    public View pagerOneView;
    private ViewFlipper viewFlipper;

    private final static int CAL_LAYOUT_ID = 55;
    /**
     * Zero-based month as used by Calendar.MONTH, where 0 is January. It and the year below are
     * set by updateStartDateForMonth and then stepped by the previous and next methods, which add
     * one when they build the request.
     */
    private int mMonthViewCurrentMonth = 0;
    private int mMonthViewCurrentYear = 0;
    // 要求星期首天为周几
    private int iFirstDayOfWeek = Calendar.MONDAY;

    private GridView firstGridView;
    private GridView currentGridView;
    private GridView lastGridView;

    private CalendarGridViewAdapter firstGridAdapter;
    private CalendarGridViewAdapter currentGridAdapter;
    private CalendarGridViewAdapter lastGridAdapter;
    public int defaultYear = SystemTimeUtil.getSystemTimeYear();
    public int defaultMonth = SystemTimeUtil.getSystemTimeMonth();
    private TextView mTitleCenter, mDayMessage;
    private ImageView mPreMonthImg, mNextMonthImg;
    GestureDetector mGesture = null;
    private RelativeLayout mCalendarMainLayout;
    private Button mTodayBtn;
    /**
     * 标题左边部分的布局
     */
    public View mTitleLeftRl;
    /**
     * Fling limits in the pixel units of MotionEvent coordinates and GestureDetector velocities. A
     * fling counts only if it moves more than 120 horizontally, faster than 200 per second, with
     * at most 250 of vertical drift.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private Context mContext = context;

    private List<SignRecordUserBean.SignsEntity> signInfos = new ArrayList<SignRecordUserBean.SignsEntity>();
    /**
     * Sign record for each day, keyed by the first ten characters of its signIn string.
     * operateData fills it, and the tap handler reads it to find the record for the chosen day.
     */
    private Map<String, SignRecordUserBean.SignsEntity> newSignInfos = new HashMap<>();
    private MainActivity mainActivity;
    private String cid;
    private String uid;
    private SignRecordUserBean signRecordUserBean;
    private String queryUserMouthSignUrl;
    private RequestQueue requestQueue;

    /**
     * 字符串 date 转换为类型Date 型
     */
    private Map<String, Date> signExcDateStrings = new HashMap<String, Date>();
    private Map<String, Date> signNorDateStrings = new HashMap<String, Date>();
    private SignRecordUserBean.SignsEntity selectSignInfoValue;

    /**
     * handle处理message
     */
    public Handler handler = new Handler() {
        // On success it takes the record list from the last parsed response. If that response had
        // no list, signInfos becomes null and the grids keep their earlier marks. Failures are
        // only logged here, because processData has already shown the toast.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REQUST_SUCCESS:
                    Log.d(TAG, "请求数据并解析成功！");
                    if (signRecordUserBean != null) {
                        signInfos = signRecordUserBean.signs;
                        if (signInfos != null) {
                            operateData();
                        }
                    }
                    break;
                case REQUST_FAILED:
                    Log.d(TAG, "解析数据失败！");
                    break;
                default:
                    break;
            }
        }
    };
    private Animation slideLeftIn;
    private Animation slideLeftOut;
    private Animation slideRightIn;
    private Animation slideRightOut;
    private ImageView mLolder;
    private AnimationDrawable mDraw;

    /**
     * mLolder, mTodayBtn and the arrow images are used here but assigned only in initView, so
     * initView must have run before this body. updateStartDateForMonth must come before
     * generateContetView, which reads calStartDate and writes mDayMessage. The data request runs
     * on its own thread while the grids are built, and its result reaches them later through the
     * handler.
     */
    public PersonCheckPager(Context context) {
        super(context);
        Log.e(TAG, "构造器PersonCheckPager()-------------->");
        //启动载入动画
        mLolder.setVisibility(View.VISIBLE);
        mDraw = (AnimationDrawable) mLolder.getDrawable();
        mDraw.start();
        getUserMouthSignRecord();
        updateStartDateForMonth();
        generateContetView(mCalendarMainLayout);

        //加载动画效果
        slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);

        // All four animations share one listener, and its onAnimationEnd acts only for the two
        // slide-in animations.
        slideLeftIn.setAnimationListener(animationListener);
        slideLeftOut.setAnimationListener(animationListener);
        slideRightIn.setAnimationListener(animationListener);
        slideRightOut.setAnimationListener(animationListener);

        //手势探测器
        mGesture = new GestureDetector(context, new GestureListener());
        // 控制今日日期按钮
        mTodayBtn.setOnClickListener(onTodayClickListener);
        // 左右箭头切换月份
        mPreMonthImg.setOnClickListener(onPreMonthClickListener);
        mNextMonthImg.setOnClickListener(onNextMonthClickListener);
    }

    /**
     * 手势探测器的使用
     *
     * @param v     The view the touch event has been dispatched to.
     * @param event The MotionEvent object containing full information about
     *              the event.
     * @return 手势探测器是否处理了该事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each month grid registers this pager as its touch listener. Every touch on a grid
        // therefore goes through the gesture detector, which reports flings and single taps to
        // GestureListener.
        return mGesture.onTouchEvent(event);
    }

    /**
     * 初始化个人查看部分页面
     *
     * @return 个人查看的视图
     */
    @Override
    public View initView() {
        pagerOneView = View.inflate(context, R.layout.pager_sign_record_personcheck, null);
        mTodayBtn = (Button) pagerOneView.findViewById(R.id.today_btn);
        mTodayBtn.setVisibility(View.VISIBLE);
        mDayMessage = (TextView) pagerOneView.findViewById(R.id.day_message);
        mCalendarMainLayout = (RelativeLayout) pagerOneView.findViewById(R.id.calendar_main);
        mPreMonthImg = (ImageView) pagerOneView.findViewById(R.id.left_img);
        mNextMonthImg = (ImageView) pagerOneView.findViewById(R.id.right_img);
        mTitleLeftRl = pagerOneView.findViewById(R.id.title_left_rl);
        TextView tv = (TextView) pagerOneView.findViewById(R.id.title_left_rl_tv);
        tv.setText(R.string.first_page);
        mTitleCenter = (TextView) pagerOneView.findViewById(R.id.tv_center_title);
        // The center title shows the static user name held by MainActivity.
        mTitleCenter.setText(MainActivity.useUserName);
        mLolder = (ImageView) pagerOneView.findViewById(R.id.iv_loading);
        setListener();
        return pagerOneView;
    }

    /**
     * 为组件设置监听事件
     */
    private void setListener() {
        // The pager's context is cast to SignHistoryActivity, so this pager must be hosted by that
        // activity for the back area to close it.
        mTitleLeftRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "个人查看页面的回退键");
                ((SignHistoryActivity) context).finish();
            }
        });
    }

    /**
     * 初始化个人考勤记录页面的数据
     * <p/>
     * 1.获取到登录界面传递过来的数据 用户id 公司id
     */
    private void getUserMouthSignRecord() {
        //1.获取到登录界面传递过来的数据 用户id 公司id
        LoginResponseValueBean loginResponseValue = MainActivity.loginResponseValue;
        // Without login data, cid and uid stay null, and the request below is still sent with
        // those values in its query.
        if (loginResponseValue != null) {
            if (loginResponseValue.user != null) {
                cid = loginResponseValue.user.clFrCompanyid;
                uid = loginResponseValue.user.clId;
            }
        }
        // 判断是否已经有数据了
        if (signRecordUserBean != null) {
            // An earlier parsed bean is reused by posting a success message instead of sending a
            // new request, and the handler then processes its records again.
            Log.e(TAG, "有缓存-------------------------------------");
            handler.sendEmptyMessage(REQUST_SUCCESS);
        } else {
            getDataByUrl(uid, cid, defaultMonth, defaultYear, "user");
        }
    }

    /**
     * 根据URL请求得到数据
     *
     * @param uid      用户的ID
     * @param cid      公司的ID
     * @param month    请求的月份
     * @param year     请求的年份
     * @param userType 用户的类型
     */
    private void getDataByUrl(final String uid, final String cid, final int month, final int year, final String userType) {
        // The thread only builds the request and adds it to the Volley queue. Volley itself
        // performs the network call and delivers the callbacks.
        new Thread() {
            public void run() {
                requestDataByUrl(uid, cid, month, year, userType);
            }
        }.start();
    }

    /**
     * 生成 ContentView视图 ，承载动画的效果
     *
     * @param layout 承载日历的布局
     */
    private void generateContetView(RelativeLayout layout) {
        Log.e(TAG, "generateContetView()--------------->");
        // The flipper gets the fixed id CAL_LAYOUT_ID so that the divider below can be placed with
        // a BELOW rule against it.
        viewFlipper = new ViewFlipper(mContext);
        viewFlipper.setId(CAL_LAYOUT_ID);
        // getCalendarStartDate resets calStartDate to the instant held by calSelected, or to now
        // if calSelected is at epoch zero. The grids are built from that value.
        calStartDate = getCalendarStartDate();
        // 创建各个月份的表格
        CreateGirdView();
        RelativeLayout.LayoutParams params_cal = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The flipper and the 1-pixel divider are added one after the other. The today button
        // relies on this order when it removes exactly two children starting at the flipper.
        layout.addView(viewFlipper, params_cal);
        LinearLayout br = new LinearLayout(mContext);
        RelativeLayout.LayoutParams params_br = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, 1);
        params_br.addRule(RelativeLayout.BELOW, CAL_LAYOUT_ID);

        // 分割线颜色
        br.setBackgroundColor(pagerOneView.getResources().getColor(R.color.calendar_background));
        layout.addView(br, params_br);
    }

    // 创建出上个月、当前月、下个月的GridView表格
    private void CreateGirdView() {
        Log.e(TAG, "CreateGirdView()-------------->");
        // Three separate copies are needed because add() changes the instance it is called on, and
        // using calStartDate directly would shift it. From a start in month M, the grids show M-1,
        // M and M+1.
        Calendar firstCalendar = Calendar.getInstance();
        Calendar currentCalendar = Calendar.getInstance();
        Calendar lastCalendar = Calendar.getInstance();

        firstCalendar.setTime(calStartDate.getTime());
        currentCalendar.setTime(calStartDate.getTime());
        lastCalendar.setTime(calStartDate.getTime());

        // 上个月的表格
        firstGridView = new CalendarGridView(mContext);
        firstCalendar.add(Calendar.MONTH, -1);
        firstGridAdapter = new CalendarGridViewAdapter(mContext, firstCalendar);
        firstGridView.setAdapter(firstGridAdapter);
        firstGridAdapter.notifyDataSetChanged();
        firstGridView.setId(CAL_LAYOUT_ID);
        // 当前月的表格
        currentGridView = new CalendarGridView(mContext);
        currentGridAdapter = new CalendarGridViewAdapter(mContext,
                currentCalendar);
        currentGridView.setAdapter(currentGridAdapter);
        currentGridAdapter.notifyDataSetChanged();
        currentGridView.setId(CAL_LAYOUT_ID);
        // 下个月的表格
        lastGridView = new CalendarGridView(mContext);
        lastCalendar.add(Calendar.MONTH, 1);
        lastGridAdapter = new CalendarGridViewAdapter(mContext, lastCalendar);
        lastGridView.setAdapter(lastGridAdapter);
        lastGridAdapter.notifyDataSetChanged();
        lastGridView.setId(CAL_LAYOUT_ID);

        currentGridView.setOnTouchListener(this);
        firstGridView.setOnTouchListener(this);
        lastGridView.setOnTouchListener(this);

        // Rebuilding replaces any earlier grids. With the child order current, next, previous,
        // showNext from the current grid reaches the next month, and showPrevious wraps around to
        // the previous month.
        if (viewFlipper.getChildCount() != 0) {
            viewFlipper.removeAllViews();
        }
        viewFlipper.addView(currentGridView);
        viewFlipper.addView(lastGridView);
        viewFlipper.addView(firstGridView);

        // The header reads year, a dash, then the one-based month padded to two digits by
        // NumberHelper.
        String s = calStartDate.get(Calendar.YEAR) + "-" + NumberHelper.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1);
        mDayMessage.setText(s);
        //关闭加载动画
        stopAnim();
        mLolder.setVisibility(View.GONE);
    }

    //停止动画
    private void stopAnim() {
        // The Handler is tied to the looper of the calling thread. After 2100 ms it stops the
        // drawable if it is still running, including a run restarted by an arrow click within that
        // window.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDraw.isRunning() == true) {
                    mDraw.stop();
                }
            }
        }, 2100);
    }

    // 切换到上一个月并请求该月的数据
    private void setPrevViewItem() {
        Log.e(TAG, "setPrevViewItem()----------------->");
        // Wraps across the year, so month 0 of year Y becomes month 11 of year Y-1. Setting day 1
        // keeps the result on the first of the chosen month, whatever day calStartDate held
        // before.
        if (mMonthViewCurrentMonth == 0) {
            mMonthViewCurrentMonth = 11;
            mMonthViewCurrentYear = mMonthViewCurrentYear - 1;
        } else {
            mMonthViewCurrentMonth = mMonthViewCurrentMonth - 1;
        }
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
        mDayMessage.setText(mMonthViewCurrentYear + "-" + NumberHelper.LeftPad_Tow_Zero(mMonthViewCurrentMonth + 1));
        Log.e(TAG, "calStartDate-------->" + calStartDate.toString());
        // The request takes a one-based month, hence the +1.
        getDataByUrl(uid, cid, mMonthViewCurrentMonth + 1, mMonthViewCurrentYear, "user");
    }

    // 切换到下一个月并请求该月的数据
    private void setNextViewItem() {
        Log.e(TAG, "setNextViewItem()----------------->");
        // Mirror of setPrevViewItem: month 11 of year Y becomes month 0 of year Y+1, and the
        // header and the request use the one-based month.
        if (mMonthViewCurrentMonth == 11) {
            mMonthViewCurrentMonth = 0;
            mMonthViewCurrentYear = mMonthViewCurrentYear + 1;
        } else {
            mMonthViewCurrentMonth = mMonthViewCurrentMonth + 1;
        }
        calStartDate.set(Calendar.DAY_OF_MONTH, 1);
        calStartDate.set(Calendar.MONTH, mMonthViewCurrentMonth);
        calStartDate.set(Calendar.YEAR, mMonthViewCurrentYear);
        mDayMessage.setText(mMonthViewCurrentYear + "-" + NumberHelper.LeftPad_Tow_Zero(mMonthViewCurrentMonth + 1));
        getDataByUrl(uid, cid, mMonthViewCurrentMonth + 1, mMonthViewCurrentYear, "user");
    }

    // 更新日历为默认
    private void updateStartDateForMonth() {
        Log.e(TAG, "updateStartDateForMonth()----------------->");
        // Moves calStartDate to the first of its month and records that month and year as the
        // current view. It then steps back to the Monday on or before that day.
        calStartDate.set(Calendar.DATE, 1);
        mMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        mMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);
        String s = calStartDate.get(Calendar.YEAR) + "-" + NumberHelper.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1);
        mDayMessage.setText(s);
        // 更新日历为每周第一天
        int iDay = 0;
        // This local value shadows the field of the same name.
        int iFirstDayOfWeek = Calendar.MONDAY;
        int iStartDay = iFirstDayOfWeek;
        if (iStartDay == Calendar.MONDAY) {
            // DAY_OF_WEEK counts Sunday as 1 and Monday as 2. A month starting on Wednesday (4)
            // gives 4-2=2, so the date moves back two days. A month starting on Sunday (1) gives
            // -1, which is replaced by 6 and reaches the Monday before.
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        if (iStartDay == Calendar.SUNDAY) {
            iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            if (iDay < 0) {
                iDay = 6;
            }
        }
        // Adding to DAY_OF_WEEK shifts the date by whole days, crossing into the previous month
        // when needed.
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    // 得到开始的时间
    private Calendar getCalendarStartDate() {
        Log.e(TAG, "getCalendarStartDate()----------------->");
        // calToday is refreshed to the current time, with Monday as the week start, each time the
        // grids are built.
        calToday.setTimeInMillis(System.currentTimeMillis());
        calToday.setFirstDayOfWeek(iFirstDayOfWeek);
        // calSelected starts at the construction time and is changed only by taps and the today
        // button. In every case except epoch zero, the grids therefore start from the selected
        // day's instant.
        if (calSelected.getTimeInMillis() == 0) {
            calStartDate.setTimeInMillis(System.currentTimeMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        } else {
            calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
            calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
        }
        return calStartDate;
    }

    //创建线程请求
    private void requestDataByUrl(final String uid, final String cid, final int month, final int year, String userType) {
        //创建一个requestQueue对象
        requestQueue = VolleyUtil.getRequestQueue(mContext);
        //根据URL请求得到数据
        queryUserMouthSignUrl = "http://www.signapp.example/api/sign/getSigns?cid=" + cid + "&uid=" + uid + "&month=" + month + "&year=" + year + "&type=" + userType;
        // The URL is copied into a final local so the response callback can compare it with the
        // field. A newer request overwrites the field and the older response is then dropped, so a
        // slow answer for a month already left cannot replace the shown month's data.
        final String requestUrl = queryUserMouthSignUrl;
        Log.e(TAG, "queryUserMouthSignUrl=========>" + queryUserMouthSignUrl);
        //创建一个请求
        StringRequest stringRequest = new StringRequest(Request.Method.GET, queryUserMouthSignUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //请求成功后得到的响应
                Log.e("TAG", "response=====" + response);
                //处理数据
                if (requestUrl.equals(queryUserMouthSignUrl)) {
                    processData(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged. The handler gets no message, so the grids keep
                // their earlier data.
                Log.e(TAG, "网络连接异常！！！");
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // JSON Accept and Content-Type headers are sent with the GET, and a new map is
                // built on each call.
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };

        //将一个请求对象添加进请求队列当中
        requestQueue.add(stringRequest);
    }

    /**
     * 处理数据
     *
     * @param response 服务器返回的JSON
     */
    private void processData(String response) {
        try {
            //利用Gson 解析response 中的数据
            Gson gson = new Gson();
            // The parsed bean is stored in the field before its code is checked. A rejected
            // response therefore still replaces the cached bean that getUserMouthSignRecord would
            // reuse.
            signRecordUserBean = gson.fromJson(response, SignRecordUserBean.class);
            //判断数据是否为正常数据
            if (signRecordUserBean.respCode.equals("000000")) {
                Log.e(TAG, "signRecordUserBean.respCode=====" + signRecordUserBean.respCode);
                Log.e(TAG, "signInfos=======>" + signInfos);
                handler.sendEmptyMessage(REQUST_SUCCESS);
            } else {
                // Any code other than the exact string above, including a different success text,
                // takes this failure path.
                Log.e(TAG, "signRecordUserBean.respCode=====" + signRecordUserBean.respCode);
                ToastUtils.showShort(mContext, "请求数据失败");
                handler.sendEmptyMessage(REQUST_FAILED);
            }
        } catch (Exception e) {
            // The catch covers malformed JSON and the null pointers from an empty body, where
            // fromJson yields null, or from a missing respCode.
            e.printStackTrace();
            ToastUtils.showShort(mContext, "请求数据失败");
            handler.sendEmptyMessage(REQUST_FAILED);
        }
    }

    /**
     * 处理数据
     */
    private void operateData() {
        Log.e(TAG, "operateData()------------------------>");
        // The maps are cleared first so that days from the previously shown month do not stay
        // marked.
        newSignInfos.clear();
        signExcDateStrings.clear();
        signNorDateStrings.clear();
        for (int i = 0; i < signInfos.size(); i++) {
            // Each key is the first ten characters of signIn, so every signIn must hold at least
            // ten. A later record with the same key replaces the earlier one in every map.
            newSignInfos.put(signInfos.get(i).signIn.substring(0, 10), signInfos.get(i));
            // errorFlag 0 puts the day into signExcDateStrings and 1 puts it into
            // signNorDateStrings. Any other value is kept only in newSignInfos and marks nothing
            // in the grids.
            if (signInfos.get(i).errorFlag == 0) {
                signExcDateStrings.put(signInfos.get(i).signIn.substring(0, 10), DateUtil.StringToDate(signInfos.get(i).signIn.substring(0, 10)));
            } else if (signInfos.get(i).errorFlag == 1) {
                signNorDateStrings.put(signInfos.get(i).signIn.substring(0, 10), DateUtil.StringToDate(signInfos.get(i).signIn.substring(0, 10)));
            }
        }
        // New adapters replace the ones from CreateGirdView, and all three receive the same start
        // date and the same two date maps.
        firstGridAdapter = new CalendarGridViewAdapter(mContext, calStartDate.getTime(), signExcDateStrings, signNorDateStrings);
        currentGridAdapter = new CalendarGridViewAdapter(mContext, calStartDate.getTime(), signExcDateStrings, signNorDateStrings);
        lastGridAdapter = new CalendarGridViewAdapter(mContext, calStartDate.getTime(), signExcDateStrings, signNorDateStrings);
        firstGridView.setAdapter(firstGridAdapter);
        currentGridView.setAdapter(currentGridAdapter);
        lastGridView.setAdapter(lastGridAdapter);
        firstGridAdapter.notifyDataSetChanged();
        currentGridAdapter.notifyDataSetChanged();
        lastGridAdapter.notifyDataSetChanged();
    }

    /**
     * 通知适配器更新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // The adapters stay null until CreateGirdView has run, hence the checks.
        if (firstGridAdapter != null) {
            firstGridAdapter.notifyDataSetChanged();
        }
        if (currentGridAdapter != null) {
            currentGridAdapter.notifyDataSetChanged();
        }
        if (lastGridAdapter != null) {
            lastGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 左右箭头事件 控制前后月 动画效果
     */
    private View.OnClickListener onPreMonthClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.e(TAG, "onPreMonthClickListener  onClick()----------------->");
            // Right-slide animations are used for the previous month. The loader restarts, then
            // the month state is stepped back and the request sent. The grids themselves are
            // rebuilt when slideRightIn ends.
            viewFlipper.setInAnimation(slideRightIn);
            viewFlipper.setOutAnimation(slideRightOut);
            viewFlipper.showPrevious();
            mLolder.setVisibility(View.VISIBLE);
            mDraw = (AnimationDrawable) mLolder.getDrawable();
            mDraw.start();
            setPrevViewItem();
        }
    };
    private View.OnClickListener onNextMonthClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.e(TAG, "onNextMonthClickListener  onClick()----------------->");
            // Left-slide animations are used for the next month. The grids are rebuilt when
            // slideLeftIn ends, after setNextViewItem has moved calStartDate.
            viewFlipper.setInAnimation(slideLeftIn);
            viewFlipper.setOutAnimation(slideLeftOut);
            viewFlipper.showNext();
            mLolder.setVisibility(View.VISIBLE);
            mDraw = (AnimationDrawable) mLolder.getDrawable();
            mDraw.start();
            setNextViewItem();
        }
    };
    private View.OnClickListener onTodayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            Log.e(TAG, "onTodayClickListener  onClick()--------->");
            // New calendars put both the start and the selection at the current time before
            // updateStartDateForMonth recomputes the start.
            calStartDate = Calendar.getInstance();
            calSelected = Calendar.getInstance();
            updateStartDateForMonth();
            // Removes the flipper and the divider that follows it, both added by
            // generateContetView, before building them again.
            mCalendarMainLayout.removeViews(mCalendarMainLayout.indexOfChild(viewFlipper), 2);
            generateContetView(mCalendarMainLayout);
        }
    };

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * e1 is the down event and e2 the up event. For example, a move from x=400 to x=200 with
         * 10 of vertical drift at speed 900 is 200 > 120 to the left, so the next month is shown.
         * A vertical drift of 300 returns false at once.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            boolean result = false;
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return result;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    viewFlipper.setInAnimation(slideLeftIn);
                    viewFlipper.setOutAnimation(slideLeftOut);
                    viewFlipper.showNext();
                    setNextViewItem();
                    result = true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    viewFlipper.setInAnimation(slideRightIn);
                    viewFlipper.setOutAnimation(slideRightOut);
                    viewFlipper.showPrevious();
                    setPrevViewItem();
                    result = true;
                }
            } catch (Exception e) {
                // nothing
            }
            // Any exception thrown above is swallowed, and the fling is reported as not handled.
            return result;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap point is mapped to an adapter position, and the cell view is found by the id
            // scheme noted below. The cell counts as a date only if it carries a Date tag.
            int pos = currentGridView.pointToPosition((int) e.getX(), (int) e.getY());
            // 日期格子的 id 为位置加上 5000
            LinearLayout txtDay = (LinearLayout) currentGridView.findViewById(pos
                    + 5000);
            if (txtDay != null && txtDay.getTag() != null) {
                Date date = (Date) txtDay.getTag();
                // The same selected Calendar is passed to all three adapters, so the selection
                // mark stays when the user flips months.
                calSelected.setTime(date);
                currentGridAdapter.setSelectedDate(calSelected);
                currentGridAdapter.notifyDataSetChanged();

                firstGridAdapter.setSelectedDate(calSelected);
                firstGridAdapter.notifyDataSetChanged();

                lastGridAdapter.setSelectedDate(calSelected);
                lastGridAdapter.notifyDataSetChanged();
                //显示当前的日期
                String week = CalendarUtil.getWeek(calSelected);
                // This text is built only for the log, from CalendarUtil's day text, lunar day and
                // weekday.
                String calendar = CalendarUtil.getDay(calSelected) + " 农历" + new CalendarUtil(calSelected).getDay() + " " + week;
                Log.e(TAG, "您选择的日期为:" + calendar);
                //根据选择的日期去寻找获取对应的数据
                selectSignInfoValue = newSignInfos.get(CalendarUtil.getDay(calSelected));
                if (selectSignInfoValue != null) {
                    //  打开新页面显示选择的打卡信息
                    Intent excDetailIntent = new Intent(mContext, ExcDetailCardActivity.class);
                    // The record is passed as an Intent extra, which requires SignsEntity to be
                    // Serializable or Parcelable.
                    excDetailIntent.putExtra("signInfo", selectSignInfoValue);
                    mContext.startActivity(excDetailIntent);
                }
            }
            Log.i("TEST", "onSingleTapUp -  pos=" + pos);
            // Returning false leaves the tap unconsumed by this listener.
            return false;
        }
    }

    /**
     * 重写动画监听类
     */
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the two in-animations trigger a rebuild, so each flip rebuilds once.
            // CreateGirdView makes new grids for the months around calStartDate and hides the
            // loader. operateData then re-applies the records held at that moment, which may still
            // be the previous month's if the new response has not arrived.
            if (animation == slideLeftIn || animation == slideRightIn) {
                CreateGirdView();
                if (signInfos != null) {
                    operateData();
                }
            }
        }
    };
}

/*
 * Shows the user's business card in one of seven layouts chosen by a template number, then fills
 * it from card data fetched over the network. onCreate takes the template from the "cardFlag"
 * extra or from MainActivity.loginResponseValue, inflates the matching layout, binds views and
 * starts a GET for the current user's card; onResume sends the same request again, so a first open
 * sends it twice. The response is parsed with Gson into nameCardBean, saved through SPUtils, and a
 * Handler message then copies its fields into the views. Tapping the card toggles the title bar,
 * and the title's right button opens EditNameCardActivity with the loaded card.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.NameCardBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人设置页的“我的名片”界面
 */
public class MyNameCardActivity extends Activity implements View.OnClickListener {
    // 页面title
    public View mTitleLeftRl;
    private TextView mTitleLeftTv;
    //标题（我的名片）
    private TextView mTitleCenter;
    //标题右侧按钮（编辑名片）
    private TextView mTitleRightTv;

    //名片布局
    private LinearLayout mNameCardView;
    //显示二维码图片
    private ImageView m2DimensionCord;
    //显示用户姓名的文本
    private TextView mTvName;
    //显示用户职位的文本
    private TextView mTvPos;
    //显示用户所属公司的文本
    private TextView mTvCom;
    //显示用户所属手机号的文本
    private TextView mTvPhone;
    //显示用户邮箱的文本
    private TextView mTvMail;
    //显示用户所属公司地址的文本
    private TextView mTvAddress;
    //网址
    private TextView mTvWebUrl;
    /**
     * Set on each request from VolleyUtil.getRequestQueue; queryUrl holds the last URL built.
     */
    private RequestQueue requestQueue;
    private String queryUrl;
    private MainActivity mainActivity;
    //名片全屏标志(0：未全屏   1：为全屏)
    private int wholeScreenFlag = 0;
    //获取名片横幅标题
    private RelativeLayout myCardTitle;
    //获取全屏布局
    private LinearLayout wholeCard;

    //加载图片工具类
    private ImageLoaderUtil imageLoaderUtil;
    //名片bean类
    private NameCardBean nameCardBean;
    // 模板标志
    private int flag;
    // 公司logo
    private  ImageView mComLogo;
    // 公司中文简称
    private TextView mComShortName;
    // 公司拼音简称
    private TextView mComPyName;

    //用户Id
    private String uid;
    /**
     * Set only by setData, so it is null until the first successful response arrives.
     */
    private NameCardBean.CardEntity nameCardInfo;

    private static final String TAG = MyNameCardActivity.class.getSimpleName();
    public final static int OPERATE_SUCCESS = 1;
    public final static int OPERATE_FAILED = -1;


    /**
     * Bound to the main thread, where the views are touched; a failure only logs and leaves the
     * layout's placeholder content.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OPERATE_FAILED:
                    Log.e(TAG, "数据请求失败");
                    break;
                // 网络请求成功后进行数据处理
                case OPERATE_SUCCESS:
                    Log.e(TAG, "数据请求成功");
                    // processData assigns nameCardBean before sending OPERATE_SUCCESS, so this
                    // check only guards a missing bean.
                    if (nameCardBean != null) {
                        Log.e(TAG, "msg=====================" + nameCardBean.msg);

                        setData();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void setData() {
         // If the response has no card object, no view is filled.
         nameCardInfo = nameCardBean.card;
        if (nameCardInfo != null) {

            // 设置二维码的路径
            imageLoaderUtil.displayImage("http://app-backend.example/" + nameCardInfo.cardUrl, m2DimensionCord);
            Log.e(TAG, "StringUrl.baseUrl+nameCardInfo.cardUrl+++++++http://app-backend.example/" + nameCardInfo.cardUrl);
            if (MainActivity.loginResponseValue != null) {
                imageLoaderUtil.displayImage("http://app-backend.example/" + MainActivity.loginResponseValue.company.logo, mComLogo);
            }
            // 设置动态卡片
            mTvName.setText(nameCardInfo.name);
            mTvPos.setText(nameCardInfo.position);
            mTvCom.setText(nameCardInfo.comName);
            mTvPhone.setText(nameCardInfo.mobile);
            mTvMail.setText(nameCardInfo.email);
            //名片的地址如果为空的话，该选项不显示，即好看些
            if (TextUtils.isEmpty(nameCardInfo.comAddress)) {
                mTvAddress.setVisibility(View.GONE);
            }
            mTvAddress.setText(nameCardInfo.comAddress);

            mComShortName.setText(nameCardInfo.companyShortName);
            mComPyName.setText(nameCardInfo.companyPinyin);
            //名片的URL如果为空的话，该选项不显示，即好看些
            if(TextUtils.isEmpty(nameCardInfo.url)){
                mTvWebUrl.setVisibility(View.GONE);
            }
            mTvWebUrl.setText(nameCardInfo.url);


            flag = nameCardInfo.templateNo;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With reviseFlag "pada" and a "cardFlag" extra, that string is parsed as the template and
        // written back into the shared login response so later opens use it. Otherwise the login
        // value is used, or 0 when there is no login response. Example: cardFlag "3" gives flag 3,
        // which inflates business_card3.
        String reviseFlag = getIntent().getStringExtra("reviseFlag");//标记我的名片界面标志
        if("pada".equals(reviseFlag)) {
            if (getIntent().getStringExtra("cardFlag")==null){
                // 根据服务器拿到模板值
                flag = MainActivity.loginResponseValue != null ? MainActivity.loginResponseValue.card.templateNo : 0;
            }else {
                // 根据传入的模板值
                flag = Integer.parseInt(getIntent().getStringExtra("cardFlag"));
                MainActivity.loginResponseValue.card.templateNo = flag;
            }
        }else {
            if (MainActivity.loginResponseValue != null) {
                // 根据服务器拿到模板值
                flag = MainActivity.loginResponseValue.card.templateNo;
            }else {
                flag = 0;
            }
        }
        // Templates 0 to 6 each have their own layout; any other value, e.g. 7 or -1, falls back
        // to business_card0.
        if (flag == 0) {
            setContentView(R.layout.business_card0);
        } else if (1 == flag) {
            setContentView(R.layout.business_card1);
        } else if (2 == flag) {
            setContentView(R.layout.business_card2);
        } else if (3 == flag) {
            setContentView(R.layout.business_card3);
        } else if (4 == flag) {
            setContentView(R.layout.business_card4);
        } else if (5 == flag) {
            setContentView(R.layout.business_card5);
        } else if (6 == flag) {
            setContentView(R.layout.business_card6);
        }else {
            setContentView(R.layout.business_card0);
        }

        // initView must run before getData because it sets uid, which getData passes on;
        // setContentView must come before initView so the ids can be found.
        initView();
        getData(uid);
        setListener();
    }

    /**
     * 初始化View
     */
    private void initView() {
        if (MainActivity.userInfo != null){
            uid = MainActivity.userInfo.clId;
        }
        imageLoaderUtil = new ImageLoaderUtil();
        //名片界面的标头
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleLeftTv = (TextView) findViewById(R.id.title_left_rl_tv);
        mTitleLeftTv.setText(R.string.str_person_set);
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText(R.string.str_my_namecard);
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        // The right-hand title text is shown only on this screen and becomes the edit button.
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setText("编辑");


        //  实例化名片布局
        mNameCardView = (LinearLayout) findViewById(R.id.ll_name_card_view);
        // 实例化名片上的二维码图片
        m2DimensionCord = (ImageView) findViewById(R.id.iv_name_card);
        // 实例化名片上的用户名字文本
        mTvName = (TextView) findViewById(R.id.tv_name_card_name);
        // 实例化名片上的用户职位文本
        mTvPos = (TextView) findViewById(R.id.tv_name_card_pos);
        // 实例化名片上的公司文本
        mTvCom = (TextView) findViewById(R.id.tv_name_card_com);
        // 实例化名片上的手机号文本
        mTvPhone = (TextView) findViewById(R.id.tv_name_card_phone);
        // 实例化名片上的邮箱文本
        mTvMail = (TextView) findViewById(R.id.tv_name_card_mail);
        // 实例化名片上的公司地址文本
        mTvAddress = (TextView) findViewById(R.id.tv_name_card_address);
        //获取名片视图
        wholeCard  = (LinearLayout) findViewById(R.id.ll_name_card_view);
        //获取名片横幅标题
        myCardTitle = (RelativeLayout) findViewById(R.id.mycard_include);
        //网址
        mTvWebUrl = (TextView) findViewById(R.id.tv_web_name_card);

        // 实例化名片上的公司logo
        mComLogo  = (ImageView) findViewById(R.id.iv_comlogo);
        // 实例化名片上的公司中文简称
        mComShortName  = (TextView) findViewById(R.id.tv_comshortname);
        // 实例化名片上的公司拼音简称
        mComPyName  = (TextView) findViewById(R.id.tv_pyname);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
        wholeCard.setOnClickListener(this);
    }



    /**
     * 向网络服务器请求企业名片
     *
     */
    private void getData(final String uid) {
        // The thread only builds the request and adds it to the queue; the reply arrives through
        // the listeners below.
        new Thread() {
            @Override
            public void run() {
                reqDataByUrl(uid);
            }
        }.start();
    }

    /**
     * 向网络服务器请求名片信息
     */
    private void reqDataByUrl(final String uid) {
        requestQueue = VolleyUtil.getRequestQueue(this);
        queryUrl = "http://app-backend.example/api/user/getCard?uid=" + uid;
        Log.e(TAG, "queryUrl=========>" + queryUrl);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, queryUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "网络连接异常！！！");
            }
        }) {
            // Adds JSON Accept and Content-Type headers to the GET.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };

        requestQueue.add(stringRequest);
    }


    /**
     * 解析服务器返回数据
     *
     */
    private void processData(String response) {
        try {
            // Any exception from parsing or from the respCode check is printed, and no message is
            // sent.
            nameCardBean = new Gson().fromJson(response, NameCardBean.class);
            // "000000" marks success; the bean is saved under "nameCardBean" before the UI update
            // is posted.
            if(nameCardBean.respCode.equals("000000")){
                Log.e(TAG, "auditStatisticsBean.respCode=====" + nameCardBean.respCode);
                SPUtils.saveObject(this, "nameCardBean",nameCardBean);
                handler.sendEmptyMessage(OPERATE_SUCCESS);
            }else {
                Log.e(TAG, "auditStatisticsBean.respCode=====" + nameCardBean.respCode);
                handler.sendEmptyMessage(OPERATE_FAILED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                this.finish();
                break;

            case R.id.title_right_tv:
            Intent intent = new Intent(MyNameCardActivity.this, EditNameCardActivity.class);
            // Passes the card loaded so far, or null before the first response; this screen then
            // finishes, so leaving the editor does not return here.
            intent.putExtra("nameCard",nameCardInfo);
            startActivity(intent);
            this.finish();
            break;
            case R.id.ll_name_card_view:
                // Toggles the title bar: flag 0 hides it and sets 1; flag 1 shows it and sets 0.
                if(wholeScreenFlag == 0){
                    myCardTitle.setVisibility(View.GONE);
                    wholeScreenFlag = 1;
                }else {
                    myCardTitle.setVisibility(View.VISIBLE);
                    wholeScreenFlag = 0;
                }break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the card whenever the screen becomes visible, so changes made elsewhere are
        // shown on return.
        getData(uid);
    }

    //二维码是全屏和非全屏切换的时候做一个动画，好看点
    private void setAnimation(LinearLayout view) {

        // Scales from 1x to 1.2x on both axes around the view's centre (pivots 0.5 relative to
        // itself) over 200 ms; setAnimation attaches it to the view without starting it at once.
        ScaleAnimation sc = new ScaleAnimation(1, 1.2f, 1, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        sc.setDuration(200);
        view.setAnimation(sc);
    }
}

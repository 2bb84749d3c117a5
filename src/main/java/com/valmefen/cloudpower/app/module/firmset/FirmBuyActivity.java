/*
 * Lets a company buy more user seats and a longer term. The user enters extra users and picks a
 * term in months, and the screen shows the total price and the new end date. A tap on the pay row
 * starts payment. The extras unitPrice, endTime and comMaxusers, read in initData, feed every
 * later calculation, so initView must run first to give initData its text views. Payment takes two
 * server calls: FirmBuy gets a charge and hands it to the Ping++ SDK, whose result returns through
 * onActivityResult; on success notifyServer reports the user count and end date, and showDialog
 * confirms and closes the screen.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valmefen.cloudpower.app.module.audit.view.WheelMain;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.firmset.view.WheelView;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;
import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买双创云OA
 */
public class FirmBuyActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FirmBuyActivity";
    private LinearLayout ll_back, rl_content_wheelview;
    private TextView title_center_tv, title_right_tv;
    private RelativeLayout rl_addUsers, rl_deadline, rl_deadTime, aliPay;
    private TextView tv_addUsers, tv_deadline, tv_deadTime, price, mustPay;
    private WheelMain wheelMain;
    /**
     * Total users after purchase, meaning the entered number plus maxUsers. It stays null until
     * the users dialog is confirmed, and a price is computed only once both i and iy are set.
     */
    private Integer i;//用户数量的输入整数
    private int maxUsers;//之前已有用户人数
    /**
     * Term in months parsed from the wheel label, e.g. 6 from "6个月". It stays null until the term
     * dialog is confirmed.
     */
    private Integer iy;//使用期限整数
    /**
     * Index last reported by the wheel listener; it is passed back to the wheel when the term
     * dialog opens again.
     */
    private int selected = 0;
    private ProgressDialog pd;//正在给服务器发送消息进度框
    //收费标准滑动框
    private static final String[] MONTHS = {"1个月", "3个月", "6个月", "9个月", "12个月", "36个月"};
    //滑动选框的月份部分
    private String itemSelect = "1个月";
    //每个人的每月价格
    private double de;
    /**
     * Pattern with two decimals, used to round the price before it is parsed back to a double for
     * display.
     */
    private DecimalFormat myformat;
    /**
     * Sent as the payment reason (the item description) in FirmBuy.
     */
    private static final String CHANNEL_ALIPAY = "购买双创云OA";
    /**
     * Read from MainActivity's static field once, when this activity object is created.
     */
    private String companyId = MainActivity.clFrCompanyid;//公司Id
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//格式化日期的formatter
    /**
     * Current end date from the intent, in yyyy-MM-dd form. New end dates are always computed from
     * this value rather than from the text view, so choosing a term several times does not stack
     * the months.
     */
    private String endTime;//界面上截至日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_buy);
        PingppLog.DEBUG = true;// 设置是否显示 log
        initView();
        initData();
    }

    /**
     * 数据的初始化和展示
     */
    private void initData() {
        Intent intent = getIntent();
        myformat = new DecimalFormat("00.00");
        // Defaults to 0 when the extra is missing, in which case every computed price is 0.
        de = intent.getDoubleExtra("unitPrice", 0);
        price.setText("每人每月" + de + "元");
        Log.e(TAG, "de++++++++++++++" + de);
        endTime = intent.getStringExtra("endTime");
        tv_deadTime.setText(endTime);

        // Existing seat count. It is added to each entered number so that i holds the total.
        maxUsers = intent.getIntExtra("comMaxusers", 0);
    }

    private void initView() {
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("联系购买");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setText("完成");
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setOnClickListener(this);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        rl_addUsers = (RelativeLayout) findViewById(R.id.rl_add_users_firmbuy);
        rl_addUsers.setOnClickListener(this);
        tv_addUsers = (TextView) findViewById(R.id.et_add_users_firmbuy);
        rl_deadline = (RelativeLayout) findViewById(R.id.rl_deadline_firmbuy);
        rl_deadline.setOnClickListener(this);
        tv_deadline = (TextView) findViewById(R.id.tv_deadline_firmbuy);
        rl_deadTime = (RelativeLayout) findViewById(R.id.rl_deadline_time_firmbuy);
        tv_deadTime = (TextView) findViewById(R.id.tv_deadline_time_firmbuy);
        price = (TextView) findViewById(R.id.tv_price_firmbuy);
        mustPay = (TextView) findViewById(R.id.tv_must_pay_firmbuy);
        aliPay = (RelativeLayout) findViewById(R.id.rl_alipay_firmbuy);
        aliPay.setOnClickListener(this);
        rl_content_wheelview = (LinearLayout) findViewById(R.id.rl_content_wheelview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_users_firmbuy:
                /**
                 * 输入框
                 */
                View view = View.inflate(FirmBuyActivity.this, R.layout.dialog_adduser, null);
                final EditText usersNum = (EditText) view.findViewById(R.id.dialog_usernum);
                //确认用户数量
                new AlertDialog.Builder(FirmBuyActivity.this)
                        .setTitle("输入用户数量")
                        .setView(view)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (TextUtils.isEmpty(usersNum.getText().toString()) ||
                                        usersNum.getText().toString().equals("点击输入用户数量")) {
                                    ToastUtils.showShort(FirmBuyActivity.this, "请输入用户数量后确认");
                                } else {
                                    //在原有的上面追加，判断总数超不超过1万人
                                    i = Integer.parseInt(usersNum.getText().toString())
                                            //现有人数+之前人数=总的用户数，不超过1万人
                                            + maxUsers;
                                    if (i > 10000) {
                                        tv_addUsers.setText("10000");
                                        ToastUtils.showShort(FirmBuyActivity.this, "最大可输入10000人");
                                        i = maxUsers + 10000;
                                    } else {
                                        tv_addUsers.setText(usersNum.getText());
                                    }
                                    // Price is users × monthly unit price × months, rounded
                                    // through myformat. For example, 5 users at 10.0 for 3 months
                                    // gives 150.0, formatted "150.00" and shown as "150.0元". It is
                                    // set only if a term has already been confirmed.
                                    Log.e(TAG, "i+++++++++++++++++++++++++++++++++++" + String.valueOf(i));
                                    //算钱（用户数量 * 每个人每月钱 * 月份）
                                    if (i != null && iy != null)
                                        mustPay.setText(Double.parseDouble(myformat.format(i*de*iy)) + "元");
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.rl_deadline_firmbuy:
                // Shows the remembered choice, "1个月" at first, before the wheel opens, so
                // confirming without scrolling still parses a valid term.
                tv_deadline.setText(itemSelect);

                final View outerView = LayoutInflater.from(this).inflate(
                        R.layout.wheel_view, null);
                final WheelView wv = (WheelView) outerView
                        .findViewById(R.id.wheel_view_wv);
                wv.setOffset(1);
                wv.setItems(Arrays.asList(MONTHS));
                wv.setSeletion(selected - 1);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex
                                + ", item: " + item);
                        // Kept in fields so the next opening of the dialog shows the same choice
                        // in tv_deadline and passes it back to the wheel.
                        selected = selectedIndex;
                        itemSelect = item;
                        tv_deadline.setText(item);
                    }
                });
                new AlertDialog.Builder(this).setTitle("选择使用期限")
                        .setView(outerView)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Labels run from "1个月" (3 characters) to "36个月" (4 characters).
                                // Padding the short ones with a space puts the number in the first
                                // two characters: " 1" trims to 1, while "12" stays 12.
                                String s = tv_deadline.getText().toString();
                                //一位数的月份要在之前加一个空格
                                if (s.length() == 3) {
                                    s = " " + tv_deadline.getText().toString();
                                } else {
                                    s = tv_deadline.getText().toString();
                                }

                                iy = Integer.parseInt(s.substring(0, 2).trim());

                                //算钱（用户数量 * 每个人每月钱 * 月份）
                                if (i != null && iy != null)
                                    mustPay.setText(Double.parseDouble(myformat.format(i*de*iy)) + "元");
                                // New end date is the stored endTime plus iy months, computed by
                                // getLateDate.
                                tv_deadTime.setText(getLateDate(endTime, iy));
                            }
                        }).show();
                break;
            case R.id.rl_alipay_firmbuy:
                /**
                 * 发送支付信息并获取凭证(金额，商品描述)
                 */
                String amountText = mustPay.getText().toString();
                // Drops the trailing "元" so that only the number, e.g. "150.0", is sent as the
                // amount.
                amountText = amountText.substring(0, amountText.length() - 1);
                if(!amountText.equals("")) {
                    // Skips the request when nothing is left once the unit is removed.
                    FirmBuy(amountText, CHANNEL_ALIPAY);
                }
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * 支付需要的后台参数amount:支付金额,reason:商品描述
     */
    private void FirmBuy(String amount, String reason) {
        // Posts amount and reason as a JSON body. The response's "charge" string goes unchanged to
        // Pingpp.createPayment, whose outcome comes back to onActivityResult under
        // Pingpp.REQUEST_CODE_PAYMENT.
        try {
            RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("amount", amount);
            params.put("reason", reason);

            //创建出请求对象
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "http://www.office-app.example/api/app/pay",
                    params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject resp) {
                            Log.e(TAG, "resp++++++++++++" + resp);
                            try {
                                String data = resp.getString("charge");
                                //调用ping++ SDK
                                Pingpp.createPayment(FirmBuyActivity.this, data);
                                Log.e(TAG, "charge++++++++++++++" + resp.getString("charge"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request only prints a line; no message appears on screen.
                            System.out.println("request failed!");
                        }
                    });

            //请求队列里面添加请求
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理 Ping++ 返回的支付结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        aliPay.setOnClickListener(this);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // pay_result is checked against success, fail, cancel and invalid. Any other
                // value, or a resultCode other than RESULT_OK, leaves the screen unchanged.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    //支付成功,给我们自己服务器发送结果通知
                    ToastUtils.showShort(this, "支付成功！");
                    //给我们后台发送
                    pd = new ProgressDialog(this);
                    pd.setMessage("正在向服务器发送报告");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                    notifyServer();
                } else if (result.equals("fail")) {
                    ToastUtils.showShort(this, "支付失败！");
                } else if (result.equals("cancel")) {
                    ToastUtils.showShort(this, "用户取消！");
                } else if (result.equals("invalid")) {
                    ToastUtils.showShort(this, "支付插件未安装！");
                }
            }
        }
    }

    /**
     * 支付成功，给服务器发送消息
     */
    private void notifyServer() {
        // A one-element array lets the anonymous listener write the result through a final local.
        final String[] result = new String[1];
        try {
            RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("companyid", companyId);
            // usercount is the total i as text, and enddate is the end date shown on screen with
            // midnight appended.
            params.put("usercount", "" + i);
            params.put("enddate", tv_deadTime.getText() + " 00:00:00");

            //创建出请求对象
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST,
                    "http://www.office-app.example/api/app/deal",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject resp) {
                            try {
                                result[0] = resp.getString("result");
                                // "000000" marks success, which opens the confirmation dialog. Any
                                // other code only shows a toast and leaves the screen open.
                                if (result[0].equals("000000")) {
                                    //购买完成
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }

                                    //弹出确认的购买
                                    //弹出加载新的对话框界面
                                    showDialog();
                                    ToastUtils.showShort(FirmBuyActivity.this, "购买完成");
                                } else {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    ToastUtils.showShort(FirmBuyActivity.this, "购买失败，是否退款？");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("request failed!");
                        }
                    });
            //请求队列里面添加请求
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns sDate moved forward by iMonths months as yyyy-MM-dd. If sDate is null or does not
     * split into three numeric parts, the exception is caught and an empty string is returned.
     */
    public static String getLateDate(String sDate, int iMonths) {
        String sLateDate = "";
        int iYear = 0;
        int iMonth = 0;
        int iDay = 0;
        String time = sDate;
        Calendar calendar = java.util.Calendar.getInstance();
        try {
            String[] arrDate = time.split("-");
            iYear = Integer.valueOf(arrDate[0]);
            iMonth = Integer.valueOf(arrDate[1]);
            iDay = Integer.valueOf(arrDate[2]);
            // Calendar 的月份从 0 开始，这里直接传入已经多加了一个月
            calendar.set(iYear, iMonth, iDay);
            // Passing the 1-based month straight into Calendar's 0-based month field already moves
            // one month ahead, so only iMonths - 1 more are added. For example, month 1 with
            // iMonths 3 sets month index 1 (the second month), then adds 2, giving the fourth
            // month. With the default lenient Calendar, a day past the end of the target month
            // rolls over into the next one.
            calendar.add(Calendar.MONTH, iMonths - 1);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            date = calendar.getTime();
            sLateDate = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sLateDate;
    }

    /**
     * 获取两个日期相隔的月份数
     *
     * @param date1 小日期
     * @param date2 大日期
     * @return 相隔的月份数
     * @throws ParseException
     */
    public int monthSpace(String date1, String date2) throws ParseException {
        // Uses only the month-of-year field of each parsed date: March and May give 2, and a
        // difference of zero is reported as 1. The result is negative when date2's month falls
        // earlier in the year, and a string not in yyyy-MM-dd form throws ParseException.
        Calendar bef = Calendar.getInstance();
        Calendar aft = Calendar.getInstance();
        bef.setTime(sdf.parse(date1));
        aft.setTime(sdf.parse(date2));
        int result = aft.get(Calendar.MONTH) - bef.get(Calendar.MONTH);
        if (result == 0) {
            result = 1;
        }
        return result;
    }


    /**
     * 加载最后购买的显示对话框
     */
    private void showDialog() {
        //购买人数
        //截至时间
        View view = View.inflate(this, R.layout.dialog_afterbuy, null);
        // Called after the server confirms the purchase. It shows the total users i and recomputes
        // the end date from endTime and iy. The dialog cannot be cancelled, so it closes only
        // through its button, which finishes the activity.
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_aferbuy_content);
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.ll_aferbuy_content2);
        TextView dialog1 = (TextView) view.findViewById(R.id.tv_afterbuy_dialog1);
        TextView dialog2 = (TextView) view.findViewById(R.id.tv_afterbuy_dialog2);
        TextView item1 = (TextView) view.findViewById(R.id.tv_dialog1_desc);
        TextView item2 = (TextView) view.findViewById(R.id.tv_dialog2_desc);

        dialog1.setText("购买后用户量:");
        dialog2.setText("购买后截止日期:");
        item1.setText(i + "人");
        item2.setText(getLateDate(endTime, iy));
        new AlertDialog.Builder(this)
                .setView(view).setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //销毁此界面
                        finish();
                    }
                }).show();
    }
}

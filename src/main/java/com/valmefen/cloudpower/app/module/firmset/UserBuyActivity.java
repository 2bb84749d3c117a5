/*
 * Lets a company buy more user seats. initData shows the unit price, end date and current user cap
 * passed in by the starting intent. Tapping the add-users row opens a dialog; the count entered
 * there is capped at 10000, then multiplied by the unit price and by the months left until the end
 * date to give the amount due. Tapping the payment row posts that amount, hands the returned
 * charge to Ping++, and onActivityResult reads the outcome. On success, notifyServer reports the
 * company id and added count, then a summary dialog closes the activity, with the fields i, iy and
 * de carrying values between these steps.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;
import com.pingplusplus.android.Pingpp;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBuyActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ll_back;
    private TextView title_center_tv;
    private ImageView title_left_rl_back;
    private RelativeLayout rl_addUser,aliPay;
    private TextView tv_addUser,tv_usersNow,tv_usersAfterBuy,title_right_tv,tv_deadTime,price,mustPay;
    private String endTime;
    /**
     * Read once when the activity object is built, from a static on MainActivity, so later changes
     * to that static are not seen here.
     */
    private String companyId = MainActivity.clFrCompanyid;
    /**
     * Current user cap passed in as comMaxusers; it defaults to 0 when the extra is absent.
     */
    private int userCount;
    private static final String TAG = "UserBuyActivity";
    /**
     * i is the number of users to add (at most 10000) and iy the whole months from today to
     * endTime; both stay null until the add-users dialog is confirmed, and notifyServer and
     * showDialog read i afterwards.
     */
    private Integer i,iy;
    private ProgressDialog pd;
    /**
     * Unit price per user per month, rounded to two decimals through myformat.
     */
    private double de;
    /**
     * Shared by the dialog handler, to format today, and by monthSpace, to parse, so endTime must
     * arrive in yyyy-MM-dd form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private DecimalFormat myformat;
    /**
     * Sent as the payment reason text, not as a channel identifier.
     */
    private static final String CHANNEL_ALIPAY = "增加双创云OA用户";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userbuy);
        // Views must be looked up before initData writes into them, and listeners are attached
        // last.
        initView();
        initData();
        setListener();
    }
    private void initView(){
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("购买用户");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setText("完成");
        title_right_tv.setVisibility(View.VISIBLE);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);

        rl_addUser = (RelativeLayout) findViewById(R.id.rl_add_users_userbuy);
        tv_addUser = (TextView) findViewById(R.id.tv_add_users_userbuy);
        tv_usersNow = (TextView) findViewById(R.id.tv_users_now_userbuy);
        tv_usersAfterBuy = (TextView) findViewById(R.id.tv_users_afterbuy_userbuy);
        tv_deadTime = (TextView) findViewById(R.id.tv_deadline_time_userbuy);
        price = (TextView) findViewById(R.id.tv_price_userbuy);
        mustPay = (TextView) findViewById(R.id.tv_must_pay_userbuy);
        aliPay = (RelativeLayout) findViewById(R.id.rl_alipay_userbuy);
    }
    private void initData(){
        Intent intent = getIntent();
        myformat = new DecimalFormat("00.00");
        double d = intent.getDoubleExtra("unitPrice",0);
        // Rounds the price through a two-decimal string: 9.999 formats as "10.00" and parses back
        // to 10.0, while 5.5 becomes "05.50" and then 5.5.
        de = Double.parseDouble(myformat.format(d));
        price.setText("每人每月"+de+"元");
        endTime = intent.getStringExtra("endTime");
        tv_deadTime.setText(endTime);
        userCount = intent.getIntExtra("comMaxusers",0);
        tv_usersNow.setText(""+userCount);
        // Both counts start equal; the after-purchase count changes only once a number is
        // confirmed in the add-users dialog.
        tv_usersAfterBuy.setText(""+userCount);
    }
    private void setListener(){
        title_right_tv.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        rl_addUser.setOnClickListener(this);
        aliPay.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_add_users_userbuy:
                View view1 = View.inflate(this,R.layout.dialog_adduser,null);
                final EditText usersNum = (EditText) view1.findViewById(R.id.dialog_usernum);
                new AlertDialog.Builder(this)
                        .setTitle("输入用户数量")
                        .setView(view1)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(TextUtils.isEmpty(usersNum.getText().toString())){
                                    ToastUtils.showShort(UserBuyActivity.this,"请输入用户数量后确认");
                                }else {
                                    i = Integer.parseInt(usersNum.getText().toString());
                                    // Inputs above 10000 are clamped, so entering 25000 stores i
                                    // as 10000 and shows the current count plus 10000.
                                    if(i > 10000){
                                        i = 10000;
                                        tv_addUser.setText("10000");
                                        tv_usersAfterBuy.setText(""+(userCount+10000));
                                        ToastUtils.showShort(UserBuyActivity.this,"最大可输入10000人");
                                    }else{
                                        tv_addUser.setText(usersNum.getText());
                                        tv_usersAfterBuy.setText(""+(userCount + Integer.parseInt(usersNum.getText().toString())));
                                    }
                                    Date d = new Date();
                                    String date1 = sdf.format(d);
                                    try {
                                        // monthSpace compares year and month only; if parsing
                                        // throws, iy keeps whatever value it already had.
                                        iy = monthSpace(date1,endTime);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    Log.e(TAG, "i+++++++++++++++++++++++++++++++++++" + String.valueOf(i));
                                    if(i != null && iy != null){
                                        // The total is count × unit price × months, rounded via
                                        // myformat: 10 users at 12.5 for 27 months gives 3375.0,
                                        // shown as "3375.0元".
                                        mustPay.setText(Double.parseDouble(myformat.format(i*de*iy))+"元");

                                    }
                                }
                            }
                        })
                        .setNegativeButton("取消",null)
                        .show();
                break;
            case R.id.rl_alipay_userbuy:
                // Drops the trailing unit character that the add-users dialog appends, so
                // "3375.0元" yields "3375.0" as the amount.
                String amountText = mustPay.getText().toString().substring(0,mustPay.getText().toString().length()-1);
                // An empty amount sends no payment request.
                if(!amountText.equals("")){
                    userBuy(amountText, CHANNEL_ALIPAY);
                }
                break;

        }
    }
    /**
     * Posts amount and reason as JSON; the reply's charge string goes to Pingpp.createPayment,
     * whose outcome returns through onActivityResult. A failed request only prints a line to
     * standard output, so the user sees no message.
     */
    private void userBuy(String amount, String reason){
        try{
            RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("amount",amount);
            params.put("reason",reason);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.cloudoffice.example/api/app/pay", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject resp) {

                            try {
                                String data = resp.getString("charge");
                                Pingpp.createPayment(UserBuyActivity.this, data);
                                Log.e(TAG,"charge++++++++++++++" + resp.getString("charge"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                }
            });
            requestQueue.add(jsonObjectRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            aliPay.setOnClickListener(this);
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if(result.equals("success")){
                    ToastUtils.showShort(UserBuyActivity.this, "支付成功！");
                    // The progress dialog ignores outside touches and is dismissed when
                    // notifyServer's reply is parsed.
                    pd =new ProgressDialog(this);
                    pd.setMessage("正在向服务器发送报告");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                    notifyServer();
                }else if(result.equals("fail")){
                    ToastUtils.showShort(UserBuyActivity.this, "支付失败！");
                }else if(result.equals("cancel")){
                    ToastUtils.showShort(UserBuyActivity.this, "用户取消！");
                }else if(result.equals("invalid")){
                    ToastUtils.showShort(UserBuyActivity.this, "支付插件未安装！");
                }
            }
        }
    }
    //收到成功购买通知时，通知服务器
    private void notifyServer(){
        // A one-element array lets the anonymous listener store the reply value, since captured
        // locals must be effectively final.
        final String[] result = new String[1];
        try{
            RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            params.put("companyid",companyId);
            // Sends the added-user count as a string, the value fixed in the add-users dialog
            // before paying.
            params.put("usercount",""+i);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "http://www.cloudoffice.example/api/app/deal", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject resp) {

                            try {
                                result[0] = resp.getString("result");
                                // Result code 000000 marks success and opens the summary dialog;
                                // any other code only shows a toast, and both paths close the
                                // progress dialog first.
                                if(result[0].equals("000000")){
                                    if (pd.isShowing()){
                                        pd.dismiss();
                                    }
                                    showDialog();
                                    ToastUtils.showShort(UserBuyActivity.this, "购买完成");
                                }else{
                                    if (pd.isShowing()){
                                        pd.dismiss();
                                    }
                                    ToastUtils.showShort(UserBuyActivity.this, "购买失败，是否退款？");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                }
            });
            requestQueue.add(jsonObjectRequest);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Counts months between two yyyy-MM-dd dates from the year and month fields alone: an end date
     * two years and three months later gives 2*12+3 = 27, and the day of month never changes the
     * result. A date2 earlier than date1 yields a negative number.
     */
    public int monthSpace(String date1, String date2) throws ParseException {
        int result = 0;
        Calendar bef = Calendar.getInstance();
        Calendar aft = Calendar.getInstance();
        bef.setTime(sdf.parse(date1));
        aft.setTime(sdf.parse(date2));
        int years = aft.get(Calendar.YEAR)-bef.get(Calendar.YEAR);
        int months = aft.get(Calendar.MONTH)-bef.get(Calendar.MONTH);
        result = years*12+months;
        return result;
    }
    private void showDialog(){
        View view = View.inflate(this,R.layout.dialog_afterbuy,null);
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_aferbuy_content);
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.ll_aferbuy_content2);
        TextView dialog1 = (TextView) view.findViewById(R.id.tv_afterbuy_dialog1);
        TextView dialog2 = (TextView) view.findViewById(R.id.tv_afterbuy_dialog2);
        TextView item1 = (TextView) view.findViewById(R.id.tv_dialog1_desc);
        TextView item2 = (TextView) view.findViewById(R.id.tv_dialog2_desc);
        dialog1.setText("购买新增用户:");
        dialog2.setText("购买之后最大用户:");
        item1.setText(i+"人");
        // i+userCount is added as numbers before the suffix is appended, since evaluation runs
        // left to right: 10 and 50 give "60人".
        item2.setText(i+userCount+"人");
        new AlertDialog.Builder(this)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }
}

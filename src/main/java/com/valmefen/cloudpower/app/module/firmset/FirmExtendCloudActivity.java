/*
 * Lets a company buy extra cloud-disk storage. It loads the company record over HTTP, lets the
 * user pick a size from a wheel dialog, and prices that size per GB per month up to the company's
 * end date. It then pays through Ping++ and reports the purchase to the server. processData fills
 * the shared fields com, pricePerGb and myformat, which the picker's confirm button needs; until
 * they are set, that button only shows an error toast. The total shown in mustPay is read back as
 * the payment amount, and only a Ping++ "success" result leads to notifyServer and the summary
 * dialog.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.valmefen.cloudpower.app.bean.ComBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.firmset.view.WheelView;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;
import com.pingplusplus.android.Pingpp;
import com.pingplusplus.android.PingppLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmExtendCloudActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FirmExtendCloudActivity";

    private LinearLayout title_left_rl_back;
    private TextView title_center_tv;
    private RelativeLayout rl_addGB;
    private TextView tv_addGB;
    private TextView tv_useState;
    private TextView deadLine;
    private TextView price;
    private TextView mustPay;
    private RelativeLayout aliPay;

    /**
     * Company record from the last successful load; it stays null until processData accepts a
     * response.
     */
    private ComBean.Company com;
    /**
     * Created in processData with US symbols, so the formatted total always uses a dot and
     * Double.parseDouble can read it back.
     */
    private DecimalFormat myformat;
    private double storagePrice;
    /**
     * Unit price rounded up to whole cents; see processData for a worked value.
     */
    private double pricePerGb;
    /**
     * Stays null if the first date parse fails, and the total is then left unchanged.
     */
    private Integer monthSpan;
    /**
     * Wheel index last reported by the picker listener, reused to preselect the wheel the next
     * time it opens.
     */
    private int selected = 0;
    /**
     * The confirm handler takes the number from the leading digits of these labels, so each label
     * must be one to three digits followed by "GB".
     */
    private static final String[] GBS = {"5GB", "10GB", "15GB", "20GB", "30GB", "50GB", "80GB", "120GB"};
    String itemSelect = "5GB";
    /**
     * Current total in whole GB plus the GB being bought; shown in the usage line and in the
     * summary dialog.
     */
    int GBAfterbuy;
    /**
     * GB chosen in the picker; sent to the server as "storage" after payment.
     */
    int newGB;
    /**
     * Created in onActivityResult just before notifyServer, so notifyServer's callbacks can
     * dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Parses and formats plain year-month-day dates, both for today and for the first ten
     * characters of endTime.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Sent as the "reason" field of the payment request.
     */
    private static final String CHANNEL_ALIPAY = "示例OA云盘扩容";
    /**
     * Read once, when the activity object is constructed.
     */
    private String companyId = MainActivity.clFrCompanyid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_extend_cloud);
        initView();
        // Only starts the asynchronous company load; the pricing fields stay unset until the
        // response arrives.
        initData();
        PingppLog.DEBUG = true;
        setListener();
    }

    private void initView() {
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);//标题
        title_center_tv.setText("云盘扩容");
        title_left_rl_back = (LinearLayout) findViewById(R.id.ll_back);

        rl_addGB = (RelativeLayout) findViewById(R.id.rl_addGB_cloud);
        tv_addGB = (TextView) findViewById(R.id.tv_addGB_cloud);
        tv_useState = (TextView) findViewById(R.id.tv_usestate_cloud);
        deadLine = (TextView) findViewById(R.id.tv_deadline_cloud);
        price = (TextView) findViewById(R.id.tv_price_cloud);
        mustPay = (TextView) findViewById(R.id.tv_mustpay_cloud);
        aliPay = (RelativeLayout) findViewById(R.id.rl_alipay_cloud);

    }

    private void initData() {
        getRespData();
    }

    private void setListener() {
        title_left_rl_back.setOnClickListener(this);
        rl_addGB.setOnClickListener(this);
        aliPay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_addGB_cloud:
                // Shows the last chosen item before the picker opens, so confirming without
                // scrolling still has a value to parse.
                tv_addGB.setText(itemSelect);
                LayoutInflater inflater = LayoutInflater.from(this);
                View outerView = inflater.inflate(R.layout.wheel_view, null);
                WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
                wv.setOffset(1);
                wv.setItems(Arrays.asList(GBS));
                wv.setSeletion(selected - 1);
                wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                        // Only records the choice; the price is recomputed when the dialog's
                        // confirm button is pressed.
                        FirmExtendCloudActivity.this.selected = selectedIndex;
                        itemSelect = item;
                        tv_addGB.setText(itemSelect);

                    }
                });
                new AlertDialog.Builder(this)
                        .setTitle("选择使用期限")
                        .setView(outerView)
                        .setCancelable(false)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Without the company record there is no end date, size or
                                        // price to compute with.
                                        if (com == null) {
                                            ToastUtils.showShort(FirmExtendCloudActivity.this, "请求数据失败");
                                            return;
                                        }
                                        Date d = new Date();
                                        String date1 = sdf.format(d);
                                        try {
                                            // Month count from today to the end date, which
                                            // multiplies the price below.
                                            monthSpan = monthSpace(date1, com.endTime.substring(0, 10));
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        String s = tv_addGB.getText().toString();
                                        // Left-pads the label to five characters so the first
                                        // three hold the number: "5GB" becomes "  5GB" and yields
                                        // "  5", trimmed to 5; "10GB" gives 10; "120GB" needs no
                                        // padding and gives 120.
                                        if (s.length() == 3) {
                                            s = "  " + tv_addGB.getText().toString();
                                        } else if (s.length() == 4) {
                                            s = " " + tv_addGB.getText().toString();
                                        }
                                        newGB = Integer.parseInt(s.substring(0, 3).trim());
                                        // stroageAll is in bytes; integer division by 1024³ drops
                                        // the fraction before the new GB are added.
                                        GBAfterbuy = (int) (Long.parseLong(com.stroageAll) / (1024L * 1024 * 1024)) + newGB;
                                        tv_useState.setText(convertFileSize(Long.parseLong(com.storageUsed)) + "/" + (GBAfterbuy) + ".0 GB");
                                        if (monthSpan != null) {
                                            // Example: 10 GB at 0.13 per GB for 10 months is
                                            // 13.000000000000002, formatted as "13.00", parsed to
                                            // 13.0 and shown as "13.0元".
                                            mustPay.setText((Double.parseDouble(myformat.format(newGB * pricePerGb * monthSpan))) + "元");
                                        }
                                    }
                                }

                        )
                        .

                                show();
                break;
            case R.id.rl_alipay_cloud:
                // Drops the last character, the currency sign appended above, so only the number
                // is sent as the amount.
                String amount = mustPay.getText().toString().substring(0, mustPay.getText().toString().length() - 1);
                if (!amount.equals("")) {
                    // Disables the button while the payment request is pending, so it cannot be
                    // sent twice; it is re-enabled on request failure and in onActivityResult.
                    aliPay.setOnClickListener(null);
                    FirmExtendCloudBuy(amount, CHANNEL_ALIPAY);
                }
        }

    }

    /*
	* 获取最初数据
	* */
    public void getRespData() {
        RequestQueue queue = VolleyUtil.getRequestQueue(FirmExtendCloudActivity.this);
        // Loads the current company record with a plain GET; the response body goes to
        // processData.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://www.cloudoa.example/api/user/company",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "response=====" + response);
                        processData(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(FirmExtendCloudActivity.this, "网络连接异常");
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("Accept", "application/json");
                map.put("Content-Type", "application/json;charset=utf-8");
                return map;
            }
        };
        queue.add(stringRequest);
    }

    /*
* 处理数据
* */
    private void processData(String response) {
        Gson gson = new Gson();
        ComBean comBean = gson.fromJson(response, ComBean.class);
        // Only the response code "000000" is treated as success; any other code leaves com null
        // and shows a failure toast.
        if (comBean.respCode.equals("000000")) {
            Log.e(TAG, "请求数据成功");
            com = comBean.company;
            storagePrice = Double.valueOf(com.storagePrice);
            // Rounds the unit price up to whole cents, for example 0.123 becomes ceil(12.3) / 100
            // = 0.13.
            pricePerGb = Math.ceil(storagePrice * 100) / 100;
            myformat = new DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US));
            deadLine.setText(com.endTime.substring(0, 10));
            price.setText("每GB每月" + pricePerGb + "元");
            // Shows used over total storage, both converted from bytes by convertFileSize.
            tv_useState.setText(convertFileSize(Long.parseLong(com.storageUsed)) + "/" + convertFileSize(Long.parseLong(com.stroageAll)));
        } else {
            ToastUtils.show(this, "请求数据失败", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 曾加存储容量后通知服务器
     */
    private void notifyServer() {
        // A one-element array, so the anonymous listener can store the result code.
        final String[] result = new String[1];
        try {
            RequestQueue queue = VolleyUtil.getRequestQueue(FirmExtendCloudActivity.this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("companyid", companyId);
            // Reports the purchased GB as a string, taken from the last confirmed picker choice.
            jsonObject.put("storage", newGB + "");
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, "http://www.cloudoa.example/api/app/deal", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                result[0] = response.getString("result");
                                if (result[0].equals("000000")) {
                                    // pd is always set in onActivityResult before this request is
                                    // sent, so it can be checked directly here.
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    // On success the summary dialog shows newGB and GBAfterbuy,
                                    // and its button closes the activity.
                                    showDialog();
                                    ToastUtils.showShort(FirmExtendCloudActivity.this, "购买完成");
                                } else {
                                    if (pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    ToastUtils.showShort(FirmExtendCloudActivity.this, "购买失败，是否退款？");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            System.out.println("request failed!");
                            // Dismisses the progress dialog so it cannot stay open when the report
                            // fails.
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            ToastUtils.showShort(FirmExtendCloudActivity.this, "网络连接异常，购买结果未能上报");
                        }
                    }
            );
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts whole calendar months between two dates by year and month fields only, ignoring days.
     * Example: an end date one year later and two months earlier in the year gives 12 − 2 = 10.
     */
    public int monthSpace(String date1, String date2) throws ParseException {
        int result = 0;
        Calendar bef = Calendar.getInstance();
        Calendar aft = Calendar.getInstance();
        bef.setTime(sdf.parse(date1));
        aft.setTime(sdf.parse(date2));
        int result1 = aft.get(Calendar.YEAR) - bef.get(Calendar.YEAR);
        int month = (aft.get(Calendar.MONTH) - bef.get(Calendar.MONTH));
        result = result1 * 12 + month;
        // A span within the same month counts as one month, so the price is never multiplied by
        // zero; a negative span is returned unchanged.
        if (result == 0) {
            result = 1;
        }
        return result;

    }

    /**
     * 调用ping++，扩容支付
     */
    private void FirmExtendCloudBuy(String truePay, String reason) {
        // Holds the charge object from the server so the listener can pass it to Ping++.
        final String[] url = new String[1];
        try {
            RequestQueue queue = VolleyUtil.getRequestQueue(FirmExtendCloudActivity.this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("amount", truePay);
            jsonObject.put("reason", reason);
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, "http://www.cloudoa.example/api/app/pay", jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                url[0] = response.getString("charge");
                                // Ping++ opens its payment screen, and its result comes back
                                // through onActivityResult.
                                Pingpp.createPayment(FirmExtendCloudActivity.this, url[0]);
                                Log.e(TAG, "charge++++++++++++++" + response.getString("charge"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A response without a charge leaves no payment running, so the
                                // button is re-enabled here.
                                aliPay.setOnClickListener(FirmExtendCloudActivity.this);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            System.out.println("request failed!");
                            // The button is re-enabled here so the user can try again after a
                            // network failure.
                            aliPay.setOnClickListener(FirmExtendCloudActivity.this);
                        }
                    }
            );
            queue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ping++回调，处理返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-enables the pay button that was disabled when the payment started.
        aliPay.setOnClickListener(this);
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Ping++ reports "success", "fail", "cancel" or "invalid" in the pay_result extra;
                // each has its own toast.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    ToastUtils.showShort(this, "支付成功！");
                    // The progress dialog stays up until notifyServer's callback dismisses it;
                    // touches outside it do not close it.
                    pd = new ProgressDialog(FirmExtendCloudActivity.this);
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

    /*将字节换算成KB,MB和GB*/
    private String convertFileSize(long size) {
        // Picks the largest unit the value reaches: 1536 bytes gives "1.5 KB", and 3 × 1024³ gives
        // "3.0 GB".
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            // Values above 100 drop the decimal, for example 150.4 MB is shown as "150 MB".
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else
            return String.format("%d B", size);
    }

    /**
     * 扩容提示对话框
     */
    private void showDialog() {
        // Builds the post-purchase summary from the newGB and GBAfterbuy values set by the
        // picker's confirm button.
        View v = View.inflate(this, R.layout.dialog_afterbuy, null);
        LinearLayout ll_aferbuy = (LinearLayout) v.findViewById(R.id.ll_aferbuy_content);
        LinearLayout ll_aferbuy2 = (LinearLayout) v.findViewById(R.id.ll_aferbuy_content2);
        TextView tv_dialog1 = (TextView) v.findViewById(R.id.tv_afterbuy_dialog1);
        TextView tv_dialog2 = (TextView) v.findViewById(R.id.tv_afterbuy_dialog2);
        TextView tv_dialog1_desc = (TextView) v.findViewById(R.id.tv_dialog1_desc);
        TextView tv_dialog2_desc = (TextView) v.findViewById(R.id.tv_dialog2_desc);

        tv_dialog1.setText("购买增加容量:");
        tv_dialog2.setText("购买后总容量:");
        tv_dialog1_desc.setText(newGB+"GB");
        tv_dialog2_desc.setText(GBAfterbuy+"GB");
        new AlertDialog.Builder(this)
                .setView(v)
                .setCancelable(false)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the summary closes the activity.
                        finish();
                    }
                }).show();
    }

}

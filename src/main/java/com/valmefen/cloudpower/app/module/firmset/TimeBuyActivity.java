/*
 * Lets a company buy more service time. The starting Intent supplies the per-user monthly price,
 * the user count and the current end date; the user picks a month count in a wheel dialog, and the
 * screen shows the total and the new end date. The pay row posts the amount, passes the returned
 * charge to Pingpp.createPayment, and the outcome arrives in onActivityResult. On success
 * notifyServer posts the company id and new end date, and a "000000" reply opens a summary whose
 * confirm button finishes the activity. The amount and new end date are set only after the month
 * dialog is confirmed.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.firmset.view.WheelView;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;
import com.pingplusplus.android.Pingpp;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeBuyActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "TimeBuyActivity";
	private static final String[] MONTHS = new String[] { "1个月", "3个月", "6个月",
			"9个月", "12个月" , "36个月"};
	/**
	 * Index of the last wheel pick, written by the wheel listener.
	 */
	private int selected = 0;
	/**
	 * Label of the last pick; it is copied into tv_addTime when the row is tapped, so the dialog
	 * starts from the previous choice, initially the one-month label.
	 */
	private String itemTemp = "1个月";
	/**
	 * Sent as the "reason" value of the pay request.
	 */
	private static final String CHANNEL_ALIPAY = "增加示例OA用户";
	private TextView title_center_tv;
	private TextView title_right_tv;
	private LinearLayout ll_back;
	private RelativeLayout rl_addTime;
	private TextView tv_addTime;
	private RelativeLayout rl_deadLine;
	private TextView tv_deadLine;
	private TextView tv_afterBuyDeadline;
	private TextView tv_userCount;
	private TextView price;
	private TextView mustPay;
	private RelativeLayout aliPay;
	private DecimalFormat myformat;
	private int userCount;
	private double de;
	private double d;
	BigDecimal bd;
	private String endTime;
	/**
	 * Month count parsed from the chosen label; null until the month dialog is first confirmed,
	 * and read again by showDialog to build the summary.
	 */
	private Integer iy;
    /**
     * Read from the static field on MainActivity when this activity is constructed, so it holds
     * whatever value that field has at that moment.
     */
    private String companyId = MainActivity.clFrCompanyid;
	private ProgressDialog pd;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_buy);
		initView();
		initData();
		setListener();
	}

	private void initView()
	{
		title_center_tv = (TextView) findViewById(R.id.title_center_tv);
		title_center_tv.setText("购买使用期限");
		title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setText("完成");
		title_right_tv.setVisibility(View.VISIBLE);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);

		rl_addTime = (RelativeLayout) findViewById(R.id.rl_add_time_timebuy);
		tv_addTime = (TextView) findViewById(R.id.tv_add_time_timebuy);
		rl_deadLine = (RelativeLayout) findViewById(R.id.rl_deadline_time_timebuy);
		tv_deadLine = (TextView) findViewById(R.id.tv_deadline_time_timebuy);
		tv_afterBuyDeadline = (TextView) findViewById(R.id.tv_time_afterbuy_timebuy);
		tv_userCount = (TextView) findViewById(R.id.tv_users_timebuy);
		price = (TextView) findViewById(R.id.tv_price_timebuy);
		mustPay = (TextView) findViewById(R.id.tv_must_pay_timebuy);
		aliPay = (RelativeLayout) findViewById(R.id.rl_alipay_timebuy);

	}

	private void initData()
	{
		Intent intent = getIntent();
		// The pattern gives at least two integer digits and exactly two decimals, so 7.456 formats
		// as "07.46".
		myformat = new DecimalFormat("00.00");
		// A missing extra leaves the price or user count at 0.
		de = intent.getDoubleExtra("unitPrice", 0);
		userCount = intent.getIntExtra("comMaxusers", 0);
		endTime = intent.getStringExtra("endTime");
		price.setText("每人每月" + de + "元");
		tv_deadLine.setText(endTime);

		// Until a period is confirmed the new deadline shows the current end date.
		tv_afterBuyDeadline.setText(endTime);

		tv_userCount.setText("" + userCount);

	}

	private void setListener()
	{
		title_right_tv.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		rl_addTime.setOnClickListener(this);
		rl_deadLine.setOnClickListener(this);
		aliPay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.rl_add_time_timebuy:

			tv_addTime.setText(itemTemp);

			View outerView = LayoutInflater.from(this).inflate(
					R.layout.wheel_view, null);
			WheelView wv = (WheelView) outerView
					.findViewById(R.id.wheel_view_wv);
			wv.setOffset(1);

			wv.setItems(Arrays.asList(MONTHS));
			wv.setSeletion(selected - 1);
			wv.setOnWheelViewListener(new WheelView.OnWheelViewListener()
			{
				@Override
				public void onSelected(int selectedIndex, String item)
				{
					Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex
							+ ", item: " + item);
					selected = selectedIndex;
                    itemTemp = item;
					tv_addTime.setText(item);
				}
			});
			new AlertDialog.Builder(this)
					.setTitle("选择使用期限").setView(outerView).setCancelable(false)
					.setPositiveButton("确认", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String s;
							//　个位数月份需要补空格，以便取前两位
							if(tv_addTime.getText().toString().length()== 3)
							{
								s = " " + tv_addTime.getText().toString();
							}else{
								s =tv_addTime.getText().toString();
							}
							// Worked example: "3个月" has length 3, is padded to " 3个月", and its
							// first two characters " 3" trim to 3; "12个月" has length 4 and yields
							// "12", or 12.
							iy = Integer.parseInt(s.substring(0, 2).trim());

							// With a user count of 0 the total label is left as it was, while the
							// new end date below is still updated.
							if(userCount!=0&&iy!=null){
								// For 10 users at 2.5 per month over 3 months: 10*2.5*3 = 75.0,
								// formatted as "75.00", parsed back to 75.0, and shown as "75.0元".
								mustPay.setText(Double.parseDouble(myformat.format((userCount*de)*iy))+"元");
							}
							tv_afterBuyDeadline.setText(getLateDate(endTime, iy));

						}
					}).show();
			break;
		case R.id.rl_alipay_timebuy:

			// Drops the last character, the currency suffix appended when the total was set,
			// leaving only the number that is sent as the amount.
			String amountText = mustPay.getText().toString().substring(0,mustPay.getText().toString().length()-1);
			if(!amountText.equals("")){
				timeBuy(amountText, CHANNEL_ALIPAY);
			}

			break;
		case R.id.ll_back:

			finish();
			break;
		}
	}

	/**
	 * 购买服务
	 * 
	 * @param amountText
	 * @param channelAlipay
	 */
	private void timeBuy(String amountText, String channelAlipay)
	{
		try
		{
			RequestQueue requestQueue = VolleyUtil
					.getRequestQueue(TimeBuyActivity.this);

			JSONObject params = new JSONObject();
			params.put("amount", amountText);
			params.put("reason", channelAlipay);

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.POST, "http://www.appserver.example/api/app/pay", params,
					new Response.Listener<JSONObject>()
					{

						@Override
						public void onResponse(JSONObject resp)
						{

							try
							{
								// The server reply must carry a "charge" string;
								// Pingpp.createPayment opens the payment screen with it, and the
								// outcome returns to onActivityResult under
								// Pingpp.REQUEST_CODE_PAYMENT.
								String data = resp.getString("charge");
								Pingpp.createPayment(TimeBuyActivity.this,
										data);
								Log.e(TAG,
										"charge++++++++++++++"
												+ resp.getString("charge"));
							} catch (JSONException e)
							{
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError arg0)
						{
							// A failed pay request is only printed; the user sees no message.
							System.out.println("request failed!");
						}
					});

			requestQueue.add(jsonObjectRequest);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 应用收银台
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		aliPay.setOnClickListener(this);
		/** 支付页面返回处理 */
		if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// The payment result arrives as a string extra whose handled values are "success",
				// "fail", "cancel" and "invalid"; any other value is ignored.
				String result = data.getExtras().getString("pay_result");
				/** 处理返回值 */
				if (result.equals("success")) {
					ToastUtils.showShort(this,"支付成功！");

					 // The dialog is created before notifyServer runs because that request's
					 // response handler dismisses it.
					 pd = new ProgressDialog(this);
					pd.setMessage("正在向服务器发送报告");
					pd.setCanceledOnTouchOutside(false);	//点击外部不可取消
					pd.show();

					notifyServer();


				} else if (result.equals("fail")) {
					ToastUtils.showShort(this,"支付失败！");
				} else if (result.equals("cancel")) {
					ToastUtils.showShort(this,"用户取消！");
				}else if(result.equals("invalid")){
					ToastUtils.showShort(this, "支付插件未安装！");
				}
			}
		}
	}

	/**
	 * 向服务器报告购买结果
	 */
	private void notifyServer( )
	{
        // A one-element array lets the anonymous listener below store the result code, since a
        // local captured by an inner class must be final.
        final String[] result = new String[1];
        try {
            RequestQueue requestQueue = VolleyUtil.getRequestQueue(TimeBuyActivity.this);

            JSONObject params = new JSONObject();
            params.put("companyid", companyId );
            // The new end date is taken from the label the month dialog filled in, with a midnight
            // time appended to form the enddate value.
            params.put("enddate", tv_afterBuyDeadline.getText() + " 00:00:00");

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "http://www.appserver.example/api/app/deal", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject resp) {

                            try {
                                result[0] = resp.getString("result");

                                // Only "000000" counts as a completed purchase; both branches
                                // close the progress dialog first, and only the success branch
                                // opens the summary.
                                if(result[0].equals("000000")){
                                    if(pd.isShowing()){
										pd.dismiss();
									}


									showDialog();

                                    ToastUtils.showShort(TimeBuyActivity.this,"购买完成");
                                } else {
                                    if(pd.isShowing()){
                                        pd.dismiss();
                                    }
                                    ToastUtils.showShort(TimeBuyActivity.this,"购买失败，是否退款？");
                                }
                            } catch (JSONException e)
							{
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

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * 时间增加
	 * @param sDate
	 * @param iMonths
	 * @return
     */
	public static String getLateDate(String sDate,int iMonths)
	{
		// Returned unchanged, as an empty string, when the input cannot be split into three
		// numeric year, month and day parts.
		String sLateDate = "";
		Calendar  calendar =Calendar.getInstance();
		try {
			String[] arrDate = sDate.split("-");
			int iYear = Integer.valueOf(arrDate[0]);
			int iMonth = Integer.valueOf(arrDate[1]);
			int iDay = Integer.valueOf(arrDate[2]);
			// Calendar months start at 0, so setting the parsed month number as is already lands
			// one month later; adding iMonths-1 makes the total shift iMonths months, for example
			// month 5 plus 3 gives the 8th month.
			calendar.set( iYear, iMonth, iDay);
			calendar.add( Calendar.MONTH, iMonths-1);
			Date d = new Date();
			SimpleDateFormat    sdf   =   new  SimpleDateFormat( "yyyy-MM-dd" );
			Date date = calendar.getTime();
			sLateDate   =   sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sLateDate;

	}

	private void showDialog()
	{
		View view = View.inflate(this, R.layout.dialog_afterbuy, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_aferbuy_content);
		LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.ll_aferbuy_content2);

		TextView dialog1 = (TextView) view.findViewById(R.id.tv_afterbuy_dialog1);
		TextView dialog2 = (TextView) view.findViewById(R.id.tv_afterbuy_dialog2);
		TextView item1 = (TextView) view.findViewById(R.id.tv_dialog1_desc);
		TextView item2 = (TextView) view.findViewById(R.id.tv_dialog2_desc);

		dialog1.setText("购买增加时限:");
		dialog2.setText("购买后截止日期:");

		item1.setText(iy + "个月");
		// Recomputed from endTime and iy with the same call that filled tv_afterBuyDeadline, so
		// the summary matches the date sent to the server.
		item2.setText(getLateDate(endTime, iy));

		new AlertDialog.Builder(this).setView(view).setCancelable(false)
				.setPositiveButton("确认", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog,
										int which)
					{
						// Confirming the non-cancelable summary is the only way this dialog
						// closes, and it ends the activity.
						finish();
					}
				})
				.show();

	}
}

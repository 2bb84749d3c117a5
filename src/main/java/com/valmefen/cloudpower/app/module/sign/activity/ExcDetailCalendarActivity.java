/*
 * Shows one employee's sign records for a month on a CalendarGridView. onCreate reads the user,
 * month and year from the intent, fills the header and requests the records. showSigns keys each
 * record by its "yyyy-MM-dd" day in signInfos and hands the grid an adapter built from two date
 * maps. Tapping a cell looks up its Date tag and opens ExcDetailCardActivity only for days that
 * have a record. Before the response arrives the grid has no adapter and no cells to tap.
 */
package com.valmefen.cloudpower.app.module.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.SignRecordUserBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.adapter.CalendarGridView;
import com.valmefen.cloudpower.app.module.sign.adapter.CalendarGridViewAdapter;
import com.valmefen.cloudpower.app.module.sign.utils.CalendarUtil;
import com.valmefen.cloudpower.app.module.sign.utils.NumberHelper;
import com.valmefen.cloudpower.app.utils.DateUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 部门考勤中一个员工某月的签到日历，点有记录的一天查看该天的签到详情
 */
public class ExcDetailCalendarActivity extends BaseActivity {

    private OrgaManaBean.UsersEntity userInfo;
    private CalendarGridView gridView;
    /**
     * Keys must match what CalendarUtil.getDay produces, because the click handler looks them up
     * with it.
     */
    private final Map<String, SignRecordUserBean.SignsEntity> signInfos = new HashMap<String, SignRecordUserBean.SignsEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exc_detail_calendar);
        // userInfo is read at once for the title and later for the request, so the caller must
        // supply it.
        userInfo = (OrgaManaBean.UsersEntity) getIntent().getSerializableExtra("userInfo");
        // month and year default to 0 when absent; month is shown zero-padded but sent to the
        // server unpadded.
        int month = getIntent().getIntExtra("month", 0);
        int year = getIntent().getIntExtra("year", 0);

        ((TextView) findViewById(R.id.title_left_rl_tv)).setText(R.string.str_depart_check);
        ((TextView) findViewById(R.id.tv_center_title)).setText(userInfo.realname);
        ((TextView) findViewById(R.id.tv_exc_calendar_month)).setText(year + "-" + NumberHelper.LeftPad_Tow_Zero(month));
        findViewById(R.id.title_left_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gridView = new CalendarGridView(this);
        ((LinearLayout) findViewById(R.id.ll_exc_calendar)).addView(gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Calendar day = Calendar.getInstance();
                // The tag is the cell's Date, set by CalendarGridViewAdapter.getView.
                day.setTime((Date) view.getTag());
                SignRecordUserBean.SignsEntity signInfo = signInfos.get(CalendarUtil.getDay(day));
                // A day without a record ignores the tap.
                if (signInfo != null) {
                    Intent intent = new Intent(ExcDetailCalendarActivity.this, ExcDetailCardActivity.class);
                    intent.putExtra("signInfo", signInfo);
                    intent.putExtra("userInfo", userInfo);
                    startActivity(intent);
                }
            }
        });
        getSigns(month, year);
    }

    private void getSigns(int month, int year) {
        // Asks for type=user records of this user in the current company for the given month and
        // year.
        String url = "http://www.signapp.example/api/sign/getSigns?cid=" + MainActivity.clFrCompanyid
                + "&uid=" + userInfo.userid + "&month=" + month + "&year=" + year + "&type=user";
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SignRecordUserBean bean = new Gson().fromJson(response, SignRecordUserBean.class);
                // Success needs respCode "000000" and a non-null signs list; anything else shows
                // the failure toast.
                if ("000000".equals(bean.respCode) && bean.signs != null) {
                    showSigns(bean);
                } else {
                    ToastUtils.showShort(ExcDetailCalendarActivity.this, "请求数据失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(ExcDetailCalendarActivity.this, "网络连接异常");
            }
        });
        VolleyUtil.getRequestQueue(this).add(request);
    }

    private void showSigns(SignRecordUserBean bean) {
        Map<String, Date> excDates = new HashMap<String, Date>();
        Map<String, Date> normalDates = new HashMap<String, Date>();
        // Each record goes into signInfos and into one of two maps: errorFlag 0 puts its day in
        // the first map, which the adapter paints with COLOR_EXCEPTION, and any other value puts
        // it in the second, painted COLOR_NORMAL.
        for (SignRecordUserBean.SignsEntity sign : bean.signs) {
            // The first ten characters of signIn are taken as the day, so signIn must begin with
            // "yyyy-MM-dd"; a later record for the same day replaces the earlier one.
            String day = sign.signIn.substring(0, 10);
            signInfos.put(day, sign);
            (sign.errorFlag == 0 ? excDates : normalDates).put(day, DateUtil.StringToDate(day));
        }
        // The adapter picks the shown month from the first non-null date it finds in these maps,
        // or the current month when both are empty; the month and year extras are not passed to
        // it.
        gridView.setAdapter(new CalendarGridViewAdapter(this, excDates, normalDates));
    }
}

/*
 * Second level of the industry picker; it reads fatherPid from the launching intent and requests
 * the sub-industries under that id. It lists their names, and a tap returns the chosen name under
 * the extra industry with result code 9 before finishing. Back finishes without setting a result.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.IndustryTwoBean;
import com.valmefen.cloudpower.app.contants.StringUrl;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyStrReq;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 第二级行业类别：列出 fatherPid 下的小行业，选中的名称以 "industry" 返回（结果码 9）
 */
public class IndustryTwoActivity extends BaseActivity {

    /**
     * Filled once by the response listener; the adapter and the click handler both index into it.
     */
    private final List<IndustryTwoBean.IndustryEntity> smallTypes = new ArrayList<IndustryTwoBean.IndustryEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the first-level screen's layout, which supplies the title, back row and list.
        setContentView(R.layout.activity_industryone);
        ((TextView) findViewById(R.id.title_center_tv)).setText("行业类别");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lvIndustry = (ListView) findViewById(R.id.lv_industry);
        final IndustryAdapter adapter = new IndustryAdapter();
        lvIndustry.setAdapter(adapter);
        lvIndustry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The result code is 9 rather than RESULT_OK, so the caller must check for 9 to
                // read industry.
                setResult(9, new Intent().putExtra("industry", smallTypes.get(position).name));
                finish();
            }
        });
        // A missing fatherPid becomes 0, so the request then asks for pid=0.
        String url = StringUrl.industryTwo + "?pid=" + getIntent().getIntExtra("fatherPid", 0);
        VolleyUtil.getRequestQueue(this).add(new VolleyStrReq(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                IndustryTwoBean bean = new Gson().fromJson(response, IndustryTwoBean.class);
                // On any other code the list stays empty and only a toast is shown.
                if ("000000".equals(bean.respCode)) {
                    // Appended, not replaced; the request is sent once per create, so the list
                    // holds a single copy.
                    smallTypes.addAll(bean.smallBusiness);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShort(IndustryTwoActivity.this, "获取数据失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(IndustryTwoActivity.this, "网络连接异常");
            }
        }));
    }

    class IndustryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return smallTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return smallTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler goes by position, so ids are not relied
            // on.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Uses the first-level row layout, of which only tv_industry_name is set.
                convertView = View.inflate(IndustryTwoActivity.this, R.layout.item_bigbusiness, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_industry_name)).setText(smallTypes.get(position).name);
            return convertView;
        }
    }
}

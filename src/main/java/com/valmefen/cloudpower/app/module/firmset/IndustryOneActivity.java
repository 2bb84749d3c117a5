/*
 * Shows the first level of industry categories. On creation it sends one GET request, parses the
 * JSON reply with Gson into IndustryOneBean and, when respCode is "000000", stores the bigBusiness
 * list in bigTypes and attaches IndustryAdapter, which shows each entry's name. Tapping a row
 * opens IndustryTwoActivity with that entry's id as "fatherPid" under request code 7. When that
 * child finishes with result code 9, its Intent is passed on unchanged as this activity's result
 * with code 6 and this screen closes, so a pick made one level down reaches whoever started this
 * screen.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.IndustryOneBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 第一级行业类别
 */
public class IndustryOneActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "IndustryOneActivity";
    private LinearLayout llback;
    private TextView title;
    private ListView lvIndustry;
    /**
     * Created in initView but attached to the list only in processData, after bigTypes holds data,
     * because every adapter method reads that list.
     */
    IndustryAdapter adapter;

    /**
     * Set only by a successful response and null until then; the adapter and the item click
     * handler both index into it by row position.
     */
    List<IndustryOneBean.IndustryEntity> bigTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industryone);
        // Order matters: views must be found after setContentView and before initData, since the
        // network reply handled in processData uses lvIndustry and adapter.
        initView();
        initData();
        setListener();
    }

    private void initView()
    {
        adapter = new IndustryAdapter();
        llback = (LinearLayout) findViewById(R.id.ll_back);
        title = (TextView) findViewById(R.id.title_center_tv);
        title.setText("行业类别");
        lvIndustry = (ListView) findViewById(R.id.lv_industry);
    }

    private void initData()
    {
        requestDataByUrl();
    }

    private void setListener()
    {
        llback.setOnClickListener(this);

        /**
         * 点击item跳转
         */
        lvIndustry.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
				Intent intent = new Intent(IndustryOneActivity.this, IndustryTwoActivity.class);

                Log.e(TAG, "bigTypes.get(position).pid" + bigTypes.get(position).id );

                // The position indexes bigTypes directly, which lines up with the rows because
                // getCount returns bigTypes.size(); the child screen gets the chosen parent id
                // under the "fatherPid" key.
                intent.putExtra("fatherPid", bigTypes.get(position).id );
				startActivityForResult(intent, 7);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 7 paired with result 9 is forwarded; any other result, such as backing out
        // of the child, leaves this list open so another category can be chosen.
        if(requestCode == 7 && resultCode ==9) {
            setResult(6, data);
            finish();
        }
    }

    private void requestDataByUrl()
    {
        RequestQueue requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://www.appserver.example/api/company/bigBusiness",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(final String response)
                    {
                        Log.e(TAG, "response=====" + response);

                        processData(response);
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {

                // On a network error only a toast is shown; the adapter is never attached, so the
                // list stays empty.
                ToastUtils.showShort(IndustryOneActivity.this,"网络连接异常" );
            }
        })
        {
            // Both headers are added to the GET so the server answers with JSON.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void processData(String response)
    {

        try
        {
            Gson gson = new Gson();
            IndustryOneBean bean=gson.fromJson(response, IndustryOneBean.class);

            // A parse error, an empty reply or a missing respCode throws inside the try and ends
            // in the same failure toast as a code other than "000000".
            if (bean.respCode.equals("000000") ){

                Log.e(TAG, "bean.respCode=====" + bean.respCode  );

                this.bigTypes = bean.bigBusiness;

                lvIndustry.setAdapter(adapter);

                Log.e(TAG, "types" + String.valueOf(bigTypes)  );
            } else {
                Log.e(TAG, "bean.respCode=====" + bean.respCode  );
                ToastUtils.showShort(this,"获取数据失败" );
            }


        } catch (Exception e)
        {
            e.printStackTrace();
            ToastUtils.showShort(this,"获取数据失败" );
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_back:
                finish();
                break;


            default:
                break;
        }
    }

    class IndustryAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return bigTypes.size();
        }

        @Override
        public Object getItem(int position)
        {
            return  bigTypes.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0; the click handler works from position, not from this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled: a fresh row is inflated only when convertView is null, and its
            // TextView is cached in the tag so reused rows skip findViewById.
            ViewHolder viewHolder = null;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = View.inflate(IndustryOneActivity.this, R.layout.item_bigbusiness, null);
                viewHolder.industryname = (TextView) convertView.findViewById(R.id.tv_industry_name);
                convertView.setTag(viewHolder);
            } else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.industryname.setText(bigTypes.get(position).name);
            return convertView;
        }
    }

    static class ViewHolder
    {
        TextView industryname;
    }


}

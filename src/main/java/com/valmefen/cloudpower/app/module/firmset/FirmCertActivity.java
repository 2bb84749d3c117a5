/*
 * Shows a company's certification details. The company fields and license image come from intent
 * extras, while the applicant's name, phone and email are fetched from the server. getData runs on
 * creation and again on every onRestart, so returning from the edit screen refreshes the applicant
 * fields. The edit button passes both sets of values on to FirmCertPerActivity, but only after a
 * successful fetch has set cert.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.CertificateBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 公司认证
 */
public class FirmCertActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FirmCertActivity";

    private ImageView title_left_rl_back;
    private LinearLayout ll_back;
    private TextView title_center_tv, title_right_tv;
    private ImageView iv_com_license;
    private TextView tv_name, tv_phone, tv_email, tv_com_name, tv_com_business, tv_com_address, tv_com_phone;
    private String comname, comAddress, comPhone, comLicense, comBusiness;
    private RequestQueue requestQueue;
    /**
     * Set only by a response with a success code; while it is null the edit button does nothing.
     */
    private CertificateBean.Certificate cert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firm_cert);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        comname = intent.getStringExtra("comName");
        comBusiness = intent.getStringExtra("business");
        comAddress = intent.getStringExtra("comAddress");
        comPhone = intent.getStringExtra("comPhone");
        comLicense = intent.getStringExtra("comLicence");
        tv_com_name.setText(comname);
        tv_com_business.setText(comBusiness);
        tv_com_address.setText(comAddress);
        tv_com_phone.setText(comPhone);

        //展示图片
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        // Every "_s" in the stored license path is removed before the path is appended to the site
        // root. The comLicence extra must be present, since replaceAll is called on it.
        bitmapUtils.display(iv_com_license, "http://www.office-app.example/" + comLicense.replaceAll("_s", ""));

        getData();
    }

    private void getData() {
        requestQueue = VolleyUtil.getRequestQueue(this);
        // Plain GET with no body; the JSON Accept and Content-Type headers are added by overriding
        // getHeaders below.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://www.office-app.example/api/company/getCertificateInfo", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showShort(FirmCertActivity.this, "网络连接异常");
            }
        }) {
            //重写getHeaders , 设置请求头
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json;charset=utf-8");
                return headers;
            }
        };
        //将请求添加到队列中
        requestQueue.add(stringRequest);
    }

    private void processData(String response) {
        CertificateBean bean = null;
        try {
            Gson gson = new Gson();
            bean = gson.fromJson(response, CertificateBean.class);
            // respCode "000000" means success; any other code shows a toast. Malformed JSON
            // throws, and an empty body makes bean null, which throws on respCode. Both are
            // caught, leaving the fields as they were.
            if (bean.respCode.equals("000000")) {
                cert = bean.certificate;
                tv_name.setText(cert.applyManName);
                tv_phone.setText(cert.applyManPhone);
                tv_email.setText(cert.applyManEmail);
            } else {
                ToastUtils.showShort(FirmCertActivity.this, "请求申请人数据失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        //右边展示
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_email = (TextView) findViewById(R.id.tv_email);
        tv_com_name = (TextView) findViewById(R.id.tv_com_name);
        tv_com_business = (TextView) findViewById(R.id.tv_com_business);
        tv_com_address = (TextView) findViewById(R.id.tv_com_address);
        tv_com_phone = (TextView) findViewById(R.id.tv_com_phone);
        iv_com_license = (ImageView) findViewById(R.id.iv_com_license);
        //标题
        title_left_rl_back = (ImageView) findViewById(R.id.title_left_rl_back);
        title_left_rl_back.setOnClickListener(this);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("公司认证");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("编辑");
        title_right_tv.setOnClickListener(this);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_tv:
                // Ignores taps until cert has been loaded.
                if (cert == null) {
                    break;
                }
                Intent intent = new Intent(this, FirmCertPerActivity.class);
                intent.putExtra("name", cert.applyManName);
                intent.putExtra("phone", cert.applyManPhone);
                intent.putExtra("email", cert.applyManEmail);
                intent.putExtra("comName", comname);
                intent.putExtra("business", comBusiness);
                intent.putExtra("comAddress", comAddress);
                intent.putExtra("comPhone", comPhone);
                intent.putExtra("comLicence", comLicense);
                startActivity(intent);
                break;
            case R.id.title_left_rl_back:
            case R.id.ll_back:
                finish();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches the applicant data again whenever the stopped activity comes back into view, for
        // example after the edit screen closes.
        getData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result straight to the base class; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}

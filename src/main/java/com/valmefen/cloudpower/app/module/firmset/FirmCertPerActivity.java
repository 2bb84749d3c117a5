/*
 * Shows a company certification form, prefilled from the launching intent, and saves it to the
 * server in three chained steps. Tapping the done button checks the required fields and posts the
 * applicant data (step 1). On success, proData posts the company data (step 2), and on that
 * success upLoadcert uploads the licence image and finishes. The shared `path` holds either the
 * remote licence URL built from the extras or a local file chosen through the image picker, and it
 * decides whether an upload happens at all. One ProgressDialog, `pd`, spans the whole chain and is
 * dismissed at whichever step stops it.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.UploadUtil;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FirmCertPerActivity extends BaseActivity implements View.OnClickListener {

    private TextView title_center_tv;
    private LinearLayout ll_back;
    private ImageView title_left_rl_back;
    private TextView title_right_tv;
    private List<HashMap<String, String>> checklist = new ArrayList<>();
    private String path = "";
    /**
     * Written by the background thread in doInBackground and read on the main thread in
     * onPostExecute, after the task finishes.
     */
    private String result;
    /**
     * Created anew on each valid submit and read by the error listener, proData and the upload
     * task, so it must exist before post is first called.
     */
    ProgressDialog pd;
    public EditText et_apply_name;
    public EditText et_apply_phone;
    public EditText et_apply_email;    //申请人
    public EditText et_com_name;
    public ImageView iv_upload_cert;
    public EditText et_com_net;
    public EditText et_com_address;
    public TextView et_com_business;

    /**
     * Captured from the form at submit time; step 2 sends comName, business, address and comPhone
     * from these fields, not from the views, after step 1 returns.
     */
    private String applyName;
    private String phone;
    private String email;    //申请人
    private String comName;
    private String business; //营业范围
    private String address;
    private String comPhone;
    private LinearLayout mSelecteIndustry;
    private static final String TAG = "FirmCertPerActivity";

    /**
     * initView must run first, because initData and setListener both dereference the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firm_cert_per);
        initView();
        initData();
        setListener();

    }

    private void setListener() {
        title_left_rl_back.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        iv_upload_cert.setOnClickListener(this);
        ll_back.setOnClickListener(this);
        mSelecteIndustry.setOnClickListener(this);
    }

    /**
     * Copies each extra into its view; the "comPhone" extra goes into et_com_net, which is also
     * where comPhone is read back on submit.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            String name = intent.getStringExtra("name");
            et_apply_name.setText(name);
            String phone = intent.getStringExtra("phone");
            et_apply_phone.setText(phone);
            String email = intent.getStringExtra("email");
            et_apply_email.setText(email);
            String comname = intent.getStringExtra("comName");
            et_com_name.setText(comname);
            String comBusiness = intent.getStringExtra("business");

            et_com_business.setText(comBusiness);
            String comAddress = intent.getStringExtra("comAddress");
            et_com_address.setText(comAddress);
            String comPhone = intent.getStringExtra("comPhone");
            et_com_net.setText(comPhone);
            String comLicense = intent.getStringExtra("comLicence");

            path = "http://www.firmservice.example/"+comLicense.replaceAll("_s", "");
            if (!path.equals("")){
                BitmapUtils bitmapUtils = new BitmapUtils(this);
                bitmapUtils.display(iv_upload_cert,"http://www.firmservice.example/"+comLicense.replaceAll("_s",""));
            }
        }
    }

    private void initView() {
        et_apply_name = (EditText) findViewById(R.id.et_apply_name);
        et_apply_phone = (EditText) findViewById(R.id.et_apply_phone);
        et_apply_email = (EditText) findViewById(R.id.et_apply_email);
        et_com_name = (EditText) findViewById(R.id.et_com_name);
        et_com_business = (TextView) findViewById(R.id.et_com_business);
        et_com_address = (EditText) findViewById(R.id.et_com_address);
        et_com_net = (EditText) findViewById(R.id.et_com_net);
        title_left_rl_back = (ImageView) findViewById(R.id.title_left_rl_back);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("公司认证");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText("完成");
        iv_upload_cert = (ImageView) findViewById(R.id.iv_upload_cert);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        mSelecteIndustry = (LinearLayout) findViewById(R.id.ll_industry);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_industry:
                Intent intent = new Intent(this,IndustryOneActivity.class);
                // Request code 3 is matched in onActivityResult only together with result code 6,
                // which the industry screen must return along with an "industry" extra.
                startActivityForResult(intent,3);
                break;
            case R.id.iv_upload_cert:
                showCert();
                break;
            case R.id.title_right_tv:
                // All seven fields are read, but comPhone is not part of the required check below,
                // so it may be sent empty.
                applyName = et_apply_name.getText().toString();
                phone = et_apply_phone.getText().toString();
                email = et_apply_email.getText().toString();    //申请人
                comName = et_com_name.getText().toString();
                business = et_com_business.getText().toString(); //营业范围
                address = et_com_address.getText().toString();
                comPhone = et_com_net.getText().toString();

                // Every required field must be non-empty; otherwise only a toast is shown and no
                // request or dialog is started.
                if (!applyName.equals("") && !phone.equals("")
                        && !email.equals("") && !comName.equals("") && !business.equals("")
                        && !address.equals("")) {
                    pd = new ProgressDialog(this);
                    pd.setMessage("正在保存信息");
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                    JSONObject params = new JSONObject();
                    try {
                        // Step 1 carries only the company id and the applicant fields; the company
                        // fields are sent in step 2 from proData.
                        params.put("companyId", MainActivity.clFrCompanyid);
                        params.put("applyManName", applyName);
                        params.put("applyManPhone", phone);
                        params.put("applyManEmail", email);
                        post(params,"http://www.firmservice.example/api/company/saveCertificate",1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    ToastUtils.showShort(this,"有信息未填完整！");
                }
                break;
            case R.id.ll_back:
                finish();
                break;
        }

    }

    /**
     * Opens a system chooser for any image type; the pick comes back under request code 2.
     */
    private void showCert() {
        Intent it = new Intent();
        it.setAction(Intent.ACTION_GET_CONTENT);
        it.setType("image/*");
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivityForResult(Intent.createChooser(it, "选择一张图片"), 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick (resultCode not RESULT_OK) leaves `path` and the displayed image
        // unchanged.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // A null result means the URI scheme was unsupported or the lookup failed; returning
            // early keeps the previous `path`.
            String pickedPath = getPath(uri);
            if (pickedPath == null) {
                ToastUtils.showShort(this, "无法读取所选图片");
                return;
            }
            path = pickedPath;
            BitmapUtils bitmapUtils = new BitmapUtils(FirmCertPerActivity.this);
            bitmapUtils.display(iv_upload_cert, path);
        } else if (requestCode == 3 && resultCode == 6) {
            et_com_business.setText(data.getStringExtra("industry"));
        }
    }

    @SuppressWarnings("deprecation")
    private String getPath(Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(uri, projection,
                        null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Sends `params` as a JSON POST body through the shared Volley queue; `step` is captured by
     * the listener so proData knows which stage of the chain just finished.
     */
    private void post(JSONObject params, String url, final int step) {

        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            Log.e(TAG,"afsdfa"+params);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, url,
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                    // If the response has no respCode, getString throws here and
                                    // proData is not reached.
                                    Log.e(TAG,response.getString("respCode"));
                                    Log.e(TAG,"resp.toString()"+response.toString());
                                    proData(response,step);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP error ends the chain at whichever step it
                            // happened; only the dialog is dismissed and the screen stays open.
                            if (pd.isShowing()){
                                pd.dismiss();
                            }

                            Log.e(TAG,error.toString());
                        }
                    });
            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances the chain: with respCode "000000", step 1 starts step 2 and step 2 starts the
     * upload. Any other code dismisses the dialog and stops without a message.
     */
    private void proData(JSONObject resp,int step) {
        Gson gson = new Gson();
        RespCodeMsgBean msgBean = gson.fromJson(resp.toString(), RespCodeMsgBean.class);
        String respCode = msgBean.respCode;
        if (respCode.equals("000000")) {

            Log.e(TAG,"i="+step);
            if (step == 1) {
                JSONObject params = new JSONObject();
                try {
                    params.put("id",MainActivity.clFrCompanyid);
                    params.put("companyName", comName);
                    params.put("businessName",business);
                    params.put("address", address);
                    params.put("phone",comPhone);
                    Log.e(TAG,"22222222222222222");
                    post(params, "http://www.firmservice.example/api/company/saveCompany",2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (step == 2) {
                Log.e(TAG,"2成功了");
                upLoadcert();
            }
        }else {
            if (pd.isShowing()){
                pd.dismiss();
            }
        }
    }

    /**
     * When `path` is still the remote URL from initData, there is no new file to send, so saving
     * ends here and the screen closes.
     */
    private void upLoadcert() {
        if (path.startsWith("http://")) {
            if (pd.isShowing()) {
                pd.dismiss();
            }
            finish();
            return;
        }
        final File file = new File(path);
        Log.e(TAG,"checklist.get(0).get(MediaStore.Images.Media.DATA)="+path);
        Log.e(TAG,"URL=" + "http://www.firmservice.example/api/company/blicence");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.e(TAG,"file="+file.toString());
                // Runs off the main thread because uploadFile does blocking network I/O; its
                // returned string becomes `result`.
                result = UploadUtil.uploadFile(file, "http://www.firmservice.example/api/company/blicence", FirmCertPerActivity.this);
                Log.e(TAG,"result="+result);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Gson gson = new Gson();
                // Gson returns null for a null `result`, which leads to the failure branch below.
                RespCodeMsgBean msgBean = gson.fromJson(result, RespCodeMsgBean.class);
                if (msgBean != null) {
                    if (msgBean.respCode != null) {
                        if (msgBean.respCode.equals("000000")) {
                            if (pd.isShowing()){
                                pd.dismiss();
                            }

                            ToastUtils.showShort(FirmCertPerActivity.this,"上传证书成功");
                            finish();
                        } else {
                            if (pd.isShowing()){
                                pd.dismiss();
                            }
                            ToastUtils.showShort(FirmCertPerActivity.this,"上传证书失败");
                        }
                    }
                } else {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                    ToastUtils.showShort(FirmCertPerActivity.this,"上传证书失败");
                }

            }
        }.execute();
    }
}

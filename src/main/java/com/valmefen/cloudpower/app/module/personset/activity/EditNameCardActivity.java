/*
 * Lets the user edit their name card: the card passed in under the "nameCard" extra fills nine
 * text fields, a radio group picks one of seven templates, and the save button sends the fields as
 * a JSON PUT request. The map modifiedData is filled in two stages: templateNo comes from the
 * incoming card and then from radio changes, and the text values are added only at save time. The
 * reply reaches the Handler, which shows a toast and returns to MyNameCardActivity through the
 * shared intent, which by then may carry cardFlag and reviseFlag extras. initView must run before
 * setData and setListener because both use the views and the intent it creates.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.NameCardBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNameCardActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = EditNameCardActivity.class.getSimpleName();
    private TextView mTitleLeftTv;
    private TextView mTitleCenter;
    private TextView mTitleRightTv;
    private EditText mName;
    private EditText mCom;
    private EditText mMail;
    private EditText mPhone;
    private EditText mPos;
    private EditText mAddress;
    private EditText mWebUrl;
    private EditText mComShortName;
    private EditText mPyName;

    private RadioButton card0;
    private RadioButton card1;
    private RadioButton card2;
    private RadioButton card3;
    private RadioButton card4;
    private RadioButton card5;
    private RadioButton card6;
    private RadioGroup allCards;
    /**
     * Card being edited, read from the launching intent; its id and uid identify the record in the
     * request, and its templateNo seeds modifiedData.
     */
    private NameCardBean.CardEntity nameCardInfo;

    /**
     * Created once in initView and reused for every return after a save attempt, so extras added
     * by the radio group and by the success path build up on it; the back button and back key use
     * fresh intents without them.
     */
    private Intent intent;
    /**
     * Text values copied from the edit fields when save is pressed, then written into
     * modifiedData.
     */
    private String name;
    private String companyName;
    private String mail;
    private String phone;
    private String pos;
    private String address;
    private String weburl;
    private String shortName;
    private String pyName;
    public View mTitleLeftRl;

    /**
     * Message codes that the request callbacks send to handler.
     */
    private static final int OPERATION_SUCCESS = 1;
    private static final int OPERATION_FAIL = -1;
    /**
     * Request values under keys that partly differ from the JSON keys: comShortName and pyName
     * become companyShortName and companyPinyin in modifyDataByUrl.
     */
    private Map<String, String> modifiedData = new HashMap<>();
    /**
     * Created while the activity is being constructed on the main thread, so it is bound to that
     * thread's Looper and the toasts and activity changes below run there, whichever thread sends
     * the message.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failure still returns to the card screen, carrying any cardFlag the radio
                // group stored but no reviseFlag.
                case OPERATION_FAIL:
                    ToastUtils.showShort(EditNameCardActivity.this, "保存名片信息失败！");
                    startActivity(intent);
                    EditNameCardActivity.this.finish();
                    break;
                case OPERATION_SUCCESS:
                    // Only the success path adds reviseFlag to the shared intent before
                    // relaunching the card screen.
                    intent.putExtra("reviseFlag", "pada");
                    EditNameCardActivity.this.startActivity(intent);
                    ToastUtils.showShort(EditNameCardActivity.this, "保存名片信息成功！");
                    EditNameCardActivity.this.finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name_card);
        // If the extra is missing this is null, and setData then leaves the fields empty and
        // templateNo unset.
        nameCardInfo = (NameCardBean.CardEntity) getIntent().getSerializableExtra("nameCard");
        initView();
        setData();
        setListener();


    }

    private void initView() {
        // Target screen for after a save; it is built here so the radio listener can add cardFlag
        // before any save happens.
        intent = new Intent(this, MyNameCardActivity.class);
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleLeftTv = (TextView) findViewById(R.id.title_left_rl_tv);
        mTitleLeftTv.setText(R.string.str_my_namecard);
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText(R.string.str_modify_namecard);
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setVisibility(View.VISIBLE);
        mTitleRightTv.setText(R.string.str_save);
        mName = (EditText) findViewById(R.id.et_edit_namecard_name);
        mCom = (EditText) findViewById(R.id.et_edit_namecard_com);
        mMail = (EditText) findViewById(R.id.et_edit_namecard_mail);
        mPhone = (EditText) findViewById(R.id.et_edit_namecard_phone);
        mPos = (EditText) findViewById(R.id.et_edit_namecard_pos);
        mComShortName = (EditText) findViewById(R.id.et_edit_namecard_shortname);
        mPyName = (EditText) findViewById(R.id.et_edit_namecard_pyname);
        mAddress = (EditText) findViewById(R.id.et_edit_namecard_address);
        mWebUrl = (EditText) findViewById(R.id.et_edit_namecard_web);
        allCards = (RadioGroup) findViewById(R.id.rg_allcards);
        card0 = (RadioButton) findViewById(R.id.namecard_content0);
        card1 = (RadioButton) findViewById(R.id.namecard_content1);
        card2 = (RadioButton) findViewById(R.id.namecard_content2);
        card3 = (RadioButton) findViewById(R.id.namecard_content3);
        card4 = (RadioButton) findViewById(R.id.namecard_content4);
        card5 = (RadioButton) findViewById(R.id.namecard_content5);
        card6 = (RadioButton) findViewById(R.id.namecard_content6);
    }

    private void setData() {
        if (nameCardInfo != null) {
            mName.setText(nameCardInfo.name);
            mCom.setText(nameCardInfo.comName);
            mMail.setText(nameCardInfo.email);
            mPhone.setText(nameCardInfo.mobile);
            mPos.setText(nameCardInfo.position);
            mAddress.setText(nameCardInfo.comAddress);
            mComShortName.setText(nameCardInfo.companyShortName);
            mPyName.setText(nameCardInfo.companyPinyin);
            mWebUrl.setText(nameCardInfo.url);

            // Seeds the template with the card's current one, so a save that never touches the
            // radio group keeps it; appending "" turns the number into text, for example 3 becomes
            // "3", which modifyDataByUrl parses back.
            modifiedData.put("templateNo", nameCardInfo.templateNo + "");
        }


    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);

        // The buttons also send clicks to onClick, whose switch has no case for them, so selection
        // is handled only by the group listener below.
        card0.setOnClickListener(this);
        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);
        card4.setOnClickListener(this);
        card5.setOnClickListener(this);
        card6.setOnClickListener(this);

        // Each checked button sets both the cardFlag extra and templateNo, so the request and the
        // next screen agree; for example, picking namecard_content4 stores "4" in both.
        allCards.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Reads the group's checked id instead of checkedId; an id outside the seven cases
                // leaves both values unchanged.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.namecard_content0:

                        intent.putExtra("cardFlag", "0");
                        modifiedData.put("templateNo", "0");
                        break;
                    case R.id.namecard_content1:
                        intent.putExtra("cardFlag", "1");
                        modifiedData.put("templateNo", "1");
                        break;
                    case R.id.namecard_content2:
                        intent.putExtra("cardFlag", "2");
                        modifiedData.put("templateNo", "2");
                        break;
                    case R.id.namecard_content3:
                        intent.putExtra("cardFlag", "3");
                        modifiedData.put("templateNo", "3");
                        break;
                    case R.id.namecard_content4:
                        intent.putExtra("cardFlag", "4");
                        modifiedData.put("templateNo", "4");
                        break;
                    case R.id.namecard_content5:
                        intent.putExtra("cardFlag", "5");
                        modifiedData.put("templateNo", "5");
                        break;
                    case R.id.namecard_content6:
                        intent.putExtra("cardFlag", "6");
                        modifiedData.put("templateNo", "6");
                        break;


                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Going back opens a fresh card screen with a new intent, so any cardFlag chosen here
            // is dropped.
            case R.id.title_left_rl:
                startActivity(new Intent(this, MyNameCardActivity.class));
                finish();
                break;
            case R.id.title_right_tv:

                getData();
                break;
        }
    }

    /**
     * Copies the field texts and requires name, company, email, phone and position to be
     * non-empty; only then are all nine values written into modifiedData and the request started,
     * while address, website, short name and pinyin may be empty strings.
     */
    private void getData() {


        name = mName.getText().toString();
        companyName = mCom.getText().toString();
        mail = mMail.getText().toString();
        phone = mPhone.getText().toString();
        pos = mPos.getText().toString();
        address = mAddress.getText().toString();
        weburl = mWebUrl.getText().toString();
        shortName = mComShortName.getText().toString();
        pyName = mPyName.getText().toString();


        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(companyName) || TextUtils.isEmpty(mail)
                || TextUtils.isEmpty(phone) || TextUtils.isEmpty(pos)
                ) {


            // When a required field is missing, nothing is stored or sent and only a toast is
            // shown.
            ToastUtils.showShort(this, "请填写必填信息");

        } else {

            modifiedData.put("name", name);
            modifiedData.put("comName", companyName);
            modifiedData.put("email", mail);
            modifiedData.put("mobile", phone);
            modifiedData.put("position", pos);
            modifiedData.put("comAddress", address);
            modifiedData.put("url", weburl);
            modifiedData.put("comShortName", shortName);
            modifiedData.put("pyName", pyName);
            // The same map object is passed on, so the templateNo set earlier travels with the
            // text values.
            modifyNameCard(modifiedData);

        }
    }

    /**
     * The background thread only builds and enqueues the Volley request; the queue performs the
     * network call, and any exception thrown while building is printed.
     */
    private void modifyNameCard(final Map<String, String> modifiedData) {
        new Thread() {
            @Override
            public void run() {
                try {

                    modifyDataByUrl(modifiedData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Builds the body from the card's id and uid plus the map values and enqueues a PUT; replies
     * go to processResponce and transport errors go to the handler as failures.
     */
    public void modifyDataByUrl(Map<String, String> modifiedData) {

        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params;
            params = new JSONObject();
            params.put("id", nameCardInfo.id);
            params.put("uid", nameCardInfo.uid);
            params.put("name", modifiedData.get("name"));
            params.put("comName", modifiedData.get("comName"));
            params.put("email", modifiedData.get("email"));
            params.put("mobile", modifiedData.get("mobile"));
            params.put("position", modifiedData.get("position"));
            params.put("comAddress", modifiedData.get("comAddress"));
            params.put("url", modifiedData.get("url"));
            params.put("companyShortName", modifiedData.get("comShortName"));
            params.put("companyPinyin", modifiedData.get("pyName"));
            // The template is sent as a number, for example the stored string "5" becomes 5.
            params.put("templateNo", Integer.parseInt(modifiedData.get("templateNo")));
            Log.e(TAG, "params==========================>" + params);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, "http://www.app-server.example/api/user/editCard", params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject resp) {
                            try {
                                // If the reply has no msg, getString throws before processResponce
                                // runs, and the exception is only printed.
                                Log.e(TAG, resp.getString("msg"));
                                processResponce(resp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                    // Network or HTTP errors are treated the same as a rejected save.
                    handler.sendEmptyMessage(OPERATION_FAIL);
                }
            });

            volleyRequestQueue.add(jsonObjectRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Gson maps the reply onto respCode and msg; only a respCode equal to "000000" counts as
     * success, and any other code counts as failure.
     */
    private void processResponce(JSONObject response) {
        RespCodeMsgBean respCodeMsgBean = new Gson().fromJson(response.toString(), RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {
            handler.sendEmptyMessage(OPERATION_SUCCESS);
        } else {
            handler.sendEmptyMessage(OPERATION_FAIL);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key opens a fresh card screen without the shared intent's extras and finishes;
        // all keys then pass to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MyNameCardActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Collects a new department's name and an optional parent department, then posts them to the
 * server and reports the outcome. Choosing a parent opens DepartManaActivity with the department
 * list this screen received, and onActivityResult reads back the parent's name and id. Save reads
 * the name, takes the company id from a static field on MainActivity and starts a thread that
 * queues a Volley JSON POST. The reply is parsed with Gson and turned into a message for the
 * handler, which shows a toast and, on success, adds the new entry to OrgaManaMainActivity's
 * static list and closes the screen. A touch outside the focused EditText hides the soft keyboard.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDepartActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddDepartActivity.class.getSimpleName();
    private View mTitleRlLeft;
    private TextView mAddDepartCancel;
    private TextView mAddDepartSave;
    private EditText mEtInputDepname;
    private EditText mEtSwitchsuper;
    private ImageView mIvSwitchDep;
    /**
     * Set when Save is tapped and read again by the handler, so the name of the new entry matches
     * the name that was sent.
     */
    private String depName;
    private String clFrCompanyid;
    private MainActivity mainActivity;
    private List<OrgaManaBean.DeptsEntity> departments;
    /**
     * The parent department's name and id come from the picker's result; both stay null until a
     * parent is picked.
     */
    private String selectedDepart;
    private String superDepName;
    private RequestQueue requestQueue;
    private RespCodeMsgBean respCodeMsgBean;
    private String superDepId;

    /**
     * Values used in Message.what to carry the request outcome from the response callbacks to the
     * handler.
     */
    public static final int ADD_DEPT_SUCCESS = 0;
    public static final int ADD_DEPT_FAIL = 1;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * toasts, list updates and finish() run on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_DEPT_SUCCESS:
                    ToastUtils.showShort(AddDepartActivity.this, "添加部门成功");
                    // The entry uses the parent's name, not its id, and that name is null if no
                    // parent was picked.
                    OrgaManaBean.DeptsEntity deptsEntity =
                            new OrgaManaBean.DeptsEntity(depName, selectedDepart);
                    // The entry is added to the caller's shared static list before finishing, so
                    // that screen already holds the new department when it resumes.
                    OrgaManaMainActivity.departments.add(deptsEntity);
                    finish();
                    break;
                case ADD_DEPT_FAIL:
                    ToastUtils.showShort(AddDepartActivity.this, "添加部门失败");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_depart);
        Intent intent = getIntent();
        // The caller's list is not read here; it is only passed on to the picker.
        departments = (List<OrgaManaBean.DeptsEntity>) intent.getSerializableExtra("departments");
        initView();
        setListener();
    }

    private void initView() {
        mTitleRlLeft = findViewById(R.id.title_left_rl);
        TextView mCenterTitle = (TextView) findViewById(R.id.tv_center_title);
        mCenterTitle.setText("添加部门");
        mAddDepartSave = (TextView) findViewById(R.id.title_right_tv);
        mAddDepartSave.setText("保存");
        mEtInputDepname = (EditText) findViewById(R.id.et_add_depart_inputdepname);
        mEtSwitchsuper = (EditText) findViewById(R.id.et_add_depart_switchsuper);
        mIvSwitchDep = (ImageView) findViewById(R.id.iv_add_depart_switch_dep);
    }

    private void setListener() {
        mTitleRlLeft.setOnClickListener(this);
        mAddDepartSave.setOnClickListener(this);
        mEtSwitchsuper.setOnClickListener(this);
        mIvSwitchDep.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
            case R.id.title_right_tv:
                // Only an exactly empty string is rejected, so a name made only of spaces is still
                // sent.
                depName = mEtInputDepname.getText().toString();
                // The company id is read when Save is tapped, not when the screen opens.
                clFrCompanyid = MainActivity.clFrCompanyid;
                Log.e(TAG, "mTitle ------------->" + depName);
                Log.e(TAG, "superDepId ------------->" + superDepId);
                Log.e(TAG, "clFrCompanyid ------------->" + clFrCompanyid);
                if (!depName.equals("")) {
                    addDepart(depName, superDepId, clFrCompanyid);
                } else {
                    ToastUtils.showShort(AddDepartActivity.this, "部门名称不能为空！");
                }
                break;
            case R.id.et_add_depart_switchsuper:
            // The text field and the arrow icon both open the same picker.
            case R.id.iv_add_depart_switch_dep:
                // 跳转到部门列表选择上级部门
                Intent intent = new Intent(this, DepartManaActivity.class);
                intent.putExtra("departments", (Serializable) departments);
                // Request code 0 is the one that onActivityResult checks.
                startActivityForResult(intent, 0);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 0 is also the value of Activity.RESULT_CANCELED, so a back press in the
        // picker arrives here too, usually with null data; the null check then keeps the earlier
        // choice.
        if (requestCode == 0 && resultCode == 0) {
            if (data != null) {
                selectedDepart = data.getStringExtra("selectedDepart");
                superDepId = data.getStringExtra("pid");
            }
            // The field is updated only once a name exists, so a cancelled pick leaves the shown
            // parent unchanged.
            if (selectedDepart != null) {
            mEtSwitchsuper.setText(selectedDepart);
            }
        }
    }

    private void addDepart(final String depName, final String superDepId,
                           final String clFrCompanyid) {
        // The thread only builds and queues the request; Volley carries it out on its own threads
        // and calls the listeners later.
        new Thread() {
            @Override
            public void run() {
                try {
                    requestDataByUrl(depName, superDepId, clFrCompanyid);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "发送添加部门请求失败");
                }
            }
        }.start();
    }

    public void requestDataByUrl(String depName, String superDepId, String clFrCompanyid) {
        try {
            requestQueue = VolleyUtil.getRequestQueue(this);
            String urlString = "http://www.orgservice.example/api/org/addDept";
            // org.json's put with a null value removes the key, so when no parent is picked the
            // body has only depName and companyId.
            JSONObject params = new JSONObject();
            params.put("depName", depName);
            params.put("pid", superDepId);
            params.put("companyId", clFrCompanyid);

            JsonObjectRequest jsonObjectRequest =
                    new JsonObjectRequest(Request.Method.POST, urlString, params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // If the reply has no "msg" field, getString throws,
                                        // processData is skipped and no message reaches the
                                        // handler.
                                        Log.e(TAG, response.getString("msg"));
                                        processData(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // Transport errors, like a request answered with a non-success code,
                            // trigger the failure toast.
                            System.out.println("request failed!");
                            handler.sendEmptyMessage(ADD_DEPT_FAIL);
                        }
                    });
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
        }
    }

    private void processData(JSONObject response){
        Gson gson = new Gson();
        // Gson maps the whole reply onto RespCodeMsgBean.
        respCodeMsgBean = gson.fromJson(response.toString(), RespCodeMsgBean.class);
        // Only this exact respCode string counts as success; any other code sends ADD_DEPT_FAIL.
        if (respCodeMsgBean.respCode.equals("000000")) {//添加部门成功
            handler.sendEmptyMessage(ADD_DEPT_SUCCESS);
        } else {
            handler.sendEmptyMessage(ADD_DEPT_FAIL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard check runs only on ACTION_DOWN, before normal dispatch, so a tap outside a
        // field closes the keyboard at the start of the gesture.
        boolean isDispatch = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            isDispatch = super.dispatchTouchEvent(ev);
        } else {
            // Other actions follow the same order as Activity's default dispatch: the window gets
            // the event first, then onTouchEvent.
            if (getWindow().superDispatchTouchEvent(ev)) {
                isDispatch = true;
            } else {
                isDispatch = onTouchEvent(ev);
            }
        }
        return isDispatch;
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls strictly outside
     * its window bounds. For example, with a field at (100,200) of size 300x50, a touch is inside
     * only when 100<x<400 and 200<y<250. A touch exactly at x=100 counts as outside and hides the
     * keyboard.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean flag = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                flag = false;
            } else {
                flag = true;
            }
        }
        return flag;
    }


}

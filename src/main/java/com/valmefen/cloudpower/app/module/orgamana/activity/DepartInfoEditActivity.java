/*
 * Edits a department's name and parent, or deletes the department, through HTTP requests to an
 * organisation API, and reports the outcome to the caller through a result code. onCreate reads
 * depInfo, the department list and the current name and parent texts. It then runs initData, which
 * builds the list of allowed parents, before it fills the views. Choosing a parent opens
 * DepartManaActivity with that list and stores the returned name and pid. Pressing "完成" reads both
 * fields and, after confirmation, sends the name and pid together with the resolved department id.
 * Network callbacks post message codes to the handler. The handler shows a toast, sets result 3
 * (edited) or 4 (removed), and finishes; on failure it finishes without setting a result.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyStrReq;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * *简述: 部门信息编辑页面
 */
public class DepartInfoEditActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The tag is built from DepartInfoActivity's name, so log lines from this screen appear under
     * that tag.
     */
    private static final String TAG = DepartInfoActivity.class.getSimpleName();
    /**
     * Message codes that network callbacks post to handler, together with REMOVE_DEPT_SUCCESS
     * below; the values 1, -1, 2 and -2 are distinct, so each one selects exactly one case.
     */
    private static final int REMOVE_DEPT_FAIL = -1;
    private static final int OPERATION_SUCCESS = 2;
    private static final int OPERATION_FAIL = -2;

    private ImageView mTitleRlBack;
    private TextView mTitleRlTv;
    private EditText mEtDepName;
    private EditText mEtSuperDep;
    private ImageView mIvSwitchDep;
    private ImageView mSwitchSuperDep;
    private Button mBtnRemoveDepart;
    private View mTitleLeftRl;
    private TextView mTitleCenterTv;
    private TextView mTitleRightTv;

    private List<OrgaManaBean.DeptsEntity> departments = new ArrayList<>();// 所有公司部门列表
    /**
     * Filled once by initData and handed to the parent chooser, so the department being edited
     * cannot pick itself or one of its descendants as its parent.
     */
    private List<OrgaManaBean.DeptsEntity> newDepartments = new ArrayList<>();// 已排除当前选中部的部门
    private OrgaManaBean.DeptsEntity depInfo;
    private RequestQueue requestQueue;
    private RespCodeMsgBean respCodeMsgBean;

    private static final int REMOVE_DEPT_SUCCESS = 1;
    private String depName;
    private String superDep;
    private String newDepartName;
    private String newSuperDepart;
    /**
     * Created without a Looper, so it binds to the thread that builds the activity, the main
     * thread, and toasts, setResult and finish therefore run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case REMOVE_DEPT_SUCCESS:// 移除部门成功
                    ToastUtils.showShort(DepartInfoEditActivity.this, "已删除该部门！");
                    Intent intent = new Intent();
                    intent.putExtra("departIsRemoved", true);
                    // Result code 4 with departIsRemoved set to true is exactly what
                    // DepartInfoActivity checks before closing itself too.
                    setResult(4, intent);
                    DepartInfoEditActivity.this.finish();
                    break;
                case REMOVE_DEPT_FAIL:// 移除部门失败
                    ToastUtils.showShort(DepartInfoEditActivity.this, "删除该部门失败！");
                    DepartInfoEditActivity.this.finish();
                    break;
                case OPERATION_FAIL: // 更改该部门信息失败
                    ToastUtils.showShort(DepartInfoEditActivity.this, "更改该部门信息失败！");
                    DepartInfoEditActivity.this.finish();
                    break;
                case OPERATION_SUCCESS: // 更改该部门信息成功
                    ToastUtils.showShort(DepartInfoEditActivity.this, "已更改该部门信息！");
                    Intent intent2 = new Intent();
                    intent2.putExtra("newDepartName", newDepartName);
                    intent2.putExtra("newSuperDepart", newSuperDepart);
                    // Result code 3 returns the field texts captured by getModifiedDepartInfo when
                    // "完成" was pressed, and the caller displays them.
                    setResult(3,intent2);
                    DepartInfoEditActivity.this.finish();
                    break;
            }
        }
    };
    private OrgaManaMainActivity orgaManaMainActivity;
    /**
     * Both keep an empty value until a parent is picked, so saving without opening the chooser
     * sends an empty pid.
     */
    private String selectedDepart = "";
    private String pid = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_info_edit);
        depInfo = (OrgaManaBean.DeptsEntity) getIntent().getSerializableExtra("depInfo");
        departments = (List<OrgaManaBean.DeptsEntity>) getIntent().getSerializableExtra("departments");
        depName = getIntent().getStringExtra("newDepartName");
        superDep = getIntent().getStringExtra("newSuperDepart");
        initData();
        initView();
        setListener();

    }

    private void initData() {
        for (int i = 0; i < departments.size(); i++) {
            // A department is dropped when its name equals depName or when its pname contains
            // depName as a substring. For example, when editing "Sales", {Ops, pname "HQ"} is
            // kept, while {East, pname "HQ-Sales"} and "Sales" itself are dropped. depName is the
            // displayed text passed in as "newDepartName".
            if (!departments.get(i).depName.equals(depName) && !departments.get(i).pname.contains(depName)) {
                newDepartments.add(departments.get(i));
            }
        }
    }

    private void initView() {
        orgaManaMainActivity = new OrgaManaMainActivity();
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleCenterTv = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenterTv.setVisibility(View.VISIBLE);
        mTitleCenterTv.setText("部门详情");
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setText("完成");
        mEtDepName = (EditText) findViewById(R.id.et_depart_info_edit_depname);
        mEtSuperDep = (EditText) findViewById(R.id.et_depart_info_edit_superdep);
        mEtDepName.setText(depName);
        mEtSuperDep.setText(superDep);
        mSwitchSuperDep = (ImageView) findViewById(R.id.iv_depart_info_edit_switch_dep);
        mBtnRemoveDepart = (Button) findViewById(R.id.btn_depart_info_remove_depart);
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
        mEtSuperDep.setOnClickListener(this);
        mSwitchSuperDep.setOnClickListener(this);
        mBtnRemoveDepart.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The parent field and the switch icon both open the chooser, under request code 0.
            case R.id.et_depart_info_edit_superdep:
            case R.id.iv_depart_info_edit_switch_dep:   // 跳转到部门列表选择页面
                Intent intent1 = new Intent(DepartInfoEditActivity.this, DepartManaActivity.class);
                Log.e(TAG, "newDepartments======>>" + newDepartments);
                intent1.putExtra("departments", (Serializable) newDepartments);// 这里传入的是已排除当前选中部门的部门列表
                startActivityForResult(intent1, 0);
                break;
            case R.id.btn_depart_info_remove_depart:// 移除部门
                // Removal is offered only when depInfo has a non-null, empty userList; with a null
                // userList the tap does nothing.
                if (null != depInfo) {
                    if (depInfo.userList != null) {
                        if (depInfo.userList.size() == 0) {// 该部门下无员工
                            showIsRemoveDialog();
                        } else {
                            ToastUtils.showShort(DepartInfoEditActivity.this, "该部门下还有员工，请先移除该部门下的员工，再移除部门！");
                        }

                    }
                } else {
                    ToastUtils.showShort(DepartInfoEditActivity.this, "部门信息获取失败！");
                }
                break;
            case R.id.title_left_rl:// 点击返回
                showIsBackDialog();
                break;
            case R.id.title_right_tv:// 点击右上角 “完成” 按钮,  保存当前修改的信息
                getModifiedDepartInfo();// 获取修改后的最新部门信息
                // Only an exactly empty name is refused, so a name made only of spaces still
                // reaches the save dialog.
                if (newDepartName.equals("")){
                    ToastUtils.showShort(DepartInfoEditActivity.this, "部门名称不能为空");
                }else {
                    showIsSaveDialog();
                }

                break;
        }
    }

    private void showIsSaveDialog() {
        new AlertDialog.Builder(DepartInfoEditActivity.this).setTitle("提示")
                .setMessage("是否确认保存该部门信息？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request uses the name captured when "完成" was tapped and the pid from
                        // the last parent choice.
                        modifyDepartInfo(newDepartName, pid);
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    private void showIsBackDialog() {
        new AlertDialog.Builder(DepartInfoEditActivity.this).setTitle("提示")
                .setMessage("是否确认放弃编辑？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DepartInfoEditActivity.this.finish();
                    }
                })
                .setNegativeButton("取消", null).show();
    }

    /**
     * 跳转到部门列表选择页面后，选中某部门后，获取返回数据
     *
     * @param data
     * @param requestCode
     * @param resultCode
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DepartManaActivity answers with result 0, which is also RESULT_CANCELED; a back press
        // there gives a null data, so the null check is what separates a real choice from a
        // cancel.
        if ((data != null) && (requestCode == 0) && (resultCode == 0)) {
            selectedDepart = data.getStringExtra("selectedDepart");// 获取选中部门名称
            // pid is stored even when no name comes back, and only a non-null name changes the
            // parent field.
            pid = data.getStringExtra("pid");// 获取选中部门Id
            if (selectedDepart != null) {
                mEtSuperDep.setText(selectedDepart);
            }
        }
    }

    /**
     * 确认是否移除
     */
    private void showIsRemoveDialog() {
        // Without a depId no delete request can be built, and no dialog is shown.
        if (depInfo.depId != null) {
            final String deleteUrl = "http://www.orgapi.example/api/org/delDept?deptId=" + depInfo.depId;
            new AlertDialog.Builder(DepartInfoEditActivity.this).setTitle("提示")
                    .setMessage("是否确认移除该部门？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The thread only enqueues the request; Volley delivers its listeners
                            // on the main thread by default, and those listeners post to handler.
                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        removeDepartByUrl(deleteUrl);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    })
                    .setNegativeButton("取消", null).show();
        }

    }

    /**
     * A network error is logged and reported through the handler as a failed removal.
     */
    private void removeDepartByUrl(String deleteUrl) {
        requestQueue = VolleyUtil.getRequestQueue(getApplicationContext());
        VolleyStrReq volleyStrReq = new VolleyStrReq(
                Request.Method.DELETE, deleteUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("TAG", "response=====" + response);
                processData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 网络连接异常
                Log.e(TAG, "网络连接异常！！！");
                handler.sendEmptyMessage(REMOVE_DEPT_FAIL);
            }
        }
        );
        requestQueue.add(volleyStrReq);
    }

    /**
     * Every response that parses into a bean ends in either the success or the failure message;
     * only a respCode equal to the success string counts as removed.
     */
    private void processData(String response) {
        Gson gson = new Gson();
        RespCodeMsgBean respCodeMsgBean = gson.fromJson(response, RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {// 移除部门成功
            handler.sendEmptyMessage(REMOVE_DEPT_SUCCESS);
        } else {// 移除部门失败
            handler.sendEmptyMessage(REMOVE_DEPT_FAIL);
        }
    }

    /**
     * 更新部门信息
     *
     * @param mEtDepName
     * @param superDepId
     */
    private void modifyDepartInfo(String mEtDepName, String superDepId) {
        // The id is matched by depInfo's own id when present, else by the department's name before
        // the edit. With several equal names the last match wins.
        String depId = "";
        for (int i = 0; i < departments.size(); i++) {
            if (depInfo.depId != null ? depInfo.depId.equals(departments.get(i).depId)
                    : depInfo.depName.equals(departments.get(i).depName)) {
                depId = departments.get(i).depId;
            }
        }
        // The copy has to be final so that the anonymous Thread can capture it; when no department
        // matched, it stays "" and is sent as the id.
        final String finalDepId = depId;
        new Thread() {
            @Override
            public void run() {
                try {
                    modifyDepartByUrl(finalDepId, mEtDepName, superDepId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "发送更改成员请求失败");
                }
            }
        }.start();
    }

    private void getModifiedDepartInfo() {
        newDepartName = mEtDepName.getText().toString();
        newSuperDepart = mEtSuperDep.getText().toString();
    }

    /**
     * This sends id, name and pid as a JSON body with PUT. Request errors are printed and
     * reported through the handler as a failed edit.
     */
    private void modifyDepartByUrl(String finalDepId, String mEtDepName, String superDepId) throws Exception {
        try {
            RequestQueue volleyRequestQueue = VolleyUtil.getRequestQueue(DepartInfoEditActivity.this);
            final String url = "http://www.orgapi.example/api/org/editDept";
            JSONObject params = new JSONObject();
            params.put("id", finalDepId);
            params.put("name", mEtDepName);
            params.put("pid", superDepId);
            // Volley serialises params as the JSON request body; the listeners decide which
            // message reaches handler.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url, params,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // When "msg" is absent, getString throws and processResponce is
                                // skipped, so no message is posted and the screen stays open.
                                Log.e(TAG, response.getString("msg"));
                                processResponce(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("request failed!");
                    handler.sendEmptyMessage(OPERATION_FAIL);
                }

            });

            volleyRequestQueue.add(jsonObjectRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processResponce(JSONObject response) {
        Gson gson = new Gson();
        // The JSONObject is turned back into text so that Gson can map it onto RespCodeMsgBean;
        // success again depends only on respCode.
        RespCodeMsgBean respCodeMsgBean = gson.fromJson(response.toString(), RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {
            handler.sendEmptyMessage(OPERATION_SUCCESS);
        } else {
            handler.sendEmptyMessage(OPERATION_FAIL);
        }

    }

}

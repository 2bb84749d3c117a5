/*
 * Shows one department's name and parent department, and opens the edit screen with the current
 * texts and the full department list. onCreate reads the "depInfo" and "departments" extras before
 * initView, because initView writes depInfo's fields straight into the text views. The edit
 * screen, launched with request code 1, answers in one of two ways. Result code 3 carries a new
 * name and parent that replace the shown texts. Result code 4 carries a removal flag that closes
 * this screen as well.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.lingcloudpower.app.R;

import java.io.Serializable;
import java.util.List;

/**
 *  部门信息
 */
public class DepartInfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DepartInfoActivity.class.getSimpleName();
    private ImageView mTitleRlBack;
    private TextView mTitleRlTv;
    private TextView mDepName;
    private TextView mSuperDep;
    private View mTitleLeftRl;
    private TextView mTitleCenterTv;
    private TextView mTitleRightTv;

    private String depName;
    private String superDep;
    private OrgaManaBean.DeptsEntity depInfo;
    private List<OrgaManaBean.DeptsEntity> departments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_info);
        // depInfo has to be present in the intent, since initView dereferences it without a check.
        depInfo = (OrgaManaBean.DeptsEntity)getIntent().getSerializableExtra("depInfo");//取出intent里面通过putExtra方式传入的值
        departments = (List<OrgaManaBean.DeptsEntity>) getIntent().getSerializableExtra("departments");
        initView();
        setListener();
    }

    private void initView() {
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTitleCenterTv = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenterTv.setText("部门详情");
        mTitleRightTv = (TextView) findViewById(R.id.title_right_tv);
        mTitleRightTv.setText("编辑");
        mDepName = (TextView) findViewById(R.id.tv_depart_info_depname);
        mDepName.setText(depInfo.depName);
        mSuperDep = (TextView) findViewById(R.id.tv_depart_info_superdepart);
        // A non-empty pname loses everything from its last '-', so "HQ-Sales" becomes "HQ" and a
        // pname with no '-' stays whole. The trimmed value is written back into depInfo, and that
        // changed object is what gets passed to the edit screen.
        if (depInfo.pname == null){

        }else if (depInfo.pname.equals("")){
            depInfo.pname = "";
        }else {
            int end = depInfo.pname.lastIndexOf("-");
            if (end >= 0) {
                depInfo.pname = depInfo.pname.substring(0,end);
            }
        }
        mSuperDep.setText(depInfo.pname);
        Log.e(TAG, "depInfo.mTitle------>"+ depInfo.depName);
        Log.e(TAG, "depInfo.pname------>"+ depInfo.pname);
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRightTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left_rl:// 返回
                this.finish();
                break;
            case R.id.title_right_tv:// 编辑
                // The texts are read from the views, not from depInfo, so the edit screen receives
                // any name or parent set by an earlier result code 3.
                getData();
                // 跳转到 :部门信息编辑页面
                Intent intent = new Intent(this, DepartInfoEditActivity.class);
                intent.putExtra("departments", (Serializable) departments);
                intent.putExtra("depInfo", depInfo);
                intent.putExtra("newDepartName", depName);
                intent.putExtra("newSuperDepart", superDep);
                // Request code 1 is the value that onActivityResult checks for both result codes.
                startActivityForResult(intent,1);
                break;

        }
    }
    private void getData() {

        depName =  mDepName.getText().toString();
        superDep = mSuperDep.getText().toString();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 comes with the "newDepartName" and "newSuperDepart" extras, and only the
        // shown texts are updated; depInfo keeps its old fields.
        if (requestCode == 1 && resultCode == 3) {// 部门信息已修改
            if (data != null) {
                mDepName.setText(data.getStringExtra("newDepartName"));
                mSuperDep.setText(data.getStringExtra("newSuperDepart"));
            }

        }else if (requestCode == 1 && resultCode == 4){ // 部门已删除
            // Result code 4 closes this screen only when the edit screen reports that the
            // department was actually removed.
            boolean departIsRemoved = data.getBooleanExtra("departIsRemoved", false);
            if (departIsRemoved){
                this.finish();
            }
        }

    }
}

/*
 * Position picker. Tapping one of three rows marks it with its check icon and stores a fixed
 * position name as selectedPosition in a single result intent. Pressing 完成 returns that intent
 * with result code 1, which AddPersonActivity reads under request code 1. Going back returns no
 * data, so the caller keeps its current position.
 */
package com.valmefen.cloudpower.app.module.orgamana.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.lingcloudpower.app.R;

/**
 * 选择职务
 */
public class AddPositionActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AddPositionActivity";
    private View mTitleLeftRl;
    
    private ListView mPositionLv;
    private ImageView mPosListBack;
    private TextView mPosLeftTv;
    private TextView title;
    private ImageView mPosListRightAdd;
    
    
    private RelativeLayout worker;
    private RelativeLayout manager;
    private RelativeLayout allManager;
    private ImageView complete1;
    private ImageView complete2;
    private ImageView complete3;
    
    /**
     * Created once in initView and reused, so each row tap overwrites the same extra and the last
     * row tapped is what 完成 returns. If no row was tapped, the extra is absent, and the caller
     * reads null and ignores it.
     */
    private Intent intent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depart_manapos);
        initView();
        setListener();
    }
    
    private void initView() {
        
        mTitleLeftRl = findViewById(R.id.title_left_rl);
        
        TextView textView= (TextView) findViewById(R.id.tv_center_title);
        textView.setText("职位列表");
        
        //右部分布局
        title=(TextView) findViewById(R.id.title_right_tv);
        title.setText("完成");
        
        
        //添加按钮隐藏
        mPosListRightAdd = (ImageView) findViewById(R.id.title_right_add);
        mPosListRightAdd.setVisibility(View.GONE);
        
        
        complete1= (ImageView) findViewById(R.id.iv_complete1);
        complete2= (ImageView) findViewById(R.id.iv_complete2);
        complete3= (ImageView) findViewById(R.id.iv_complete3);
        worker= (RelativeLayout) findViewById(R.id.rl_departmana_worker);
        manager= (RelativeLayout) findViewById(R.id.rl_departmana_manager);
        allManager= (RelativeLayout) findViewById(R.id.rl_departmana_zong);

        intent=new Intent();
    }
    
    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        title.setOnClickListener(this);
        worker.setOnClickListener(this);
        manager.setOnClickListener(this);
        allManager.setOnClickListener(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply with request and result code 9 is passed straight back to this screen's caller
        // as result 1, and this screen closes. Whatever that data holds reaches AddPersonActivity
        // as a position reply.
        if (requestCode==9&&resultCode==9){
            
            setResult(1, data);
            finish();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
            // After any row tap exactly one check icon is visible; the other two are hidden.
            case R.id.rl_departmana_worker:
                complete1.setVisibility(View.VISIBLE);
                complete2.setVisibility(View.GONE);
                complete3.setVisibility(View.GONE);
                intent.putExtra("selectedPosition", "普通员工");
                break;
            case R.id.rl_departmana_manager:
                complete1.setVisibility(View.GONE);
                complete2.setVisibility(View.VISIBLE);
                complete3.setVisibility(View.GONE);
                intent.putExtra("selectedPosition", "部门经理");
                break;
            case R.id.rl_departmana_zong:
                complete1.setVisibility(View.GONE);
                complete2.setVisibility(View.GONE);
                complete3.setVisibility(View.VISIBLE);
                intent.putExtra("selectedPosition", "总经理");
                break;
            // Result code 1 must match what AddPersonActivity checks, or the caller ignores the
            // reply.
            case R.id.title_right_tv:
                setResult(1, intent);
                finish();
                break;
            
        }
    }

}

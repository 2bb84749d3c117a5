/*
 * Shows read-only details of one monitored entry, which is passed in the launching intent under
 * "serverItem", and opens the edit screen for it. initView must run before initData, because
 * initData writes into the views that initView looks up. The edit screen is started for a result,
 * and a RESULT_OK from it closes this screen as well, so stale details are never shown after an
 * edit or a delete.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmefen.cloudpower.app.bean.MonitorServersBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.lingcloudpower.app.R;

/**
 * 监控服务器，具体单个服务器页面
 */
public class ServerInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout llback;
    private TextView title;
    private TextView rightTv;
    private TextView serverName;
    private TextView serverType;
    private TextView serverIp;
    private TextView serverIpName;
    private LinearLayout explain;
    /**
     * Read from the intent in initData and accessed there without a check, so the launching intent
     * must carry it.
     */
    private MonitorServersBean.InspectorApp serverItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serverinfo);
        initView();
        initData();
        setListener();
    }
    private void initView(){
        llback = (LinearLayout) findViewById(R.id.ll_back);
        title = (TextView) findViewById(R.id.title_center_tv);
        rightTv = (TextView) findViewById(R.id.title_right_tv);
        rightTv.setText("编辑");
        rightTv.setVisibility(View.VISIBLE);
        serverName = (TextView) findViewById(R.id.tv_serverinfo_name);
        serverType = (TextView) findViewById(R.id.tv_serverinfo_servertype);
        serverIp = (TextView) findViewById(R.id.tv_serverinfo_ip);
        serverIpName = (TextView) findViewById(R.id.tv_serverinfo_ipname);
        explain = (LinearLayout) findViewById(R.id.ll_serverinfo_explain);
    }

    private void initData() {
        serverItem = (MonitorServersBean.InspectorApp) getIntent().getSerializableExtra("serverItem");
        title.setText(serverItem.name);
        serverName.setText(serverItem.name);
        serverType.setText(serverItem.appType);
        serverIp.setText(serverItem.ipAddress);
        // Only the two known type strings change the explain panel; any other value leaves it at
        // the visibility set in the layout.
        if("服务器".equals(serverItem.appType)){
            explain.setVisibility(View.GONE);
        }else if("WEB应用".equals(serverItem.appType)){
            explain.setVisibility(View.VISIBLE);
        }
    }

    private void setListener(){
        llback.setOnClickListener(this);
        rightTv.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.title_right_tv://跳到编辑界面
                Intent intent = new Intent(ServerInfoActivity.this,ServerInfoEditActivity.class);
                // Passes the same object on, so the editor can prefill its fields and build its
                // request URL from this entry's id.
                intent.putExtra("serverItem",serverItem);
                startActivityForResult(intent,1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; the request code and returned data are ignored, so any
        // RESULT_OK result closes this screen.
        if (resultCode == RESULT_OK) {// 已修改或删除，回到列表重新加载
            finish();
        }
    }
}

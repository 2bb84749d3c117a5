/*
 * Hosts two monitor fragments in one container and switches between them with a bottom radio
 * group. Both are added once and toggled with show and hide, so each keeps its state while hidden.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.monitor.view.ImagesFragment;
import com.valmefen.cloudpower.app.module.monitor.view.ServersFragment;

/**
 * 监控首页：底部两个标签，系统监控（服务器）和桌面监控（截图）
 */
public class MonitorMainActivity extends FragmentActivity {

    private final Fragment servers = new ServersFragment();
    private final Fragment images = new ImagesFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null stops the system from restoring saved fragments, which would otherwise
        // stack up beside the two added again below.
        super.onCreate(null);
        setContentView(R.layout.activity_monitor_main);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_monitor_content, servers)
                .add(R.id.fl_monitor_content, images).hide(images).commit();
        RadioGroup tabs = (RadioGroup) findViewById(R.id.rg_monitor_tab);
        // Checking the server tab matches the initial show and hide state above. It runs before
        // the listener is attached, so it starts no transaction.
        tabs.check(R.id.rb_monitor_servers);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                boolean showServers = checkedId == R.id.rb_monitor_servers;
                getSupportFragmentManager().beginTransaction().show(showServers ? servers : images)
                        .hide(showServers ? images : servers).commit();
            }
        });
    }
}

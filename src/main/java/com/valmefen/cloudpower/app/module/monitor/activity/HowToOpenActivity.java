/*
 * Reuses AboutOAActivity's web page screen, setting a fixed title and the monitor help URL in the
 * intent before super.onCreate reads them.
 */
package com.valmefen.cloudpower.app.module.monitor.activity;

import android.os.Bundle;

import com.valmefen.cloudpower.app.contants.StringUrl;
import com.valmefen.cloudpower.app.module.personset.activity.AboutOAActivity;

/**
 * 如何打开桌面监控：显示 StringUrl.openMonitor 的说明网页
 */
public class HowToOpenActivity extends AboutOAActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "如何打开监控").putExtra("URL", StringUrl.openMonitor);
        super.onCreate(savedInstanceState);
    }
}

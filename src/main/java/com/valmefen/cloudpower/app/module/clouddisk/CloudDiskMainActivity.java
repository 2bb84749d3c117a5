/*
 * Shows the cloud disk as two pages, the company disk pager at index 0 and the local file pager at
 * index 1. They sit in a view pager whose page changes only through the bottom radio group.
 */
package com.valmefen.cloudpower.app.module.clouddisk;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.baseclass.BasePagerAdapter;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.view.NoScrollerViewPager;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 云网盘：公司网盘和本地文件两页
 */
public class CloudDiskMainActivity extends BaseActivity {

    private final List<BasePager> pages = new ArrayList<BasePager>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_disk_main);
        // The order of these two adds fixes the page indices that the radio listener below relies
        // on.
        pages.add(new ComCloudDiskPager(this));
        pages.add(new LocalFilePager(this));
        final NoScrollerViewPager viewPager = (NoScrollerViewPager) findViewById(R.id.view_page);
        viewPager.setAdapter(new BasePagerAdapter(pages));
        ((RadioGroup) findViewById(R.id.rg_bottom_tag)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than rb_2 maps to page 0; false switches pages without
                // the scroll animation.
                viewPager.setCurrentItem(checkedId == R.id.rb_2 ? 1 : 0, false);
            }
        });
    }
}

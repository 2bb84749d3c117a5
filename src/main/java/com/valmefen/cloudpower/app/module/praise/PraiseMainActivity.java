/*
 * Holds a week page and a month page in a NoScrollerViewPager and switches between them from a
 * bottom RadioGroup.
 */
package com.valmefen.cloudpower.app.module.praise;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.baseclass.BasePagerAdapter;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.view.NoScrollerViewPager;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞：本周榜和本月榜两页，各页自带标题栏
 */
public class PraiseMainActivity extends BaseActivity {

    private final List<BasePager> pages = new ArrayList<BasePager>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_praise_main);
        // The order of adding sets the page indexes: week is 0 and month is 1, matching the switch
        // below.
        pages.add(new PraiseWeekPage(this));
        pages.add(new PraiseMonthPage(this));
        final NoScrollerViewPager viewPager = (NoScrollerViewPager) findViewById(R.id.view_page);
        viewPager.setAdapter(new BasePagerAdapter(pages));
        ((RadioGroup) findViewById(R.id.rg_bottom_tag)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_2 selects the month page and any other checked id selects the week page;
                // false switches without a scroll animation.
                viewPager.setCurrentItem(checkedId == R.id.rb_2 ? 1 : 0, false);
            }
        });
    }
}

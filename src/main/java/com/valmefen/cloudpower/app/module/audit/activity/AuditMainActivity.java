/*
 * Hosts the audit module's four-tab screen, where a ViewPager of BasePager pages is kept in step
 * with a bottom RadioGroup. onCreate resolves the user id, first from MainActivity.signConfig and
 * then from the login object cached through SPUtils, and passes it to three of the four pagers.
 * Checking a radio button pauses the page being left and moves the pager. Scrolling the pager
 * re-checks the matching button, so the two controls drive each other. The activity's resume and
 * pause go to the page at currentPosition, and destroy goes to every page.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.LoginResponseValueBean;
import com.valmefen.cloudpower.app.module.audit.pager.DaiBanPager;
import com.valmefen.cloudpower.app.module.audit.pager.DonePager;
import com.valmefen.cloudpower.app.module.audit.pager.MinePager;
import com.valmefen.cloudpower.app.module.audit.pager.ProcessPager;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

public class AuditMainActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = AuditMainActivity.class.getSimpleName();

    // 标题
    private TextView mTitleCenter;
    public View mTitleLeftRl;
    private ImageView mIvStatistics;

    // 底部
    private ViewPager mAuditViewpager;
    private RadioGroup mRadioGroup;

    private ArrayList<Fragment> fragmentList;
    private AuditViewPageAdapter viewPageAdapter;
    private List<BasePager> pages = new ArrayList<>();
    /**
     * Id of the checked bottom button, starting on the process tab. The check at the end of
     * setListener applies it.
     */
    private int currentItem = R.id.rb_audit_bottom_process;
    /**
     * Index into pages of the page treated as active, from 0 to 3 in the order initView adds them.
     * onResume and onPause forward to it, and the radio listener pauses it before switching.
     */
    private int currentPosition = 0;

    public Bundle loginResponseValue;
    public LoginResponseValueBean.UserEntity userInfo;
    public String uid;
    private MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        Log.e(TAG, "onCreate()------------------------------------");

        // If signConfig is null and the cached login object or its user is missing, uid stays null
        // and is handed to the pagers as is.
        if(MainActivity.signConfig !=null) {
            uid = MainActivity.signConfig.uid;
            Log.e(TAG, "uid================" + uid);
        }

        // 从sp里面获取值
        if (uid == null){
            LoginResponseValueBean loginResponseValue = (LoginResponseValueBean) SPUtils.readObject(this, "LOGINRESPONSEVALUE");
            Log.e(TAG, "loginResponseValue================"+loginResponseValue);
            if (loginResponseValue !=null && loginResponseValue.user !=null) {
                uid = loginResponseValue.user.clId;
                Log.e(TAG, "uid================" + uid);
            }
        }
        // initView must run before setListener, because the listeners are attached to views and
        // pages that initView creates.
        initView();
        setListener();
    }

    private void initView() {

        mTitleLeftRl = findViewById(R.id.title_left_rl);
        TextView mTitleLeftRlTv = (TextView) findViewById(R.id.title_left_rl_tv);
        mTitleLeftRlTv.setText(R.string.first_page);
        mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
        mTitleCenter.setText(R.string.str_audit_title);
        mIvStatistics = (ImageView) findViewById(R.id.iv_statistics);
        mIvStatistics.setVisibility(View.VISIBLE);

        mAuditViewpager = (ViewPager) findViewById(R.id.viewpager_audit);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_audit_bottom);

        // Clearing first keeps the list at exactly four pages, matching the positions 0 to 3 that
        // both listeners switch on.
        pages.clear();
        pages.add(new ProcessPager(this));
        pages.add(new MinePager(this, uid));
        pages.add(new DaiBanPager(this, uid));
        pages.add(new DonePager(this, uid));

        // The adapter holds this same list, not a copy, so its count and views follow pages
        // directly.
        viewPageAdapter = new AuditViewPageAdapter(pages);
        mAuditViewpager.setAdapter(viewPageAdapter);
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mIvStatistics.setOnClickListener(this);
        // onPageScrolled re-checks the button for the current item on each scroll callback, which
        // keeps the bottom bar right when the user swipes.
        mAuditViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int vpItem = mAuditViewpager.getCurrentItem();
                switch (vpItem) {
                    case 0:
                        mRadioGroup.check(R.id.rb_audit_bottom_process);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.rb_audit_bottom_mine);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.rb_audit_bottom_daiban);
                        break;
                    case 3:
                        mRadioGroup.check(R.id.rb_audit_bottom_done);
                        break;
                }
            }

            // A selected page is resumed and reloads its data every time it is selected, on top of
            // the load the adapter does when it instantiates the page.
            public void onPageSelected(int position) {
                BasePager pager = pages.get(position);
                pager.onResume();
                // 初始化数据
                pager.initData();
            };
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch pauses the old page only if the index really changes, then jumps
                // without animation. For example, going from "mine" (1) to "done" (3) pauses page
                // 1, sets currentPosition to 3 and shows page 3.
                switch (checkedId) {
                    case R.id.rb_audit_bottom_process:
                        if (currentPosition != 0) {
                            pages.get(currentPosition).onPause();
                            currentPosition = 0;
                        }
                        mAuditViewpager.setCurrentItem(0, false);
                        break;
                    case R.id.rb_audit_bottom_mine:
                        if (currentPosition != 1) {
                            pages.get(currentPosition).onPause();
                            currentPosition = 1;
                        }
                        mAuditViewpager.setCurrentItem(1, false);
                        break;
                    case R.id.rb_audit_bottom_daiban:
                        if (currentPosition != 2) {
                            pages.get(currentPosition).onPause();
                            currentPosition = 2;
                        }
                        mAuditViewpager.setCurrentItem(2, false);
                        break;
                    case R.id.rb_audit_bottom_done:
                        if (currentPosition != 3) {
                            pages.get(currentPosition).onPause();
                            currentPosition = 3;
                        }
                        mAuditViewpager.setCurrentItem(3, false);
                        break;
                }
                currentItem = checkedId;
            }
        });
        // Applied after the listener is attached, so the start-up selection goes through the same
        // switching logic.
        mRadioGroup.check(currentItem);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_rl:
                finish();
                break;
            case R.id.iv_statistics:
                Intent intent = new Intent(this, AuditStatisticsActivity.class);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Only the page at currentPosition follows the activity's resume and pause.
        pages.get(currentPosition).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pages.get(currentPosition).onPause();
    }

    @Override
    protected void onDestroy() {
        // Every page gets onDestroy before the activity's own teardown, including pages that were
        // never shown.
        if (pages != null){
            for (BasePager page : pages) {
                page.onDestroy();
            }
        }
        super.onDestroy();
    }

    /**
     * Uses each BasePager's root view as the page key, so isViewFromObject can compare by
     * identity.
     */
    public class AuditViewPageAdapter extends PagerAdapter {

        private List<BasePager> pagersList;

        public AuditViewPageAdapter( List<BasePager> pages) {
            this.pagersList = pages;
        }

        @Override
        public int getCount() {
            return pagersList.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The root view is inserted at index 0, then the page loads its data. The same view is
            // returned as the key that isViewFromObject and destroyItem later receive.
            container.addView(pagersList.get(position).getRootView(), 0);
            BasePager basePager = pagersList.get(position);
            basePager.initData(); // 初始化数据
            return pagersList.get(position).getRootView();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is detached. The BasePager stays in pages and is reused if its
            // position is instantiated again.
            container.removeView(pagersList.get(position).getRootView());
        }

    }

}

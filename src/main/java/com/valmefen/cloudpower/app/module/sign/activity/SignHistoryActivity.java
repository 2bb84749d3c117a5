/*
 * Hosts three attendance pagers in a ViewPager driven by a bottom RadioGroup and keeps the tab and
 * the page in step both ways. A swipe checks the matching radio button, and that listener pauses
 * the previous pager and jumps to the page without animation. oldPosition marks the pager that
 * receives the activity's resume and pause calls, and onDestroy destroys all of them. The third
 * tab is accepted only when a logged-in user exists; otherwise the selection reverts to the last
 * accepted tab.
 */
package com.valmefen.cloudpower.app.module.sign.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.bean.LoginResponseValueBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.sign.pager.DepartmentCheckPager;
import com.valmefen.cloudpower.app.module.sign.pager.MyExceptionPager;
import com.valmefen.cloudpower.app.module.sign.pager.PersonCheckPager;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到考勤页面
 */
public class SignHistoryActivity extends BaseActivity {
    private static final String TAG = SignHistoryActivity.class.getSimpleName();
    private RadioGroup mRadioGroup;              //单选框容器
    private ViewPager mSRViewpager;         //显示页面
    private List<BasePager> pages = new ArrayList<>(); //页面集合
    /**
     * Radio id of the last accepted tab; used to check the previous tab again when the third tab
     * is refused.
     */
    private int currentItem = R.id.rb_sign_record_bottom_personcheck;//默认选项卡
    private SRViewPageAdapter viewPageAdapter;  //页面适配器
    /**
     * Index of the pager treated as active. It starts at 2 while the default tab is the first, so
     * the first check in setListener pauses pager 2 before page 0 is shown.
     */
    private int oldPosition = 2;

    public LoginResponseValueBean loginResponseValue;   //登录响应数据
    public LoginResponseValueBean.UserEntity userInfo;  //用户信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_record);
        //获取登录响应数据
        loginResponseValue = MainActivity.loginResponseValue;
        if (loginResponseValue != null) {
            userInfo = loginResponseValue.user;
        }
        initView();    //初始化视图
        setListener();   //设置视图监听事件
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mSRViewpager = (ViewPager) findViewById(R.id.viewpager_sign_record);
        mRadioGroup = (RadioGroup) findViewById(R.id.rg_sign_record_bottom); //底部单选项卡
        //初始化各子页面
        pages.clear();
        pages.add(new PersonCheckPager(this));
        pages.add(new DepartmentCheckPager(this));
        pages.add(new MyExceptionPager(this));
        viewPageAdapter = new SRViewPageAdapter(pages);
        // From here the ViewPager calls instantiateItem, which runs initData for each page it
        // creates.
        mSRViewpager.setAdapter(viewPageAdapter);
    }

    /**
     * 设置视图监听事件
     */
    private void setListener() {
        //页面滚动选择监听
        mSRViewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Fires repeatedly while a page is dragged and checks the radio button for the
                // current item. The radio listener then sets that same item again without
                // animation.
                int vpItem = mSRViewpager.getCurrentItem();
                Log.e(TAG, "vpItem------->" + vpItem);
                Log.e(TAG, "mSRViewpager.getChildCount()------->" + mSRViewpager.getChildCount());
                switch (vpItem) {
                    case 0:
                        mRadioGroup.check(R.id.rb_sign_record_bottom_personcheck);
                        break;
                    case 1:
                        mRadioGroup.check(R.id.rb_sign_record_bottom_depcheck);
                        break;
                    case 2:
                        mRadioGroup.check(R.id.rb_sign_record_bottom_myexception);
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {
                //调用初始化方法，获取子项对象，获取初始化数据
                BasePager basePager = pages.get(position);
                basePager.onResume();
                basePager.initData();
            }
        });
        //单选按钮选择监听
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_sign_record_bottom_personcheck: //个人考勤
                        //提供出入的判断条件，避免重复点击重复调用方法
                        if (oldPosition != 0 && oldPosition < pages.size()) {
                            BasePager basePager = pages.get(oldPosition);
                            basePager.onPause();
                            oldPosition = 0;
                        }
                        mSRViewpager.setCurrentItem(0, false);//false关闭页面的平滑模式
                        break;
                    case R.id.rb_sign_record_bottom_depcheck: //部门考勤
                        if (oldPosition != 1 && oldPosition < pages.size()) {
                            BasePager basePager = pages.get(oldPosition);
                            basePager.onPause();
                            oldPosition = 1;
                        }
                        mSRViewpager.setCurrentItem(1, false);//false关闭页面的平滑模式
                        break;
                    case R.id.rb_sign_record_bottom_myexception: //我的异常
                        // The third tab needs a logged-in user from the login response.
                        if (userInfo != null) {
                            if (oldPosition != 2 && oldPosition < pages.size()) {
                                BasePager basePager = pages.get(oldPosition);
                                basePager.onPause();
                                oldPosition = 2;
                            }
                            mSRViewpager.setCurrentItem(2, false);//false关闭页面的平滑模式
                        } else {
                            // Checks the previous tab again, which re-enters this listener for
                            // that id and moves the pager back. The return keeps currentItem
                            // unchanged. For example, if a swipe from page 0 checks the third tab
                            // with no user, the listener checks the first tab's id and sets item
                            // 0.
                            mRadioGroup.check(currentItem);
                            return;
                        }
                        break;
                }
                // Recorded only for tabs that were accepted.
                currentItem = checkedId;
            }
        });
        //设置默认选中页
        mRadioGroup.check(currentItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //只恢复当前页面
        if (oldPosition < pages.size()) {
            BasePager basePager = pages.get(oldPosition);
            basePager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        //只暂停当前页面
        if (oldPosition < pages.size()) {
            BasePager basePager = pages.get(oldPosition);
            basePager.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroys every pager, not only the active one, before the activity finishes its own
        // teardown.
        if (pages != null) {
            for (BasePager basePager : pages) {
                basePager.onDestroy();
            }
        }
        super.onDestroy();
    }

    /**
     * 页面适配器
     */
    public class SRViewPageAdapter extends PagerAdapter {
        private List<BasePager> pagersList;

        public SRViewPageAdapter(List<BasePager> pages) {
            pagersList = pages;
        }

        @Override
        public int getCount() {
            return pagersList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object obj) {
            // Identity match, because instantiateItem returns the pager's root view itself as the
            // page key.
            return arg0 == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the root view at index 0. The pager object outlives removal, so a page created
            // again reuses the same view and runs initData again.
            container.addView(pagersList.get(position).getRootView(), 0);
            //手动调用初始化方法，获取子项对象，获取初始化数据
            BasePager basePager = pagersList.get(position);
            basePager.initData();
            return pagersList.get(position).getRootView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes only the view; the pager stays in the list until onDestroy destroys it.
            container.removeView(pagersList.get(position).getRootView());
        }
    }
}

/*
 * Hosts the reminder module as five BasePager pages in a NoScrollerViewPager, chosen through a
 * bottom RadioGroup. The three radio buttons select positions 0, 2 and 4, which hold
 * MemoViewPager, MemoCreate and MemoAbout. Positions 1 and 3 hold MemoNoPager and are not targeted
 * by the buttons. The adapter asks each pager to load its data whenever its page is built. The
 * title add button opens CreateMemoActivity and closes this screen.
 */
package com.valmefen.cloudpower.app.module.memo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valmefen.cloudpower.app.baseclass.BasePager;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.view.NoScrollerViewPager;
import com.lingcloudpower.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:云提醒
 */

public class MemoMainActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollerViewPager view_pager;
    private RadioGroup rg_bottom_tag;

    //存放页面的集合
    private List<BasePager> baseList;
    private ProgressDialog pd;
    private LinearLayout ll_back;
    private TextView title_center_tv;
    private ImageView title_right_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radiogroup_viewpager);
        initView();
        setListenser();
    }

    /**
     * 添加点击监听
     */
    private void setListenser() {
        baseList = new ArrayList<>();

        // Entries take positions 0 to 4 in this order. The radio listener jumps to fixed indexes,
        // so reordering or removing entries means changing its cases.
        baseList.add(new MemoViewPager(this));

        baseList.add(new MemoNoPager(this));
        baseList.add(new MemoCreate(this));
        baseList.add(new MemoNoPager(this));
        baseList.add(new MemoAbout(this));

        ll_back.setOnClickListener(this);
        title_right_add.setOnClickListener(this);
        //设置适配器
        view_pager.setOffscreenPageLimit(0);//左右各加载几页
        view_pager.setAdapter(new MyAdapter());
        //给RadioGroup设置选中的状态变化,使用监听
        rg_bottom_tag.setOnCheckedChangeListener(new MyOnCheckedChangeListener());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();


                break;
            case R.id.title_right_add_memo:
                // Opening the editor from here also finishes this screen.
                startActivity(new Intent(this, CreateMemoActivity.class));
                finish();

        }

    }


    /**
     * Maps rb_1 to page 0, rb_2 to page 2 and rb_3 to page 4. Passing false jumps straight there
     * without a smooth scroll.
     */
    class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {


            //切换页面
            switch (checkedId) {
                case R.id.rb_1:
                    view_pager.setCurrentItem(0, false);
                    break;
                case R.id.rb_2:


                    view_pager.setCurrentItem(2, false);
                    break;
                case R.id.rb_3:

                    view_pager.setCurrentItem(4, false);
                    break;
            }
        }
    }

    /**
     * Uses each pager's rootView as the page key, so isViewFromObject is an identity check.
     * destroyItem only detaches that view, while the BasePager itself stays in baseList and is
     * reused.
     */
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return baseList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // initData runs each time the pager builds this page, so a page that is removed and
            // built again reloads its data.
            BasePager baseCheckPager = baseList.get(position);
            baseCheckPager.initData();
            View rootView = baseCheckPager.rootView;
            container.addView(rootView);
            return rootView;
        }


    }

    /**
     * 初始化View
     */
    private void initView() {

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        TextView title_return_tv = (TextView) findViewById(R.id.title_return_tv);
        // The back area is labelled with the first_page string resource.
        title_return_tv.setText(R.string.first_page);
        title_right_add = (ImageView) findViewById(R.id.title_right_add_memo);
        title_right_add.setVisibility(View.VISIBLE);
        view_pager = (NoScrollerViewPager) findViewById(R.id.view_page);
        rg_bottom_tag = (RadioGroup) findViewById(R.id.rg_bottom_tag);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("云提醒");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the create screen without finishing this one, unlike the title add button.
     */
    private void startCreatActivity() {

        startActivity(new Intent(this, CreateMemoActivity.class));
    }


}

/*
 * Popup of a size the caller chooses, with two clickable rows that both report to one
 * caller-supplied listener. Its content is set to grow from a tenth of its size to full size
 * around its centre over 200 ms. A transparent background is set so that back presses and outside
 * taps can dismiss it, and a tap on the content view also dismisses it.
 */
package com.valmefen.cloudpower.app.module.orgamana.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lingcloudpower.app.R;

/**
 * PopupWindow工具类
 *
 */
public class OrgaManaPopupWindow extends PopupWindow {
    private View mPupWindowView;// 整个布局的View
    private RelativeLayout mLlAddDepart;// 第1个条目View
    private RelativeLayout mLlAddPerson;// 第2个条目View
    /**
     * These labels are public so callers can relabel the two rows after construction.
     */
    public TextView tv_pop_1;
    public TextView tv_pop_2;


    /**
     * @param activity     界面对应的activity
     * @param onClickListener  点击监听
     * @param width      弹出窗口的宽度
     * @param height     ...高度
     */
    public OrgaManaPopupWindow(Activity activity, View.OnClickListener onClickListener, int width, int height) {
        super(activity);
        // 1. 创建对应的View

        mPupWindowView = LayoutInflater.from(activity).inflate(R.layout.pupwin_mana, null);

        // 2. 获取子控件对象
        mLlAddDepart = (RelativeLayout) mPupWindowView.findViewById(R.id.ll_orgamana_pup_item1);
        mLlAddPerson = (RelativeLayout) mPupWindowView.findViewById(R.id.ll_orgamana_pup_item2);
        tv_pop_1 = (TextView) mPupWindowView.findViewById(R.id.tv_pop_1);
        tv_pop_2 = (TextView) mPupWindowView.findViewById(R.id.tv_pop_2);

        // 3. 给子条目添加点击事件
        if (onClickListener != null) {
            // With a null listener neither row gets a click handler.
            mLlAddDepart.setOnClickListener(onClickListener);
            mLlAddPerson.setOnClickListener(onClickListener);
        }

        // 4. 设置布局  宽/高
        setContentView(mPupWindowView);
        setWidth(width);
        setHeight(height);


        // 5. [注意]::如果想要响应返回键/外部点击事件，需要添加背景
        // 缺少背景   焦点/外部点击事件  无效

        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.1f, 1.0f,
                0.1f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Scale factors from 0.1 to 1.0 on both axes, with pivots at 0.5 of the view itself, grow
        // the content outward from its centre.
        scaleAnimation.setDuration(200);
        mPupWindowView.startAnimation(scaleAnimation);
        // 透明背景
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 点击布局区域自动回收
        mPupWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // dismiss is skipped when the content view is not currently shown on screen.
                if (mPupWindowView.isShown()) {
                    dismiss();
                }
            }
        });

    }
}

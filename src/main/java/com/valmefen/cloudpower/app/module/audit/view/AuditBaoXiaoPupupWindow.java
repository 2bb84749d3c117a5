/*
 * A full-width popup menu with two action buttons, a cancel button and a translucent backdrop.
 * Both action buttons report to the single listener the caller passes in, so that listener has to
 * tell them apart by view id. Cancel, or a tap released above the menu panel, only dismisses the
 * window.
 */
package com.valmefen.cloudpower.app.module.audit.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lingcloudpower.app.R;

/**
 * 自定义PopupWindow
 */
public class AuditBaoXiaoPupupWindow extends PopupWindow {

    private Button mBtnPupOne;
	private Button mBtnPupTwo;
	private Button mBtnPupCancel;

    private View mMenuView;

    public AuditBaoXiaoPupupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)    ;
        mMenuView = inflater.inflate(R.layout.pupwin_audit_baoxiao, null);

        mBtnPupOne = (Button)mMenuView.findViewById(R.id.btn_pup_take_photo);
        mBtnPupTwo = (Button) mMenuView        .findViewById(R.id.btn_pup_choose_from_aibum);
        mBtnPupCancel = (Button)mMenuView.findViewById(R.id.btn_pup_cancel);

        //直接消失
        mBtnPupCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel does nothing else, so no caller callback runs for it.
				dismiss();
			}
		});

        //设置按钮监听
        mBtnPupOne.setOnClickListener(itemsOnClick);
        // Nothing here dismisses the popup after an action button is clicked; that is left to
        // itemsOnClick.
        mBtnPupTwo.setOnClickListener(itemsOnClick);
       

        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.popuStyle);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // Despite the name, this is the panel's top offset inside mMenuView, not a height.
                // With a top of 800, a release at y = 300 lands on the backdrop and dismisses; a
                // release at y = 900 is on the panel and keeps the popup open.
                int mMenuViewHeight = mMenuView.findViewById(R.id.pup_layout).getTop();
                int upY = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (upY < mMenuViewHeight) {
                        dismiss();
                    }
                }
                // Every touch is consumed, DOWN included; otherwise the view would not receive the
                // later UP event that the check above waits for.
                return true;
            }
        });

    }

}

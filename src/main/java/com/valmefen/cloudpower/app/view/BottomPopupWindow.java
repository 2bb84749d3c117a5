/*
 * Bottom menu with three actions: take a photo, pick from an album, or cancel. The constructor
 * builds, styles and shows the popup at the bottom of the given parent, so creating an instance is
 * what displays it. The camera action launches the system image-capture intent for a result on the
 * passed activity with request code TAKE_PICTURE. The album action starts AlbumActivity. Each
 * button, and the handler for taps above the menu, dismisses the window and clears the menu's
 * slide-in animation.
 */
package com.valmefen.cloudpower.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valmefen.cloudpower.app.module.audit.baoxiao.AlbumActivity;
import com.lingcloudpower.app.R;

public class BottomPopupWindow extends PopupWindow{
	private Context mContext;
	/**
	 * Request code that comes back to the host activity's onActivityResult with the camera result.
	 */
	private final static int TAKE_PICTURE = 1;
	
	private LinearLayout ll_popup;

	@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
	public BottomPopupWindow(final Activity activity, final View parent) {
		mContext = activity;
		final View view = View.inflate(mContext, R.layout.pupwin_audit_baoxiao,
				null);
		Animation layout_in = AnimationUtils.loadAnimation(mContext, R.anim.fade_ins);
		view.startAnimation(layout_in);
		ll_popup = (LinearLayout)view.findViewById(R.id.pup_layout);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
		setWidth(LayoutParams.MATCH_PARENT);// 设置弹出窗体的宽
		setHeight(LayoutParams.WRAP_CONTENT);// 设置弹出窗体的高
		setFocusable(true);// 设置弹出窗体可获取焦点
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);// 设置弹出窗体显示位置
		update();// 刷新窗体
		setAnimationStyle(R.style.popuStyle);
		// ARGB value: alpha 0xb0 (176 of 255) over black, giving a dimmed translucent backdrop.
		ColorDrawable dw = new ColorDrawable(0xb0000000);// 设置窗体颜色
		setBackgroundDrawable(dw);
		// 点击菜单上方的区域时关闭弹出窗体
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        // Top edge of the menu in the content view's coordinates; a touch released above
		        // it counts as a tap on the dimmed area.
		        int mMenuViewHeight = view.findViewById(R.id.pup_layout).getTop();
		        int upY = (int) event.getY();
		        if (event.getAction() == MotionEvent.ACTION_UP) {
		            if (upY < mMenuViewHeight) {
		            	dismiss();
		            	ll_popup.clearAnimation();
		            }
		        }
		        // Consumes every touch that reaches the content view itself, whether or not it
		        // dismisses.
		        return true;
			}
		});

		Button bt1 = (Button) view.findViewById(R.id.btn_pup_take_photo);
		Button bt2 = (Button) view.findViewById(R.id.btn_pup_choose_from_aibum);
		Button bt3 = (Button) view.findViewById(R.id.btn_pup_cancel);
		bt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Uses the activity captured by the constructor, so the result returns to that
				// activity.
				photo(activity);
				dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mContext is the constructor's activity, so the launch needs no new-task flag.
				Intent intent = new Intent(mContext,AlbumActivity.class);
				mContext.startActivity(intent);
				dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				ll_popup.clearAnimation();
			}
		});
	}

	public void photo(Activity activity) {
		// No EXTRA_OUTPUT is set, so the camera returns only a small thumbnail in the result
		// intent's extras.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		activity.startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
}

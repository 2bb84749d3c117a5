/*
 * Full-width, dimmed popup offering rename, delete and cancel for a department. Rename and delete
 * both go to the caller's listener, which has to tell them apart by view id, while cancel only
 * dismisses. Lifting a finger above the button panel also dismisses it.
 */
package com.valmefen.cloudpower.app.module.orgamana.utils;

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

public class DepartManaPupupWindow extends PopupWindow {
	private View mMenuView;
	private Button mBtnPupRename;
	private Button mBtnPupDelete;
	private Button mBtnPupCancel;

	public DepartManaPupupWindow(Activity context,View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.pupwin_departmana, null);
		mBtnPupRename = (Button) mMenuView.findViewById(R.id.btn_pup_rename);
		mBtnPupDelete = (Button) mMenuView.findViewById(R.id.btn_pup_delete);
		mBtnPupCancel = (Button) mMenuView.findViewById(R.id.btn_pup_cancel);
		// 取消按钮
		mBtnPupCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 销毁弹出框
				dismiss();
			}
		});
		//设置按钮监听
		mBtnPupRename.setOnClickListener(itemsOnClick);
		mBtnPupDelete.setOnClickListener(itemsOnClick);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.popuStyle);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				// getTop is the panel's offset inside mMenuView, the same coordinate space as
				// event.getY; with the panel starting at 400, a release at y=100 counts as
				// outside.
				int height = mMenuView.findViewById(R.id.pup_layout).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Returning true claims the gesture from ACTION_DOWN onward; without that the
				// ACTION_UP checked above would never arrive.
				return true;
			}
		});

	}

}

/*
 * Clickable text span drawn in opaque blue that starts OrgaManaMainActivity from the stored
 * context when tapped.
 */
package com.valmefen.cloudpower.app.module.orgamana.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.valmefen.cloudpower.app.module.orgamana.activity.OrgaManaMainActivity;

public class TextColorSpan extends ClickableSpan {
// 添加需要的点击事件所需的东西
	String string;
	Context context;
	public TextColorSpan(String  string,Context context) {
		this.string=string;
		this.context=context;
	}
	@Override
	public void updateDrawState(TextPaint ds) {
		// Not calling super leaves out the underline and link colour that ClickableSpan would
		// otherwise apply.
		ds.setColor(0xff0000ff);
	}
	@Override
	public void onClick(View widget) {
		Intent intent = new Intent();
		//跳转到指定Activity
		intent.setClass(context, OrgaManaMainActivity.class);
		//启动Activity
		context.startActivity(intent);
	}

}

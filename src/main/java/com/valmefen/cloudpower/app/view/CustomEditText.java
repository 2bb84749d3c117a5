/*
 * Comma-separated tag input made of horizontal rows. Each direct child of this vertical layout is
 * treated as a row of tag TextViews followed by the single inner EditText. When the EditText loses
 * focus, its text is split on commas and each non-blank piece becomes a tag placed before the
 * input, wrapping to a new row when the input is too narrow. Pressing delete on an empty input
 * removes the tag before it, merging back into the previous row when a row empties. getAllText
 * reads the tags back as one comma-joined string. The listeners are installed in onFinishInflate,
 * which needs the container the two-argument constructor builds.
 */
package com.valmefen.cloudpower.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lingcloudpower.app.R;

public class CustomEditText extends LinearLayout {
	
	/**
	 * Inflated in the constructor; becomes a row once onFinishInflate adds it.
	 */
	private LinearLayout ll_contact_container;
	/**
	 * The single input, moved between rows; the code keeps it as the last child of its row.
	 */
	private EditText et_input_contact;
	/**
	 * Outer focus listener, stored rather than attached to this layout; the input's focus listener
	 * forwards to it.
	 */
	private View.OnFocusChangeListener ofcl;
	/**
	 * Width in pixels of the tag being placed, taken from getTextWidth.
	 */
	private int tv_width;  //string的宽度
	private int screenWidth;   //屏幕的宽度
	
	@SuppressLint("NewApi")
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This constructor builds the inner layout and input that onFinishInflate and the
	 * listeners use; the one-argument constructor goes through it as well.
	 */
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		ll_contact_container = (LinearLayout) View.inflate(context, R.layout.custom_edittext,null);
		et_input_contact = ((EditText) ll_contact_container.findViewById(R.id.et_input_contact));
		getScreenSize();
		
	}
	/**
	 * 获取屏幕的宽度
	 */
	private void getScreenSize() {
		// Requires an Activity context: the cast below throws ClassCastException for any other
		// Context.
		DisplayMetrics metric = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;	//得到屏幕的宽度
	}

	public CustomEditText(Context context) {
		this(context, null);
		// Called by hand because code-created instances are not inflated from XML, and without it
		// the container would never be added.
		onFinishInflate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.addView(ll_contact_container);
		et_input_contact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The EditText's row's parent is this view, so the listener always gets the
				// CustomEditText; ofcl is only notified when it has been set.
				if (ofcl != null) {
					ofcl.onFocusChange((LinearLayout)v.getParent().getParent(), hasFocus);	//这是传递焦点监听
				}
				
				// Tags are made only when focus leaves, so typing alone never splits the text; the
				// input is cleared afterwards.
				if(!hasFocus){
					//失去焦点的时候，得到文本，拆分该文本，然后将之创建成一个个textView组件
					String[] arrContact = et_input_contact.getText().toString().split(",");   //split中的字符一定要和键盘的一模一样
					// Tags use wrap-content params centred vertically; new rows fill the width.
					LayoutParams tv_params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					tv_params.gravity = Gravity.CENTER_VERTICAL;
					LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					tv_params.gravity = Gravity.CENTER_VERTICAL;
					// Example: "a, ,b" splits into "a", " " and "b"; the blank piece is skipped
					// and the others are trimmed, giving two tags. Each tag is inserted just
					// before the input, at index childCount-1 of its row, unless the wrap test
					// moves it to a new row.
					for (int i = 0; i < arrContact.length; i++) {
						String str = arrContact[i];
						if(str.trim().length()==0){
							continue;
						}
						// Measured with getTextWidth's default Paint rather than the TextView's
						// own text size.
						tv_width = (int) getTextWidth(str);
						TextView tv = new TextView(getContext());
						
						tv.setGravity(Gravity.CENTER);
						tv.setBackgroundResource(R.drawable.anim);
						tv.setText(str.trim());
						
						//先将edittext从原来的parent中清除，再重新添加进新的TextView的parent中
						//添加进新的parent的时候，一定要在最后一个位置添加，即在edittext的前面添加，使之可以从后面向前面删除并编辑
						if(et_input_contact.getWidth()<=(screenWidth/5+tv_width)){
							//输入框剩余宽度不足以再放下该文字时，换到新的一行
							((LinearLayout)et_input_contact.getParent()).removeView(et_input_contact);		//得到edittext的parent
							// Wrap case: with screenWidth 1080, a fifth (216 px) is reserved, so a
							// 60 px tag wraps when the input is 276 px wide or less. The input
							// leaves its row, and a new row holding the tag and then the input is
							// appended below.
							LinearLayout ll = new LinearLayout(getContext());	//获得此容器的上下文
							ll.setOrientation(LinearLayout.HORIZONTAL);
							ll.addView(tv,tv_params);		//在newll中添加textView
							ll.addView(et_input_contact);
							CustomEditText.this.addView(ll,params);
							
						}else{
							((LinearLayout)et_input_contact.getParent()).addView(tv,((LinearLayout)et_input_contact.getParent()).getChildCount()-1,tv_params);
						}
					}
					//添加完成后将edittext的text清空
					et_input_contact.setText("");
				}
			}
		});
		// Handles delete on an empty input by removing the tag just before it, first moving the
		// input up a row if its row holds nothing else.
		et_input_contact.setOnKeyListener(new View.OnKeyListener() {
			// Scratch reference to the row being edited; reassigned on each handled delete.
			private LinearLayout parent;

			@SuppressLint("NewApi")
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts to ACTION_DOWN only, so one press removes one tag rather than two.
				if(keyCode==KeyEvent.KEYCODE_DEL && event.getAction()==KeyEvent.ACTION_DOWN){
					//点击删除键的时候删除
					if(et_input_contact.getText().toString().isEmpty()){
						//parent是有两层布局：顶层的ll布局；下一层布局是textView和edittext
						int childCount = CustomEditText.this.getChildCount();	//如果输入框里面没有字，点击删除键，得到edittext所在的最后一行布局
						 // Assumes the input sits in the last row, which the wrapping logic keeps
						 // true.
						 parent = (LinearLayout) CustomEditText.this.getChildAt(childCount-1);
						// The input is alone in its row. If that row is the only one, nothing is
						// deleted. Otherwise the input moves to the end of the previous row and
						// the empty row is removed.
						if(parent.getChildCount()<=1){
							//当前parent只有Edittext一个child,证明它前面没有Textview,不能删
							if(childCount==1){
								//最前面那个里面也只有它一个child,不要删除
								return false;
							}
							parent.removeView(et_input_contact); //将edittext从child中移除，并将其添加上一层
							CustomEditText.this.removeView(parent);  //下一层的child移除，上一层的parent也移除
							//新的child加进去
							parent = (LinearLayout) CustomEditText.this.getChildAt(childCount-2);
							parent.addView(et_input_contact);
						}
						// The input is the last child, so index count-2 is the tag right before
						// it; for example, a row of a, b and the input loses b.
						parent.removeViewAt(parent.getChildCount()-2);
						parent.setFocusable(true);
						
					}
				}
				// Returning false lets the EditText still handle the key, so ordinary deletion of
				// typed text keeps working.
				return false;
			}
		});
	}
	/**
	 * @param str 要传入计算的字符串 
	 * 返回值 该字符串显示在屏幕上的长度(单位:像素)
	 */
	public static float getTextWidth(String str) {
		Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(Color.WHITE);
		float textWidth = mTextPaint.measureText(str);
		return textWidth;
	}

	@Override
	public void setOnFocusChangeListener(View.OnFocusChangeListener ofcl) {
		// Overrides View's method, so nothing is registered on this layout; the inner input's
		// focus listener calls this listener with this view as the source.
		this.ofcl = ofcl;
	}
	
	public Editable getText(){
		return et_input_contact.getText();
	}
	
	public void setText(CharSequence text){
		et_input_contact.setText(text);
		// Places the cursor after the new text; text must not be null.
		et_input_contact.setSelection(text.length());
	}
	
	public String getAllText(){
		StringBuffer sb = new StringBuffer();
		//获取自定义edittext中的每一个childview  ll
		for (int i = 0; i < this.getChildCount(); i++) {
			// Every child of this view must be a LinearLayout row, or the cast throws.
			LinearLayout parent = (LinearLayout) getChildAt(i);
			// 添加每个LinearLayout的下一级的每个child
			for (int j = 0; j < parent.getChildCount(); j++) {
				View v = parent.getChildAt(j);
				// EditText is a TextView subclass, so the input's own text is appended too. For
				// example, tags a and b with an empty input build "a,b,,".
				if (v instanceof TextView) {
					TextView et = ((TextView) v);
					sb.append(et.getText().toString() + ",");
				}
			}
		}
		// Drops the last comma, so the example above returns "a,b,"; sb is not empty while any row
		// holds the input.
		String str = sb.toString().substring(0, sb.length()-1);
		return str;
	}
}

/*
 * Backs a list that mixes department header rows and staff rows, picking the layout from each
 * bean's type field, 0 for a header and 1 for a staff row. getView inflates a layout only when no
 * recycled view is passed in, caches its child views in a ViewHolder stored as the view's tag, and
 * then calls setListItemData on every bind to fill that holder and re-attach its click listeners.
 * Staff rows show a photo, name, phone and star rating, plus mail, chat and call buttons bound to
 * the user whose real name matches the row. The users field is overwritten on every bind, so it
 * only holds the users of the row bound last.
 */
package com.valmefen.cloudpower.app.module.orgamana.adaper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.mailbox.MailLoginActivity;
import com.valmefen.cloudpower.app.module.mailbox.SendMailActivity;
import com.lingcloudpower.app.R;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class OrgaManaListAdapter extends BaseAdapter {
	public static final String TAG = OrgaManaListAdapter.class.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<OrgaManaBean> mList;
	private List<OrgaManaBean.UsersEntity> users;

	public OrgaManaListAdapter(Context context, ArrayList<OrgaManaBean> list) {
		this.mContext = context;
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the passed list reference without copying it, then asks the list to redraw.
	 */
	public void updateListView(ArrayList<OrgaManaBean> members) {
		this.mList = members;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public OrgaManaBean getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// 此处返回2，因为只有两种类型
		return 2;
	}

	// 获取每个位置的item类型
	@Override
	public int getItemViewType(int position) {

		// ListView requires this value to be below getViewTypeCount, so beans may only carry type
		// 0 or 1.
		return getItem(position).type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// ListView only hands back a convertView of the same type, so a recycled holder always has
		// the fields this type needs.
		int type = getItemViewType(position);

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			switch (type) {
				case 0:
					// Inflating with a null parent means the row root's layout params are not
					// resolved against the list.
					convertView = mInflater.inflate(R.layout.item1_orgamana_lv, null);
					holder.depName = (TextView) convertView.findViewById(R.id.tv_orgamana_department);
					break;
				case 1:
					convertView = mInflater.inflate(R.layout.item2_orgamana_lv, null);
					holder.staffIcon = (ImageView) convertView.findViewById(R.id.iv_orgamana_stufficon);
					holder.staffName = (TextView) convertView.findViewById(R.id.tv_orgamana_stuffname);
					holder.staffPhone = (TextView) convertView.findViewById(R.id.tv_orgamana_stuffphone);
					holder.managerStar = (ImageView) convertView.findViewById(R.id.orgamana_manager_star);
					holder.star1 = (ImageView) convertView.findViewById(R.id.orgamana_manager_star1);
					holder.star2 = (ImageView) convertView.findViewById(R.id.orgamana_manager_star2);
					holder.star3 = (ImageView) convertView.findViewById(R.id.orgamana_manager_star3);
					holder.star4 = (ImageView) convertView.findViewById(R.id.orgamana_manager_star4);
					holder.sendMail = (ImageView) convertView.findViewById(R.id.contact_iv_sendmail);
					holder.weichat = (ImageView) convertView.findViewById(R.id.contact_iv_showweichat);
					holder.callPhone = (ImageView) convertView.findViewById(R.id.contact_iv_callfhone);

					break;
			}
			// Tagging the holder lets later binds of this recycled view skip the findViewById
			// lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setListItemData(position, type, holder);
		return convertView;

	}

	/**
	 * Type 0 joins the parent and child department names into one label and colours the child part
	 * white. Type 1 resets the row when the icon URL, name or rank is missing; otherwise it loads
	 * the photo, finds the matching user and sets the buttons and stars from that user.
	 */
	private void setListItemData(final int position, int type, ViewHolder holder) {
		OrgaManaBean item = getItem(position);
		OrgaManaBean.UsersEntity user = null;
		users = item.users;

		if (item != null) {
			switch (type) {
				case 0:
					if (item.mTvChildDepName != null || item.mTvParentDepName != null) {
						// A missing name becomes an empty string so the span bounds stay valid;
						// parent "Sales" and child "East" give "SalesEast" with white on indexes 5
						// to 9.
						String parentName = item.mTvParentDepName != null ? item.mTvParentDepName : "";
						String childName = item.mTvChildDepName != null ? item.mTvChildDepName : "";
						holder.depName.setText(parentName + childName);
						Log.e(TAG, "item.mTvParentDepName + item.mTvChildDepName=====" + item.mTvParentDepName + item.mTvChildDepName);
						SpannableStringBuilder builder = new SpannableStringBuilder(holder.depName.getText().toString());
						//文字白色
						ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
						// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from taking
						// on the white colour.
						builder.setSpan(whiteSpan, parentName.length(), (parentName.length() + childName.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.depName.setText(builder);
					}
					break;
				case 1:
					// The star icons, icon, text and click listeners are all reset here.
					if (item.stuffIconUrl == null || item.mTvStuffName == null || item.mTvStuffRank == null) {

						holder.staffIcon.setImageDrawable(null);
						// Name and phone are still shown even though this row is treated as
						// incomplete.
						holder.staffName.setText(item.mTvStuffName);
						holder.staffPhone.setText(item.mTvStuffPhone);
						holder.sendMail.setOnClickListener(null);
						holder.weichat.setOnClickListener(null);
						holder.callPhone.setOnClickListener(null);
						holder.managerStar.setVisibility(View.GONE);
						holder.star1.setVisibility(View.GONE);
						holder.star2.setVisibility(View.GONE);
						holder.star3.setVisibility(View.GONE);
						holder.star4.setVisibility(View.GONE);

					} else {
						Log.e(TAG, "item.stuffIconUrl=====" + item.stuffIconUrl);
						Log.e(TAG, "item.mTvStuffName=====" + item.mTvStuffName);
						Log.e(TAG, "item.mTvStuffRank=====" + item.mTvStuffRank);
						//更新头像
						BitmapUtils bitmapUtils = new BitmapUtils(mContext);
						// Every "_s" in the URL is removed before loading, so "photo_s.png" loads
						// as "photo.png".
						bitmapUtils.display(holder.staffIcon, item.stuffIconUrl.replaceAll("_s", ""));
						holder.staffName.setText(item.mTvStuffName);
						holder.staffPhone.setText(item.mTvStuffPhone);

						// The loop has no break, so if several users share the real name the last
						// one wins; if none match, user stays null.
						for (int i = 0; i < users.size(); i++) {
							if (item.mTvStuffName.equals(users.get(i).realname)) {
								user = users.get(i);
							}
						}
						// Copied into a final local so the anonymous listeners below can capture
						// it.
						final OrgaManaBean.UsersEntity finalUser = user;
						//写邮件
						holder.sendMail.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The mail login state is read from MainActivity's static field
								// when the button is tapped, not when the row is bound.
								if (MainActivity.loginResponseValue.euser == null) {
									//邮箱未登录，去登录
									Intent intent = new Intent(mContext, MailLoginActivity.class);
									mContext.startActivity(intent);
								} else {
									//跳转到写邮件页面
									Intent intent = new Intent(mContext, SendMailActivity.class);
									// SendMailActivity receives the recipient address under the
									// key "EMAIL".
									intent.putExtra("EMAIL", finalUser.email);
									//跳转
									mContext.startActivity(intent);
								}
							}
						});

						//融云IM发送文字聊天
						holder.weichat.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens a private chat with the matched user's userid as the
								// target and the username as the title.
								RongIM.getInstance().startPrivateChat(mContext, finalUser.userid, finalUser.username);
							}
						});

						//拨打电话
						holder.callPhone.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (item.mTvStuffPhone != null) {
									// The number is trimmed of surrounding whitespace before it is
									// turned into a tel: URI.
									callPhone(item.mTvStuffPhone.trim());
								}
							}
						});

						// The star count is the matched user's pstLevel parsed as a decimal
						// integer, and 0 when there is no match or no level; for example "3" shows
						// the manager icon plus star1 and star2.
						int sharNum;
						if (finalUser != null && finalUser.pstLevel != null) {
							sharNum = Integer.parseInt(finalUser.pstLevel);
						} else {
							sharNum = 0;
						}

						Log.e(TAG, "sharNum===" + sharNum);
						// Each level n from 1 to 5 shows the manager icon plus n-1 of the four
						// small stars; level 0 hides all five.
						switch (sharNum) {
							case 0:
								holder.managerStar.setVisibility(View.GONE);
								holder.star1.setVisibility(View.GONE);
								holder.star2.setVisibility(View.GONE);
								holder.star3.setVisibility(View.GONE);
								holder.star4.setVisibility(View.GONE);
								break;
							case 1:
								holder.managerStar.setVisibility(View.VISIBLE);
								holder.star1.setVisibility(View.GONE);
								holder.star2.setVisibility(View.GONE);
								holder.star3.setVisibility(View.GONE);
								holder.star4.setVisibility(View.GONE);
								break;
							case 2:
								holder.managerStar.setVisibility(View.VISIBLE);
								holder.star1.setVisibility(View.VISIBLE);
								holder.star2.setVisibility(View.GONE);
								holder.star3.setVisibility(View.GONE);
								holder.star4.setVisibility(View.GONE);
								break;
							case 3:
								holder.managerStar.setVisibility(View.VISIBLE);
								holder.star1.setVisibility(View.VISIBLE);
								holder.star2.setVisibility(View.VISIBLE);
								holder.star3.setVisibility(View.GONE);
								holder.star4.setVisibility(View.GONE);
								break;
							case 4:
								holder.managerStar.setVisibility(View.VISIBLE);
								holder.star1.setVisibility(View.VISIBLE);
								holder.star2.setVisibility(View.VISIBLE);
								holder.star3.setVisibility(View.VISIBLE);
								holder.star4.setVisibility(View.GONE);
								break;
							case 5:
								holder.managerStar.setVisibility(View.VISIBLE);
								holder.star1.setVisibility(View.VISIBLE);
								holder.star2.setVisibility(View.VISIBLE);
								holder.star3.setVisibility(View.VISIBLE);
								holder.star4.setVisibility(View.VISIBLE);
								break;
						}
					}
					break;
			}
		}
	}

	public int getSectionForPosition(int position) {
		// Returns the first sort character widened to its char code, so an entry sorted under "B"
		// gives 66.
		return mList.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Only the fields used by the row's type are filled in; the fields for the other type stay
	 * null.
	 */
	static class ViewHolder {
		public TextView depName;
		public ImageView staffIcon;
		public TextView staffName;
		public TextView staffPhone;
		public ImageView managerStar;//领导图标
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView sendMail;//发邮件
		public ImageView weichat;//发微信
		public ImageView callPhone;//打电话
	}

	//寄发短信
	private void iv_send_sms(String phone) {
		// SENDTO with an smsto: URI opens a compose screen for the number rather than sending the
		// message.
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		mContext.startActivity(mIntent);
	}

	// 直接拨打电话的方法
	private void callPhone(String phone) {
		// 直接拨打号码
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
		// ACTION_CALL dials at once instead of showing the dialer, so the app must hold the
		// CALL_PHONE permission at run time.
		mContext.startActivity(intent);
	}

}

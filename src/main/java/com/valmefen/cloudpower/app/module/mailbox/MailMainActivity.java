/*
 * Shows the account's mail in a pull-to-refresh list, one box at a time (inbox, sent, drafts,
 * deleted), paging 15 rows from the local MailDao. Inbox pages are first fetched over POP3 in an
 * AsyncTask and stored in the DAO, then read back from it. The title field records the box on
 * screen and picks the path for refresh, paging, deletion and row drawing. listItem is the list
 * the adapter shows, and maillist holds the last page read. A search may hand the adapter a
 * filtered copy, so row clicks map back with indexOf. The edit label on select_more and isMore
 * switch rows between swipe-delete and checkbox batch mode.
 */
package com.valmefen.cloudpower.app.module.mailbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valmefen.cloudpower.app.bean.MailBean;
import com.valmefen.cloudpower.app.dao.MailDao;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.contact.ContactsMainActivity;
import com.valmefen.cloudpower.app.module.sign.utils.utilMethod;
import com.valmefen.cloudpower.app.utils.CharacterParser;
import com.valmefen.cloudpower.app.utils.DateFormatUtil;
import com.valmefen.cloudpower.app.utils.DateUtil;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.valmefen.cloudpower.app.view.SwipeLinearLayout;
import com.lingcloudpower.app.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MailMainActivity extends Activity implements View.OnClickListener {
	private TextView title_center_tv;
	private LinearLayout title_left_rl_back;
	private PopupWindow popupWindow;
	private ImageView iv_mail_zhankai;
	private ImageView title_right_add_memo;
	private PullToRefreshListView lv_mail;
	private TextView title_mail_center_tv;
	private LinearLayout ll_mail_center;
	private RelativeLayout ll_title;
	private TextView select_more;
	private static int position1;
	private RelativeLayout rl_select_del;
	private EditText et_search;

	private ArrayList<MailBean> listItem;
	private CharacterParser characterParser = new CharacterParser();
	private Map<String, String> map = new HashMap<String, String>();
	private MailAdapter adapter;
	private ImageView iv_sou_del;
	private String host;
	private MailDao mailDao;
	private List<MailBean> maillist;

	private TextView tv_set_readed;
	private TextView tv_more_delete;
	private ImageView unread;

	/**
	 * Copied from MainActivity in initData. Being public and static, the account name and password
	 * outlive this instance and can be read without it.
	 */
	public static String emailName;
	public static String emailPwd;
	public static final String ID = "id";
	public static final String TABEL = "tabel";
	/**
	 * The part of emailName after the '@', from getEmailPost.
	 */
	public static String postMail;
	private String title;
	private static final String TAG = "MailMainActivity";
	private ProgressDialog pd;
	/**
	 * Edit mode flag read by getView: true shows checkboxes and hides the per-row delete button.
	 * It is always changed together with the select_more label and rl_select_del.
	 */
	private boolean isMore;
	/**
	 * End-of-paging marker for the inbox. showInbox sets it to null. An empty list means the last
	 * inbox page came back short. A non-empty list is the last page read from the DAO.
	 */
	private List mails;
	/**
	 * Page numbers are 1-based and kept per box. A show* method resets its own box to 1, and the
	 * matching add* method increments it before loading.
	 */
	private int inboxPage = 1;
	private int deletePage = 1;
	private int sendPage = 1;
	private int draftPage = 1;
	private int pageSize = 15;
	private String smtpHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mail_main);
		initView();
		initData();
		setListener();
	}

	/**
	 * Shows a non-cancelable progress dialog. It is closed later by handler message 1 or by
	 * freshInbox's onPostExecute. The method then copies account settings from MainActivity's
	 * static fields and loads the inbox.
	 */
	private void initData() {

		pd = new ProgressDialog(MailMainActivity.this);
		pd.setMessage("第一次加载，时间较长请稍等...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		mailDao = new MailDao(this);

		emailName = MainActivity.emailAddress;
		emailPwd = MainActivity.emailPassword;

		postMail = getEmailPost(emailName);
		host = MainActivity.host;
		smtpHost = MainActivity.emailSmtpServer;
		// The contacts map is shared by reference, not copied. A key equal to a row's sender gives
		// an image avatar. A null map makes every row use letter avatars.
		if (ContactsMainActivity.map != null) {
			map = ContactsMainActivity.map;
		} else {
			map = null;
		}

		// Created before showInbox, because the adapter's getView uses it to load avatar images.
		imgUtil = new ImageLoaderUtil();

		showInbox();
	}

	private ImageLoaderUtil imgUtil;

	private void setListener() {
		title_left_rl_back.setOnClickListener(this);
		ll_mail_center.setOnClickListener(this);
		title_right_add_memo.setOnClickListener(this);
		select_more.setOnClickListener(this);
		iv_sou_del.setOnClickListener(this);
		tv_more_delete.setOnClickListener(this);
		tv_set_readed.setOnClickListener(this);

		// A tap released within 38 pixels of the right edge clears a non-empty query. For example,
		// in a 400-pixel-wide box, x greater than 362 clears it. Any other tap falls through to
		// normal EditText handling.
		et_search.setOnTouchListener(new View.OnTouchListener() { // 点击EditText右侧区域时清空输入

			public boolean onTouch(View v, MotionEvent event) {
				boolean touch = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					int X = (int) event.getX();
					if (X > v.getWidth() - 38) {
						if (!TextUtils.isEmpty(et_search.getText())) { // 有值?
							et_search.setText(""); // Delete

							// 防止删除一个字符后再弹出键盘
							int inType = et_search.getInputType();
							// 此方法设置0,可以禁止弹软键盘
							et_search.setInputType(InputType.TYPE_NULL);
							// The release event is replayed while the input type is TYPE_NULL, so
							// the EditText handles the tap without raising the keyboard. The saved
							// type is then restored.
							et_search.onTouchEvent(event);

							et_search.setInputType(inType);
							// Consuming the event stops the EditText from handling the same
							// release a second time with its real input type.
							touch = true;
						}
					}
					break;
				}

				return touch;
			}
		});
		et_search.addTextChangedListener(new TextWatcher() { // 设置实时监听

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Filtering runs on every change. An empty query hands the adapter the full
				// listItem again.
				filterData(s.toString());

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The clear icon is visible only while the box holds text.
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					iv_sou_del.setVisibility(View.GONE);
				} else {
					iv_sou_del.setVisibility(View.VISIBLE);
				}
			}
		});

		// Pulling down reloads page 1 of the current box, and pulling up appends the next page.
		// The title field chooses the box.
		lv_mail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Only the inbox page is reset here. The other boxes reset their page inside
				// showSended, showDrafts and showDeleted.
				inboxPage = 1;
				if ("收件箱".equals(title)) {
					freshInbox();
				} else if ("已发送".equals(title)) {
					showSended();
				} else if ("草稿箱".equals(title)) {
					showDrafts();
				} else if ("已删除".equals(title)) {
					showDeleted();
				} else {
					// Any other title only stops the refresh animation.
					lv_mail.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if ("已发送".equals(title)) {
					addSended();
				} else if ("草稿箱".equals(title)) {
					addDrafts();
				} else if ("已删除".equals(title)) {
					addDeleted();
				} else {
					// Every title not matched above, including the inbox, pages the inbox.
					addInbox();
				}
			}

		});

	}

	/**
	 * If listItem is null, nothing is notified and the refresh indicator is left running.
	 * Otherwise message 1 is sent from a worker thread, and the handler then dismisses the dialog
	 * and ends the refresh on the thread that owns the handler.
	 */
	private void complete() {
		if (listItem != null) {
			adapter.notifyDataSetChanged();
			new Thread(new Runnable() {

				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	/**
	 * Uses the state of mails to decide what to load. An empty mails on a page other than 1 means
	 * the last page was already reached, so it only toasts. An empty mails on page 1, for example
	 * after a pull-down reset, still loads page 2.
	 */
	private void addInbox() {
		// 异步获取后面的数据
		if (mails != null && mails.size() == 0) {
			if (inboxPage != 1) {
				complete();
				ToastUtils.showShort(MailMainActivity.this, "已经没有更多数据");
			} else {
				// Incremented before the task starts, so doInBackground fetches and reads the new
				// page number.
				inboxPage++;
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... arg0) {
						POP3ReceiveMail pop3 = new POP3ReceiveMail(host,
								emailName, emailPwd, MailMainActivity.this);
						// Passes the UIDs already stored to the fetch and adds each fetched bean
						// to the inbox table. It then reads the page back from the DAO, so the
						// rows shown come from the local table.
						maillist = pop3.fetchMail(mailDao.getUids(), inboxPage,
								pageSize);
						for (int i = 0; i < maillist.size(); i++) {
							MailBean bean = maillist.get(i);
							mailDao.add("inbox", bean);
						}
						mails = mailDao.getAll("inbox", inboxPage, pageSize);

						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						// Appends the page and re-sorts the whole list newest first. sort works in
						// place and returns the same object, so the adapter's reference to
						// listItem still points at the shown data.
						listItem.addAll(mails);
						listItem = (ArrayList<MailBean>) sort(listItem);

						// A short page marks the end. For example, 9 rows against a pageSize of 15
						// sets mails to an empty list, and the next pull-up only toasts.
						if (mails.size() < pageSize) {
							mails = new ArrayList();
						}
						adapter.notifyDataSetChanged();
						lv_mail.onRefreshComplete();
					}
				}.execute();
			}
		} else {
			// Reached when mails is null, right after showInbox, or when the last page was full.
			inboxPage++;
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					POP3ReceiveMail pop3 = new POP3ReceiveMail(host, emailName,
							emailPwd, MailMainActivity.this);
					maillist = pop3.fetchMail(mailDao.getUids(), inboxPage,
							pageSize);
					for (int i = 0; i < maillist.size(); i++) {
						MailBean bean = maillist.get(i);
						mailDao.add("inbox", bean);
					}
					mails = mailDao.getAll("inbox", inboxPage, pageSize);
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					listItem.addAll(mails);
					listItem = (ArrayList<MailBean>) sort(listItem);
					if (mails.size() < pageSize) {
						mails = new ArrayList();
					}
					adapter.notifyDataSetChanged();
					lv_mail.onRefreshComplete();
				}
			}.execute();
		}
	}

	/**
	 * A full last page (maillist holding pageSize rows) is taken to mean more rows may exist. For
	 * example, 15 rows loads deletePage 2, while 7 rows gives the no-more-data toast. complete
	 * runs either way to end the pull-up.
	 */
	private void addDeleted() {
		if (maillist.size() == pageSize) {
			deletePage++;
			maillist = mailDao.getAll("deletedbox", deletePage, pageSize);
			listItem.addAll(maillist);
		} else {
			ToastUtils.showShort(MailMainActivity.this, "已经没有更多数据");
		}
		complete();
	}

	/**
	 * Same rule as addDeleted, applied to the drafts table and draftPage.
	 */
	private void addDrafts() {
		if (maillist.size() == pageSize) {
			draftPage++;
			maillist = mailDao.getAll("draftsbox", draftPage, pageSize);
			listItem.addAll(maillist);
		} else {
			ToastUtils.showShort(MailMainActivity.this, "已经没有更多数据");
		}
		complete();
	}

	/**
	 * Same rule as addDeleted, applied to the sent table and sendPage.
	 */
	private void addSended() {
		if (maillist.size() == pageSize) {
			sendPage++;
			maillist = mailDao.getAll("sendedbox", sendPage, pageSize);
			listItem.addAll(maillist);
		} else {
			ToastUtils.showShort(MailMainActivity.this, "已经没有更多数据");
		}
		complete();
	}

	/**
	 * A row matches when its sender contains the query, ignoring case, or when
	 * characterParser.getSelling of the sender starts with the query, ignoring case. For example,
	 * "li" keeps a sender "Alice". Rows with a null sender never match a non-empty query.
	 */
	private void filterData(String str) {
		if (listItem == null) {
			return;
		}
		ArrayList<MailBean> filterDateList = new ArrayList<MailBean>();

		if (TextUtils.isEmpty(str)) {
			filterDateList = listItem;
		} else {
			filterDateList.clear();
			for (MailBean sortModel : listItem) {
				String name = sortModel.mail_from;
				Log.e(TAG, "name----------------->" + name);
				if (name != null) {
					if (name.toUpperCase().indexOf(
							str.toString().toUpperCase()) != -1
							|| characterParser.getSelling(name).toUpperCase()
									.startsWith(str.toString().toUpperCase())) {
						filterDateList.add(sortModel);
					}
				}
			}
		}
		// The adapter then holds the filtered list rather than listItem, which is why row clicks
		// translate positions with indexOf.
		if (adapter != null) {
			adapter.updateListView(filterDateList);
		}
	}

	/**
	 * Mode BOTH enables both pull-down refresh and pull-up paging. The "编辑" label set on
	 * select_more is the text onClick and onKeyDown compare to tell whether edit mode is off.
	 */
	private void initView() {
		title_left_rl_back = (LinearLayout) findViewById(R.id.ll_back);
		TextView title_return_tv = (TextView) findViewById(R.id.title_return_tv);
		title_return_tv.setText(getResources().getString(R.string.first_page));
		title_mail_center_tv = (TextView) findViewById(R.id.title_mail_center_tv);
		title_mail_center_tv.setText("收件箱");
		title_center_tv = (TextView) findViewById(R.id.title_center_tv);
		title_center_tv.setVisibility(View.GONE);
		title_right_add_memo = (ImageView) findViewById(R.id.title_right_add_memo);
		title_right_add_memo.setVisibility(View.VISIBLE);
		iv_mail_zhankai = (ImageView) this.findViewById(R.id.iv_mail_zhankai);
		iv_mail_zhankai.setVisibility(View.VISIBLE);
		ll_title = (RelativeLayout) findViewById(R.id.ll_title);
		ll_mail_center = (LinearLayout) this.findViewById(R.id.ll_mail_center);
		ll_mail_center.setVisibility(View.VISIBLE);
		lv_mail = (PullToRefreshListView) this.findViewById(R.id.lv_mail);
		lv_mail.setMode(PullToRefreshBase.Mode.BOTH);
		utilMethod.set_down_up_textdisc(lv_mail);
		select_more = (TextView) this.findViewById(R.id.select_more);
		select_more.setText("编辑");
		rl_select_del = (RelativeLayout) findViewById(R.id.rl_selet_del);
		et_search = (EditText) findViewById(R.id.et_search);
		iv_sou_del = (ImageView) this.findViewById(R.id.iv_sou_del);
		tv_set_readed = (TextView) this.findViewById(R.id.tv_set_readed);
		tv_more_delete = (TextView) this.findViewById(R.id.tv_more_delete);
		unread = (ImageView) findViewById(R.id.email_unread);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_readed:
			setReaded();
			break;
		case R.id.tv_more_delete:
			deleteMore();
			break;
		case R.id.iv_sou_del:
			et_search.setText("");
			break;
		case R.id.select_more:
			// Entering edit mode first clears every bean's isChecked, so no selection left from an
			// earlier session is restored by getView.
			if (select_more.getText().equals("编辑")) {

				if (listItem != null) {
					int len = listItem.size();
					for (int i = 0; i < len; i++) {
						if (listItem.get(i).isChecked) {
							listItem.get(i).isChecked = false;
						}
					}
				}
				select_more.setText("完成");
				rl_select_del.setVisibility(View.VISIBLE);
				isMore = true;
				if (adapter != null) {
					// Re-setting the same adapter rebuilds every row, so checkbox and
					// delete-button visibility follow the new isMore.
					showAdapter();
				}
			} else {
				select_more.setText("编辑");
				rl_select_del.setVisibility(View.GONE);
				isMore = false;
				if (adapter != null) {
					showAdapter();
				}
			}

			break;
		case R.id.ll_back:
			// Edit mode is switched off before finishing, so the shared state is reset as well.
			if (select_more.getText().equals("完成")) {
				select_more.setText("编辑");
				rl_select_del.setVisibility(View.GONE);
				isMore = false;
				if (adapter != null) {
					showAdapter();
				}
			}
			finish();
			break;
		case R.id.ll_mail_center:// 中间的选择
			deloyPup();
			break;
		case R.id.title_right_add_memo:
			// Opens the compose screen with the sender address and SMTP host from MainActivity.
			Intent intent = new Intent(this, SendMailActivity.class);
			intent.putExtra("mailName", emailName);
			intent.putExtra("smtpServer", smtpHost);
			intent.putExtra("repeat", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置已读
	 */
	private void setReaded() {
		if (listItem != null) {
			int len = listItem.size();
			for (int i = 0; i < len; i++) {
				if (listItem.get(i).isChecked) {
					listItem.get(i).isread = 0;
					mailDao.update("inbox", listItem.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			select_more.setText("编辑");
			rl_select_del.setVisibility(View.GONE);
			isMore = false;
			if (adapter != null) {
				showAdapter();
			}
		}
	}

	/**
	 * 批量删除
	 */
	private void deleteMore() {
		List<Integer> indexs = new ArrayList<>();
		if (listItem != null) {
			int len = listItem.size();
			for (int i = 0; i < len; i++) {
				if (listItem.get(i).isChecked) {
					mailDao.add("deletedbox", listItem.get(i));
					listItem.get(i).flag = 0;
					mailDao.update("inbox", listItem.get(i));
					indexs.add(i);
				}
			}
			// 从后往前移除，避免下标错位
			for (int i = indexs.size() - 1; i >= 0; i--) {
				// The int cast selects List.remove(int index) rather than remove(Object), which
				// would look for an Integer element.
				listItem.remove((int) indexs.get(i));
			}
			select_more.setText("编辑");
			rl_select_del.setVisibility(View.GONE);
			isMore = false;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a new popup on each tap, listing the four box names from getData below the title. The
	 * arrow icon flips to the closed image here and back to the open image when the popup is
	 * dismissed.
	 */
	private void deloyPup() {
		iv_mail_zhankai.setImageResource(R.drawable.up_close);
		View view = View.inflate(this, R.layout.pup_reg_listview, null);
		ListView pup_listview = (ListView) view
				.findViewById(R.id.pup_listview);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				android.R.color.darker_gray));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		SimpleAdapter pupAdapter = new SimpleAdapter(this, getData(),
				R.layout.pup_reg_item, new String[] { "text" },
				new int[] { R.id.item });
		pup_listview.setAdapter(pupAdapter);

		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(ll_mail_center, -42, 0);
		}

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_mail_zhankai.setImageResource(R.drawable.down_open);
			}
		});
		pup_listview.setOnItemClickListener(new PopOnItemClickListener());
	}

	/**
	 * Rebuilds the same list as getData, so positions 0 to 3 line up with the popup rows and the
	 * switch cases below.
	 */
	class PopOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			List<Map<String, String>> list = (List<Map<String, String>>) getData();
			title_mail_center_tv.setText(list.get(position).get("text"));
			iv_mail_zhankai.setImageResource(R.drawable.up_close);
			popupWindow.dismiss();

			switch (position) {
			case 0:
				showInbox();
				break;
			case 1:
				showSended();
				break;
			case 2:
				showDrafts();
				break;
			case 3:
				showDeleted();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Loads page 1 of the deleted table and hides the edit button. listItem is made the same
	 * object as maillist. addDeleted later points maillist at newer pages while listItem keeps
	 * growing.
	 */
	private void showDeleted() {
		title = "已删除";
		deletePage = 1;
		select_more.setVisibility(View.GONE);
		maillist = mailDao.getAll("deletedbox", deletePage, pageSize);
		listItem = (ArrayList<MailBean>) maillist;
		Log.e(TAG, "showDeleted");
		showData();

	}

	/**
	 * Same pattern as showDeleted, for the drafts table.
	 */
	private void showDrafts() {
		title = "草稿箱";
		draftPage = 1;
		select_more.setVisibility(View.GONE);
		maillist = mailDao.getAll("draftsbox", draftPage, pageSize);
		listItem = (ArrayList<MailBean>) maillist;
		Log.e(TAG, "showDrafts");
		showData();
	}

	/**
	 * Same pattern as showDeleted, for the sent table. In this box getView shows the recipient
	 * instead of the sender.
	 */
	private void showSended() {
		title = "已发送";
		sendPage = 1;
		select_more.setVisibility(View.GONE);
		maillist = mailDao.getAll("sendedbox", sendPage, pageSize);
		listItem = (ArrayList<MailBean>) maillist;
		Log.e(TAG, "showSended");
		showData();
	}

	/**
	 * Resets inbox paging, including the mails end marker, and shows the edit button. An empty
	 * local inbox triggers a POP3 fetch through freshInbox. Otherwise the stored page 1 is shown
	 * right away.
	 */
	private void showInbox() {
		title = "收件箱";
		inboxPage = 1;
		maillist = mailDao.getAll("inbox", inboxPage, pageSize);
		mails = null;
		select_more.setVisibility(View.VISIBLE);
		if (maillist.size() == 0) {
			freshInbox();
		} else {
			listItem = (ArrayList<MailBean>) maillist;
			showData();
		}
	}

	/**
	 * Fetches page 1 over POP3, stores each bean, then reads page 1 back from the DAO into
	 * listItem in the background. onPostExecute builds a new adapter over it, ends the refresh and
	 * dismisses the first-load dialog.
	 */
	private void freshInbox() {
		Log.e(TAG, "total:" + mailDao.getAll("inbox", 0, 0).size());
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				POP3ReceiveMail pop3 = new POP3ReceiveMail(host, emailName,
						emailPwd, MailMainActivity.this);
				maillist = pop3.fetchMail(mailDao.getUids(), 1, pageSize);
				for (int i = 0; i < maillist.size(); i++) {
					MailBean bean = maillist.get(i);
					mailDao.add("inbox", bean);
				}
				listItem = (ArrayList<MailBean>) mailDao.getAll("inbox", 1,
						pageSize);
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if (listItem != null) {
					adapter = new MailAdapter(listItem);
					showAdapter();
					lv_mail.onRefreshComplete();
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
			}
		}.execute();
	}

	/**
	 * Sorts in place by mail_time parsed with DateUtil.StringToDate, newest first. If lhs is later
	 * than rhs, compare returns -1, so lhs comes first. Equal times keep their order, and the same
	 * list object is returned.
	 */
	private List<MailBean> sort(List<MailBean> list) {
		Collections.sort(list, new Comparator<MailBean>() {

			@Override
			public int compare(MailBean lhs, MailBean rhs) {
				long date1 = DateUtil.StringToDate(lhs.mail_time).getTime();
				long date2 = DateUtil.StringToDate(rhs.mail_time).getTime();
				if (date1 > date2) {
					return -1;
				} else if (date2 > date1) {
					return 1;
				} else {
					return 0;
				}
			}

		});
		return list;

	}

	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Builds a new adapter over the current listItem, then sends message 1 from a worker thread to
	 * close the dialog and end any refresh.
	 */
	private void showData() {
		adapter = new MailAdapter(listItem);
		showAdapter();

		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Created when the activity object is built, so it delivers on that thread's looper. Only
	 * message 1 is handled: it dismisses the progress dialog if shown and stops the refresh
	 * indicator.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (pd.isShowing()) {
					pd.dismiss();
				}
				lv_mail.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Holds one swipe layout per inflated row view. It is cleared whenever a new adapter is set,
	 * and onDirectionJudged uses it to close rows.
	 */
	List<SwipeLinearLayout> swipeLinearLayouts = new ArrayList<>();

	/**
	 * Keeps its own list reference, which is either the activity's listItem or a filtered list
	 * from filterData.
	 */
	public class MailAdapter extends BaseAdapter implements SwipeLinearLayout.OnSwipeListener {
		private List<MailBean> listItem;

		public MailAdapter(List<MailBean> list) {
			listItem = list;
		}

		public void updateListView(List<MailBean> list) {
			listItem = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			String from;
			if ("已发送".equals(title)) {
				from = listItem.get(position).to;
			} else {
				from = listItem.get(position).mail_from;
			}
			ViewHolder holder;
			if (view == null) {
				view = View.inflate(MailMainActivity.this,
						R.layout.item_mail_main, null);
				holder = new ViewHolder(view);
				// A swipe layout is registered only when a row view is first inflated. Recycled
				// views are already in the list.
				swipeLinearLayouts.add(holder.swipeLinearLayout);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Resets the scroll so a recycled row does not appear swiped open.
			holder.swipeLinearLayout.scrollTo(0, 0);
			final ViewHolder finalHolder = holder;
			final ViewHolder finalHolder1 = holder;
			holder.item_mail_content.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isMore) {
						// the row may be a search result: the mail is found in the whole list
						showContent(MailMainActivity.this.listItem.indexOf(listItem.get(position)));
					} else {
						// In edit mode a tap toggles the checkbox and copies the result into the
						// bean. The bean's isChecked then restores the checkbox when the row is
						// redrawn.
						finalHolder1.cb_more_mail_select
								.setChecked(!finalHolder1.cb_more_mail_select
										.isChecked());
						MailBean mb = listItem.get(position);
						mb.isChecked = finalHolder1.cb_more_mail_select
								.isChecked();
					}
				}
			});
			if (isMore) {
				holder.cb_more_mail_select.setVisibility(View.VISIBLE);
				holder.item_delete.setVisibility(View.GONE);
				holder.cb_more_mail_select
						.setChecked(listItem.get(position).isChecked);
			} else {
				holder.cb_more_mail_select.setVisibility(View.GONE);
				holder.item_delete.setVisibility(View.VISIBLE);
				holder.item_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						delete(MailMainActivity.this.listItem.indexOf(listItem.get(position)));
						finalHolder.swipeLinearLayout.scrollAuto(1);
					}
				});
			}
			// Only inbox rows update the unread marker, which is hidden for isread 0 and shown
			// otherwise.
			if ("收件箱".equals(title)) {
				if (listItem.get(position).isread == 0) {
					holder.iv_unread.setVisibility(View.INVISIBLE);
				} else {
					holder.iv_unread.setVisibility(View.VISIBLE);
				}
			}

			if (listItem != null) {
				if (listItem.get(position) != null) {
					// An isfujian value of 1 shows the attachment icon. Any other value hides it.
					if (listItem.get(position).isfujian == 1) {
						holder.iv_fujian.setVisibility(View.VISIBLE);
					} else {
						holder.iv_fujian.setVisibility(View.GONE);
					}
				}
			}
			holder.tv_mail_from.setText(from);
			// 头像
			if (map != null) {
				Set<String> keySet = map.keySet();
				for (String key : keySet) {
					Log.e(TAG, "key++++" + key + "map.getKey" + map.get(key));
					if (TextUtils.equals(from, key)) {
						holder.mailName.setVisibility(View.GONE);
						holder.mailIcon.setVisibility(View.VISIBLE);
						// Every "_s" in the stored path is removed before it is appended to the
						// base URL. For example, "a/b_s.jpg" becomes "a/b.jpg".
						imgUtil.displayImage(
								"http://www.mailapp.example/" + map.get(key).replaceAll("_s", ""), holder.mailIcon);
						break;
					} else {
						holder.mailIcon.setVisibility(View.GONE);
						holder.mailName.setVisibility(View.VISIBLE);
						// The letter avatar shows the first two characters of from, the first in
						// upper case. For example, "bob" shows "Bo".
						holder.mailName.setText(letterAvatar(from));
					}
				}
			} else {
				holder.mailIcon.setVisibility(View.GONE);
				holder.mailName.setVisibility(View.VISIBLE);
				holder.mailName.setText(letterAvatar(from));
			}
			// With no mail_time the time view keeps whatever text the recycled row had.
			if (listItem.get(position).mail_time != null) {
				holder.tv_mail_from_time.setText(DateFormatUtil
						.getDate(listItem.get(position).mail_time));
			}
			holder.tv_mail_subject.setText(listItem.get(position).mail_subject);

			String con;
			// The HTML body is turned into plain text first. If both it and plainContent are
			// empty, "无摘要" is shown. Text containing "{" or empty text falls back to plainContent.
			// Otherwise the trimmed body text is shown.
			if (TextUtils.isEmpty(listItem.get(position).mail_content)) {
				con = "";
			} else {
				con = Html.fromHtml(listItem.get(position).mail_content)
						.toString();
			}

			String plainContent = listItem.get(position).plainContent;
			if (TextUtils.isEmpty(con) && TextUtils.isEmpty(plainContent)) {
				holder.tv_mail_content.setText("无摘要");
			} else if (con.contains("{")) {
				holder.tv_mail_content.setText(plainContent);
			} else if (con.length() == 0) {
				holder.tv_mail_content.setText(plainContent);
			} else {
				holder.tv_mail_content.setText(con.trim());
			}

			return view;
		}

		/**
		 * A vertical gesture closes every tracked row. A horizontal swipe closes all rows except
		 * the one being swiped, so at most that one stays open.
		 */
		@Override
		public void onDirectionJudged(SwipeLinearLayout thisSll,
				boolean isHorizontal) {
			if (!isHorizontal) {
				for (SwipeLinearLayout sll : swipeLinearLayouts) {
					if (sll != null) {
						sll.scrollAuto(1);
					}
				}
			} else {
				for (SwipeLinearLayout swipe : swipeLinearLayouts) {
					if (swipe != null) {
						if (!swipe.equals(thisSll)) {
							swipe.scrollAuto(1);
						}
					}
				}
			}
		}

		class ViewHolder {
			SwipeLinearLayout swipeLinearLayout;
			LinearLayout item_mail_content;
			TextView tv_mail_from;
			TextView tv_mail_from_time;
			TextView tv_mail_subject;
			TextView tv_mail_content;
			CheckBox cb_more_mail_select;
			TextView item_delete;
			ImageView iv_fujian;
			ImageView iv_unread;
			private CircleImageView mailIcon;
			private TextView mailName;

			private ViewHolder(View v) {
				swipeLinearLayout = (SwipeLinearLayout) v
						.findViewById(R.id.sll_mail_main);
				tv_mail_from = (TextView) v.findViewById(R.id.tv_mail_from);
				tv_mail_from_time = (TextView) v
						.findViewById(R.id.tv_mail_from_time);
				tv_mail_subject = (TextView) v.findViewById(R.id.tv_mail_subject);
				tv_mail_content = (TextView) v.findViewById(R.id.tv_mail_content);
				cb_more_mail_select = (CheckBox) v
						.findViewById(R.id.cb_more_mail_select);
				item_mail_content = (LinearLayout) v
						.findViewById(R.id.item_mail_content);
				item_delete = (TextView) v.findViewById(R.id.item_delete);
				iv_fujian = (ImageView) v.findViewById(R.id.iv_fujian);
				iv_unread = (ImageView) v.findViewById(R.id.email_unread);
				mailIcon = (CircleImageView) v.findViewById(R.id.tv_mail_icon);
				mailName = (TextView) v.findViewById(R.id.tv_mail_name);
				// Every row reports its swipe direction to this adapter's onDirectionJudged.
				swipeLinearLayout.setOnSwipeListener(MailAdapter.this);
			}
		}

	}

	/**
	 * The order here defines the popup positions 0 to 3 used by PopOnItemClickListener.
	 */
	private List<? extends Map<String, ?>> getData() {

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", "收件箱");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("text", "已发送");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("text", "草稿箱");
		list.add(map);
		map = new HashMap<String, String>();
		map.put("text", "已删除");
		list.add(map);

		return list;
	}

	/**
	 * position indexes the activity's full listItem. Opening an inbox mail marks it read in the
	 * DAO first. The detail screen receives the position, the uid and the shown title text, and is
	 * started with request code 6.
	 */
	private void showContent(int position) {
		MailBean bean = listItem.get(position);
		if ("收件箱".equals(title)) {
			bean.isread = 0;
			mailDao.update("inbox", bean);
		}
		Intent intent = new Intent(MailMainActivity.this,
				MailDetialActivity.class);
		intent.putExtra("position", position);
		intent.putExtra(ID, bean.uid);
		intent.putExtra(TABEL, title_mail_center_tv.getText().toString());
		startActivityForResult(intent, 6);
	}

	/**
	 * Outside the deleted box, the mail is copied into the deleted table and updated with flag 0
	 * in its own table, then page 1 of that box is reloaded. In the deleted box the row is removed
	 * from the deleted table by id. Reloading also resets that box's page to 1.
	 */
	private void delete(int position) {
		if ("收件箱".equals(title)) {
			Log.e(TAG, "shanchuzouleme ?");
			mailDao.add("deletedbox", listItem.get(position));
			listItem.get(position).flag = 0;
			mailDao.update("inbox", listItem.get(position));
			showInbox();
		} else if ("已发送".equals(title)) {
			mailDao.add("deletedbox", listItem.get(position));
			listItem.get(position).flag = 0;
			mailDao.update("sendedbox", listItem.get(position));

			showSended();
		} else if ("草稿箱".equals(title)) {
			mailDao.add("deletedbox", listItem.get(position));
			listItem.get(position).flag = 0;
			mailDao.update("draftsbox", listItem.get(position));
			showDrafts();
		} else {
			mailDao.deleteById("deletedbox", listItem.get(position).id);
			showDeleted();
		}
	}

	public String getEmailPost(String email) {
		int index = email.indexOf("@");
		String emailPost = email.substring(index + 1);
		return emailPost;
	}

	/**
	 * Hands adapter to the list; the swipe rows kept for the old row views are dropped with them.
	 */
	private void showAdapter() {
		swipeLinearLayouts.clear();
		lv_mail.setAdapter(adapter);
	}

	/**
	 * A null name gives "". A name shorter than two characters is returned fully upper-cased, so
	 * "a" gives "A".
	 */
	private String letterAvatar(String from) {
		if (from == null || from.length() < 2) {
			return from == null ? "" : from.toUpperCase();
		}
		return from.substring(0, 1).toUpperCase() + from.substring(1, 2);
	}

	/**
	 * 点击EditText以外区域，隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN, the keyboard is hidden when a focused EditText exists and the touch
		// falls outside it. The event then continues through normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Compares the touch with the focused EditText's bounds in window coordinates, bounds
	 * excluded. Example: a field at left 20, top 100, 300 wide and 40 high returns false for (50,
	 * 120) and true for (50, 200). Views that are not an EditText, or a null view, return false.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 7 from the detail screen started with request 6 carries the row position to
		// remove. -1 means the extra was absent.
		if (requestCode == 6 && resultCode == 7) {
			int position = data.getIntExtra("position", -1);
			if (position != -1) {
				setMailData(position);
			}
		}
	}

	/**
	 * posi must be a valid index into listItem, the same index showContent sent to the detail
	 * screen.
	 */
	public void setMailData(int posi) {
		listItem.remove(posi);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Redraws rows on return, for example to hide the unread marker of a mail marked read by
	 * showContent.
	 */
	protected void onRestart() {
		super.onRestart();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 重写on back
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode Back only leaves edit mode. The key is not passed to the superclass and
		// false is returned. Otherwise the key goes to the superclass as usual.
		boolean dealtResult = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (select_more.getText().equals("编辑")) {
				dealtResult = super.onKeyDown(keyCode, event);
			} else {
				select_more.setText("编辑");
				rl_select_del.setVisibility(View.GONE);
				isMore = false;
				if (adapter != null) {
					showAdapter();
				}
			}
		} else {
			dealtResult = super.onKeyDown(keyCode, event);
		}

		return dealtResult;
	}
}

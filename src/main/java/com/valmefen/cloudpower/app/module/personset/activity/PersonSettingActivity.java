/*
 * Settings screen for the signed-in user. It shows profile fields, cache size, gesture-lock state
 * and the bound mailbox, and sends each row click to another screen or dialog. Blocking work runs
 * off the main thread: a Timer task clears the cache, and plain threads handle logout and photo
 * upload. Their outcomes come back through one Handler, whose message codes drive the UI updates.
 * Changing the avatar is a chain of activity results (pick or capture, then crop, then save and
 * upload), and a successful upload stores a gallery URL that onResume and onRestart later show
 * again.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.LoginResponseValueBean;
import com.valmefen.cloudpower.app.bean.NameCardBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.audit.utils.FileUtils;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.mailbox.MailLoginActivity;
import com.valmefen.cloudpower.app.module.mailbox.MailMainActivity;
import com.valmefen.cloudpower.app.module.personset.utils.Tools;
import com.valmefen.cloudpower.app.module.wechat.utils.DemoContext;
import com.valmefen.cloudpower.app.utils.CacheCleanManager;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.utils.UploadUtil;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.CircleImageView;
import com.lingcloudpower.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人设置界面
 */


public class PersonSettingActivity extends Activity implements View.OnClickListener {
	private static final String TAG = PersonSettingActivity.class.getSimpleName();
	private AnimationDrawable mDraw;
	private TimerTask mClearCacheTask;
	private CircleImageView mHead;
	private TextView mCache, mname, mGender, mState,mTitleLeftTv,mTitleCenter,mEmailInfo;
	private View mNameCard, mChangePassword, mClearCache, mDeblock, mAboutMoyun, mGrade, mChangeEmail;
	public View mTitleLeftRl;
	private ImageView mLolder, mStuffIcon;
	private Button mLogout;
	private String totalCacheSize;
	/**
	 * One Timer means one background thread, so cache-clear tasks run there one after another.
	 * Once onDestroy cancels the Timer, it accepts no new tasks.
	 */
	private Timer mTimer = new Timer();
	private PackageManager mPackageManager = null;
	private static final int MSG_UPDATE_TOAST_TEXT = 2;
	/**
	 * Request codes for onActivityResult. RESULT_REQUEST_CODE is the crop step, which
	 * startPhotoZoom passes as the literal 2. These values overlap Handler codes such as
	 * MSG_UPDATE_TOAST_TEXT, but the two sets are never compared with each other.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int OPERATION_SUCCESS = 1;
	private static final int OPERATION_FAIL = -1;
	/**
	 * Set only in setData from the stored avatar URL. When it is non-null, tapping the head icon
	 * shows it instead of the server photo.
	 */
	private Uri uri = null;
	Intent cardIntent;
	private Intent intent;
	private static final int PIC_UPLOAD_CODE = 3;
	ProgressDialog pd;
	/**
	 * Taken from MainActivity.userInfo.clId in initView and stays null when there is no user info.
	 * In that case logoutByUrl sends a body without a uid key, because JSONObject.put with a null
	 * value removes the mapping.
	 */
	private  String uid;
	private  String urlpath;
	private LoginResponseValueBean.UserEntity userInfo;
	private RespCodeMsgBean respCodeMsg;
	private String emailAddress;
	/**
	 * Created as a field on the main thread, so handleMessage runs there and may touch views even
	 * though messages arrive from the Timer thread and the upload thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TOAST_TEXT:
				// Recomputes the size after ClearCacheTask has emptied the cache, so the label
				// shows the total after clearing. The loader view hides at once, while stopAnim
				// stops its animation 2100 ms later.
				getCacheSize();
				mCache.setText(totalCacheSize);
				stopAnim();
				mLolder.setVisibility(View.GONE);
				break;
			case PIC_UPLOAD_CODE:
				pd.dismiss();

			// Logout success removes the cookie and token first. It then starts MainActivity with
			// CLEAR_TOP, which drops any activities stacked above an existing MainActivity in the
			// task.
			case OPERATION_SUCCESS:
				//清除SharedPreferences
				SPUtils.remove(PersonSettingActivity.this,"cookie");
				//清除token
				SharedPreferences sharedPreferences = DemoContext.getInstance().getSharedPreferences();
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.remove("DEMO_TOKEN");
				edit.apply();
				Intent i = new Intent();
				i.setClass(PersonSettingActivity.this, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				// These still run after finish(), because finish() only schedules teardown and
				// does not return from this method.
				SPUtils.remove(PersonSettingActivity.this,"isLocked");
				SPUtils.clear(PersonSettingActivity.this.getApplication());
				break;
			case OPERATION_FAIL:
				break;
			// Shows the cropped drawable from getImageToView. It then stores the gallery URL under
			// the key that setData, onRestart and onResume read, so the new avatar persists across
			// visits.
			case UPLOAD_PIC_SUCCESS:
				pd.dismiss();
				mHead.setImageDrawable(drawable);
				mHead.setClickable(true);
				SPUtils.saveObject(PersonSettingActivity.this,"icon_bitmap_url_string",bitmapUrlString);
				break;
			case UPLOAD_PIC_FAILED:
				pd.dismiss();
			default:
				break;
			}

		};

	};
	/**
	 * Created in setData; onDestroy calls clearImageCache on it.
	 */
	private ImageLoaderUtil imageLoaderUtil;
	NameCardBean nameCardBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting);
		initView();
		setData();
		setListener();
	}

	/**
	 * Binds the views, then sets the gesture-lock label from the isLocked preference (false when
	 * absent) and fills the cache label.
	 */
	private void initView() {
		if (MainActivity.userInfo != null) {


			uid = MainActivity.userInfo.clId;

		}
		mTitleLeftRl = findViewById(R.id.title_left_rl);
		mTitleLeftTv = (TextView) findViewById(R.id.title_left_rl_tv);
		mTitleLeftTv.setText(R.string.first_page);
		mTitleCenter = (TextView) findViewById(R.id.tv_center_title);
		mTitleCenter.setText(R.string.str_person_set);
		mHead = (CircleImageView) findViewById(R.id.iv_person_set_head_icon);
		// Same id as mHead, so this field and mHead are one view seen through two types. Images
		// loaded into mStuffIcon therefore appear in mHead.
		mStuffIcon = (ImageView) findViewById(R.id.iv_person_set_head_icon);
		mname = (TextView) findViewById(R.id.tv_person_set_mname);
		mGender = (TextView) findViewById(R.id.tv_person_set_mgender);
		mNameCard = findViewById(R.id.rl_person_set_my_namecard);
		mChangePassword = findViewById(R.id.rl_person_set_change_password);
		mClearCache = findViewById(R.id.rl_person_set_clear_cache);
		mDeblock = findViewById(R.id.rl_person_set_gesture_deblock);
		mAboutMoyun = findViewById(R.id.rl_person_set_about_moyun);
		mGrade = findViewById(R.id.rl_person_set_grade);
		mChangeEmail = findViewById(R.id.rl_person_set_email);
		mEmailInfo = (TextView) findViewById(R.id.tv_person_email_info);
		mLogout = (Button) findViewById(R.id.btn_person_set_logout);
		mCache = (TextView) findViewById(R.id.tv_person_set_cache);
		mState = (TextView) findViewById(R.id.tv_person_set_state);
		mLolder = (ImageView) findViewById(R.id.iv_loading);
		rl_person_set_head = (RelativeLayout) findViewById(R.id.rl_person_set_head);
		rl_person_set_name = (RelativeLayout) findViewById(R.id.rl_person_set_my_name);
		if ((Boolean) SPUtils.get(this, "isLocked", false)) {
			Log.e(TAG, "手势密码已开启----------------------------->");
			mState.setText(R.string.unlock_set_text_turned);
			mState.setTextColor(getResources().getColor(R.color.textcolor_blue));
		} else {
			Log.e(TAG, "手势密码未开启----------------------------->");
			mState.setText(R.string.unlock_set_text_no_turn);
			mState.setTextColor(getResources().getColor(R.color.textcolor_gray));
		}
		// If getCacheSize fails, totalCacheSize stays null here, and setText shows null as empty
		// text.
		getCacheSize();
		mCache.setText(totalCacheSize);
	}

	/**
	 * Fills email, avatar, name and gender. Email rule: an empty or missing extra shows the
	 * placeholder. Otherwise a non-empty MainActivity.emailAddress wins over the extra; for
	 * example, extra a@x with global b@x shows b@x.
	 */
	private void setData() {
		/*跳转时传入的邮箱名称*/
		emailAddress = getIntent().getStringExtra("mailName");
		imageLoaderUtil = new ImageLoaderUtil();
		Log.e(TAG, "emailAddress==================>"+emailAddress);
		if (TextUtils.isEmpty(emailAddress)) {
			mEmailInfo.setText("没有已绑定的邮箱");
		} else {
			if (!TextUtils.isEmpty(MainActivity.emailAddress)) {
				if (!emailAddress.equals(MainActivity.emailAddress)) {
					mEmailInfo.setText(MainActivity.emailAddress);
				}else {
					mEmailInfo.setText(emailAddress);
				}
			} else {
				mEmailInfo.setText(emailAddress);
			}
		}

		userInfo  = MainActivity.userInfo;
		if (userInfo != null) {
			if (userInfo.photo != null) {
				Log.e(TAG,"userInfo.photo------------------------->"+userInfo.photo);
				// Removes every "_s" in the stored path, e.g. "img/p_s.jpg" becomes "img/p.jpg".
				// The pattern has no regex metacharacters, so replaceAll matches it literally.
				String url = "http://www.app-server.example/" + (userInfo.photo.replaceAll("_s",""));
				imageLoaderUtil.displayImage(url, mStuffIcon);
			} else {
				mStuffIcon.setImageResource(R.drawable.default_headicon1);
			}
			mname.setText(userInfo.useUserName);
			mGender.setText(userInfo.gender);
		}

		// A stored upload URL is displayed after the server photo on the same view, so when one
		// exists it replaces that photo.
		String icon_bitmap_url_String = (String) SPUtils.readObject(PersonSettingActivity.this,"icon_bitmap_url_string");
		if (icon_bitmap_url_String != null) {
			if (!icon_bitmap_url_String.isEmpty()) {
				Log.e(TAG, "setData()------------------------->存在缓存的icon_bitmap_url_String   " + icon_bitmap_url_String.toString());
				uri  = Uri.parse(icon_bitmap_url_String.toString());
				imageLoaderUtil.displayImage(uri.toString(), mStuffIcon);
			}else {
				Log.e(TAG, "setData()------------------------->icon_bitmap_url_String.isEmpty()   " + icon_bitmap_url_String.toString());
			}
		}else {
			Log.e(TAG, "setData()------------------------->不存在缓存的icon_bitmap_url_String  " + icon_bitmap_url_String);
		}
	}

	private void setListener() {

		mTitleLeftRl.setOnClickListener(this);
		mHead.setOnClickListener(this);
		mStuffIcon.setOnClickListener(this);
		mNameCard.setOnClickListener(this);
		mChangePassword.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mDeblock.setOnClickListener(this);
		mAboutMoyun.setOnClickListener(this);
		mGrade.setOnClickListener(this);
		mLogout.setOnClickListener(this);
		mChangeEmail.setOnClickListener(this);
		rl_person_set_head.setOnClickListener(this);
		rl_person_set_name.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_person_set_head:
				showDialog();
				break;
			// Opens a full-size view of the avatar. With no stored URL and no server photo, the
			// break skips the launch.
			case R.id.iv_person_set_head_icon:
				/*单张展示*/
				Intent intent1 = new Intent(this,SingleTouchImageViewActivity.class);
				if (uri != null) {
					intent1.putExtra("image", (uri.toString().replaceAll("_s","")));
				} else if (userInfo != null && userInfo.photo != null) {
					Log.e(TAG,"StringUrl.baseUrl + userInfo.photo"+"http://www.app-server.example/"+userInfo.photo);
					intent1.putExtra("image", "http://www.app-server.example/" + (userInfo.photo.replaceAll("_s","")));
				} else {
					break;
				}
				startActivity(intent1);
				break;
			case R.id.rl_person_set_my_name:
				// Request 5 is matched in onActivityResult together with result code 6 to show the
				// edited name.
				startActivityForResult(new Intent(this, EditUserNameActivty.class),5);
				break;
			case R.id.rl_person_set_my_namecard:
				cardIntent = new Intent(this, MyNameCardActivity.class);
				startActivity(cardIntent);
				break;
			case R.id.rl_person_set_change_password:
				startActivity(new Intent(this, ModifyCodeActivity.class));
				break;
			case R.id.rl_person_set_email:
				intent = new Intent(this, MailLoginActivity.class);
				// MailLoginActivity always receives this extra, as an empty string when no mailbox
				// was passed in.
				if (emailAddress != null) {
					intent.putExtra("emailAddress",emailAddress);
				} else {
					intent.putExtra("emailAddress","");
				}
				startActivity(intent);
				break;
			case R.id.rl_person_set_gesture_deblock:
				startActivity(new Intent(this, UnlockSetActivity.class));
				break;
			case R.id.rl_person_set_clear_cache:
				showIsCleanDialog();
				break;
				
			case R.id.rl_person_set_about_moyun:
				intent = new Intent(this, AboutOAActivity.class);
				intent.putExtra("title", "关于双创云");

				intent.putExtra("URL", "http://www.app-server.example/gywm.jsp");
				startActivity(intent);
				break;

				
			case R.id.btn_person_set_logout:
				showIsLogoutDialog();
				
				break;
			case R.id.title_left_rl:
				finish();
				break;
			default:
				break;
			}
		
	}

	/**
	 * Errors are only printed, so on failure totalCacheSize keeps its previous value, which is
	 * null before the first success.
	 */
	private void getCacheSize() {
		try {
			totalCacheSize = CacheCleanManager.getTotalCacheSize(this);
			Log.e(TAG, "totalCacheSize----------------->" + totalCacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * cancel() stops the old task only if it has not started yet. A second confirm while a task is
	 * running schedules another one, which runs after it on the same timer thread.
	 */
	private void clearCacheSchedule() {
		if (mClearCacheTask != null) {
			Log.e(TAG, "mClearCacheTask cancel");
			mClearCacheTask.cancel();
		}
		mClearCacheTask = new ClearCacheTask();
		mTimer.schedule(mClearCacheTask, 0);
	}

	/**
	 * Runs on the timer thread. It waits 2000 ms, clears the cache, then posts
	 * MSG_UPDATE_TOAST_TEXT so the label is refreshed on the main thread.
	 */
	class ClearCacheTask extends TimerTask {

		public void run() {
			try {
				Thread.currentThread().sleep(2000);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			CacheCleanManager.clearAllCache(PersonSettingActivity.this);
			handler.sendEmptyMessage(MSG_UPDATE_TOAST_TEXT);
		}
	}

	/**
	 * Posts to a new Handler on the main thread, since it is called from handleMessage. mDraw was
	 * set in showIsCleanDialog before the task was scheduled, so it is non-null on this path.
	 */
	private void stopAnim() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mDraw.isRunning()) {
					mDraw.stop();
				}
			}
		}, 2100);
	}

	/**
	 * Only the confirm button shows the loader, starts its animation and schedules the clear;
	 * cancel just closes the dialog.
	 */
	private void showIsCleanDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否确认清除缓存？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mLolder.setVisibility(View.VISIBLE);
						mDraw = (AnimationDrawable) mLolder.getDrawable();
						mDraw.start();
						clearCacheSchedule();
					}
				}).setNegativeButton("取消", null).show();
	}


	private void showIsLogoutDialog() {
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("是否确认注销当前用户？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}).setNegativeButton("取消", null).show();
	}


	/**
	 * The thread only enqueues the Volley request. The network call runs on Volley's own threads,
	 * and Volley's default delivery hands the response to the main thread.
	 */
	private void logout() {
		new Thread() {

			@Override
			public void run() {

				try {
					logoutByUrl();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * 注销用户
	 */
	public void logoutByUrl() {
		try {
			RequestQueue queue = VolleyUtil.getRequestQueue(this);
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("uid", uid);
			Log.e(TAG, "params==========================>" + jsonObject);
			// Sends a PUT with the JSON body. If the reply has no "msg" field, getString throws
			// and processResponce is skipped, so nothing is cleared. Network errors are only
			// printed.
			final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.PUT, "http://www.app-server.example/api/user/logout", jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							try {
								Log.e(TAG, response.getString("msg"));
								processResponce(response);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("request failed!");
						}
					});
			queue.add(jsonObjectRequest);
		} catch (Exception e) {
		}
	}

	/**
	 * 接收注销用户请求返回信息
	 * 
	 * @param response
	 *            返回参数
	 */
	private void processResponce(JSONObject response) {
		// Only respCode "000000" counts as success. The OPERATION_FAIL case in the handler does
		// nothing, so a refused logout leaves the screen unchanged.
		RespCodeMsgBean respCodeMsgBean = new Gson().fromJson(
				response.toString(), RespCodeMsgBean.class);
		if ((respCodeMsgBean.respCode).equals("000000")) {
			handler.sendEmptyMessage(OPERATION_SUCCESS);
		} else {
			handler.sendEmptyMessage(OPERATION_FAIL);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling discards any scheduled cache task and ends the timer thread. A task that is
		// already running still finishes and posts to the handler.
		mTimer.cancel();
		imageLoaderUtil.clearImageCache();
	}

	@Override
	protected void onRestart() {
		// Runs before onStart and onResume when the user returns from another screen. The email
		// label changes only when the global address is non-empty; otherwise the old text stays.
		super.onRestart();
		String icon_bitmap_url_String = (String) SPUtils.readObject(PersonSettingActivity.this,"icon_bitmap_url_string");
		if (icon_bitmap_url_String != null) {
			if (!icon_bitmap_url_String.isEmpty()) {
				Log.e(TAG, "onRestart()------------------------->存在缓存的icon_bitmap_url_String   " + icon_bitmap_url_String.toString());
				Uri uri  = Uri.parse(icon_bitmap_url_String.toString());
				imageLoaderUtil.displayImage(uri.toString(), mStuffIcon);
			}else {
				Log.e(TAG, "onRestart()------------------------->icon_bitmap_url_String.isEmpty()   " + icon_bitmap_url_String.toString());
			}
		}else {
			Log.e(TAG, "onRestart()------------------------->不存在缓存的icon_bitmap_url_String  " + icon_bitmap_url_String);
		}
		if ((Boolean) SPUtils.get(this, "isLocked", false)) {
			mState.setText(R.string.unlock_set_text_turned);
			mState.setTextColor(getResources().getColor(R.color.textcolor_blue));
		} else {
			mState.setText(R.string.unlock_set_text_no_turn);
			mState.setTextColor(getResources().getColor(R.color.textcolor_gray));
		}
		if (!TextUtils.isEmpty(MainActivity.emailAddress)) {
			mEmailInfo.setText(MainActivity.emailAddress);
		}
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate. Unlike setData and onRestart, it strips "_s" from the
		// stored URL, and because it runs last, its image is the one that stays on the view.
		super.onResume();
		String icon_bitmap_url_String = (String) SPUtils.readObject(PersonSettingActivity.this,"icon_bitmap_url_string");
		if (icon_bitmap_url_String != null) {
			if (!icon_bitmap_url_String.isEmpty()) {
				Log.e(TAG, "onResume()------------------------->存在缓存的icon_bitmap_url_String   " + icon_bitmap_url_String.toString());
				Uri uri  = Uri.parse(icon_bitmap_url_String.toString());
				String uriString = uri.toString().replaceAll("_s", "");
				imageLoaderUtil.displayImage(uriString, mStuffIcon);
			}else {
				Log.e(TAG, "onResume()------------------------->icon_bitmap_url_String.isEmpty()   " + icon_bitmap_url_String.toString());
			}
		}else {
			Log.e(TAG, "onResume()------------------------->不存在缓存的icon_bitmap_url_String  " + icon_bitmap_url_String);
		}
		if ((Boolean) SPUtils.get(this, "isLocked", false)) {
			mState.setText(R.string.unlock_set_text_turned);
			mState.setTextColor(getResources().getColor(R.color.textcolor_blue));
		} else {
			mState.setText(R.string.unlock_set_text_no_turn);
			mState.setTextColor(getResources().getColor(R.color.textcolor_gray));
		}
	}




	/**
	 * Order matters: index 0 is the gallery and index 1 the camera in the switch inside
	 * showDialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 头像名称 */
	private static final String IMAGE_FILE_NAME = "avatarImage.jpg";
	private static final int UPLOAD_PIC_SUCCESS = 4;
	private static final int UPLOAD_PIC_FAILED = -4;
	private static final String URL = "http://www.app-server.example/api/user/editPhoto";
	private static String HOST_IMAGE = "/sdcard/pintu/";
	private Drawable drawable = null;
	private Bitmap bitmap = null;
	private String bitmapUrlString = "";


	/**
	 * 显示修改头像的对话框
	 */
	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							 // 选择本地图片
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery
									.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
						case 1:
							// 拍照
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (Tools.hasSdcard()) {

								// The camera writes its full image to avatarImage.jpg in external
								// storage only when a card is present. onActivityResult reads the
								// same path back for request 1.
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}

							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						default:

							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 启动activity的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The name edit is checked separately, before the switch below, which has no case for
		// request 5.
		if (requestCode == 5 && resultCode == 6) {

			mname.setText(data.getStringExtra("editName"));
		}

		// Each image step feeds the next. A gallery URI or the camera file goes to startPhotoZoom,
		// whose crop result returns with request code 2 and is passed on to getImageToView.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				Log.e(TAG,"data.getData()--------------------------------->"+data.getData());
				startPhotoZoom(data.getData());

				break;
			case CAMERA_REQUEST_CODE:
				if (Tools.hasSdcard()) {
					Log.e(TAG, "找到存储卡，存储图片");
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					Log.e(TAG,"tempFile--------------------------------->"+tempFile.toString());
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(PersonSettingActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				}
				break;

			case RESULT_REQUEST_CODE:

				// A crop that returns no intent skips saving and upload entirely.
				if (data != null) {

					getImageToView(data);
				}
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a square 320x320 result. return-data true makes it put the
		// bitmap itself into the result extras under "data", which is where getImageToView reads
		// it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 设置宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 保存裁剪后的头像并上传
	 * 
	 * @param data
	 */

	private void getImageToView(Intent data) {
		String currentDateTime = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "";
		Bundle extras = data.getExtras();
		if (extras != null) {
			// A null bitmap starts no upload and shows the default icon instead.
			bitmap = extras.getParcelable("data");
			if (bitmap != null) {
				//将图片插入到系统图库
				bitmapUrlString = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
				drawable = new BitmapDrawable(null, bitmap);
				//保存头像到本地的路径
				urlpath = FileUtils.saveFile(this, "temphead.jpg", bitmap);
				Log.e(TAG, "图片本地路径urlpath------->"+urlpath);
				// The dialog stays up until the handler receives UPLOAD_PIC_SUCCESS or
				// UPLOAD_PIC_FAILED. upLoadFile sends one of the two on each branch of its result
				// check.
				pd = ProgressDialog.show(this, null, "正在上传图片，请稍候...");
				upLoadPic(urlpath);
			} else {
				mHead.setImageResource(R.drawable.default_headicon1);
			}
		}

	}

	private void upLoadPic(String uriString) {
		Log.e(TAG,"upLoadPic()-------------------------------------------->");
		List<File> filelist = new ArrayList<File>();
		upLoadFile(uriString);
		//清理临时目录

		FileUtils.deleteDir();

	}
	private void upLoadFile(final String uriString) {
		Log.e(TAG,"upLoadFile()-------------------------------------------->");
		Log.e(TAG, "filePath==================>"+uriString);
		/*上传图片*/
		final File file = new File(uriString);
		Log.e(TAG,"URL="+URL);

		// Runs the upload off the main thread. Gson turns a null result string into a null bean,
		// and the else branch reports that as a failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG,"file"+"====================="+file.toString());
				String result = UploadUtil.uploadFile(file, URL,PersonSettingActivity.this);
				Log.e(TAG, "result==================>" + result);
				respCodeMsg = new Gson().fromJson(result, RespCodeMsgBean.class);
				if (respCodeMsg != null) {
					if (respCodeMsg.respCode.equals("000000")) {
						handler.sendEmptyMessage(UPLOAD_PIC_SUCCESS);
					} else {
						handler.sendEmptyMessage(UPLOAD_PIC_FAILED);
					}
				}else {
					handler.sendEmptyMessage(UPLOAD_PIC_FAILED);
				}

			}
		}).start();

	}


	/**
	 * Back finishes the screen and returns true, so the event is consumed. Any other key, for
	 * example volume, goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG,"onPause()-------------------------->");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When a delivered intent carries FLAG_ACTIVITY_CLEAR_TOP, this screen hands over to
		// MailMainActivity and closes; other intents change nothing.
		int flags = intent.getFlags();
		if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			startActivity(new Intent(this, MailMainActivity.class));
			finish();
		}
	}


	private RelativeLayout rl_person_set_head;
	private RelativeLayout rl_person_set_name;

	/**
	 * Starts a thread only to enqueue the Volley request; processData then runs on the main thread
	 * when the response arrives.
	 */
	private void getData(final String uid) {
		new Thread() {
			@Override
			public void run() {
				reqDataByUrl(uid);
			}
		}.start();
	}


	private void reqDataByUrl(String uid) {
		RequestQueue requestQueue = VolleyUtil.getRequestQueue(this);
		String queryUrl = "http://www.app-server.example/api/user/getCard?uid="+uid;
		Log.e(TAG,"queryUrl=========>"+queryUrl);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, queryUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("TAG", "response=====" + response);
						processData(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "网络连接异常！！！");
			}
		}) {
			// The GET has no body, but these headers still declare JSON for the exchange.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json;charset=utf-8");
				return headers;
			}
		};
		requestQueue.add(stringRequest);
	}

	/**
	 * On "000000", prepares cardIntent with the bean as a Serializable extra under "cardBeanInfo".
	 * A parse error or a missing field throws into the catch, where it is only printed and
	 * cardIntent is left as it was.
	 */
	private void processData(String response) {
		try {
			nameCardBean = new Gson().fromJson(response.toString(), NameCardBean.class);
			if(nameCardBean.respCode.equals("000000")){
				Log.e(TAG,"auditStatisticsBean.respCode====="+nameCardBean.respCode);
				cardIntent = new Intent(this, MyNameCardActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("cardBeanInfo",nameCardBean);
				cardIntent.putExtras(b);
				Log.e(TAG,"nameCardBean.card.templateNo"+ nameCardBean.card.templateNo);
			}else{
				Log.e(TAG,"auditStatisticsBean.respCode====="+nameCardBean.respCode);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

}

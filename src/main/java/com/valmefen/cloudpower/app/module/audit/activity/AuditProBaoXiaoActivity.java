/*
 * Builds and submits an expense claim form: one or more detail rows (amount, type, date, reason)
 * in a vertical container, up to nine pictures in a grid, and a list of chosen approvers. Pressing
 * submit first uploads every selected picture on its own thread, then collects the rows and
 * approvers into the shared map and posts them as JSON; with no pictures it skips straight to
 * collecting and posting. Worker threads and network callbacks report only by sending message
 * codes to the activity's handler, which shows toasts, refreshes the grid or finishes the screen
 * on the main thread. The picture list lives in the static Bimp.tempSelectBitmap and is cleared
 * when the screen is created, so the grid adapter, the gallery screen and the upload all read that
 * one list.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.audit.baoxiao.GalleryActivity;
import com.valmefen.cloudpower.app.module.audit.utils.Bimp;
import com.valmefen.cloudpower.app.module.audit.utils.FileUtils;
import com.valmefen.cloudpower.app.module.audit.utils.ImageItem;
import com.valmefen.cloudpower.app.module.audit.utils.MultiPartStack;
import com.valmefen.cloudpower.app.module.audit.utils.MultiPartStringRequest;
import com.valmefen.cloudpower.app.module.audit.utils.PublicWay;
import com.valmefen.cloudpower.app.module.audit.utils.Res;
import com.valmefen.cloudpower.app.module.audit.utils.UploadUtil;
import com.valmefen.cloudpower.app.module.audit.view.WheelMain;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.memo.AddSharerActivity;
import com.valmefen.cloudpower.app.module.sign.utils.ScreenInfo;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.valmefen.cloudpower.app.view.BottomPopupWindow;
import com.lingcloudpower.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注释：流程审批-报销申请页面
 */
public class AuditProBaoXiaoActivity extends BaseActivity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

    /**
     * Tag for this screen's log output.
     */
    private final static String TAG = AuditProBaoXiaoActivity.class.getSimpleName();

    private ImageView imageView;
    /**
     * REQUSET, TAKE_PICTURE and TO_SELECT_PHOTO are request codes matched in onActivityResult.
     * TO_UPLOAD_FILE shares the value 1 with TAKE_PICTURE without clashing, because it is only
     * ever a handler message code and never a request code.
     */
    private static final int TAKE_PICTURE = 1;

    /**
     * Handler message codes; TO_UPLOAD_FILE and UPLOAD_FILE_DONE drive the single-file upload path
     * that starts from a TO_SELECT_PHOTO result.
     */
    protected static final int UPLOAD_FILE_DONE = 2;  //上传文件响应
    protected static final int TO_UPLOAD_FILE = 1;
    /**
     * Sent by initUpload and onUploadProcess with the file size or uploaded size in arg1.
     */
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;

    /**
     * UPDATE_GRIDVIEW refreshes both grid adapters; the two picture codes report the outcome of
     * upLoadFile.
     */
    private static final int UPDATE_GRIDVIEW = 6;
    private static final int UPLOAD_PIC_SUCCESS = 7;
    private static final int UPLOAD_PIC_FAILED = 8;

    public static final int TO_SELECT_PHOTO = 3;
    private static final int REQUSET = 0;
    /**
     * Outcome of the claim submission itself, posted from processData or the Volley error
     * listener; success finishes the screen.
     */
    private static final int UPLOAD_SUCCESS = 9;
    private static final int UPLOAD_FAILED = 10;
    /**
     * The handler shows a toast for each of these and finishes the screen on ADD_SUCCESS.
     */
    public static final int ADD_SUCCESS = 11;
    public static final int ADD_FAILED = -11;

    /**
     * Target of the single-file path in toUploadFile; the multi-picture submit path posts to a
     * different upload endpoint.
     */
    private static String requestURL = "http://192.168.10.160:8080/fileUpload/p/file!upload";


    // 装在申请人的容器
    private List<OrgaManaBean.UsersEntity> checker;
    /**
     * Underscore-joined ids of the approvers last returned by the picker, built by showSharePeople
     * and trimmed in onActivityResult.
     */
    private String peopleId;

    private View parentView;
    private LinearLayout ll_popup;
    /**
     * Add-picture icon, decoded in every onCreate; being static, it outlives this instance.
     */
    public static Bitmap bimap;
    private TextView uploadImageResult;
    /**
     * Index of the last detail row in mLlContainer; the first row sits at 0, so the container
     * holds count + 1 rows. New rows are inserted at this index right after it is incremented.
     */
    private int count = 0;
    //获取控件集合
    private LinearLayout mLlContainer;
    /**
     * The first detail row; its delete icon is hidden so the form always keeps at least one row.
     */
    private View childView;
    /**
     * Fields of the first detail row only; rows added later are read through the container in
     * getData.
     */
    private EditText mEtMoney, mEtType, mEtDate, mExplain;
    private LinearLayout mShowPhoto;
    private LinearLayout mShowPerson;
    private View mTitleLeftRl;
    private TextView mTvCenter;
    private TextView mTitleRight;
    private ImageView mIvAddPhoto, mIvAddApprover;
    private String mTitle;
    private TextView mTvFlag, mAddDetail;
    private WheelMain wheelMain;
    private String userId = "";
    private String depId = "";
    /**
     * Set to 3 by getData before each submit and sent as the claim type.
     */
    private int type;
    /**
     * Shared between getData (writer), the submit checks and addDataByUrl (reader on a worker
     * thread); cleared on each submit press so no keys linger from an earlier try.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private RespCodeMsgBean respCodeMsgBean;
    /**
     * Path from the photo picker result; read by toUploadFile and again in UPLOAD_FILE_DONE to
     * show a preview.
     */
    private String picPath = null;
    private BottomPopupWindow pop = null;
    /**
     * Approvers chosen most recently; getData turns it into the approvals string and addApprover
     * hands it back to the picker so earlier choices stay checked.
     */
    private ArrayList<OrgaManaBean.UsersEntity> checkedList;
    private String path = "";
    private RequestQueue requestQueue;
    /**
     * adapterOther is refreshed only when set; every call site checks it for null.
     */
    private GridAdapter adapter;//自定义的适配器
    private GridAdapter adapterOther;//自定义的适配器
    private GridView noScrollgridview;

    /**
     * Runs on the main thread, so every case may touch views; worker threads and callbacks reach
     * the UI only through here.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case TO_UPLOAD_FILE:
                    toUploadFile();
                    break;
                case UPLOAD_FILE_DONE:
                    // Built only for the log; arg1 carries the HTTP response code and obj the
                    // server text passed from onUploadDone.
                    String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + UploadUtil.getRequestTime() + "秒";
                    Log.e(TAG, "上传结果信息：" + result);
                    // A 200 response adds a preview of the uploaded picture to the same layout
                    // that shows the approvers (mShowPerson).
                    if (msg.arg1 == 200) {
                        View shareView = View.inflate(AuditProBaoXiaoActivity.this, R.layout.item_share_scroll, null);
                        TextView mPhotoName = (TextView) shareView.findViewById(R.id.tv_share_scroll);
                        ImageView mPhoto = (ImageView) shareView.findViewById(R.id.iv_member_item);
                        Bitmap bm = BitmapFactory.decodeFile(picPath);
                        mPhoto.setImageBitmap(bm);
                        mPhotoName.setText("图片");
                        mShowPerson.addView(shareView);
                    }
                    break;
                // FileUtils.deleteDir runs before the toast and finish, so saved pictures are
                // cleared only after a submit the server accepted.
                case UPLOAD_SUCCESS:
                    FileUtils.deleteDir();
                    ToastUtils.showShort(AuditProBaoXiaoActivity.this, "提交成功！");
                    finish();
                    break;
                case UPLOAD_FAILED:
                    ToastUtils.showShort(AuditProBaoXiaoActivity.this, "提交失败！");
                    break;
                case UPDATE_GRIDVIEW:
                    adapter.notifyDataSetChanged();
                    if (adapterOther != null) {
                        adapterOther.notifyDataSetChanged();
                    }
                    break;
                // Every picture was uploaded, so imgUrls is complete; the form is collected only
                // now so the url entry includes all of them.
                case UPLOAD_PIC_SUCCESS:
                    getData();//收集数据
                    // getData always puts these four keys, so get never returns null here; the
                    // approvals entry stays empty until at least one approver has been chosen.
                    if (!map.get("moneys").equals("") && !map.get("payDates").equals("") && !map.get("purposes").equals("") && !map.get("approvals").equals("")) {
                        addDataToNet();
                    } else {
                        ToastUtils.showShort(AuditProBaoXiaoActivity.this, "有未完成的信息！");
                    }
                    break;
                // Sent by any upload thread whose response is missing or carries another code.
                case UPLOAD_PIC_FAILED:
                    ToastUtils.showShort(AuditProBaoXiaoActivity.this, "返回数据解析失败！");
                    break;
                case ADD_SUCCESS:
                    ToastUtils.showShort(AuditProBaoXiaoActivity.this, "添加申请成功");
                    finish();
                    break;
                case ADD_FAILED:
                    ToastUtils.showShort(AuditProBaoXiaoActivity.this, "添加申请失败");
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private ProgressDialog progressDialog;
    /**
     * Uploaded picture URLs appended back to back by the upload threads; StringBuffer's
     * synchronized append keeps concurrent appends from interleaving inside one URL. The map
     * stores this object itself, so its url entry shows the contents at the time it is read.
     */
    private StringBuffer imgUrls = new StringBuffer();
    private Button uploadButton;
    private Button selectButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.init(this);
        bimap = BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon_addpic_unfocused);
        // Registered so the back key and the title's back button can finish every screen in the
        // list together.
        PublicWay.activityList.add(this);
        parentView = getLayoutInflater().inflate(R.layout.activity_audit_pro_baoxiao, null);
        // Each new form starts with an empty picture list, because the list is static and would
        // otherwise carry pictures over from an earlier form.
        Bimp.tempSelectBitmap.clear();
        setContentView(parentView);
        // Without a logged-in user both ids stay empty strings and are sent as such.
        if (MainActivity.userInfo != null) {
            userId = MainActivity.userInfo.clId;
            depId = MainActivity.userInfo.depId;
        }
        // initView must run before setListener, which attaches listeners to the views initView
        // looks up.
        initView();
        setListener();
    }

    private void initView() {
        // Touches on the root layout close the soft keyboard of the focused view.
        parentView.findViewById(R.id.act_audit_pro_baoxiao).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e(TAG, "点击了屏幕空白的地方----------------->");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                boolean isOpen = imm.hideSoftInputFromWindow(AuditProBaoXiaoActivity.this.getCurrentFocus().getWindowToken(), 0);
                return isOpen;
            }
        });
        mLlContainer = (LinearLayout) findViewById(R.id.ll_audit_pro_baoxiao_container);
        childView = View.inflate(AuditProBaoXiaoActivity.this, R.layout.item_audit_pro_baoxiao, null);
        // The first row cannot be deleted; rows added later keep their delete icon.
        childView.findViewById(R.id.iv_audit_delete).setVisibility(View.GONE);

        noScrollgridview = (GridView) parentView.findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new GridAdapter(this);
        // update starts a worker thread that posts refresh messages to the adapter's own handler,
        // so the grid fills in after this method returns.
        adapter.update();

        if (adapterOther != null) {
            adapterOther.update();
        }

        noScrollgridview.setAdapter(adapter);

        progressDialog = new ProgressDialog(AuditProBaoXiaoActivity.this);

        // count is 0 here, so the first row lands at the top of the container.
        mLlContainer.addView(childView, count);

        mTitleLeftRl = findViewById(R.id.title_left_rl);
        mTvCenter = (TextView) findViewById(R.id.tv_center_title);
        mTvCenter.setText("报销");
        mTitleRight = (TextView) findViewById(R.id.title_right_tv);
        mTitleRight.setVisibility(View.VISIBLE);
        mTitleRight.setText("提交");

        mShowPerson = (LinearLayout) findViewById(R.id.ll_audit_show_person);
        mTvFlag = (TextView) findViewById(R.id.tv_audit_flag);
        mAddDetail = (TextView) findViewById(R.id.tv_audit_add_detail);
        mEtMoney = (EditText) findViewById(R.id.et_audit_money);
        mEtType = (EditText) findViewById(R.id.et_audit_type);
        mEtDate = (EditText) findViewById(R.id.et_audit_date);
        mExplain = (EditText) findViewById(R.id.et_audit_reason);
        mIvAddApprover = (ImageView) findViewById(R.id.iv_audit_add);

        //设置输入框只能输入数字和小数点
        mEtMoney.setKeyListener(new DigitsKeyListener(false, true));
    }

    private void setListener() {
        mTitleLeftRl.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mIvAddApprover.setOnClickListener(this);
        mEtDate.setOnClickListener(this);
        mAddDetail.setOnClickListener(this);

        // The grid shows one tile per picture plus an add tile at index size, until nine pictures
        // are held.
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the add tile (position equal to the picture count) opens the bottom
                // popup; any other tile opens the gallery at that index. Example: with 3 pictures,
                // position 3 is the add tile and positions 0 to 2 open the gallery.
                if (position == Bimp.tempSelectBitmap.size()) {
                    Log.i("ddddddd", "----------");
                    // 显示下方视图
                    new BottomPopupWindow(AuditProBaoXiaoActivity.this, noScrollgridview);
                } else {
                    // The gallery receives the tapped index under ID, and position as the string
                    // "1".
                    Intent intent = new Intent(AuditProBaoXiaoActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_audit_add_detail:
                // count grows before inflating, so the new row goes in at the new last index and
                // its label reads count + 1: the first added row gets index 1 and label 报销明细2.
                count++;
                View view = View.inflate(AuditProBaoXiaoActivity.this, R.layout.item_audit_pro_baoxiao, null);
                ((TextView) view.findViewById(R.id.tv_audit_flag)).setText("报销明细" + (count + 1));
                EditText et_audit_money = (EditText) view.findViewById(R.id.et_audit_money);
                // Same filter as the first row's amount: digits and a decimal point, no sign.
                et_audit_money.setKeyListener(new DigitsKeyListener(false, true));
                final EditText etDate = (EditText) view.findViewById(R.id.et_audit_date);
                // Added rows handle their own date clicks; the activity's onClick only receives
                // clicks from the first row's date field, whose listener is the activity.
                etDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showStartTimePicker(etDate);
                    }
                });
                mLlContainer.addView(view, count);
                // Rebinds the delete action on every row, including the new one; each row's
                // earlier listener is replaced.
                setDeleteListener();
                break;
            case R.id.iv_audit_add:
                addApprover();
                break;
            case R.id.et_audit_date:
                showStartTimePicker(mEtDate);
                break;
            // Finishes every registered screen, this one included, then finishes this screen
            // directly.
            case R.id.title_left_rl:
                // 关闭当前页面
                for (int i = 0; i < PublicWay.activityList.size(); i++) {
                    if (null != PublicWay.activityList.get(i)) {
                        PublicWay.activityList.get(i).finish();
                    }
                }
                finish();
                break;
            case R.id.title_right_tv:
                // Clearing drops entries from an earlier submit press; getData then writes a full
                // set.
                if (map != null && map.size() > 0) {
                    map.clear();
                }
                upLoadPic();
                break;
            default:
                break;
        }
    }

    // 上传图片，没有图片时直接提交数据
    private void upLoadPic() {
        // With pictures, the form is collected only after every upload has succeeded (see
        // UPLOAD_PIC_SUCCESS); without pictures it is collected and sent at once.
        if (Bimp.tempSelectBitmap.size() != 0) {
            Log.e(TAG, "upLoadPic()-------------------------------------------->");
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                // Takes the file name between the last slash and the last dot. Example:
                // "/a/b/photo.png" gives "photo", stored as FileUtils.SDPATH + "photo.JPEG". A
                // path with no dot makes the end index -1 and substring throws.
                String Str = Bimp.tempSelectBitmap.get(i).imagePath.substring(
                        Bimp.tempSelectBitmap.get(i).imagePath.lastIndexOf("/") + 1,
                        Bimp.tempSelectBitmap.get(i).imagePath.lastIndexOf("."));
                list.add(FileUtils.SDPATH + Str + ".JPEG");
            }
            upLoadFile();
        } else {
            getData();//收集数据
            // Same check as in the handler: amounts, dates, reasons and approvers must each be a
            // non-empty string before anything is sent.
            if (!map.get("moneys").equals("") && !map.get("payDates").equals("") && !map.get("purposes").equals("") && !map.get("approvals").equals("")) {
                addDataToNet();
            } else {
                ToastUtils.showShort(this, "有未完成的信息！");
            }
        }
    }

    /**
     * The request is built on a new thread; Volley delivers its callbacks on the main thread,
     * where they post to the handler. Exceptions on this thread are only logged.
     */
    private void addDataToNet() {
        // 新启线程
        new Thread() {
            public void run() {
                try {
                    // 提交数据
                    addDataByUrl(map);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "发送添加部门请求失败");
                };
            }
        }.start();
    }


    /**
     * 注释：上传文件
     */
    private void upLoadFile() {
        Log.e(TAG, "upLoadFile()-------------------------------------------->");
        // Starts one thread per picture. Only the thread that finishes the last successful upload
        // posts UPLOAD_PIC_SUCCESS, once every response code is 000000. Any thread with a missing or
        // different response posts UPLOAD_PIC_FAILED. URLs are appended to imgUrls in the order
        // the responses arrive, with nothing between them, after those of an earlier try are dropped.
        imgUrls.setLength(0);
        // total is fixed before any thread starts; done counts successes only, so one failed
        // picture keeps it below total and UPLOAD_PIC_SUCCESS is not sent for that try.
        final int total = Bimp.tempSelectBitmap.size();
        final AtomicInteger done = new AtomicInteger();
        for(int i = 0;i < Bimp.tempSelectBitmap.size();i++) {
            // Each thread captures its own final File for the picture at that index.
            final File file = new File(Bimp.tempSelectBitmap.get(i).imagePath);
            Log.e("TAG", "URL=" + "http://www.appserver.example/api/user/upload");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "file=" + file.toString());
                    String result = com.valmefen.cloudpower.app.utils.UploadUtil.uploadFile(file, "http://www.appserver.example/api/user/upload", AuditProBaoXiaoActivity.this);
                    Log.e(TAG, "result==================>" + result);
                    // A null or empty result gives a null bean from Gson, which takes the failure
                    // branch.
                    RespCodeMsgBean respCodeMsg = new Gson().fromJson(result, RespCodeMsgBean.class);
                    if (respCodeMsg != null && respCodeMsg.respCode.equals("000000")) {
                        imgUrls.append(respCodeMsg.url);
                        if(done.incrementAndGet() == total) {
                            Log.e(TAG, "imgUrls==================>" + imgUrls);
                            handler.sendEmptyMessage(UPLOAD_PIC_SUCCESS);
                        }
                    } else {
                        handler.sendEmptyMessage(UPLOAD_PIC_FAILED);
                    }
                }
            }).start();
        }
    }

    /** 上传图片 */
    public void upLoadPicByUrl(final Map<String, File> file) {

        // Sends the given files in one multipart POST; getFileUploads hands the caller's map to
        // the request unchanged. Both listeners only log, so the caller learns nothing of the
        // outcome.
        Log.e(TAG, "upLoadPicByUrl()-------------------------------------------->");

        try {
            // A new queue is built on every call with MultiPartStack, separate from the shared
            // queue that VolleyUtil returns.
            RequestQueue mSingleQueue = Volley.newRequestQueue(
                    AuditProBaoXiaoActivity.this,
                    new MultiPartStack());

            final String url = "http://www.appserver.example/api/user/upload";
            MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
                    Request.Method.POST,
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String resp) {
                            Log.e(TAG, "resp---------------------------------->" + resp);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("request failed!");
                        }
                    }) {
                @Override
                public Map<String, File> getFileUploads() {
                    return file;
                }
            };

            mSingleQueue.add(multiPartRequest);

        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /** 选择时间 */
    private void showStartTimePicker(final EditText view) {
        Log.e(TAG, "显示开始时间的方法----------------------showStartTimePicker()");
        // 创建一个弹窗选择框
        LayoutInflater inflater = LayoutInflater.from(AuditProBaoXiaoActivity.this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(AuditProBaoXiaoActivity.this);
        // A fresh WheelMain replaces the field on each call; the confirm button reads the field
        // when clicked, so it reads the wheels of the dialog opened last.
        wheelMain = new WheelMain(timepickerview, false, true);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so January is passed as 0; the wheels start at today with
        // hour and minute 0.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year, month, day, 0, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(AuditProBaoXiaoActivity.this);
        builder.setTitle("选择时间").setView(timepickerview)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen text replaces whatever the target field held; cancel leaves
                        // it unchanged.
                        view.setText(wheelMain.getTime());
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** 设置删除每一项 */
    private void setDeleteListener() {
        Log.e(TAG, "mLlContainer.getChildCount()---------->" + mLlContainer.getChildCount());
        // Every row gets a listener, including the first, whose icon is hidden so it is never
        // tapped.
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {

            final View row = mLlContainer.getChildAt(i);
            row.findViewById(R.id.iv_audit_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With count 1 only the row at index 1 shows a delete icon, so removing index
                    // 1 removes exactly that row and leaves the first. With more rows the tapped
                    // row is removed and labels renumbered: deleting the second of four rows
                    // relabels the rest 1, 2 and 3.
                    if (count == 1) {
                        mLlContainer.removeViewAt(1);
                        count--;
                    } else {
                        mLlContainer.removeView(row);
                        Log.e(TAG, "删除后孩纸视图的个数---------->" + mLlContainer.getChildCount());
                        count--;
                        // 重新设置标题名称
                        resetTitle();
                    }
                }
            });
        }
    }

    /** 重新设置标题名称 */
    private void resetTitle() {
        // Labels follow container order: the row at index i gets number i + 1.
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {
            ((TextView) mLlContainer.getChildAt(i).findViewById(R.id.tv_audit_flag)).setText("报销明细" + (i + 1));
        }
    }

    /** 获取数据 */
    private void getData() {
        type = 3;
        String mMoney = "";
        String mSort = "";
        String mDate = "";
        String mReason = "";
        String mApprovals = "";
        Log.e(TAG, "mLlContainer.getChildCount()-------------->" + mLlContainer.getChildCount());
        // Each row adds its field values joined by "_", with no separator after the last row.
        // Example: two rows with amounts 12.5 and 30 give moneys "12.5_30"; one row gives just
        // "12.5". Every child of the container must contain these four fields, or findViewById
        // returns null and getText throws.
        for (int i = 0; i < mLlContainer.getChildCount(); i++) {
            if (i != mLlContainer.getChildCount() - 1) {
                mMoney = mMoney + ((TextView) mLlContainer.getChildAt(i).findViewById(R.id.et_audit_money)).getText().toString() + "_";
                mSort = mSort + ((TextView) mLlContainer.getChildAt(i).findViewById(R.id.et_audit_type)).getText().toString() + "_";
                mDate = mDate + ((TextView) mLlContainer.getChildAt(i).findViewById(R.id.et_audit_date)).getText().toString() + "_";
                mReason = mReason + ((TextView) mLlContainer.getChildAt(i).findViewById(R.id.et_audit_reason)).getText().toString() + "_";
            } else {
                mMoney = mMoney + ((TextView) mLlContainer.getChildAt(i).findViewById(R.id.et_audit_money)).getText().toString();
                mSort = mSort + ((TextView) mLlContainer.getChildAt(i).findViewById(R.id.et_audit_type)).getText().toString();
                mDate = mDate + ((TextView) mLlContainer.getChildAt(i).findViewById(R.id.et_audit_date)).getText().toString();
                mReason = mReason + ((TextView) mLlContainer.getChildAt(i).findViewById(R.id.et_audit_reason)).getText().toString();
                break;
            }
        }
        // 收集审批人id
        if (checkedList != null) {
            for (int i = 0; i < checkedList.size(); i++) {
                if (i == checkedList.size() - 1) {
                    mApprovals = mApprovals + (i + 1) + ":" + checkedList.get(i).userid;
                    break;
                }
                mApprovals = mApprovals + (i + 1) + ":" + checkedList.get(i).userid + "_";
            }
        }
        map.put("userId", userId);
        map.put("approvals", mApprovals);
        map.put("type", type);
        map.put("depId", depId);
        map.put("moneys", mMoney);
        map.put("payDates", mDate);
        map.put("purposes", mReason);
        map.put("types", mSort);
        // The StringBuffer itself is stored, not a copy of its text.
        map.put("url", imgUrls);
    }

    /** 添加审批人 */
    private void addApprover() {
        // Passes the current selection so the picker can show it; the picker's result arrives in
        // onActivityResult under REQUSET.
        Intent intent = new Intent(this, AddSharerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHECKED", checkedList);
        Log.e(TAG, "current_user_id-------------->" + userId);
        bundle.putString("current_user_id", userId);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUSET);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUSET:
                if (resultCode == RESULT_OK) {
                    // The extra must hold an ArrayList, since showSharePeople casts it to one.
                    checker = (List<OrgaManaBean.UsersEntity>) intent.getExtras().getSerializable("data");
                    // Old approver views are removed first, so the layout shows only the new
                    // selection.
                    mShowPerson.removeAllViews();
                    // peopleId restarts at null, so the string built in showSharePeople begins
                    // with "null_" and substring(5) drops those five characters. Example: ids 4
                    // and 8 give "null_4_8", then "4_8". An empty selection leaves it null and
                    // untrimmed.
                    peopleId = null;
                    showSharePeople(checker);
                    if (peopleId != null) {
                        peopleId = peopleId.substring(5);
                    }
                }
                break;

            case TAKE_PICTURE:
                // A camera result is kept only while fewer than nine pictures are held; the bitmap
                // from the "data" extra is saved under the current time in milliseconds plus
                // ".JPEG", the same path stored in the new ImageItem.
                if (Bimp.tempSelectBitmap.size() < 9 && resultCode == RESULT_OK) {
                    String fileName = String.valueOf(System.currentTimeMillis());
                    Bitmap bm = (Bitmap) intent.getExtras().get("data");
                    Log.e(TAG, "fileName-------------------------->" + fileName);
                    FileUtils.saveBitmap(bm, fileName);

                    ImageItem takePhoto = new ImageItem();
                    takePhoto.imagePath = FileUtils.SDPATH + fileName + ".JPEG";
                    takePhoto.setBitmap(bm);
                    Bimp.tempSelectBitmap.add(takePhoto);
                }
                break;
            case TO_SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    // A null path shows an error toast and uploads nothing; otherwise the upload
                    // starts through the handler.
                    picPath = intent.getStringExtra("photo_path");
                    Log.i(TAG, "最终选择的图片=" + picPath);
                    if (picPath != null) {
                        handler.sendEmptyMessage(TO_UPLOAD_FILE);
                    } else {
                        Toast.makeText(AuditProBaoXiaoActivity.this, "上传的文件路径出错", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /** 保存选中的人员 */
    private void showSharePhoto(List<OrgaManaBean.UsersEntity> checker) {
        // Stores the list as the approver selection without drawing any views.
        checkedList = (ArrayList<OrgaManaBean.UsersEntity>) checker;
    }

    /** 显示申请人 */
    private void showSharePeople(List<OrgaManaBean.UsersEntity> checker) {
        // checkedList is what getData later sends, so the approvers drawn here are the ones
        // submitted.
        checkedList = (ArrayList<OrgaManaBean.UsersEntity>) checker;
        for (int i = 0; i < checker.size(); i++) {
            View shareView = View.inflate(this, R.layout.item_share_scroll, null);
            TextView tv_share_scroll = (TextView) shareView.findViewById(R.id.tv_share_scroll);
            ImageView iv_member_item = (ImageView) shareView.findViewById(R.id.iv_member_item);
            tv_share_scroll.setText(checker.get(i).realname);
            // Each photo is loaded asynchronously from the server path held in the user's photo
            // field.
            new BitmapUtils(this).display(iv_member_item, "http://www.appserver.example/" + checker.get(i).photo);
            peopleId = peopleId + "_" + checker.get(i).userid;
            mShowPerson.addView(shareView);
        }
    }

    /** 提交报销申请 */
    public void addDataByUrl(Map<String, Object> map) {
        // Runs on the worker thread from addDataToNet; an exception while building the request is
        // caught, nothing is sent and no message reaches the handler.
        try {
            // 请求队列
            requestQueue = VolleyUtil.getRequestQueue(this);
            JSONObject params = new JSONObject();
            // 需要用户ID和部门ID
            params.put("userId", map.get("userId"));
            params.put("approvals",map.get("approvals"));
            params.put("type", map.get("type"));
            params.put("depId", map.get("depId"));
            params.put("payDates", map.get("payDates"));
            params.put("purposes", map.get("purposes"));
            params.put("moneys", map.get("moneys"));
            params.put("types", map.get("types"));
            // 图片访问路径
            params.put("url", map.get("url"));
            Log.e(TAG, "params======" + params);
            // Responses go to processData, network or HTTP errors send UPLOAD_FAILED. A response
            // without a msg field throws JSONException in the log call, so processData is skipped
            // for it.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, "http://www.appserver.example/api/apply/addApply", params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject resp) {
                            try {
                                Log.e(TAG, resp.getString("msg"));
                                processData(resp);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    System.out.println("request failed!");
                    handler.sendEmptyMessage(UPLOAD_FAILED);
                }
            });
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e1) {
        }
    }

    /** 处理数据 */
    private void processData(JSONObject resp) {
        // Only respCode "000000" sends UPLOAD_SUCCESS; any other code sends UPLOAD_FAILED.
        respCodeMsgBean = new Gson().fromJson(resp.toString(), RespCodeMsgBean.class);
        if (respCodeMsgBean.respCode.equals("000000")) {
            handler.sendEmptyMessage(UPLOAD_SUCCESS);
        } else {
            handler.sendEmptyMessage(UPLOAD_FAILED);
        }
    }

    /**
     * 实现GridView和第二个GridView的适配器
     */
    @SuppressLint("HandlerLeak")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;        // 视图容器
        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        public int getCount() {
            // One tile per picture plus the add tile, capped at nine. Example: 4 pictures give 5
            // tiles; 9 pictures give 9 tiles and no add tile.
            return (Bimp.tempSelectBitmap.size() == 9) ? 9 : (Bimp.tempSelectBitmap.size() + 1);
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled views keep their holder in the tag, so findViewById runs once per tile
            // view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tile at index size is the add tile and shows the add icon; every other tile
            // shows its stored bitmap.
            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(  //设置某个gridview的某个图片
                        getResources(), R.drawable.icon_addpic_unfocused));
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);  //有9张图片之后第一个灰色的不显示
                }
            } else {
                holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

        /**
         * Created with the adapter on the main thread, so its refreshes run there; what 1, sent by
         * loading(), refreshes this adapter and adapterOther if set.
         */
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        if (adapterOther != null) {
                            adapterOther.notifyDataSetChanged();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

        /**
         * Runs on a worker thread and steps Bimp.max by one toward the picture count. It posts a
         * refresh for each step and one more when max reaches the count (or stands above it, after
         * pictures were removed). Example: max 2 with 4 pictures posts three refreshes and leaves
         * max at 4.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max >= Bimp.tempSelectBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }
    }

    /** 上传完成的回调，把响应码和响应信息交给handler */
    @Override
    public void onUploadDone(int responseCode, String message) {
        // Dismisses the dialog shown by toUploadFile, then forwards code and message to the
        // handler as UPLOAD_FILE_DONE.
        progressDialog.dismiss();
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /** 显示进度框并开始上传所选文件 */
    private void toUploadFile() {
        uploadImageResult.setText("正在上传中...");
        progressDialog.setMessage("正在上传文件...");
        progressDialog.show();

        // The file goes as the multipart field "pic" with one extra form field, orderId.
        String fileKey = "pic";
        UploadUtil uploadUtil = UploadUtil.getInstance();
        // This activity receives initUpload, onUploadProcess and onUploadDone for this upload.
        uploadUtil.setOnUploadProcessListener(this);  //设置监听器监听上传状态

        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", "11111");

        uploadUtil.uploadFile(picPath, fileKey, requestURL, params);
    }

    @Override
    public void onUploadProcess(int uploadSize) {
        // Forwards progress through the handler like the other UploadUtil callbacks, whatever
        // thread UploadUtil calls from.
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }

    /**
     * Returns "" for null input and null for any other input.
     */
    public String getString(String s) {
        String path = null;
        if (s == null)
            return "";
        for (int i = s.length() - 1; i > 0; i--) {
            s.charAt(i);
        }
        return path;
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "onResume()----------------------->");
        // Refreshes the grid when the screen comes back, since the gallery or camera may have
        // changed the shared picture list.
        adapter.update();
        if (adapterOther != null) {
            adapterOther.update();
        }
        super.onResume();
    }

    @Override
    protected void onRestart() {
        Log.e(TAG, "onRestart()----------------------->");
        // onRestart is followed by onResume, so returning from another screen starts both
        // refreshes.
        adapter.update();
        if (adapterOther != null) {
            adapterOther.update();
        }
        super.onRestart();
    }

    /** 点击返回键关闭当前页面 */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the form's screens and goes no further; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This screen is in the list since onCreate, so it closes along with the others.
            for (int i = 0; i < PublicWay.activityList.size(); i++) {
                if (null != PublicWay.activityList.get(i)) {
                    PublicWay.activityList.get(i).finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Only a touch-down outside the focused EditText hides the keyboard; the event is
            // still dispatched normally afterwards.
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
        // Reached only when no view in the window handled the event.
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            // Bounds come from the view's position in the window and its size, and a touch counts
            // as inside only strictly between the edges. Example: a field at (100, 200) sized 300
            // by 50 spans x 100 to 400 and y 200 to 250; a touch at (150, 220) keeps the keyboard,
            // one at (100, 220) hides it.
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right =
                    left + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // No focus, or focus on anything other than an EditText, never hides the keyboard here.
        return false;
    }
}

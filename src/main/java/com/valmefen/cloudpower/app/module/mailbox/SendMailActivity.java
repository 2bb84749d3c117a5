/*
 * Composes and sends one email, filling the form from intent extras as a new mail, a reply, a
 * reply-all, a forward or a resumed draft. Recipients come back from AddSharerActivity as
 * "name(email)" text written into whichever address field opened the picker. Attachments picked
 * from the system chooser become rows in ll_send_fujian whose tags hold file paths, and
 * setFuJianPath reads those tags back when sending or saving. Sending runs MailSender on a worker
 * thread, stores the mail in the "sendedbox" table and reports to the handler, while the back
 * button or back key offers to discard the mail or save it in "draftsbox".
 */
package com.valmefen.cloudpower.app.module.mailbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.valmefen.cloudpower.app.bean.MailBean;
import com.valmefen.cloudpower.app.bean.OrgaManaBean;
import com.valmefen.cloudpower.app.dao.MailDao;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.memo.AddSharerActivity;
import com.valmefen.cloudpower.app.utils.AndroidFileUtil;
import com.valmefen.cloudpower.app.utils.DateStyle;
import com.valmefen.cloudpower.app.utils.DateUtil;
import com.valmefen.cloudpower.app.utils.GetFileSize;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 发送邮件
 */
public class SendMailActivity extends Activity implements View.OnClickListener {

    private LinearLayout title_left_rl_back;//返回按钮
    private TextView title_right_tv;//发送
    private EditText et_acc_mail;//收件人地址
    private EditText et_cop_mail;//抄送人地址
    private EditText et_scr_mail;//暗送人地址
    private EditText et_mail_sub;//邮件主题
    private EditText et_mail_con;//邮件正文
    private TextView tv_send_email;//发件箱地址
    private TextView title_center_tv;
    private WebView wv_send_mail_con;
    //type 1 是请求到人员页面   2  图片或附件
    private static final int SELECTMAIL = 1;
    private ImageView iv_acc_add;//收件人增加图标
    private ImageView iv_cop_add;//抄送人增加图标
    private ImageView iv_scr_add;//暗送人增加图标
    /**
     * Raw list returned by the recipient picker under the "data" extra; showToPeople turns it into
     * the text of the active address field.
     */
    private List<OrgaManaBean.UsersEntity> checker;//检查选择过的人
    /**
     * Same selection, passed back to the picker under "CHECKED"; selectSendMail clears it when the
     * picker is opened for a different address field.
     */
    private ArrayList<OrgaManaBean.UsersEntity> checkedList;//被选定的人
    private MailDao mailDao;//数据库
    /**
     * Field initializers run before onCreate, so et_acc_mail is still null here and this starts as
     * null; selectSendMail sets it to the field whose picker was opened last.
     */
    private EditText et_add_mail_view = et_acc_mail;//添加邮件视图
    private ImageView iv_photo;//图片
    private ImageView iv_fujian;//附件
    private LinearLayout ll_send_fujian;
    private static final String TAG = "SendMailActivity";
    private int position;
    /**
     * Attachment paths in row order, rebuilt by setFuJianPath from the tags of the rows in
     * ll_send_fujian before a send or a draft save.
     */
    private List<String> fujianPath;
    /**
     * Last three characters of the latest picked path, used in onActivityResult to choose an icon.
     */
    private String key2;
    /**
     * Last four characters of the latest picked path, checked before key2 so four-letter
     * extensions such as "xlsx" or "jpeg" are matched first.
     */
    private String key3;
    /**
     * True when opened with the "repeat" extra (forward); the original attachments are then shown
     * and their paths are kept in drafts and sent mail.
     */
    private boolean isrepeat;
    private String fujian;
    /**
     * Mail being replied to, forwarded or resumed, taken from the "bundle" extra; null for a new
     * mail until a draft save creates one.
     */
    private MailBean mailbean;
    private String smtpHost;
    private int j;
    private int pos;
    private List<String> mailTo;
    private List<String> mailAcc;
    private List<String> mailBcc;
    /**
     * Created on each send; the handler dismisses it on message 1 or 2.
     */
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_mail);
        // initView has to run first, because setListener and initData both dereference the view
        // fields it assigns.
        initView();
        setListener();
        initData();
    }

    private void initData() {
        fujianPath = new ArrayList<String>();
        mailDao = new MailDao(this);
        Intent intent = getIntent();
        String email = intent.getStringExtra("EMAIL");
        Log.e("TAG", "FASDFASDF" + MailMainActivity.emailName);
        et_acc_mail.setText(email);
        // Without a "bundle" extra the form stays a blank new mail, apart from any address given
        // in the "EMAIL" extra.
        Bundle bundle = intent.getBundleExtra("bundle");
        isrepeat = intent.getBooleanExtra("repeat", false);
        if (bundle != null) {
            mailbean = (MailBean) bundle.getSerializable("MailBean");
            String prex;
            String prex1;
            // A forward leaves the recipients to the user and lists the original attachments as
            // removable rows.
            if (isrepeat) {
                title_center_tv.setText("转发邮件");
                fujian = mailbean.mail_file_address;
                showFujian(fujian);
                prex = "转发:";
                prex1 = "fw";
            } else {
                prex = "回复:";
                prex1 = "re";
                // A reply goes to the original sender, and the recipient picker icon is hidden for
                // it.
                et_acc_mail.setText(mailbean.mail_from);
                iv_acc_add.setVisibility(View.GONE);
                et_mail_con.requestFocus();
                title_center_tv.setText("回复邮件");
                String type = intent.getStringExtra("type");
                if ("全部".equals(type)) {
                    // For type "全部" (reply to all) the own address followed by a comma is removed
                    // from to and cc, and the sender is appended. Example: own "me@x", to
                    // "me@x,b@y,", from "c@z" gives "b@y,c@z". An own address with no comma after
                    // it stays in place.
                    et_acc_mail.setText(mailbean.to.replace(MainActivity.emailAddress + ",", "") + mailbean.mail_from);
                    et_cop_mail.setText(mailbean.cc.replace(MainActivity.emailAddress + ",", ""));
                } else if ("修改".equals(type)) {
                    // Type "修改" resumes a draft: all fields are restored as saved and the method
                    // returns early, so the uid and subject get no prefix and the WebView stays
                    // hidden.
                    title_center_tv.setText("新邮件");
                    et_acc_mail.setText(mailbean.to);
                    et_cop_mail.setText(mailbean.cc);
                    et_scr_mail.setText(mailbean.bcc);
                    // A resumed draft goes on with its own subject and text.
                    et_mail_sub.setText(mailbean.mail_subject);
                    et_mail_con.setText(mailbean.mail_content);
                    return;
                }
            }
            // The uid is prefixed only once; one already starting with "re" or "fw" keeps its
            // prefix, so a forward of a reply still starts with "re". Example: "abc" becomes
            // "reabc" for a reply.
            if (!mailbean.uid.startsWith("re") && !mailbean.uid.startsWith("fw")) {
                mailbean.uid = prex1 + mailbean.uid;
            }
            String subject = mailbean.mail_subject;
            // The prefix is skipped when the subject already contains either word, so replying to
            // "回复:Hi" keeps that subject instead of stacking a second prefix.
            if (!(subject.contains("回复") || subject.contains("转发"))) {
                subject = prex + subject;
            }
            et_mail_sub.setText(subject);
            // The original HTML is shown read-only below the typed text; only et_mail_con is sent,
            // and a saved draft stores it after the typed text.
            wv_send_mail_con.setVisibility(View.VISIBLE);
            wv_send_mail_con.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wv_send_mail_con.loadDataWithBaseURL(null, mailbean.mail_content, "text/html", "UTF-8", null);
        }
    }

    /**
     * Turns a "+"-joined path list, the format written by draft saves and sent mail, into
     * attachment rows. Null or empty input adds no rows. Example: "/a.jpg+/b.pdf" gives two rows.
     */
    private void showFujian(String fujian) {
        if (fujian == null || fujian.equals("")) {
            return;
        }
        List<String> str = new ArrayList<>();
        if (fujian.contains("+")) {
            Log.e("TAG", "bean.mail_file_address=" + fujian);
            // String.split takes a regular expression, and an unescaped "+" there is a quantifier,
            // so it is escaped.
            String type = "\\+";
            String[] split = fujian.split(type);
            Log.e("TAG", "str.size(=" + str.size());
            str = Arrays.asList(split);
        } else {
            str.add(fujian);
        }
        for (int i = 0; i < str.size(); i++) {
            LinearLayout fujian_list_item = (LinearLayout) View.inflate(this, R.layout.fujian_list_show, null);
            // The row's tag is the path that setFuJianPath reads back, so removing a row removes
            // its file from the next send or draft.
            fujian_list_item.setTag(str.get(i));
            ImageView view = (ImageView) fujian_list_item.findViewById(R.id.iv_fujian_lebel);
            TextView tv_fujian_name = (TextView) fujian_list_item.findViewById(R.id.tv_fujian_name);
            TextView tv_fujian_size = (TextView) fujian_list_item.findViewById(R.id.tv_fujian_size);
            ImageView iv_fujian_sel = (ImageView) fujian_list_item.findViewById(R.id.iv_fujian_sel);
            File file = null;
            if (str.get(i) != null) {
                file = new File(str.get(i));
            }
            Log.e("TAG", "STR [I]======" + str.get(i));
            if (file != null) {
                tv_fujian_name.setText(file.getName());
                // File.length returns 0 for a path that no longer exists, so a missing file shows
                // a zero size instead of failing.
                tv_fujian_size.setText(GetFileSize.getFileSize(file.length()));
            }
            // Final copies let the click listener capture the index and list; a click opens that
            // path through AndroidFileUtil.
            final int finalI = i;
            final List<String> finalStr = str;
            fujian_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AndroidFileUtil.openFile(finalStr.get(finalI));
                    SendMailActivity.this.startActivity(intent);
                }
            });
            iv_fujian_sel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remove icon's parent is the whole row, so removing that parent drops
                    // both the view and its path.
                    LinearLayout l = (LinearLayout) v.getParent();
                    ll_send_fujian.removeView(l);
                }
            });
            ll_send_fujian.addView(fujian_list_item);
        }
    }

    private void setListener() {
        title_left_rl_back.setOnClickListener(this);
        title_right_tv.setOnClickListener(this);
        iv_acc_add.setOnClickListener(this);
        iv_cop_add.setOnClickListener(this);
        iv_scr_add.setOnClickListener(this);
        // The recipient add icon is shown when the To field gains focus; cc and bcc icons are
        // hidden only when either of those fields already has text.
        et_acc_mail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (et_cop_mail.getText().toString().equals("") && et_scr_mail.getText().toString().equals("")) {
                        iv_acc_add.setVisibility(View.VISIBLE);
                    } else {
                        iv_acc_add.setVisibility(View.VISIBLE);
                        iv_cop_add.setVisibility(View.GONE);
                        iv_scr_add.setVisibility(View.GONE);
                    }
                }
            }
        });
        et_cop_mail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on cc shows only its own add icon, so the picker result lands in the field
                // the icon belongs to.
                if (hasFocus) {
                    iv_acc_add.setVisibility(View.GONE);
                    iv_cop_add.setVisibility(View.VISIBLE);
                    iv_scr_add.setVisibility(View.GONE);
                }
            }
        });
        et_scr_mail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    iv_acc_add.setVisibility(View.GONE);
                    iv_cop_add.setVisibility(View.GONE);
                    iv_scr_add.setVisibility(View.VISIBLE);
                }
            }
        });
        et_mail_sub.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This runs on both gaining and losing focus, since hasFocus is not checked; it
                // hides the To add icon, and also the cc and bcc icons when either field has text.
                if (et_cop_mail.getText().toString().equals("") && et_scr_mail.getText().toString().equals("")) {
                    iv_acc_add.setVisibility(View.GONE);
                } else {
                    iv_acc_add.setVisibility(View.GONE);
                    iv_cop_add.setVisibility(View.GONE);
                    iv_scr_add.setVisibility(View.GONE);
                }
            }
        });

    }

    private void initView() {
        title_left_rl_back = (LinearLayout) findViewById(R.id.ll_back);
        title_center_tv = (TextView) findViewById(R.id.title_center_tv);
        title_center_tv.setText("新邮件");
        title_right_tv = (TextView) findViewById(R.id.title_right_tv);
        title_right_tv.setText("发送");
        title_right_tv.setVisibility(View.VISIBLE);
        et_acc_mail = (EditText) findViewById(R.id.et_acc_mail);
        et_cop_mail = (EditText) findViewById(R.id.et_cop_mail);
        et_scr_mail = (EditText) findViewById(R.id.et_scr_mail);
        et_mail_sub = (EditText) findViewById(R.id.et_mail_sub);
        tv_send_email = (TextView) findViewById(R.id.tv_send_email);
        // The sender address is read from MainActivity's static field, the same one the send and
        // draft code use as mail_from and belong.
        tv_send_email.setText(MainActivity.emailAddress);
        et_mail_con = (EditText) findViewById(R.id.et_mail_con);
        iv_acc_add = (ImageView) findViewById(R.id.iv_acc_add);
        iv_cop_add = (ImageView) findViewById(R.id.iv_cop_add);
        iv_scr_add = (ImageView) findViewById(R.id.iv_scr_add);
        wv_send_mail_con = (WebView) findViewById(R.id.wv_send_mail_con);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_photo.setOnClickListener(this);
        iv_fujian = (ImageView) findViewById(R.id.iv_fujian);
        iv_fujian.setOnClickListener(this);
        ll_send_fujian = (LinearLayout) findViewById(R.id.ll_send_fujian);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
                Intent it = new Intent();
                it.setAction(Intent.ACTION_GET_CONTENT);
                it.setType("image/*");
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Images and other files both use request code 2, so onActivityResult handles them
                // the same way.
                startActivityForResult(Intent.createChooser(it, "选择图片"), 2);
                break;
            case R.id.iv_fujian:
                Intent it2 = new Intent(Intent.ACTION_GET_CONTENT);
                it2.setType("*/*");
                it2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                startActivityForResult(Intent.createChooser(it2, "选择文件"), 2);
                break;
            case R.id.iv_acc_add:
                // Each add icon opens the picker for its own field; selectSendMail records that
                // field for the result.
                selectSendMail(et_acc_mail);
                break;
            case R.id.iv_cop_add:
                selectSendMail(et_cop_mail);
                break;
            case R.id.iv_scr_add:
                selectSendMail(et_scr_mail);
                break;
            case R.id.title_right_tv://发送
                // Sending needs both a recipient and a subject. The send button is hidden so it
                // cannot be pressed twice, and only a failed send shows it again.
                if (!TextUtils.isEmpty(et_acc_mail.getText().toString()) && !TextUtils.isEmpty(et_mail_sub.getText().toString())) {
                    title_right_tv.setVisibility(View.GONE);
                    pd = new ProgressDialog(this);
                    pd.setMessage("正在发送，请稍候");
                    // The dialog is closed by the handler once message 1 arrives, after the mail
                    // has been sent and stored, or message 2, after a failed send.
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                    sendMail();
                } else {
                    ToastUtils.showShort(this, "收件人或者主题未填写！");
                }
                break;
            case R.id.ll_back:
                showDialog();
                break;
        }
    }

    private void showDialog() {
        // Three buttons: the positive one only closes the dialog so editing continues, the
        // negative one saves a draft and finishes, the neutral one finishes without saving.
        new AlertDialog.Builder(this).setIcon(android.R.drawable.btn_star).setTitle("放弃写邮件")
                .setMessage("已填写的邮件内容将丢失，或保存为草稿")
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("保存草稿", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each field falls back to an empty string, so the draft never stores null
                        // text.
                        String to = "";
                        if (et_acc_mail.getText() != null) {
                            to = et_acc_mail.getText().toString();
                        }
                        String cc = "";
                        if (et_cop_mail.getText() != null) {
                            cc = et_cop_mail.getText().toString();
                        }
                        String bcc = "";
                        if (et_scr_mail.getText() != null) {
                            bcc = et_scr_mail.getText().toString();
                        }
                        String sub = "";
                        if (et_mail_sub.getText() != null) {
                            sub = et_mail_sub.getText().toString();
                        }
                        String con = "";
                        if (et_mail_con.getText() != null) {
                            con = et_mail_con.getText().toString();
                        }
                        String fujian = "";
                        // The attachment list is joined only for a forward; otherwise the draft
                        // stores an empty string as mail_file_address.
                        if (isrepeat) {
                            fujianPath = setFuJianPath();

                            if (fujianPath != null) {
                                for (int i = 0; i < fujianPath.size(); i++) {

                                    if (fujian.equals("")) {
                                        fujian = fujianPath.get(i);
                                    } else {
                                        // Paths are joined with "+", so ["/a","/b"] becomes
                                        // "/a+/b", the format showFujian splits when the draft is
                                        // reopened.
                                        fujian = fujian + "+" + fujianPath.get(i);
                                    }
                                }
                            }
                        }
                        if (mailbean == null) {
                            // A brand-new draft gets a random UUID as uid, which later saves use
                            // to find it again.
                            mailbean = new MailBean();
                            mailbean.mail_content = con;
                            mailbean.uid = UUID.randomUUID().toString();
                        } else {
                            // A draft of a reply or forward stores the typed text first, then the
                            // original HTML after a line break; a resumed draft holds its whole text
                            // in the form.
                            mailbean.mail_content = "修改".equals(getIntent().getStringExtra("type")) ? con : con + "<br/>" + mailbean.mail_content;
                        }
                        mailbean.to = to;
                        mailbean.cc = cc;
                        mailbean.bcc = bcc;
                        mailbean.mail_subject = sub;
                        mailbean.mail_file_address = fujian;
                        mailbean.mail_from = MainActivity.emailAddress;
                        mailbean.belong = MainActivity.emailAddress;
                        // The current time is stored in the year-month-day hour-minute-second
                        // style that DateUtil formats.
                        mailbean.mail_time = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);//2009-07-12 17:22:22
                        // An id of 0 always means add. A nonzero id goes through a uid lookup in
                        // "draftsbox": a hit updates the row, and a miss adds one, as for a reply
                        // whose uid now has a prefix.
                        if (mailbean.id == 0) {
                            mailDao.add("draftsbox", mailbean);
                        } else {
                            MailBean bean = mailDao.get("draftsbox", mailbean.uid);
                            // The returned bean is treated as "not found" when its uid is null.
                            if (bean.uid == null) {
                                mailDao.add("draftsbox", mailbean);
                            } else {
                                mailDao.update("draftsbox", mailbean);
                            }
                        }
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNeutralButton("离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * @param view 被当前选择的收件人EditText视图
     */
    private void selectSendMail(EditText view) {
        // Opening the picker for a different field drops the previous selection, so the picker
        // starts empty; reopening the same field passes the current selection back.
        if (view != null && et_add_mail_view != null) {
            if (view.getId() != et_add_mail_view.getId()) {
                checkedList = null;
            }
        }
        Intent intent = new Intent(SendMailActivity.this, AddSharerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CHECKED", checkedList);
        intent.putExtras(bundle);
        startActivityForResult(intent, SELECTMAIL);
        // The target field is recorded after the launch, so showToPeople writes the result into
        // the field whose icon was tapped.
        et_add_mail_view = view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is SELECTMAIL, the recipient picker; its list comes back under "data".
        if (requestCode == 1 && resultCode == RESULT_OK) {//通讯人数据
            checker = (List<OrgaManaBean.UsersEntity>) data.getExtras().getSerializable("data");
            showToPeople();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {//判断是图片或者附件
            Uri uri = data.getData();
            String path = getPath(uri);
            // A null path, from an unsupported URI scheme or a failed MediaStore lookup, is
            // ignored, so no row is added.
            if (path == null) {
                return;
            }
            Log.e("TAG", ">>>>>>>>>>>>>>>" + getPath(uri));

            LinearLayout ll = (LinearLayout) View.inflate(this, R.layout.fujian_list_show, null);
            // The tag holds the path for setFuJianPath and for the click handler that opens the
            // file.
            ll.setTag(path);
            ImageView iv_fujian_lebel = (ImageView) ll.findViewById(R.id.iv_fujian_lebel);
            TextView tv_fujian_name = (TextView) ll.findViewById(R.id.tv_fujian_name);
            TextView tv_fujian_size = (TextView) ll.findViewById(R.id.tv_fujian_size);
            ImageView iv_fujian_sel = (ImageView) ll.findViewById(R.id.iv_fujian_sel);
            iv_fujian_sel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout l = (LinearLayout) v.getParent();
                    ll_send_fujian.removeView(l);
                }
            });

            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = AndroidFileUtil.openFile((String) v.getTag());
                    SendMailActivity.this.startActivity(intent);
                }
            });
            File file = new File(path);
            BitmapUtils utils = new BitmapUtils(this);
            if (file != null) {
                // A thumbnail is loaded first; the suffix checks below may replace it with a type
                // icon.
                utils.display(iv_fujian_lebel, path);
            }
            Log.e("TAG", "file.getPath()" + path);
            tv_fujian_name.setText(file.getName());
            tv_fujian_size.setText(GetFileSize.getFileSize(file.length()));
            // Suffixes are taken from the end of the path. Example: "/sd/report.pdf" gives key3
            // ".pdf" and key2 "pdf", so the pdf icon is used.
            int len = path.length();
            if (len > 3) {
                key2 = path.substring(len - 3);
            }
            if (len > 4) {
                key3 = path.substring(len - 4);
            }
            // A path ending in "/" is shown with the folder icon, checked before the extension
            // tests.
            if (path.substring(len - 1).equals("/")) {
                iv_fujian_lebel.setImageResource(R.drawable.folder);
            } else if (key3.equals("xlsx")) {
                iv_fujian_lebel.setImageResource(R.drawable.folder);
            } else if (key3.equals("jpeg")) {
                BitmapUtils bt = new BitmapUtils(this);
                bt.display(iv_fujian_lebel, path);
            } else if (key3.equals("pptx")) {
                iv_fujian_lebel.setImageResource(R.drawable.ppt);
            } else
                switch (key2) {
                    case "exe":
                        iv_fujian_lebel.setImageResource(R.drawable.exe);
                        break;
                    case "pdf":
                        iv_fujian_lebel.setImageResource(R.drawable.pdf);
                        break;
                    case "xml":
                        iv_fujian_lebel.setImageResource(R.drawable.xml);
                        break;
                    case "ppt":
                        iv_fujian_lebel.setImageResource(R.drawable.ppt);
                        break;
                    case "doc":
                        iv_fujian_lebel.setImageResource(R.drawable.word);
                        break;
                    case "txt":
                        iv_fujian_lebel.setImageResource(R.drawable.txt);
                        break;
                    case "jpg":
                    case "png":
                    case "bmp":
                    case "gif":
                        BitmapUtils btu = new BitmapUtils(this);
                        btu.display(iv_fujian_lebel, path);
                        break;
                    default:
                        break;
                }
            ll_send_fujian.addView(ll);
            //记录当前有几个附件
            position++;
        }
    }

    /**
     * 根据check中的数据,设置收件人
     */
    private void showToPeople() {
        // The picker list becomes the current selection for the next call to selectSendMail.
        checkedList = (ArrayList<OrgaManaBean.UsersEntity>) checker;
        String names = "";
        if (checker != null) {
            for (int i = 0; i < checker.size(); i++) {
                if (names.equals("")) {
                    names = names + checker.get(i).realname + "(" + checker.get(i).email + ")";
                } else {
                    names = names + "," + checker.get(i).realname + "(" + checker.get(i).email + ")";
                }
                // The field text is replaced, not appended, on each pass, so the last pass leaves
                // the full list; a null list leaves the field unchanged.
                et_add_mail_view.setText(names.toString());
            }
        }
    }

    /**
     * 获得邮箱地址。
     */
    private String getAddresses(String recipients) {
        String[] arr = recipients.split(",");
        String addresses = "";
        for (int i = 0, len = arr.length; i < len; i++) {
            String s = arr[i];
            if (s.indexOf("(") != -1) {
                addresses += s.substring(s.indexOf("(") + 1, s.indexOf(")"));
            } else {
                addresses += s;
            }
            if (i < len) {
                addresses += ",";
            }
        }
        return addresses;
    }

    /**
     * The handler is created together with the activity on the main thread. The worker thread
     * posts message 1 here so that closing the dialog and finishing the activity happen on the UI
     * thread, or message 2 when the send fails.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The dialog is checked first so a dialog already closed is not dismissed
                    // again.
                    if (pd.isShowing()){
                        pd.dismiss();
                    }
                    ToastUtils.showShort(SendMailActivity.this, "发送成功");
                    // Finishing here runs on the UI thread after the mail is stored in
                    // "sendedbox".
                    SendMailActivity.this.finish();
                    break;
                case 2:
                    if (pd.isShowing()){
                        pd.dismiss();
                    }
                    // Showing the send button again lets the user retry with the same form
                    // contents.
                    title_right_tv.setVisibility(View.VISIBLE);
                    ToastUtils.showShort(SendMailActivity.this, "发送失败");
                    break;
            }
        }
    };

    /**
     * 发送邮箱(多人)
     */
    private void sendMail() {

        // The fields are read here on the UI thread, before the worker thread starts, since views
        // should only be touched on the UI thread.
        String mail_to = et_acc_mail.getText().toString();
        String mail_copto = et_cop_mail.getText().toString();
        String mail_scrto = et_scr_mail.getText().toString();
        String mail_sub = et_mail_sub.getText().toString();
        String mail_con = et_mail_con.getText().toString();

        sendMail(
                getAddresses(mail_to),
                getAddresses(mail_copto),
                getAddresses(mail_scrto),
                mail_sub
                , mail_con);
    }

    private void sendMail(final String to, final String cc, final String bcc, final String subject, final String content) {
        // Attachment paths are collected on the UI thread before the thread starts.
        fujianPath = setFuJianPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MailSender mailSender = new MailSender(MainActivity.emailSmtpServer,
                        MainActivity.emailAddress, MainActivity.emailPassword);
                MailBean bean = new MailBean();
                try {
                    if (isrepeat) {
                        String fujian = "";
                        if (fujianPath != null) {
                            for (int i = 0; i < fujianPath.size(); i++) {

                                if (fujian.equals("")) {
                                    fujian = fujianPath.get(i);
                                } else {
                                    fujian = fujian + "+" + fujianPath.get(i);
                                }
                            }
                        }
                        bean.mail_file_address = fujian;
                    }
                    // If MailSender throws, the catch posts message 2 and nothing is written to
                    // "sendedbox".
                    mailSender.send(to, cc, bcc, subject, content, fujianPath);
                    bean.to = to;
                    bean.cc = cc;
                    bean.bcc = bcc;
                    bean.mail_subject = subject;
                    bean.mail_content = content;
                    bean.mail_time = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);//2009-07-12 17:22:22
                    bean.mail_from = MainActivity.emailAddress;
                    bean.belong = MainActivity.emailAddress;
                    // Every sent mail gets a fresh random uid, separate from any reply or forward
                    // uid.
                    bean.uid = UUID.randomUUID().toString();
                    bean.flag = 1;
                    bean.isread = 1;
                    fujianPath = setFuJianPath();
                    String fujian = "";
                    if (fujianPath != null) {
                        for (int i = 0; i < fujianPath.size(); i++) {

                            if (fujian.equals("")) {
                                fujian = fujianPath.get(i);
                            } else {
                                fujian = fujian + "+" + fujianPath.get(i);
                            }
                        }
                    }
                    // The stored path list is joined with "+" so a later view can split it as
                    // showFujian does.
                    bean.mail_file_address = fujian;
                    if (!TextUtils.isEmpty(fujian)) {
                        // isfujian is set to 1 only when at least one path was joined; otherwise
                        // it keeps the MailBean default.
                        bean.isfujian = 1;//有附件
                    }
                    // The mail is stored before message 1 is posted, so the sent box already holds
                    // it when the activity finishes.
                    mailDao.add("sendedbox", bean);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }


    /**
     * 单人发送邮件
     *
     * @param mail_to
     * @param mail_sub
     * @param mail_con
     * @param recipientType
     */
    private void sendListMail(final String mail_to,
                              final String mail_sub, final String mail_con,
                              final javax.mail.Message.RecipientType recipientType) {
        fujianPath = setFuJianPath();
        new Thread(new Runnable() {
            @Override
            public void run() {
                MailSender mailSender = new MailSender(MainActivity.emailSmtpServer,
                        MainActivity.emailAddress, MainActivity.emailPassword);
                MailBean bean = new MailBean();
                try {
                    if (isrepeat) {
                        String fujian = "";
                        if (fujianPath != null) {
                            for (int i = 0; i < fujianPath.size(); i++) {

                                if (fujian.equals("")) {
                                    fujian = fujianPath.get(i);
                                } else {
                                    fujian = fujian + "+" + fujianPath.get(i);
                                }
                            }
                        }
                        bean.mail_file_address = fujian;
                    } else {
                        fujianPath = null;
                    }
                    // Uses the MailSender overload that takes one address string and a javax.mail
                    // recipient type; anything other than a forward passes null attachments.
                    mailSender.send(mail_to, mail_sub, mail_con, recipientType, fujianPath);
                    bean.to = mail_to;
                    bean.mail_time = DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);//2009-07-12 17:22:22
                    bean.mail_subject = mail_sub;
                    bean.mail_content = mail_con;
                    bean.mail_from = MainActivity.emailAddress;
                    bean.belong = MainActivity.emailAddress;
                    bean.uid = UUID.randomUUID().toString();
                    bean.flag = 1;
                    bean.isread = 1;
                    mailDao.add("sendedbox", bean);
                    handler.sendEmptyMessage(1);
                    finish();
                } catch (Exception e) {
                    // On failure this path only prints the stack trace; no message is posted to
                    // the handler.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns the row tags in display order; with no rows it returns an empty list, not null.
     */
    private List setFuJianPath() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < ll_send_fujian.getChildCount(); i++) {
            LinearLayout lin = (LinearLayout) ll_send_fujian.getChildAt(i);
            String path = (String) lin.getTag();
            list.add(path);
        }
        return list;
    }

    public String getPath(final Uri uri) {
        // A content URI is resolved through the MediaStore DATA column to a file path. Any
        // exception, including a null cursor, yields null, as does an empty result.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            String result = null;
            try {
                Cursor cursor = this.getContentResolver().query(uri, projection, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
                return result;
            } catch (Exception e) {
                return null;
            }

        } else if ("file".equalsIgnoreCase(uri.getScheme())) { //如果路径是file类型则直接返回路径就OK
            // A file URI already carries the path.
            return uri.getPath();
        }
        // Any other scheme yields null, which onActivityResult treats as "nothing picked".
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch that starts outside the focused EditText hides the soft keyboard, and the event
        // is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // The focused view's window token tells the input method which window's
                    // keyboard to hide.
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

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can make the keyboard hide; any other or null view returns
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on the field's edge counts as
            // outside. Example: a field at (0,100) that is 300 by 50 keeps the keyboard for a
            // touch at y=120 and hides it for y=150.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 捕获返回键的方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the same discard or save dialog as the back button; returning true
        // stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 解析逗号分隔的地址,取括号中的邮箱
     *
     * @param email
     */
    public List<String> getMails(String email) {
        // Splits comma-separated recipients and keeps the parentheses part of "name(email)"
        // entries. Example: "A(a@x),b@y" gives ["a@x","b@y"].
        List<String> list = new ArrayList<>();
        String[] splist = email.split(",");
        Log.e("TAG", "splist.length=" + splist.length);
        if (splist.length == -1 && email.length() != 0) {
            list.add(email.substring(email.indexOf("(") + 1, email.indexOf(")")));
        } else {
            for (int i = 0; i < splist.length; i++) {
                String s = splist[i];
                String ss = "";
                if (s.indexOf("(") != -1) {
                    ss = s.substring(s.indexOf("(") + 1, s.indexOf(")"));
                } else {
                    ss = s;
                }
                list.add(ss);
            }
        }
        return list;
    }
}

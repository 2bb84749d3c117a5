/*
 * Shows one stored mail and lets the user step through its folder, reply to it, forward it, edit
 * it as a draft or delete it. onCreate runs initData, initView, setListener and showData in that
 * order. showData maps the Chinese folder label to a MailDao table name and loads the mail by uid
 * into the shared bean field. showView fills the header, the WebView body and the attachment rows
 * from bean. The previous and next handlers replace bean and msgId and call showView again; reply,
 * reply-all, forward and edit hand bean to SendMailActivity.
 */
package com.valmefen.cloudpower.app.module.mailbox;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmefen.cloudpower.app.bean.MailBean;
import com.valmefen.cloudpower.app.dao.MailDao;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.AndroidFileUtil;
import com.valmefen.cloudpower.app.utils.GetFileSize;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.lingcloudpower.app.R;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MailDetialActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout title_mail_detial_back;
    private LinearLayout ll_detial;
    private TextView tv_mail_detial_sub;
    private TextView tv_mail_detial_from;
    private TextView tv_detial_from_num;
    private TextView tv_mail_detial;
    private TextView tv_detial_send_num;
    private TextView tv_detial_mail_time;
    private ImageView title_mail_detial_on;
    private ImageView title_mail_detial_next;
    private WebView wv_detial_mail_con;
    private ImageView mail_huifu;
    private ImageView mail_huifuall;
    private ImageView mail_zhuanfa;
    private ImageView mail_del;
    private ImageView mMailEdit;
    private LinearLayout ll_acc_fujian;
    /**
     * Toggled by the detail button; it starts false, so the first tap shows ll_detial.
     */
    private boolean isshow;

    /**
     * List index from the "position" extra (-1 if absent); it moves with previous/next and is
     * returned to the caller on delete.
     */
    private int position;
    private String label;
    /**
     * Uid of the mail on screen; it is the key for dao.get and for finding neighbours in
     * showNextMail/showOnMail.
     */
    private String msgId;
    /**
     * BUNDLE, MAILBEAN and REPEAT are the extra keys used when starting SendMailActivity: bean
     * goes in a Bundle under MAILBEAN, and REPEAT is true only for forward.
     */
    public static final String BUNDLE = "bundle";
    public static final String MAILBEAN = "MailBean";
    public static final String REPEAT = "repeat";
    private static final String TAG = "MailDetialActivity";
    private MailBean bean;
    private int id;
    private MailDao dao;
    /**
     * Table name chosen from label in showData and reused by delete, previous and next.
     */
    private String dbName;
    private LinearLayout mLLMailCC;
    private TextView mTVMailCC;
    private LinearLayout mMailFoot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_detial);
        // initData must come before initView, because initView reads label to choose the footer
        // buttons; showData comes last because it writes into the views bound by initView.
        initData();
        initView();
        setListener();
        showData();
    }

    /**
     * 获取数据
     */
    private void initData() {
        dao = new MailDao(this);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);
        // The extra key is "tabel" as written; showData calls label.equals, so callers must supply
        // it.
        label = intent.getStringExtra("tabel");
        msgId = intent.getStringExtra("id");
    }

    /**
     * 显示数据
     */
    private void showData() {
        // For example, label "已发送" selects "sendedbox"; a label outside the four leaves dbName at
        // its initial value.
        dbName = "";
        if (label.equals("收件箱")) {
            dbName = "inbox";
        } else if (label.equals("已发送")) {
            dbName = "sendedbox";
        } else if (label.equals("草稿箱")) {
            dbName = "draftsbox";
        } else if (label.equals("已删除")) {
            dbName = "deletedbox";
        }
        // Every later action (reply, edit, delete) works on this bean.
        bean = dao.get(dbName, msgId);
        showView();
    }

    /**
     * 显示数据到UI
     */
    private void showView() {
        tv_mail_detial_sub.setText(bean.mail_subject);
        tv_detial_from_num.setText(bean.mail_from);
        Log.e(TAG, "bean.mail_from" + bean.mail_from);
        tv_detial_mail_time.setText(bean.mail_time);
        tv_detial_send_num.setText(bean.to);
        mTVMailCC.setText(bean.cc);
        // Wide viewport plus overview mode scales the mail page to fit the screen width.
        WebSettings settings = wv_detial_mail_con.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // HTML content wins; otherwise plainContent is shown, and both are loaded as text/html
        // with no base URL.
        if(!TextUtils.isEmpty(bean.mail_content)){
            wv_detial_mail_con.loadDataWithBaseURL(null, bean.mail_content, "text/html", "UTF-8", null);

        } else {
            wv_detial_mail_con.loadDataWithBaseURL(null, bean.plainContent, "text/html", "UTF-8", null);

        }

        Log.e("TAG", "bean.mail_file_addressmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmm" + bean.mail_file_address);

        // Attachment rows are built only when the stored path string is non-empty.
        if (bean.mail_file_address != null && !bean.mail_file_address.equals("")) {
            // Several attachment paths are joined with "+"
            List<String> str = new ArrayList<>();
            if (bean.mail_file_address.contains("+")) {
                // "+" is a regex metacharacter, so it is escaped; "a.pdf+b.jpg" splits into
                // ["a.pdf", "b.jpg"]. The list from asList is fixed-size and is only read
                // afterwards.
                String regex = "\\+";
                String[] str2 = bean.mail_file_address.split(regex);
                str = Arrays.asList(str2);

            } else {
                str.add(bean.mail_file_address);

            }

            // One inflated row per path is appended to ll_acc_fujian, so anything that shows
            // another mail must clear that container first, as previous/next do.
            for (int i = 0; i < str.size(); i++) {
                LinearLayout ll_fujian_list_item = (LinearLayout) View.inflate(
                        MailDetialActivity.this, R.layout.fujian_list_show, null);
                ImageView iv_fujian_lebel = (ImageView) ll_fujian_list_item
                        .findViewById(R.id.iv_fujian_lebel);
                TextView tv_fujian_name = (TextView) ll_fujian_list_item
                        .findViewById(R.id.tv_fujian_name);
                TextView tv_fujian_size = (TextView) ll_fujian_list_item
                        .findViewById(R.id.tv_fujian_size);
                ImageView iv_fujian_sel = (ImageView) ll_fujian_list_item
                        .findViewById(R.id.iv_fujian_sel);
                File file = null;
                if (str.get(i) != null) {
                    file = new File(str.get(i));
                }
                // File.length() returns 0 for a path that does not exist, so such a row still
                // shows a name and a size derived from 0.
                if (file != null) {
                    tv_fujian_name.setText(file.getName());
                    tv_fujian_size.setText(GetFileSize.getFileSize(file
                            .length()));
                }
                // Effectively final copies so the anonymous listener can capture the index and the
                // list.
                final int finalI = i;
                final List<String> finalStr = str;
                ll_fujian_list_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Clicking a row asks AndroidFileUtil for an intent that opens that path
                        // and starts it.
                        Intent intent = AndroidFileUtil.openFile(finalStr
                                .get(finalI));
                        startActivity(intent);
                    }
                });
                ll_acc_fujian.addView(ll_fujian_list_item);
            }
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        title_mail_detial_back.setOnClickListener(this);
        tv_mail_detial.setOnClickListener(this);
        title_mail_detial_on.setOnClickListener(this);
        title_mail_detial_next.setOnClickListener(this);
        mail_huifu.setOnClickListener(this);
        mail_huifuall.setOnClickListener(this);
        mail_zhuanfa.setOnClickListener(this);
        mail_del.setOnClickListener(this);
        mMailEdit.setOnClickListener(this);

    }

    /**
     * 初始化控件
     */
    private void initView() {
        ll_detial = (LinearLayout) findViewById(R.id.ll_detial);
        title_mail_detial_back = (LinearLayout) findViewById(R.id.ll_back);
        title_mail_detial_on = (ImageView) findViewById(R.id.title_mail_detial_on);
        title_mail_detial_next = (ImageView) findViewById(R.id.title_mail_detial_next);

        tv_mail_detial_sub = (TextView) findViewById(R.id.tv_mail_detial_sub);
        tv_mail_detial_from = (TextView) findViewById(R.id.tv_mail_detial_from);
        tv_mail_detial = (TextView) findViewById(R.id.tv_mail_detial);
        tv_detial_send_num = (TextView) findViewById(R.id.tv_detial_send_num);
        tv_detial_from_num = (TextView) findViewById(R.id.tv_detial_from_num);
        tv_detial_mail_time = (TextView) findViewById(R.id.tv_detial_mail_time);
        wv_detial_mail_con = (WebView) findViewById(R.id.wv_detial_mail_con);

        mail_huifu = (ImageView) findViewById(R.id.mail_huifu);
        mail_huifuall = (ImageView) findViewById(R.id.mail_huifuall);
        mail_zhuanfa = (ImageView) findViewById(R.id.mail_zhuanfa);
        mail_del = (ImageView) findViewById(R.id.mail_del);
        ll_acc_fujian = (LinearLayout) findViewById(R.id.ll_acc_fujian);
        mLLMailCC = (LinearLayout) findViewById(R.id.ll_mail_cc);
        mTVMailCC = (TextView) findViewById(R.id.tv_mail_cc);
        mMailFoot = (LinearLayout) findViewById(R.id.ll_mail_detail_foot);
        mMailEdit = (ImageView) findViewById(R.id.mail_edit);

        // In drafts, reply is GONE while reply-all and forward are INVISIBLE and keep their space;
        // edit appears only there.
        if ("草稿箱".equals(label)) {
            mMailFoot.setVisibility(View.VISIBLE);
            mail_huifu.setVisibility(View.GONE);
            mail_huifuall.setVisibility(View.INVISIBLE);
            mail_zhuanfa.setVisibility(View.INVISIBLE);
            mMailEdit.setVisibility(View.VISIBLE);
        } else {
            mMailFoot.setVisibility(View.VISIBLE);
            mail_huifu.setVisibility(View.VISIBLE);
            mail_huifuall.setVisibility(View.VISIBLE);
            mail_zhuanfa.setVisibility(View.VISIBLE);
            mMailEdit.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_mail_detial:
                // Each tap flips the flag and swaps the button text between "隐藏" and "详情".
                isshow = !isshow;
                if (isshow) {
                    ll_detial.setVisibility(View.VISIBLE);
                    tv_mail_detial.setText("隐藏");
                } else {
                    ll_detial.setVisibility(View.GONE);
                    tv_mail_detial.setText("详情");
                }
                break;
            case R.id.mail_huifu:
                answerMail();
                break;
            case R.id.mail_edit:
                editMail();
                break;
            case R.id.mail_huifuall:
                replyAll();
                break;
            case R.id.mail_zhuanfa:
                repeat();
                break;
            case R.id.mail_del:
                deleteMail();
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.title_mail_detial_on:
                // Both neighbour lookups start from the uid of the mail currently shown.
                showOnMail(msgId);
                break;
            case R.id.title_mail_detial_next:
                showNextMail(msgId);
                break;

        }

    }
    /**
     * 编辑
     */
    private void editMail() {
        Intent intent = new Intent(MailDetialActivity.this,
                SendMailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MailDetialActivity.MAILBEAN, bean);
        intent.putExtra(MailDetialActivity.BUNDLE, bundle);
        // The four launchers differ only in extras: edit sends type "修改", reply-all sends "全部",
        // reply sends no type, and only forward sets REPEAT true.
        intent.putExtra(MailDetialActivity.REPEAT, false);
        intent.putExtra("type", "修改");
        startActivity(intent);
    }

    /**
     * 全部回复
     */
    private void replyAll() {
        Intent intent = new Intent(MailDetialActivity.this,
                SendMailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MailDetialActivity.MAILBEAN, bean);
        intent.putExtra(MailDetialActivity.BUNDLE, bundle);
        intent.putExtra("type", "全部");
        intent.putExtra(MailDetialActivity.REPEAT, false);
        startActivity(intent);
    }

    /**
     * 转发
     */
    private void repeat() {
        Intent intent = new Intent(MailDetialActivity.this,
                SendMailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MailDetialActivity.MAILBEAN, bean);
        intent.putExtra(MailDetialActivity.BUNDLE, bundle);
        intent.putExtra(MailDetialActivity.REPEAT, true);
        startActivity(intent);
    }

    /**
     * 回复
     */
    private void answerMail() {
        Intent intent = new Intent(MailDetialActivity.this,
                SendMailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MailDetialActivity.MAILBEAN, bean);
        intent.putExtra(MailDetialActivity.BUNDLE, bundle);
        intent.putExtra(MailDetialActivity.REPEAT, false);
        startActivity(intent);
    }

    /**
     * 删除
     */
    private void deleteMail() {
        // Inbox and sent mail is copied into deletedbox, and its original row is kept with flag
        // set to 0; in other folders the row is removed by id. Both paths return result code 7
        // with the position and close.
        if ("inbox".equals(dbName) || "sendedbox".equals(dbName)) {
            Log.e("MailDetialActivity", "这里走了吧1");
            dao.add("deletedbox", bean);
            bean.flag = 0;
            dao.update(dbName, bean);
            Intent in = new Intent();
            in.putExtra("position", position);
            setResult(7, in);
        } else {
            Log.e("MailDetialActivity", "这里走了吧2");
            dao.deleteById(dbName, bean.id);
            Intent in = new Intent();
            in.putExtra("position", position);
            setResult(7, in);
        }
        finish();
    }

    /**
     * 显示下一封邮件
     */
    private void showNextMail(String mid) {
        ll_acc_fujian.removeAllViews();
        // Only the first 15 rows from offset 0 are searched. With uids [a,b,c] and mid b, i=1
        // matches and c is loaded; with mid c, i reaches 2 (len-1) and the last-mail toast is
        // shown.
        List<MailBean> list = dao.getAll(dbName, 0, 15);
        int len = list.size();
        for (int i = 0; i < len; i++) {
            if (i < len - 1) {
                if (list.get(i).uid.equals(mid)) {
                    // The neighbour is reloaded by id; an isread value of 1 is set to 0 and saved
                    // before display.
                    bean = dao.getDetail(dbName, list.get(i + 1).id);
                    msgId = bean.uid;
                    if (bean.isread == 1) {
                        bean.isread = 0;
                        dao.update(dbName, bean);
                    }
                    showView();
                    // Keeps position in step with the shown mail, so a later delete reports the
                    // right index.
                    position++;
                    break;
                }
            } else {
                ToastUtils.showShort(MailDetialActivity.this, "已经是最后一封邮件了");
            }
        }
    }

    /**
     * 显示上一封邮件
     */
    private void showOnMail(String mid) {
        ll_acc_fujian.removeAllViews();
        List<MailBean> list = dao.getAll(dbName, 0, 15);
        // This is the mirror of showNextMail, scanning downward. With [a,b,c] and mid b, i=1
        // matches and a is loaded; reaching i=0 shows the first-mail toast.
        for (int i = list.size() - 1; i > -1; i--) {
            if (i > 0) {
                if (list.get(i).uid.equals(mid)) {
                    bean = dao.getDetail(dbName, list.get(i - 1).id);
                    msgId = bean.uid;
                    if (bean.isread == 1) {
                        bean.isread = 0;
                        dao.update(dbName, bean);
                    }
                    showView();
                    position--;
                    break;
                }
            } else {
                ToastUtils.showShort(MailDetialActivity.this, "已经是第一封邮件了");
            }
        }
    }
}

/*
 * Home screen after login; without the saved login flag it forwards to LoginActivity. Otherwise it
 * loads the login result and copies its user, company, sign and mail fields into public static
 * fields that other modules read. It then builds one clickable entry per module. Each entry builds
 * its intent through moduleIntent, which adds per-module extras or swaps the mailbox for
 * MailLoginActivity when no mail address is known.
 */
package com.valmefen.cloudpower.app.module.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmefen.cloudpower.app.bean.LoginResponseValueBean;
import com.valmefen.cloudpower.app.contants.Contants;
import com.valmefen.cloudpower.app.module.audit.activity.AuditMainActivity;
import com.valmefen.cloudpower.app.module.clouddisk.CloudDiskMainActivity;
import com.valmefen.cloudpower.app.module.contact.ContactsMainActivity;
import com.valmefen.cloudpower.app.module.firmset.FirmSetMainActivity;
import com.valmefen.cloudpower.app.module.forum.FormMainActivity;
import com.valmefen.cloudpower.app.module.mailbox.MailLoginActivity;
import com.valmefen.cloudpower.app.module.mailbox.MailMainActivity;
import com.valmefen.cloudpower.app.module.memo.MemoMainActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.MonitorMainActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.OrgaManaMainActivity;
import com.valmefen.cloudpower.app.module.personset.activity.PersonSettingActivity;
import com.valmefen.cloudpower.app.module.praise.PraiseMainActivity;
import com.valmefen.cloudpower.app.module.sign.activity.SignHistoryActivity;
import com.valmefen.cloudpower.app.module.vote.VoteMainActivity;
import com.valmefen.cloudpower.app.utils.RSAUtils;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.lingcloudpower.app.R;

import org.springframework.util.Base64Utils;

/**
 * 登录后的首页，保存本次登录的用户信息，供各模块读取
 */
public class MainActivity extends BaseActivity {

    /**
     * These statics stay null until initData finds a login result with a user, so readers must
     * allow for null.
     */
    public static String clld;// 用户id
    public static String clFrCompanyid;// 公司id
    public static LoginResponseValueBean.UserEntity userInfo;
    public static LoginResponseValueBean.SignConfigEntity signConfig;
    public static LoginResponseValueBean loginResponseValue;
    public static String useUserName;// 用户昵称
    public static String emailAddress;
    public static String emailPassword;
    public static String host;// 邮箱的 POP3 服务器
    public static String emailSmtpServer;

    /**
     * Request code for company settings; the result check also requires result code 2.
     */
    private static final int FIRM_SET = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // false is passed as the default, so without a stored flag the user is sent to login.
        if (!(Boolean) SPUtils.get(this, "isLoginlalala", false)) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Returning here skips setContentView and initData for this finishing instance.
            return;
        }
        setContentView(R.layout.activity_main);
        initData(getIntent().getExtras());

        TextView user = (TextView) findViewById(R.id.tv_main_user);
        TextView company = (TextView) findViewById(R.id.tv_main_company);
        if (userInfo != null) {
            user.setText(useUserName);
            company.setText(userInfo.comName);
        }
        // Entries are appended in call order, so this list sets their order on screen.
        addEntry("考勤", SignHistoryActivity.class);
        addEntry("审批", AuditMainActivity.class);
        addEntry("云提醒", MemoMainActivity.class);
        addEntry("论坛", FormMainActivity.class);
        addEntry("投票", VoteMainActivity.class);
        addEntry("点赞", PraiseMainActivity.class);
        addEntry("邮箱", MailMainActivity.class);
        addEntry("通讯录", ContactsMainActivity.class);
        addEntry("组织架构", OrgaManaMainActivity.class);
        addEntry("云网盘", CloudDiskMainActivity.class);
        addEntry("企业设置", FirmSetMainActivity.class);
        addEntry("个人设置", PersonSettingActivity.class);
        addEntry("监控", MonitorMainActivity.class);
    }

    /**
     * 邮箱密码：服务器以 androidPwd 发来用本应用公钥加密的密码
     */
    private static String mailPassword(LoginResponseValueBean.Euser euser) {
        try {
            // androidPwd is Base64 text that is decoded and then RSA-decrypted. Any exception on
            // the way falls back to the plain emailPassword field.
            return new String(RSAUtils.decryptByPrivateKey(Base64Utils.decodeFromString(euser.androidPwd), null));
        } catch (Exception e) {
            return euser.emailPassword;
        }
    }

    /**
     * 打开模块的意图，带上模块要读的参数
     */
    private Intent moduleIntent(Class<?> module) {
        Intent intent = new Intent(this, module);
        // Personal settings gets the current mail address as mailName; other modules, apart from
        // mail, get a bare intent.
        if (module == PersonSettingActivity.class) {
            intent.putExtra("mailName", emailAddress);
        } else if (module == MailMainActivity.class && TextUtils.isEmpty(emailAddress)) {
            // With no known address, the mail entry is redirected to MailLoginActivity with an
            // empty emailAddress extra.
            intent = new Intent(this, MailLoginActivity.class).putExtra("emailAddress", "");
        }
        return intent;
    }

    /**
     * 企业设置返回时带回（可能已改的）公司名称
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled return, another result code or a missing comName leaves the shown company
        // name unchanged.
        if (requestCode == FIRM_SET && resultCode == 2 && data != null && data.getStringExtra("comName") != null) {
            ((TextView) findViewById(R.id.tv_main_company)).setText(data.getStringExtra("comName"));
        }
    }

    /**
     * 首页上一个模块的入口
     */
    private void addEntry(String label, final Class<?> module) {
        // The container comes from activity_main, so this must only run after setContentView.
        LinearLayout entries = (LinearLayout) findViewById(R.id.ll_main_entries);
        // Inflating against the parent with attachToRoot false gives the item its layout params
        // without adding it; addView below attaches it.
        TextView entry = (TextView) getLayoutInflater().inflate(R.layout.item_main_entry, entries, false);
        entry.setText(label);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (module == FirmSetMainActivity.class) {
                    // Opened for a result so onActivityResult can pick up a changed company name.
                    startActivityForResult(moduleIntent(module), FIRM_SET);
                } else if (module == MailMainActivity.class && TextUtils.isEmpty(emailAddress)) {
                    // binding goes back to the settings screen below it, which opens the mailbox
                    startActivities(new Intent[]{moduleIntent(PersonSettingActivity.class), moduleIntent(module)});
                } else {
                    startActivity(moduleIntent(module));
                }
            }
        });
        entries.addView(entry);
    }

    /**
     * 取登录页传来的登录结果并缓存；没有时（如离线进入）读上次缓存的
     */
    private void initData(Bundle extras) {
        LoginResponseValueBean value = null;
        // Extras come from the login screen; a fresh result there replaces the cached copy.
        if (extras != null) {
            value = (LoginResponseValueBean) extras.getSerializable("loginResponseValue");
        }
        if (value != null) {
            SPUtils.saveObject(this, Contants.LOGINRESPONSEVALUE, value);
        } else {
            value = (LoginResponseValueBean) SPUtils.readObject(this, Contants.LOGINRESPONSEVALUE);
        }
        // Without a user the statics keep whatever values they already held.
        if (value == null || value.user == null) {
            return;
        }
        loginResponseValue = value;
        userInfo = value.user;
        clld = value.user.clId;
        clFrCompanyid = value.user.clFrCompanyid;
        useUserName = value.user.useUserName;
        signConfig = value.signConfig;
        LoginResponseValueBean.Euser euser = value.euser;
        // Each mail field is null when the result has no euser, which moduleIntent treats as no
        // mail account.
        emailAddress = euser == null ? null : euser.emailAddress;
        emailPassword = euser == null ? null : mailPassword(euser);
        host = euser == null ? null : euser.pop3Server;
        emailSmtpServer = euser == null ? null : euser.smtpServer;
    }
}

/*
 * Drives the mailbox module end to end under Robolectric, with mail sent and received through the
 * GreenMail server that Host exposes. Each test logs a user in, binds a mailbox and then works on
 * the mailbox list. The helpers chain into one path. bindScreen logs in and builds the bind screen
 * over a settings screen, which it keeps in the static field below. bind fills in that screen and
 * waits for its toast. openMailbox binds, reopens the module and waits for the list's adapter.
 * Assertions check the screens, the local folders read back through MailDao, and the messages the
 * server received.
 */
package com.valmefen.cloudpower.app.module.mailbox;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.dao.MailDao;
import com.valmefen.cloudpower.app.module.common.LoginActivityTest;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.personset.activity.PersonSettingActivity;
import com.valmefen.cloudpower.app.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import host.Host;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailMainActivityTest {

    /**
     * Runs before each test so that Host is started before any login or mail send.
     */
    @Before
    public void setUp() {
        Host.start();
    }

    /** Types the address and password into the bind screen and taps bind. */
    private static Intent bind(MailLoginActivity login, String address, String password) {
        type(login, R.id.et_mail_name, address);
        type(login, R.id.et_mail_pwd, password);
        // The toast is reset first so the wait below ends on the toast this tap raises, not on one
        // left from an earlier bind in the same test.
        ShadowToast.reset();
        login.findViewById(R.id.title_right_tv).performClick();
        // The bind's outcome is only known once a toast has appeared, so the test waits for one
        // before reading the started activity.
        Host.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // The tests expect the settings screen's intent here on success and null when the bind is
        // refused.
        return shadowOf(login).getNextStartedActivity();
    }

    /** The settings screen that the home screen's 邮箱 entry opens below the bind screen. */
    private static ActivityController<PersonSettingActivity> below;

    /** Logs in with no mailbox bound and taps 邮箱: the bind screen opens on the settings screen. */
    private static MailLoginActivity bindScreen(String user, String pwd) {
        // Clears the stored preferences so the login starts without values saved by an earlier
        // test.
        SPUtils.clear(RuntimeEnvironment.getApplication());
        MainActivity home = LoginActivityTest.loginToHome(user, pwd);
        Intent bind = LoginActivityTest.openEntry(home, "邮箱");
        // openEntry has already taken the bind screen's intent, so the next started activity must
        // be the settings screen that sits beneath it.
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonSettingActivity.class.getName(), settings.getComponent().getClassName());
        // Kept in below so the first test can deliver the bind's result intent to this screen with
        // newIntent.
        below = Robolectric.buildActivity(PersonSettingActivity.class, settings).setup();
        // visible() shows the screen so its views take clicks as they would on a device.
        return Robolectric.buildActivity(MailLoginActivity.class, bind).setup().visible().get();
    }

    /** Binds the user's mailbox, logs in again and opens the mailbox from the home screen. */
    private static MailMainActivity openMailbox(String user, String pwd, String address, String password) {
        // The bind's result is ignored here. openModule logs in again, and the 邮箱 entry now leads
        // to the mailbox list.
        bind(bindScreen(user, pwd), address, password);
        MailMainActivity mails = openModule(user, pwd, "邮箱", MailMainActivity.class);
        // The list is filled after the screen opens, and mailCount would throw on a null adapter,
        // so the helper waits for one.
        Host.idleUntil(() -> list(mails).getAdapter() != null);
        return mails;
    }

    /**
     * The pull-to-refresh widget wraps a plain ListView. The tests count, lay out and click rows
     * on that inner view.
     */
    private static ListView list(MailMainActivity mails) {
        return ((PullToRefreshListView) mails.findViewById(R.id.lv_mail)).getRefreshableView();
    }

    /** The mails the list shows, without the pull-to-refresh header and footer. */
    private static int mailCount(ListView list) {
        // The adapter's count includes the header and footer views. For example, two mails with
        // one header and one footer give 4 - 1 - 1 = 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(MailMainActivity mails, int position) {
        ListView list = list(mails);
        // populateItems lays out the rows so that getChildAt can return them. The header count is
        // added, so position 0 is the first mail.
        shadowOf(list).populateItems();
        return list.getChildAt(position + list.getHeaderViewsCount());
    }

    /** Taps a picker of the compose form and gives back the file chosen. */
    private static void attach(SendMailActivity compose, int pickerId, android.net.Uri file) {
        compose.findViewById(pickerId).performClick();
        // The picker starts an activity for result. The test answers that same request with
        // RESULT_OK and an intent carrying the file's URI, as a chooser would.
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(file));
    }

    @Test
    public void bindingTheMailboxChecksItsPasswordThenOpensIt() {
        MailLoginActivity login = bindScreen("13800000002", "b1234567");
        // A wrong password starts nothing and shows the failure toast.
        assertNull(bind(login, "lina@example.com", "wrong"));
        assertEquals("绑定邮箱失败", ShadowToast.getTextOfLatestToast());

        // With the right password the bind returns to the settings screen and sets MainActivity's
        // static address and password.
        Intent settings = bind(login, "lina@example.com", "mailpass2");
        assertEquals("绑定邮箱成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PersonSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("lina@example.com", MainActivity.emailAddress);
        assertEquals("mailpass2", MainActivity.emailPassword);
        // Handing that intent to the settings screen must make it start the mailbox list.
        below.newIntent(settings);
        assertEquals(MailMainActivity.class.getName(), shadowOf(below.get()).getNextStartedActivity().getComponent().getClassName());

        // A second account that tries to bind the same address is refused with the already-bound
        // toast, and nothing is started.
        MailLoginActivity other = bindScreen("13800000001", "a1234567");
        assertNull(bind(other, "lina@example.com", "mailpass2"));
        assertEquals("邮箱已绑定过", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void receivedMailIsListedAndRead() throws Exception {
        GreenMailUtil.sendTextEmail("lina@example.com", "wangqiang@example.com", "周报", "本周进展顺利",
                Host.mail().getSmtp().getServerSetup());
        GreenMailUtil.sendAttachmentEmail("lina@example.com", "zhangwei@example.com", "合同", "见附件",
                "条款".getBytes("UTF-8"), "text/plain", "contract.txt", "合同", Host.mail().getSmtp().getServerSetup());
        MailMainActivity mails = openMailbox("13800000002", "b1234567", "lina@example.com", "mailpass2");

        ListView list = list(mails);
        assertEquals(2, mailCount(list));
        // The mail sent second is shown in row 0.
        View newest = row(mails, 0);
        assertEquals("合同", text(newest, R.id.tv_mail_subject));
        // That row shows the attachment icon and the unread mark, and its sender-name view has a
        // background.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_fujian).getVisibility());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.email_unread).getVisibility());
        assertNotNull(newest.findViewById(R.id.tv_mail_name).getBackground());

        // The detail screen lists exactly one attachment entry, carrying the attached file's name.
        MailDetialActivity detail = open(mails, newest.findViewById(R.id.item_mail_content), MailDetialActivity.class);
        assertEquals("合同", text(detail, R.id.tv_mail_detial_sub));
        assertEquals("zhangwei@example.com", text(detail, R.id.tv_detial_from_num));
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.ll_acc_fujian)).getChildCount());
        assertEquals("contract.txt", text(((LinearLayout) detail.findViewById(R.id.ll_acc_fujian)).getChildAt(0), R.id.tv_fujian_name));

        // Deleting row 1 leaves one mail in the list and puts the other mail into the local
        // deletedbox folder.
        row(mails, 1).findViewById(R.id.item_delete).performClick();
        list = list(mails);
        assertEquals(1, mailCount(list));
        assertEquals("周报", new MailDao(mails).getAll("deletedbox", 1, 15).get(0).mail_subject);
    }

    @Test
    public void everyNewMailIsListedInEachMailboxOfTheDevice() throws Exception {
        // Three mails arrive before the mailbox opens, so the first load lists 3.
        for (int i = 1; i <= 3; i++) {
            GreenMailUtil.sendTextEmail("lina@example.com", "zhangwei@example.com", "通知" + i, "内容", Host.mail().getSmtp().getServerSetup());
        }
        MailMainActivity mails = openMailbox("13800000002", "b1234567", "lina@example.com", "mailpass2");
        assertEquals(3, mailCount(list(mails)));
        GreenMailUtil.sendTextEmail("lina@example.com", "zhangwei@example.com", "通知4", "内容", Host.mail().getSmtp().getServerSetup());
        // The pull gesture goes to the list's parent, the refresh widget. It presses at y 100,
        // sends 15 moves from 120 to 400 in steps of 20, then releases at 400.
        View pull = (View) list(mails).getParent();
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 400; y += 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 400, 0));
        // Waits for the count to change from 3, then requires exactly 4: the refresh brings in the
        // one new mail and lists nothing twice.
        Host.idleUntil(() -> mailCount(list(mails)) != 3);
        assertEquals(4, mailCount(list(mails)));

        for (int i = 1; i <= 2; i++) {
            // Mail for a second address goes to a different account. After that account binds the
            // address, it lists only its own 2 mails.
            GreenMailUtil.sendTextEmail("wangqiang@example.com", "zhangwei@example.com", "周报" + i, "内容", Host.mail().getSmtp().getServerSetup());
        }
        assertEquals(2, mailCount(list(openMailbox("13800000003", "b1234567", "wangqiang@example.com", "mailpass3"))));
    }

    @Test
    public void sentMailArrivesAndIsKeptInSent() throws Exception {
        MailMainActivity mails = openMailbox("13800000002", "b1234567", "lina@example.com", "mailpass2");
        SendMailActivity compose = open(mails, mails.findViewById(R.id.title_right_add_memo), SendMailActivity.class);
        // With the recipient and subject empty, sending is refused at once with a toast.
        compose.findViewById(R.id.title_right_tv).performClick();
        assertEquals("收件人或者主题未填写！", ShadowToast.getTextOfLatestToast());
        // An incomplete address passes the form check, but the send itself fails.
        type(compose, R.id.et_acc_mail, "zhangwei@");
        type(compose, R.id.et_mail_sub, "开会");
        compose.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
        // After the failure the latest dialog is no longer showing and the send button is visible
        // again, so the user can send once more.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, compose.findViewById(R.id.title_right_tv).getVisibility());

        pickMembers(compose, R.id.iv_acc_add, "张伟", "王强");
        // Picked members fill the recipient field as name(address) entries joined by commas.
        assertEquals("张伟(zhangwei@example.com),王强(wangqiang@example.com)", text(compose, R.id.et_acc_mail));
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "site.jpg");
        // Writes a small file under the app's files directory so the photo picker has a real file
        // to return.
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        attach(compose, R.id.iv_photo, android.net.Uri.fromFile(photo));
        // A content URI with nothing behind it is picked as well, but only the photo ends up
        // attached: the attachment row holds 1 entry.
        attach(compose, R.id.iv_fujian, android.net.Uri.parse("content://downloads/none"));
        assertEquals(1, ((LinearLayout) compose.findViewById(R.id.ll_send_fujian)).getChildCount());
        type(compose, R.id.et_mail_sub, "开会");
        type(compose, R.id.et_mail_con, "下午三点");
        compose.findViewById(R.id.title_right_tv).performClick();
        // Waits until the compose screen finishes, then expects the success toast.
        Host.idleUntil(compose::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        MimeMessage[] received = Host.mail().getReceivedMessagesForDomain("example.com");
        // Both recipients are in the same domain, so the server holds two copies. The first copy
        // is multipart, with the typed text as part 0 and the photo as part 1.
        assertEquals(2, received.length);
        assertEquals("开会", received[0].getSubject());
        assertEquals("下午三点", ((MimeMultipart) received[0].getContent()).getBodyPart(0).getContent());
        assertEquals("site.jpg", ((MimeMultipart) received[0].getContent()).getBodyPart(1).getFileName());
        // The sent mail is also kept in the local sendedbox folder.
        assertEquals("开会", new MailDao(mails).getAll("sendedbox", 1, 15).get(0).mail_subject);
    }

    @Test
    public void aSearchedMailIsOpenedAndDeletedIntoDeleted() throws Exception {
        GreenMailUtil.sendTextEmail("lina@example.com", "wangqiang@example.com", "周报", "本周进展顺利",
                Host.mail().getSmtp().getServerSetup());
        GreenMailUtil.sendTextEmail("lina@example.com", "zhangwei@example.com", "合同", "请查收",
                Host.mail().getSmtp().getServerSetup());
        MailMainActivity mails = openMailbox("13800000002", "b1234567", "lina@example.com", "mailpass2");
        // Typing a search term narrows the list to the one mail whose sender matches it.
        type(mails, R.id.et_search, "wang");
        ListView list = list(mails);
        assertEquals(1, mailCount(list));

        MailDetialActivity detail = open(mails, row(mails, 0).findViewById(R.id.item_mail_content), MailDetialActivity.class);
        assertEquals("周报", text(detail, R.id.tv_mail_detial_sub));
        // Deleting from the detail screen moves that mail to deletedbox and leaves only the other
        // mail in inbox.
        detail.findViewById(R.id.mail_del).performClick();
        MailDao dao = new MailDao(mails);
        assertEquals("周报", dao.getAll("deletedbox", 1, 15).get(0).mail_subject);
        assertEquals(1, dao.getAll("inbox", 1, 15).size());
        assertEquals("合同", dao.getAll("inbox", 1, 15).get(0).mail_subject);
    }

    @Test
    public void aMailIsRepliedToAndForwardedWithItsAttachment() throws Exception {
        GreenMailUtil.sendAttachmentEmail("lina@example.com", "zhangwei@example.com", "合同", "见附件",
                "条款".getBytes("UTF-8"), "text/plain", "contract.txt", "合同", Host.mail().getSmtp().getServerSetup());
        MailMainActivity mails = openMailbox("13800000002", "b1234567", "lina@example.com", "mailpass2");
        MailDetialActivity detail = open(mails, row(mails, 0).findViewById(R.id.item_mail_content), MailDetialActivity.class);

        // Reply fills in the original sender as the recipient and adds a prefix to the subject.
        SendMailActivity reply = open(detail, detail.findViewById(R.id.mail_huifu), SendMailActivity.class);
        assertEquals("zhangwei@example.com", text(reply, R.id.et_acc_mail));
        assertEquals("回复:合同", text(reply, R.id.et_mail_sub));
        type(reply, R.id.et_mail_con, "收到");
        java.io.File notes = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "意见".getBytes("UTF-8"));
        // The reply gets its own attachment, which the server later shows as part 1.
        attach(reply, R.id.iv_fujian, android.net.Uri.fromFile(notes));
        reply.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(reply::isFinishing);

        // Forward prefixes the subject and leaves the recipient to be typed in.
        SendMailActivity forward = open(detail, detail.findViewById(R.id.mail_zhuanfa), SendMailActivity.class);
        assertEquals("转发:合同", text(forward, R.id.et_mail_sub));
        type(forward, R.id.et_acc_mail, "wangqiang@example.com");
        forward.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(forward::isFinishing);

        MimeMessage[] toZhang = Host.mail().getReceivedMessagesForDomain("zhangwei@example.com");
        // The last message delivered to that address is taken as the reply.
        MimeMessage answered = toZhang[toZhang.length - 1];
        assertEquals("回复:合同", answered.getSubject());
        assertEquals("notes.txt", ((MimeMultipart) answered.getContent()).getBodyPart(1).getFileName());
        MimeMessage[] toWang = Host.mail().getReceivedMessagesForDomain("wangqiang@example.com");
        MimeMultipart forwarded = (MimeMultipart) toWang[0].getContent();
        // The forwarded message has two parts: the body, and the original mail's attachment
        // carried over.
        assertEquals(2, forwarded.getCount());
        assertEquals("contract.txt", forwarded.getBodyPart(1).getFileName());
    }

    /** Shows another folder through the title's folder list. */
    private static void folder(MailMainActivity mails, int position) {
        // Tapping the title opens a popup. The folder list is read from the latest popup window
        // the application shadow recorded.
        mails.findViewById(R.id.ll_mail_center).performClick();
        ListView folders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pup_listview);
        shadowOf(folders).populateItems();
        // populateItems lays out the folder rows so the row at position can be clicked. The draft
        // test passes 2 and then opens a draft from the list.
        folders.performItemClick(folders.getChildAt(position), position, position);
        Host.idleUntil(() -> true);
    }

    /** Leaves the compose form with the back key and keeps it as a draft. */
    private static void saveDraft(SendMailActivity compose) {
        // A full back press (down, then up) does not leave the screen at once. The screen stays
        // open and shows an alert instead.
        compose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        compose.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(compose.isFinishing());
        // The alert's negative button is the choice that keeps the draft, after which the compose
        // screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idleUntil(compose::isFinishing);
    }

    @Test
    public void mailIsMarkedReadAndADraftIsKeptThenSent() throws Exception {
        GreenMailUtil.sendTextEmail("lina@example.com", "wangqiang@example.com", "周报", "本周进展顺利",
                Host.mail().getSmtp().getServerSetup());
        MailMainActivity mails = openMailbox("13800000002", "b1234567", "lina@example.com", "mailpass2");
        // The selection bar stays hidden until select_more is tapped.
        View bar = mails.findViewById(R.id.rl_selet_del);
        assertEquals(View.GONE, bar.getVisibility());
        mails.findViewById(R.id.select_more).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        row(mails, 0).findViewById(R.id.item_mail_content).performClick();
        // Marking the selected row as read hides the bar again and shows the search field once
        // more.
        mails.findViewById(R.id.tv_set_readed).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        assertTrue(mails.findViewById(R.id.et_search).isShown());
        MailDao dao = new MailDao(mails);
        // The stored isread value becomes 0, and the row's unread mark turns INVISIBLE.
        assertEquals(0, dao.getAll("inbox", 1, 15).get(0).isread);
        assertEquals(View.INVISIBLE, row(mails, 0).findViewById(R.id.email_unread).getVisibility());

        SendMailActivity compose = open(mails, mails.findViewById(R.id.title_right_add_memo), SendMailActivity.class);
        type(compose, R.id.et_acc_mail, "zhangwei@example.com");
        type(compose, R.id.et_mail_sub, "草稿");
        type(compose, R.id.et_mail_con, "明天交");
        saveDraft(compose);
        assertEquals("草稿", dao.getAll("draftsbox", 1, 15).get(0).mail_subject);

        // Switches the list to the folder at position 2 and opens its first row as the draft.
        folder(mails, 2);
        MailDetialActivity draft = open(mails, row(mails, 0).findViewById(R.id.item_mail_content), MailDetialActivity.class);
        SendMailActivity edit = open(draft, draft.findViewById(R.id.mail_edit), SendMailActivity.class);
        assertEquals("zhangwei@example.com", text(edit, R.id.et_acc_mail));
        assertEquals("草稿", text(edit, R.id.et_mail_sub));
        // Saving the edited draft again updates it in place: drafts still hold one mail, with the
        // body typed earlier.
        saveDraft(edit);
        assertEquals(1, dao.getAll("draftsbox", 1, 15).size());
        assertEquals("明天交", dao.getAll("draftsbox", 1, 15).get(0).mail_content);
        // Sending from the draft delivers exactly one message, whose first body part is the
        // draft's text.
        SendMailActivity resumed = open(draft, draft.findViewById(R.id.mail_edit), SendMailActivity.class);
        resumed.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(resumed::isFinishing);
        MimeMessage[] sent = Host.mail().getReceivedMessagesForDomain("zhangwei@example.com");
        assertEquals(1, sent.length);
        assertEquals("草稿", sent[0].getSubject());
        assertEquals("明天交", ((MimeMultipart) sent[0].getContent()).getBodyPart(0).getContent());
    }
}

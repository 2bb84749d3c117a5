/*
 * Exercises the personal-settings module and the screens it opens, under Robolectric and against a
 * stub server started before every test. The tests cover the profile display, changing the avatar
 * through the album and crop steps, the name change, the business-card template, the password
 * change, the gesture lock, clearing the cache, the about page and logout. Screens opened for a
 * result get their answer through answer(), which passes the callee's result code and intent back
 * to the caller's latest request. Outcomes are checked on screen, in the server's store, in
 * preferences read through SPUtils, and in static fields of MainActivity after logging in again.
 */
package com.valmefen.cloudpower.app.module.personset;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.baseclass.MyApplication;
import com.valmefen.cloudpower.app.module.common.LoginActivity;
import com.valmefen.cloudpower.app.module.common.LoginActivityTest;
import com.valmefen.cloudpower.app.module.common.MainActivity;
import com.valmefen.cloudpower.app.module.personset.activity.AboutOAActivity;
import com.valmefen.cloudpower.app.module.personset.activity.CreateGesturePasswordActivity;
import com.valmefen.cloudpower.app.module.personset.activity.EditNameCardActivity;
import com.valmefen.cloudpower.app.module.personset.activity.EditUserNameActivty;
import com.valmefen.cloudpower.app.module.personset.activity.GuideGesturePasswordActivity;
import com.valmefen.cloudpower.app.module.personset.activity.ModifyCodeActivity;
import com.valmefen.cloudpower.app.module.personset.activity.MyNameCardActivity;
import com.valmefen.cloudpower.app.module.personset.activity.PersonSettingActivity;
import com.valmefen.cloudpower.app.module.personset.activity.UnlockSetActivity;
import com.valmefen.cloudpower.app.module.personset.view.LockPatternView;
import com.valmefen.cloudpower.app.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonSettingActivityTest {

    /**
     * Reassigned in setUp before every test; its store shows what the app uploaded or changed.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private static PersonSettingActivity openSettings(String user, String pwd) {
        // Unlike the tree tests, nothing waits after opening; each test waits only for the fields
        // it reads.
        return openModule(user, pwd, "个人设置", PersonSettingActivity.class);
    }

    /** Hands the screen's request for a result the answer the other screen gave. */
    private static void answer(Activity caller, Activity callee) {
        // getNextStartedActivityForResult removes the recorded request, so each request can be
        // answered only once, and the callee must already have set its result.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
                shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void settingsShowTheUsersNameAndMailboxState() {
        PersonSettingActivity settings = openSettings("13800000002", "b1234567");
        assertEquals("李娜", text(settings, R.id.tv_person_set_mname));
        assertEquals("女", text(settings, R.id.tv_person_set_mgender));
        assertEquals("没有已绑定的邮箱", text(settings, R.id.tv_person_email_info));
    }

    @Test
    public void changeTheAvatarFromTheAlbum() {
        PersonSettingActivity settings = openSettings("13800000002", "b1234567");
        settings.findViewById(R.id.rl_person_set_head).performClick();
        // Item 0 of the avatar dialog leads to the album, as the ACTION_GET_CONTENT check below
        // shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning a content URI makes the screen start a crop request next, which is answered
        // with a bitmap in the "data" extra.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        // A 32 by 32 opaque bitmap gives the upload real pixels to send.
        Bitmap picture = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF00AA00);
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The app keeps the picture's address once it has the upload's reply; the reopened screen shows it.
        Host.idleUntil(() -> SPUtils.readObject(settings, "icon_bitmap_url_string") != null);
        String photo = server.store.find("users", "clId", "101").get("photo").getAsString();
        // The server stores the uploaded file under "upload/" with a name ending in temphead.jpg;
        // the message shows the actual path if the check fails.
        assertTrue(photo, photo.startsWith("upload/") && photo.endsWith("temphead.jpg"));

        PersonSettingActivity reopened = Robolectric.buildActivity(PersonSettingActivity.class).setup().visible().get();
        reopened.findViewById(R.id.iv_person_set_head_icon).performClick();
        // Tapping the avatar on a freshly built screen starts a viewer whose "image" extra holds
        // the saved content URI.
        String shown = shadowOf(reopened).getNextStartedActivity().getStringExtra("image");
        assertTrue(shown, shown.startsWith("content://media/"));
        // Logging in again reloads the user info, so MainActivity.userInfo.photo must now be the
        // server's path.
        openSettings("13800000002", "b1234567");
        assertEquals(photo, MainActivity.userInfo.photo);
    }

    @Test
    public void changeTheDisplayName() {
        PersonSettingActivity settings = openSettings("13800000002", "b1234567");
        EditUserNameActivty edit = open(settings, settings.findViewById(R.id.rl_person_set_my_name), EditUserNameActivty.class);
        type(edit, R.id.et_edited_name, "李娜娜");
        edit.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(edit::isFinishing);
        answer(settings, edit);
        assertEquals("李娜娜", text(settings, R.id.tv_person_set_mname));
        // A freshly built settings screen also shows the new name, so the change was kept beyond
        // the result passed back to the caller.
        assertEquals("李娜娜", text(Robolectric.buildActivity(PersonSettingActivity.class).setup().get(), R.id.tv_person_set_mname));
        openSettings("13800000002", "b1234567");
        assertEquals("李娜娜", MainActivity.useUserName);
    }

    @Test
    public void editTheBusinessCardWithAnotherTemplate() {
        PersonSettingActivity settings = openSettings("13800000002", "b1234567");
        MyNameCardActivity card = open(settings, settings.findViewById(R.id.rl_person_set_my_namecard), MyNameCardActivity.class);
        // The card's fields arrive after a load, so the test waits until the name is shown.
        Host.idleUntil(() -> text(card, R.id.tv_name_card_name).equals("李娜"));
        assertEquals("示例科技有限公司", text(card, R.id.tv_name_card_com));
        assertEquals("编辑", text(card, R.id.title_right_tv));
        ImageView qrCode = card.findViewById(R.id.iv_name_card);
        Host.idleUntil(() -> qrCode.getDrawable() != null);
        // The host reads the served picture's real size; a reply that is no picture gives 100 x 100.
        assertEquals(240, ((BitmapDrawable) qrCode.getDrawable()).getBitmap().getWidth());
        EditNameCardActivity edit = open(card, card.findViewById(R.id.title_right_tv), EditNameCardActivity.class);
        type(edit, R.id.et_edit_namecard_pos, "高级工程师");
        // namecard_content3 is saved as templateNo 3, while the card shows the label "名片模板4", so
        // the label counts one higher than the stored number.
        edit.findViewById(R.id.namecard_content3).performClick();
        edit.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(edit::isFinishing);
        // After saving, the edit screen starts a new card screen; building it from that intent
        // shows what was saved.
        MyNameCardActivity shown = Robolectric.buildActivity(MyNameCardActivity.class, shadowOf(edit).getNextStartedActivity()).setup().visible().get();
        Host.idleUntil(() -> text(shown, R.id.tv_name_card_pos).equals("高级工程师"));
        // The template name is the second TextView inside the first child of the card view.
        assertEquals("名片模板4", ((android.widget.TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) shown.findViewById(R.id.ll_name_card_view)).getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals(3, server.store.find("cards", "uid", "101").get("templateNo").getAsInt());
    }

    @Test
    public void changeThePassword() {
        PersonSettingActivity settings = openSettings("13800000002", "b1234567");
        ModifyCodeActivity modify = open(settings, settings.findViewById(R.id.rl_person_set_change_password), ModifyCodeActivity.class);
        type(modify, R.id.et_modify_code_old_code, "wrong111");
        type(modify, R.id.et_modify_code_new_code, "newpass99");
        type(modify, R.id.et_modify_code_besure_code, "newpass99");
        modify.findViewById(R.id.btn_modify_code).performClick();
        // A wrong old password is refused with a toast, and no screen is started.
        assertEquals("输入旧密码不正确！", ShadowToast.getTextOfLatestToast());
        type(modify, R.id.et_modify_code_old_code, "b1234567");
        modify.findViewById(R.id.btn_modify_code).performClick();
        Host.idleUntil(() -> shadowOf(modify).peekNextStartedActivity() != null);
        // A successful change starts the home screen, and that screen immediately starts the login
        // screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(modify).getNextStartedActivity()).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        LoginActivityTest.loginToHome("13800000002", "newpass99");
        // Clearing the toasts means the next check sees only the failed login's toast.
        ShadowToast.reset();
        // login returns null when the old password is refused.
        assertNull(LoginActivityTest.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000002", "b1234567"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createAGestureLockAndRemoveIt() {
        PersonSettingActivity settings = openSettings("13800000002", "b1234567");
        UnlockSetActivity unlock = open(settings, settings.findViewById(R.id.rl_person_set_gesture_deblock), UnlockSetActivity.class);
        GuideGesturePasswordActivity guide = open(unlock, unlock.findViewById(R.id.rl_unlock_set_launch), GuideGesturePasswordActivity.class);
        // With no lock set, the remove button starts out disabled.
        assertFalse(guide.findViewById(R.id.gesturepwd_guide_btn_remove).isEnabled());
        CreateGesturePasswordActivity create = open(guide, guide.findViewById(R.id.gesturepwd_guide_btn_create), CreateGesturePasswordActivity.class);
        LockPatternView pattern = create.findViewById(R.id.lpv_gesture);
        // The pattern is drawn twice, first to set it and then to confirm it, and the create
        // screen finishes after the second round.
        for (int round = 0; round < 2; round++) {
            int[] dots = {0, 1, 2, 5, 8};
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < dots.length; i++) {
                // The first dot gets DOWN, the last gets UP and the three in between get MOVE,
                // each 20 ms after the one before.
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                // centerX and centerY give the pixel centre of each dot index, so every touch
                // lands on the intended dot.
                pattern.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, pattern.centerX(dots[i]), pattern.centerY(dots[i]), 0));
            }
        }
        assertTrue(create.isFinishing());
        assertTrue(MyApplication.getInstance().isLocked);
        // A newly built lock-settings screen reads the stored state, so the label confirms the
        // lock was kept.
        assertEquals("已开启", text(Robolectric.buildActivity(UnlockSetActivity.class).setup().get(), R.id.tv_unlock_set_state));

        GuideGesturePasswordActivity again = Robolectric.buildActivity(GuideGesturePasswordActivity.class).setup().get();
        again.findViewById(R.id.gesturepwd_guide_btn_remove).performClick();
        confirm();
        assertFalse(MyApplication.getInstance().isLocked);
        // The default passed is true, so a false result can only come from a value stored when the
        // lock was removed.
        assertFalse((Boolean) SPUtils.get(again, "isLocked", true));
    }

    @Test
    public void clearTheCache() throws Exception {
        // A 4096-byte file in the cache directory makes the reported size non-zero, which is shown
        // in KB.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "old.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        PersonSettingActivity settings = openSettings("13800000002", "b1234567");
        assertTrue(text(settings, R.id.tv_person_set_cache).endsWith("KB"));
        settings.findViewById(R.id.rl_person_set_clear_cache).performClick();
        confirm();
        // The size label is not updated at once after confirming, so the test waits until it reads
        // "0B".
        Host.idleUntil(() -> text(settings, R.id.tv_person_set_cache).equals("0B"));
        assertEquals("0B", text(settings, R.id.tv_person_set_cache));
    }

    @Test
    public void openAbout() {
        PersonSettingActivity settings = openSettings("13800000002", "b1234567");
        AboutOAActivity about = open(settings, settings.findViewById(R.id.rl_person_set_about_moyun), AboutOAActivity.class);
        String url = shadowOf((WebView) about.findViewById(R.id.wv_about)).getLastLoadedUrl();
        // The about page loads the server base URL from the appserver.url property followed by
        // "gywm.jsp".
        assertEquals(System.getProperty("appserver.url") + "gywm.jsp", url);
    }

    @Test
    public void logOutLandsOnTheLoginScreen() {
        PersonSettingActivity settings = openSettings("13800000002", "b1234567");
        settings.findViewById(R.id.btn_person_set_logout).performClick();
        confirm();
        Host.idleUntil(settings::isFinishing);
        // Logout finishes the settings screen and starts home, which then starts login itself.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The default is an empty string, so this passes whether the cookie was cleared or
        // removed.
        assertEquals("", SPUtils.get(home, "cookie", ""));
    }
}

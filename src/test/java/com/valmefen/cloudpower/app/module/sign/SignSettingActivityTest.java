/*
 * Checks the company sign settings screen, its edit screen, and the day picker and map screens the
 * edit screen starts for a result. setUp logs in with the first account before each test.
 * openSettings builds the settings screen and waits for its values. answer passes a callee's
 * result back to its caller by hand, so each picker is built from the edit screen's pending
 * intent, used, and then answered. The edit test saves, then opens settings again and checks both
 * the screen and the stub server's "signConfigs" record.
 */
package com.valmefen.cloudpower.app.module.sign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.common.LoginActivityTest;
import com.valmefen.cloudpower.app.module.sign.activity.SignSettingActivity;
import com.valmefen.cloudpower.app.module.sign.activity.SignSettingEditActivity;
import com.valmefen.cloudpower.app.module.sign.activity.WorkDayActivity;
import com.valmefen.cloudpower.app.module.sign.amap.BasicMapActivity;
import com.valmefen.cloudpower.app.view.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignSettingActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
        // Settings screens are built directly, not through the home screen, so the login done here
        // comes first for every test.
        LoginActivityTest.loginToHome("13800000001", "a1234567");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static SignSettingActivity openSettings() {
        SignSettingActivity settings = Robolectric.buildActivity(SignSettingActivity.class).setup().get();
        // The office-hours field is empty until the settings load, so a non-empty text marks the
        // screen as ready.
        Host.idleUntil(() -> text(settings, R.id.tv_sign_setting_officehours).length() > 0);
        return settings;
    }

    /** Opens the screen started for a result, lets it answer, and hands the answer back. */
    private static void answer(android.app.Activity caller, android.app.Activity callee) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        // The callee's result code and intent are passed to the caller as the reply to the intent
        // the caller started last. That intent must still be queued, so it must have been read
        // only with peek.
        shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static void pickTime(SignSettingEditActivity edit, int rowId, int hour, int minute) {
        edit.findViewById(rowId).performClick();
        // The time rows open an AlertDialog holding hour and minute WheelViews, and the latest one
        // is taken.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) dialog.findViewById(R.id.min)).setCurrentItem(minute);
        // The item index is used as the value, so 8 and 30 give "08:30" on screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true);
    }

    @Test
    public void showsCompanySettings() {
        SignSettingActivity settings = openSettings();
        // These values come from the stub server's company settings for the logged-in account.
        assertEquals("周一,周二,周三,周四,周五", text(settings, R.id.tv_sign_setting_workday));
        assertEquals("09:00", text(settings, R.id.tv_sign_setting_officehours));
        assertEquals("18:00", text(settings, R.id.tv_sign_setting_closingtime));
        assertEquals("office-wifi", text(settings, R.id.tv_sign_setting_wifi));
        assertEquals("中关村大街1号", text(settings, R.id.tv_sign_setting_switchsignplace));
    }

    @Test
    public void editedSettingsShowAfterReopening() {
        SignSettingActivity settings = openSettings();
        settings.findViewById(R.id.title_right_tv).performClick();
        // getNext is used here because the settings screen is never sent a result.
        SignSettingEditActivity edit = Robolectric.buildActivity(SignSettingEditActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().visible().get();

        edit.findViewById(R.id.rl_sign_setting_edit_workday).performClick();
        WorkDayActivity workDay = Robolectric.buildActivity(WorkDayActivity.class,
                shadowOf(edit).peekNextStartedActivity()).setup().visible().get();
        ListView days = workDay.findViewById(R.id.lv_work_day);
        // Clicking positions 0, 2 and 6 gives "周一,周三,周日" once the edit screen has the answer.
        for (int position : new int[]{0, 2, 6}) {
            days.performItemClick(days.getChildAt(position), position, position);
        }
        workDay.findViewById(R.id.title_right_tv).performClick();
        answer(edit, workDay);
        assertEquals("周一,周三,周日", text(edit, R.id.tv_sign_setting_edit_workday));

        pickTime(edit, R.id.rl_sign_setting_edit_officehours, 8, 30);
        pickTime(edit, R.id.rl_sign_setting_edit_closingtime, 17, 45);
        ((EditText) edit.findViewById(R.id.et_sign_setting_edit_wifi)).setText("guest-wifi");
        // Back is sent as a full press, down then up. The edit screen stays open and shows a
        // dialog instead.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        // The negative button closes the dialog and the edit goes on. The test relies on this,
        // since it keeps using the edit screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        edit.findViewById(R.id.rl_sign_setting_edit_switchsignplace).performClick();
        BasicMapActivity map = Robolectric.buildActivity(BasicMapActivity.class,
                shadowOf(edit).peekNextStartedActivity()).setup().visible().get();
        View mapView = map.findViewById(R.id.map);
        long now = SystemClock.uptimeMillis();
        // A single UP 100 px right of the map centre sets the place. The saved location is checked
        // below.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, mapView.getWidth() / 2f + 100, mapView.getHeight() / 2f, 0));
        ((EditText) map.findViewById(R.id.et_map_place_title)).setText("新办公室");
        ((EditText) map.findViewById(R.id.et_map_place_snippet)).setText("海淀区苏州街3号");
        map.findViewById(R.id.title_right_tv).performClick();
        answer(edit, map);

        // Saving finishes the edit screen once the server replies, and the wait lasts until
        // isFinishing is true.
        edit.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(edit::isFinishing);
        assertTrue(edit.isFinishing());

        SignSettingActivity reopened = openSettings();
        assertEquals("周一,周三,周日", text(reopened, R.id.tv_sign_setting_workday));
        assertEquals("08:30", text(reopened, R.id.tv_sign_setting_officehours));
        assertEquals("17:45", text(reopened, R.id.tv_sign_setting_closingtime));
        assertEquals("guest-wifi", text(reopened, R.id.tv_sign_setting_wifi));
        assertEquals("海淀区苏州街3号", text(reopened, R.id.tv_sign_setting_switchsignplace));
        String location = server.store.find("signConfigs", "id", "1").get("location").getAsString();
        // Only the start of the first part and the end of the second part are fixed, because the
        // tapped point's exact value depends on the map's conversion. The location text is also
        // the failure message.
        assertTrue(location, location.startsWith("116.") && location.endsWith(",39.909"));
    }

    @Test
    public void mapRefusesConfirmWithoutAPlace() {
        // Built without an intent, the map has no place until one is tapped.
        BasicMapActivity map = Robolectric.buildActivity(BasicMapActivity.class).setup().get();
        map.findViewById(R.id.title_right_tv).performClick();
        // Confirming with no place picked only shows this toast and keeps the screen open.
        assertEquals("请在地图上点选位置", ShadowToast.getTextOfLatestToast());
        assertTrue(!map.isFinishing());
    }
}

package com.valmefen.cloudpower.app.module.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.memo.AddSharerActivity;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.view.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps a person takes on the app's screens, shared by the tests of several modules. */
public class Steps {

    /** Logs in (after whoever was logged in logged out) and opens a module from the home screen. */
    public static <T extends Activity> T openModule(String user, String pwd, String entry, Class<T> module) {
        SPUtils.clear(RuntimeEnvironment.getApplication());
        Intent intent = LoginActivityTest.openEntry(LoginActivityTest.loginToHome(user, pwd), entry);
        T screen = Robolectric.buildActivity(module, intent).setup().visible().get();
        Host.idleUntil(() -> true);
        return screen;
    }

    /** Picks a date and time in the wheel dialog the view opens. */
    public static void pickTime(Activity form, int viewId, int year, int month, int day, int hour, int minute) {
        form.findViewById(viewId).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1990);
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(month - 1);
        ((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(day - 1);
        ((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hour);
        ((WheelView) dialog.findViewById(R.id.min)).setCurrentItem(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true);
    }

    /** Taps the wheel's entry with this text in the dialog on screen and confirms. */
    public static void pickWheel(String item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup entries = (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.wheel_view_wv)).getChildAt(0);
        for (int i = 0; i < entries.getChildCount(); i++) {
            if (((TextView) entries.getChildAt(i)).getText().toString().equals(item)) {
                entries.getChildAt(i).performClick();
            }
        }
        confirm();
    }

    /** Picks members by name in the member picker that the button opens. */
    public static void pickMembers(Activity form, int buttonId, String... names) {
        form.findViewById(buttonId).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        AddSharerActivity sharer = Robolectric.buildActivity(AddSharerActivity.class, pick).setup().visible().get();
        ListView list = sharer.findViewById(R.id.lv_addSharer);
        Host.idleUntil(() -> list.getAdapter() != null);
        for (String name : names) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((TextView) list.getChildAt(i).findViewById(R.id.tv_item_add)).getText().toString().equals(name)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                }
            }
        }
        sharer.findViewById(R.id.title_right_tv).performClick();
        shadowOf(form).receiveResult(pick, shadowOf(sharer).getResultCode(), shadowOf(sharer).getResultIntent());
    }

    /** The page a ViewPager shows now. */
    public static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the view and opens the screen it starts. */
    public static <T extends Activity> T open(Activity host, View tapped, Class<T> screen) {
        tapped.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, started).setup().visible().get();
        pause();
        return opened;
    }

    /** Lets the screen's replies come in, as a person looking at it would. */
    public static void pause() {
        long until = System.currentTimeMillis() + 300;
        Host.idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** Presses the positive button of the dialog on screen. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}

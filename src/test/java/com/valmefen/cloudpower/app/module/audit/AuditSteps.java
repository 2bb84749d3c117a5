package com.valmefen.cloudpower.app.module.audit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.audit.activity.AuditMainActivity;
import com.valmefen.cloudpower.app.module.common.LoginActivityTest;
import com.valmefen.cloudpower.app.module.memo.AddSharerActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.utils.SPUtils;
import com.valmefen.cloudpower.app.view.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the approval screens that the tests share. */
class AuditSteps {

    /** Logs in (after whoever was logged in logged out) and opens the approvals from the home screen. */
    static AuditMainActivity openApprovals(String user, String pwd) {
        SPUtils.clear(RuntimeEnvironment.getApplication());
        Intent entry = LoginActivityTest.openEntry(LoginActivityTest.loginToHome(user, pwd), "审批");
        AuditMainActivity main = Robolectric.buildActivity(AuditMainActivity.class, entry).setup().visible().get();
        Host.idleUntil(() -> true);
        return main;
    }

    /** Taps the form at this position of the first tab and opens it. */
    static <T extends Activity> T openForm(AuditMainActivity main, int position, Class<T> form) {
        GridView grid = main.findViewById(R.id.gv_pager_audit_process);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return Robolectric.buildActivity(form, shadowOf(main).getNextStartedActivity()).setup().visible().get();
    }

    /** Picks a date and time in the wheel dialog the view opens. */
    static void pickTime(Activity form, int viewId, int year, int month, int day, int hour, int minute) {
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

    /** Picks approvers by name in the member picker the form opens, in this order. */
    static void pickApprovers(Activity form, String... names) {
        form.findViewById(R.id.iv_audit_add).performClick();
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

    /** Chooses a tab and gives its list once the tab has shown its reply. */
    static ListView tab(AuditMainActivity main, int radioId) {
        main.findViewById(radioId).performClick();
        Host.idleUntil(() -> shownList(main) != null && shownList(main).getAdapter() != null);
        return shownList(main);
    }

    /** Chooses a list tab that has nothing to show and gives the hint it shows instead. */
    static String emptyTab(AuditMainActivity main, int radioId) {
        main.findViewById(radioId).performClick();
        Host.idleUntil(() -> shownPage(main) != null && shownPage(main).findViewById(R.id.tv_audit_novalue).getVisibility() == View.VISIBLE);
        return ((TextView) shownPage(main).findViewById(R.id.tv_audit_novalue)).getText().toString();
    }

    private static View shownPage(AuditMainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager_audit);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() && page.findViewById(R.id.lv_pager_audit) != null) {
                return page;
            }
        }
        return null;
    }

    private static ListView shownList(AuditMainActivity main) {
        View page = shownPage(main);
        return page == null ? null : ((PullToRefreshListView) page.findViewById(R.id.lv_pager_audit)).getRefreshableView();
    }

    /** The titles of a list's rows, between its pull header and footer. */
    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_item_audit_mine_title)).getText().toString());
        }
        return titles;
    }

    /** Taps a row (counting from 0 below the header) and opens the screen it starts. */
    static <T extends Activity> T openRow(Activity host, ListView list, int row, Class<T> screen) {
        list.performItemClick(null, row + 1, row + 1);
        Intent started = shadowOf(host).getNextStartedActivity();
        T detail = Robolectric.buildActivity(screen, started).setup().visible().get();
        pause();
        return detail;
    }

    /** Lets the screen's replies come in, as a person looking at it would. */
    static void pause() {
        long until = System.currentTimeMillis() + 300;
        Host.idleUntil(() -> System.currentTimeMillis() > until);
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> true);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps submit and waits until the form closes. */
    static void submit(Activity form) {
        form.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(form::isFinishing);
    }
}

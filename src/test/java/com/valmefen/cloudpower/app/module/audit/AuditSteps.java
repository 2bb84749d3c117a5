package com.valmefen.cloudpower.app.module.audit;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.audit.activity.AuditMainActivity;
import com.valmefen.cloudpower.app.module.common.Steps;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Steps of the approval screens that the tests share. */
class AuditSteps {

    static AuditMainActivity openApprovals(String user, String pwd) {
        return Steps.openModule(user, pwd, "审批", AuditMainActivity.class);
    }

    static void pickApprovers(Activity form, String... names) {
        Steps.pickMembers(form, R.id.iv_audit_add, names);
    }

    /** Taps the form at this position of the first tab and opens it. */
    static <T extends Activity> T openForm(AuditMainActivity main, int position, Class<T> form) {
        GridView grid = main.findViewById(R.id.gv_pager_audit_process);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return Robolectric.buildActivity(form, shadowOf(main).getNextStartedActivity()).setup().visible().get();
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
        View page = Steps.shownPage(main.findViewById(R.id.viewpager_audit));
        return page != null && page.findViewById(R.id.lv_pager_audit) != null ? page : null;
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
        Steps.pause();
        return detail;
    }

    /** Taps submit and waits until the form closes. */
    static void submit(Activity form) {
        form.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(form::isFinishing);
    }
}

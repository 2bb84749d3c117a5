/*
 * Drives the monitoring module under Robolectric against the stub server from Host, logged in as
 * the admin account. The desktop tab lists each monitored employee's latest screenshot, and a day
 * screen browses screenshots by hour. A settings screen changes the capture interval and the
 * monitored staff. The servers tab adds, views, edits and deletes servers and web apps. Lists are
 * read from their children on screen and joined as comma-separated text, so a wait can compare
 * them with an expected string. controller lets comeBack cycle the screen's lifecycle, and manage
 * keeps the settings request so its result can be returned.
 */
package com.valmefen.cloudpower.app.module.monitor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.contants.StringUrl;
import com.valmefen.cloudpower.app.module.common.LoginActivityTest;
import com.valmefen.cloudpower.app.module.monitor.activity.CloudMonitorSelectActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.HowToOpenActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.ImageLastestActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.ImageRecordDetailActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.MonitorListActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.MonitorMainActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.ServerAddActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.ServerInfoActivity;
import com.valmefen.cloudpower.app.module.monitor.activity.ServerInfoEditActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitorMainActivityTest {

    /**
     * The current year and month with day 02 appended. The tests use it as the date expected on
     * the stored screenshots.
     */
    private static final String DAY = YearMonth.now() + "-02";

    private StubServer server;
    /**
     * Set by openMonitor and reused by comeBack to drive the screen's lifecycle.
     */
    private ActivityController<MonitorMainActivity> controller;
    /** The monitor settings' start from the desktop tab, to answer it. */
    private ShadowActivity.IntentForResult manage;

    @Before
    public void setUp() {
        server = Host.start();
    }

    /** Logs in as the admin and opens monitoring from the home screen. */
    private MonitorMainActivity openMonitor() {
        // Clears the stored preferences before logging in.
        SPUtils.clear(RuntimeEnvironment.getApplication());
        Intent intent = LoginActivityTest.openEntry(LoginActivityTest.loginToHome("13800000001", "a1234567"), "监控");
        controller = Robolectric.buildActivity(MonitorMainActivity.class, intent).setup().visible();
        Host.idleUntil(() -> true);
        return controller.get();
    }

    /** The desktop tab's cards once they show these names, comma-separated. */
    private static ListView cards(MonitorMainActivity monitor, String names) {
        // Switches to the desktop tab, then waits until the rows on screen read exactly the given
        // names, in that order.
        monitor.findViewById(R.id.rb_monitor_images).performClick();
        ListView cards = ((PullToRefreshListView) monitor.findViewById(R.id.camera_listview)).getRefreshableView();
        Host.idleUntil(() -> rows(cards, R.id.tv_stuff_name).equals(names));
        return cards;
    }

    /** The root of the tab on screen. */
    private static View shownTab(MonitorMainActivity monitor) {
        ViewGroup tabs = monitor.findViewById(R.id.fl_monitor_content);
        // Returns the first visible child of the content frame, or null when none is visible.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (tabs.getChildAt(i).getVisibility() == View.VISIBLE) {
                return tabs.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of this view in the list's rows on screen, comma-separated. */
    private static String rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children that lack the view are skipped, so header rows add no empty entries. With
            // no matching rows the result is an empty string.
            if (list.getChildAt(i).findViewById(id) != null) {
                texts.add(text(list.getChildAt(i), id));
            }
        }
        return String.join(",", texts);
    }

    private static View row(ListView list, int id, String text) {
        View row = find(list, id, text);
        if (row == null) {
            // The failure message lists the texts that were found, so a missing row shows what the
            // list actually held.
            throw new AssertionError("no row " + text + " in " + rows(list, id));
        }
        return row;
    }

    /** The row on screen whose view has this text, or null. */
    private static View find(ListView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that are laid out are searched, so a row scrolled off screen is not
            // found.
            if (list.getChildAt(i).findViewById(id) != null && text(list.getChildAt(i), id).equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void latestScreenshotOfEachMonitoredEmployeeOpensFullScreen() {
        MonitorMainActivity monitor = openMonitor();
        View card = row(cards(monitor, "李娜"), R.id.tv_stuff_name, "李娜");
        assertEquals("研发部", text(card, R.id.tv_stuff_dep));
        assertEquals(DAY + " 14:30:00", text(card, R.id.tv_stuff_time));

        HowToOpenActivity help = open(monitor, card.findViewById(R.id.tv_howtoopen), HowToOpenActivity.class);
        // The help screen loads the openMonitor address into its web view.
        assertEquals(StringUrl.openMonitor, shadowOf((android.webkit.WebView) help.findViewById(R.id.wv_about)).getLastLoadedUrl());

        ImageLastestActivity full = open(monitor, card.findViewById(R.id.item_icon_area_iv), ImageLastestActivity.class);
        android.support.v4.view.ViewPager pager = full.findViewById(R.id.viewpager);
        Host.idleUntil(() -> pager.getAdapter() != null);
        // The full-screen pager holds two screenshots: the 14:30 one on page 0 and the 09:10 one
        // on page 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1430.png", text(full, R.id.tv_pic_name));
        pager.setCurrentItem(1);
        assertEquals("0910.png", text(full, R.id.tv_pic_name));
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(text(pager.getChildAt(i), R.id.tv_stuff_name) + " " + text(pager.getChildAt(i), R.id.tv_img_time));
        }
        // Every child page is checked with contains, so the test does not depend on which child
        // holds page 1.
        assertTrue(pages.contains("李娜 " + DAY + " 09:10:00"));
    }

    @Test
    public void daysScreenshotsAreBrowsedByHourAndDay() {
        MonitorMainActivity monitor = openMonitor();
        View card = row(cards(monitor, "李娜"), R.id.tv_stuff_name, "李娜");
        ImageRecordDetailActivity day = open(monitor, card.findViewById(R.id.camera_detail_btn), ImageRecordDetailActivity.class);
        // The day screen opens on the same day as the card's screenshot.
        assertEquals(DAY, text(day, R.id.tv_center_title));
        ListView hours = ((PullToRefreshListView) day.findViewById(R.id.image_listview)).getRefreshableView();
        // Hours 14 and 9 each hold one thumbnail, and hour 16 holds none, which gives an empty
        // string.
        assertEquals("14:30", thumbs(hours, 14));
        assertEquals("09:10", thumbs(hours, 9));
        assertEquals("", thumbs(hours, 16));

        day.findViewById(R.id.tv_center_title).performClick();
        PopupWindow days = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = days.getContentView().findViewById(R.id.pup_listview);
        // Tapping the title offers seven days in a popup. Choosing item 1 switches the title to
        // day 01 of the month.
        assertEquals(7, choices.getAdapter().getCount());
        choices.performItemClick(null, 1, 1);
        assertEquals(YearMonth.now() + "-01", text(day, R.id.tv_center_title));
        // The other day has a shot at hour 16 and none at hour 14.
        Host.idleUntil(() -> thumbs(hours, 16).equals("16:20"));
        assertEquals("", thumbs(hours, 14));

        GridView grid = cell(hours, 16);
        // The thumbnail is built from the grid's adapter and then clicked to open full screen.
        View thumb = grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_img);
        ImageLastestActivity full = open(day, thumb, ImageLastestActivity.class);
        assertEquals("1620.png", text(full, R.id.tv_pic_name));
    }

    /** Scrolls to the hour's row and gives the times under its thumbnails, comma-separated. */
    private static String thumbs(ListView hours, int hour) {
        GridView grid = cell(hours, hour);
        List<String> times = new ArrayList<>();
        // The loop guard turns a missing row or adapter into an empty string instead of an
        // exception.
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            times.add(text(grid.getAdapter().getView(i, null, grid), R.id.tv_img));
        }
        return String.join(",", times);
    }

    private static GridView cell(ListView hours, int hour) {
        if (hours.getAdapter() == null) {
            return null;
        }
        // Selects header count + hour, which assumes one row per hour starting at hour 0. For
        // example, with one header, hour 14 selects position 15.
        hours.setSelection(hours.getHeaderViewsCount() + hour);
        // Idling the main looper lets the list lay out after the selection, before its children
        // are searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = find(hours, R.id.tv_hour, String.valueOf(hour));
        // The row is matched by its hour text. The result is null when that row is not on screen.
        return row == null ? null : (GridView) row.findViewById(R.id.gv_imagelist);
    }

    /** Opens the monitor settings from the desktop tab. */
    private CloudMonitorSelectActivity settings(MonitorMainActivity monitor, String cards) {
        // Waits for the expected cards first, so the desktop tab is shown and loaded before its
        // title button is tapped.
        cards(monitor, cards);
        shownTab(monitor).findViewById(R.id.title_right_tv).performClick();
        // Stored in manage so a test can later hand the settings result back to the monitor
        // screen.
        manage = shadowOf(monitor).getNextStartedActivityForResult();
        return Robolectric.buildActivity(CloudMonitorSelectActivity.class, manage.intent).setup().visible().get();
    }

    @Test
    public void captureIntervalIsSetAndKept() {
        MonitorMainActivity monitor = openMonitor();
        CloudMonitorSelectActivity settings = settings(monitor, "李娜");
        // The interval starts at 10 minutes. Picking 30 sets company 1's timeInterval to 30, and a
        // reopened settings screen shows it.
        assertEquals("10分钟", text(settings, R.id.tv_monitor_interval_time));
        settings.findViewById(R.id.rl_set_monitor_interval_time).performClick();
        pickWheel("30分钟");
        Host.idleUntil(() -> "修改时间间隔成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30", server.store.find("companies", "id", "1").get("timeInterval").getAsString());

        CloudMonitorSelectActivity again = settings(monitor, "李娜");
        assertEquals("30分钟", text(again, R.id.tv_monitor_interval_time));
    }

    @Test
    public void monitoredStaffAreChosen() {
        MonitorMainActivity monitor = openMonitor();
        CloudMonitorSelectActivity settings = settings(monitor, "李娜");
        settings.findViewById(R.id.rl_bind_monitor_username).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(settings).getNextStartedActivityForResult();
        MonitorListActivity staff = Robolectric.buildActivity(MonitorListActivity.class, choose.intent).setup().visible().get();
        ListView list = staff.findViewById(R.id.lv_addSharer);
        // Waits until all three staff are listed. The currently monitored one is already ticked.
        Host.idleUntil(() -> rows(list, R.id.tv_item_add).equals("张伟,李娜,王强"));
        assertTrue(((android.widget.CheckBox) row(list, R.id.tv_item_add, "李娜").findViewById(R.id.cb_item_add)).isChecked());
        for (String name : new String[]{"张伟", "王强"}) {
            View member = row(list, R.id.tv_item_add, name);
            // indexOfChild gives the row's on-screen position, which is passed to performItemClick
            // to tick that member.
            list.performItemClick(member, list.indexOfChild(member), 0);
        }
        staff.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(staff::isFinishing);
        // After saving, company 1 has three monitored users, including user 102.
        assertEquals(3, server.store.all("inspectorUsers", "companyId", "1").size());
        assertTrue(server.store.find("inspectorUsers", "userId", "102") != null);

        // Results are passed back by hand: the staff screen's result goes to settings, which then
        // finishes, and the settings result goes to the monitor screen through manage.
        shadowOf(settings).receiveResult(choose.intent, shadowOf(staff).getResultCode(), shadowOf(staff).getResultIntent());
        assertTrue(settings.isFinishing());
        shadowOf(monitor).receiveResult(manage.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        ListView cards = cards(monitor, "张伟,李娜,王强");
        // Earlier starts are cleared so the null check below concerns only this tap.
        shadowOf(monitor).clearNextStartedActivities();
        row(cards, R.id.tv_stuff_name, "张伟").findViewById(R.id.item_icon_area_iv).performClick();
        // A card with no screenshot shows a toast and opens nothing.
        assertEquals("没有最新的截图", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(monitor).getNextStartedActivity());
    }

    /** The servers tab's rows once they show these names, comma-separated. */
    private static ListView servers(MonitorMainActivity monitor, String names) {
        ListView list = monitor.findViewById(R.id.lv_server_monitor);
        // Waits until the server rows read exactly these names, in order.
        Host.idleUntil(() -> rows(list, R.id.tv_server_name).equals(names));
        return list;
    }

    private static void add(MonitorMainActivity monitor, String name, String type, String address) {
        ServerAddActivity add = open(monitor, shownTab(monitor).findViewById(R.id.title_right_tv), ServerAddActivity.class);
        type(add, R.id.et_serveradd_name, name);
        // The type is chosen from a wheel after its field is tapped.
        add.findViewById(R.id.et_serveradd_servertype).performClick();
        pickWheel(type);
        type(add, R.id.et_serveradd_ip, address);
        add.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(add::isFinishing);
    }

    @Test
    public void serversAndWebAppsAreAddedWithTheirState() {
        MonitorMainActivity monitor = openMonitor();
        ListView list = servers(monitor, "旧邮件系统");
        // The stub starts with one web app, whose state shows as abnormal.
        assertEquals("异常", text(row(list, R.id.tv_server_name, "旧邮件系统"), R.id.tv_server_state));

        ServerAddActivity empty = open(monitor, shownTab(monitor).findViewById(R.id.title_right_tv), ServerAddActivity.class);
        type(empty, R.id.et_serveradd_name, "OA服务器");
        // With only the name filled in, saving shows the required-fields toast. The form stays
        // open and nothing is stored.
        empty.findViewById(R.id.title_right_tv).performClick();
        pause();
        assertEquals("前三项为必填信息", ShadowToast.getTextOfLatestToast());
        assertTrue(!empty.isFinishing());
        assertNull(server.store.find("inspectorApps", "name", "OA服务器"));

        add(monitor, "OA服务器", "服务器", "127.0.0.1");
        add(monitor, "门户", "WEB应用", StringUrl.baseUrl);
        // Both additions show up only once the monitor screen has gone through comeBack.
        comeBack(monitor, "旧邮件系统,OA服务器,门户");
        assertEquals("正常", text(row(list, R.id.tv_server_name, "OA服务器"), R.id.tv_server_state));
        assertEquals("正常", text(row(list, R.id.tv_server_name, "门户"), R.id.tv_server_state));
        // The icon depends on type and state. A normal web app and an abnormal one use different
        // drawables, and a plain server uses another.
        assertEquals(R.drawable.server_web, icon(row(list, R.id.tv_server_name, "门户")));
        assertEquals(R.drawable.server_web_wrong, icon(row(list, R.id.tv_server_name, "旧邮件系统")));
        assertEquals(R.drawable.server, icon(row(list, R.id.tv_server_name, "OA服务器")));
        JsonObject web = server.store.find("inspectorApps", "name", "门户");
        // The stored record keeps the chosen type and belongs to company 1.
        assertEquals("WEB应用", web.get("appType").getAsString());
        assertEquals("1", web.get("companyid").getAsString());
    }

    private static int icon(View row) {
        // getCreatedFromResId gives the drawable's resource id, so it can be compared with
        // R.drawable constants.
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.iv_server_type)).getDrawable()).getCreatedFromResId();
    }

    /** Comes back to the monitor screen from the one opened over it, and waits for these server rows. */
    private ListView comeBack(MonitorMainActivity monitor, String names) {
        // Cycles the screen from pause to resume, as when returning from another activity, so the
        // server rows are waited for afresh.
        controller.pause().stop().restart().resume();
        return servers(monitor, names);
    }

    @Test
    public void serversAreViewedEditedAndDeleted() {
        MonitorMainActivity monitor = openMonitor();
        add(monitor, "OA服务器", "服务器", "127.0.0.1");
        add(monitor, "备份服务器", "服务器", "127.0.0.1");
        ListView list = comeBack(monitor, "旧邮件系统,OA服务器,备份服务器");

        ServerInfoActivity info = open(monitor, row(list, R.id.tv_server_name, "旧邮件系统").findViewById(R.id.ll_serveritem_content), ServerInfoActivity.class);
        assertEquals("旧邮件系统", text(info, R.id.tv_serverinfo_name));
        assertEquals("WEB应用", text(info, R.id.tv_serverinfo_servertype));
        assertEquals("http://127.0.0.1:1/", text(info, R.id.tv_serverinfo_ip));
        // The web app's detail shows its stored address and an explanation section.
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_serverinfo_explain).getVisibility());

        info.findViewById(R.id.title_right_tv).performClick();
        // The edit screen is started for result, and its result is handed back below, after which
        // the info screen finishes.
        ShadowActivity.IntentForResult editing = shadowOf(info).getNextStartedActivityForResult();
        ServerInfoEditActivity edit = Robolectric.buildActivity(ServerInfoEditActivity.class, editing.intent).setup().visible().get();
        assertEquals("旧邮件系统", text(edit, R.id.et_serverinfo_name));
        type(edit, R.id.et_serverinfo_name, "邮件系统");
        edit.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(edit::isFinishing);
        shadowOf(info).receiveResult(editing.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertTrue(info.isFinishing());
        comeBack(monitor, "邮件系统,OA服务器,备份服务器");

        // Deleting from a row asks for confirmation. After confirming, both the row and the stored
        // record are gone.
        row(list, R.id.tv_server_name, "OA服务器").findViewById(R.id.tv_delete).performClick();
        confirm();
        Host.idleUntil(() -> rows(list, R.id.tv_server_name).equals("邮件系统,备份服务器"));
        assertNull(server.store.find("inspectorApps", "name", "OA服务器"));

        ServerInfoActivity backup = open(monitor, row(list, R.id.tv_server_name, "备份服务器").findViewById(R.id.ll_serveritem_content), ServerInfoActivity.class);
        backup.findViewById(R.id.title_right_tv).performClick();
        ServerInfoEditActivity deleting = Robolectric.buildActivity(ServerInfoEditActivity.class,
                shadowOf(backup).getNextStartedActivityForResult().intent).setup().visible().get();
        // Deleting from the edit screen also asks for confirmation, then finishes the editor and
        // removes the record.
        deleting.findViewById(R.id.btn_deleteServer).performClick();
        confirm();
        Host.idleUntil(deleting::isFinishing);
        assertNull(server.store.find("inspectorApps", "name", "备份服务器"));
        comeBack(monitor, "邮件系统");
    }
}

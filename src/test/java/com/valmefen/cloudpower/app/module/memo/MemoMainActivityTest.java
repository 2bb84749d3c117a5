/*
 * Drives the reminders module under Robolectric against the stub server that Host starts. One
 * account creates a reminder through the form, and other accounts view, confirm, edit or delete
 * it. Each tab is a page of a view pager, so list finds the page on screen and returns its
 * pull-to-refresh list. tab waits until that list's adapter holds the expected rows plus two extra
 * items, which row and titles skip. Assertions read both the screens and the tables in the stub
 * server's store.
 */
package com.valmefen.cloudpower.app.module.memo;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.firmset.view.SlipButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoMainActivityTest {

    /**
     * Kept from Host.start so the tests can read the server's stored tables.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private static MemoMainActivity openMemos(String user, String pwd) {
        return openModule(user, pwd, "云提醒", MemoMainActivity.class);
    }

    /** Chooses a tab and gives the rows of its list once its reply has come. */
    private static ListView tab(MemoMainActivity memos, int radioId, int rows) {
        memos.findViewById(radioId).performClick();
        // Waits for rows + 2 adapter items, so one reminder means 3. The null checks cover the
        // moment before a page or its adapter exists.
        Host.idleUntil(() -> list(memos) != null && list(memos).getAdapter() != null && list(memos).getAdapter().getCount() == rows + 2);
        return list(memos);
    }

    private static ListView list(MemoMainActivity memos) {
        View page = shownPage(memos.findViewById(R.id.view_page));
        // Gives null when no page is shown, so the wait in tab keeps polling instead of throwing.
        return page == null ? null : ((PullToRefreshListView) page.findViewById(R.id.lv_memo)).getRefreshableView();
    }

    private static View row(ListView list, int row) {
        // Builds the row view straight from the adapter at row + 1, skipping the leading extra
        // item, so the row does not have to be on screen.
        return list.getAdapter().getView(row + 1, null, list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Stops two short of the adapter count, so an adapter with 3 items yields one title.
        for (int i = 0; i < list.getAdapter().getCount() - 2; i++) {
            titles.add(text(row(list, i), R.id.tv_item_title));
        }
        return titles;
    }

    /** 张伟 creates a reminder shared with 李娜 and 王强, reminded 30 minutes before only. */
    private static void create(String title) {
        MemoMainActivity memos = openMemos("13800000001", "a1234567");
        CreateMemoActivity form = open(memos, memos.findViewById(R.id.title_right_add_memo), CreateMemoActivity.class);
        type(form, R.id.et_creatememo_title, title);
        type(form, R.id.et_creatememo_content, "三楼会议室");
        pickTime(form, R.id.inputDate, 2030, 6, 1, 14, 30);
        // After this tap the stored flags are shortFlag 0 and longFlag 1, as the first test
        // checks.
        form.findViewById(R.id.fivemin_remind).performClick();
        pickMembers(form, R.id.iv_memo_add, "李娜", "王强");
        form.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(form::isFinishing);
        assertTrue(form.isFinishing());
    }

    @Test
    public void createdReminderShowsUnderAllAndCreated() {
        create("周会");
        // The picked time is stored as a date-and-time string with zero seconds.
        assertEquals("2030-06-01 14:30:00", server.store.table("reminders").get(0).get("remindTime").getAsString());
        assertEquals(0, server.store.table("reminders").get(0).get("shortFlag").getAsInt());
        assertEquals(1, server.store.table("reminders").get(0).get("longFlag").getAsInt());
        MemoMainActivity memos = openMemos("13800000001", "a1234567");
        // The creator sees the new reminder under both the rb_1 and rb_2 tabs.
        assertEquals(Collections.singletonList("周会"), titles(tab(memos, R.id.rb_1, 1)));
        assertEquals(Collections.singletonList("周会"), titles(tab(memos, R.id.rb_2, 1)));
    }

    @Test
    public void sharerConfirmsAndTheCreatorSeesIt() {
        create("周会");
        MemoMainActivity memos = openMemos("13800000002", "b1234567");
        // A sharer sees the reminder under rb_3.
        ListView shared = tab(memos, R.id.rb_3, 1);
        assertEquals(Collections.singletonList("周会"), titles(shared));
        row(shared, 0).findViewById(R.id.iv_confire).performClick();
        Host.idleUntil(() -> "确认成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        // Confirming shows a toast, and the row's confirm button is then hidden. The second wait
        // allows for the row being rebuilt after the reply.
        Host.idleUntil(() -> row(shared, 0).findViewById(R.id.iv_confire).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(shared, 0).findViewById(R.id.iv_confire).getVisibility());

        MemoMainActivity creator = openMemos("13800000001", "a1234567");
        ListView all = tab(creator, R.id.rb_1, 1);
        MemoDetialActivity detail = open(creator, row(all, 0).findViewById(R.id.item_content), MemoDetialActivity.class);
        ViewGroup sharers = detail.findViewById(R.id.ll_detial_share);
        // The detail loads its sharers after it opens, hence the wait for both entries.
        Host.idleUntil(() -> sharers.getChildCount() == 2);
        List<Boolean> confirmed = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            confirmed.add(sharers.getChildAt(i).findViewById(R.id.iv_lebel).getVisibility() == View.VISIBLE);
        }
        // Only the first sharer, the account that confirmed, shows the confirmed label.
        assertEquals(Arrays.asList(true, false), confirmed);
        assertEquals("三楼会议室", text(detail, R.id.tv_disc_detial));
        // The reminder switch is shown on the detail screen but disabled there.
        assertFalse(((SlipButton) detail.findViewById(R.id.fivemin_remind_detail)).isEnabled());
    }

    @Test
    public void confirmingOneRowHidesItsOwnButton() throws InterruptedException {
        create("周会");
        create("周报");
        ListView all = tab(openMemos("13800000002", "b1234567"), R.id.rb_1, 2);
        // Reads laid-out children, where child 0 is the leading extra item. Child 1 is therefore
        // the first reminder and child 2 the second.
        View confirm = all.getChildAt(1).findViewById(R.id.iv_confire);
        confirm.performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // One task at a time, up to the confirm's reply, before the list is fetched again.
        for (int i = 0; i < 100 && !"确认成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            // When the looper is idle the reply is still on its way, so the test sleeps 50 ms. It
            // gives up after 100 passes.
            if (looper.isIdle()) {
                Thread.sleep(50);
            } else {
                looper.runOneTask();
            }
        }
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        // Checked before any refetch replaces the rows: the tapped button is hidden and the other
        // row's button still shows.
        assertEquals(View.GONE, confirm.getVisibility());
        assertEquals(View.VISIBLE, all.getChildAt(2).findViewById(R.id.iv_confire).getVisibility());
    }

    /** Opens the only reminder of the tab, taps 编辑 in its detail and types the title. */
    private static CreateMemoActivity edit(MemoMainActivity memos, int radioId, String title) {
        ListView list = tab(memos, radioId, 1);
        MemoDetialActivity detail = open(memos, row(list, 0).findViewById(R.id.item_content), MemoDetialActivity.class);
        // Waits until the detail shows its edit button before tapping it.
        Host.idleUntil(() -> detail.findViewById(R.id.title_right_tv).getVisibility() == View.VISIBLE);
        CreateMemoActivity form = open(detail, detail.findViewById(R.id.title_right_tv), CreateMemoActivity.class);
        type(form, R.id.et_creatememo_title, title);
        return form;
    }

    @Test
    public void editTextAndTime() {
        create("周会");
        CreateMemoActivity form = edit(openMemos("13800000001", "a1234567"), R.id.rb_1, "周会改期");
        pickTime(form, R.id.inputDate, 2030, 6, 2, 10, 0);
        form.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(form::isFinishing);
        // The edit changes the single stored reminder in place instead of adding a second one.
        assertEquals("周会改期", server.store.table("reminders").get(0).get("title").getAsString());
        assertEquals("2030-06-02 10:00:00", server.store.table("reminders").get(0).get("remindTime").getAsString());
        assertEquals(1, server.store.table("reminders").size());
    }

    @Test
    public void sharerEditsAndARefusedEditKeepsTheSharers() {
        create("周会");
        CreateMemoActivity refused = edit(openMemos("13800000002", "b1234567"), R.id.rb_3, "");
        refused.findViewById(R.id.title_right_tv).performClick();
        pause();
        // An empty title is refused, so the stored title is unchanged and both sharer links
        // remain.
        assertEquals("周会", server.store.table("reminders").get(0).get("title").getAsString());
        assertEquals(2, server.store.table("reminderUsers").size());

        // Typing a title on the same open form then saves, still with one reminder and two sharer
        // rows.
        type(refused, R.id.et_creatememo_title, "周会改期");
        refused.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(refused::isFinishing);
        assertEquals("周会改期", server.store.table("reminders").get(0).get("title").getAsString());
        assertEquals(1, server.store.table("reminders").size());
        assertEquals(2, server.store.table("reminderUsers").size());
    }

    @Test
    public void deleteBySwiping() {
        create("周会");
        MemoMainActivity memos = openMemos("13800000001", "a1234567");
        ListView created = tab(memos, R.id.rb_2, 1);
        // Child 1 is the only reminder row, because child 0 is the leading extra item.
        View row = created.getChildAt(1);
        View swipe = row.findViewById(R.id.swipLayout);
        long t = SystemClock.uptimeMillis();
        float y = swipe.getHeight() / 2f;
        // Drags left from x 300 to 100 at the layout's mid-height. This scrolls the swipe layout
        // open, giving a positive scrollX, and exposes the delete button.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y, 0));
        assertTrue(swipe.getScrollX() > 0);
        row.findViewById(R.id.tv_delete).performClick();
        Host.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting empties both the server's reminders table and the list.
        assertTrue(server.store.table("reminders").isEmpty());
        assertTrue(titles(created).isEmpty());
    }

    @Test
    public void reminderWithoutTitleIsRefused() {
        MemoMainActivity memos = openMemos("13800000001", "a1234567");
        CreateMemoActivity form = open(memos, memos.findViewById(R.id.title_right_add_memo), CreateMemoActivity.class);
        type(form, R.id.et_creatememo_content, "三楼会议室");
        // Without a title the save is refused with a toast, and the form stays open.
        form.findViewById(R.id.title_right_tv).performClick();
        assertEquals("请输入提醒标题！", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }
}

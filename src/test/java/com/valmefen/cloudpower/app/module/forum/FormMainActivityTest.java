/*
 * Robolectric tests of the forum module, each against the stub server from Host.start. The module
 * has three tabs in a pager: all topics, own topics and collected topics, each a pull-to-refresh
 * list. Every list adapter holds one extra row before the topics and one after them. This is why
 * tab waits for topics + 2, titles reads from 1 to count - 2, and openTopic and collected add 1 to
 * a topic index. The tests cover posting in boards, loading more topics by pulling up, replies,
 * collecting from the list and from the detail screen, and deleting as an admin.
 */
package com.valmefen.cloudpower.app.module.forum;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lingcloudpower.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FormMainActivityTest {

    /**
     * The stub server, used to add topics directly and to check the topics and collections tables.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private static FormMainActivity openForum(String user, String pwd) {
        // Signs in and opens the module titled 论坛, then runs the shared pause step before the
        // screen is used.
        FormMainActivity forum = openModule(user, pwd, "论坛", FormMainActivity.class);
        pause();
        return forum;
    }

    /** Posts a topic in the board of the popup's button, from the forum's add button. */
    private static void post(FormMainActivity forum, int boardButton, String title) {
        // The add button opens a popup whose content holds the board buttons. The latest popup
        // from the application shadow is read to reach them.
        forum.findViewById(R.id.title_right_add_memo).performClick();
        View boards = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        SendForumActivity send = open(forum, boards.findViewById(boardButton), SendForumActivity.class);
        type(send, R.id.et_send_forum_title, title);
        // The content is the title followed by 的内容.
        type(send, R.id.et_send_forum_content, title + "的内容");
        send.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(send::isFinishing);
    }

    /** Chooses a tab and gives its list once it shows this many topics. */
    private static ListView tab(FormMainActivity forum, int radioId, int topics) {
        // Tapping the radio button switches the pager page. The list belongs to whichever page is
        // shown, so the code waits until that page's list holds the topics plus the two extra
        // rows.
        forum.findViewById(radioId).performClick();
        Host.idleUntil(() -> list(forum) != null && list(forum).getAdapter() != null && list(forum).getAdapter().getCount() == topics + 2);
        return list(forum);
    }

    private static ListView list(FormMainActivity forum) {
        // Finds the pager's shown page and returns the inner ListView of whichever of the three
        // pull-to-refresh lists it contains. It returns null when no page is shown or none of the
        // ids match.
        View page = shownPage(forum.findViewById(R.id.view_page));
        for (int id : new int[]{R.id.lv_forum_all, R.id.lv_mine_forum, R.id.lv_guanzhu}) {
            if (page != null && page.findViewById(id) != null) {
                return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
            }
        }
        return null;
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Skips the first and last adapter rows, because they are not topics.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // The board label and the title are joined, for example "[讨论]年会节目".
            titles.add(text(row, R.id.tv_item_moudule) + text(row, R.id.tv_item_title));
        }
        return titles;
    }

    private static ForumDetialActivity openTopic(FormMainActivity forum, ListView list, int row) {
        // Adapter position row + 1 is used because of the leading extra row. No view is passed, so
        // the click comes from the adapter position alone.
        list.performItemClick(null, row + 1, row + 1);
        ForumDetialActivity detail = Robolectric.buildActivity(ForumDetialActivity.class, shadowOf(forum).getNextStartedActivity()).setup().visible().get();
        Host.idleUntil(() -> text(detail, R.id.tv_detial_item_title).length() > 0);
        return detail;
    }

    /** Leaves the topic with the title bar's back and hands the list what the topic screen answered. */
    private static void back(FormMainActivity forum, ForumDetialActivity detail) {
        detail.findViewById(R.id.ll_back).performClick();
        // The detail screen's result is handed back to the forum with receiveResult, so the list
        // can update from it.
        shadowOf(forum).receiveResult(new Intent(forum, ForumDetialActivity.class), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
    }

    /** Whether the row's star shows the topic as collected. */
    private static boolean collected(ListView list, int row) {
        ImageView star = list.getAdapter().getView(row + 1, null, list).findViewById(R.id.iv_item_collect);
        // Collected state is read from the resource the star's drawable was created from, compared
        // with R.drawable.yishoucang.
        return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.yishoucang;
    }

    /** Pulls the list up from its end and waits until the adapter holds this many rows. */
    private static void pullUp(ListView list, int rows) {
        // Touches go to the pull-to-refresh wrapper, the ListView's parent, because it handles the
        // pull gesture.
        View pull = (View) list.getParent();
        long t = SystemClock.uptimeMillis();
        // Press at y 400, then 15 moves from 380 up to 100 in steps of 20, stamped t+120 to t+400,
        // and release at 100 at t+500. That makes an upward drag of 300 pixels.
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 380; y >= 100; y -= 20) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 100, 0));
        Host.idleUntil(() -> list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void postInTwoBoardsAndSeeBothInAllAndMine() {
        // Board buttons 1 and 2 post under [建议] and [讨论]. The newer post comes first in both tabs.
        post(openForum("13800000002", "b1234567"), R.id.btn_moudule1, "食堂菜单");
        post(openForum("13800000002", "b1234567"), R.id.btn_moudule2, "年会节目");
        FormMainActivity forum = openForum("13800000002", "b1234567");
        assertEquals(Arrays.asList("[讨论]年会节目", "[建议]食堂菜单"), titles(tab(forum, R.id.rb_1, 2)));
        assertEquals(Arrays.asList("[讨论]年会节目", "[建议]食堂菜单"), titles(tab(forum, R.id.rb_2, 2)));
        // A different account, 13800000003, sees both topics in the all tab.
        assertEquals(2, titles(tab(openForum("13800000003", "b1234567"), R.id.rb_1, 2)).size());
    }

    /** A tall screen, so that the first ten topics reach the list's end and the list can be pulled up. */
    @Test
    @Config(qualifiers = "h1500dp")
    public void pullUpLoadsTheTopicsPastTheFirstTenAndTheyFollowTheTopic() {
        // One real post, then 20 copies of its record with new ids and titles 话题2 to 话题21, making
        // 21 topics. The list shows newest first, so topic index i holds 话题(21 - i).
        post(openForum("13800000001", "a1234567"), R.id.btn_moudule2, "话题1");
        for (int i = 2; i <= 21; i++) {
            JsonObject topic = server.store.table("topics").get(0).deepCopy();
            topic.addProperty("id", server.store.newId());
            topic.addProperty("title", "话题" + i);
            server.store.table("topics").add(topic);
        }
        FormMainActivity forum = openForum("13800000001", "a1234567");
        ListView mine = tab(forum, R.id.rb_2, 10);
        // The first page shows 10 topics. One pull-up loads the next 10, giving 20 topics plus 2
        // extra rows = 22.
        pullUp(mine, 22);
        // Index 19 holds 话题(21 - 19) = 话题2.
        assertEquals("[讨论]话题2", titles(mine).get(19));

        ListView all = tab(forum, R.id.rb_1, 10);
        pullUp(all, 22);
        // Index 10 holds 话题11, and opening index 12 below gives 话题9.
        assertEquals("[讨论]话题11", titles(all).get(10));
        ForumDetialActivity detail = openTopic(forum, all, 12);
        assertEquals("话题9", text(detail, R.id.tv_detial_item_title));
        detail.findViewById(R.id.title_right_tv).performClick();
        confirm();
        Host.idleUntil(detail::isFinishing);
        shadowOf(forum).receiveResult(new Intent(forum, ForumDetialActivity.class), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // With 话题9 deleted, the adapter shows 19 loaded topics plus 2 extra rows = 21.
        assertEquals(21, all.getCount());
    }

    @Test
    public void commentOnATopicThenCollectIt() {
        post(openForum("13800000002", "b1234567"), R.id.btn_moudule3, "打印机怎么连");
        FormMainActivity forum = openForum("13800000003", "b1234567");
        ListView all = tab(forum, R.id.rb_1, 1);
        ForumDetialActivity detail = openTopic(forum, all, 0);
        assertTrue(detail.findViewById(R.id.tv_detial_item_con).getGlobalVisibleRect(new Rect()));
        // Sending with an empty box must leave the button clickable and add no reply.
        detail.findViewById(R.id.btn_send_pinglun).performClick();
        assertTrue(detail.findViewById(R.id.btn_send_pinglun).isClickable());
        type(detail, R.id.et_detial_pinglun, "设置里添加网络打印机");
        detail.findViewById(R.id.btn_send_pinglun).performClick();
        ViewGroup replies = detail.findViewById(R.id.ll_pinglun);
        Host.idleUntil(() -> replies.getChildCount() == 1);
        assertEquals("设置里添加网络打印机", text(replies.getChildAt(0), R.id.tv_pinglun_con));
        // The reply is shown under 王强, the name of the signed-in account 13800000003.
        assertEquals("王强", text(replies.getChildAt(0), R.id.tv_pinglun_name));
        assertEquals("1", text(detail, R.id.tv_detial_item_pinglun));

        detail.findViewById(R.id.iv_detial_shoucang).performClick();
        Host.idleUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
        // Going back hands the detail screen's result to the list. After that, the list's star
        // shows the topic as collected.
        back(forum, detail);
        assertTrue(collected(all, 0));
    }

    @Test
    public void collectFromListAndDetailThenUncollect() {
        FormMainActivity forum = openForum("13800000002", "b1234567");
        post(forum, R.id.btn_moudule4, "读书分享");
        post(openForum("13800000002", "b1234567"), R.id.btn_moudule1, "空调温度");
        forum = openForum("13800000002", "b1234567");
        ListView all = tab(forum, R.id.rb_1, 2);
        // Adapter row 1 is topic 0, the newer 空调温度. Collecting from the list shows a toast without
        // the ！ that the detail screen's toast has.
        all.getAdapter().getView(1, null, all).findViewById(R.id.iv_item_collect).performClick();
        Host.idleUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Opening topic 0 and going back makes the list update from the detail screen's result
        // before the star is checked.
        back(forum, openTopic(forum, all, 0));
        assertTrue(collected(all, 0));
        ForumDetialActivity detail = openTopic(forum, all, 1);
        detail.findViewById(R.id.iv_detial_shoucang).performClick();
        Host.idleUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh forum screen's collected tab lists both topics, newest first.
        assertEquals(Arrays.asList("[建议]空调温度", "[分享]读书分享"), titles(tab(openForum("13800000002", "b1234567"), R.id.rb_3, 2)));

        forum = openForum("13800000002", "b1234567");
        detail = openTopic(forum, tab(forum, R.id.rb_3, 2), 0);
        detail.findViewById(R.id.iv_detial_shoucang).performClick();
        // Un-collecting from the detail screen removes one row from the collections table, leaving
        // only 读书分享.
        Host.idleUntil(() -> server.store.table("collections").size() == 1);
        assertEquals(Arrays.asList("[分享]读书分享"), titles(tab(openForum("13800000002", "b1234567"), R.id.rb_3, 1)));
    }

    @Test
    public void adminDeletesATopic() {
        post(openForum("13800000002", "b1234567"), R.id.btn_moudule2, "广告帖");
        // Account 13800000001 deletes a topic posted by another user, 13800000002.
        FormMainActivity forum = openForum("13800000001", "a1234567");
        ListView all = tab(forum, R.id.rb_1, 1);
        ForumDetialActivity detail = openTopic(forum, all, 0);
        detail.findViewById(R.id.title_right_tv).performClick();
        confirm();
        Host.idleUntil(detail::isFinishing);
        shadowOf(forum).receiveResult(new Intent(forum, ForumDetialActivity.class), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // Only the two extra rows remain once the deleted topic's result reaches the list.
        assertEquals(2, all.getAdapter().getCount());
        assertTrue(server.store.table("topics").isEmpty());
    }
}

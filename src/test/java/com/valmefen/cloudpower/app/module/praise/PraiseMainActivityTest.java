/*
 * Drives the praise module through its own screens against the stub server started before each
 * test. openPraise logs in, opens the module and returns once the shown page's board has an
 * adapter. board, rows, openColleague, give and sortBy then act on that screen as a user would.
 * rows turns each board row into "name praise/criticism" text, so the tests compare plain strings.
 * Changes made in one screen are checked by opening the module again, sometimes under a second
 * account, so the tests depend on the stub server's data from earlier steps.
 */
package com.valmefen.cloudpower.app.module.praise;

import android.view.View;
import android.widget.ListView;

import com.lingcloudpower.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PraiseMainActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private static PraiseMainActivity openPraise(String user, String pwd) {
        // The module is picked by its label on the home screen, and openModule returns the
        // activity built from it.
        PraiseMainActivity praise = openModule(user, pwd, "点赞", PraiseMainActivity.class);
        // Both checks are needed: board is null until ViewPager shows a page, and the list has no
        // adapter until the staff data has arrived.
        Host.idleUntil(() -> board(praise) != null && board(praise).getAdapter() != null);
        return praise;
    }

    /** The board of the page shown now. */
    private static ListView board(PraiseMainActivity praise) {
        View page = shownPage(praise.findViewById(R.id.view_page));
        // Null while no page is shown, which lets the wait conditions above poll this method
        // safely.
        return page == null ? null : page.findViewById(R.id.lv_praise);
    }

    /** Each row as name, praise count and criticism count. */
    private static List<String> rows(ListView board) {
        List<String> rows = new ArrayList<>();
        // Passing a null convertView makes the adapter build a new row for each position, so every
        // entry is read even if the ListView has not laid it out.
        for (int i = 0; i < board.getAdapter().getCount(); i++) {
            View row = board.getAdapter().getView(i, null, board);
            // For example, a colleague with two praises and one criticism reads "李娜 2/1".
            rows.add(text(row, R.id.tv_praise_name) + " " + text(row, R.id.tv_praise_zan_count) + "/" + text(row, R.id.tv_praise_cai_count));
        }
        return rows;
    }

    private static PraiseDetialActivity openColleague(PraiseMainActivity praise, String name) {
        ListView board = board(praise);
        int row = 0;
        // The trailing space demands a whole-name match, so "李" does not match "李娜 0/0". If no row
        // matches, get throws IndexOutOfBoundsException and the test fails there.
        while (!rows(board).get(row).startsWith(name + " ")) {
            row++;
        }
        // The click is sent with the row's position and id, and the activity it starts is taken
        // from the shadow below.
        board.performItemClick(board.getChildAt(row), row, row);
        // The detail screen is built from the intent the board click started, so it gets whatever
        // extras the board passed.
        PraiseDetialActivity detail = Robolectric.buildActivity(PraiseDetialActivity.class, shadowOf(praise).getNextStartedActivity()).setup().visible().get();
        pause();
        return detail;
    }

    /** Praises (icon iv_detial_praise_zan) or criticises (iv_detial_praise_cai) with a comment. */
    private static void give(PraiseDetialActivity detail, int icon, String comment) {
        // The icon is clicked before typing, so the comment is sent as either a praise or a
        // criticism.
        detail.findViewById(icon).performClick();
        type(detail, R.id.et_detial_pinglun, comment);
        detail.findViewById(R.id.btn_send_pinglun).performClick();
        // Waits until the comment box is cleared, which is the only sign the test uses that the
        // send went through.
        Host.idleUntil(() -> text(detail, R.id.et_detial_pinglun).isEmpty());
        pause();
    }

    private static void sortBy(PraiseMainActivity praise, int choice) {
        View page = shownPage(praise.findViewById(R.id.view_page));
        page.findViewById(R.id.ll_mail_center).performClick();
        // Clicking the sort header opens a popup, and choice is a position in its list.
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pup_listview);
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        pause();
    }

    @Test
    public void weeklyAndMonthlyBoardsListTheStaff() {
        PraiseMainActivity praise = openPraise("13800000001", "a1234567");
        assertEquals(3, board(praise).getAdapter().getCount());
        // rb_2 switches from the weekly board to the monthly one. The wait repeats because the
        // shown page, and so the board, changes.
        praise.findViewById(R.id.rb_2).performClick();
        Host.idleUntil(() -> board(praise) != null && board(praise).getAdapter() != null);
        assertEquals(3, board(praise).getAdapter().getCount());
    }

    @Test
    public void praiseAndCriticiseAColleagueWithComments() {
        PraiseMainActivity praise = openPraise("13800000001", "a1234567");
        PraiseDetialActivity detail = openColleague(praise, "李娜");
        give(detail, R.id.iv_detial_praise_zan, "项目按时上线");
        // After one praise the count reads "1", and the new comment is at position 0 of the
        // comment list.
        assertEquals("1", text(detail, R.id.tv_detial_praise_zan_count));
        ListView comments = detail.findViewById(R.id.lv_detial_praise);
        assertEquals("项目按时上线", text(comments.getAdapter().getView(0, null, comments), R.id.tv_comment));
        give(detail, R.id.iv_detial_praise_cai, "周报迟交");
        assertEquals("1", text(detail, R.id.tv_detial_praise_cai_count));
        // The criticism's comment now sits at position 0 above the praise's, so the newest comment
        // comes first.
        assertEquals("周报迟交", text(comments.getAdapter().getView(0, null, comments), R.id.tv_comment));
        give(detail, R.id.iv_detial_praise_zan, "文档齐全");
        assertEquals("2", text(detail, R.id.tv_detial_praise_zan_count));

        // A second account sees the same totals: two praises and one criticism give "李娜 2/1".
        assertEquals("李娜 2/1", rows(board(openPraise("13800000003", "b1234567"))).get(0));
    }

    @Test
    public void sortByPraiseByCriticismAndByBoth() {
        PraiseMainActivity praise = openPraise("13800000001", "a1234567");
        give(openColleague(praise, "李娜"), R.id.iv_detial_praise_zan, "好");
        // The module is reopened before each give, so every colleague is chosen from a freshly
        // loaded board.
        give(openColleague(openPraise("13800000001", "a1234567"), "李娜"), R.id.iv_detial_praise_zan, "很好");
        give(openColleague(openPraise("13800000001", "a1234567"), "王强"), R.id.iv_detial_praise_cai, "迟到");

        praise = openPraise("13800000001", "a1234567");
        sortBy(praise, 0);
        // After the three gives the data is 李娜 2/0, 王强 0/1 and 张伟 0/0. Sorting by praise puts 2
        // first and the criticised colleague last.
        assertEquals(Arrays.asList("李娜 2/0", "张伟 0/0", "王强 0/1"), rows(board(praise)));
        sortBy(praise, 1);
        // Sorting by criticism puts 王强, the only colleague with a criticism, first.
        assertEquals("王强 0/1", rows(board(praise)).get(0));
        sortBy(praise, 2);
        // The combined sort gives the same order as choice 0 for this data.
        assertEquals(Arrays.asList("李娜 2/0", "张伟 0/0", "王强 0/1"), rows(board(praise)));
    }

    @Test
    public void searchByNameAndPinyinAndOpenTheOneFound() {
        PraiseMainActivity praise = openPraise("13800000001", "a1234567");
        View page = shownPage(praise.findViewById(R.id.view_page));
        type(praise, R.id.et_search, "李");
        assertEquals(Collections.singletonList("李娜 0/0"), rows(board(praise)));
        // "wangq" is a pinyin prefix of 王强, so the search matches by pinyin as well as by
        // characters.
        type(praise, R.id.et_search, "wangq");
        assertEquals(Collections.singletonList("王强 0/0"), rows(board(praise)));
        ListView found = board(praise);
        found.performItemClick(found.getChildAt(0), 0, 0);
        // The row found by search starts the detail screen with the matching user in the "USER"
        // extra.
        assertEquals("王强", ((com.valmefen.cloudpower.app.bean.PraiseBean.User) shadowOf(praise).getNextStartedActivity().getSerializableExtra("USER")).name);
        type(praise, R.id.et_search, "xyz");
        assertEquals(0, board(praise).getAdapter().getCount());
        // The clear icon stays visible while the box holds text, even when nothing matches.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_sou_del).getVisibility());
    }
}

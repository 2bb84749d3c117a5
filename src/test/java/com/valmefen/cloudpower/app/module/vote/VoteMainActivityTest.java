package com.valmefen.cloudpower.app.module.vote;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lingcloudpower.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
public class VoteMainActivityTest {

    /**
     * Host keeps one server for all tests and, on every start after the first, resets its store to
     * the seed data, so each test's tables hold the seed plus only what that test wrote.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private static VoteMainActivity openVotes(String user, String pwd) {
        return openModule(user, pwd, "投票", VoteMainActivity.class);
    }

    /** 张伟 creates a vote for 李娜 and 王强 through the form and its preview, ending in 2030. */
    private static void createVote(String title, boolean single, String... options) {
        VoteMainActivity votes = openVotes("13800000001", "a1234567");
        CreateVoteActivity form = open(votes, votes.findViewById(R.id.title_right_add_memo), CreateVoteActivity.class);
        type(form, R.id.et_vote_theme, title);
        // The loop counts from 2, so it clicks once per option past the second: three options give
        // one click and two give none. The fill loop below expects a row at every index of
        // options.
        for (int i = 2; i < options.length; i++) {
            form.findViewById(R.id.tv_vote_add_option).performClick();
        }
        ViewGroup rows = form.findViewById(R.id.ll_vote_options);
        for (int i = 0; i < options.length; i++) {
            ((TextView) rows.getChildAt(i).findViewById(R.id.et_vote_option)).setText(options[i]);
        }
        // This choice shows up twice later: the preview shows 否 for single and 是 for multiple, and
        // the stored choice field is 1 for single.
        form.findViewById(single ? R.id.rb_vote_single : R.id.rb_vote_multi).performClick();
        // The deadline of 2030-01-15 18:00 lies in the future, so every vote created here stays
        // open for voting.
        pickTime(form, R.id.tv_vote_deadline, 2030, 1, 15, 18, 0);
        pickMembers(form, R.id.iv_vote_add_member, "李娜", "王强");
        PreViewVoteActivity preview = open(form, form.findViewById(R.id.title_right_tv), PreViewVoteActivity.class);
        assertEquals(single ? "否" : "是", text(preview, R.id.tv_is_more_select));
        preview.findViewById(R.id.title_right_tv).performClick();
        // Submitting posts to the server, and the preview finishes only after the reply, so
        // waiting for that makes its next intent readable.
        Host.idleUntil(preview::isFinishing);
        // Robolectric does not start the next activity by itself, so the intent the preview sent
        // is built into a real CreateVoteActivity. That activity must finish at once and pass on
        // to VoteMainActivity.
        Intent back = shadowOf(preview).getNextStartedActivity();
        CreateVoteActivity returned = Robolectric.buildActivity(CreateVoteActivity.class, back).setup().get();
        assertTrue(returned.isFinishing());
        assertEquals(VoteMainActivity.class.getName(), shadowOf(returned).getNextStartedActivity().getComponent().getClassName());
    }

    /** Chooses a tab and gives its list once it shows this many votes. */
    private static ListView tab(VoteMainActivity votes, int radioId, int rows) {
        votes.findViewById(radioId).performClick();
        // The adapter counts two positions besides the votes, the first and the last, which titles
        // skips; for rows = 2 the wait ends at a count of 4. Waiting for the exact count also lets
        // the tab's load finish before the list is read.
        Host.idleUntil(() -> list(votes) != null && list(votes).getAdapter() != null && list(votes).getAdapter().getCount() == rows + 2);
        return list(votes);
    }

    private static ListView list(VoteMainActivity votes) {
        // Gives null when no page is shown yet or the page has no lv_vote, so the condition in tab
        // stays false and keeps waiting instead of throwing.
        View page = shownPage(votes.findViewById(R.id.view_page));
        return page == null || page.findViewById(R.id.lv_vote) == null ? null
                : ((PullToRefreshListView) page.findViewById(R.id.lv_vote)).getRefreshableView();
    }

    /** The list's row of the vote with this title, as the list shows it now. */
    private static View row(ListView list, String title) {
        // Only the list's attached child views are scanned, so a vote that is not laid out is not
        // found. Children without a tv_item_theme view are skipped by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_item_theme) != null && text(row, R.id.tv_item_theme).equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Runs from 1 to count - 2, leaving out the first and last positions counted in tab.
        // getView with no recycled view builds each row afresh, so votes that are not on screen
        // are read too, unlike row.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.tv_item_theme));
        }
        return titles;
    }

    /** The option rows' vote counts, as shown. */
    private static List<String> counts(View row) {
        // The children of ll_add_vote come in the vote's option order, so index i holds the count
        // of option i.
        LinearLayout options = row.findViewById(R.id.ll_add_vote);
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            counts.add(text(options.getChildAt(i), R.id.tv_vote_num));
        }
        return counts;
    }

    /**
     * option is the zero-based child index in ll_add_vote. The tests pass R.id.rb for a
     * single-choice vote and R.id.cb for a multiple-choice one.
     */
    private static void tapOption(View row, int option, int buttonId) {
        ((LinearLayout) row.findViewById(R.id.ll_add_vote)).getChildAt(option).findViewById(buttonId).performClick();
    }

    @Test
    public void createSingleAndMultipleChoiceVotesAndSeeThemInAllAndMine() {
        createVote("团建地点", true, "郊外", "市区");
        createVote("午餐", false, "面", "饭", "饺子");
        VoteMainActivity votes = openVotes("13800000001", "a1234567");
        // Both the all tab and the mine tab list the newest vote first: 午餐, created second, comes
        // ahead of 团建地点.
        assertEquals(Arrays.asList("午餐", "团建地点"), titles(tab(votes, R.id.rb_1, 2)));
        assertEquals(Arrays.asList("午餐", "团建地点"), titles(tab(votes, R.id.rb_2, 2)));
        // The votes table keeps creation order, and choice is 1 for the single-choice vote and 0
        // for the multiple-choice one.
        assertEquals(1, server.store.table("votes").get(0).get("choice").getAsInt());
        assertEquals(0, server.store.table("votes").get(1).get("choice").getAsInt());
    }

    @Test
    public void voteInEachAndSeeTheCountsAndNoSecondVote() {
        createVote("团建地点", true, "郊外", "市区");
        createVote("午餐", false, "面", "饭", "饺子");
        VoteMainActivity votes = openVotes("13800000002", "b1234567");
        ListView all = tab(votes, R.id.rb_1, 2);
        View single = row(all, "团建地点");
        tapOption(single, 1, R.id.rb);
        single.findViewById(R.id.btn_iwanttovote).performClick();
        // Each chosen option adds one ballots row. The single vote adds one, and the two boxes
        // ticked below bring the total to 3.
        Host.idleUntil(() -> server.store.table("ballots").size() == 1);
        View multi = row(all, "午餐");
        tapOption(multi, 0, R.id.cb);
        tapOption(multi, 2, R.id.cb);
        multi.findViewById(R.id.btn_iwanttovote).performClick();
        Host.idleUntil(() -> server.store.table("ballots").size() == 3);

        // A newly opened screen reloads the counts from the server: 市区 has the single ballot, and
        // 面 and 饺子 have one each.
        ListView again = tab(openVotes("13800000002", "b1234567"), R.id.rb_1, 2);
        assertEquals(Arrays.asList("0票", "1票"), counts(row(again, "团建地点")));
        assertEquals(Arrays.asList("1票", "0票", "1票"), counts(row(again, "午餐")));
        // rl_contantbtnvote is hidden once this account has voted, so no second ballot can be
        // cast.
        assertEquals(View.GONE, row(again, "团建地点").findViewById(R.id.rl_contantbtnvote).getVisibility());
        assertEquals(View.GONE, row(again, "午餐").findViewById(R.id.rl_contantbtnvote).getVisibility());
    }

    @Test
    public void commentOnAVoteAndSeeTheCountOnReturn() {
        createVote("团建地点", true, "郊外", "市区");
        VoteMainActivity votes = openVotes("13800000003", "b1234567");
        ListView all = tab(votes, R.id.rb_1, 1);
        // Tapping the row's linearLayout opens the detail screen; the theme text filling in marks
        // the end of its load.
        VotePinLunActivity detail = open(votes, row(all, "团建地点").findViewById(R.id.linearLayout), VotePinLunActivity.class);
        Host.idleUntil(() -> text(detail, R.id.tv_item_theme).length() > 0);
        type(detail, R.id.et_detial_pinglun, "去郊外吧");
        detail.findViewById(R.id.btn_send_pinglun).performClick();
        Host.idleUntil(() -> "1".equals(text(detail, R.id.tv_item_pinglun_num)));
        detail.findViewById(R.id.ll_back).performClick();
        // Robolectric does not hand a finished activity's result back by itself, so the detail's
        // result code and intent are delivered to VoteMainActivity here, together with the intent
        // it started for a result.
        shadowOf(votes).receiveResult(shadowOf(votes).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The list kept in all is reused, so this checks that the returned result refreshes the
        // comment count on the existing screen.
        Host.idleUntil(() -> "1".equals(text(row(all, "团建地点"), R.id.tv_item_pinglun_num)));
        assertEquals("1", text(row(all, "团建地点"), R.id.tv_item_pinglun_num));
        // The stored comment names the commenter by the seeded user name of account 13800000003.
        assertEquals("王强", server.store.table("voteComments").get(0).get("userName").getAsString());
    }

    @Test
    public void changeTheDeadlineToThePastEndsTheVote() {
        createVote("团建地点", true, "郊外", "市区");
        VoteMainActivity votes = openVotes("13800000001", "a1234567");
        ListView mine = tab(votes, R.id.rb_2, 1);
        ReviseVoteActivity revise = open(votes, row(mine, "团建地点").findViewById(R.id.iv_editvote1), ReviseVoteActivity.class);
        Host.idleUntil(() -> text(revise, R.id.tv_vote_theme).length() > 0);
        // pickTime counts months from 1, as the stored 2020-03-01 shows. The new deadline lies in
        // the past, which ends the vote.
        pickTime(revise, R.id.rl_revise_deadtime, 2020, 3, 1, 12, 0);
        revise.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(revise::isFinishing);
        assertEquals("2020-03-01 12:00:00", server.store.table("votes").get(0).get("deadlineTime").getAsString());

        // Another account sees the ended vote marked 已过期 and gets no vote button.
        View row = row(tab(openVotes("13800000002", "b1234567"), R.id.rb_1, 1), "团建地点");
        assertEquals("已过期", text(row, R.id.tv_item_time));
        assertEquals(View.GONE, row.findViewById(R.id.rl_contantbtnvote).getVisibility());
    }

    @Test
    public void deleteAVote() {
        createVote("团建地点", true, "郊外", "市区");
        createVote("午餐", false, "面", "饭");
        VoteMainActivity votes = openVotes("13800000001", "a1234567");
        ListView mine = tab(votes, R.id.rb_2, 2);
        ReviseVoteActivity revise = open(votes, row(mine, "团建地点").findViewById(R.id.iv_editvote1), ReviseVoteActivity.class);
        revise.findViewById(R.id.btn_delvote).performClick();
        // confirm answers the dialog that the delete button opens; nothing is deleted without it.
        confirm();
        Host.idleUntil(revise::isFinishing);
        assertEquals("删除投票成功！", ShadowToast.getTextOfLatestToast());
        // Handing the revise screen's result back reloads the mine list, which leaves only 午餐; the
        // store loses the deleted row as well.
        shadowOf(votes).receiveResult(shadowOf(votes).getNextStartedActivityForResult().intent, shadowOf(revise).getResultCode(), shadowOf(revise).getResultIntent());
        assertEquals(Arrays.asList("午餐"), titles(mine));
        assertEquals(1, server.store.table("votes").size());
    }
}

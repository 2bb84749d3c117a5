/*
 * Robolectric tests of the leave-approval flow against a stub server: a requester files a leave
 * with two approvers, each approver agrees or refuses from the to-do tab, and the outcome shows in
 * the requester's own tab, in the done tab and in the stored rows. fileLeave and approve are the
 * shared steps; the other tests cover trips, overtime, withdrawal and the form's checks on times
 * and approvers.
 */
package com.valmefen.cloudpower.app.module.audit;

import android.widget.ListView;
import android.widget.TextView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.audit.activity.AuditDoneDetailOneActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditHandleDetailOneActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditMainActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditMineDetailOneActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProChuChaiActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProJiaBanActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProQingjiaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.audit.AuditSteps.*;
import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuditMainActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Each test works against the server that Host.start returns, and the assertions read its
        // tables.
        server = Host.start();
    }


    /** 王强 asks for leave from 张伟 and then 李娜. */
    private static void fileLeave(String reason) {
        // The leave is always filed from the same requester account, to the same two approvers in
        // the same order.
        AuditMainActivity main = openApprovals("13800000003", "b1234567");
        AuditProQingjiaActivity form = openForm(main, 0, AuditProQingjiaActivity.class);
        pickTime(form, R.id.tv_audit_starttime, 2026, 12, 21, 9, 0);
        pickTime(form, R.id.tv_audit_endtime, 2026, 12, 22, 18, 0);
        // A start at 9:00 and an end at 18:00 the next day fills in 1.5 days.
        assertEquals("1.5", text(form, R.id.et_audit_numofdays));
        type(form, R.id.et_audit_reason, reason);
        pickApprovers(form, "张伟", "李娜");
        submit(form);
        assertEquals("添加申请成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Pass null to agree; any other opinion refuses, with that text as the reason.
     */
    private static void approve(String user, String pwd, String opinionForRefusal) {
        AuditMainActivity main = openApprovals(user, pwd);
        ListView toDo = tab(main, R.id.rb_audit_bottom_daiban);
        // Each approver expects exactly one pending leave when called, so the calls must follow
        // the approval order.
        assertEquals(Collections.singletonList("王强的请假"), titles(toDo));
        AuditHandleDetailOneActivity handle = openRow(main, toDo, 0, AuditHandleDetailOneActivity.class);
        assertEquals("家中有事", text(handle, R.id.tv_audit_handle_reason_content));
        if (opinionForRefusal == null) {
            handle.findViewById(R.id.btn_audit_handle_agree).performClick();
        } else {
            // Refusing opens a dialog, and the opinion goes into its reason field before the
            // dialog is confirmed.
            handle.findViewById(R.id.btn_audit_handle_refuse).performClick();
            ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_audit_reason)).setText(opinionForRefusal);
        }
        confirm();
        // The result arrives only after the request completes, so the toast is waited for.
        Host.idleUntil(() -> "审批成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveRequestPassesTwoApproversAndShowsInMineAndDone() {
        fileLeave("家中有事");
        ListView mine = tab(openApprovals("13800000003", "b1234567"), R.id.rb_audit_bottom_mine);
        assertEquals(Collections.singletonList("王强的请假"), titles(mine));

        approve("13800000001", "a1234567", null);
        approve("13800000002", "b1234567", null);
        // After both approvals the stored status reads 14, while a refusal leaves 13 in the next
        // test.
        assertEquals(14, server.store.table("applys").get(0).get("status").getAsInt());

        AuditMainActivity main = openApprovals("13800000001", "a1234567");
        ListView done = tab(main, R.id.rb_audit_bottom_done);
        assertEquals(Collections.singletonList("王强的请假"), titles(done));
        AuditDoneDetailOneActivity detail = openRow(main, done, 0, AuditDoneDetailOneActivity.class);
        ListView chain = detail.findViewById(R.id.lv_audit_done_detail);
        Host.idleUntil(() -> chain.getAdapter() != null && chain.getAdapter().getCount() == 2);
        // The done detail lists the approval chain in order, with the first approver on top.
        assertEquals("张伟", ((TextView) chain.getAdapter().getView(0, null, chain).findViewById(R.id.tv_audit_detail_item_name)).getText().toString());
        assertEquals("李娜", ((TextView) chain.getAdapter().getView(1, null, chain).findViewById(R.id.tv_audit_detail_item_name)).getText().toString());
    }

    @Test
    public void refusalEndsTheChainWithTheReasonShownToTheRequester() {
        fileLeave("家中有事");
        approve("13800000001", "a1234567", "年底工作忙");
        assertEquals(13, server.store.table("applys").get(0).get("status").getAsInt());

        AuditMainActivity main = openApprovals("13800000003", "b1234567");
        ListView mine = tab(main, R.id.rb_audit_bottom_mine);
        AuditMineDetailOneActivity detail = openRow(main, mine, 0, AuditMineDetailOneActivity.class);
        assertEquals("初审未通过", text(detail, R.id.tv_audit_detail_state));
        ListView chain = detail.findViewById(R.id.lv_audit_detail);
        Host.idleUntil(() -> chain.getAdapter() != null && chain.getAdapter().getCount() == 2);
        assertEquals("年底工作忙", ((TextView) chain.getAdapter().getView(0, null, chain).findViewById(R.id.tv_audit_detail_item_content)).getText().toString());
        // The second approver never acted, so the time on that row is empty.
        assertEquals("", ((TextView) chain.getAdapter().getView(1, null, chain).findViewById(R.id.tv_audit_detail_item_time)).getText().toString());

        // After a refusal nothing reaches the second approver's to-do tab.
        assertEquals("您没有待办的申请记录！", emptyTab(openApprovals("13800000002", "b1234567"), R.id.rb_audit_bottom_daiban));
    }

    @Test
    public void withdrawAPendingRequest() {
        fileLeave("家中有事");
        AuditMainActivity main = openApprovals("13800000003", "b1234567");
        ListView mine = tab(main, R.id.rb_audit_bottom_mine);
        AuditMineDetailOneActivity detail = openRow(main, mine, 0, AuditMineDetailOneActivity.class);
        detail.findViewById(R.id.tv_audit_detail_delete).performClick();
        confirm();
        // Deleting finishes the detail screen once the server has answered.
        Host.idleUntil(detail::isFinishing);
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // Withdrawal keeps the stored row but sets its flag to 0.
        assertEquals(0, server.store.table("applys").get(0).get("flag").getAsInt());
    }

    @Test
    public void tripAndOvertimeRequestsAreFiled() {
        AuditMainActivity main = openApprovals("13800000003", "b1234567");
        AuditProChuChaiActivity trip = openForm(main, 1, AuditProChuChaiActivity.class);
        pickTime(trip, R.id.tv_audit_starttime, 2026, 12, 23, 8, 0);
        pickTime(trip, R.id.tv_audit_endtime, 2026, 12, 25, 20, 0);
        type(trip, R.id.et_audit_reason, "上海客户");
        pickApprovers(trip, "张伟");
        submit(trip);
        AuditProJiaBanActivity overtime = openForm(main, 2, AuditProJiaBanActivity.class);
        pickTime(overtime, R.id.tv_audit_starttime, 2026, 12, 26, 9, 0);
        pickTime(overtime, R.id.tv_audit_endtime, 2026, 12, 26, 21, 0);
        pickApprovers(overtime, "张伟", "李娜");
        submit(overtime);
        // Newest first: the overtime request, filed second, is listed above the trip.
        assertEquals(Arrays.asList("王强的加班", "王强的出差"), titles(tab(openApprovals("13800000003", "b1234567"), R.id.rb_audit_bottom_mine)));
    }

    @Test
    public void formRefusesEndBeforeStartAndMissingApprover() {
        AuditMainActivity main = openApprovals("13800000003", "b1234567");
        AuditProQingjiaActivity form = openForm(main, 0, AuditProQingjiaActivity.class);
        // Picking the end before any start has been chosen only shows this toast.
        form.findViewById(R.id.tv_audit_endtime).performClick();
        assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
        pickTime(form, R.id.tv_audit_starttime, 2026, 12, 21, 9, 0);
        pickTime(form, R.id.tv_audit_endtime, 2026, 12, 22, 18, 0);
        form.findViewById(R.id.title_right_tv).performClick();
        // The times are set but no approver is chosen, so submitting stops here.
        assertEquals("信息未填完整！", ShadowToast.getTextOfLatestToast());

        pickApprovers(form, "张伟");
        pickTime(form, R.id.tv_audit_endtime, 2026, 12, 20, 18, 0);
        form.findViewById(R.id.title_right_tv).performClick();
        assertEquals("结束时间不能比开始时间小！", ShadowToast.getTextOfLatestToast());
        // Lets pending work run before checking that nothing was sent.
        Host.idleUntil(() -> true);
        assertFalse(form.isFinishing());
        assertTrue(server.store.table("applys").isEmpty());

        // A start at 9:00 on the day before the new end restores a valid span, which again gives
        // 1.5 days.
        pickTime(form, R.id.tv_audit_starttime, 2026, 12, 19, 9, 0);
        assertEquals("1.5", text(form, R.id.et_audit_numofdays));
        submit(form);
        // The begin date is stored in the form "yyyy-MM-dd HH:mm".
        assertEquals("2026-12-19 09:00", server.store.table("applys").get(0).get("beginDate").getAsString());
    }
}

/*
 * Drives the organisation-structure module end to end under Robolectric, against a stub server
 * that is started again before each test. The tests check the department and staff tree, its
 * search, the contact buttons on a staff row, and the add, edit and delete flows for departments,
 * staff and extra phone numbers. Helper methods find rows in the tree's inner ListView by their
 * visible text and tap them. They then build the screen that was started from the intent
 * Robolectric recorded, and for pickers they pass the picker's result back to the form that asked
 * for it. Each flow checks the toast shown and the record left in the server's store, then reopens
 * the module to see the tree reflect the change.
 */
package com.valmefen.cloudpower.app.module.orgamana;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.mailbox.MailLoginActivity;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.module.orgamana.activity.AddDepartActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.AddEduBacActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.AddPersonActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.AddPositionActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.AddSexActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.DepartInfoActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.DepartInfoEditActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.DepartManaActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.ManagerStarsActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.OrgaManaMainActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.StuffInfoActivity;
import com.valmefen.cloudpower.app.module.orgamana.activity.StuffInfoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrgaManaMainActivityTest {

    /**
     * Reassigned in setUp before every test; its store is read to confirm what the app wrote or
     * deleted.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private static OrgaManaMainActivity openOrg(String user, String pwd) {
        // The adapter is filled only after the load, so the wait requires more than one row before
        // returning; reading rows earlier would see an empty or partial tree.
        OrgaManaMainActivity org = openModule(user, pwd, "组织架构", OrgaManaMainActivity.class);
        Host.idleUntil(() -> list(org).getAdapter() != null && list(org).getAdapter().getCount() > 1);
        return org;
    }

    private static ListView list(OrgaManaMainActivity org) {
        // The layout holds a pull-to-refresh wrapper, while rows, positions and item clicks belong
        // to the ListView inside it, so every helper goes through this method.
        return ((PullToRefreshListView) org.findViewById(R.id.lv_orga_mana)).getRefreshableView();
    }

    /** The texts of the tree's rows: departments as shown, staff by name. */
    private static String rows(OrgaManaMainActivity org) {
        ListView list = list(org);
        // Robolectric does not lay out list children by itself; populateItems turns the adapter's
        // views into children so getChildCount and getChildAt can see them.
        shadowOf(list).populateItems();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View dept = row.findViewById(R.id.tv_orgamana_department);
            View staff = row.findViewById(R.id.tv_orgamana_stuffname);
            if (dept != null || staff != null) {
                // The department id is tried first, then the staff name, and rows with neither
                // view are skipped; the first text gets no leading comma, so three rows give
                // "a,b,c".
                sb.append(sb.length() == 0 ? "" : ",").append(text(row, dept != null ? R.id.tv_orgamana_department : R.id.tv_orgamana_stuffname));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the first row whose department or staff text ends with the label; matching the end
     * lets "测试组" find a nested department that is shown as "研发部-测试组".
     */
    private static View row(OrgaManaMainActivity org, String label) {
        ListView list = list(org);
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.tv_orgamana_department, R.id.tv_orgamana_stuffname}) {
                if (row.findViewById(id) != null && text(row, id).endsWith(label)) {
                    return row;
                }
            }
        }
        // The error lists every row text so a failing lookup shows what the tree actually held.
        throw new AssertionError("no row " + label + " in " + rows(org));
    }

    /** Taps a row of the tree and opens the screen it starts. */
    private static <T extends Activity> T openRow(OrgaManaMainActivity org, String label, Class<T> screen) {
        ListView list = list(org);
        View row = row(org, label);
        // performItemClick needs the row's adapter position so the activity's item listener gets
        // the same index a real tap would pass.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, position);
        // Robolectric only records the started intent; building the target from that intent with
        // setup and visible runs its lifecycle with the extras the tree put in.
        T opened = Robolectric.buildActivity(screen, shadowOf(org).getNextStartedActivity()).setup().visible().get();
        pause();
        return opened;
    }

    /** Opens the picker the row starts, makes the choice there and hands its answer back. */
    private static <T extends Activity> void choose(Activity form, int rowId, Class<T> picker, Consumer<? super T> choice) {
        // rowId is the view on the form that starts the picker; the picker's intent must be taken
        // before anything else starts an activity.
        form.findViewById(rowId).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        T screen = Robolectric.buildActivity(picker, pick).setup().visible().get();
        choice.accept(screen);
        // The form sees the choice only when the picker's result code and intent are delivered
        // here, so the choice lambda must make the picker set its result first.
        shadowOf(form).receiveResult(pick, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Picks the entry with this text in a list picker. */
    private static Consumer<Activity> item(String label) {
        // Works for every picker built on the lv_departmana list; the department, sex and
        // education pickers are all driven through it.
        return screen -> {
            ListView list = screen.findViewById(R.id.lv_departmana);
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Matched by text ending, so the first entry ending with the label is clicked and
                // later matches are ignored.
                if (text(list.getChildAt(i), R.id.tv_departmana_departname).endsWith(label)) {
                    list.performItemClick(list.getChildAt(i), i, i);
                    return;
                }
            }
            throw new AssertionError("no entry " + label);
        };
    }

    private static <T extends Activity> T addFromMenu(OrgaManaMainActivity org, int item, Class<T> screen) {
        // The add button opens a popup window rather than a screen, so the item is clicked inside
        // the latest popup Robolectric tracked; item1 leads to adding a department and item2 to
        // adding a person.
        org.findViewById(R.id.title_right_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        T opened = Robolectric.buildActivity(screen, shadowOf(org).getNextStartedActivity()).setup().visible().get();
        pause();
        return opened;
    }

    private JsonObject dept(String name) {
        // The tests treat a null result as proof that no department has this name, which is how
        // renames and deletes are checked.
        return server.store.find("depts", "name", name);
    }

    @Test
    public void theTreeListsDepartmentsWithTheirStaffAndIsSearchable() {
        OrgaManaMainActivity org = openOrg("13800000001", "a1234567");
        // Rows follow tree order, with each department followed by its own staff.
        assertEquals("总经办,张伟,研发部,李娜,王强", rows(org));
        // A Latin-letter query narrows the tree to the one matching staff row, while a
        // department-name query leaves only that department, without its staff.
        type(org, R.id.etSearch, "wangq");
        assertEquals("王强", rows(org));
        type(org, R.id.etSearch, "研发");
        assertEquals("研发部", rows(org));
    }

    @Test
    public void aStaffRowCallsMailsAndChats() {
        OrgaManaMainActivity org = openOrg("13800000001", "a1234567");
        View lina = row(org, "李娜");
        lina.findViewById(R.id.contact_iv_callfhone).performClick();
        Intent call = shadowOf(org).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent carries the staff member's number as a tel: URI.
        assertEquals("tel:13800000002", call.getDataString());
        lina.findViewById(R.id.contact_iv_sendmail).performClick();
        assertEquals(MailLoginActivity.class.getName(), shadowOf(org).getNextStartedActivity().getComponent().getClassName());
        // The chat button is only clicked; no started screen is asserted for it.
        lina.findViewById(R.id.contact_iv_showweichat).performClick();
    }

    @Test
    public void aDepartmentIsAddedRenamedAndDeletedOnlyWhenEmpty() {
        OrgaManaMainActivity org = openOrg("13800000001", "a1234567");
        AddDepartActivity add = addFromMenu(org, R.id.ll_orgamana_pup_item1, AddDepartActivity.class);
        type(add, R.id.et_add_depart_inputdepname, "测试组");
        choose(add, R.id.iv_add_depart_switch_dep, DepartManaActivity.class, item("研发部"));
        add.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(add::isFinishing);
        assertEquals("添加部门成功", ShadowToast.getTextOfLatestToast());
        // The department chosen in the picker becomes the parent, so the new record's pid must
        // equal that department's id.
        assertEquals(dept("研发部").get("id"), dept("测试组").get("pid"));

        // Reopening reloads the tree from the server, and the nested department is shown with its
        // parent's name as a prefix.
        org = openOrg("13800000001", "a1234567");
        assertEquals("总经办,张伟,研发部,李娜,王强,研发部-测试组", rows(org));
        DepartInfoActivity info = openRow(org, "测试组", DepartInfoActivity.class);
        assertEquals("测试组", text(info, R.id.tv_depart_info_depname));
        DepartInfoEditActivity edit = open(info, info.findViewById(R.id.title_right_tv), DepartInfoEditActivity.class);
        type(edit, R.id.et_depart_info_edit_depname, "质量组");
        choose(edit, R.id.iv_depart_info_edit_switch_dep, DepartManaActivity.class, item("总经办"));
        edit.findViewById(R.id.title_right_tv).performClick();
        // Saving a department edit goes through a confirmation before it is sent.
        confirm();
        Host.idleUntil(edit::isFinishing);
        assertEquals("已更改该部门信息！", ShadowToast.getTextOfLatestToast());
        // After the rename the old name must no longer resolve, and the new name hangs under the
        // newly chosen parent.
        assertNull(dept("测试组"));
        assertEquals(dept("总经办").get("id"), dept("质量组").get("pid"));

        org = openOrg("13800000001", "a1234567");
        DepartInfoActivity research = openRow(org, "研发部", DepartInfoActivity.class);
        edit = open(research, research.findViewById(R.id.title_right_tv), DepartInfoEditActivity.class);
        edit.findViewById(R.id.btn_depart_info_remove_depart).performClick();
        // The department still has staff, so removal is refused with a toast alone, and no
        // confirmation is answered.
        assertEquals("该部门下还有员工，请先移除该部门下的员工，再移除部门！", ShadowToast.getTextOfLatestToast());

        // Reuses the tree opened above without reopening; that tree already contains the renamed
        // department.
        DepartInfoActivity quality = openRow(org, "质量组", DepartInfoActivity.class);
        edit = open(quality, quality.findViewById(R.id.title_right_tv), DepartInfoEditActivity.class);
        edit.findViewById(R.id.btn_depart_info_remove_depart).performClick();
        confirm();
        Host.idleUntil(edit::isFinishing);
        assertEquals("已删除该部门！", ShadowToast.getTextOfLatestToast());
        assertNull(dept("质量组"));
    }

    @Test
    public void aStaffMemberIsAddedEditedAndRemoved() {
        OrgaManaMainActivity org = openOrg("13800000001", "a1234567");
        AddPersonActivity add = addFromMenu(org, R.id.ll_orgamana_pup_item2, AddPersonActivity.class);
        type(add, R.id.et_add_person_intput_name, "赵敏");
        type(add, R.id.et_add_person_input_phone, "13800000009");
        type(add, R.id.et_add_person_input_mail, "zhaomin@example.com");
        choose(add, R.id.rl_addperson_depart, DepartManaActivity.class, item("研发部"));
        // The position picker needs a row tap and then its title button to return a result, while
        // the star picker returns on a single tap.
        choose(add, R.id.rl_addperson_position, AddPositionActivity.class, s -> {
            s.findViewById(R.id.rl_departmana_manager).performClick();
            s.findViewById(R.id.title_right_tv).performClick();
        });
        choose(add, R.id.rl_addporson_posistar, ManagerStarsActivity.class, s -> s.findViewById(R.id.position_star3).performClick());
        choose(add, R.id.rl_addperson_sex, AddSexActivity.class, item("男"));
        choose(add, R.id.rl_addperson_stu, AddEduBacActivity.class, item("本科"));
        add.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(add::isFinishing);
        assertEquals("添加人员成功!", ShadowToast.getTextOfLatestToast());
        JsonObject zhao = server.store.find("users", "useUserName", "赵敏");
        assertEquals("男", zhao.get("gender").getAsString());
        // Choosing the third star is stored as pstLevel "3"; the later edit with the fifth star
        // gives "5".
        assertEquals("3", zhao.get("pstLevel").getAsString());
        assertEquals("部门经理", zhao.get("position").getAsString());

        org = openOrg("13800000001", "a1234567");
        StuffInfoActivity info = openRow(org, "赵敏", StuffInfoActivity.class);
        assertEquals("研发部", text(info, R.id.tv_staff_info_depart));
        StuffInfoEditActivity edit = open(info, info.findViewById(R.id.title_right_tv), StuffInfoEditActivity.class);
        choose(edit, R.id.rl_staff_info_positionstar, ManagerStarsActivity.class, s -> s.findViewById(R.id.position_star5).performClick());
        type(edit, R.id.et_staff_info_college, "示例大学");
        edit.findViewById(R.id.title_right_tv).performClick();
        confirm();
        Host.idleUntil(edit::isFinishing);
        assertEquals("5", zhao.get("pstLevel").getAsString());
        assertEquals("示例大学", zhao.get("graduateschool").getAsString());

        // Opens a second edit screen from the same info screen after the first edit has finished.
        edit = open(info, info.findViewById(R.id.title_right_tv), StuffInfoEditActivity.class);
        edit.findViewById(R.id.btn_staff_info_remove_from_depart).performClick();
        confirm();
        Host.idleUntil(edit::isFinishing);
        // Removing the member from the department deletes the user record from the store entirely.
        assertNull(server.store.find("users", "useUserName", "赵敏"));
    }

    @Test
    public void ownExtraPhoneIsAddedAndRemoved() {
        // Logs in as the member whose own row is edited.
        OrgaManaMainActivity org = openOrg("13800000002", "b1234567");
        StuffInfoActivity info = openRow(org, "李娜", StuffInfoActivity.class);
        StuffInfoEditActivity edit = open(info, info.findViewById(R.id.title_right_tv), StuffInfoEditActivity.class);
        edit.findViewById(R.id.iv_addnewphone).performClick();
        LinearLayout phones = edit.findViewById(R.id.ll_addnewphone);
        ((EditText) phones.getChildAt(phones.getChildCount() - 1).findViewById(R.id.et_staff_info_phone)).setText("13900000005");
        edit.findViewById(R.id.title_right_tv).performClick();
        // The first save's dialog is dismissed with its negative button; the second save is
        // confirmed, and the typed number must still be sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        edit.findViewById(R.id.title_right_tv).performClick();
        confirm();
        Host.idleUntil(edit::isFinishing);
        // Passing the edit's result back lets the info screen refresh its extra-phone list without
        // being reopened.
        shadowOf(info).receiveResult(new Intent(info, StuffInfoEditActivity.class), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        LinearLayout shown = info.findViewById(R.id.ll_extraphone);
        assertEquals(1, shown.getChildCount());
        assertEquals("13900000005", text(shown.getChildAt(0), R.id.et_extraphone_firmsetitem));
        // The store's address record with belongId "101" carries the new number in partakeId.
        assertEquals("13900000005", server.store.find("addresses", "belongId", "101").get("partakeId").getAsString());

        org = openOrg("13800000002", "b1234567");
        info = openRow(org, "李娜", StuffInfoActivity.class);
        assertEquals("13900000005", text(((LinearLayout) info.findViewById(R.id.ll_extraphone)).getChildAt(0), R.id.et_extraphone_firmsetitem));
        edit = open(info, info.findViewById(R.id.title_right_tv), StuffInfoEditActivity.class);
        phones = edit.findViewById(R.id.ll_addnewphone);
        // Deleting a phone row takes effect on the server without saving, as the check after the
        // pause shows.
        phones.getChildAt(0).findViewById(R.id.iv_del).performClick();
        pause();
        assertNull(server.store.find("addresses", "belongId", "101"));
    }
}

/*
 * Checks the attendance record screens: the month calendar, a day's sign card, department
 * statistics and the admin's list of exceptions. openRecords logs in, opens the module's entry
 * intent and builds SignHistoryActivity from it. Calendar cells are found by the Date tag on each
 * grid child and read by their ColorDrawable colour, and the expected colours are the adapter's
 * COLOR_EXCEPTION and COLOR_NORMAL constants. Tests that mark a record normal check the result in
 * the stub server's "signs" store as well as on screen.
 */
package com.valmefen.cloudpower.app.module.sign;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.common.LoginActivityTest;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;
import com.valmefen.cloudpower.app.module.sign.activity.ExcDetailCalendarActivity;
import com.valmefen.cloudpower.app.module.sign.activity.ExcDetailCardActivity;
import com.valmefen.cloudpower.app.module.sign.activity.SignHistoryActivity;
import com.valmefen.cloudpower.app.module.sign.adapter.CalendarGridViewAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;
import java.util.Calendar;
import java.util.Date;

import host.Host;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignHistoryActivityTest {

    /**
     * Taken once, when the class loads, and used by every test to find cells of the current month.
     */
    private static final YearMonth THIS_MONTH = YearMonth.now();
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private static SignHistoryActivity openRecords(String user, String pwd) {
        // The module is picked by its label from the home screen that loginToHome returns.
        Intent entry = LoginActivityTest.openEntry(LoginActivityTest.loginToHome(user, pwd), "考勤");
        SignHistoryActivity records = Robolectric.buildActivity(SignHistoryActivity.class, entry).setup().visible().get();
        Host.idleUntil(() -> false);
        return records;
    }

    private static GridView shownMonth(SignHistoryActivity records) {
        // The first child of calendar_main is a ViewFlipper, and its current view is the month
        // grid now shown.
        return (GridView) ((ViewFlipper) ((ViewGroup) records.findViewById(R.id.calendar_main)).getChildAt(0)).getCurrentView();
    }

    /** The grid's cell of a day of the given month, or null while the grid shows another. */
    private static View cell(ViewGroup grid, YearMonth month, int day) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            Calendar c = Calendar.getInstance();
            // Every child of the grid must carry a Date tag. Another tag type throws
            // ClassCastException.
            c.setTime((Date) grid.getChildAt(i).getTag());
            // Calendar.MONTH counts from 0 and YearMonth from 1, hence the +1. For March, Calendar
            // gives 2, and 2 + 1 equals getMonthValue() 3.
            if (c.get(Calendar.YEAR) == month.getYear() && c.get(Calendar.MONTH) + 1 == month.getMonthValue()
                    && c.get(Calendar.DAY_OF_MONTH) == day) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    private static int color(View cell) {
        // Returns 0 both for a missing cell and for a cell without a colour background, so 0 means
        // "not marked" in the asserts.
        return cell != null && cell.getBackground() instanceof ColorDrawable ? ((ColorDrawable) cell.getBackground()).getColor() : 0;
    }

    private static ListView list(SignHistoryActivity records, int id) {
        // Both lists sit inside PullToRefreshListView, and the adapter and rows belong to its
        // inner ListView.
        return ((PullToRefreshListView) records.findViewById(id)).getRefreshableView();
    }

    @Test
    public void monthCalendarMarksDaysAndArrowsChangeMonth() {
        SignHistoryActivity records = openRecords("13800000002", "b1234567");
        GridView grid = shownMonth(records);
        // Days 1 and 3 of this month are exceptions in the stub data, day 2 is normal and day 4
        // has no mark.
        assertEquals(CalendarGridViewAdapter.COLOR_EXCEPTION, color(cell(grid, THIS_MONTH, 1)));
        assertEquals(CalendarGridViewAdapter.COLOR_NORMAL, color(cell(grid, THIS_MONTH, 2)));
        assertEquals(CalendarGridViewAdapter.COLOR_EXCEPTION, color(cell(grid, THIS_MONTH, 3)));
        assertEquals(0, color(cell(grid, THIS_MONTH, 4)));

        records.findViewById(R.id.left_img).performClick();
        YearMonth last = THIS_MONTH.minusMonths(1);
        // The previous month's colours arrive after the flip, so the wait lasts until day 10 is
        // coloured, not just until the cell exists.
        Host.idleUntil(() -> color(cell(shownMonth(records), last, 10)) != 0);
        // The header shows the month in YearMonth.toString form, year-month with a two-digit
        // month.
        assertEquals(last.toString(), ((TextView) records.findViewById(R.id.day_message)).getText().toString());
        assertEquals(CalendarGridViewAdapter.COLOR_EXCEPTION, color(cell(shownMonth(records), last, 10)));
        assertEquals(CalendarGridViewAdapter.COLOR_NORMAL, color(cell(shownMonth(records), last, 11)));

        records.findViewById(R.id.right_img).performClick();
        // Two clicks are needed to reach next month. The first returns to this month, and the wait
        // makes sure that page is shown before the second click.
        Host.idleUntil(() -> cell(shownMonth(records), THIS_MONTH, 15) != null);
        records.findViewById(R.id.right_img).performClick();
        YearMonth next = THIS_MONTH.plusMonths(1);
        Host.idleUntil(() -> cell(shownMonth(records), next, 15) != null);
        assertEquals(next.toString(), ((TextView) records.findViewById(R.id.day_message)).getText().toString());
        assertNotNull(cell(shownMonth(records), next, 15));

        ViewGroup calendar = records.findViewById(R.id.calendar_main);
        int children = calendar.getChildCount();
        records.findViewById(R.id.today_btn).performClick();
        // Pressing today must not add views to calendar_main. The child count is taken before the
        // click and compared after it.
        assertEquals(children, calendar.getChildCount());
        Host.idleUntil(() -> cell(shownMonth(records), THIS_MONTH, 15) != null);
        assertNotNull(cell(shownMonth(records), THIS_MONTH, 15));
    }

    @Test
    public void tappingADayOpensItsRecord() {
        SignHistoryActivity records = openRecords("13800000002", "b1234567");
        GridView grid = shownMonth(records);
        View day = cell(grid, THIS_MONTH, 3);
        long now = SystemClock.uptimeMillis();
        // getLeft and getTop are relative to the grid, so x and y are the centre of the day cell
        // in the grid's own coordinates, which is what dispatchTouchEvent expects.
        float x = day.getLeft() + day.getWidth() / 2f;
        float y = day.getTop() + day.getHeight() / 2f;
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, so the grid sees a tap on that
        // cell, not a scroll.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));

        Intent detail = shadowOf(records).getNextStartedActivity();
        ExcDetailCardActivity card = Robolectric.buildActivity(ExcDetailCardActivity.class, detail).setup().get();
        assertEquals("09:41:15", ((TextView) card.findViewById(R.id.tv_sign_record_item_qiandaotime)).getText().toString());
        assertEquals("海淀区苏州街", ((TextView) card.findViewById(R.id.tv_sign_record_item_qiandaoplace)).getText().toString());
        // This account sees no set-normal button on its own record. The admin account in the next
        // tests does see it.
        assertEquals(View.GONE, card.findViewById(R.id.btn_setNormal).getVisibility());
    }

    @Test
    public void departmentStatisticsDrillDownToAnEmployeeAndMarkNormal() {
        SignHistoryActivity records = openRecords("13800000001", "a1234567");
        ListView depts = list(records, R.id.lv_sign_record_departcheck);
        assertEquals(2, depts.getAdapter().getCount());
        assertEquals("研发部", ((TextView) depts.getAdapter().getView(1, null, depts).findViewById(R.id.tv_item_name_sign_record_depcheck)).getText().toString());
        // Department rows are read at position 1. The second department's late count is shown as
        // "3天".
        assertEquals("3天", ((TextView) depts.getAdapter().getView(1, null, depts).findViewById(R.id.tv_item_latetimes_sign_record_depcheck)).getText().toString());

        // A null view is enough here: the click goes by position 1, and it replaces the
        // departments with that department's employees.
        depts.performItemClick(null, 1, 1);
        // The wait checks the first name as well as the count, because the list already had two
        // rows before the drill-down.
        Host.idleUntil(() -> depts.getAdapter().getCount() == 2
                && "李娜".equals(((TextView) depts.getAdapter().getView(0, null, depts).findViewById(R.id.tv_item_name_sign_record_depcheck)).getText().toString()));
        assertEquals("2天", ((TextView) depts.getAdapter().getView(0, null, depts).findViewById(R.id.tv_item_latetimes_sign_record_depcheck)).getText().toString());

        depts.performItemClick(null, 0, 0);
        Intent employee = shadowOf(records).getNextStartedActivity();
        // Clicking an employee starts that employee's exception calendar, not a card.
        assertEquals(ExcDetailCalendarActivity.class.getName(), employee.getComponent().getClassName());
        ExcDetailCalendarActivity calendar = Robolectric.buildActivity(ExcDetailCalendarActivity.class, employee).setup().visible().get();
        // This calendar keeps its grid as the first child of ll_exc_calendar. It has no flipper,
        // so shownMonth does not apply.
        GridView grid = (GridView) ((ViewGroup) calendar.findViewById(R.id.ll_exc_calendar)).getChildAt(0);
        Host.idleUntil(() -> grid.getChildCount() > 0);
        View first = cell(grid, THIS_MONTH, 1);
        assertEquals(CalendarGridViewAdapter.COLOR_EXCEPTION, color(first));

        // The click uses the cell's index among the grid's children as its position.
        grid.performItemClick(first, grid.indexOfChild(first), 0);
        ExcDetailCardActivity card = Robolectric.buildActivity(ExcDetailCardActivity.class,
                shadowOf(calendar).getNextStartedActivity()).setup().get();
        assertEquals("李娜", ((TextView) card.findViewById(R.id.tv_sign_record_item_name)).getText().toString());
        View setNormal = card.findViewById(R.id.btn_setNormal);
        assertEquals(View.VISIBLE, setNormal.getVisibility());
        setNormal.performClick();
        Host.idleUntil(() -> setNormal.getVisibility() == View.GONE);
        // Marking normal must set errorFlag to 1 on sign record 5003 in the stub store, and the
        // button must be hidden on screen.
        assertEquals(1, server.store.find("signs", "id", "5003").get("errorFlag").getAsInt());
    }

    @Test
    public void myExceptionsListAndAdminMarksOneNormal() {
        SignHistoryActivity records = openRecords("13800000001", "a1234567");
        records.findViewById(R.id.rb_sign_record_bottom_myexception).performClick();
        ListView exceptions = list(records, R.id.lv_sign_record_myexception);
        // The list is filled after the tab switch, so the wait lasts until more than header and
        // footer are there.
        Host.idleUntil(() -> exceptions.getAdapter() != null && exceptions.getAdapter().getCount() > 2);
        // header, one exception, footer
        assertEquals(3, exceptions.getAdapter().getCount());
        // Position 1 skips the header, so it is the only exception row.
        View row = exceptions.getAdapter().getView(1, null, exceptions);
        assertEquals("09:12:33", ((TextView) row.findViewById(R.id.tv_sign_record_item_qiandaotime)).getText().toString());

        row.findViewById(R.id.btn_setNormal).performClick();
        // After the record is set normal the list drops back to 2 entries, header and footer
        // alone, and sign record 5002 is flagged in the store.
        Host.idleUntil(() -> exceptions.getAdapter().getCount() == 2);
        assertEquals(2, exceptions.getAdapter().getCount());
        assertEquals(1, server.store.find("signs", "id", "5002").get("errorFlag").getAsInt());
    }
}

/*
 * Robolectric tests of the contacts module, each run against a fresh host started in setUp.
 * openContacts signs in, opens the contacts list and waits until its rows exist. openPerson needs
 * those rows: it taps a name and builds the detail screen from the intent that the tap recorded.
 * The tests check the sorted list and the search filter, the call, SMS and mail intents of a
 * contact, and adding and deleting extra phones and emails on the editable entry.
 */
package com.valmefen.cloudpower.app.module.contact;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.bean.SortModel;
import com.valmefen.cloudpower.app.module.mailbox.MailLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsMainActivityTest {

    @Before
    public void setUp() {
        // The returned stub server is not kept, because these tests check only screens and
        // intents.
        Host.start();
    }

    /**
     * Signs in with the given account and opens the module titled 通讯录. It waits until the list
     * reports entries, then lays out the rows so that getChildAt works.
     */
    private static ContactsMainActivity openContacts(String user, String pwd) {
        ContactsMainActivity contacts = openModule(user, pwd, "通讯录", ContactsMainActivity.class);
        ListView list = contacts.findViewById(R.id.lv_contacts);
        // The contacts arrive asynchronously, so the count is 0 until they load and every row
        // lookup below would find nothing.
        Host.idleUntil(() -> list.getCount() > 0);
        // Without populateItems the Robolectric ListView has no child views, so getChildCount
        // would stay 0 even though the adapter holds items.
        shadowOf(list).populateItems();
        return contacts;
    }

    /** Taps the person in the list and opens their detail. */
    private static ContactInfoActivity openPerson(ContactsMainActivity contacts, String name) {
        ListView list = contacts.findViewById(R.id.lv_contacts);
        // Only laid-out children are scanned, so the person must be among the rows that
        // populateItems produced.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_contact_item_name).equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
                // The click only records an intent. The detail activity is built from that intent
                // and driven to a visible state by hand.
                ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class,
                        shadowOf(contacts).getNextStartedActivity()).setup().visible().get();
                pause();
                return info;
            }
        }
        // Reached when no laid-out row shows the name.
        throw new AssertionError("no contact " + name);
    }

    /**
     * Reads a text view inside child i of a stack of rows. For example, row(phones, 0,
     * R.id.tv_phone) gives the first phone number.
     */
    private static String row(LinearLayout rows, int i, int id) {
        return text(rows.getChildAt(i), id);
    }

    @Test
    public void theCompanysContactsAreSortedAndSearchable() {
        ContactsMainActivity contacts = openContacts("13800000002", "b1234567");
        ListView list = contacts.findViewById(R.id.lv_contacts);
        assertEquals(3, list.getCount());
        // The expected order 李娜, 王强, 张伟 follows the pinyin initials L, W, Z.
        assertEquals("李娜", text(list.getChildAt(0), R.id.tv_contact_item_name));
        assertEquals("王强", text(list.getChildAt(1), R.id.tv_contact_item_name));
        assertEquals("张伟", text(list.getChildAt(2), R.id.tv_contact_item_name));

        type(contacts, R.id.et_contact_search, "zh");
        assertEquals(1, list.getCount());
        // Reads the adapter item instead of a row view, because the rows were laid out before
        // filtering.
        assertEquals("张伟", ((SortModel) list.getItemAtPosition(0)).getName());
        // The static map still holds all 3 entries after the search narrowed the list to 1.
        assertEquals(3, ContactsMainActivity.map.size());
    }

    @Test
    public void aContactCanBeCalledMessagedAndMailed() {
        ContactInfoActivity info = openPerson(openContacts("13800000002", "b1234567"), "张伟");
        assertEquals("张伟", text(info, R.id.tv_contact_name));
        // This person's title-bar action is hidden. For 李娜 in the next test it is visible and
        // opens the editor.
        assertEquals(View.GONE, info.findViewById(R.id.title_right_tv).getVisibility());
        LinearLayout phones = info.findViewById(R.id.ll_phone);
        assertEquals("13800000001", row(phones, 0, R.id.tv_phone));

        phones.getChildAt(0).findViewById(R.id.tv_phone).performClick();
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
        phones.getChildAt(0).findViewById(R.id.iv_send_sms).performClick();
        assertEquals("smsto:13800000001", shadowOf(info).getNextStartedActivity().getDataString());
        // No intent is checked for chat. The tap only has to run without throwing.
        phones.getChildAt(0).findViewById(R.id.iv_chat).performClick();

        LinearLayout emails = info.findViewById(R.id.ll_email);
        emails.getChildAt(0).performClick();
        assertEquals(MailLoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownExtraPhonesAndEmailsAreAddedAndDeleted() {
        ContactInfoActivity info = openPerson(openContacts("13800000002", "b1234567"), "李娜");
        assertEquals(View.VISIBLE, info.findViewById(R.id.title_right_tv).getVisibility());
        ContactEditActivity edit = open(info, info.findViewById(R.id.title_right_tv), ContactEditActivity.class);
        // A single empty added row counts as no change, so saving only shows the toast and stays
        // on the editor.
        edit.findViewById(R.id.ll_phone_add).performClick();
        edit.findViewById(R.id.title_right_tv).performClick();
        assertEquals("请修改信息后再提交", ShadowToast.getTextOfLatestToast());

        edit.findViewById(R.id.ll_phone_add).performClick();
        edit.findViewById(R.id.ll_email_add).performClick();
        LinearLayout phones = edit.findViewById(R.id.ll_phone);
        LinearLayout emails = edit.findViewById(R.id.ll_email);
        ((EditText) phones.getChildAt(1).findViewById(R.id.et_add_contact)).setText("13900000001");
        ((EditText) phones.getChildAt(2).findViewById(R.id.et_add_contact)).setText("13900000002");
        ((EditText) emails.getChildAt(1).findViewById(R.id.et_add_contact)).setText("lina@home.example");
        edit.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // The contacts are reopened from the start so the detail screen reads what was saved, not
        // what the editor held.
        info = openPerson(openContacts("13800000002", "b1234567"), "李娜");
        phones = info.findViewById(R.id.ll_phone);
        // Three phones: the original plus the two added.
        assertEquals(3, phones.getChildCount());
        assertEquals("13900000002", row(phones, 2, R.id.tv_phone));
        assertEquals("lina@home.example", row(info.findViewById(R.id.ll_email), 1, R.id.tv_emial));

        edit = open(info, info.findViewById(R.id.title_right_tv), ContactEditActivity.class);
        ((LinearLayout) edit.findViewById(R.id.ll_phone)).getChildAt(1).findViewById(R.id.iv_del).performClick();
        confirm();
        Host.idleUntil(edit::isFinishing);
        info = openPerson(openContacts("13800000002", "b1234567"), "李娜");
        assertEquals(2, ((LinearLayout) info.findViewById(R.id.ll_phone)).getChildCount());
        // With 13900000001 gone, 13900000002 moves up from index 2 to index 1.
        assertEquals("13900000002", row(info.findViewById(R.id.ll_phone), 1, R.id.tv_phone));
    }
}

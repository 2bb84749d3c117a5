/*
 * Robolectric tests of company settings, checked both on screen and in the stub server's store
 * that Host.start returns. The helpers chain as openSettings, then openCompany, then a purchase
 * screen. A user count goes in through enterUsers, a period through pickWheel, and pay settles the
 * purchase. A screen started for result is built by hand from its recorded intent, and its answer
 * goes back to the caller with receiveResult, as the framework would do. The tests cover admins,
 * renaming, certification with a two-level industry choice, user, time and storage purchases, and
 * the logo.
 */
package com.valmefen.cloudpower.app.module.firmset;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lingcloudpower.app.R;
import com.pingplusplus.android.PaymentActivity;
import com.valmefen.cloudpower.app.module.personset.activity.SingleTouchImageViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirmSetMainActivityTest {

    /**
     * The stub server behind the app. Tests read company and user records from server.store, and
     * in one case change a record before opening a screen.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.start();
    }

    private static FirmSetMainActivity openSettings() {
        // Signs in with account 13800000001, which the admin test shows as 张伟, and opens the
        // module titled 企业设置. It waits until the admin list has an adapter with at least one
        // entry.
        FirmSetMainActivity settings = openModule("13800000001", "a1234567", "企业设置", FirmSetMainActivity.class);
        ListView admins = settings.findViewById(R.id.lv_admin_firmset_main);
        Host.idleUntil(() -> admins.getAdapter() != null && admins.getAdapter().getCount() > 0);
        return settings;
    }

    /**
     * Lays out the list's rows and joins the text of the given view in each row with commas. For
     * example, three rows give "张伟,李娜,王强" and an empty list gives "".
     */
    private static String names(ListView list, int id) {
        shadowOf(list).populateItems();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(sb.length() == 0 ? "" : ",").append(text(list.getChildAt(i), id));
        }
        return sb.toString();
    }

    /**
     * Looks company 1 up on every call, so each assertion sees the store's current values.
     */
    private JsonObject company() {
        return server.store.find("companies", "id", "1");
    }

    private static FirmSetSystemActivity openCompany(FirmSetMainActivity settings) {
        FirmSetSystemActivity company = open(settings, settings.findViewById(R.id.rl_system_set), FirmSetSystemActivity.class);
        // The company screen loads its data asynchronously. A non-empty name shows that the load
        // has finished.
        Host.idleUntil(() -> text(company, R.id.tv_com_name).length() > 0);
        return company;
    }

    /** Types a user count into the dialog the row opens and confirms it. */
    private static void enterUsers(Activity buy, int rowId, String count) {
        // Tapping the row opens a dialog. The count is typed into its dialog_usernum field, and
        // the shared confirm step accepts it.
        buy.findViewById(rowId).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_usernum)).setText(count);
        confirm();
    }

    /** Taps pay on a purchase screen where nothing is chosen yet: no payment starts. */
    private static void payNothing(Activity buy, int payId) {
        // Each call removes one queued started-for-result intent, so the empty loop drains the
        // queue. The check after the tap then sees only what this tap started.
        while (shadowOf(buy).getNextStartedActivityForResult() != null) {
            // screens started before this tap are not looked at again
        }
        buy.findViewById(payId).performClick();
        // null means the pay tap started no payment, because no users or period had been chosen
        // yet.
        assertNull(shadowOf(buy).getNextStartedActivityForResult());
    }

    /** Opens the purchase of an unpaid company and asks for ten more users for twelve months. */
    private static FirmBuyActivity buyTenUsersForAYear() {
        FirmSetSystemActivity company = openCompany(openSettings());
        FirmBuyActivity buy = open(company, company.findViewById(R.id.rl_buy_all), FirmBuyActivity.class);
        // Paying before anything is chosen is checked first. Only then are ten users and 12 months
        // entered.
        payNothing(buy, R.id.rl_alipay_firmbuy);
        enterUsers(buy, R.id.rl_add_users_firmbuy, "10");
        buy.findViewById(R.id.rl_deadline_firmbuy).performClick();
        pickWheel("12个月");
        return buy;
    }

    /** Taps pay; the billing stand-in answers, or the test answers for it with this result. */
    private static void pay(Activity buy, int payId, String paidResult) {
        while (shadowOf(buy).getNextStartedActivityForResult() != null) {
            // screens started before this payment are not looked at again
        }
        buy.findViewById(payId).performClick();
        // The payment screen starts asynchronously after the tap, so the code waits by peeking at
        // the queue without removing the intent.
        Host.idleUntil(() -> shadowOf(buy).peekNextStartedActivityForResult() != null);
        Intent payment = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
        // With no result given, the real PaymentActivity is built from the intent and its own
        // result code and intent are returned. The tests treat that answer as a failed payment.
        // Otherwise a RESULT_OK is returned with pay_result set to the given value.
        if (paidResult == null) {
            PaymentActivity stand = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
            shadowOf(buy).receiveResult(payment, shadowOf(stand).getResultCode(), shadowOf(stand).getResultIntent());
        } else {
            shadowOf(buy).receiveResult(payment, Activity.RESULT_OK, new Intent().putExtra("pay_result", paidResult));
        }
        pause();
    }

    @Test
    public void adminsAreAddedAndRemovedButNotOneself() {
        FirmSetMainActivity settings = openSettings();
        ListView admins = settings.findViewById(R.id.lv_admin_firmset_main);
        assertEquals("张伟", names(admins, R.id.tv_item_add));
        // The admin's own row hides the delete button, so it cannot remove itself.
        assertEquals(View.GONE, admins.getChildAt(0).findViewById(R.id.tv_delete).getVisibility());

        settings.findViewById(R.id.rl_manager_limit).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        ChangeLimitActivity change = Robolectric.buildActivity(ChangeLimitActivity.class, pick).setup().visible().get();
        ListView members = change.findViewById(R.id.lv_limit_member);
        Host.idleUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() > 0);
        assertEquals("李娜,王强", names(members, R.id.tv_item_add));
        // Both members are tapped, so both are chosen before saving.
        members.performItemClick(members.getChildAt(0), 0, 0);
        members.performItemClick(members.getChildAt(1), 1, 1);
        change.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(change::isFinishing);
        // The picker's result is passed back to settings by hand. This makes the admin list reload
        // with the two new admins after 张伟.
        shadowOf(settings).receiveResult(pick, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertEquals("张伟,李娜,王强", names(admins, R.id.tv_item_add));
        // In the store, clRol "1" marks an admin.
        assertEquals("1", server.store.find("users", "clId", "102").get("clRol").getAsString());

        // Row 2 is 王强. Deleting it sets user 102 back to "0" and leaves 101 (李娜) as "1".
        admins.getChildAt(2).findViewById(R.id.tv_delete).performClick();
        pause();
        assertEquals("0", server.store.find("users", "clId", "102").get("clRol").getAsString());
        assertEquals("1", server.store.find("users", "clId", "101").get("clRol").getAsString());
    }

    @Test
    public void theCompanyIsShownAndRenamed() {
        FirmSetMainActivity settings = openSettings();
        FirmSetSystemActivity company = openCompany(settings);
        assertEquals("示例科技有限公司", text(company, R.id.tv_com_name));
        assertEquals("示例科技", text(company, R.id.tv_com_short));
        assertEquals("未认证", text(company, R.id.tv_comfirm));
        assertEquals("2030-06-30", text(company, R.id.tv_deadTime));
        assertEquals(View.VISIBLE, company.findViewById(R.id.rl_buy_all).getVisibility());

        // Each pair holds the row to tap and its text view. The name row gets the full name and
        // the short-name row gets 新名.
        for (int[] row : new int[][]{{R.id.rl_com_name, R.id.tv_com_name}, {R.id.rl_com_short, R.id.tv_com_short}}) {
            company.findViewById(row[0]).performClick();
            Intent edit = shadowOf(company).getNextStartedActivityForResult().intent;
            FirmSetEditSysActivity editor = Robolectric.buildActivity(FirmSetEditSysActivity.class, edit).setup().visible().get();
            type(editor, R.id.et_change_con, row[0] == R.id.rl_com_name ? "新名科技有限公司" : "新名");
            editor.findViewById(R.id.title_right_tv).performClick();
            Host.idleUntil(editor::isFinishing);
            // The editor's answer is handed back so the company screen shows the new text without
            // reloading.
            shadowOf(company).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        }
        assertEquals("新名科技有限公司", text(company, R.id.tv_com_name));
        assertEquals("新名", text(company, R.id.tv_com_short));
        assertEquals("新名科技有限公司", company().get("companyName").getAsString());
        assertEquals("新名", company().get("abbreviation").getAsString());
        company.findViewById(R.id.ll_back).performClick();
        // Leaving through back returns the new full name in the comName extra, for the screen that
        // opened the company page.
        assertEquals("新名科技有限公司", shadowOf(company).getResultIntent().getStringExtra("comName"));
    }

    @Test
    public void theCertificationIsEditedWithAnIndustryFromBothLevels() {
        FirmSetSystemActivity company = openCompany(openSettings());
        FirmCertActivity cert = open(company, company.findViewById(R.id.rl_com_confirm), FirmCertActivity.class);
        assertEquals("示例科技有限公司", text(cert, R.id.tv_com_name));
        FirmCertPerActivity edit = open(cert, cert.findViewById(R.id.title_right_tv), FirmCertPerActivity.class);
        type(edit, R.id.et_apply_name, "张伟");
        type(edit, R.id.et_apply_phone, "13800000001");
        type(edit, R.id.et_apply_email, "zhangwei@example.com");

        edit.findViewById(R.id.ll_industry).performClick();
        Intent pickOne = shadowOf(edit).getNextStartedActivityForResult().intent;
        IndustryOneActivity one = Robolectric.buildActivity(IndustryOneActivity.class, pickOne).setup().visible().get();
        ListView big = one.findViewById(R.id.lv_industry);
        // This waits only for an adapter. The names check below lays out whatever rows it holds.
        Host.idleUntil(() -> big.getAdapter() != null);
        assertEquals("信息技术,制造业", names(big, R.id.tv_industry_name));
        big.performItemClick(big.getChildAt(0), 0, 0);
        Intent pickTwo = shadowOf(one).getNextStartedActivityForResult().intent;
        IndustryTwoActivity two = Robolectric.buildActivity(IndustryTwoActivity.class, pickTwo).setup().visible().get();
        ListView small = two.findViewById(R.id.lv_industry);
        Host.idleUntil(() -> small.getAdapter().getCount() > 0);
        assertEquals("软件开发,互联网服务", names(small, R.id.tv_industry_name));
        // Picks the second sub-industry, 互联网服务.
        small.performItemClick(small.getChildAt(1), 1, 1);
        // The answers travel inward first: the sub-level screen answers the top level, then the
        // top level answers the editor. Reversing the order would hand the editor a result that
        // has no sub-industry in it yet.
        shadowOf(one).receiveResult(pickTwo, shadowOf(two).getResultCode(), shadowOf(two).getResultIntent());
        shadowOf(edit).receiveResult(pickOne, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
        assertEquals("互联网服务", text(edit, R.id.et_com_business));

        edit.findViewById(R.id.title_right_tv).performClick();
        Host.idleUntil(edit::isFinishing);
        // Saving writes the applicant to the certificates record and the chosen industry to the
        // company's businessName.
        assertEquals("张伟", server.store.find("certificates", "companyId", "1").get("applyManName").getAsString());
        assertEquals("互联网服务", company().get("businessName").getAsString());
    }

    @Test
    public void aPurchaseIsPricedAndAnUnpaidOneChangesNothing() {
        FirmBuyActivity buy = buyTenUsersForAYear();
        assertEquals("3600.0元", text(buy, R.id.tv_must_pay_firmbuy));
        // Twelve months move the 2030-06-30 deadline to 2031-06-30.
        assertEquals("2031-06-30", text(buy, R.id.tv_deadline_time_firmbuy));

        pay(buy, R.id.rl_alipay_firmbuy, null);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        // After the failed payment the company still has 20 users and paid stays 0.
        assertEquals(20, company().get("maxusercount").getAsInt());
        assertEquals(0, company().get("paid").getAsInt());
    }

    @Test
    public void aPaidPurchaseReachesTheCompany() {
        FirmBuyActivity buy = buyTenUsersForAYear();
        pay(buy, R.id.rl_alipay_firmbuy, "success");
        Host.idleUntil(() -> company().get("paid").getAsInt() == 1);
        // Twenty users plus the ten bought gives 30. The new deadline is stored with a midnight
        // time.
        assertEquals(30, company().get("maxusercount").getAsInt());
        assertEquals("2031-06-30 00:00:00", company().get("endTime").getAsString());

        FirmSetSystemActivity company = openCompany(openSettings());
        assertEquals("30", text(company, R.id.tv_nowuser_maxnum));
        // After the first paid purchase, the screen offers the separate user purchase row.
        assertEquals(View.VISIBLE, company.findViewById(R.id.rl_buy_users).getVisibility());

        FirmSetMainActivity settings = openSettings();
        FirmExtendCloudActivity cloud = open(settings, settings.findViewById(R.id.rl_cloud_set), FirmExtendCloudActivity.class);
        payNothing(cloud, R.id.rl_alipay_cloud);
        cloud.findViewById(R.id.rl_addGB_cloud).performClick();
        pickWheel("10GB");
        pay(cloud, R.id.rl_alipay_cloud, "success");
        // The stored storage starts at 10737418240, which is 10 << 30 or 10 GiB. Buying 10GB is
        // expected to make it 20L << 30 = 21474836480.
        Host.idleUntil(() -> !company().get("stroageAll").getAsString().equals("10737418240"));
        assertEquals(String.valueOf(20L << 30), company().get("stroageAll").getAsString());
    }

    @Test
    public void aPaidCompanyBuysMoreUsersAndMoreTime() {
        // The company record is marked paid before any screen opens. The company page then hides
        // the full purchase and offers separate user and time purchases.
        company().addProperty("paid", 1);
        FirmSetSystemActivity company = openCompany(openSettings());
        assertEquals(View.GONE, company.findViewById(R.id.rl_buy_all).getVisibility());
        UserBuyActivity users = open(company, company.findViewById(R.id.rl_buy_users), UserBuyActivity.class);
        payNothing(users, R.id.rl_alipay_userbuy);
        enterUsers(users, R.id.rl_add_users_userbuy, "5");
        // 20 current users plus 5 gives 25.
        assertEquals("25", text(users, R.id.tv_users_afterbuy_userbuy));
        // The first payment fails and the count stays 20. The second, marked success, raises it to
        // 25.
        pay(users, R.id.rl_alipay_userbuy, null);
        assertEquals(20, company().get("maxusercount").getAsInt());
        pay(users, R.id.rl_alipay_userbuy, "success");
        Host.idleUntil(() -> company().get("maxusercount").getAsInt() == 25);

        TimeBuyActivity time = open(company, company.findViewById(R.id.rl_buy_times), TimeBuyActivity.class);
        payNothing(time, R.id.rl_alipay_timebuy);
        time.findViewById(R.id.rl_add_time_timebuy).performClick();
        pickWheel("6个月");
        // Six months from 2030-06-30 gives 2030-12-30.
        assertEquals("2030-12-30", text(time, R.id.tv_time_afterbuy_timebuy));
        pay(time, R.id.rl_alipay_timebuy, "success");
        // This waits until the stored end time no longer starts with the old month, 2030-06.
        Host.idleUntil(() -> !company().get("endTime").getAsString().startsWith("2030-06"));
        assertEquals("2030-12-30 00:00:00", company().get("endTime").getAsString());
    }

    @Test
    public void aLogoIsUploadedAndViewed() {
        FirmSetSystemActivity company = openCompany(openSettings());
        company.findViewById(R.id.rl_firmset_text).performClick();
        // Item 0 of the dialog starts a content pick (ACTION_GET_CONTENT), which the test answers
        // with a media content URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(company).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(company).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        // After the picked image comes back, the screen starts a crop. The crop is answered with a
        // 32 by 32 bitmap in the data extra.
        Intent crop = shadowOf(company).getNextStartedActivityForResult().intent;
        Bitmap logo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFF0055AA);
        shadowOf(company).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", logo));
        // The upload is asynchronous. A non-empty logo field in the store shows that it has
        // finished.
        Host.idleUntil(() -> !company().get("logo").getAsString().isEmpty());
        String path = company().get("logo").getAsString();

        pause();
        company.findViewById(R.id.iv_firmset_logo).performClick();
        Intent view = shadowOf(company).getNextStartedActivity();
        assertEquals(SingleTouchImageViewActivity.class.getName(), view.getComponent().getClassName());
        // The viewer receives a URL or path that ends with the stored logo path.
        assertTrue(view.getStringExtra("image").endsWith("/" + path));
    }
}

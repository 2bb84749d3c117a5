/*
 * Robolectric end-to-end tests of the approval forms against a stub server: a requester files a
 * goods request or a reimbursement with photos, and then another account opens the item as
 * approver or drills into the statistics. Each test logs in through openApprovals, drives the
 * app's activities and checks both the screens and the rows stored on the server. The helpers here
 * feed the photo album from a fake media provider, pass intents through a parcel as the system
 * would, and tap cells of the form's photo grid.
 */
package com.valmefen.cloudpower.app.module.audit;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.audit.activity.ApplyRecordActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditHandleDetailTwoActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditMainActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProBaoXiaoActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditProGoodsActivity;
import com.valmefen.cloudpower.app.module.audit.activity.AuditStatisticsActivity;
import com.valmefen.cloudpower.app.module.audit.activity.ViewPagerExampleActivity;
import com.valmefen.cloudpower.app.module.audit.baoxiao.AlbumActivity;
import com.valmefen.cloudpower.app.module.audit.baoxiao.GalleryActivity;
import com.valmefen.cloudpower.app.module.audit.utils.Bimp;
import com.valmefen.cloudpower.app.module.monitor.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.audit.AuditSteps.*;
import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuditFormsTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Each test works against the server that Host.start returns, and the assertions read that
        // server's store tables.
        server = Host.start();
    }


    /** The device's photo store, as the album reads it. */
    public static class Photos extends ContentProvider {
        /**
         * Static, so it is shared between tests; the photo test clears it before filling it.
         */
        static final List<String> PATHS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row carries a single value, so the cursor fits only a one-column projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports PNG, and insert, delete and update change nothing.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The intent as the system hands it to the started screen, through a parcel. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding is needed so that the copy reads from the first byte written.
        parcel.setDataPosition(0);
        // The copy's extras are re-created from the parcel, so the screen that reads them sees
        // what a real launch would give, not the sender's own objects.
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Writes an 8×8 PNG of one colour to the cache directory and returns its path; different
     * colours give different images.
     */
    private static String photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void goodsRequestWithTwoRowsShowsThemToTheApprover() {
        AuditMainActivity main = openApprovals("13800000003", "b1234567");
        AuditProGoodsActivity form = openForm(main, 3, AuditProGoodsActivity.class);
        // The form starts with one goods row, and adding one more makes two.
        form.findViewById(R.id.tv_audit_add_goods).performClick();
        ViewGroup rows = form.findViewById(R.id.ll_audit_pro_goods_container);
        assertEquals(2, rows.getChildCount());
        String[][] goods = {{"键盘", "2", "99.5", "测试机"}, {"显示器", "1", "1200", "开发"}};
        int[] ids = {R.id.et_audit_name, R.id.et_audit_number, R.id.et_audit_price, R.id.et_audit_purpose};
        // Row r, field f takes goods[r][f], so name, quantity, price and purpose follow the order
        // of ids.
        for (int r = 0; r < 2; r++) {
            for (int f = 0; f < 4; f++) {
                ((TextView) rows.getChildAt(r).findViewById(ids[f])).setText(goods[r][f]);
            }
        }
        form.findViewById(R.id.title_right_tv).performClick();
        // All the goods are filled but no approver has been chosen yet, so submitting only shows
        // the missing-information toast.
        assertEquals("有必填信息未填写！", ShadowToast.getTextOfLatestToast());
        pickApprovers(form, "张伟");
        submit(form);

        AuditMainActivity approver = openApprovals("13800000001", "a1234567");
        // The approver's to-do tab lists exactly this one request.
        ListView toDo = tab(approver, R.id.rb_audit_bottom_daiban);
        assertEquals(Collections.singletonList("王强的物品领用"), titles(toDo));
        AuditHandleDetailTwoActivity handle = openRow(approver, toDo, 0, AuditHandleDetailTwoActivity.class);
        ViewGroup container = handle.findViewById(R.id.ll_container);
        // The detail rows arrive after loading, so the test waits for both of them.
        Host.idleUntil(() -> container.getChildCount() == 2);
        assertEquals(2, container.getChildCount());
        assertEquals("显示器", text(container.getChildAt(1), R.id.goods_name));
        // The entered "1200" comes back as "1200.0", so the price passes through a number on its
        // way to the server and back.
        assertEquals("1200.0", text(container.getChildAt(1), R.id.goods_price));
    }

    /** Taps a cell of the form's photo grid; the last one adds a photo, the others open the preview. */
    private static void tapPhoto(AuditProBaoXiaoActivity form, int cell) {
        // Draining the queue of started activities makes the next lookup return only what this tap
        // starts.
        while (shadowOf(form).getNextStartedActivity() != null) {
            // screens started before this tap are not looked at again
        }
        GridView grid = form.findViewById(R.id.noScrollgridview);
        // A negative cell means the last one, the add cell; with three photos plus the add cell, a
        // count of 4 gives position 3.
        int position = cell < 0 ? grid.getAdapter().getCount() - 1 : cell;
        // The grid's child at the given position is used as the cell's view, which holds while
        // every cell is on screen.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static void addPhoto(AuditProBaoXiaoActivity form, int choice) {
        tapPhoto(form, -1);
        // Tapping the add cell opens a popup, and choice is the id of the camera or album button
        // inside it.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
    }

    @Test
    public void reimbursementPhotosOpenInThePagerAtTheTappedOne() throws Exception {
        Photos.PATHS.clear();
        Photos.PATHS.addAll(Arrays.asList(photo("a.png", 0xFFFF0000), photo("b.png", 0xFF00FF00)));
        // Registered under the media-store authority, so the album's queries return the two files
        // written above.
        Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
        AuditMainActivity main = openApprovals("13800000003", "b1234567");
        AuditProBaoXiaoActivity form = openForm(main, 4, AuditProBaoXiaoActivity.class);
        type(form, R.id.et_audit_money, "120.5");
        type(form, R.id.et_audit_type, "交通");
        pickTime(form, R.id.et_audit_date, 2026, 12, 10, 0, 0);
        type(form, R.id.et_audit_reason, "客户拜访打车");

        addPhoto(form, R.id.btn_pup_take_photo);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result hands back a bitmap under "data", which gives the form its first
        // photo.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        addPhoto(form, R.id.btn_pup_choose_from_aibum);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(form).getNextStartedActivity()).setup().visible().get();
        GridView photos = album.findViewById(R.id.gv_album);
        // Both album photos are picked before confirming, so the form then holds three photos.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        album.findViewById(R.id.title_right_tv).performClick();
        Instrumentation instrumentation = new Instrumentation();
        // The form is resumed by hand so that it reloads the photos picked in the album.
        instrumentation.callActivityOnResume(form);
        pause();

        // The preview removes the third photo; back on the form, the grid's loading must end.
        tapPhoto(form, 2);
        GalleryActivity preview = Robolectric.buildActivity(GalleryActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        preview.findViewById(R.id.title_right_tv).performClick();
        instrumentation.callActivityOnResume(form);
        // Bimp.max is read twice, 100 ms apart; equal values show that the grid's loading no
        // longer counts up.
        Thread.sleep(100);
        int loaded = Bimp.max;
        Thread.sleep(100);
        assertEquals(loaded, Bimp.max);

        form.findViewById(R.id.title_right_tv).performClick();
        // Submitting before the approvers are chosen shows this toast, which can take a moment to
        // appear.
        Host.idleUntil(() -> "有未完成的信息！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("有未完成的信息！", ShadowToast.getTextOfLatestToast());
        pickApprovers(form, "李娜");
        submit(form);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // Two files were uploaded: the three photos minus the one removed in the preview.
        assertEquals(2, server.store.table("files").size());

        AuditMainActivity approver = openApprovals("13800000002", "b1234567");
        ListView toDo = tab(approver, R.id.rb_audit_bottom_daiban);
        AuditHandleDetailTwoActivity handle = openRow(approver, toDo, 0, AuditHandleDetailTwoActivity.class);
        ViewGroup container = handle.findViewById(R.id.ll_container);
        Host.idleUntil(() -> container.getChildCount() == 2);
        // The first block holds the amount and the type, and the second holds a strip of the two
        // photo thumbnails.
        assertEquals("120.5", text(container.getChildAt(0), R.id.baoxiao_amount));
        assertEquals("交通", text(container.getChildAt(0), R.id.baoxiao_type));
        ViewGroup strip = container.getChildAt(1).findViewById(R.id.ll_container);
        assertEquals(2, strip.getChildCount());
        // Tapping the second thumbnail opens the pager at index 1 and passes both URLs to it.
        strip.getChildAt(1).findViewById(R.id.item_grida_image).performClick();
        Intent pager = shadowOf(handle).getNextStartedActivity();
        ViewPagerExampleActivity photosView = Robolectric.buildActivity(ViewPagerExampleActivity.class, pager).setup().visible().get();
        assertEquals(1, ((ViewPager) photosView.findViewById(R.id.view_pager)).getCurrentItem());
        List<?> urls = (List<?>) pager.getSerializableExtra("imgUrlsList");
        assertEquals(2, urls.size());
        // The second URL ends with the second stored file's url, so the order follows the order of
        // upload.
        assertTrue(urls.get(1).toString().endsWith(server.store.table("files").get(1).get("url").getAsString()));
    }

    /** The position of the statistics row for this department or employee, or -1. */
    private static int statisticsRow(ListView rows, String name) {
        // Position 0 is skipped, rows without the name view are passed over, and the first match
        // wins.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter inflate a fresh row on each call.
            View row = rows.getAdapter().getView(i, null, rows);
            if (row.findViewById(R.id.tv_item_audit_statistics_two_name) != null && text(row, R.id.tv_item_audit_statistics_two_name).equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void statisticsByCategoryDrillIntoADepartmentAndOpenAnEmployee() {
        AuditMainActivity main = openApprovals("13800000003", "b1234567");
        AuditProGoodsActivity form = openForm(main, 3, AuditProGoodsActivity.class);
        type(form, R.id.et_audit_name, "键盘");
        type(form, R.id.et_audit_number, "1");
        type(form, R.id.et_audit_price, "99");
        type(form, R.id.et_audit_purpose, "测试");
        pickApprovers(form, "张伟");
        submit(form);

        AuditMainActivity admin = openApprovals("13800000001", "a1234567");
        admin.findViewById(R.id.iv_statistics).performClick();
        AuditStatisticsActivity statistics = Robolectric.buildActivity(AuditStatisticsActivity.class,
                shadowOf(admin).getNextStartedActivity()).setup().visible().get();
        ListView rows = ((PullToRefreshListView) statistics.findViewById(R.id.lv_audit_statistics)).getRefreshableView();
        // Waits until the list has more than five entries before searching it.
        Host.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 5);
        pause();
        int goods = -1;
        // There is no break, so the last matching row named 研发部 whose days text does not start
        // with "0" is kept; goods stays -1 if no row matches.
        for (int i = 1; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (row.findViewById(R.id.tv_item_audit_statistics_two_name) != null
                    && text(row, R.id.tv_item_audit_statistics_two_name).equals("研发部")
                    && !text(row, R.id.tv_item_audit_statistics_two_days).startsWith("0")) {
                goods = i;
            }
        }
        // Clicking the department row loads its employees into the same list, which the next line
        // waits for.
        rows.performItemClick(null, goods, goods);
        Host.idleUntil(() -> statisticsRow(rows, "王强") > 0);
        int employee = statisticsRow(rows, "王强");
        rows.performItemClick(null, employee, employee);
        // Passed through delivered so that the extras reach the record screen as they would after
        // a real launch.
        Intent records = delivered(shadowOf(statistics).getNextStartedActivity());
        ApplyRecordActivity record = Robolectric.buildActivity(ApplyRecordActivity.class, records).setup().visible().get();
        ListView applies = ((PullToRefreshListView) record.findViewById(R.id.lv_audit_statistics)).getRefreshableView();
        // Waits for three entries, of which position 1 is the request filed at the start of this
        // test.
        Host.idleUntil(() -> applies.getAdapter() != null && applies.getAdapter().getCount() == 3);
        assertEquals("王强的物品领用", text(applies.getAdapter().getView(1, null, applies), R.id.tv_item_audit_mine_title));
    }
}

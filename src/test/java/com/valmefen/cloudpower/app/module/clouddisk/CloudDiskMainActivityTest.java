/*
 * Drives the cloud disk screen end to end against the stub server. Tests log in, open the module,
 * create and enter folders, filter by search, and upload, view, download and delete files. Each
 * step is checked both by the rows on screen and by records in the server's store. The helpers
 * read the list on the pager's first page, make its rows exist through the shadow, then join their
 * names. They wait with Host.idleUntil until that joined string matches what is expected.
 */
package com.valmefen.cloudpower.app.module.clouddisk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lingcloudpower.app.R;
import com.valmefen.cloudpower.app.module.personset.activity.SingleTouchImageViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import host.Host;
import stubserver.StubServer;

import static com.valmefen.cloudpower.app.module.common.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CloudDiskMainActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        // Keeps the stub server so tests can read its store to see what the app sent.
        server = Host.start();
    }

    private static CloudDiskMainActivity openDisk() {
        CloudDiskMainActivity disk = openModule("13800000001", "a1234567", "云网盘", CloudDiskMainActivity.class);
        // Waits for the first listing to get an adapter, so later steps never read an empty,
        // unfilled list.
        Host.idleUntil(() -> disk(disk).getAdapter() != null);
        return disk;
    }

    private static ListView disk(CloudDiskMainActivity disk) {
        return pageOf(disk, 0).findViewById(R.id.lv_clouddisk);
    }

    /**
     * Page 0 holds the listing with its title bar and menus; page 1 holds a second list, where a
     * downloaded file shows up.
     */
    private static View pageOf(CloudDiskMainActivity disk, int index) {
        android.view.ViewGroup pager = disk.findViewById(R.id.view_page);
        return pager.getChildAt(index);
    }

    private static String rows(ListView list) {
        // Without a layout pass the list has no child views, so the shadow builds them from the
        // adapter first. Only rows that the shadow creates this way are read.
        shadowOf(list).populateItems();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Joins the names with commas, for example "a,b"; an empty listing gives "".
            sb.append(sb.length() == 0 ? "" : ",").append(text(list.getChildAt(i), R.id.tv_file_name));
        }
        return sb.toString();
    }

    private static View row(ListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_file_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
        // Puts the rows present into the message, so a failed lookup shows what was there.
        throw new AssertionError("no row " + name + " in " + rows(list));
    }

    /** Waits for the listing on screen to become these rows. */
    private static void await(CloudDiskMainActivity disk, String rows) {
        Host.idleUntil(() -> rows(disk(disk)).equals(rows));
        // If the wait ends without a match, this reports the expected and actual rows.
        assertEquals(rows, rows(disk(disk)));
    }

    private static void menu(CloudDiskMainActivity disk, int item) {
        pageOf(disk, 0).findViewById(R.id.title_right_add_memo).performClick();
        // Taps an item in the most recent popup window, which the add button just opened. Item 1
        // starts an upload and item 2 creates a new folder.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private static void newFolder(CloudDiskMainActivity disk, String name) {
        menu(disk, R.id.ll_orgamana_pup_item2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.new_file)).setText(name);
        confirm();
        // Gives the create reply time to arrive before the caller looks at the rows.
        pause();
    }

    /** Uploads a file from the device into the folder on screen, as the upload screen does. */
    private static CloudDiskMainActivity upload(CloudDiskMainActivity disk, String name, byte[] bytes) throws IOException {
        menu(disk, R.id.ll_orgamana_pup_item1);
        // Builds the upload screen from the intent the menu item started.
        ShowImageActivity upload = Robolectric.buildActivity(ShowImageActivity.class, shadowOf(disk).getNextStartedActivity()).setup().get();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // Answers the upload screen's file pick with the written file's Uri, as a picker would.
        Intent pick = shadowOf(upload).getNextStartedActivityForResult().intent;
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.idleUntil(upload::isFinishing);
        // When it finishes, the upload screen starts a new disk screen. Callers must carry on with
        // the one returned here.
        CloudDiskMainActivity back = Robolectric.buildActivity(CloudDiskMainActivity.class, shadowOf(upload).getNextStartedActivity()).setup().visible().get();
        Host.idleUntil(() -> disk(back).getAdapter() != null);
        return back;
    }

    @Test
    public void foldersAreCreatedOpenedAndLeft() {
        CloudDiskMainActivity disk = openDisk();
        await(disk, "制度");
        newFolder(disk, "合同");
        await(disk, "制度,合同");
        // A name made only of punctuation is refused, so the listing stays as it was.
        newFolder(disk, "？？！");
        await(disk, "制度,合同");

        row(disk(disk), "合同").findViewById(R.id.item_content_cloud).performClick();
        await(disk, "");
        assertEquals("合同", text(pageOf(disk, 0), R.id.title_center_tv));
        pageOf(disk, 0).findViewById(R.id.ll_back).performClick();
        await(disk, "制度,合同");
        // Latin letters find a folder whose name contains none of them, so matching is not a plain
        // substring test on the name.
        type(disk, R.id.et_search, "he");
        await(disk, "合同");
        type(disk, R.id.et_search, "");
        await(disk, "制度,合同");
    }

    @Test
    public void filesAreUploadedViewedDownloadedAndDeleted() throws IOException {
        CloudDiskMainActivity disk = openDisk();
        for (String[] file : new String[][]{{"考勤.txt", "每天九点"}, {"logo.png", "png"}, {"周报.doc", "本周"}}) {
            // The screen that upload returns starts at the top listing. Each round therefore opens
            // the folder again before uploading into it.
            row(disk(disk), "制度").findViewById(R.id.item_content_cloud).performClick();
            pause();
            disk = upload(disk, file[0], file[1].getBytes("UTF-8"));
        }
        row(disk(disk), "制度").findViewById(R.id.item_content_cloud).performClick();
        await(disk, "考勤.txt,logo.png,周报.doc");
        ListView files = disk(disk);
        assertEquals("考勤.txt,logo.png,周报.doc", rows(files));
        // Each of the four characters is 3 bytes in UTF-8, so the stored size is 12. The key joins
        // "1/", the folder and the file name. The next check shows the file did not go to the top
        // level.
        assertEquals("12", server.store.find("ossFiles", "key", "1/制度/考勤.txt").get("size").getAsString());
        assertNull(server.store.find("ossFiles", "key", "1/考勤.txt"));

        row(files, "logo.png").findViewById(R.id.item_content_cloud).performClick();
        Intent image = shadowOf(disk).getNextStartedActivity();
        assertEquals(SingleTouchImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertTrue(image.getStringExtra("image").endsWith("_logo.png"));

        // Search is case-insensitive here. It still filters the same ListView object held in
        // files.
        type(disk, R.id.et_search, "LOGO");
        assertEquals("logo.png", rows(files));
        type(disk, R.id.et_search, "kao");
        assertEquals("考勤.txt", rows(files));
        row(files, "考勤.txt").findViewById(R.id.iv_status_change).performClick();
        // The download lands in external storage, in a folder named after the package, so the wait
        // is for all 12 bytes.
        File local = new File(Environment.getExternalStorageDirectory(), disk.getPackageName() + "/考勤.txt");
        Host.idleUntil(() -> local.length() == 12);
        assertEquals(12, local.length());
        CloudDiskMainActivity again = openDisk();
        assertEquals("考勤.txt", rows(pageOf(again, 1).findViewById(R.id.lv_clouddisk)));

        row(files, "考勤.txt").findViewById(R.id.item_delete).performClick();
        confirm();
        // Waits for the server record to go before checking the rows, so the listing reflects the
        // delete.
        Host.idleUntil(() -> server.store.find("ossFiles", "key", "1/制度/考勤.txt") == null);
        await(disk, "logo.png,周报.doc");
        pause();

        // Switches to multi-select. The row taps then mark rows instead of opening them, and one
        // confirm deletes both.
        pageOf(disk, 0).findViewById(R.id.select_more).performClick();
        row(files, "logo.png").findViewById(R.id.item_content_cloud).performClick();
        row(files, "周报.doc").findViewById(R.id.item_content_cloud).performClick();
        pageOf(disk, 0).findViewById(R.id.tv_delete_more).performClick();
        confirm();
        await(disk, "");
        assertNull(server.store.find("ossFiles", "key", "1/制度/周报.doc"));
    }
}

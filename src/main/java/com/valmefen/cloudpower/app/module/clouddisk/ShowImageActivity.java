/*
 * Picks one file from the device, copies it into the cache directory on a background thread, and
 * uploads it to the folder held in ComCloudDiskPager.nowFile. onCreate opens the system chooser at
 * once, and onActivityResult starts the worker thread. The thread hands the raw reply string, or
 * null on any failure, to the handler. The handler shows a toast and returns to the disk screen.
 */
package com.valmefen.cloudpower.app.module.clouddisk;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;

import com.google.gson.Gson;
import com.valmefen.cloudpower.app.bean.RespCodeMsgBean;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.utils.EncodeUrl;
import com.valmefen.cloudpower.app.utils.ToastUtils;
import com.valmefen.cloudpower.app.utils.UploadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 上传文件：从手机里选一个文件，上传到网盘当前所在的文件夹（ComCloudDiskPager.nowFile），再回到网盘
 */
public class ShowImageActivity extends BaseActivity {

    private static final int PICK_FILE = 1;

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null obj means the copy or upload threw, so only a present reply is parsed as
            // JSON.
            RespCodeMsgBean bean = msg.obj == null ? null : new Gson().fromJson((String) msg.obj, RespCodeMsgBean.class);
            // Only a reply whose respCode equals the expected code counts as success; a null reply
            // is reported as a failure.
            ToastUtils.showShort(ShowImageActivity.this, bean != null && "000000".equals(bean.respCode) ? "上传成功" : "上传失败");
            backToDisk();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("*/*");
        startActivityForResult(Intent.createChooser(pick, "选择文件"), PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, a different request code or a result without a URI all go straight
        // back to the disk.
        if (requestCode != PICK_FILE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            backToDisk();
            return;
        }
        final Uri uri = data.getData();
        new Thread() {
            @Override
            public void run() {
                String reply = null;
                try {
                    // uploadFile takes a File, so the content behind the URI is first copied into
                    // a cache file named after the picked document.
                    File file = new File(getCacheDir(), displayName(uri));
                    try (InputStream in = getContentResolver().openInputStream(uri);
                         FileOutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } catch (Exception copyError) {
                        // The partial copy is removed before the error is rethrown to the outer
                        // catch, which leaves reply null.
                        file.delete();
                        throw copyError;
                    }
                    reply = UploadUtil.uploadFile(file, "http://www.service.example/api/oss/upload?prefix="
                            + EncodeUrl.enCode(ComCloudDiskPager.nowFile), ShowImageActivity.this);
                    file.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted whether or not the upload succeeded, so the handler runs once per pick.
                handler.obtainMessage(0, reply).sendToTarget();
            }
        }.start();
    }

    /**
     * Prefers the provider's DISPLAY_NAME column, keeping only its last path segment. When the
     * query gives no cursor or no row, it falls back to the last segment of the URI path.
     */
    private String displayName(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new File(cursor.getString(0)).getName();
                }
            } finally {
                cursor.close();
            }
        }
        return new File(uri.getPath()).getName();
    }

    /**
     * Opens a new disk screen and finishes this one so the upload screen leaves the back stack.
     */
    private void backToDisk() {
        startActivity(new Intent(this, CloudDiskMainActivity.class));
        finish();
    }
}

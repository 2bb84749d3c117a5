/*
 * Writes bitmaps as JPEG at quality 90, either into the external SDPATH folder or into the app's
 * private files folder, and can empty the SDPATH folder. Write errors are printed, not thrown.
 */
package com.valmefen.cloudpower.app.module.audit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把拍照得到的图片存成 SDPATH 下的 JPEG 文件
 */
public class FileUtils {

    /**
     * Computed once when the class loads, from the external storage root.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/cloudpower/photos/";

    public static void saveBitmap(Bitmap bm, String picName) {
        File dir = new File(SDPATH);
        // Creates any missing folders; its result is ignored, so a failure shows up as the
        // IOException below.
        dir.mkdirs();
        // ".JPEG" is appended, so the name "a" writes a.JPEG.
        try (FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"))) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把图片存成应用私有目录下的 JPEG 文件 name，返回它的路径
     */
    public static String saveFile(Context context, String name, Bitmap bm) {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false return from compress is turned into an IOException, so the partial file is
            // deleted below.
            if (!bm.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("JPEG compress failed: " + file.getPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        // The path is returned even when writing failed and the file was deleted.
        return file.getPath();
    }

    /**
     * 删除 SDPATH 下保存的图片
     */
    public static void deleteDir() {
        // listFiles returns null when the folder does not exist, hence the check.
        File[] files = new File(SDPATH).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct children are deleted; a subfolder that still holds files stays,
                // since delete fails on it.
                file.delete();
            }
        }
    }
}

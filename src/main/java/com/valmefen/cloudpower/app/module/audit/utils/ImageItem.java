/*
 * One picked image: its file path, plus an optional bitmap set directly.
 */
package com.valmefen.cloudpower.app.module.audit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 选中的一张图片：文件路径和缩略图
 */
public class ImageItem {

    public String imagePath;
    private Bitmap bitmap;

    /**
     * 没有设过图时按 imagePath 读出缩小的图
     */
    public Bitmap getBitmap() {
        // With no bitmap set, the file is decoded at a quarter of its width and height (a
        // 4000x3000 photo gives 1000x750) on each call, without being kept. Returns null when both
        // are null.
        if (bitmap == null && imagePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 4;
            return BitmapFactory.decodeFile(imagePath, options);
        }
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

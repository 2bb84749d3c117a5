/*
 * Stand-in for xUtils' BitmapUtils, which no registry serves: it hands the loading on to the
 * served Universal Image Loader, through the app's image loader and its server rewrite.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;

public class BitmapUtils {

    private final ImageLoaderUtil loader = new ImageLoaderUtil();

    public BitmapUtils(Context context) {
    }

    public void display(View view, String url) {
        loader.displayImage(url, (ImageView) view);
    }
}

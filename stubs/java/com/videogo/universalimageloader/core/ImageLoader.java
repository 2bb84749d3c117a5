/*
 * Stand-in for the Universal Image Loader copy bundled in the EZVIZ SDK: hands the loading on to
 * the served Universal Image Loader, through the app's image loader and its server rewrite.
 */
package com.videogo.universalimageloader.core;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.valmefen.cloudpower.app.utils.VolleyUtil;
import com.videogo.universalimageloader.core.assist.FailReason;
import com.videogo.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoader {

    private static ImageLoader instance;

    private final com.nostra13.universalimageloader.core.ImageLoader served;

    private ImageLoader() {
        new ImageLoaderUtil(); // sets up the served loader on first use
        served = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void clearMemoryCache() {
        served.clearMemoryCache();
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             final ImageLoadingListener listener) {
        // Universal Image Loader loads the URI as given and accepts null options or a null
        // listener. This stub first passes the URI through VolleyUtil.rewriteUrl, and dereferences
        // both options and listener without a null check.
        served.displayImage(VolleyUtil.rewriteUrl(uri), imageView, options.served, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        });
    }
}

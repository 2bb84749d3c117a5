/*
 * Stand-in for the Universal Image Loader copy bundled in the EZVIZ SDK: the loading callbacks,
 * called by the served loader through ImageLoader.
 */
package com.videogo.universalimageloader.core.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.videogo.universalimageloader.core.assist.FailReason;

public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}

/*
 * Stand-in for the Universal Image Loader copy bundled in the EZVIZ SDK: hands on to the served
 * Universal Image Loader.
 */
package com.videogo.universalimageloader.core.imageaware;

import android.widget.ImageView;

public class ImageViewAware extends com.nostra13.universalimageloader.core.imageaware.ImageViewAware
        implements ImageAware {

    public ImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        super(imageView, checkActualViewSize);
    }
}

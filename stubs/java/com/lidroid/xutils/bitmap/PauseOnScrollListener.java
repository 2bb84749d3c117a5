/*
 * Stand-in for xUtils' PauseOnScrollListener, which no registry serves: pauses the served
 * Universal Image Loader, which BitmapUtils hands its loading on to, while a list scrolls or flings.
 */
package com.lidroid.xutils.bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PauseOnScrollListener extends com.nostra13.universalimageloader.core.listener.PauseOnScrollListener {

    public PauseOnScrollListener(BitmapUtils bitmapUtils, boolean pauseOnScroll, boolean pauseOnFling) {
        super(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
    }
}

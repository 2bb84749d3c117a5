package com.valmefen.cloudpower.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.valmefen.cloudpower.app.baseclass.MyApplication;

/**
 * 异步加载网络图片，地址按 VolleyUtil.rewriteUrl 指向服务器
 */
public class ImageLoaderUtil {

    private final ImageLoader imageLoader = ImageLoader.getInstance();

    public ImageLoaderUtil() {
        synchronized (ImageLoader.class) {
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(MyApplication.getContextObject()));
            }
        }
    }

    public void displayImage(String url, ImageView imageView) {
        imageLoader.displayImage(VolleyUtil.rewriteUrl(url), imageView);
    }

    public void displayImage(String url, ImageAware imageAware) {
        imageLoader.displayImage(VolleyUtil.rewriteUrl(url), imageAware);
    }

    public void clearImageCache() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    /**
     * 读取本地图片文件，读不出时为 null
     */
    public Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}

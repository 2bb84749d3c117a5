/*
 * Shows one image in a zoomable TouchImageView. When "type" is "local", the "image" extra is
 * loaded as a file path into a Bitmap. Otherwise it is handed to ImageLoaderUtil.displayImage. A
 * missing extra or a local file that cannot be loaded shows default_headicon1 instead.
 */
package com.valmefen.cloudpower.app.module.personset.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.personset.view.TouchImageView;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.lingcloudpower.app.R;

import java.text.DecimalFormat;

/**
 * 点击显示一张图片
 */
public class SingleTouchImageViewActivity extends BaseActivity {

    private TouchImageView image;
    private DecimalFormat df;
    private ImageLoaderUtil imageLoaderUtil;

    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_touchimageview);
        // DecimalFormat提供了用于格式化数字值的可定制的数字样式
        df = new DecimalFormat("#.##");

        image = (TouchImageView) findViewById(R.id.img);
        imageLoaderUtil = new ImageLoaderUtil();
        String imageUrl = getIntent().getStringExtra("image");
        String type = getIntent().getStringExtra("type");
        // Without an "image" extra the default head icon is shown whatever "type" says.
        if(imageUrl!=null) {
            if("local".equals(type)){
                // A null bitmap means the local file could not be loaded, so the default icon is
                // used instead.
                Bitmap bitmap = imageLoaderUtil.getLoacalBitmap(imageUrl);
                if(bitmap != null){
                    image.setImageBitmap(bitmap);
                }else{
                    image.setImageResource(R.drawable.default_headicon1);
                }
            }else{
                // Any type other than "local", including a missing one, treats the value as
                // something displayImage loads itself.
                imageLoaderUtil.displayImage(imageUrl,image);
            }
        }else{
            image.setImageResource(R.drawable.default_headicon1);
        }


        image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

            @Override
            public void onMove() {
                // 读取当前的缩放状态，结果未使用
                image.getScrollPosition();
                image.getZoomedRect();
                image.getCurrentZoom();
                image.isZoomed();
            }
        });
    }
}

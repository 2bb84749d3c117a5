/*
 * Shows a swipeable pager of zoomable images. onCreate reads the URL list "imgUrlsList" and the
 * start index "currentPos" from the intent, hands the list to TouchImageAdapter and jumps to that
 * index. The adapter creates one TouchImageView per page, loads it through the shared
 * ImageLoaderUtil, and removes the view when the pager destroys that page.
 */
package com.valmefen.cloudpower.app.module.audit.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.valmefen.cloudpower.app.module.audit.view.ExtendedViewPager;
import com.valmefen.cloudpower.app.module.common.BaseActivity;
import com.valmefen.cloudpower.app.module.personset.view.TouchImageView;
import com.valmefen.cloudpower.app.utils.ImageLoaderUtil;
import com.lingcloudpower.app.R;

import java.util.ArrayList;

public class ViewPagerExampleActivity extends BaseActivity {

    private ArrayList<String> imgUrlsList;
    private int currentPos;
    /**
     * Static so the static nested adapter can reach it; onCreate assigns it before the adapter is
     * created.
     */
    private static ImageLoaderUtil imageLoaderUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewpager_example);

        ExtendedViewPager mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        imageLoaderUtil = new ImageLoaderUtil();
        //得到所有图片的地址链接集合
        imgUrlsList = (ArrayList<String>) getIntent().getSerializableExtra("imgUrlsList");
        //得到所点击的图片对应在集合中的位置
        currentPos = (Integer) getIntent().getSerializableExtra("currentPos");
        mViewPager.setAdapter(new TouchImageAdapter(imgUrlsList));
        // Set after the adapter is attached; a missing "currentPos" extra makes the Integer
        // unboxing throw NullPointerException.
        mViewPager.setCurrentItem(currentPos);
    }

    static class TouchImageAdapter extends PagerAdapter {
        private static final String TAG = TouchImageAdapter.class.getSimpleName();
        private String[] imageUrls = new String[0];
        private ArrayList<String> imgUrlsList;

        public TouchImageAdapter(ArrayList<String> imgUrlsList) {
            this.imgUrlsList = imgUrlsList;
            Log.e(TAG, "imgUrlsList----------------------->" + imgUrlsList);
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of a crash.
            return imgUrlsList != null ? imgUrlsList.size() : 0;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new view for each page, sized to fill the container and returned as the page key
            // that isViewFromObject matches by identity.
            TouchImageView img = new TouchImageView(container.getContext());
            Log.e(TAG, "imgUrlsList.get(" + position + ")" + imgUrlsList.get(position));
            imageLoaderUtil.displayImage(imgUrlsList.get(position), img);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}

/*
 * Swipeable viewer for a list of images passed in through the launching intent. onCreate reads the
 * list and a start index, logs each entry, and attaches a ViewPager. The pager's inner adapter
 * reads the same images field and builds one ImageView per page, which xUtils BitmapUtils loads
 * from that page's string. As the pager scrolls, pages are added to and removed from its
 * container.
 */
package com.valmefen.cloudpower.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lingcloudpower.app.R;

import java.util.List;

public class ViewPicturesActivity extends Activity{

	private ViewPager viewPager;
	private List<String> images;
	int imagePosition;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictures_view);
		
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// Precondition: the extras hold a Serializable List of strings under "PHOTO"; the cast is
		// unchecked.
		images = (List<String>) extras.getSerializable("PHOTO");
		
		for(int i = 0; i < images.size();i++){
			Log.e("TAG", images.get(i));
		}
		// Falls back to the first page when "POSITION" is absent.
		imagePosition = intent.getIntExtra("POSITION", 0);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyAdapter());
		// Runs after setAdapter so the index is checked against getCount; ViewPager clamps an
		// out-of-range value to the valid page range.
		viewPager.setCurrentItem(imagePosition);

	}

	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The key is the ImageView that instantiateItem added, so it can be removed directly.
			container.removeView((View)object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final String url = images.get(position);
			ImageView imageView = new ImageView(ViewPicturesActivity.this);
			BitmapUtils bitmapUtils = new BitmapUtils(ViewPicturesActivity.this);
			bitmapUtils.display(imageView, url);
			container.addView(imageView);
			return imageView;
		}
		
	}
}

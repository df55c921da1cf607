/*
 * Shows the image URLs from the launching intent as full-screen pages the user swipes between.
 * onCreate works out the start page before calling the base class, and initViews builds the
 * adapter and moves the pager there. Each page loads its image through the shared ImageLoader and
 * shows a spinner until the load ends. The page in view is saved with the instance state so a
 * recreated screen opens on it again.
 */
package com.talrorel.teacher.vender.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseActivity;

/**
 * 大图浏览：extra "image_urls"（String[]）中的图片左右滑动查看，从 "image_index" 开始
 */
public class ImagePagerActivity extends BaseActivity {
	private static final String STATE_POSITION = "STATE_POSITION";

	private ViewPager pager;
	private int pagerPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pagerPosition = getIntent().getIntExtra("image_index", 0);
		if (savedInstanceState != null) {
			// A saved position wins over the intent's image_index, so after recreation the user
			// stays on the page they had open.
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_image_pager);
	}

	@Override
	public void initViews() {
		String[] imageUrls = getIntent().getStringArrayExtra("image_urls");
		pager = (ViewPager) findViewById(R.id.pager);
		// A missing extra gives an empty pager rather than a null array, which getCount would fail
		// on.
		pager.setAdapter(new ImagePagerAdapter(imageUrls == null ? new String[0] : imageUrls));
		// ViewPager clamps an index past the end, so with 5 images an image_index of 9 shows the
		// last one.
		pager.setCurrentItem(pagerPosition);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Reads the pager rather than pagerPosition, because the user may have swiped since
		// creation.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private final class ImagePagerAdapter extends PagerAdapter {
		private final String[] images;
		private final LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page itself as its key, so a page and its key
			// match only by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// The listener hides the spinner on both success and failure; only a failed load also
			// shows a toast.
			ImageLoader.getInstance().displayImage(images[position], imageView,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							spinner.setVisibility(View.GONE);
							showToast(getString(R.string.image_load_failed));
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});
			// Each page added here is removed in destroyItem, using the same view as its key.
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}

/*
 * Lays out every address in the "photos" extra as a full-width image in one vertical scrolling
 * column. An ImageFetcher fills each image asynchronously from a memory and disk cache named
 * "gallery". The cache is opened in onCreate and closed in onDestroy.
 */
package com.zalvolio.schneider;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;

/**
 * Shows the "photos" extra (a reference's gallery) one image under the other.
 */
public class ImageDetailActivity extends Activity {

	private static final String IMAGE_CACHE_DIR = "gallery";
	private ImageFetcher mImageFetcher;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle("");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// A quarter of the app's available memory goes to the in-memory bitmap cache.
		cacheParams.setMemCacheSizePercent(0.25f);
		// Images are requested at the screen width, for example 1080 pixels on a 1080-pixel
		// display, so they are decoded at a size that fits the screen.
		mImageFetcher = new ImageFetcher(this, dm.widthPixels);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

		LinearLayout container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		String[] photos = getIntent().getStringArrayExtra("photos");
		// Without the extra the column stays empty instead of failing.
		if (photos != null) {
			for (String photo : photos) {
				ImageView mImage = new RecyclingImageView(this);
				mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mImage.setAdjustViewBounds(true);
				// Width is pinned to the screen width and height wraps; with adjustViewBounds the
				// view follows the image's aspect ratio.
				mImage.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				mImageFetcher.loadImage(photo, mImage);
				container.addView(mImage);
			}
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(container);
		setContentView(scroll);
	}

	@Override
	protected void onDestroy() {
		mImageFetcher.closeCache();
		super.onDestroy();
	}
}

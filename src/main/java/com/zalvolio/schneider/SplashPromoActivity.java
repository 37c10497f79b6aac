/*
 * Runs a full-screen splash screen with two stages and then hands off to the app. A background
 * call fetches a banner JSON and stores two image URLs in fields. The UI thread shows the main
 * image and starts a five-second timer thread, which then shows the promo image and the skip
 * button. The skip button opens the main screen or registration, depending on whether a user is
 * stored. The image fetcher is created in onCreate and then paused, flushed and closed with the
 * activity lifecycle.
 */
package com.zalvolio.schneider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvolio.schneider.cache.CacheManager;
import com.zalvolio.schneider.net.RestStringClient;
import com.zalvolio.schneider.wrappers.SchneiderUser;

import java.io.IOException;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.BackgroundExecutor;

/**
 * AndroidAnnotations generates a subclass that sets the splash_promo layout and wires the
 * annotated fields and methods, so those annotations take effect only through that subclass.
 */
@EActivity(R.layout.splash_promo)
public class SplashPromoActivity extends Activity {

	private static final String IMAGE_CACHE_DIR = "banner";
	/**
	 * While this stays null, each image stage builds a fresh RecyclingImageView.
	 */
	ImageView convertView;

	@AfterInject
	public void onAfterInject() {
	}

	/**
	 * Both URLs are written on the background thread by reloadBanner and read later on the UI
	 * thread; they stay null if the request or parsing fails, and then the container is left as it
	 * was.
	 */
	String mImageURLPromoSplash;
	String mImageURLMainSplash;
	/**
	 * Full screen width and height in pixels, so each image fills the display.
	 */
	ViewGroup.LayoutParams mImageViewLayoutParams;
	private Typeface mFontOptimistBlack;
	private ObjectMapper mMapper;

	private ImageFetcher mImageFetcher;
	/**
	 * Holds the last timer started by setImageMainSplash so that onDestroy can interrupt it.
	 */
	private Thread mLogoTimer;

	@ViewById(R.id.promo_container)
	LinearLayout containerImage;
	@ViewById(R.id.skip_promo)
	Button bSkip;

	@RestService
	RestStringClient mRestClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setTitle("");

		mFontOptimistBlack = Typeface.createFromAsset(getAssets(),
				"fonts/SE OptimistBlack.otf");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int imageWidth = dm.widthPixels;
		int imageHeight = dm.heightPixels;

		// Passed to ImageFetcher as the target size; on a 1080x1920 screen this is 1920.
		int longest = (imageHeight > imageWidth ? imageHeight : imageWidth);

		// Fetch and cache image

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		// Gives the memory cache a quarter of the memory available to the app.
		cacheParams.setMemCacheSizePercent(0.25f);

		mImageFetcher = new ImageFetcher(this, longest);
		mImageFetcher.setLoadingImage(R.drawable.empty_launge);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

		mImageViewLayoutParams = new ViewGroup.LayoutParams(imageWidth,
				imageHeight);
		mMapper = new ObjectMapper();
	}

	/**
	 * Runs after the views are injected, so bSkip and containerImage can be used here; the skip
	 * button stays hidden until the promo stage.
	 */
	@AfterViews
	public void onPostCreate() {
		bSkip = (Button) findViewById(R.id.skip_promo);
		bSkip.setTypeface(mFontOptimistBlack);
		bSkip.setVisibility(Button.GONE);
		reloadBanner();
	}

	public void onResume() {
		// Lets the fetcher work again after onPause told it to exit early.
		mImageFetcher.setExitTasksEarly(false);
		super.onResume();
	}

	protected void onDestroy() {
		mImageFetcher.closeCache();
		// Skip or leaving ends the five-second timer, so it loads nothing after the cache closed.
		if (mLogoTimer != null) {
			mLogoTimer.interrupt();
		}
		// Cancels the banner request by its task id; true lets a running request be interrupted.
		BackgroundExecutor.cancelAll("getBanner_task", true);
		super.onDestroy();
	}

	protected void onPause() {
		mImageFetcher.setPauseWork(false);
		// Stops pending image loads while paused, then writes the cache to disk.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		super.onPause();
	}

	/**
	 * The id ties this method to the cancelAll call in onDestroy.
	 */
	@Background(id = "getBanner_task")
	void reloadBanner() {
		String url = "http://www.promo-banner.example/json2/";
		try {
			// This is a blocking network call, which is why the method runs off the UI thread.
			String respStr = mRestClient.requestBannerUrl(url);
			if (respStr != null && !TextUtils.isEmpty(respStr)
					&& mMapper != null) {
				JsonNode jsResp = mMapper.readTree(respStr);
				// Expects {"success": true, "resultados": {"_splash3": ..., "_portada3": ...}}; a
				// response with no success field throws here and ends in the generic catch.
				if (jsResp.get("success").asBoolean()) {
					if (jsResp.get("resultados") != null) {
						// textValue gives null for a value that is not text, so that stage then
						// shows nothing.
						mImageURLPromoSplash = jsResp.get("resultados")
								.get("_splash3").textValue();
						mImageURLMainSplash = jsResp.get("resultados")
								.get("_portada3").textValue();
					}
				}
			}
		} catch (JsonProcessingException e) {
			// JsonProcessingException is a subclass of IOException, so it has to be caught first;
			// both show the server toast, while any other exception shows the no-network toast.
			showErrorServerConection();
		} catch (IOException e) {
			showErrorServerConection();
		} catch (Exception e) {
			showErrorInternetConection();
		}
		// Called on success and on failure alike, so the timer and the later skip button always
		// appear.
		setImageMainSplash();
	}

	@UiThread
	void showErrorServerConection() {
		// Runs on the UI thread because reloadBanner calls it from a background thread.
		Toast.makeText(this, getString(R.string.server_error_toast),
				500).show();
	}

	@UiThread
	void showErrorInternetConection() {
		Toast.makeText(this, getString(R.string.no_network_connection_toast),
				500).show();
	}

	@UiThread
	public void setImagePromoSplash() {
		// The skip button appears when this stage starts, even when there is no promo URL.
		bSkip.setVisibility(Button.VISIBLE);
		if ((mImageURLPromoSplash != null) && !mImageURLPromoSplash.equals("")) {

			if (containerImage != null) {
				// Clears the container so that only one image is shown at a time.
				containerImage.removeAllViews();

				ImageView mImage;
				if (convertView == null) {
					mImage = new RecyclingImageView(SplashPromoActivity.this);
					mImage.setScaleType(ImageView.ScaleType.FIT_XY);
					mImage.setLayoutParams(mImageViewLayoutParams);
				} else {
					mImage = convertView;
				}
				if (mImage != null) {
					// Loads asynchronously; the placeholder image shows until the bitmap arrives.
					mImageFetcher.loadImage(mImageURLPromoSplash, mImage);
					containerImage.addView(mImage);
				}
			}
		}
	}

	@UiThread
	public void setImageMainSplash() {
		bSkip.setVisibility(Button.GONE);
		// Switch to the promo image after about five seconds
		final Thread logoTimer = new Thread() {
			public void run() {
				try {
					int logoTimer = 0;
					// Fifty sleeps of 100 ms add up to 5000 ms; an interrupt ends the loop through
					// the catch, and the promo stage is skipped.
					while (logoTimer < 5000) {
						sleep(100);
						logoTimer = logoTimer + 100;
					}
					// Because of @UiThread, this call from the timer thread is posted to the main
					// thread.
					setImagePromoSplash();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};
		logoTimer.start();
		mLogoTimer = logoTimer;
		if ((mImageURLMainSplash != null) && !mImageURLMainSplash.equals("")) {

			if (containerImage != null) {
				containerImage.removeAllViews();

				ImageView mImage;
				if (convertView == null) {
					mImage = new RecyclingImageView(SplashPromoActivity.this);
					mImage.setScaleType(ImageView.ScaleType.FIT_XY);
					mImage.setLayoutParams(mImageViewLayoutParams);
				} else {
					mImage = convertView;
				}

				if (mImage != null) {
					mImageFetcher.loadImage(mImageURLMainSplash, mImage);
					containerImage.addView(mImage);
				}
			}
		}
	}

	@Click(R.id.skip_promo)
	public void onSkipClick() {
		SchneiderApplication mApplication;
		// Creates the shared application context the first time it is needed.
		if (SchneiderApplication.getInstance().getContext() == null) {
			SchneiderApplication.getInstance().setContext(
					new SchneiderContext(getApplicationContext()));
		}
		mApplication = SchneiderApplication.getInstance();

		SchneiderUser user = mApplication.getContext().getUser(
				getApplicationContext());

		// After a version change, the cached data is cleared and the new version is recorded, so
		// this happens once per version.
		if (mApplication.getContext().isNewVersion(getApplicationContext())) {
			CacheManager.getInstance().cleanCache(getApplicationContext());
			mApplication.getContext().setVersionApp(getApplicationContext());
		}

		// A stored user goes to the main screen, otherwise to registration; finish removes the
		// splash screen from the back stack.
		if (user != null) {
			Intent loginActivity = new Intent(this, MainFragmentActivity.class);
			loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginActivity);
			finish();
		} else {
			Intent loginActivity = new Intent(this, RegisterActivity_.class);
			loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginActivity);
			finish();
		}
	}

}

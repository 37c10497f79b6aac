/*
 * Contact screen that pairs a remotely configured banner image with buttons that hand off to
 * e-mail, browser and social pages. After injection a background task loads a JSON options
 * document, first from the cache manager and otherwise from the network, and stores the banner
 * URL. It then asks the UI thread to redraw the image container. A local drawable is used when no
 * URL was found or any step failed. The image fetcher is created in onCreate and follows the
 * fragment lifecycle: it is paused in onPause, resumed in onResume and closed in onDestroy. A
 * static flag on the main activity is set while this screen is shown.
 */
package com.zalvolio.schneider.fragments.corporate;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.SchneiderApplication;
import com.zalvolio.schneider.cache.CacheManager;
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.net.RestStringClient;

import java.io.IOException;
import java.util.Date;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.BackgroundExecutor;

@EFragment(R.layout.enterprise_contact_us_fragment)
public class SchneiderCorporateContactFragment extends SchneiderFragment {

	private ImageFetcher mImageFetcher;
	/**
	 * Width and height of the local fallback banner. They come from dimension resources and are
	 * used only when no remote URL is available.
	 */
	private int mImageWidth;
	private int mImageHeigth;
	private static final String IMAGE_CACHE_DIR = "banner";
	/**
	 * Written by the background task and read on the UI thread by setImageBanner. It stays null
	 * until a response with "_contactenosimg" has been parsed.
	 */
	String mImageURLBanner;
	@RestService
	RestStringClient mRestClient;
	@ViewById(R.id.corporate_contact_us_text)
	TextView contactUsText;
	@ViewById(R.id.corporate_contact_us_button)
	Button contactUs;
	@ViewById(R.id.contact_image_container)
	LinearLayout containerImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageWidth = getResources().getDimensionPixelSize(
				R.dimen.corporative_header_width_image);
		mImageHeigth = getResources().getDimensionPixelSize(
				R.dimen.corporative_header_heigth_image);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Decode size for the fetcher is half the longer screen side. For example, a 1080x1920
		// display gives 1920 / 2 = 960 pixels.
		int longest = (dm.heightPixels > dm.widthPixels ? dm.heightPixels
				: dm.widthPixels) / 2;

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory

		// The ImageFetcher takes care of loading images into our ImageView

		mImageFetcher = new ImageFetcher(getActivity(), longest);

		mImageFetcher.setLoadingImage(R.drawable.empty_contact_photo);
		// The loading drawable set just above is what the view shows until the remote banner
		// arrives. Attaching the cache through the fragment manager lets the fetcher use both
		// memory and disk caches.
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);

	}

	@AfterViews
	public void onPostCreate() {
		Typeface typefaceBlack = MainFragmentActivity
				.getFontFaceOptimistBlack();
		Typeface typefaceNormal = MainFragmentActivity.getFontFaceOptimist();
		if (typefaceBlack != null) {
			contactUs.setTypeface(typefaceBlack);
		}
		if (typefaceNormal != null) {
			contactUsText.setTypeface(typefaceNormal);
		}
		
		// Static flag shared with the main activity. It is raised when this screen's views are
		// ready and lowered again in onBackPressed.
		MainFragmentActivity.stopActivity = true;

	}

	@AfterInject
	public void onAfterInject() {
		// The call only queues the background task and returns at once; the result reaches the
		// screen later through setImageBanner.
		reloadContactImage();
	}

	void reloadData() {

	}

	@Click(R.id.corporate_contact_us_button)
	public void onContactUsPressed() {
		// The chooser lets the user pick any app that handles plain-text ACTION_SEND. Recipients,
		// subject and body are prefilled.
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		String aEmailList[] = { "contact@company.example", "" };

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Contáctenos Example Corp");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Escríbanos");
		startActivity(Intent.createChooser(emailIntent, "Send Email"));
	}

	@Override
	public void onBackPressed() {
		// Lowers the shared flag that onPostCreate raised.
		MainFragmentActivity.stopActivity = false;
		if (mOnFragmentActionListener != null) {
			System.out.println("Corporate mision back fragment");
		}
	}

	/**
	 * The task id ties this method to the cancelAll calls in onResume and onDestroy.
	 */
	@Background(id = "getContact_task")
	public void reloadContactImage() {
		System.out.println("reload contact image");
		SchneiderApplication mApplication = SchneiderApplication.getInstance();
		CacheManager mCacheMng = CacheManager.getInstance();
		String descURL = "http://api.example/json2/?modulo=site_option";
		// get and set the image
		mRestClient.setRootUrl(descURL);
		String response = null;
		try {
			// A cached body is used as is, so the network is only hit when the cache manager has
			// nothing for this URL. A fresh response is stored with the expiration kept under
			// "banner_url_exp", or with the current time when no such expiration exists.
			byte[] cacheResponse = mCacheMng.getCacheForRequest(descURL,
					getActivity());
			if (cacheResponse != null) {
				response = new String(cacheResponse);
			} else {
				response = mRestClient.requestUrl();
				Date expDate = mCacheMng.getExpirationForKey(
						"banner_url_exp", getActivity());
				if (expDate == null) {
					expDate = new Date();
				}
				mCacheMng.setCacheForRequest(descURL, response.getBytes(),
						expDate, getActivity());
			}
			ObjectMapper mapper = mApplication.getContext().getMapper();
			if (mapper != null) {
				JsonNode jsonResults = mapper.readTree(response);
				// The banner URL is read only when "success" is true and "resultados" is present.
				// A missing "success" key throws, and the generic catch below then takes the
				// fallback path. A success response without "resultados" never calls
				// setImageBanner.
				if (jsonResults.get("success").asBoolean()) {
					if (jsonResults.get("resultados") != null) {
						mImageURLBanner = jsonResults.get("resultados")
								.get("_contactenosimg").textValue();
						setImageBanner();
					}
				}
			}
		} catch (JsonProcessingException e1) {
			// Every failure still redraws, using whatever URL is held. On a first load that URL is
			// null, so the local contactenos drawable is shown.
			setImageBanner();
		} catch (IOException e1) {
			setImageBanner();
		} catch (Exception e1) {
			setImageBanner();
		}
		mRestClient.setRootUrl("");

	}

	@UiThread
	public void setImageBanner() {
		// The container can be null when no views are bound, and then nothing is drawn. Clearing
		// it first keeps repeated calls from stacking images.
		if (containerImage != null) {
			containerImage.removeAllViews();
			if (mImageURLBanner != null
					&& !TextUtils.isEmpty(mImageURLBanner)) {
				ImageView imageView = null;
				if (getActivity() != null) {
					imageView = new RecyclingImageView(getActivity());
					// The remote banner fills the container and is aligned to the end. The fetcher
					// loads it asynchronously into the recycling view.
					imageView.setScaleType(ImageView.ScaleType.FIT_END);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
				}
				if (imageView != null) {
					mImageFetcher.loadImage(mImageURLBanner, imageView);
					containerImage.addView(imageView);
				}
			} else {
				// Fallback path: a plain view sized from the dimension resources, with the
				// drawable set as its background rather than as its image.
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						mImageWidth, mImageHeigth));
				imageView.setBackgroundResource(R.drawable.contactenos);
				containerImage.addView(imageView);
			}

		}
	}

	@Override
	public void onDestroy() {
		// The cache is closed, and any running banner task is cancelled with interruption, before
		// the fragment is torn down.
		mImageFetcher.closeCache();
		BackgroundExecutor.cancelAll("getContact_task", true);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing exit-early lets pending image loads run again after a pause.
		mImageFetcher.setExitTasksEarly(false);
		BackgroundExecutor.cancelAll("getContact_task", true);
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		// Pending image work is told to stop early, and the cache is flushed so entries survive if
		// the fragment is stopped.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Click(R.id.corporate_contact_us_blog)
	public void blogButton() {
		// Each social or site button opens its fixed URL through ACTION_VIEW in whatever app
		// handles it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://blog.company.example/"));
		getActivity().startActivity(browserIntent);
	}

	@Click(R.id.corporate_contact_us_tv)
	public void tvButton() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://tv.company.example/site/companytv/index.cfm"));
		getActivity().startActivity(browserIntent);
	}

	@Click(R.id.corporate_contact_us_youtube)
	public void youtubeButton() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.youtube.com/user/ExampleCorpChannel"));
		getActivity().startActivity(browserIntent);
	}

	@Click(R.id.corporate_contact_us_facebook)
	public void facebookButton() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.facebook.com/ExampleCorpPage"));
		getActivity().startActivity(browserIntent);
	}

	@Click(R.id.corporate_contact_us_twitter)
	public void twitterButton() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://twitter.com/examplecorp"));
		getActivity().startActivity(browserIntent);
	}

	@Click(R.id.corporate_contact_us_link)
	public void linkedinButton() {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.linkedin.com/company/example-corp"));
		getActivity().startActivity(browserIntent);
	}

	@Override
	public void onUpdateViewsData() {

	}

}

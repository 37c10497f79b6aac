/*
 * Shows the cities stored in the app's database as a list, returns the chosen city's id to the
 * calling activity, and shows a promotional banner above the list. After injection, a background
 * task fetches the banner JSON. It reuses a cached response when CacheManager has one, and stores
 * the image URL and the tap link in fields. setImageBanner then loads the image through the
 * ImageFetcher on the UI thread. The fetch can finish before or after the views are bound, so both
 * the fetch and reloadData call setImageBanner. Choosing a city or the near-channels menu item
 * ends the activity with a city_id result.
 */
package com.zalvolio.schneider;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvolio.schneider.cache.CacheManager;
import com.zalvolio.schneider.fragments.channels.SchneiderChannelListAdapter;
import com.zalvolio.schneider.net.RestStringClient;
import com.zalvolio.schneider.wrappers.SchneiderCity;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.BackgroundExecutor;

@EActivity(R.layout.city_list_fragment)
public class CityListChannelActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Mode values passed to the adapter's setType; this screen uses only CITY_TYPE.
	 */
	public static int CHANNEL_TYPE = 0;
	public static int CITY_TYPE = 1;
	/**
	 * Subdirectory name for the banner image cache.
	 */
	private static final String IMAGE_CACHE_DIR = "banner";
	@ViewById(R.id.promo_container) LinearLayout containerImage;
	/**
	 * Banner image URL from the last successful fetch; written on the background thread and read
	 * by setImageBanner.
	 */
	String mImageURLBanner;
	private int mImageThumbSize;
	@RestService RestStringClient mRestClient;
	private ImageFetcher mImageFetcher;
	MenuItem mMenuNearChannels;
	@ViewById(R.id.list) ListView mListView;
	@Bean SchneiderChannelListAdapter mAdapter;
	List<SchneiderCity> mCities;
	/**
	 * Link opened when the banner is tapped, taken from _promocode.
	 */
	String urlBanner;
	/**
	 * Reused as the banner view when set; otherwise setImageBanner creates a new
	 * RecyclingImageView on each call.
	 */
	ImageView convertView;

	/**
	 * Starts the banner fetch before the views are bound, so containerImage can still be null when
	 * the result arrives.
	 */
	@AfterInject
	public void onAfterInject() { reloadBanner(); }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("");
		bannerRequested = false;

		// Initialize a new ImageCache manager instance
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		mImageFetcher = new ImageFetcher(this, mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.empty_banner);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
	}

	@Override
	public void onResume() {
		// Lets image loading continue after onPause told running tasks to exit early.
		mImageFetcher.setExitTasksEarly(false);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Closes the image cache and cancels a banner fetch still queued or running under its task
		// id.
		mImageFetcher.closeCache();
		BackgroundExecutor.cancelAll("getBanner_task", true);
		bannerRequested = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// While the screen is hidden, unpauses pending work so it can end, makes running tasks
		// exit early and flushes the cache.
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		super.onPause();
	}

	boolean bannerRequested = false;
	/**
	 * Runs on a background thread under the id that onDestroy cancels.
	 */
	@Background(id = "getBanner_task")
    void reloadBanner() {
		SchneiderApplication mApplication = SchneiderApplication.getInstance();
		CacheManager cacheMng = CacheManager.getInstance();
		String url = "http://www.app-server.example/json/";
		try {
			String respStr;
			// A cached response for the URL skips the network call. Otherwise the fresh response
			// is stored with the expiration kept under banner_url_exp, or the current time when
			// none is kept.
			byte cacheData[] = cacheMng.getCacheForRequest(url, this);
			if (cacheData != null) {
				respStr = new String(cacheData);
			} else {
				respStr = mRestClient.requestBannerUrl(url);
				Date cacheExpiration = cacheMng.getExpirationForKey("banner_url_exp", this);
				if (cacheExpiration == null) {
					cacheExpiration = new Date();
				}
				cacheMng.setCacheForRequest(url, respStr.getBytes(), cacheExpiration, this);
			}
			// Obtenemos el informador de contexto de la aplicacion
			ObjectMapper mapper = mApplication.getContext().getMapper();
			// Only a reply whose success is true updates the banner: _bannerprom under resultados
			// is the image URL and _promocode is the tap link.
			if (mapper != null) {
				JsonNode mRootNode = mapper.readTree(respStr);
				JsonNode success = mRootNode.get("success");
				if (success.asBoolean()) {
					JsonNode banner = mRootNode.get("resultados");
					if (banner != null) {
						mImageURLBanner = banner.get("_bannerprom").textValue();
						urlBanner = banner.get("_promocode").textValue();
						setImageBanner();
					}
				}
			}
		} catch (JsonProcessingException e) {
			showErrorServerConection();
		} catch (IOException e) {
			showErrorServerConection();
		} catch (Exception e) {
			showErrorInternetConection();
		}
	}

	@UiThread
	void showErrorServerConection() {
		Toast.makeText(this, getString(R.string.server_error_toast),500).show();
	}

	@UiThread
	void showErrorInternetConection() {
		Toast.makeText(this, getString(R.string.no_network_connection_toast),500).show();
	}

	@UiThread
	public void setImageBanner() {
		// Called both after the fetch and from reloadData, so whichever runs second shows the
		// banner; it does nothing until the URL and the container both exist.
		if (mImageURLBanner != null && !mImageURLBanner.equals("") && containerImage != null) {
			// Clearing first keeps a repeated call from stacking a second image in the container.
			containerImage.removeAllViews();
			ImageView mImage;
			if(convertView == null) {
				mImage = new RecyclingImageView(this);
				mImage.setScaleType(ImageView.ScaleType.FIT_END);
			} else { mImage = convertView; }
			if (mImage != null) {
				mImageFetcher.loadImage(mImageURLBanner, mImage);
				containerImage.addView(mImage);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu_city_filter, menu);
		mMenuNearChannels = menu.findItem(R.id.near_channels);

		// Calls the super implementation, which generates the menu
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mCities directly, which is the same list handed to the adapter in
		// reloadData.
		SchneiderCity city = mCities.get(position);
		finishWithResult(city.id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean hasValue = true;
		// The near-channels item returns a null city_id; every other item gets the default
		// handling, and its result is returned.
		switch (item.getItemId()) {
		case R.id.near_channels:
			finishWithResult(null);
			break;
		default:
			hasValue = super.onOptionsItemSelected(item);
			break;
		}
		return hasValue;
	}

	/**
	 * Packs the value under city_id and finishes with RESULT_OK, so the caller receives a result
	 * even when the value is null.
	 */
	private void finishWithResult(String value) {
		// Assign the city id to the result bundle
		Bundle conData = new Bundle();
		conData.putString("city_id", value);
		// Set the result to be delivered.
		Intent intent = new Intent();
		intent.putExtras(conData);
		setResult(RESULT_OK, intent);
		// End
		finish();
	}

	@AfterViews
	public void onPostCreate() {
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		reloadData();
	}

	/**
	 * Loads the cities from the database only when mCities is still null. The adapter is detached
	 * first and attached again only when there is at least one city, so an empty or missing list
	 * leaves the ListView without an adapter.
	 */
	void reloadData() {
		if (mListView != null) {
			mListView.setAdapter(null);

			// cargando ciudades
			if (mCities == null) {
				SchneiderContext context = SchneiderApplication.getInstance().getContext();
				if (context != null) { mCities = context.getAllCitiesFromDB(); }
			}

			// resultados del adaptador de canales
			if (mCities != null && mCities.size() > 0 && mAdapter != null) {
				mAdapter.setType(CITY_TYPE, null, mCities);
				mListView.setAdapter(mAdapter);
				mAdapter.onCreateView();
				mAdapter.notifyDataSetChanged();
			}
			setImageBanner();
		}
	}

	@Click(R.id.promo_container)
    public void clickPromo() {
		if (urlBanner != null && !TextUtils.isEmpty(urlBanner)) {
			String url = urlBanner;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);                
		}
    }
}

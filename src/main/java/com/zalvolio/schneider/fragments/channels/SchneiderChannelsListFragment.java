/*
 * Shows a set of channels either as markers on an embedded map or as a list, reading them from a
 * local database and refreshing that database from a remote JSON service in the background. On
 * injection the fragment starts one background fetch of cities and channels, guarded by
 * citiesRequested, plus a banner fetch. Both fetches share the injected REST client and run one at
 * a time because they use the same serial key. Their results reach the screen through reloadData,
 * which runs on the UI thread, reads channels from the database when mChannels is null, and hands
 * them to reloadTypeView to fill the adapter or place markers. The hosted MapView and the location
 * client are driven by the fragment's lifecycle callbacks, and the first location fix is used to
 * label each channel with its distance.
 */
package com.zalvolio.schneider.fragments.channels;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.SchneiderApplication;
import com.zalvolio.schneider.SchneiderContext;
import com.zalvolio.schneider.cache.CacheManager;
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.net.RestStringClient;
import com.zalvolio.schneider.wrappers.SchneiderChannel;
import com.zalvolio.schneider.wrappers.SchneiderCity;
import com.zalvolio.schneider.wrappers.SchneiderServerResponse;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.BackgroundExecutor;
import org.springframework.web.client.RestClientException;

/**
 * Schneider channel list fragment
 * 
 */
@SuppressLint("NewApi")
@EFragment(R.layout.channel_list_fragment)
public class SchneiderChannelsListFragment extends SchneiderFragment implements
		AdapterView.OnItemClickListener, GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		LocationListener, GoogleMap.OnMyLocationButtonClickListener,
		GoogleMap.OnInfoWindowClickListener {

	// ADAPTER
	@Bean
	SchneiderChannelListAdapter mAdapter;

	// PROGRESS
	@ViewById(R.id.progressBar)
	ProgressBar progressBar;
	@ViewById(R.id.message_text)
	TextView messageLoading;

	// LIST VIEW
	@ViewById(R.id.list)
	ListView mListView;

	// Initial MAP DATA
	GoogleMap mMap;
	/**
	 * The MapView is hosted inside the fragment's own layout, so each lifecycle callback below
	 * (onCreate, onResume, onPause, onLowMemory, onDestroy) forwards to it explicitly.
	 */
	MapView mMapView;
	Bundle mSavedInstanceState;

	// DATA
	List<SchneiderChannel> mChannels;
	/**
	 * Filled by setUpChannelsLocations so that onInfoWindowClick can turn a tapped marker back
	 * into its channel; a new map is built each time markers are placed.
	 */
	Map<Marker, SchneiderChannel> mMarkerChannels;
	public List<SchneiderCity> mCities;
	/**
	 * When null or empty, reloadData loads every channel from the database; otherwise it loads
	 * only the channels of this city.
	 */
	private String mIdCity = null;

	// PARAMS
	private static final LocationRequest REQUEST = LocationRequest.create()
			.setInterval(5000) // 5 seconds
			.setFastestInterval(16) // 16 ms
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	////////////
	// REST //
	///////////
	// Rest client injection
	@RestService
	RestStringClient mRestClient;

	/////////////
	// Cache //
	////////////
	private static final String IMAGE_CACHE_DIR = "banner";
	// Image - Cache
	private int mImageThumbSize;
	private int mImagePadding;
	private ImageFetcher mImageFetcher;
	private LocationClient mLocationClient;
	/**
	 * Keeps onAfterInject from starting a second network fetch; it is reset on attach, detach,
	 * destroy and back press, so the next injection after those fetches again.
	 */
	private boolean citiesRequested;
	/**
	 * Holds only the first fix delivered to onLocationChanged; later fixes are ignored, so
	 * distances and the camera position stay based on that first location.
	 */
	private Location userLocation;
	
	/** Set the list enabled */
	boolean enableList = false;

	/**
	 * Switches between list mode and map mode; reloadData and reloadTypeView read enableList to
	 * decide which view to show.
	 */
	public void setListEnabled(boolean enable) {
		this.enableList = enable;
		reloadViewsData();
	}
	
	/**
	 * Dropping mChannels forces reloadData to query the database again, now filtered by the new
	 * city id.
	 */
	public void setIdCity(String idCity) {
		this.mIdCity = idCity;
		this.mChannels = null;
		this.reloadData();
	}
	

	/**
	 * The position indexes mChannels directly, which matches the rows because reloadTypeView gives
	 * the adapter that same list. Marks the fragment dirty and passes the channel to the host
	 * under the "channel" key.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mOnFragmentActionListener != null) {
			setDirty(true);
			Hashtable<String, Object> params = new Hashtable<String, Object>();
			params.put("channel",
					mChannels.get(position));
			mOnFragmentActionListener.onFragmentEvent(
					MainFragmentActivity.EVENT_CHANNEL_SELECTED_ITEM, params);
		}
	}

	/**
	 * Prepares the banner image loader: thumbnails sized from a dimension resource, a cache in the
	 * banner directory using a quarter of app memory, and a placeholder drawable shown while
	 * loading. Also warns with a toast when the GPS provider is off, since the distance labels
	 * depend on a location fix.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		bannerRequested = false;
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory

		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.empty_banner);
		mImageFetcher.addImageCache(getFragmentManager(), cacheParams);
		
    	final LocationManager manager = (LocationManager)
    			getActivity().getSystemService( Context.LOCATION_SERVICE );

        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER)  ) {
        	Toast.makeText(getActivity(), getString(R.string.gps_disabled), 1500).show();
        }
	}

	// Create view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// MapView.onCreate must receive the saved state before getMap is called; if getMap returns
		// null here, setUpMapIfNeeded tries again on resume.
		View v = inflater.inflate(R.layout.channel_list_fragment,container, false);
		mMapView = (MapView) v.findViewById(R.id.mapView);
		mMapView.onCreate(savedInstanceState);

		mMap = mMapView.getMap();
		setUpMap();
		return v;
	}

	// Bind the view
	@AfterViews
	public void onPostCreate() {
		// Setting custom font
		Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();
		if (fontNormal != null && messageLoading != null) {
			messageLoading.setTypeface(fontNormal);
		}
		// The list starts hidden; reloadTypeView shows it only when enableList is set.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setVisibility(View.GONE);
	}

	/**
	 * Retries obtaining the map when onCreateView got none, and always hides the list because
	 * onResume returns the fragment to map mode.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null && mMapView != null) {
			mMap = mMapView.getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				setUpMap();
			}
		}
		if (mListView != null) {
			mListView.setVisibility(View.GONE);
		}
	}

	private void setUpLocationClientIfNeeded() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getActivity(), this, // ConnectionCallbacks
					this); // OnConnectionFailedListener
		}
	}

	public void showMyLocation(View view) {
		if (mLocationClient != null && mLocationClient.isConnected()) {
			String s = "Location = " + mLocationClient.getLastLocation();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if ( this.userLocation == null && location != null)
			this.userLocation = location;
	}

	/**
	 * Location updates are requested only once the client has connected, using REQUEST
	 * (five-second interval, high accuracy); onPause disconnects the client and onResume connects
	 * it again.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		mLocationClient.requestLocationUpdates(REQUEST, this); // LocationListener
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public boolean onMyLocationButtonClick() {
		// Return false so that we don't consume the event and the default
		// behavior still occurs
		// (the camera animates to the user's current position).
		return false;
	}

	/**
	 * Enables the my-location layer and routes button and info-window clicks to this fragment.
	 * MapsInitializer is called so that CameraUpdateFactory can be used later in
	 * setUpChannelsLocations.
	 */
	private void setUpMap() {
		if (mMap != null) {
			mMap.setMyLocationEnabled(true);
			mMap.setOnMyLocationButtonClickListener(this);
			mMap.setOnInfoWindowClickListener(this);
			MapsInitializer.initialize(getActivity());
		}
	}

	/**
	 * Returns false and shows a short toast while the map is not yet available, so onClearMap does
	 * nothing until then.
	 */
	private boolean checkReady() {
		if (mMap == null) {
			Toast.makeText(getActivity(), "Cargando mapa", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	public void onClearMap() {
		if (checkReady())
			mMap.clear();
	}

	/**
	 * Adds one marker per non-null channel and, when a user location is known, writes a distance
	 * label into each channel's distance field. It then zooms the camera to the user at zoom level
	 * 10. Does nothing if the map is missing.
	 */
	private void setUpChannelsLocations() {
		if (mMap != null) {
			if (mChannels != null && !mChannels.isEmpty()) {
				mMarkerChannels = new HashMap<Marker, SchneiderChannel>();
				for (SchneiderChannel channel : mChannels) {
					if (channel != null) {
						// Missing or empty coordinates stay 0, so such a channel is placed at
						// latitude 0, longitude 0.
						double latitude = 0,longitude = 0;
						String title = "";
						
						try {
							if (channel.latitude != null && !channel.latitude.equals(""))
								latitude = Double.parseDouble(channel.latitude);
							if (channel.longitude != null && !channel.longitude.equals(""))
								longitude = Double.parseDouble(channel.longitude);
						} catch (Exception e) {
							latitude = 0;
						}
						
						if (channel.tittle != null)
							title = channel.tittle;
						Marker mpMarker = mMap
								.addMarker(new MarkerOptions()
										.position(new LatLng(latitude, longitude))
										.title(title));
						mMarkerChannels.put(mpMarker, channel);
						
						// Distance from the user to the channel
						if (userLocation != null) {
							float[] results = new float[1];
							System.out.println("canal "+ channel);
							System.out.println("Mi ubicaci\u00f3n latitud "+ userLocation.getLatitude());
							System.out.println("Mi ubicaci\u00f3n longitud "+ userLocation.getLongitude());
							// distanceBetween writes the distance in metres into results[0].
							Location.distanceBetween(userLocation.getLatitude(), 
									userLocation.getLongitude(), 
									latitude, 
									longitude, 
									results);
							System.out.println("distancia "+results[0]);
							// Channels farther than 2000 km get the label "0 Km"; the continue
							// only skips the rounding below, because the marker has already been
							// added.
							if ( (results[0]/1000) > 2000) {
								channel.distance = "0 Km"; 
								System.out.println("distancia entro 0 "+channel.distance);
								continue;
							}
							// Rounds kilometres to one decimal place: 12345.6 m gives 12.3456,
							// rounded half-up to 12.3, so the label is "12.3 Km". Building the
							// BigDecimal from Float.toString keeps the float's short decimal form
							// rather than its full binary expansion.
							BigDecimal bd = new BigDecimal(Float.toString(results[0]/1000));
							bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
							channel.distance =  bd.floatValue()+" Km";
							System.out.println("distancia entro sin 0 "+channel.distance);
						}
					}
				}
			}
			
			if (userLocation != null) {
				CameraUpdate cameraUpdate = CameraUpdateFactory
						.newLatLngZoom(
								new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 
								10);
				mMap.animateCamera(cameraUpdate);
			}
		}
	}

	/**
	 * Runs after injection. The first call fetches cities and channels from the server; later
	 * calls, while citiesRequested is still set, only refresh the views from data already held.
	 * The banner is fetched every time.
	 */
	@AfterInject
	public void onAfterInject() {
		if ( !citiesRequested ) {
			citiesRequested = true;
			reloadCities();
		} else
			reloadViewsData();
		
		reloadBanner();
	}

	/**
	 * Cancels a pending cities fetch, allowing interruption, before the views it updates go away,
	 * then releases the adapter and the MapView.
	 */
	@Override
	public void onDestroyView() {
		BackgroundExecutor.cancelAll("getCities_task", true);
		mAdapter.onDestroyView();
		mMapView.onDestroy();
		super.onDestroyView();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		citiesRequested = false;
	}
	
	@Override
	public void onDetach() {
		// Both background tasks are cancelled by their ids, so no result is delivered to a
		// detached fragment.
		BackgroundExecutor.cancelAll("getBanner_task", true);
		BackgroundExecutor.cancelAll("getCities_task", true);
		citiesRequested = false;
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// Closes the image cache opened in onCreate before the same task cancellation as in
		// onDetach.
		mImageFetcher.closeCache();
		BackgroundExecutor.cancelAll("getBanner_task", true);
		BackgroundExecutor.cancelAll("getCities_task", true);
		citiesRequested = false;
		
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	/**
	 * Resumes the image loader and the map, makes sure the map and the location client exist, then
	 * connects the client so onConnected can start updates. The fragment always comes back in map
	 * mode because enableList is cleared before reloadData.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		mImageFetcher.setExitTasksEarly(false);
		
		mMapView.onResume();
		setUpMapIfNeeded();
		setUpLocationClientIfNeeded();
		mLocationClient.connect();

		// The host must be a MainFragmentActivity; any other activity type would make this cast
		// throw.
		MainFragmentActivity mActivity = (MainFragmentActivity) getActivity();
		if (mActivity != null)
			mActivity.showAllMenusTab2();
		enableList = false;
		reloadData();
	}

	/**
	 * Mirrors onResume: pending image loads are told to exit early and the cache is flushed, the
	 * MapView is paused, and location updates stop with the disconnect.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
		mMapView.onPause();
		
		if ( mLocationClient != null )
			mLocationClient.disconnect();
		
		System.out.println("on pause channels list");
	}

	/**
	 * Hides the menus that onResume showed.
	 */
	@Override
	public void onStop() {
		super.onStop();
		
		MainFragmentActivity mActivity = (MainFragmentActivity) getActivity();
		if (mActivity != null)
			mActivity.hideAllMenusTab2();
		System.out.println("on stop channels list");
	}

	///////////////////////
	// LOAD DATA METHODS //
	///////////////////////
	String mImageURLBanner;
	String urlBanner;
	@ViewById(R.id.promo_container)
	LinearLayout containerImage;

	boolean bannerRequested;

	/**
	 * Runs off the UI thread; the serial key "mRestClient" queues it with reloadCities, so the two
	 * never change the shared client's root URL at the same time. The response comes from the
	 * cache manager if one is stored; otherwise it is fetched and stored with the expiration saved
	 * under "banner_url_exp", or the current time if there is none. From a JSON body whose success
	 * flag is true, it takes the banner image URL and the promo URL and posts setImageBanner.
	 */
	@Background(id = "getBanner_task", serial = "mRestClient")
	void reloadBanner() {
			SchneiderApplication mApplication = SchneiderApplication
					.getInstance();
			CacheManager cacheMng = CacheManager.getInstance();
			String url = "http://www.channelapp.example/json2/?modulo=site_option";
			mRestClient.setRootUrl(url);

			try {
				// Load files
				String respStr;
				byte[] respData = cacheMng.getCacheForRequest(url, getActivity());
				if (respData != null) {
					respStr = new String(respData);
					System.out.println("cache "+respStr);
				} else {
					respStr = mRestClient.requestUrl();
					Date exp = cacheMng.getExpirationForKey("banner_url_exp", getActivity());
					if (exp == null)
						exp = new Date();
					cacheMng.setCacheForRequest(url, respStr.getBytes(), exp, getActivity());
				}

				ObjectMapper mapper = mApplication.getContext().getMapper();
				if (mapper != null) {
					JsonNode node = mapper.readTree(respStr);
					if (node.get("success").asBoolean()
							&& node.get("resultados") != null) {
						mImageURLBanner = node.get("resultados")
								.get("_bannerprom").textValue();
						urlBanner = node.get("resultados").get("_promocode")
								.textValue();
						setImageBanner();
					}
				}

			} catch (JsonProcessingException e) {
				// Parse errors are reported as server errors; any other non-IO failure, such as a
				// failed REST call, is reported as a missing connection.
				showErrorServerConection();
			} catch (IOException e) {
				showErrorServerConection();
			} catch (Exception e) {
				showErrorInternetConection();
			}
			// Leaves the shared client with an empty root URL, so the next queued task must set
			// its own.
			mRestClient.setRootUrl("");
	}

	/**
	 * Rebuilds the banner area: any old image is removed, and a new image view is added only when
	 * a banner URL is known and the fragment has an activity. The ImageFetcher loads the bitmap
	 * into that view asynchronously.
	 */
	@UiThread
	public void setImageBanner() {
		if (containerImage != null) {
			containerImage.removeAllViews();

			if (mImageURLBanner != null && !mImageURLBanner.equals("")) {
				ImageView mImage = null;
				if (getActivity() != null) {
					mImage = new RecyclingImageView(getActivity());
					mImage.setScaleType(ImageView.ScaleType.FIT_END);
				}

				if (mImage != null) {
					mImageFetcher.loadImage(mImageURLBanner, mImage);
					containerImage.addView(mImage);
				}
			}
		}
	}

	/**
	 * Refreshes cities and then channels from the server, unless the cache manager already records
	 * the channels URL; in that case it only hides the progress bar and refreshes the views. Each
	 * request appends the date stored from the previous response, and the server's update flag
	 * says whether new data came back.
	 */
	@Background(id = "getCities_task", serial = "mRestClient")
	void reloadCities() {
			showProgressBar(true);

			SchneiderApplication mApplication = SchneiderApplication
					.getInstance();
			try {
				// Load files
				CacheManager cacheMng = CacheManager.getInstance();
				boolean isURLCached = cacheMng.isRequestURL(
						"http://www.channelapp.example/json2/?modulo=canal", getActivity());
				
				String originalUrlCities = "http://www.channelapp.example/json2/?modulo=ciudades";
				String url = originalUrlCities;
				String originalUrlChannels = "http://www.channelapp.example/json2/?modulo=canal";
				String urlChannels = originalUrlChannels;
				
				if (!isURLCached) {
					SchneiderContext context = mApplication.getContext();
					if (context != null) {
						String date = context.getDateWSRequest(url);
						if (date != null && !TextUtils.isEmpty(date)) {
							url += "&date=" + date;
						}
					}

					mRestClient.setRootUrl(url);
					String respStr = mRestClient.requestUrl();

					if (respStr != null && !TextUtils.isEmpty(respStr)) {
						ObjectMapper mapper = mApplication.getContext().getMapper();
						SchneiderServerResponse<SchneiderCity> cities = mapper.readValue(respStr,new TypeReference<SchneiderServerResponse<SchneiderCity>>() {});
	
							if (cities.status) {
								// When update is false the stored cities stay as they are; when it
								// is true, the new list replaces mCities and is written to the
								// database together with the server's date for the next request.
								if ( cities.update ) {
									if (cities.data != null) {
										mCities = cities.data;
										context.writeCitiestoDB(mCities);
										context.writeDateWSRequest(originalUrlCities,cities.date);
									}
								}
							} else {
								// A failed cities response shows an error but does not stop the
								// channels request below.
								showProgressBar(false);
								showErrorServerConection();
							}
						
					} else {
						showProgressBar(false);
						showErrorServerConection();
					}
						
					System.out.println("REQUEST SERVER CHANNELS");
					// CHANNELS
					if (context != null) {
						String date = context.getDateWSRequest(urlChannels);
						if (date != null && !TextUtils.isEmpty(date)) {
							urlChannels += "&date=" + date;
						}
					}

					mRestClient.setRootUrl(urlChannels);
					respStr = mRestClient.requestUrl();

					if (respStr != null && !TextUtils.isEmpty(respStr)) {
						ObjectMapper mapper = mApplication.getContext().getMapper();
						SchneiderServerResponse<SchneiderChannel> channels = mapper
								.readValue(
										respStr,
										new TypeReference<SchneiderServerResponse<SchneiderChannel>>() {
										});

						if (channels.status) {
						// New channels are saved to the database with their date and shown through
						// reloadData; with no update, reloadData shows what is already held or
						// stored.
						if ( channels.update ) {
							showProgressBar(false);
							if (channels.data != null) {
								mChannels = channels.data;
								context.writeChannelstoDB(mChannels);
								context.writeDateWSRequest(originalUrlChannels,channels.date);
								if (mChannels != null && mChannels.size() > 0) {
									reloadData();
								}
							}
						} else {
							showProgressBar(false);
							reloadData();
						}
						// Cache data
						Date exp = cacheMng
								.getExpirationForKey(
										"channels_url_exp",
										getActivity());
						// The channels URL is recorded in the cache manager only after a
						// successful status, so later calls skip both requests while the cache
						// manager reports it.
						if (exp == null)
							exp = new Date();
						cacheMng.setRequestURL(
								originalUrlChannels,
								exp,
								getActivity());
						cacheMng.saveCache(getActivity());
					} else {
						showProgressBar(false);
						showErrorServerConection();
						reloadViewsData();
					}
				} else {
					showProgressBar(false);
					showErrorServerConection();
					reloadViewsData();
				}

			} else {
				showProgressBar(false);
				reloadViewsData();
			}
			} catch (RestClientException e) {
				showErrorInternetConection();
				showProgressBar(false);
				reloadViewsData();
			} catch (JsonParseException | JsonMappingException e) {
				showErrorServerConection();
				showProgressBar(false);
			} catch (IOException e) {
				showErrorServerConection();
				showProgressBar(false);
			}
			mRestClient.setRootUrl("");
	}

	/**
	 * Runs on the UI thread, so background tasks can call it directly. It first clears the current
	 * display (list and banner in list mode, markers in map mode) and returns early if those views
	 * do not exist yet. Channels are read from the database only when mChannels is null, filtered
	 * by mIdCity when one is set. A non-empty list is then shown by reloadTypeView, and the banner
	 * is redrawn.
	 */
	@UiThread
	void reloadData() {
		
		if ( enableList ) {
			if ( mListView == null ) return;
			
			mListView.setAdapter(null);
			mListView.setVisibility(View.GONE);
			containerImage.setVisibility(View.GONE);
		}
		else {
			if ( mMapView == null && mMap == null ) return;
			
			onClearMap();
		}
		
		if (mChannels == null) {
			SchneiderApplication mApplication = SchneiderApplication
					.getInstance();
			SchneiderContext context = mApplication.getContext();
			if (context != null) {
				mCities = context.getAllCitiesFromDB();
				if ( mIdCity != null  && !TextUtils.isEmpty(mIdCity) ) {
					System.out.println("City "+ mIdCity);
					mChannels = context.getAllChannelFromCity(mIdCity);
				}
				else {
					System.out.println("Load all cities ");
					mChannels = context.getAllChannelsFromDB();
				}
			}
		}
		
		if (mChannels != null && mChannels.size() > 0) {
			reloadTypeView();
		} else
			System.out.println("CHANNELS:TOCA PARA RECARGAR INFORMACION");
		setImageBanner();
	}
	
	/** User cases for displaying info in list View */
	public static int CHANNEL_TYPE = 0;
	public static int CITY_TYPE = 1;
	
	/**
	 * Hands the channels to the adapter as CHANNEL_TYPE and shows either the list with its banner
	 * or the map, never both; in map mode the list adapter is detached. Markers are placed
	 * whenever a map exists, even in list mode, where the map view is hidden.
	 */
	public void reloadTypeView() {
		if (mChannels != null && mChannels.size() > 0) {
			if ( mAdapter != null ) {
				mAdapter.setType(CHANNEL_TYPE, mChannels, null);
				
				// Set View to listView or Map View
				mListView.setVisibility(enableList ? View.VISIBLE : View.GONE);
				containerImage.setVisibility(enableList ? View.VISIBLE : View.GONE);
				mListView.setAdapter(enableList?mAdapter:null);
				
				mAdapter.onCreateView();
				mAdapter.notifyDataSetChanged();
			}
			if (mMap != null && mMapView != null) {
				mMapView.setVisibility(enableList? View.GONE : View.VISIBLE);
				setUpChannelsLocations();
			}
		} else
			System.out
					.println("LISTA DE CANALES: BASE DE DATOS CON ESTA SUBCATEGORIA VACIA");
	}

	/////////////////////////////////
	// USER INTERFACE FOR ACTIVITY //
	////////////////////////////////
	@UiThread
	void showProgressBar(boolean show) {
		// Acts only once both views are bound; the message and the progress bar are always shown
		// or hidden together.
		if (progressBar != null && messageLoading != null) {
			messageLoading.setVisibility(show ? View.VISIBLE : View.GONE);
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@UiThread
	void showErrorServerConection() {
		// Skips the toast while the fragment is being removed or has no activity, since background
		// tasks can finish after either happens.
		if (!this.isRemoving() && getActivity() != null)
			Toast.makeText(getActivity(), "Error en el servidor", 500).show();
	}

	@UiThread
	void showErrorInternetConection() {
		if (!this.isRemoving() && getActivity() != null)
			Toast.makeText(getActivity(), "No hay conexi\u00f3n a internet", 500)
					.show();
	}

	@Override
	public void onUpdateViewsData() {
		reloadData();
	}

	/**
	 * Clears the guard so that the next injection fetches from the server again.
	 */
	@Override
	public void onBackPressed() {
		citiesRequested = false;
		System.out.println("Channels List back fragment");
	}

	/**
	 * Looks up the channel behind the tapped marker's info window and sends it to the host the
	 * same way a list click does.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		if (mMarkerChannels != null && !mMarkerChannels.isEmpty()) {
			SchneiderChannel mpChannel = mMarkerChannels.get(marker);
			if (mOnFragmentActionListener != null) {
				setDirty(true);
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				params.put("channel", mpChannel);
				mOnFragmentActionListener.onFragmentEvent(
						MainFragmentActivity.EVENT_CHANNEL_SELECTED_ITEM,
						params);
				System.out.println(mpChannel);
			}
		}
	}
}

/*
 * Detail screen for one channel: shows its contact text, types, description and a thumbnail,
 * offers email and website buttons, and pins its location on a static map. setChannel has to be
 * called before the view is created, because onCreateView reads the channel to enable the buttons
 * and, through setUpMap, to fill the views. The map is set up from onCreateView, or from onResume
 * if it was not ready yet. When the map finishes loading, onMapLoaded scrolls the camera by an
 * offset taken from the marker's screen position. Lifecycle callbacks are forwarded to the
 * MapView, and the image cache is closed on destroy.
 */
package com.zalvolio.schneider.fragments.channels;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.wrappers.SchneiderChannel;
import com.zalvolio.schneider.wrappers.SchneiderTermGeneric;

import java.util.Iterator;

public class SchneiderChannelMapFragment extends SchneiderFragment implements
		GoogleMap.OnMapLoadedCallback {

	private static final String IMAGE_CACHE_DIR = "thumbs_channel";

	private TextView mDescriptionTitle;
	private TextView mDescriptionText;
	private TextView mTextView;
	private TextView tTypeChannelText;

	GoogleMap mMap;
	MapView mMapView;
	private SchneiderChannel mChannel;

	private Marker mMarker;

	private int mImageThumbSize;
	private int mImagePadding;

	private ImageFetcher mImageFetcher;
	private LinearLayout containerImage;
	ImageView convertView;
	ViewGroup.LayoutParams mImageViewLayoutParams;
	private LatLng positionChannel;

	public void setChannel(SchneiderChannel channel) {
		mChannel = channel;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Thumbnail edge size in pixels, used both as the fetcher's target size and for the square
		// layout params below.
		mImageThumbSize = getResources().getDimensionPixelSize(
				R.dimen.image_thumbnail_size);

		mImagePadding = getResources().getDimensionPixelSize(
				R.dimen.channel_detail_padding_text);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				getActivity(), IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of
													// app memory

		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		// The cache, keyed by IMAGE_CACHE_DIR, is attached through the activity's fragment
		// manager.
		mImageFetcher.addImageCache(getActivity().getFragmentManager(),
				cacheParams);

		mImageViewLayoutParams = new ViewGroup.LayoutParams(mImageThumbSize,
				mImageThumbSize);

	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map_detail_channel, container, false);

		containerImage = (LinearLayout) v.findViewById(R.id.reference_container_image);

		mTextView = (TextView) v.findViewById(R.id.title);

		Button bEmail = (Button) v.findViewById(R.id.bEmail);
		// The email button is active only when the channel has a non-empty email; otherwise it
		// gets the disabled background and the no-info toast is shown at once.
		if (mChannel != null && mChannel.email != null
				&& !TextUtils.isEmpty(mChannel.email)) {
			bEmail.setBackgroundResource(R.drawable.contact_us_footer_button);
			bEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Toast.makeText(getActivity(), getString(R.string.channel_email_prev_message), 2000).show();

					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					// The recipient array holds the channel's email followed by an empty string.
					String[] emailAddress = { mChannel.email, "" };
					i.putExtra(Intent.EXTRA_EMAIL, emailAddress);
					i.putExtra(Intent.EXTRA_SUBJECT, "Información sobre ventas");
					i.putExtra(Intent.EXTRA_TEXT, "Escribános");
					// A chooser lets the user pick which app sends the message.
					getActivity().startActivity(
							Intent.createChooser(i, "Send Email"));

				}
			});
		} else {
			bEmail.setBackgroundResource(R.drawable.disabled_channel);

			showNoInfoAvailable();

		}

		Button bWebsite = (Button) v.findViewById(R.id.bWebsite);
		if (mChannel != null && mChannel.url != null
				&& !TextUtils.isEmpty(mChannel.url)) {
			bWebsite.setBackgroundResource(R.drawable.contact_us_footer_button);
			bWebsite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						String url = mChannel.url;
						if (!(url.startsWith("http://") || url
								.startsWith("https://"))) {
							url = "http://" + url;
						}

						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));

						getActivity().startActivity(browserIntent);

					} catch (Exception e) {
						// Any failure, such as no activity being able to open the URL, shows the
						// no-info toast instead of crashing.
						showNoInfoAvailable();
					}
				}
			});
		} else {
			bWebsite.setBackgroundResource(R.drawable.disabled_channel);

			showNoInfoAvailable();
		}

		TextView titleTypeChannel = (TextView) v.findViewById(R.id.channel_type_title);
		tTypeChannelText = (TextView) v.findViewById(R.id.channel_type);
		mDescriptionTitle = (TextView) v.findViewById(R.id.channel_description_title);
		mDescriptionText = (TextView) v.findViewById(R.id.channel_description);
	
		// Either typeface may be null, so each is applied only when present: black for buttons and
		// titles, regular for body text.
		Typeface fontFaceBlack = MainFragmentActivity.getFontFaceOptimistBlack();
		Typeface fontFace = MainFragmentActivity.getFontFaceOptimist();
        
		if (fontFaceBlack != null) {
			bEmail.setTypeface(fontFaceBlack);
			bWebsite.setTypeface(fontFaceBlack);
			mDescriptionTitle.setTypeface(fontFaceBlack);
			titleTypeChannel.setTypeface(fontFaceBlack);			
		}
		
		if (fontFace != null) {
			mTextView.setTypeface(fontFace);
			tTypeChannelText.setTypeface(fontFace);
			mDescriptionText.setTypeface(fontFace);
		}

		mMapView = (MapView) v.findViewById(R.id.mapview);
		// MapView must receive onCreate with the saved state before its map is requested.
		mMapView.onCreate(savedInstanceState);

		mMap = mMapView.getMap();
		// getMap can return null when the map is not ready; onResume retries through
		// setUpMapIfNeeded.
		if (mMap != null) {
			setUpMap();
		}

		return v;
	}

	void showNoInfoAvailable() {
		Toast.makeText(getActivity(), getString(R.string.channel_no_info_available), 500).show();
	}

	/**
	 * Does nothing once mMap has been obtained, or when the view was never created.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			if (mMapView != null) {
				mMap = mMapView.getMap();
				if (mMap != null) {
					setUpMap();
				}
			}
		}
	}

	private void setUpMap() {
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		// With every gesture and control off, the map cannot be panned or zoomed by touch.
		mMap.getUiSettings().setAllGesturesEnabled(false);
		mMap.setMyLocationEnabled(true);
		// onMapLoaded runs after the map finishes rendering and reads positionChannel, which
		// addMarkerToMap sets below.
		mMap.setOnMapLoadedCallback(this);

		// Initializes the maps library so CameraUpdateFactory can be used in addMarkerToMap.
		MapsInitializer.initialize(getActivity());

		addMarkerToMap();

	}

	private void addMarkerToMap() {
		// Besides placing the marker, this fills the type, description, contact and image views,
		// so it relies on onCreateView having found them first.
		if (mChannel != null) {

			if (mChannel.types != null && !mChannel.types.isEmpty()) {
				String types = "";

				Iterator<SchneiderTermGeneric> iterator = mChannel.types
						.iterator();
				while (iterator.hasNext()) {
					SchneiderTermGeneric value = iterator.next();
					// Every type name is followed by a comma; types named A and B give "A,B,".
					types += value.name + ",";
				}

				tTypeChannelText.setText(types);
			}

			if (mChannel.description != null
					&& !TextUtils.isEmpty(mChannel.description)) {
				mDescriptionText.setText(mChannel.description);
			}

			// Contact text puts each non-empty field on its own line, joins city and country with
			// a space only when both are present, and is then coloured white over its full length.
			String info = "";

			if (mChannel.tittle != null
					&& !TextUtils.isEmpty(mChannel.tittle)) {
				info += mChannel.tittle + "\n";
			}

			if (mChannel.streetAddress != null
					&& !TextUtils.isEmpty(mChannel.streetAddress)) {
				info += mChannel.streetAddress + "\n";
			}

			if (mChannel.phone != null
					&& !TextUtils.isEmpty(mChannel.phone)) {
				info += mChannel.phone + "\n";
			}

			if (mChannel.email != null
					&& !TextUtils.isEmpty(mChannel.email)) {
				info += mChannel.email + "\n";
			}

			if (mChannel.city != null && mChannel.country != null
					&& !TextUtils.isEmpty(mChannel.city)) {
				info += mChannel.city + " " + mChannel.country + "\n";
			}

			if (mTextView != null) {
				SpannableString str = new SpannableString(info);
				str.setSpan(new ForegroundColorSpan(Color.WHITE), 0, str.length(), 0);
				mTextView.setText(str);
			}

			if (mChannel.getImage() != null
					&& !TextUtils.isEmpty(mChannel.getImage())
					&& containerImage != null) {

				// Emptied first so only one thumbnail is shown.
				containerImage.removeAllViews();

				ImageView mImage;

				// RecyclingImageView is a view that absorbs the View.onDetach()
				// call to clear bitmaps when they are no longer on screen.
				if (convertView == null) {
					mImage = new RecyclingImageView(getActivity());
					mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				} else {
					mImage = convertView;
				}

				if (mImage != null) {
					// Loads asynchronously, showing the empty_photo placeholder until the bitmap
					// arrives.
					mImageFetcher.loadImage(mChannel.getImage(), mImage);
					containerImage.addView(mImage);
				}
			}

			double latitudeDouble = 0;
			double longitudeDouble = 0;

			// Any parse failure leaves the position at (0, 0): if latitude fails, longitude is
			// never parsed, and if only longitude fails, the catch resets latitude to 0.
			try {

				if (mChannel.latitude != null
						&& !mChannel.latitude.equals("")) {
					latitudeDouble = Double
							.parseDouble(mChannel.latitude);
				}

				if (mChannel.longitude != null
						&& !mChannel.longitude.equals("")) {
					longitudeDouble = Double
							.parseDouble(mChannel.longitude);
				}

			} catch (Exception ex) {
				latitudeDouble = 0;
			}

			positionChannel = new LatLng(latitudeDouble, longitudeDouble);

			mMarker = mMap.addMarker(new MarkerOptions().position(
					positionChannel).title(mChannel.tittle).draggable(true));

			CameraPosition camPos = new CameraPosition.Builder()
					.target(positionChannel)
					// desired location
					.zoom(12) // desired zoom level
					.build();
			CameraUpdate cameraUpdate = CameraUpdateFactory
					.newCameraPosition(camPos);
			// Jumps at once; the later adjustment in onMapLoaded is animated.
			mMap.moveCamera(cameraUpdate);
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MapView needs the fragment's resume, pause, destroy and low-memory callbacks
		// forwarded to it.
		mMapView.onResume();
		// Retries map setup if getMap returned null during onCreateView.
		setUpMapIfNeeded();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Closes the thumbnail cache opened in onCreate.
		mImageFetcher.closeCache();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mMapView.onLowMemory();
	}

	/**
	 * Empty, so reloadViewsData has no visible effect on this fragment.
	 */
	@Override
	public void onUpdateViewsData() {
	}

	@Override
	public void onBackPressed() {
		// The listener is null after detach, so the back event is sent only while attached, and it
		// carries no arguments.
		if (mOnFragmentActionListener != null) {
			System.out.println("Detail Channel back fragment");
			mOnFragmentActionListener.onFragmentEvent(
					MainFragmentActivity.EVENT_ON_BACK_DETAIL_CHANNEL_, null);
		}
	}

	@Override
	public void onMapLoaded() {
		
		// Once the map has loaded, scroll it by an offset derived from the
		// marker's screen position to adjust where the marker is shown.
		
		Projection projection = mMap.getProjection();
		Point screenPosition = projection.toScreenLocation(positionChannel);
		// x is shifted left by 30, and y is negated and then increased by 35; a marker at (200,
		// 300) gives scrollBy(170, -265).
		Point screenPositionAdapted = new Point((screenPosition.x-30), (-screenPosition.y+35));

		CameraUpdate cameraUpdate = CameraUpdateFactory.scrollBy(
				screenPositionAdapted.x, screenPositionAdapted.y);

		mMap.animateCamera(cameraUpdate);
		
	}
}

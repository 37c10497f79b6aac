/*
 * Shows the references of one subcategory as either a vertical list or a grid of thumbnails; the
 * same adapter feeds both views and enableList picks which one is visible. After injection a
 * background task asks a REST endpoint for the subcategory's references, sending the date of the
 * last answer so the server can report whether anything changed. New data goes to the local
 * database through SchneiderContext, and the UI thread reloads the views, falling back to the
 * database when no fresh list arrived. mReferences is written by the background task and read by
 * the adapter and click handler, and referenceRequested keeps the fetch from starting twice until
 * a lifecycle reset clears it.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;
import com.example.android.displayingbitmaps.util.Utils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.SchneiderApplication;
import com.zalvolio.schneider.SchneiderContext;
import com.zalvolio.schneider.cache.CacheManager;
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.net.RestStringClient;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderReference;
import com.zalvolio.schneider.wrappers.SchneiderServerResponse;
import com.zalvolio.schneider.wrappers.SchneiderSubcategory;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.api.BackgroundExecutor;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.references_list_fragment)
public class SchneiderReferenceListFragment extends SchneiderFragment implements AdapterView.OnItemClickListener {

	/**
	 * Read by onPostCreate for the header text and by getReferences for the slug, so it needs to
	 * be set before injection completes; without it no request is made.
	 */
	public SchneiderSubcategory mSubcategory;
	/**
	 * Sent with every item click and used for the header colour; Hashtable refuses null values, so
	 * a click with no chapter set would throw.
	 */
	public SchneiderChapter mChapter;

	@ViewById(R.id.header_text)
	TextView mTextHeader;

	@ViewById(R.id.header_chapter)
	LinearLayout mHeaderChapter;

	@ViewById(R.id.message_text)
	TextView messageLoading;

	@ViewById(R.id.progressBarReferences)
	ProgressBar progressBar;

	@RestService
	RestStringClient mRestClient;

	GridView mGridView;
	ListView mListView;

	private int mImageThumbSize;
	private int mImageThumbSpacing;
	private int mImagePadding;
	private ImageFetcher mImageFetcher;
	/**
	 * Written on the background thread in getReferences and on the UI thread in reloadData, and
	 * cleared on detach, destroy and back; null means "not loaded yet", and the adapter then
	 * reports zero items.
	 */
	List<SchneiderReference> mReferences;
	SchneiderReferenceListAdapter mAdapter;
	/**
	 * Guards onInject so only the first injection after an attach or reset starts a network fetch;
	 * later injections just refresh the views.
	 */
	private boolean referenceRequested;
	/**
	 * True shows the list with list cells, false shows the grid with grid cells.
	 */
	boolean enableList = true;

	private static final String IMAGE_CACHE_DIR = "thumbs_references";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The thumbnail size becomes the target size of the image fetcher, and the cell padding
		// dimension is applied on all four sides of each image.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
		mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
		mImagePadding = getResources().getDimensionPixelSize(R.dimen.reference_list_cell_padding_top);

		mAdapter = new SchneiderReferenceListAdapter(getActivity());

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
				IMAGE_CACHE_DIR);
		// Limits the in-memory bitmap cache to a quarter of the app's memory; decoded thumbnails
		// also go to a disk cache in the IMAGE_CACHE_DIR folder.
		cacheParams.setMemCacheSizePercent(0.25f);
		mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getActivity().getFragmentManager(), cacheParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView =  inflater.inflate(R.layout.references_list_fragment, container, false);
		
		mGridView = (GridView) rootView.findViewById(R.id.gridReferences);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setVisibility(View.GONE);
		
		mListView = (ListView) rootView.findViewById(R.id.listReference);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mGridView.setVisibility(View.GONE);

		// This listener is used to pause work if a fling is in progress, we can
		// resume
		// work once the fling gesture ends.
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Only a fling pauses loading, and only before Honeycomb; any other scroll state,
				// including idle, resumes it so thumbnails load once the list settles.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Before Honeycomb pause image loading on scroll to help
					// with performance
					if (!Utils.hasHoneycomb()) {
						mImageFetcher.setPauseWork(true);
					}
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Before Honeycomb pause image loading on scroll to help
					// with performance
					if (!Utils.hasHoneycomb()) {
						mImageFetcher.setPauseWork(true);
					}
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});

		return rootView;
	}
	
	/**
	 * Switches between list and grid mode and asks the base fragment to refresh, which rebinds
	 * cells with the matching layout.
	 */
	public void setListEnabled(boolean enable){
		this.enableList = enable;
		reloadViewsData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if(mOnFragmentActionListener != null){
			Hashtable<String,Object> params = new Hashtable<>();
			// The position indexes mReferences directly, matching the adapter, whose item ids are
			// positions.
			params.put("reference", mReferences.get(position));
			params.put("chapter", mChapter);
	    	mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_REFERENCE_SELECTED_ITEM,params);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A fresh attach forgets any earlier request so the next injection fetches again.
		referenceRequested = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels a fetch still in flight by its background id so it cannot write into a fragment
		// that is going away; the list is dropped so a later attach reloads it.
		BackgroundExecutor.cancelAll("getReferences_task", true);
		mReferences = null;
		referenceRequested = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Undoes onPause so pending image loads may finish again, and rebinds visible cells.
		mImageFetcher.setExitTasksEarly(false);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		// Pending image work is told to stop early and the cache is flushed to disk while the
		// fragment is not visible.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the image cache, which the fetcher does not use again after this point.
		mImageFetcher.closeCache();
		BackgroundExecutor.cancelAll("getReferences_task", true);
		mReferences = null;
		referenceRequested = false;
	}

	@AfterViews
	public void onPostCreate(){
		Typeface font = MainFragmentActivity.getFontFaceOptimistBlack();
		if(font != null){
			mTextHeader.setTypeface(font);
		}
		Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();
		if(fontNormal != null && messageLoading != null){
			messageLoading.setTypeface(fontNormal);
		}
		if(mSubcategory != null){
			mTextHeader.setText(mSubcategory.name);
		}
		if(mChapter != null){
			if(mChapter.color != null){
				// The chapter colour is expected as three space-separated decimal channels, e.g.
				// "255 128 0" gives Color.rgb(255, 128, 0).
				String[] scolor = mChapter.color.split(" ");
				int red = Integer.parseInt(scolor[0]);
				int green = Integer.parseInt(scolor[1]);
				int blue = Integer.parseInt(scolor[2]);
				mHeaderChapter.setBackgroundColor(Color.rgb(red, green, blue));
			}
		}
		
		mListView.setOnItemClickListener(this);
		mGridView.setOnItemClickListener(this);
	}

	@AfterInject
	public void onInject(){
		// The first injection starts the background fetch; later ones only redraw from the data
		// already held.
		if(!referenceRequested){
			referenceRequested = true;
			getReferences();
		}else{
			reloadViewsData();
		}
	}

	@Override
	public void onDestroyView() {
		// The views are gone, so any running fetch is cancelled and the next injection will
		// request again.
		BackgroundExecutor.cancelAll("getReferences_task", true);
		referenceRequested = false;
		super.onDestroyView();
	}

	@Background(id = "getReferences_task")
	void getReferences(){
		SchneiderApplication mApplication = SchneiderApplication.getInstance();
		showProgressBar(true);
		try{
			if(mSubcategory != null){
				if(mSubcategory.slug != null){
					CacheManager cacheMng = CacheManager.getInstance();
					// The slug is appended to a fixed endpoint; this base URL, without the date,
					// is the key used for both the cache check and the stored request date.
					String originalUrl = "http://www.reference-app.example/json2/?modulo=referencia&categoria="
							+ mSubcategory.slug;
					
					// A URL still marked in the cache manager skips the network entirely and the
					// views are redrawn from what is already held or stored.
					boolean isURLCached = cacheMng.isRequestURL(originalUrl, getActivity());

					if(!isURLCached){
						String url = originalUrl;
						SchneiderContext context = mApplication.getContext();
						if(context != null){
							String date = context.getDateWSRequest(originalUrl);
							// Appending the date of the previous answer lets the server reply with
							// update set to false when nothing changed since then.
							if(date != null && !TextUtils.isEmpty(date)){
								url += "&date=" + date;
							}
						}
						mRestClient.setRootUrl(url);
						String respStr = mRestClient.requestUrl();
						if(respStr != null && !TextUtils.isEmpty(respStr)){
							ObjectMapper mapper = mApplication.getContext().getMapper();
							SchneiderServerResponse<SchneiderReference> references = mapper.readValue(respStr, new TypeReference<SchneiderServerResponse<SchneiderReference>>() {
							});
							if(references.status){
								// When update is false, or data is null, mReferences stays as it
								// was; reloadData then reads the subcategory's rows from the
								// database if it is null.
								if(references.update){
									if(references.data != null){
										mReferences = references.data;
										if(context != null) {
											context.writeReferencesToDB(mReferences, mSubcategory);
											// The server's date is saved under the base URL so the
											// next request sends it back.
											context.writeDateWSRequest(originalUrl, references.date);
										}
									}
									showProgressBar(false);
									reloadData();
								}else{
									showProgressBar(false);
									reloadData();
								}
								// The URL is recorded with the shared expiration stored under
								// "reference_url_exp", or with the current time when none is
								// stored, and the cache manager is saved so the mark persists.
								Date exp = cacheMng.getExpirationForKey("reference_url_exp", 
										getActivity());
								if(exp == null){
									exp = new Date(); //has no expiration date. We set this date.
								}
								cacheMng.setRequestURL(originalUrl, exp, getActivity());
								CacheManager.getInstance().saveCache(getActivity());
								
							}else{
								// A response with status false, like an empty body, counts as a
								// server error: a toast is shown and the views are redrawn from
								// existing data.
								showProgressBar(false);
								showErrorServerConection();
								reloadViewsData();
							}
						}else{
							showProgressBar(false);
							showErrorServerConection();
							reloadViewsData();
						}
					}else{
						showProgressBar(false);
						reloadViewsData();
					}
				}
			}
		} catch (RestClientException e) {
			showErrorInternetConection();
			reloadViewsData();
		} catch (JsonParseException | JsonMappingException e) {
			showErrorServerConection();
			reloadViewsData();
		} catch (IOException e) {
			showErrorServerConection();
			reloadViewsData();
		}
		// Resets the client's root URL after every attempt, successful or not, since each request
		// sets its own.
		mRestClient.setRootUrl("");
	}

	@UiThread
	void showErrorServerConection(){
		showProgressBar(false);
		// These run on the UI thread after the background task, when the fragment may already have
		// left its activity, so the toast is only shown while it is still attached.
		if(getActivity() != null && !isDetached()){
			Toast.makeText(getActivity(), getString(R.string.server_error_toast), 500).show();
		}
	}

	@UiThread
	void showErrorInternetConection(){
		showProgressBar(false);
		if(getActivity() != null && !isDetached()){
			Toast.makeText(getActivity(), getString(R.string.no_network_connection_toast), 500).show();
		}
	}

	@UiThread
	void reloadData(){
		if(enableList){
			if(mListView == null){
				return;
			}
			
			// Setting the adapter again on the active view makes it rebuild all cells, so cells
			// created in the other mode are not reused.
			mListView.setAdapter(mAdapter);
		}else{
			if(mGridView == null){
				return;
			}
			
			mGridView.setAdapter(mAdapter);
		}

		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
			// The first notify shows whatever is held; when nothing came from the network the list
			// is loaded from the database, and reloadTypeAdapter notifies again so those rows
			// appear.
			if(mReferences == null){
				SchneiderContext context = SchneiderApplication.getInstance().getContext();
				if(mSubcategory != null){
					mReferences = context.getAllReferencesFromDB(mSubcategory);
				}else{
					System.out.println("SUBCATEGORY IN REFERENCES NULL");
				}
			}
			reloadTypeAdapter();
		}
	}

	@UiThread
	void showProgressBar(boolean show){
		// Does nothing until both loading widgets are bound; while loading both list views are
		// hidden, and when it ends both are shown until reloadTypeAdapter hides the inactive one.
		if(progressBar != null && messageLoading != null){
			messageLoading.setVisibility(show?View.VISIBLE:View.GONE);
			progressBar.setVisibility(show?View.VISIBLE:View.GONE);
			if(mGridView!=null){
				mGridView.setVisibility(show?View.GONE:View.VISIBLE);
			}
			if(mListView!=null){
				mListView.setVisibility(show?View.GONE:View.VISIBLE);
			}
		}
	}

	@Override
	public void onBackPressed(){
		// Clearing the request flag and data makes the fragment fetch again if it is shown later.
		referenceRequested = false;
		mReferences = null;
		if(mOnFragmentActionListener != null){
			mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_REFERENCES, null);
		}
	}

	@Override
	public void onUpdateViewsData() {
		reloadData();
	}
	
	public void reloadTypeAdapter(){
		// With an empty or missing list the visibility left by showProgressBar stays as it is;
		// otherwise the cell layout is set before the notify so rebuilt cells use the current
		// mode.
		if(mReferences != null && mReferences.size() > 0){
			if(mAdapter != null){
				mAdapter.setListCell(enableList);
				mListView.setVisibility(enableList?View.VISIBLE:View.GONE);
				mGridView.setVisibility(enableList?View.GONE:View.VISIBLE);
				mAdapter.notifyDataSetChanged();
			}
		}else{
			System.out.println("LISTA DE REFERENCIAS: BASE DE DATOS CON ESTA SUBCATEGORIA VACIA");
		}
	}

	/**
	 * Reads the fragment's mReferences directly, so its count and items always follow the latest
	 * assignment, and builds cells with the list or grid layout depending on isListCell.
	 */
	private class SchneiderReferenceListAdapter extends BaseAdapter {

		private final Context mContext;
		/**
		 * One shared layout params object makes every thumbnail fill its container.
		 */
		private android.widget.AbsListView.LayoutParams mImageViewLayoutParams;

		private boolean isListCell = false;

		public void setListCell(boolean listCell) {
			isListCell = listCell;
		}

		public SchneiderReferenceListAdapter(Context context) {
			super();
			mContext = context;
			mImageViewLayoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}

		@Override
		public int getCount() {
			return mReferences != null ? mReferences.size() : 0;
		}

		@Override
		public SchneiderReference getItem(int position) {
			return mReferences != null ? mReferences.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {

			View convertView = view;

			if (mReferences == null) {
				return null;
			}

			SchneiderReference reference = mReferences.get(position);
			if (reference == null) {
				return null;
			}

			Typeface fontBlack = MainFragmentActivity.getFontFaceOptimistBlack();
			Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();
			if (isListCell) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.reference_list_cell, viewGroup,
						false);
				LinearLayout mImageContainer = (LinearLayout)convertView.findViewById(R.id.reference_image_container);
				// A reference with a small image URL gets a recycling image view loaded through
				// the fetcher, which shows the placeholder until the bitmap arrives; without one a
				// plain view shows the placeholder directly.
				if (reference.smallImage != null && !reference.smallImage.equals("")) {
					RecyclingImageView mImage = new RecyclingImageView(mContext);
					// Only list cells crop the thumbnail to fill the frame; grid cells keep the
					// default scaling.
					mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					mImage.setLayoutParams(mImageViewLayoutParams);
					if (mImage != null) {
						mImage.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
						mImageFetcher.loadImage(reference.smallImage, mImage);
						mImageContainer.addView(mImage);
					}
				}else{
					ImageView mImage = new ImageView(mContext);
					mImage.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
					mImage.setImageResource(R.drawable.empty_photo);
					mImageContainer.addView(mImage);
				}
				TextView mName = (TextView)convertView.findViewById(R.id.reference_cell_name);
				// Both cell layouts use the same view id for the description.
				TextView mDescription = (TextView)convertView.findViewById(R.id.reference_grid_description);
				if (fontBlack != null) {
					mName.setTypeface(fontBlack);
				}
				if (fontNormal != null) {
					mDescription.setTypeface(fontNormal);
				}
				if (reference.tittle != null) {
					mName.setText(reference.tittle);
				}
				if (reference.description != null) {
					mDescription.setText(reference.description);
				}
			} else {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.reference_grid_cell, viewGroup,
						false);
				LinearLayout mImageContainer = (LinearLayout)convertView.findViewById(R.id.reference_image_container);
				if (reference.smallImage != null && !reference.smallImage.equals("")) {
					RecyclingImageView mImage = new RecyclingImageView(mContext);
					mImage.setLayoutParams(mImageViewLayoutParams);
					if (mImage != null) {
						mImage.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
						mImageFetcher.loadImage(reference.smallImage, mImage);
						mImageContainer.addView(mImage);
					}
				}else{
					ImageView mImage = new ImageView(mContext);
					mImage.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
					mImage.setImageResource(R.drawable.empty_photo);
					mImageContainer.addView(mImage);
				}
				// Grid cells take their title from a different view id than list cells, but
				// otherwise bind the same fields.
				TextView mName = (TextView)convertView.findViewById(R.id.reference_grid_title);
				TextView mDescription = (TextView)convertView.findViewById(R.id.reference_grid_description);
				if (fontBlack != null) {
					mName.setTypeface(fontBlack);
				}
				if (fontNormal != null) {
					mDescription.setTypeface(fontNormal);
				}
				if (reference.tittle != null) {
					mName.setText(reference.tittle);
				}
				if (reference.description != null) {
					mDescription.setText(reference.description);
				}
			}

			return convertView;
		}
	}

}

/*
 * Lists the user's favorite references from SchneiderContext. Each row shows a thumbnail loaded
 * asynchronously by ImageFetcher, a name, a description and a strip tinted with its chapter's
 * color. onCreate builds the adapter and fetcher and onCreateView wires the list;
 * setUpListInfoIsNeeded loads data after views are bound, on resume and on update requests,
 * switching between the list and an empty-state header. Row taps and the contact button forward
 * the chosen reference or the whole list to the action listener, with showSearch choosing favorite
 * or tag event ids. Pause, resume and destroy drive the fetcher's work and cache.
 */
package com.zalvolio.schneider.fragments.favorite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.displayingbitmaps.ui.RecyclingImageView;
import com.example.android.displayingbitmaps.util.ImageCache;
import com.example.android.displayingbitmaps.util.ImageFetcher;
import com.example.android.displayingbitmaps.util.Utils;
import com.zalvolio.schneider.MainFragmentActivity;
import com.zalvolio.schneider.R;
import com.zalvolio.schneider.SchneiderApplication;
import com.zalvolio.schneider.SchneiderContext;
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderReference;

import java.util.Hashtable;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.favorites_list_fragment)
public class SchneiderFavoritesFragment extends SchneiderFragment implements AdapterView.OnItemClickListener
{	
	/**
	 * Subdirectory name for the thumbnail cache used by ImageFetcher.
	 */
	private  static final String IMAGE_CACHE_DIR = "thumbs_references";
	
	ListView mListView;
	
	@ViewById(R.id.contact_product)
	Button bContact;
	
	/**
	 * Holds the size of the last non-empty favorites list. It is not written when the list is
	 * empty or missing.
	 */
	public int countReferences;
	
	@ViewById(R.id.header_text)
	TextView mTextHeader;
	
	/**
	 * The adapter reads mReferences directly, so replacing that field and calling
	 * notifyDataSetChanged refreshes the rows.
	 */
	SchneiderFavoritesListAdapter mAdapter;
	
	List<SchneiderReference> mReferences;
	
	/**
	 * Chooses between modes. False sends favorite events and shows the contact button; true sends
	 * tag events and hides it.
	 */
	private boolean showSearch;
	
	private ImageFetcher mImageFetcher;
    private int mImageThumbSize;
    private int mImageThumbSpacing;
    /**
     * Padding in pixels around each row thumbnail, read from reference_list_cell_padding_top.
     */
    private int mImagePadding;
	
	/*Lifecycle*/
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The thumbnail size becomes the target image size handed to ImageFetcher below.
		mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImageThumbSpacing = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing);
        mImagePadding = getResources().getDimensionPixelSize(R.dimen.reference_list_cell_padding_top);

		
		// The adapter is created before any view exists and holds no data of its own; it reads
		// mReferences on each call.
		mAdapter = new SchneiderFavoritesListAdapter(getActivity());
		
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        // The fetcher is set up once per fragment instance and is then paused, flushed and closed
        // by the lifecycle methods further down.
        mImageFetcher.addImageCache(getActivity().getFragmentManager(), cacheParams);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the list layout by hand and wires the list to the shared adapter, with this
        // fragment as click handler. setUpListInfoIsNeeded sets both again after loading data.
        final View v = inflater.inflate(R.layout.favorites_list_fragment, container, false);
        mListView = (ListView) v.findViewById(R.id.listFavorite);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING)
                {
                    // Before Honeycomb pause image loading on scroll to help with performance
                    if (!Utils.hasHoneycomb()) 
                    {
                        mImageFetcher.setPauseWork(true);
                    }
                } 
                else 
                {
                    // Any other scroll state, idle or touch scroll, resumes loading, so a pause
                    // set during a fling never outlasts it.
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) 
            {
            }
        });
        return v;
    }

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{	
		// A tap sends the tapped reference under "reference" and, when SchneiderContext finds its
		// chapter, that chapter under "chapter". The event id depends on showSearch.
		if(mOnFragmentActionListener != null)
		{
			Hashtable<String, Object> params = new Hashtable<>();
			params.put("reference", mReferences.get(position));
			
			SchneiderContext context = SchneiderApplication.getInstance().getContext();
			
			if(context != null && mReferences != null && mReferences.get(position) != null)
			{
				SchneiderChapter mChapter = context.getChapterReference(mReferences.get(position));
				
				if(mChapter != null)
				{
					params.put("chapter", mChapter);
				}
			}
			
			if(!showSearch)
			{
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_REFERENCE_FAVORITE_SELECTED_ITEM, params);
			}
			else
			{
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_REFERENCE_TAG_SELECTED_ITEM, params);
			}
		}
	}
	
	/**
	 * The contact button sends the whole favorites list under "references"; in search mode the tap
	 * is ignored.
	 */
	@Click(R.id.contact_product)
	void onVideoButton()
	{
		if(mOnFragmentActionListener != null && !showSearch)
		{
			Hashtable<String, Object> params = new Hashtable<>();
			params.put("references", mReferences);
			
			mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_REFERENCE_FAVORITE_CONTACT_SELECTED, params);
		}
	}
	
	/**
	 * Reads the outer fragment's mReferences, fetcher and padding directly, so it keeps no list of
	 * its own.
	 */
	private class SchneiderFavoritesListAdapter extends BaseAdapter
	{
		
	    private final Context mContext;
	    private AbsListView.LayoutParams mImageViewLayoutParams;

		
		public SchneiderFavoritesListAdapter(Context context)
		{
			mContext = context;
			mImageViewLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		}
		

		@Override
		public int getCount()
		{
			// A null list shows as empty, so the list view asks for no rows until data arrives.
			return mReferences != null ? mReferences.size() : 0;
		}

		@Override
		public SchneiderReference getItem(int position)
		{		
			return mReferences != null ? mReferences.get(position) : null ;
		}

		@Override
		public long getItemId(int position)
		{
			// Ids are row positions, so they change whenever the list order changes.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new favorite_cell row is inflated on every call rather than reusing convertView,
			// then filled from the reference at position.
			View rowView = null;
			
			if(mReferences == null)
			{
				return null;
			}
			
			SchneiderReference reference = mReferences.get(position);
			
			if(reference == null)
			{
				return null;
			}
			
			Typeface blackFace, optimistFace;
			
			blackFace = MainFragmentActivity.getFontFaceOptimistBlack();
			optimistFace = MainFragmentActivity.getFontFaceOptimist();
			
			final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    rowView = inflater.inflate(R.layout.favorite_cell, parent, false);
		    
		    LinearLayout imageContainer = (LinearLayout) rowView.findViewById(R.id.reference_image_container);
		    
    		// A missing or empty smallImage gets a plain ImageView with the empty_photo drawable.
    		// Otherwise a RecyclingImageView fills the container and ImageFetcher loads the URL
    		// into it asynchronously, showing empty_photo until the load finishes.
    		if (reference.smallImage == null || reference.smallImage.equals("")) 
    		{
    			ImageView mImage = new ImageView(mContext);
    			
    			mImage.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
    			mImage.setImageResource(R.drawable.empty_photo);
    			imageContainer.addView(mImage);
			}
    		else
    		{
				RecyclingImageView mImage = new RecyclingImageView(mContext);
				mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImage.setLayoutParams(mImageViewLayoutParams);
				mImage.setTag("image");
				
				if(mImage != null)
				{
					mImage.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
					mImageFetcher.loadImage(reference.smallImage, mImage);
					imageContainer.addView(mImage);
				}
			}
    		
		    TextView mName = (TextView) rowView.findViewById(R.id.reference_name);
		    TextView mDescription = (TextView) rowView.findViewById(R.id.reference_description);
		    LinearLayout mChapterLayout = (LinearLayout) rowView.findViewById(R.id.chapter_layout);
	    					
		    if(blackFace != null)
		    {
		    	mName.setTypeface(blackFace);
		    }
		    
		    if(optimistFace != null)
		    {
		    	mDescription.setTypeface(optimistFace);
		    }
		    
		    // Name and description are set only when non-null; otherwise the layout's own text
		    // stays.
		    if(reference.tittle != null)
		    {
		    	mName.setText(reference.tittle);
		    }
		    
		    if(reference.description != null)
		    {
		    	mDescription.setText(reference.description);
		    }
		    
		    // chapterColor holds three space-separated decimal components, so "0 128 64" gives
		    // Color.rgb(0, 128, 64). A value that does not split into three integers makes
		    // parseInt or the array index throw.
		    if(reference.chapterColor != null)
		    {
		    	String[] scolor = reference.chapterColor.split(" ");
		    	int R = Integer.parseInt(scolor[0]);
		    	int G = Integer.parseInt(scolor[1]);
		    	int B = Integer.parseInt(scolor[2]); 		
		    	mChapterLayout.setBackgroundColor(Color.rgb(R, G, B));
		    }
			
			return rowView;		
		}
	}
	
	/**
	 * Runs once views are bound: the contact button gets the black face and the empty-state header
	 * the regular face, then the list is loaded.
	 */
	@AfterViews
	public void onPostCreate()
	{
		Typeface blackFace, optimistFace;
		
		blackFace = MainFragmentActivity.getFontFaceOptimistBlack();
		optimistFace = MainFragmentActivity.getFontFaceOptimist();
		
		if(blackFace != null)
		{
			bContact.setTypeface(blackFace);
		}
		
		if(optimistFace != null)
		{
			mTextHeader.setTypeface(optimistFace);
		}
		
		setUpListInfoIsNeeded();
	}
	
	/**
	 * Reloads favorites from SchneiderContext on every call, which is why it also serves
	 * onUpdateViewsData and onResume. With no context nothing on screen changes.
	 */
	private void setUpListInfoIsNeeded()
	{
		SchneiderContext context = SchneiderApplication.getInstance().getContext();		
	
		if(context != null)
		{
			mReferences = context.getAllFavoriteReferences();	
			
			if(mReferences != null)
			{		
				if(!mReferences.isEmpty())
				{
					countReferences = mReferences.size();
					
					// Copies each chapter's color onto its reference so getView can tint the row
					// without another lookup. References without a chapter or color keep any
					// earlier value.
					for(SchneiderReference ref : mReferences)
					{
						SchneiderChapter mChapter = context.getChapterReference(ref);
						
						if(mChapter != null)
						{
							if(mChapter.color != null)
							{
								ref.chapterColor = mChapter.color;
							}		
						}
					}
					
					// Non-empty case: the list is shown through the adapter, the header is hidden,
					// and the contact button is shown only outside search mode.
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(this);
					mAdapter.notifyDataSetChanged();
					mTextHeader.setVisibility(View.GONE);
					bContact.setVisibility(showSearch ? View.GONE : View.VISIBLE);
					return;
				}
			}
			
			// Null or empty list: the adapter redraws as empty, the header is shown and the
			// contact button is hidden.
			mAdapter.notifyDataSetChanged();
			bContact.setVisibility(View.GONE);
			mTextHeader.setVisibility(View.VISIBLE);

		}	
	}

	@Override
	public void onBackPressed()
	{
		// Back sends a favorite or tag-list back event depending on showSearch, then always logs.
		if(mOnFragmentActionListener != null)
		{
			if(!showSearch)
			{
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_REFERENCE_FAVORITE, null);
			}
			else
			{
				mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_REFERENCE_TAGS_LIST, null);
			}
		}
		
		System.out.println("Favorite list references back fragment");
	}
	
	@Override
    public void onUpdateViewsData()
    {	
    	// An update request simply reloads from SchneiderContext.
    	setUpListInfoIsNeeded();
    }
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    // Undoes setExitTasksEarly(true) from onPause so loading resumes, then reloads the list so
	    // it shows current favorites.
	    mImageFetcher.setExitTasksEarly(false);
	    mAdapter.notifyDataSetChanged();
	    setUpListInfoIsNeeded();
	}
	
	@Override
    public void onPause()
    {
        super.onPause();
        // Unpauses first so no loading is left waiting, then lets pending tasks end early and
        // writes the cache out while the fragment is hidden.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Closes the image cache; the fetcher is not used after this point in the fragment's life.
        mImageFetcher.closeCache();
    }
}

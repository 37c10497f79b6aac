/*
 * Shows the references that match a search tag as a list with thumbnails. After injection, a
 * background task fetches the tag's references from the server and writes each one to the local
 * database. Then, on the UI thread, it reads back from that database the references whose tags
 * match the tag with accents stripped. A private adapter draws the shared mReferences list and
 * loads thumbnails through an ImageFetcher that follows the fragment's pause, resume and destroy
 * callbacks. Lifecycle callbacks cancel the task and clear the request flag, and row taps and back
 * presses go to the action listener as events.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.net.RestStringClient;
import com.zalvolio.schneider.wrappers.SchneiderReference;
import com.zalvolio.schneider.wrappers.SchneiderServerResponse;

import java.io.IOException;
import java.text.Normalizer;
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

@EFragment(R.layout.references_list_search_fragment)
public class SchneiderReferenceSearchListFragment extends SchneiderFragment
        implements AdapterView.OnItemClickListener {

    ListView mListView;
    SchneiderReferenceListAdapter mAdapter;

    /**
     * Backs the adapter. Null means not loaded, which makes the next reloadData query the local
     * database. It is cleared on detach, on destroy and on back press.
     */
    List<SchneiderReference> mReferences;

    /**
     * Names the disk cache directory used for this list's thumbnails.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs_references";

    private int mImageThumbSize;
    private int mImagePadding;
    private ImageFetcher mImageFetcher;

    /**
     * Guards onInject so the server request starts at most once until a lifecycle callback resets
     * it. When it is already set, onInject only refreshes the views.
     */
    private boolean referenceRequested;

    /**
     * getReferences reads this when its task runs. A null or empty tag skips the request and shows
     * the search text instead.
     */
    private String mTag;

    public void setTagSearch(String tag) {mTag = tag;}

    @ViewById(R.id.progressBarReferences)
    ProgressBar progressBar;
    @ViewById(R.id.message_text)
    TextView messageLoading;
    @ViewById(R.id.search_text)
    TextView mSearchText;

    @RestService
    RestStringClient mRestClient;

    public SchneiderReferenceSearchListFragment() {
     }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The thumbnail size in pixels becomes the ImageFetcher's target size. The padding is
        // applied on all four sides of each row image.
        mImageThumbSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);
        mImagePadding = getResources().getDimensionPixelSize(R.dimen.reference_list_cell_padding_top);

        // The adapter exists before any view does, so onCreateView and reloadData both attach this
        // same instance.
        mAdapter = new SchneiderReferenceListAdapter(getActivity());

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);

        cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory

        mImageFetcher = new ImageFetcher(getActivity(), mImageThumbSize);
        // Placeholder shown in a row image until its thumbnail has loaded.
        mImageFetcher.setLoadingImage(R.drawable.empty_photo);
        mImageFetcher.addImageCache(getActivity().getFragmentManager(), cacheParams);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.references_list_search_fragment, container, false);
        mListView = (ListView) v.findViewById(R.id.listReference);

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Pause fetcher to ensure smoother scrolling when flinging
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Before Honeycomb pause image loading on scroll to help with performance
                    if (!Utils.hasHoneycomb()) {
                        mImageFetcher.setPauseWork(true);
                    }
                } else {
                    // Every other scroll state resumes loading, so the fetcher does not stay
                    // paused once a fling ends.
                    mImageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes mReferences directly, matching the adapter, whose item ids
        // are positions. Nothing is sent without a listener.
        if(mOnFragmentActionListener != null) {
            Hashtable<String, Object> params = new Hashtable<>();
            params.put("reference", mReferences.get(position));
            mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_REFERENCE_TAG_SELECTED_ITEM, params);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A new attachment starts with no request made, so the next injection fetches again.
        referenceRequested = false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancelAll with true interrupts a getReferences that is still running. Clearing
        // mReferences forces the next reloadData to query the database again.
        BackgroundExecutor.cancelAll("getReferences_Tag_task", true);
        mReferences = null;
        referenceRequested = false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Lets the fetcher run tasks again after onPause. Notifying the adapter rebinds the rows
        // so their thumbnails are requested again.
        mImageFetcher.setExitTasksEarly(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Work is unpaused before the exit flag is set, so no task stays paused while the fragment
        // is hidden. flushCache then writes out pending cache data.
        mImageFetcher.setPauseWork(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The image cache is closed only here, in the last callback that uses it.
        mImageFetcher.closeCache();
        BackgroundExecutor.cancelAll("getReferences_Tag_task", true);
        mReferences = null;
        referenceRequested = false;
    }

    @AfterViews
    public void onPostCreate() {
        Typeface font = MainFragmentActivity.getFontFaceOptimistBlack();

        // The search text is hidden only when both the font and the view exist. getReferences and
        // reloadData show it again when there is nothing to list.
        if (font!=null && mSearchText != null) {
            mSearchText.setTypeface(font);
            mSearchText.setVisibility(View.GONE);
        }

        Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();

        if (fontNormal!=null && messageLoading!=null) {
            messageLoading.setTypeface(fontNormal);
        }

        // Repeats the item click binding from onCreateView for whenever the list view is bound at
        // this point.
        if(mListView != null)
            mListView.setOnItemClickListener(this);
    }

    @AfterInject
    public void onInject() {
        // The first injection starts the background request. Later injections with the flag still
        // set only call reloadViewsData.
        if(!referenceRequested) {
            referenceRequested = true;
            getReferences();
        }
        else reloadViewsData();
    }

    @Override
    public void onDestroyView() {
        // Cancels the request before the views go away, because its UI-thread follow-ups touch
        // them.
        BackgroundExecutor.cancelAll("getReferences_Tag_task", true);
        referenceRequested = false;
        super.onDestroyView();
    }

    /**
     * Runs off the UI thread under the id that the lifecycle callbacks cancel. With a tag and a
     * status-true response it stores the data, then lists from the database. A status-false
     * response, or a REST, parse or IO error, shows an error and lists what the database holds. An
     * empty response shows an error and refreshes the views, and a missing tag shows the search
     * text.
     */
    @Background(id="getReferences_Tag_task")
    void getReferences() {
        ObjectMapper mapper;

        SchneiderApplication mApplication = SchneiderApplication.getInstance();

        // Posted to the UI thread, so the progress views show while the request runs.
        showProgressBar(true);

        try {

            if(mTag != null && !TextUtils.isEmpty(mTag))
            {
                // The tag is passed as the client's url variable, so it is encoded as one query value.
                String url = "http://www.catalogapp.example/json2/?modulo=referencia&tag=";
                // The client's root URL is replaced with the request URL up to the tag. It is reset
                // after the try.
                mRestClient.setRootUrl(url);

                String respStr = mRestClient.requestUrl(mTag);

                if(respStr != null && !TextUtils.isEmpty(respStr)) {
                    mapper = mApplication.getContext().getMapper();
                    // The anonymous TypeReference keeps the generic type, so Jackson builds data
                    // as SchneiderReference items rather than as maps.
                    SchneiderServerResponse<SchneiderReference> references = mapper.readValue(respStr, new TypeReference<SchneiderServerResponse<SchneiderReference>>(){});

                    if (references.status == true) {
                        if (references.data != null) {
                            // Each reference is written on this background thread before
                            // reloadData is posted, so the database read in reloadData includes
                            // them.
                            for (SchneiderReference reference : references.data) {
                                mApplication.getContext().writeReferenceToDB(reference);
                            }
                        }

                        showProgressBar(false);
                        // reloadData queries the database only while mReferences is null, as it is
                        // after a fresh attach or a destroy.
                        reloadData();
                    } else {
                        showErrorServerConection();
                        showLocalDB();
                    }
                }
                else{
                    showErrorServerConection();

                    showProgressBar(false);
                    // Unlike the status-false branch, an empty response does not list from the
                    // database here.
                    reloadViewsData();
                }
            }else{
                // No tag means no request. The list stays as it was and the search text is shown.
                showProgressBar(false);
                showSearchText();
            }
        } catch (RestClientException e) {
            showErrorInternetConection();
            reloadData();
        } catch (JsonParseException | JsonMappingException e) {
            showErrorServerConection();
            reloadData();
        } catch (IOException e) {
            showErrorServerConection();
            reloadData();
        }
        mRestClient.setRootUrl("");

    }

    @UiThread
    void showLocalDB() {
        showProgressBar(false);
        reloadData();
    }

    @UiThread
    void showSearchText() {
        if(mSearchText != null)
            mSearchText.setVisibility(View.VISIBLE);
    }

    @UiThread
    void showErrorServerConection() {
        // Progress is hidden and the search text shown before the toast. Because this call is
        // posted and may run late, the toast is skipped once the fragment has no activity or is
        // detached.
        showProgressBar(false);
        mSearchText.setVisibility(View.VISIBLE);
        if(getActivity() != null && !isDetached())
            Toast.makeText(getActivity(), getString(R.string.server_error_toast), 500).show();
    }

    @UiThread
    void showErrorInternetConection() {
        showProgressBar(false);
        if(getActivity() != null && !isDetached())
            Toast.makeText(getActivity(), getString(R.string.no_network_connection_toast), 500).show();
    }

    @UiThread
    void reloadData() {
        if(mListView == null)
            return;
        mListView.setAdapter(mAdapter);

        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();

            if (mReferences == null){
                SchneiderContext context = SchneiderApplication.getInstance().getContext();
                String tagSearch = mTag;
                // For example, the tag "Café" decomposes under NFD into "Cafe" plus a combining
                // accent. The regex drops the accent, so the database is queried with "Cafe".
                tagSearch = Normalizer.normalize(tagSearch, Normalizer.Form.NFD);
                tagSearch = tagSearch.replaceAll("[^\\p{ASCII}]", "");
                mReferences = context.getAllTagsReferences(tagSearch);
            }
            // A null or empty result leaves the list empty and shows the search text in its place.
            if(mReferences!=null && !mReferences.isEmpty())
                mAdapter.notifyDataSetChanged();
            else
                mSearchText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdateViewsData() {

    }

    @UiThread
    void showProgressBar(boolean show) {
        // Either view may be unbound when this is posted, so nothing changes unless both exist.
        // The list is hidden exactly while the progress views show.
        if((progressBar != null) && (messageLoading != null))
        {
            messageLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            if(mListView != null)
                mListView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Resets the flag and the data so that returning here fetches and queries anew, then
        // reports the back event to the listener.
        referenceRequested = false;
        mReferences = null;
        if(mOnFragmentActionListener != null) {
            System.out.println("References back fragment");
             mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_ON_BACK_REFERENCE_TAGS_LIST, null);
        }
    }

    /**
     * Reads the fragment's mReferences directly and holds no list of its own, so it shows whatever
     * reloadData last assigned.
     */
    private class SchneiderReferenceListAdapter extends BaseAdapter{
        private final Context mContext;
        private AbsListView.LayoutParams mImageViewLayoutParams;

        public SchneiderReferenceListAdapter(Context context) {
            mContext = context;

            // One LayoutParams instance is shared by every thumbnail view, so each one fills its
            // row's image container.
            mImageViewLayoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        public int getCount() {
            return mReferences != null ?  mReferences.size() : 0;
        }

        public SchneiderReference getItem(int position) {
            return mReferences != null ? mReferences.get(position) : null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call without reusing convertView, so the image container
         * starts empty and gets exactly one image view. It returns null when there is no list or
         * no item at the position.
         */
        public View getView(int position, View convertView, ViewGroup container) {
            View rowView;
            LinearLayout mImageContainer;
            ImageView mImage;
            TextView mName;
            TextView mDescription;
            LayoutInflater inflater;

            if(mReferences == null)
                return null;

            SchneiderReference reference = mReferences.get(position);

            if(reference == null)
                return null;

            Typeface fontBlack = MainFragmentActivity.getFontFaceOptimistBlack();
            Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();

            inflater  = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.reference_list_cell, container, false);

            mImageContainer = (LinearLayout) rowView.findViewById(R.id.reference_image_container);

            // A non-empty image URL goes through the fetcher, which shows the placeholder until
            // the bitmap arrives. A missing or empty one gets a plain ImageView showing the
            // placeholder directly.
            if(reference.smallImage != null && !reference.smallImage.equals("")) {
                mImage = new RecyclingImageView(mContext);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImage.setLayoutParams(mImageViewLayoutParams);

                if (mImage != null) {
                    mImage.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);

                    mImageFetcher.loadImage(reference.smallImage, mImage);
                    mImageContainer.addView(mImage);
                }
            }
            else
            {
                mImage = new ImageView(mContext);
                mImage.setPadding(mImagePadding, mImagePadding, mImagePadding, mImagePadding);
                mImage.setImageResource(R.drawable.empty_photo);
                mImageContainer.addView(mImage);
            }

            mName = (TextView) rowView.findViewById(R.id.reference_cell_name);
            mDescription = (TextView) rowView.findViewById(R.id.reference_grid_description);

            // Fonts and texts are applied only when present, so a row otherwise keeps the layout's
            // defaults.
            if(fontBlack!=null)
                mName.setTypeface(fontBlack);

            if(fontNormal!=null)
                mDescription.setTypeface(fontNormal);

            if(reference.tittle!=null)
                mName.setText(reference.tittle);

            if(reference.description!=null)
                mDescription.setText(reference.description);

            return rowView;
        }
    }

}

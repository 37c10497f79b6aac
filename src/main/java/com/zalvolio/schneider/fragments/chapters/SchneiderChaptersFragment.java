/*
 * Shows a list of chapters that a background task loads. The first injection starts a fetch. The
 * fetch skips the network while the cache manager still holds the request URL. Otherwise it calls
 * the server with the last stored sync date appended, parses the JSON reply, saves new chapters to
 * the database and stores the reply's date. Every outcome ends on the UI thread: reloadData reads
 * the database when no chapters are in memory and rebinds the adapter. The chaptersRequested flag
 * decides whether injection fetches or only refreshes views, and a shared task id lets lifecycle
 * callbacks cancel a running fetch.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.zalvolio.schneider.wrappers.SchneiderServerResponse;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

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

@EFragment(R.layout.chapter_list_fragment)
public class SchneiderChaptersFragment extends SchneiderFragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Set from getActivity() inside the background fetch. Used at the fetch's end to clear the
	 * activity's download flag, so it stays null until a fetch reaches the network branch.
	 */
	MainFragmentActivity mActivity;
	
	@Bean
	SchneiderChapterListAdapter mAdapter;
	
	@ViewById(R.id.list)
	ListView mListView;
	
	@ViewById(R.id.progressBar)
	ProgressBar progressBar;
	
	@ViewById(R.id.message_text)
	TextView messageLoading;
	
	@ViewById(R.id.chapter_fragment_select_text)
	TextView mChapterSelectText;
	
	
	@RestService
	RestStringClient mRestClient;
	/**
	 * Chapters shown in the list, filled from a fresh server reply or loaded from the database by
	 * reloadData when still null. onItemClick relies on its indices matching list positions.
	 */
	List<SchneiderChapter> mChapters;
	/**
	 * Stops re-injection from starting a second fetch. Cleared on attach, detach and view
	 * destruction, so the next injection fetches again.
	 */
	private boolean chaptersRequested;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The position indexes mChapters directly, which works because reloadData hands this same
		// list to the adapter.
		if(mChapters!=null && mChapters.get(position)!=null && mOnFragmentActionListener!=null){
			// Hashtable rejects null values, which the null check above already rules out.
			Hashtable<String, Object> params=new Hashtable<String, Object>();
			params.put("chapter", mChapters.get(position));
			mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_CHAPTER_SELECTED_ITEM, params);
		}
		
	}
	
	@AfterViews
	public void onPostCreate(){
		Typeface font=MainFragmentActivity.getFontFaceOptimist();
		if(font!=null){
			if(messageLoading!=null){
				messageLoading.setTypeface(font);
			}
			if(mChapterSelectText!=null){
				mChapterSelectText.setTypeface(font);
			}
		}
		// Bound once the views exist; reloadData later unbinds and rebinds it when data arrives.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	@AfterInject
	public void onAfterInject(){
		// The first injection starts the background fetch; later ones only refresh the views from
		// existing data.
		if(!chaptersRequested){
			chaptersRequested=true;
			reloadChapters();
		}else{
			reloadViewsData();
		}

	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onDestroyView() {
		// Cancels an in-flight fetch by the id given in its @Background annotation, interrupting
		// it so it stops touching views that are gone.
		BackgroundExecutor.cancelAll("getChapters_task", true);
		chaptersRequested=false;
		mAdapter.onDestroyView();
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		chaptersRequested=false;
	}
	
	@Override
	public void onDetach() {
		chaptersRequested=false;
		BackgroundExecutor.cancelAll("getChapters_task", true);
		super.onDetach();
	}
	
	/**
	 * Runs off the UI thread under the id used for cancellation. Every branch hides the progress
	 * bar and then refreshes the list, through reloadData after a good reply or reloadViewsData
	 * otherwise.
	 */
	@Background(id = "getChapters_task")
	void reloadChapters(){
		SchneiderApplication mApplication= SchneiderApplication.getInstance();
		showProgressBar(true);
		try {
			CacheManager cacheMng=CacheManager.getInstance();
			 String originalUrl = "http://app-server.example/json2/?modulo=capitulo";
			// url may gain a date parameter, while originalUrl stays the key for the cache entry
			// and the stored request date, so both lookups stay stable.
			String url=originalUrl;
			// A cached URL means the last fetch is still valid, so the network call is skipped and
			// views refresh from existing data.
			boolean isURLCached= cacheMng.isRequestURL(url, getActivity());
			if(!isURLCached)
			{
				SchneiderContext context=mApplication.getContext();
				if(context!=null){
					
					String date=context.getDateWSRequest(url);
					// With a stored date d the request becomes "...&date=d". The reply's update
					// flag then tells whether new data came back.
					if(date!=null && !TextUtils.isEmpty(date)){
						url=url+"&date="+date;
					}
				}
				mActivity = (MainFragmentActivity) getActivity();
				if(mActivity!=null) mActivity.isNotDownloadChapters(true);
				// The client's root URL is set per request and reset to an empty string at the end
				// of the method.
				mRestClient.setRootUrl(url);
				String respStr = mRestClient.requestUrl();
				if (respStr != null && !TextUtils.isEmpty(respStr)) {
					ObjectMapper mapper = mApplication.getContext().getMapper();
					SchneiderServerResponse<SchneiderChapter> chapters = mapper.readValue(respStr,new TypeReference<SchneiderServerResponse<SchneiderChapter>>() {
					});
					// status false is treated as a server error. update false reloads the list
					// from memory or the database without writing anything.
					if (chapters.status) {
						if(chapters.update){
							if (chapters.data != null) {
								mChapters = chapters.data;
								//Saving in DB 
								if (context!= null) {
									// Both the chapters and the server's date are persisted, so
									// the next uncached request sends that date.
									context.writeChaptersToDB(mChapters);
									context.writeDateWSRequest(originalUrl, chapters.date);
								}
							}
							showProgressBar(false);
							reloadData();
						}else{
							showProgressBar(false);
							reloadData();
						}
						//Cache URL WS
						Date exp=cacheMng.getExpirationForKey("chapters_url_exp", getActivity());
						if(exp==null)exp=new Date();
						cacheMng.setRequestURL(originalUrl, exp, getActivity());
						CacheManager.getInstance().saveCache(getActivity());
					}else{
						showProgressBar(false);
						showErrorServerConection();
						reloadViewsData();
					}
				} else {
					showProgressBar(false);
					showErrorServerConection();
					reloadViewsData();
				}
			}else{
				showProgressBar(false);
				reloadViewsData();
			}
			
		} catch (RestClientException e) {
			showErrorInternetConection();
			showProgressBar(false);
			reloadViewsData();
		} catch (JsonParseException e) {
			showErrorServerConection();
			showProgressBar(false);
			reloadViewsData();
		} catch (JsonMappingException e) {
			showErrorServerConection();
			showProgressBar(false);
			reloadViewsData();
		} catch (IOException e) {
			showErrorServerConection();
			showProgressBar(false);
			reloadViewsData();
		}
		// Reached after every branch and every caught exception, clearing the download flag and
		// the client's root URL.
		if(mActivity!=null)mActivity.isNotDownloadChapters(false);
		mRestClient.setRootUrl("");
	}
	
	@SuppressLint("NewApi")
	@UiThread
	void showErrorServerConection(){
		// Skipped when there is no activity or the fragment is detached, since the fetch may
		// finish after the user leaves.
		if(getActivity()!=null && !isDetached()){
			Toast.makeText(getActivity(), getString(R.string.server_error_toast), 500).show();
		}
	}
	
	@SuppressLint("NewApi")
	@UiThread
	void showErrorInternetConection(){
		if(getActivity()!=null  && !isDetached() ){
			Toast.makeText(getActivity(), getString(R.string.no_network_connection_toast), 500).show();
		}
		
	}
	
	@UiThread
	void reloadData(){
		// Does nothing until the views are injected.
		if(mListView!=null)
		{
			// Unbinding first means an empty result leaves the list without an adapter rather than
			// showing stale rows.
			mListView.setAdapter(null);
			// Only a null list is read from the database. A non-null one is never reread, so
			// database changes show only once mChapters is replaced.
			if(mChapters==null){
				SchneiderContext context= SchneiderApplication.getInstance().getContext();
				mChapters = context.getAllChaptersFromDB();
			}
				
			if(mChapters!=null && mChapters.size()>0){
				if(mAdapter!=null){
					mListView.setAdapter(mAdapter);
					mAdapter.setChapters(mChapters);
					mAdapter.notifyDataSetChanged();
				}
			}else{
				System.out.println("CHAPTERS:TOCA PARA RECARGAR INFORMACION");
			}
		}
		
	}
	
	@UiThread
	void showProgressBar(boolean show){
		// Both views must exist; the loading message and the spinner always toggle together.
		if(progressBar!=null  && messageLoading!=null){
			messageLoading.setVisibility(show?View.VISIBLE:View.GONE);
			progressBar.setVisibility(show?View.VISIBLE:View.GONE);
		}
	}
	
	
	
	@Override
	public void onBackPressed() {
			System.out.println("Chapters back fragment");
	}

	@Override
	public void onUpdateViewsData() {
		reloadData();
	}

}

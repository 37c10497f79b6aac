/*
 * Lists either the categories of one chapter or the subcategories of one category, in the mode
 * chosen by setTypeFragment. That call has to come before injection, because onAfterInject and
 * onPostCreate both branch on the mode. In category mode a background task fetches and caches the
 * chapter's categories, then reloadData fills the list on the UI thread, reading the database when
 * no list is held. Subcategory mode shows the list it was given. Item clicks go to
 * mOnFragmentActionListener as events with Hashtable parameters.
 */
package com.zalvolio.schneider.fragments.chapters;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.zalvolio.schneider.wrappers.SchneiderCategory;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderServerResponse;
import com.zalvolio.schneider.wrappers.SchneiderSubcategory;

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

@EFragment(R.layout.category_subcategory_list_fragment)
public class SchneiderCategoryFragment extends SchneiderFragment implements AdapterView.OnItemClickListener
{
	
	/**
	 * These values are compared with TYPE_FRAGMENT here and with the adapter's own type. Because
	 * TYPE_FRAGMENT starts at 0, a fragment whose mode was never set behaves as the category list.
	 */
	public static int CATEGORY_TYPE=0;
	public static int SUBCATEGORY_TYPE=1;
	private int TYPE_FRAGMENT;
	
	@ViewById(R.id.listCategory)
	ListView mListView;
	
	@Bean
	SchneiderCategoryListAdapter mAdapter;
	
	MainFragmentActivity mActivity;
	
	/**
	 * The background download or the database fills this list. Null tells reloadData to load it
	 * from the database. It is cleared and set to null when the view is destroyed or the fragment
	 * detaches.
	 */
	List<SchneiderCategory> mCategories;
	
	List<SchneiderSubcategory> mSubcategories;
	
	@RestService
	RestStringClient mRestClient;
	
	@ViewById(R.id.header_chapter)
	LinearLayout mHeaderChapter;
	
	@ViewById(R.id.progressBar)
	ProgressBar progressBar;
	
	@ViewById(R.id.message_text)
	TextView messageLoading;
	
	@ViewById(R.id.header_text)
	TextView mTextHeader;
	
	SchneiderChapter mChapter;
	
	private String mNameCategory;

	/**
	 * The click position indexes the fragment's own list directly, so it assumes the adapter shows
	 * that same list in the same order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		if(TYPE_FRAGMENT==CATEGORY_TYPE)
		{
			if(mCategories != null && !mCategories.isEmpty())
			{
				List<SchneiderSubcategory> subcategories = mCategories.get(position).subcategories;
				// A category without subcategories sends no event, so tapping it does nothing.
				if(subcategories != null && subcategories.size()>0)
					{
						Hashtable<String, Object> params = new Hashtable<String, Object>();
						params.put("subcategories", subcategories);
						params.put("category_name", mCategories.get(position).name);
						params.put("chapter", mChapter);
						mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_CATEGORY_SELECTED_ITEM, params);
					}
			}
		}
		
		if(TYPE_FRAGMENT==SUBCATEGORY_TYPE)
		{
			SchneiderSubcategory subcategory = mSubcategories.get(position);
			if(subcategory != null)
				{
					Hashtable<String, Object> params = new Hashtable<String, Object>();
					params.put("subcategory", subcategory);
					params.put("chapter", mChapter);
					mOnFragmentActionListener.onFragmentEvent(MainFragmentActivity.EVENT_SUBCATEGORY_SELECTED_ITEM, params);
				}
		}
		
	}
	
	@AfterViews
	public void onPostCreate()
	{
		
		// Fonts may be null, and each is applied only when it was loaded.
		mActivity = (MainFragmentActivity) getActivity();
		Typeface font = MainFragmentActivity.getFontFaceOptimistBlack();
		Typeface fontNormal = MainFragmentActivity.getFontFaceOptimist();
		
		if(fontNormal != null && messageLoading != null)
			messageLoading.setTypeface(fontNormal);
		
		if(font != null)
			mTextHeader.setTypeface(font);
		
		
		if(TYPE_FRAGMENT==CATEGORY_TYPE)
		{
			
			if(mChapter != null)
				mTextHeader.setText(mChapter.tittle);
			
			// Clearing leaves mCategories empty but not null, so the reloadData below does not
			// load it from the database. The rows then come from the background task's own
			// reloadData call.
			if(mCategories != null)
				mCategories.clear();
			
			reloadData();
			
		}
		
		if(TYPE_FRAGMENT==SUBCATEGORY_TYPE)
		{
			if(mNameCategory != null)
				mTextHeader.setText(mNameCategory);
			mAdapter.setType(TYPE_FRAGMENT, null , mSubcategories);
		}
		
		// The adapter is attached in both modes. In category mode reloadData, which runs later on
		// the UI thread, detaches it and reattaches it only when categories exist.
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mAdapter.notifyDataSetChanged();

		// The chapter colour must hold at least three space-separated integers. For example "255
		// 128 0" gives Color.rgb(255, 128, 0). Unlike the chapter list adapter, parse errors are
		// not caught here.
		if(mChapter != null && mChapter.color != null)
		{
			String[] scolor = mChapter.color.split(" ");
			int R = Integer.parseInt(scolor[0]);
			int G = Integer.parseInt(scolor[1]);
			int B = Integer.parseInt(scolor[2]);
			mHeaderChapter.setBackgroundColor(Color.rgb(R,G,B));
		}
		
	}
	
	/**
	 * Runs after injection and before the views exist, so this fetch starts before onPostCreate;
	 * the task calls showProgressBar and reloadData on the UI thread later.
	 */
	@AfterInject
	public void onAfterInject()
	{
		 if(TYPE_FRAGMENT==CATEGORY_TYPE)
		 {
			 if(mCategories != null)
				 mCategories.clear();
			 
			 reloadCategories();
		 }
		 else
			 reloadViewsData();
		 
	}
	
	@Override
	public void onUpdateViewsData()
	{
		
	}
	
	@Override
	public void onDetach()
	{
		
		if(TYPE_FRAGMENT==CATEGORY_TYPE)
		{
			
			// The id matches the @Background id of reloadCategories, and true interrupts a running
			// download. Dropping the list means the next reloadData reads the database again.
			BackgroundExecutor.cancelAll("getCategories_task", true);
			
			if(mCategories != null)
				mCategories.clear();
			
			mCategories = null;
			
		}
			
		super.onDetach();
		
	}
	
	@Override
	public void onDestroyView()
	{
		
		if(TYPE_FRAGMENT==CATEGORY_TYPE)
		{
			
			BackgroundExecutor.cancelAll("getCategories_task", true);
			
			if(mCategories != null)
				mCategories.clear();
			
			mCategories = null;
			
		}
		
		super.onDestroyView();
	}
	
	/**
	 * Runs off the UI thread, and cancelAll can stop it through this id.
	 */
	@Background(id = "getCategories_task")
	void reloadCategories()
	{
	
		try
		{
		
			SchneiderApplication mApplication = SchneiderApplication.getInstance();
			
			showProgressBar(true);
			
			if(mChapter != null && mChapter.id != null && !TextUtils.isEmpty(mChapter.id))
			{
				CacheManager cacheMng = CacheManager.getInstance();
				String originalUrl = "http://www.reference-catalog.example/json2/?modulo=categorias&idcapitulo="+mChapter.id;
				String date = null;
				String url = originalUrl;
				// A URL recorded in the cache is not requested again, and the list is rebuilt from
				// what is held or stored.
				boolean isURLCached = cacheMng.isRequestURL(url, getActivity());
				if(!isURLCached)
				{
					
					SchneiderContext context = mApplication.getContext();
					
					if(context != null)
					{
						// The date saved with the last response is sent back as &date=. Its update
						// flag then says whether new data came back.
						date = context.getDateWSRequest(url);
						if(date != null && !TextUtils.isEmpty(date))
							url += "&date=" + date;
					}
					
					mActivity = (MainFragmentActivity) getActivity();
					
					if(mActivity != null)
						mActivity.isNotDownloadChapters(true);
					
					// The shared client is pointed at this URL for one request and reset to "" at
					// the end of the method, so the next caller starts from an empty root URL.
					mRestClient.setRootUrl(url);
					String respStr = mRestClient.requestUrl();
	
					if(respStr != null && !TextUtils.isEmpty(respStr))
					{
						
						ObjectMapper mapper = mApplication.getContext().getMapper();
						
						SchneiderServerResponse<SchneiderCategory> categories = mapper.readValue(respStr, new TypeReference<SchneiderServerResponse<SchneiderCategory>>(){});
						
						if(categories.status)
						{
							
							if(categories.update)
							{
							
										
								if(categories.data != null)
								{
									
									// The data is stored only when the list is non-empty and a
									// context exists. The date is keyed by originalUrl, without
									// the date parameter, so the next lookup finds it.
									mCategories = categories.data;
									
									if(mCategories != null && !mCategories.isEmpty() && context != null)
									{
										context.writeCategoriesToDB(mCategories, mChapter.id);
										context.writeDateWSRequest(originalUrl, categories.date);
									}
									
								}
								
								showProgressBar(false);
								reloadData();
								
							}
							else
							{
								
								showProgressBar(false);
								reloadData();
							}
							
							
							// The cache entry takes the chapters_url_exp expiration, or the
							// current time if none is stored, and is saved right away.
							Date exp = cacheMng.getExpirationForKey("chapters_url_exp", getActivity());
					    	
					    	if(exp == null)
					    		exp = new Date();
					    	
					    	cacheMng.setRequestURL(originalUrl, exp, getActivity());
							CacheManager.getInstance().saveCache(getActivity());
							
						}
						else
						{
							// Both a status of false and an empty body show the server error
							// toast, and the list is not reloaded.
							showProgressBar(false);
							showErrorServerConection();
							reloadViewsData();
						}
						
					}
					else
					{
						showProgressBar(false);
						showErrorServerConection();
						reloadViewsData();
					}
					
				}
				else
				{
					showProgressBar(false);
					reloadData();
				}
			}
			else
			{
				showErrorServerConection();
				showProgressBar(false);
			}
			
		}
		catch(RestClientException e)
		{
			// Network failures show the no-connection toast, and parse or IO failures show the
			// server error toast. In both cases the list is rebuilt from what is held or stored.
			showErrorInternetConection();
			showProgressBar(false);
			reloadData();
		}
		catch (JsonParseException e)
		{
			showErrorServerConection();
			showProgressBar(false);
			reloadData();
		} 
		catch (JsonMappingException e)
		{
			showErrorServerConection();
			showProgressBar(false);
			reloadData();
		}
		catch (IOException e)
		{
			showErrorServerConection();
			showProgressBar(false);
			reloadData();
		}
		
		// Flags set true before the request are reset here on every path that reached the request,
		// including the error paths.
		if(mActivity != null)
			mActivity.isNotDownloadChapters(false);
		mRestClient.setRootUrl("");
		
		
	}
	
	@SuppressLint("NewApi")
	@UiThread
	void showErrorServerConection()
	{
		// The task may finish after the fragment has left its activity, so the toast is skipped
		// when there is no attached activity.
		if(getActivity() != null && !isDetached())
			Toast.makeText(getActivity(), getString(R.string.server_error_toast), 500).show();
	}
	
	@SuppressLint("NewApi")
	@UiThread
	void showErrorInternetConection()
	{
		if(getActivity() != null && !isDetached())
			Toast.makeText(getActivity(), getString(R.string.no_network_connection_toast), 500).show();
	}
	
	
	/**
	 * Category mode only. The adapter is removed first and reattached only when at least one
	 * category exists, so an empty result leaves the list without an adapter.
	 */
	@UiThread
	void reloadData()
	{
		if(TYPE_FRAGMENT==SchneiderCategoryFragment_.CATEGORY_TYPE)
		{
		
			if(mListView != null)
			{
				
				mListView.setAdapter(null);
				
				if(mCategories == null)
				{
					// The chapter is refreshed from the activity before the database lookup, so a
					// reload after detach uses the activity's current chapter.
					if(mActivity != null)
						mChapter = mActivity.getCurrentChapter();
					
					if(mChapter != null && mChapter.id != null && !TextUtils.isEmpty(mChapter.id))
					{
						SchneiderContext context = SchneiderApplication.getInstance().getContext();
						mCategories = context.getAllCategoriesFromDB(mChapter.id);
					}
					
				}
				
				if(mCategories != null && mCategories.size()>0)
				{	
					if(mAdapter != null)
					{
						mListView.setAdapter(mAdapter);
						mAdapter.setType(TYPE_FRAGMENT, mCategories, null);
					}
				
				}
				else
				{
					System.out.println("CATEGORY:TOCA PARA RECARGAR INFORMACION");
				}
					
			}
		}
			
	}
	
	@UiThread
	void showProgressBar(boolean show)
	{
		// Loading hides the list and shows the spinner and message, and the end of loading
		// reverses this. Nothing happens before the views are bound.
		if(progressBar != null && messageLoading != null)
		{
			messageLoading.setVisibility(show?View.VISIBLE:View.GONE);
			progressBar.setVisibility(show?View.VISIBLE:View.GONE);
			mListView.setVisibility(show?View.GONE:View.VISIBLE);
		}
	}
	
	/**
	 * Category mode keeps only the chapter and leaves its list to be downloaded. Subcategory mode
	 * keeps the given subcategories, the header name and the chapter.
	 */
	public void setTypeFragment(int type, List<SchneiderCategory> categories, SchneiderChapter chapter, List<SchneiderSubcategory> subcategories, String categoryName)
	{
		TYPE_FRAGMENT = type;
		if(TYPE_FRAGMENT==SchneiderCategoryFragment_.CATEGORY_TYPE)
			mChapter = chapter;
		
		if(TYPE_FRAGMENT==SchneiderCategoryFragment_.SUBCATEGORY_TYPE)
		{
			mSubcategories = subcategories;
			mNameCategory = categoryName;
			mChapter = chapter;
		}	
	}
	
	/**
	 * Back presses are only logged here.
	 */
	@Override
	public void onBackPressed()
	{
		System.out.println("Category or subcategory back fragment");
	}
	
}

/*
 * Runs a four-tab action-bar screen in which each tab's fragments take turns in a single frame
 * layout. Fragments report user actions by string key through onFragmentEvent. Forward events
 * replace the frame, push an unnamed back-stack entry and append the new fragment's tag to that
 * tab's tag list. onBackPressed pops that tag, calls the fragment's own back handler, then lets
 * the platform pop the back stack. Menu items found in onCreateOptionsMenu are shown and hidden
 * per tab and per screen, and most screen changes also send a screen-view hit to the analytics
 * tracker. onCreate must finish first, because it builds the fragments, tag lists, fonts and
 * database context that the callbacks use.
 */
package com.zalvolio.schneider;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalvolio.schneider.cache.CacheManager;
import com.zalvolio.schneider.fragments.SchneiderFragment;
import com.zalvolio.schneider.fragments.channels.SchneiderChannelMapFragment;
import com.zalvolio.schneider.fragments.channels.SchneiderChannelsListFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderCategoryFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderChaptersFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceContactFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceDescriptionFragment;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceDescriptionFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceListFragment_;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceSearchListFragment_;
import com.zalvolio.schneider.fragments.corporate.SchneiderCertificationsFragment_;
import com.zalvolio.schneider.fragments.corporate.SchneiderCorporateContactFragment_;
import com.zalvolio.schneider.fragments.corporate.SchneiderCorporateGuaranteeFragment_;
import com.zalvolio.schneider.fragments.corporate.SchneiderCorporateLocationsFragment_;
import com.zalvolio.schneider.fragments.corporate.SchneiderCorporateMainFragment_;
import com.zalvolio.schneider.fragments.corporate.SchneiderCorporateMisionFragment_;
import com.zalvolio.schneider.fragments.favorite.SchneiderFavoritesFragment_;
import com.zalvolio.schneider.wrappers.SchneiderChannel;
import com.zalvolio.schneider.wrappers.SchneiderChapter;
import com.zalvolio.schneider.wrappers.SchneiderReference;
import com.zalvolio.schneider.wrappers.SchneiderSubcategory;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements ActionBar.TabListener so the four tabs added in afterViews call back into
 * onTabSelected and onTabUnselected. Implements OnFragmentActionListener so every fragment built
 * in onCreate can report navigation to onFragmentEvent. Tab positions 0 to 3 follow the order of
 * the addTab calls.
 */
@SuppressLint("NewApi")
public class MainFragmentActivity extends Activity implements ActionBar.TabListener,
		OnFragmentActionListener {

	/**
	 * Static, so it is shared by every instance. It is true only while the tab at position 1 is
	 * selected: onTabSelected sets it and onTabUnselected clears it. onStop finishes the activity
	 * whenever it is false, so only that tab lets the activity stay alive in the background, for
	 * example while the city picker started with request code 90 is in front.
	 */
	public static boolean stopActivity;
	/**
	 * Each key is compared by value with String.equals in onFragmentEvent, and a fragment passes
	 * one of them as typeEvent. The values are all distinct, so one call matches at most one
	 * branch. Keys starting with EVENT_ON_BACK mostly only change menu visibility, while the
	 * others push a new screen.
	 */
	public static String EVENT_CHAPTER_SELECTED_ITEM = "ChapterOnItemSelected";
	public static String EVENT_ON_BACK_CHAPTERS = "OnBackChapters";
	public static String EVENT_CATEGORY_SELECTED_ITEM = "CategoryOnItemSelected";
	public static String EVENT_ON_BACK_CATEGORY = "OnBackCategory";
	public static String EVENT_SUBCATEGORY_SELECTED_ITEM = "SubcategoryOnItemSelected";
	public static String EVENT_ON_BACK_SUBCATEGORY = "OnBackSubCategory";
	public static String EVENT_REFERENCE_SELECTED_ITEM = "ReferenceOnItemSelected";
	public static String EVENT_ON_BACK_REFERENCES = "OnBackReferences";
	public static String EVENT_ON_BACK_REFERENCE = "OnBackReference";
	public static String EVENT_ON_CONTACT_REFERENCE = "OnContactReference";
	public static String EVENT_ON_BACK_CONTACT_REFERENCE = "OnBackContactReference";
	public static String EVENT_REFERENCE_TAG_SELECTED_ITEM = "OnTagsReferenceOnItemSelected";
	public static String EVENT_ON_BACK_REFERENCE_TAGS_LIST = "OnBackTagsListReferenceOnItemSelected";
	public static String EVENT_ON_BACK_REFERENCE_TAG = "OnBackTagReferenceOnItemSelected";
	public static String EVENT_REFERENCE_TAG_CONTACT_SELECTED = "OnContactTagReferenceSelected";
	public static String EVENT_ON_BACK_REFERENCE_TAG_CONTACT_SELECTED = "OnBackContactTagReferenceSelected";
	public static String EVENT_CHANNEL_SELECTED_ITEM = "ChannelOnItemSelected";
	public static String EVENT_ON_BACK_DETAIL_CHANNEL_ = "OnBackChannelDetail";
	public static String EVENT_ON_NEAR_CHANNELS_SELECTED_ = "OnNearChannelsSelected";
	public static String EVENT_REFERENCE_FAVORITE_SELECTED_ITEM = "OnFavoriteReferenceOnItemSelected";
	public static String EVENT_ON_BACK_REFERENCE_FAVORITE = "OnBackFavoriteReferenceOnItemSelected";
	public static String EVENT_REFERENCE_FAVORITE_CONTACT_SELECTED = "OnContactFavoriteReferenceSelected";
	public static String EVENT_ON_BACK_REFERENCE_FAVORITE_CONTACT_SELECTED = "OnBackContactFavoriteReferenceSelected";
	public static String EVENT_ON_CONTACT_REFERENCE_FAVORITE = "OnContactReferenceFavorite";
	public static String EVENT_ON_BACK_CONTACT_REFERENCE_FAVORITE = "OnBackContactReferenceFavorite";
	public static String EVENT_CORPORATE_MISION_SELECTED = "CorporateOnMisionSelected";
	public static String EVENT_CORPORATE_LOCATIONS_SELECTED = "CorporateOnLocationSelected";
	public static String EVENT_CORPORATE_CERTIFICATIONS_SELECTED = "CorporateOnCertificationsSelected";
	public static String EVENT_CORPORATE_CONTACT_US_SELECTED = "CorporateOnContactUsSelected";
	public static String EVENT_CORPORATE_GUARANTEE_SELECTED = "CorporateGuaranteeSelected";
	/**
	 * Set only by the chapter-selected event, from its "chapter" parameter, and read through
	 * getCurrentChapter. It stays null until the user picks a chapter in the first tab.
	 */
	SchneiderChapter mCurrentchapter;
	/**
	 * Written only through isNotDownloadChapters. When true, a submitted search shows a toast
	 * instead of opening the results list. It starts false, so search works until a caller sets
	 * it.
	 */
	private boolean isNotDownloadedChapters;

	public SchneiderChapter getCurrentChapter() {
		return mCurrentchapter;
	}

	/**
	 * Each fragment is created once in onCreate, or lazily in the callbacks, and is reused every
	 * time its screen is shown again. The tag given to it in the replace call is what
	 * onBackPressed later passes to findFragmentByTag.
	 */
	SchneiderChaptersFragment_ chaptersFragment;
	SchneiderCategoryFragment_ mCategoriesFragment;
	SchneiderCategoryFragment_ mSubcategoriesFragment;
	SchneiderReferenceListFragment_ mReferencesListFragment;
	SchneiderReferenceDescriptionFragment_ mReferenceDescFragment_;
	SchneiderReferenceContactFragment_ mReferenceContactFragment_;
	SchneiderReferenceSearchListFragment_ mTagsListFragment;
	SchneiderChannelsListFragment_ mChannelListFragment_;
	SchneiderChannelMapFragment mChannelDetailFragment;
	SchneiderFavoritesFragment_ mFavoritesListFragment;
	SchneiderReferenceContactFragment_ mReferenceFavoritesContactFragment_;
	SchneiderReferenceContactFragment_ mReferenceContactFragmentFavorite_;
	SchneiderReferenceDescriptionFragment_ mReferenceTagDescFragment_;
	SchneiderReferenceContactFragment_ mReferenceTagContactFragment_;
	SchneiderReferenceDescriptionFragment_ mReferenceFavoriteDescFragment_;
	SchneiderCorporateMainFragment_ mCorporateMainFragment;
	SchneiderCorporateMisionFragment_ mCorporateMisionFragment;
	SchneiderCorporateLocationsFragment_ mCorporateLocationsFragment;
	SchneiderCertificationsFragment_ mCorporateCertificationsFragment;
	SchneiderCorporateContactFragment_ mCorporateContactFragment;
	SchneiderCorporateGuaranteeFragment_ mCorporateGuaranteeFragment;
	/**
	 * Filled in afterViews. The where_buy menu item uses it to jump to tab position 1.
	 */
	ActionBar bar;
	/**
	 * All menu items stay null until onCreateOptionsMenu runs. The hide and show helpers check for
	 * null, but onFragmentEvent and the list and grid helpers use the items directly, so they need
	 * the menu to be built first.
	 */
	MenuItem mMenuSearchReference;
	MenuItem mMenuListReference;
	MenuItem mMenuGridReference;
	MenuItem mMenuSelectFavoriteReference;
	MenuItem mMenuUnSelectFavoriteReference;
	MenuItem mMenuWhereBuy;
	MenuItem mMenuListChannels;
	MenuItem mMenuMapChannels;
	MenuItem mMenuOtherChannels;
	MenuItem mMenuListFavorites;
	Tracker t;
	private SearchView mSearchView;
	/**
	 * There is one tag list per tab, and each holds tags in push order, so the last element names
	 * the fragment currently on top. onCreate creates them and onTabSelected recreates one if it
	 * is null. onTabUnselected clears a list and the clean methods set it to null in onDestroy.
	 */
	List<String> mTab1FragmentsStack;
	List<String> mTab2FragmentsStack;
	List<String> mTab3FragmentsStack;
	List<String> mTab4FragmentsStack;
	/**
	 * Static typefaces are loaded from assets in each onCreate and handed out by the static
	 * getters. They stay null until an instance has been created.
	 */
	private static Typeface mFontOptimistBlack;
	private static Typeface mFontOptimist;

	/**
	 * The order of steps matters. The tracker and the tab-1 tag list must exist before afterViews,
	 * because adding the first tab in navigation-tabs mode selects it. That fires onTabSelected
	 * for position 0, which appends to mTab1FragmentsStack and sends a hit through the tracker.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("");
		setContentView(R.layout.activity_main_fragment);
		// Get tracker.
		t = ((SchneiderAplication) getApplication())
				.getTracker(SchneiderAplication.TrackerName.GLOBAL_TRACKER);
		// Sends a screen-view hit for the activity itself, before any tab-specific screen name is
		// set.
		t.setScreenName("Chapters Activity");
		t.send(new HitBuilders.AppViewBuilder().build());

		// On a new instance every fragment field is null, so each check creates the fragment.
		// Every fragment then gets this activity as its event listener, which is how its user
		// actions come back to onFragmentEvent.
		if (chaptersFragment == null)
			chaptersFragment = new SchneiderChaptersFragment_();
		chaptersFragment.setFragmentEventListener(this);

		if (mCategoriesFragment == null)
			mCategoriesFragment = new SchneiderCategoryFragment_();
		mCategoriesFragment.setFragmentEventListener(this);

		if (mSubcategoriesFragment == null)
			mSubcategoriesFragment = new SchneiderCategoryFragment_();
		mSubcategoriesFragment.setFragmentEventListener(this);

		if (mReferencesListFragment == null)
			mReferencesListFragment = new SchneiderReferenceListFragment_();
		mReferencesListFragment.setFragmentEventListener(this);

		if (mReferenceFavoriteDescFragment_ == null)
			mReferenceDescFragment_ = new SchneiderReferenceDescriptionFragment_();
		mReferenceDescFragment_.setFragmentEventListener(this);

		if (mReferenceContactFragment_ == null)
			mReferenceContactFragment_ = new SchneiderReferenceContactFragment_();
		mReferenceContactFragment_.setFragmentEventListener(this);

		if (mTagsListFragment == null)
			mTagsListFragment = new SchneiderReferenceSearchListFragment_();
		mTagsListFragment.setFragmentEventListener(this);

		if (mReferenceTagDescFragment_ == null) {
			mReferenceTagDescFragment_ = new SchneiderReferenceDescriptionFragment_();
		}
		mReferenceTagDescFragment_.setFragmentEventListener(this);

		if (mReferenceTagContactFragment_ == null) {
			mReferenceTagContactFragment_ = new SchneiderReferenceContactFragment_();
		}
		mReferenceTagContactFragment_.setFragmentEventListener(this);
		// The tab-1 list is created after that tab's fragments: chapters, categories,
		// subcategories, references, the search list and their detail and contact screens.
		mTab1FragmentsStack = new ArrayList<String>();

		if (mChannelListFragment_ == null)
			mChannelListFragment_ = new SchneiderChannelsListFragment_();
		mChannelListFragment_.setFragmentEventListener(this);

		if (mChannelDetailFragment == null)
			mChannelDetailFragment = new SchneiderChannelMapFragment();
		mChannelDetailFragment.setFragmentEventListener(this);
		// The tab-2 list covers the channel list and the channel detail screen.
		mTab2FragmentsStack = new ArrayList<String>();

		if (mFavoritesListFragment == null)
			mFavoritesListFragment = new SchneiderFavoritesFragment_();
		mFavoritesListFragment.setFragmentEventListener(this);

		if (mReferenceFavoriteDescFragment_ == null)
			mReferenceFavoriteDescFragment_ = new SchneiderReferenceDescriptionFragment_();
		mReferenceFavoriteDescFragment_.setFragmentEventListener(this);

		if (mReferenceFavoritesContactFragment_ == null) {
			mReferenceFavoritesContactFragment_ = new SchneiderReferenceContactFragment_();
		}
		mReferenceFavoritesContactFragment_.setFragmentEventListener(this);

		if (mReferenceContactFragmentFavorite_ == null) {
			mReferenceContactFragmentFavorite_ = new SchneiderReferenceContactFragment_();
		}
		mReferenceContactFragmentFavorite_.setFragmentEventListener(this);
		// The tab-3 list covers the favorites list and the favorite detail and contact screens.
		mTab3FragmentsStack = new ArrayList<String>();

		if (mCorporateMainFragment == null) {
			mCorporateMainFragment = new SchneiderCorporateMainFragment_();
		}
		mCorporateMainFragment.setFragmentEventListener(this);

		if (mCorporateMisionFragment == null) {
			mCorporateMisionFragment = new SchneiderCorporateMisionFragment_();
		}
		mCorporateMisionFragment.setFragmentEventListener(this);

		if (mCorporateLocationsFragment == null) {
			mCorporateLocationsFragment = new SchneiderCorporateLocationsFragment_();
		}
		mCorporateLocationsFragment.setFragmentEventListener(this);

		if (mCorporateCertificationsFragment == null) {
			mCorporateCertificationsFragment = new SchneiderCertificationsFragment_();
		}
		mCorporateCertificationsFragment.setFragmentEventListener(this);

		if (mCorporateContactFragment == null) {
			mCorporateContactFragment = new SchneiderCorporateContactFragment_();
		}
		mCorporateContactFragment.setFragmentEventListener(this);

		if (mCorporateGuaranteeFragment == null) {
			mCorporateGuaranteeFragment = new SchneiderCorporateGuaranteeFragment_();
		}
		mCorporateGuaranteeFragment.setFragmentEventListener(this);
		// The tab-4 list covers the corporate main screen and its five sub-screens.
		mTab4FragmentsStack = new ArrayList<String>();

		// The fonts are reloaded on every onCreate, replacing the static values that any earlier
		// instance left there.
		mFontOptimistBlack = Typeface.createFromAsset(getAssets(),
				"fonts/SE OptimistBlack.otf");
		mFontOptimist = Typeface.createFromAsset(getAssets(),
				"fonts/SE Optimist.otf");

		// The shared context is created only when the application singleton has none yet, so a
		// recreated activity reuses the existing one. The cache load and database open that follow
		// rely on it being set.
		if (SchneiderApplication.getInstance().getContext() == null) {
			SchneiderApplication.getInstance().setContext(
					new SchneiderContext(getApplicationContext()));
		}
		CacheManager.getInstance().loadCache(getApplicationContext());
		SchneiderApplication.getInstance().getContext()
				.openDB(getApplicationContext());
		// Adds the tabs last, after everything that onTabSelected reads is ready.
		afterViews();
	}

	/**
	 * Removes each tab's fragments and drops the tag lists before the platform tears the activity
	 * down.
	 */
	@Override
	protected void onDestroy() {
		cleanFragmentsTab1();
		cleanFragmentsTab2();
		cleanFragmentsTab3();
		cleanFragmentsTab4();
		super.onDestroy();
	}

	/**
	 * Runs on every stop. Unless the channels tab has set stopActivity, leaving the screen ends
	 * the activity instead of keeping it in the background.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!stopActivity)
			this.finish();
	}

	/**
	 * Only fragments that are currently added are touched, so fragments that were never shown are
	 * skipped. Each added fragment gets its onDestroy called directly, and is then removed through
	 * a transaction on this activity's fragment manager.
	 */
	private void cleanFragmentsTab1() {

		final FragmentManager manager = getFragmentManager();
		FragmentTransaction fragmentTransaction = null;
		fragmentTransaction = manager.beginTransaction();

		if (chaptersFragment != null && chaptersFragment.isAdded()) {

			chaptersFragment.onDestroy();
			fragmentTransaction.remove(chaptersFragment).commit();
		}

		if (mCategoriesFragment != null && mCategoriesFragment.isAdded()) {

			mCategoriesFragment.onDestroy();
			fragmentTransaction.remove(mCategoriesFragment).commit();
		}

		if (mSubcategoriesFragment != null && mSubcategoriesFragment.isAdded()) {

			mSubcategoriesFragment.onDestroy();
			fragmentTransaction.remove(mSubcategoriesFragment).commit();
		}

		if (mReferencesListFragment != null
				&& mReferencesListFragment.isAdded()) {

			mReferencesListFragment.onDestroy();
			fragmentTransaction.remove(mReferencesListFragment).commit();
		}

		if (mReferenceDescFragment_ != null && mReferenceDescFragment_.isAdded()) {

			mReferenceDescFragment_.onDestroy();
			fragmentTransaction.remove(mReferenceDescFragment_).commit();
		}

		if (mReferenceContactFragment_ != null
				&& mReferenceContactFragment_.isAdded()) {

			mReferenceContactFragment_.onDestroy();
			fragmentTransaction.remove(mReferenceContactFragment_).commit();
		}

		if (mTagsListFragment != null && mTagsListFragment.isAdded()) {

			mTagsListFragment.onDestroy();
			fragmentTransaction.remove(mTagsListFragment).commit();
		}

		if (mReferenceTagDescFragment_ != null
				&& mReferenceTagDescFragment_.isAdded()) {

			mReferenceTagDescFragment_.onDestroy();
			fragmentTransaction.remove(mReferenceTagDescFragment_).commit();
		}

		if (mReferenceTagContactFragment_ != null
				&& mReferenceTagContactFragment_.isAdded()) {

			mReferenceTagContactFragment_.onDestroy();
			fragmentTransaction.remove(mReferenceTagContactFragment_).commit();
		}

		// Setting the list to null, rather than only clearing it, matches the null checks in
		// onTabSelected, which create a fresh list if the tab is shown again.
		if (mTab1FragmentsStack != null) {

			mTab1FragmentsStack.clear();
			mTab1FragmentsStack = null;
		}
	}

	/**
	 * Same cleanup as cleanFragmentsTab1, applied to the channel list and channel detail fragments
	 * of tab position 1.
	 */
	private void cleanFragmentsTab2() {

		final FragmentManager manager = getFragmentManager();
		FragmentTransaction fragmentTransaction = null;
		fragmentTransaction = manager.beginTransaction();

		if (mChannelListFragment_ != null && mChannelListFragment_.isAdded()) {

			mChannelListFragment_.onDestroy();
			fragmentTransaction.remove(mChannelListFragment_).commit();
		}

		if (mChannelDetailFragment != null && mChannelDetailFragment.isAdded()) {

			mChannelDetailFragment.onDestroy();
			fragmentTransaction.remove(mChannelDetailFragment).commit();
		}

		if (mTab2FragmentsStack != null) {

			mTab2FragmentsStack.clear();
			mTab2FragmentsStack = null;
		}
	}

	/**
	 * Same cleanup applied to the favorites list and the favorite detail and contact fragments of
	 * tab position 2.
	 */
	private void cleanFragmentsTab3() {

		final FragmentManager manager = getFragmentManager();
		FragmentTransaction fragmentTransaction = null;
		fragmentTransaction = manager.beginTransaction();

		if (mFavoritesListFragment != null && mFavoritesListFragment.isAdded()) {

			mFavoritesListFragment.onDestroy();
			fragmentTransaction.remove(mFavoritesListFragment).commit();
		}

		if (mReferenceFavoriteDescFragment_ != null
				&& mReferenceFavoriteDescFragment_.isAdded()) {

			mReferenceFavoriteDescFragment_.onDestroy();
			fragmentTransaction.remove(mReferenceFavoriteDescFragment_)
					.commit();
		}

		if (mReferenceFavoritesContactFragment_ != null
				&& mReferenceFavoritesContactFragment_.isAdded()) {

			mReferenceFavoritesContactFragment_.onDestroy();
			fragmentTransaction.remove(mReferenceFavoritesContactFragment_)
					.commit();
		}

		if (mTab3FragmentsStack != null) {

			mTab3FragmentsStack.clear();
			mTab3FragmentsStack = null;
		}
	}

	/**
	 * Same cleanup applied to the corporate fragments of tab position 3.
	 */
	private void cleanFragmentsTab4() {

		final FragmentManager manager = getFragmentManager();
		FragmentTransaction fragmentTransaction = null;
		fragmentTransaction = manager.beginTransaction();

		if (mCorporateMainFragment != null && mCorporateMainFragment.isAdded()) {

			mCorporateMainFragment.onDestroy();
			fragmentTransaction.remove(mCorporateMainFragment).commit();
		}

		if (mCorporateMisionFragment != null
				&& mCorporateMisionFragment.isAdded()) {

			mCorporateMisionFragment.onDestroy();
			fragmentTransaction.remove(mCorporateMisionFragment).commit();
		}

		if (mCorporateLocationsFragment != null
				&& mCorporateLocationsFragment.isAdded()) {

			mCorporateLocationsFragment.onDestroy();
			fragmentTransaction.remove(mCorporateLocationsFragment).commit();
		}

		if (mCorporateCertificationsFragment != null
				&& mCorporateCertificationsFragment.isAdded()) {

			mCorporateCertificationsFragment.onDestroy();
			fragmentTransaction.remove(mCorporateCertificationsFragment)
					.commit();
		}

		if (mCorporateContactFragment != null
				&& mCorporateContactFragment.isAdded()) {

			mCorporateContactFragment.onDestroy();
			fragmentTransaction.remove(mCorporateContactFragment).commit();
		}

		if (mTab4FragmentsStack != null) {

			mTab4FragmentsStack.clear();
			mTab4FragmentsStack = null;
		}

	}

	/**
	 * Switches the action bar to tab navigation and adds four icon tabs, each with this activity
	 * as its listener. Their order fixes positions 0 to 3, which the switch statements in the tab
	 * callbacks depend on.
	 */
	void afterViews() {

		bar = getActionBar();
		bar.setDisplayHomeAsUpEnabled(false);
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Calling with options 0 and a mask of DISPLAY_SHOW_TITLE clears only the title flag and
		// leaves every other display option as it was.
		bar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
		bar.addTab(bar.newTab().setIcon(R.drawable.tab_1).setTabListener(this));
		bar.addTab(bar.newTab().setIcon(R.drawable.tab_2).setTabListener(this));
		bar.addTab(bar.newTab().setIcon(R.drawable.tab_3).setTabListener(this));
		bar.addTab(bar.newTab().setIcon(R.drawable.tab_4).setTabListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Finds every action item once and keeps it in a field. Every item except search starts
		// hidden, and later tab and screen events decide which ones show.
		getMenuInflater().inflate(R.menu.options_menu, menu);
		mMenuSearchReference = menu.findItem(R.id.search_action);
		// The search view must be read before setupSearchView, which attaches the query listener
		// to mSearchView.
		mSearchView = (SearchView) mMenuSearchReference.getActionView();
		setupSearchView(mMenuSearchReference);
		mMenuListReference = menu.findItem(R.id.reference_list_action);
		mMenuListReference.setVisible(false);
		mMenuGridReference = menu.findItem(R.id.reference_grid_action);
		mMenuGridReference.setVisible(false);
		mMenuSelectFavoriteReference = menu
				.findItem(R.id.reference_favorite_select_action);
		mMenuSelectFavoriteReference.setVisible(false);
		mMenuUnSelectFavoriteReference = menu
				.findItem(R.id.reference_favorite_unselect_action);
		mMenuUnSelectFavoriteReference.setVisible(false);
		mMenuWhereBuy = menu.findItem(R.id.where_buy);
		mMenuWhereBuy.setVisible(false);
		mMenuListChannels = menu.findItem(R.id.list_channels);
		mMenuListChannels.setVisible(false);
		mMenuMapChannels = menu.findItem(R.id.map_channels);
		mMenuMapChannels.setVisible(false);
		mMenuOtherChannels = menu.findItem(R.id.other_channels);
		mMenuOtherChannels.setVisible(false);
		mMenuListFavorites = menu.findItem(R.id.favorites_list);
		mMenuListFavorites.setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Sets the flag that decides whether a submitted search opens results or only shows a toast.
	 */
	public void isNotDownloadChapters(boolean notDownloadedChapters) {
		this.isNotDownloadedChapters = notDownloadedChapters;
	}

	/**
	 * Dispatches menu taps. Handled ids return true, and any other id goes to the superclass. The
	 * paired list and grid ids, and the paired favorite ids, call the same helper with opposite
	 * boolean values.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		boolean state = true;
		switch (id) {
		case R.id.search_action:
			openSearchMenuAction();
			break;
		case R.id.reference_list_action:
			listReferencesMenuAction(true);
			break;
		case R.id.reference_grid_action:
			listReferencesMenuAction(false);
			break;
		// The unselect item passes true, so per showSelectedFavorite the select item appears and
		// the unselect item hides. The select item passes false and does the reverse.
		case R.id.reference_favorite_unselect_action:
			showSelectedFavorite(true);
			break;
		case R.id.reference_favorite_select_action:
			showSelectedFavorite(false);
			break;
		case R.id.where_buy:

			// Selecting position 1 makes the platform call onTabUnselected for the current tab,
			// which pops its back stack, and then onTabSelected for the channels tab.
			if (bar != null) {
				bar.setSelectedNavigationItem(1);
			}
			break;
		case R.id.list_channels:
			listChannelsMenuAction(true);
			break;
		case R.id.map_channels:
			listChannelsMenuAction(false);
			break;
		case R.id.other_channels:
			setChannelsCityAction();
			break;
		default:
			state = super.onOptionsItemSelected(item);
			break;
		}
		return state;
	}

	/**
	 * Starts the city picker only when the channel list fragment exists and its mCities is
	 * non-null. Request code 90 is the value that onActivityResult matches.
	 */
	private void setChannelsCityAction() {

		if (mChannelListFragment_ != null
				&& mChannelListFragment_.mCities != null) {

			Intent intent = new Intent(this, CityListChannelActivity_.class);
			startActivityForResult(intent, 90);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 90:

			// Any other result leaves the channel list unchanged.
			if (resultCode == Activity.RESULT_OK) {

				// On RESULT_OK the returned intent must carry extras holding "city_id". That id
				// goes to the channel list, and then the menu and list mode are set with false,
				// the same state the channels tab starts in.
				Bundle extras = data.getExtras();

				String idCity = extras.getString("city_id");
				setOtherChannels(idCity);
				listChannelsMenuAction(false);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Each case shows that tab's menu items, makes sure its root fragment exists, and swaps it in
	 * through the transaction the platform supplies and commits. The root is not added to the back
	 * stack, so only its tag enters the tab list. For example, tab 0 leaves ["chapters"], and Back
	 * from there finishes the activity.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		switch (tab.getPosition()) {

		case 0:

			showAllMenusTab1();

			if (chaptersFragment == null)
				chaptersFragment = new SchneiderChaptersFragment_();
			ft.replace(R.id.framelayout1, chaptersFragment, "chapters");

			if (mTab1FragmentsStack == null)
				mTab1FragmentsStack = new ArrayList<String>();
			mTab1FragmentsStack.add("chapters");

			t.setScreenName("Chapters View");
			t.send(new HitBuilders.AppViewBuilder().build());
			break;
		case 1:
			// Lets onStop keep the activity alive while this tab is in front.
			stopActivity = true;
			showAllMenusTab2();
			if (mChannelListFragment_ == null)
				mChannelListFragment_ = new SchneiderChannelsListFragment_();
			ft.replace(R.id.framelayout1, mChannelListFragment_, "channels");
			// showAllMenusTab2 has already set the list item visible and the map item hidden. This
			// call repeats that and also tells the channel list fragment to run with its list
			// disabled.
			listChannelsMenuAction(false);

			if (mTab2FragmentsStack == null)
				mTab2FragmentsStack = new ArrayList<String>();
			mTab2FragmentsStack.add("channels");

			t.setScreenName("Channels View");
			t.send(new HitBuilders.AppViewBuilder().build());
			break;
		case 2:

			showAllMenusTab3();

			// The favorites item title shows the current count. For example, 4 saved references
			// give "Mi lista(4)". If the shared context is null, the title keeps its previous
			// text.
			final SchneiderContext context = SchneiderApplication.getInstance()
					.getContext();
			if (context != null) {

				int countReferences = context.getFavoriteReferencesCount();
				mMenuListFavorites.setTitle("Mi lista(" + countReferences + ")");
			}

			if (mFavoritesListFragment == null)
				mFavoritesListFragment = new SchneiderFavoritesFragment_();
			ft.replace(R.id.framelayout1, mFavoritesListFragment, "favorites");

			if (mTab3FragmentsStack == null)
				mTab3FragmentsStack = new ArrayList<String>();
			mTab3FragmentsStack.add("favorites");
			t.setScreenName("Favorites List View");
			t.send(new HitBuilders.AppViewBuilder().build());
			break;
		case 3:

			showAllMenusTab4();

			if (mCorporateMainFragment == null)
				mCorporateMainFragment = new SchneiderCorporateMainFragment_();
			ft.replace(R.id.framelayout1, mCorporateMainFragment,
					"corporative_main");

			if (mTab4FragmentsStack == null)
				mTab4FragmentsStack = new ArrayList<String>();
			mTab4FragmentsStack.add("corporative_main");

			t.setScreenName("Corporate View");
			t.send(new HitBuilders.AppViewBuilder().build());
			break;

		default:
			break;
		}

	}

	/**
	 * Pops the back stack from its first entry, inclusive, which removes every screen pushed
	 * inside the tab being left. The tab's tag list is then cleared to match, so returning to the
	 * tab starts again at its root.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		final FragmentManager man = getFragmentManager();
		// When the count is zero there is nothing to pop, so getBackStackEntryAt(0) is never
		// called on an empty stack.
		if (man.getBackStackEntryCount() > 0) {
			man.popBackStack(man.getBackStackEntryAt(0).getName(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		switch (tab.getPosition()) {

		case 0:

			if (mTab1FragmentsStack != null)
				mTab1FragmentsStack.clear();
			hideAllMenusTab1();
			break;
		case 1:
			// Leaving the channels tab makes onStop finish the activity again.
			stopActivity = false;
			if (mTab2FragmentsStack != null)
				mTab2FragmentsStack.clear();
			hideAllMenusTab2();
			break;
		case 2:

			if (mTab3FragmentsStack != null)
				mTab3FragmentsStack.clear();
			hideAllMenusTab3();
			break;
		case 3:

			if (mTab4FragmentsStack != null)
				mTab4FragmentsStack.clear();
			hideAllMenusTab4();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	/**
	 * One transaction is begun for every event, but only forward events fill and commit it. Each
	 * forward branch replaces the frame, adds an unnamed back-stack entry, and appends the same
	 * tag to the owning tab's list, so the tag list and the back stack grow together. Back events
	 * only adjust menu visibility.
	 */
	@Override
	public void onFragmentEvent(String typeEvent,
			Hashtable<String, Object> params) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();

		if (typeEvent.equals(EVENT_CHAPTER_SELECTED_ITEM)) {
			if (mCategoriesFragment == null)
				mCategoriesFragment = new SchneiderCategoryFragment_();
			// Sets mCurrentchapter here, so getCurrentChapter returns the chapter of the latest
			// chapter selection, then configures the shared category fragment in category mode.
			mCurrentchapter = (SchneiderChapter) params.get("chapter");
			mCategoriesFragment.setTypeFragment(
					SchneiderCategoryFragment_.CATEGORY_TYPE,
					null, mCurrentchapter, null, null);
			transaction.replace(R.id.framelayout1, mCategoriesFragment,
					"category");
			transaction.addToBackStack(null);
			transaction.commit();

			// The tag appended must equal the tag passed to replace, since onBackPressed looks the
			// fragment up by that string.
			mTab1FragmentsStack.add("category");
			t.setScreenName("Category View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_CATEGORY_SELECTED_ITEM)) {
			if (mSubcategoriesFragment == null)
				mSubcategoriesFragment = new SchneiderCategoryFragment_();
			// The parameters must hold "subcategories" as a list of subcategories, because the
			// cast is unchecked and a wrong element type fails later, when an element is read. The
			// same category fragment class is configured here in subcategory mode.
			@SuppressWarnings("unchecked")
			List<SchneiderSubcategory> subcategories = (List<SchneiderSubcategory>) params
					.get("subcategories");

			SchneiderChapter mChapter = (SchneiderChapter) params
					.get("chapter");
			String categoryName = (String) params.get("category_name");

			mSubcategoriesFragment.setTypeFragment(
					SchneiderCategoryFragment_.SUBCATEGORY_TYPE,
					null, mChapter, subcategories, categoryName);
			transaction.replace(R.id.framelayout1, mSubcategoriesFragment,
					"subcategory");
			transaction.addToBackStack(null);
			transaction.commit();

			mTab1FragmentsStack.add("subcategory");
			t.setScreenName("Subcategory View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_SUBCATEGORY_SELECTED_ITEM)) {
			SchneiderSubcategory subcategory = (SchneiderSubcategory) params
					.get("subcategory");
			SchneiderChapter chapter = (SchneiderChapter) params.get("chapter");
			if (mReferencesListFragment == null)
				mReferencesListFragment = new SchneiderReferenceListFragment_();
			// The subcategory and chapter are assigned directly to the fragment's fields before
			// the transaction attaches it.
			mReferencesListFragment.mSubcategory = subcategory;
			mReferencesListFragment.mChapter = chapter;
			transaction.replace(R.id.framelayout1, mReferencesListFragment,
					"references");
			transaction.addToBackStack(null);
			transaction.commit();
			mTab1FragmentsStack.add("references");

			// Opens the list in list mode: the grid item shows, the list item hides, and the
			// fragment's list is enabled. Search is hidden while the reference list is on screen.
			listReferencesMenuAction(true);
			mMenuSearchReference.setVisible(false);

			t.setScreenName("Rerences List View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_REFERENCE_SELECTED_ITEM)) {
			SchneiderReference reference = (SchneiderReference) params
					.get("reference");
			SchneiderChapter chapter = (SchneiderChapter) params.get("chapter");

			// A null reference pushes no screen, but the screen-view hit below is still sent.
			if (reference != null) {
				if (mReferenceDescFragment_ == null)
					mReferenceDescFragment_ = new SchneiderReferenceDescriptionFragment_();
				mReferenceDescFragment_.setReference(reference, this,
						SchneiderReferenceDescriptionFragment.NORMAL_REFERENCE);
				transaction.replace(R.id.framelayout1,
						mReferenceDescFragment_, "reference");
				transaction.addToBackStack(null);
				transaction.commit();
				mTab1FragmentsStack.add("reference");

				// On the detail screen the list and grid items are hidden, any open search field
				// is collapsed, search is hidden, and the where-buy item is shown.
				hideReferencesMenuActions();
				colapseSearchMenuItem();
				mMenuSearchReference.setVisible(false);
				mMenuWhereBuy.setVisible(true);
			}

			t.setScreenName("Rerence Detail View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		// Returning from the reference list to the subcategories brings search back and hides the
		// list and grid items.
		if (typeEvent.equals(EVENT_ON_BACK_REFERENCES)) {
			mMenuSearchReference.setVisible(true);
			hideReferencesMenuActions();
		}

		// Returning from a reference detail to the list restores list mode and hides the favorite
		// and where-buy items that the detail screen used.
		if (typeEvent.equals(EVENT_ON_BACK_REFERENCE)) {
			listReferencesMenuAction(true);
			mMenuSelectFavoriteReference.setVisible(false);
			mMenuUnSelectFavoriteReference.setVisible(false);
			mMenuWhereBuy.setVisible(false);
		}

		if (typeEvent.equals(EVENT_ON_CONTACT_REFERENCE)) {
			SchneiderReference reference = (SchneiderReference) params
					.get("reference");
			if (reference != null) {
				if (mReferenceContactFragment_ == null)
					mReferenceContactFragment_ = new SchneiderReferenceContactFragment_();
				// Passes a single reference and no list, with flags true and false. The favorites
				// variant below passes true and true, and the multi-reference favorites contact
				// passes null, a list, false and false.
				mReferenceContactFragment_.setReference(reference, null, true,
						false);
				transaction.replace(R.id.framelayout1,
						mReferenceContactFragment_, "contact_reference");
				transaction.addToBackStack(null);
				transaction.commit();
				mTab1FragmentsStack.add("contact_reference");

				mMenuWhereBuy.setVisible(false);
				mMenuSelectFavoriteReference.setVisible(false);
				mMenuUnSelectFavoriteReference.setVisible(false);
			}

			t.setScreenName("Rerence Contact View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		// Returning from a contact screen to the reference detail shows where-buy and both
		// favorite items.
		if (typeEvent.equals(EVENT_ON_BACK_CONTACT_REFERENCE)) {
			mMenuWhereBuy.setVisible(true);
			mMenuSelectFavoriteReference.setVisible(true);
			mMenuUnSelectFavoriteReference.setVisible(true);
		}

		if (typeEvent.equals(EVENT_ON_CONTACT_REFERENCE_FAVORITE)) {
			SchneiderReference reference = (SchneiderReference) params
					.get("reference");
			if (reference != null) {
				if (mReferenceFavoritesContactFragment_ == null)
					mReferenceFavoritesContactFragment_ = new SchneiderReferenceContactFragment_();
				mReferenceFavoritesContactFragment_.setReference(reference,
						null, true, true);
				transaction.replace(R.id.framelayout1,
						mReferenceFavoritesContactFragment_,
						"contact_references_list_favorite");
				transaction.addToBackStack(null);
				transaction.commit();
				// This contact screen belongs to the favorites tab, so its tag goes into the tab-3
				// list, under the same tag used by the multi-reference favorites contact.
				mTab3FragmentsStack.add("contact_references_list_favorite");
			}

			t.setScreenName("Favorite Reference Contact View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		// Returning from search results shows the search item again, which the search submit had
		// hidden.
		if (typeEvent.equals(EVENT_ON_BACK_REFERENCE_TAGS_LIST)) {
			mMenuSearchReference.setVisible(true);
		}

		if (typeEvent.equals(EVENT_REFERENCE_TAG_SELECTED_ITEM)) {

			SchneiderReference reference = (SchneiderReference) params
					.get("reference");
			SchneiderChapter chapter = (SchneiderChapter) params.get("chapter");

			if (reference != null) {
				if (mReferenceTagDescFragment_ == null) {
					mReferenceTagDescFragment_ = new SchneiderReferenceDescriptionFragment_();
				}
				// The same description fragment class opens in search mode, using a separate
				// instance whose tag is recorded in the tab-1 list, where search lives.
				mReferenceTagDescFragment_.setReference(reference, this,
						SchneiderReferenceDescriptionFragment.SEARCH_REFERENCE);
				transaction.replace(R.id.framelayout1,
						mReferenceTagDescFragment_, "reference_tag");
				transaction.addToBackStack(null);
				transaction.commit();
				mTab1FragmentsStack.add("reference_tag");

				mMenuWhereBuy.setVisible(true);
			}

			t.setScreenName("Rerence Detail Search View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		// Leaving a search-result detail hides the favorite and where-buy items.
		if (typeEvent.equals(EVENT_ON_BACK_REFERENCE_TAG)) {
			mMenuSelectFavoriteReference.setVisible(false);
			mMenuUnSelectFavoriteReference.setVisible(false);
			mMenuWhereBuy.setVisible(false);
		}

		if (typeEvent.equals(EVENT_REFERENCE_TAG_CONTACT_SELECTED)) {
			SchneiderReference reference = (SchneiderReference) params
					.get("reference");
			if (reference != null) {
				if (mReferenceTagContactFragment_ == null) {
					mReferenceTagContactFragment_ = new SchneiderReferenceContactFragment_();
				}
				mReferenceTagContactFragment_.setReference(reference, null,
						true, false);
				transaction.replace(R.id.framelayout1,
						mReferenceTagContactFragment_, "contact_reference_tag");
				transaction.addToBackStack(null);
				transaction.commit();
				mTab1FragmentsStack.add("contact_reference_tag");

				mMenuWhereBuy.setVisible(false);
				mMenuSelectFavoriteReference.setVisible(false);
				mMenuUnSelectFavoriteReference.setVisible(false);
			}

			t.setScreenName("Rerence Contact Search View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_ON_BACK_REFERENCE_TAG_CONTACT_SELECTED)) {
			mMenuSelectFavoriteReference.setVisible(false);
			mMenuUnSelectFavoriteReference.setVisible(false);
		}

		// Opens the map fragment for the chosen channel and hides all channel menu items while it
		// is shown.
		if (typeEvent.equals(EVENT_CHANNEL_SELECTED_ITEM)) {
			SchneiderChannel channel = (SchneiderChannel) params.get("channel");
			if (channel != null) {
				if (mChannelDetailFragment == null)
					mChannelDetailFragment = new SchneiderChannelMapFragment();
				mChannelDetailFragment.setChannel(channel);
				transaction.replace(R.id.framelayout1, mChannelDetailFragment,
						"channel_detail");
				transaction.addToBackStack(null);
				transaction.commit();

				mTab2FragmentsStack.add("channel_detail");

				hideAllMenusTab2();
			}

			t.setScreenName("Channel Detail View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		// Restores the same channel menu state that selecting the channels tab sets.
		if (typeEvent.equals(EVENT_ON_BACK_DETAIL_CHANNEL_)) {
			showAllMenusTab2();
			listChannelsMenuAction(false);
		}

		if (typeEvent.equals(EVENT_REFERENCE_FAVORITE_SELECTED_ITEM)) {
			SchneiderReference reference = (SchneiderReference) params
					.get("reference");
			SchneiderChapter chapter = (SchneiderChapter) params.get("chapter");
			if (reference != null) {
				if (mReferenceFavoriteDescFragment_ == null)
					mReferenceFavoriteDescFragment_ = new SchneiderReferenceDescriptionFragment_();
				// Uses a third description instance in favorite mode, recorded in the tab-3 list.
				mReferenceFavoriteDescFragment_
						.setReference(
								reference,
								this,
								SchneiderReferenceDescriptionFragment.FAVORITE_REFERENCE);

				transaction.replace(R.id.framelayout1,
						mReferenceFavoriteDescFragment_, "reference_favorite");
				transaction.addToBackStack(null);
				transaction.commit();

				mTab3FragmentsStack.add("reference_favorite");

			}

			t.setScreenName("Favorite Reference Detail View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_ON_BACK_REFERENCE_FAVORITE)) {
			mMenuSelectFavoriteReference.setVisible(false);
			mMenuUnSelectFavoriteReference.setVisible(false);
		}

		if (typeEvent.equals(EVENT_REFERENCE_FAVORITE_CONTACT_SELECTED)) {

			@SuppressWarnings("unchecked")
			List<SchneiderReference> references = (List<SchneiderReference>) params
					.get("references");

			// The list must be non-null and non-empty. Otherwise no screen is pushed, although the
			// hit is still sent.
			if (references != null && !references.isEmpty()) {
				if (mReferenceFavoritesContactFragment_ == null)
					mReferenceFavoritesContactFragment_ = new SchneiderReferenceContactFragment_();
				mReferenceFavoritesContactFragment_.setReference(null,
						references, false, false);
				transaction.replace(R.id.framelayout1,
						mReferenceFavoritesContactFragment_,
						"contact_references_list_favorite");
				transaction.addToBackStack(null);
				transaction.commit();

				mTab3FragmentsStack.add("contact_references_list_favorite");

			}

			t.setScreenName("Favorite Reference Contact View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_ON_BACK_REFERENCE_FAVORITE_CONTACT_SELECTED)) {

			mMenuSelectFavoriteReference.setVisible(false);
			mMenuUnSelectFavoriteReference.setVisible(false);
		}

		// The five corporate branches read no parameters. Each one only swaps in its own fragment
		// and records its tag in the tab-4 list.
		if (typeEvent.equals(EVENT_CORPORATE_MISION_SELECTED)) {
			if (mCorporateMisionFragment == null)
				mCorporateMisionFragment = new SchneiderCorporateMisionFragment_();

			transaction.replace(R.id.framelayout1, mCorporateMisionFragment,
					"corporate_mision");
			transaction.addToBackStack(null);
			transaction.commit();

			mTab4FragmentsStack.add("corporate_mision");

			t.setScreenName("Corporate Mision View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_CORPORATE_LOCATIONS_SELECTED)) {
			if (mCorporateLocationsFragment == null)
				mCorporateLocationsFragment = new SchneiderCorporateLocationsFragment_();

			transaction.replace(R.id.framelayout1, mCorporateLocationsFragment,
					"corporate_locations");
			transaction.addToBackStack(null);
			transaction.commit();

			mTab4FragmentsStack.add("corporate_locations");

			t.setScreenName("Corporate Sedes View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_CORPORATE_CERTIFICATIONS_SELECTED)) {
			if (mCorporateCertificationsFragment == null)
				mCorporateCertificationsFragment = new SchneiderCertificationsFragment_();

			transaction.replace(R.id.framelayout1,
					mCorporateCertificationsFragment, "corporate_certifications");
			transaction.addToBackStack(null);
			transaction.commit();

			mTab4FragmentsStack.add("corporate_certifications");

			t.setScreenName("Corporate Certifications View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_CORPORATE_CONTACT_US_SELECTED)) {
			if (mCorporateContactFragment == null)
				mCorporateContactFragment = new SchneiderCorporateContactFragment_();

			transaction.replace(R.id.framelayout1, mCorporateContactFragment,
					"corporate_contact_us");
			transaction.addToBackStack(null);
			transaction.commit();

			mTab4FragmentsStack.add("corporate_contact_us");

			t.setScreenName("Corporate Contact Us View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

		if (typeEvent.equals(EVENT_CORPORATE_GUARANTEE_SELECTED)) {
			if (mCorporateGuaranteeFragment == null)
				mCorporateGuaranteeFragment = new SchneiderCorporateGuaranteeFragment_();

			transaction.replace(R.id.framelayout1, mCorporateGuaranteeFragment,
					"corporate_guarantee");
			transaction.addToBackStack(null);
			transaction.commit();

			mTab4FragmentsStack.add("corporate_guarantee");

			t.setScreenName("Corporate Guarantee View");
			t.send(new HitBuilders.AppViewBuilder().build());
		}

	}

	/**
	 * Hides both the list and grid toggles, for screens where the reference list is not shown.
	 */
	void hideReferencesMenuActions() {
		mMenuGridReference.setVisible(false);
		mMenuListReference.setVisible(false);
	}

	/**
	 * With enable true the grid item shows, the list item hides, and the fragment gets true. With
	 * false the visibility swaps and the fragment gets false. The fragment call is skipped while
	 * the field is null.
	 */
	void listReferencesMenuAction(boolean enable) {
		mMenuGridReference.setVisible(enable);
		mMenuListReference.setVisible(!enable);
		if (mReferencesListFragment != null)
			mReferencesListFragment.setListEnabled(enable);
	}

	/**
	 * Works the same way for channels: true shows the map item and hides the list item, and false
	 * does the reverse. The value is passed on to the channel list fragment.
	 */
	void listChannelsMenuAction(boolean enable) {
		mMenuMapChannels.setVisible(enable);
		mMenuListChannels.setVisible(!enable);
		if (mChannelListFragment_ != null)
			mChannelListFragment_.setListEnabled(enable);
	}

	/**
	 * favorite true shows the select item and hides the unselect item. The state is pushed to the
	 * description fragment on screen; the others keep the references they showed last. The
	 * favorites title is then refreshed with the new count.
	 */
	public void showSelectedFavorite(boolean favorite) {

		mMenuSelectFavoriteReference.setVisible(favorite);
		mMenuUnSelectFavoriteReference.setVisible(!favorite);

		if (mReferenceDescFragment_ != null && mReferenceDescFragment_.isAdded())
			mReferenceDescFragment_.setReferenceFavorite(favorite);

		if (mReferenceFavoriteDescFragment_ != null && mReferenceFavoriteDescFragment_.isAdded())
			mReferenceFavoriteDescFragment_.setReferenceFavorite(favorite);

		if (mReferenceTagDescFragment_ != null && mReferenceTagDescFragment_.isAdded())
			mReferenceTagDescFragment_.setReferenceFavorite(favorite);

		final SchneiderContext mContext = SchneiderApplication.getInstance()
				.getContext();
		if (mContext != null && mMenuListFavorites != null) {

			int countReferences = mContext.getFavoriteReferencesCount();
			mMenuListFavorites.setTitle("Mi lista(" + countReferences + ")");
		}
	}

	/**
	 * Passes the city id from the picker result to the channel list fragment, if it exists.
	 */
	void setOtherChannels(String idCity) {
		if (mChannelListFragment_ != null)
			mChannelListFragment_.setIdCity(idCity);
	}

	void openSearchMenuAction() {

	}

	/**
	 * Each item is null-checked because tab callbacks can run before onCreateOptionsMenu has built
	 * the menu. This also collapses the search field, so it does not stay open on another tab.
	 */
	private void hideAllMenusTab1() {
		if (mMenuSearchReference != null)
			mMenuSearchReference.setVisible(false);
		if (mMenuListReference != null)
			mMenuListReference.setVisible(false);
		if (mMenuGridReference != null)
			mMenuGridReference.setVisible(false);
		if (mMenuSelectFavoriteReference != null)
			mMenuSelectFavoriteReference.setVisible(false);
		if (mMenuUnSelectFavoriteReference != null)
			mMenuUnSelectFavoriteReference.setVisible(false);
		if (mMenuWhereBuy != null)
			mMenuWhereBuy.setVisible(false);

		colapseSearchMenuItem();
	}

	/**
	 * Tab 0 shows only search on entry, and its other items appear as screens are pushed.
	 */
	private void showAllMenusTab1() {
		if (mMenuSearchReference != null)
			mMenuSearchReference.setVisible(true);
	}

	/**
	 * The channels tab starts with the list and other-channels items visible and the map item
	 * hidden.
	 */
	public void showAllMenusTab2() {
		if (mMenuListChannels != null)
			mMenuListChannels.setVisible(true);
		if (mMenuMapChannels != null)
			mMenuMapChannels.setVisible(false);
		if (mMenuOtherChannels != null)
			mMenuOtherChannels.setVisible(true);
	}

	public void hideAllMenusTab2() {
		if (mMenuListChannels != null)
			mMenuListChannels.setVisible(false);
		if (mMenuMapChannels != null)
			mMenuMapChannels.setVisible(false);
		if (mMenuOtherChannels != null)
			mMenuOtherChannels.setVisible(false);
	}

	private void showAllMenusTab3() {
		if (mMenuListFavorites != null)
			mMenuListFavorites.setVisible(true);
	}

	/**
	 * Besides the favorites count item, this hides the favorite toggles that a favorite detail
	 * screen may have left visible.
	 */
	private void hideAllMenusTab3() {
		if (mMenuListFavorites != null)
			mMenuListFavorites.setVisible(false);
		if (mMenuSelectFavoriteReference != null)
			mMenuSelectFavoriteReference.setVisible(false);
		if (mMenuUnSelectFavoriteReference != null)
			mMenuUnSelectFavoriteReference.setVisible(false);
	}

	private void showAllMenusTab4() {

	}

	private void hideAllMenusTab4() {

	}

	/**
	 * The tag lists must be non-null, which holds between onCreate and onDestroy. For each
	 * non-empty list, the top tag must name a fragment the manager still holds. That fragment's
	 * onBackPressed runs and its tag is removed before super pops the fragment back stack. At a
	 * tab root, for example a list holding only "chapters", the tag is removed and super finds an
	 * empty back stack, so the activity finishes. While the search field is expanded, Back only
	 * collapses it and the screen and its tag stay.
	 */
	@Override
	public void onBackPressed() {
		SchneiderFragment fragment = null;
		String tag = "";
		if (mMenuSearchReference != null && mMenuSearchReference.isActionViewExpanded()) {
			colapseSearchMenuItem();
			return;
		}
		FragmentManager mFragmentManager = getFragmentManager();
		if (mFragmentManager != null) {
			// All four lists are checked, not only the selected tab's. Because onTabUnselected
			// clears the list of the tab being left, normally only the current tab's list has
			// entries, so one fragment handles Back.
			if (!mTab1FragmentsStack.isEmpty()) {
				tag = mTab1FragmentsStack.get(mTab1FragmentsStack.size() - 1);
				fragment = (SchneiderFragment) mFragmentManager
						.findFragmentByTag(tag);

				fragment.onBackPressed();

				mTab1FragmentsStack.remove(mTab1FragmentsStack.size() - 1);
			}
			if (!mTab2FragmentsStack.isEmpty()) {
				tag = mTab2FragmentsStack.get(mTab2FragmentsStack.size() - 1);
				fragment = (SchneiderFragment) mFragmentManager
						.findFragmentByTag(tag);

				fragment.onBackPressed();
				mTab2FragmentsStack.remove(mTab2FragmentsStack.size() - 1);
			}
			if (!mTab3FragmentsStack.isEmpty()) {
				tag = mTab3FragmentsStack.get(mTab3FragmentsStack.size() - 1);
				fragment = (SchneiderFragment) mFragmentManager
						.findFragmentByTag(tag);

				fragment.onBackPressed();
				mTab3FragmentsStack.remove(mTab3FragmentsStack.size() - 1);
			}
			if (!mTab4FragmentsStack.isEmpty()) {
				tag = mTab4FragmentsStack.get(mTab4FragmentsStack.size() - 1);
				fragment = (SchneiderFragment) mFragmentManager
						.findFragmentByTag(tag);

				fragment.onBackPressed();
				mTab4FragmentsStack.remove(mTab4FragmentsStack.size() - 1);
			}
		}

		// The platform pops the top back-stack entry if there is one. Otherwise it finishes the
		// activity.
		super.onBackPressed();
	}

	/**
	 * Both getters return null until an instance's onCreate has loaded the fonts.
	 */
	public static Typeface getFontFaceOptimistBlack() {
		return mFontOptimistBlack;
	}

	public static Typeface getFontFaceOptimist() {
		return mFontOptimist;
	}

	/**
	 * Null-safe, so it can be called before the menu exists. It is used when leaving tab 0, when
	 * opening a detail screen, on Back and on search submit.
	 */
	public void colapseSearchMenuItem() {
		if (this.mMenuSearchReference != null) {
			this.mMenuSearchReference.collapseActionView();
		}
	}

	/**
	 * On submit the field is collapsed first. If chapters are available, the query is normalized
	 * and the search list is pushed in tab 0. Otherwise a toast is shown and nothing is pushed.
	 */
	public void setupSearchView(MenuItem searchItem) {
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				colapseSearchMenuItem();
				if (!MainFragmentActivity.this.isNotDownloadedChapters) {

					String tagSearch = query;
					// NFD decomposes accented letters. For example, "é" becomes "e" followed by a
					// combining acute accent. The accent mark stays in the string and is not
					// removed here.
					tagSearch = Normalizer.normalize(tagSearch, Normalizer.Form.NFD);
					if (mTagsListFragment == null) {
						mTagsListFragment = new SchneiderReferenceSearchListFragment_();
					}
					mTagsListFragment.setTagSearch(tagSearch);

					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					if (transaction != null) {
						transaction.replace(R.id.framelayout1,
								mTagsListFragment, "tags_list");
						transaction.addToBackStack(null);
						transaction.commit();
						// The tag goes into the tab-1 list like any other pushed screen, so Back
						// calls the search list's onBackPressed.
						mTab1FragmentsStack.add("tags_list");

					}
					// Search stays hidden while results are shown, and the back event for the tags
					// list shows it again.
					mMenuSearchReference.setVisible(false);
				} else {
					Toast.makeText(
							MainFragmentActivity.this,
							MainFragmentActivity.this
									.getString(R.string.chapters_no_downloaded),
							1000).show();

				}
				// Returning false tells the SearchView the listener did not fully handle the
				// submit, so the view may still run its default action.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing does nothing, and results appear only on submit.
				return false;
			}
		});
	}
}

/*
 * Hands out one analytics Tracker per TrackerName, created from the GoogleAnalytics instance on
 * the first request and reused after that.
 */
package com.zalvolio.schneider;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application class named in the manifest; it hands out one analytics Tracker per name.
 */
public class SchneiderAplication extends Application {

	public enum TrackerName {
		GLOBAL_TRACKER
	}

	/**
	 * Filled lazily and read only inside the synchronized getTracker, so two callers asking at
	 * once get the same Tracker.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}
}

/*
 * Robolectric uses this shadow in place of ShadowActivity when a test lists it. Its onBackPressed
 * reaches ActionBar.collapseActionView, which is not public API, through a reflector interface.
 */
package com.zalvolio.schneider;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.ActionBar;
import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's own Activity shadow turns Back into finish(). This one does what Android does:
 * collapse an expanded action view, else pop the fragment back stack, else leave the activity.
 */
@Implements(Activity.class)
public class ShadowBackActivity extends ShadowActivity {

	/**
	 * Robolectric injects the activity being shadowed.
	 */
	@RealObject
	private Activity realActivity;

	@Implementation
	@Override
	protected void onBackPressed() {
		ActionBar bar = realActivity.getActionBar();
		// True means an expanded action view was closed, so that Back press is used up.
		if (bar != null && reflector(ActionBarReflector.class, bar).collapseActionView()) {
			return;
		}
		// popBackStackImmediate returns false only when there is nothing to pop, and only then
		// does the activity finish.
		if (!realActivity.getFragmentManager().popBackStackImmediate()) {
			realActivity.finish();
		}
	}

	@ForType(ActionBar.class)
	interface ActionBarReflector {

		boolean collapseActionView();
	}
}

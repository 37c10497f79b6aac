/*
 * Base fragment that requires its host activity to be its action listener and lets subclasses
 * refresh their views now or on the next resume. reloadViewsData and onResume share a dirty flag,
 * so a refresh requested while the fragment is hidden runs once it resumes. Both event callbacks
 * are empty defaults for subclasses to override.
 */
package com.zalvolio.schneider.fragments;

import android.app.Activity;
import android.app.Fragment;

import com.zalvolio.schneider.IContextEventListener;
import com.zalvolio.schneider.OnFragmentActionListener;

import java.util.Hashtable;

public abstract class SchneiderFragment extends Fragment implements
		IFragmentEventListener, IContextEventListener {

	/**
	 * True only between a deferred refresh request and the next onResume, which always clears it.
	 */
	private boolean mIsDirty;
	public OnFragmentActionListener mOnFragmentActionListener;

	public void setDirty(boolean value) {
		mIsDirty = value;
	}

	public void setFragmentEventListener(OnFragmentActionListener listener) {
		mOnFragmentActionListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnFragmentActionListener = (OnFragmentActionListener) activity;
		} catch (ClassCastException e) {
			// A host activity that does not implement the listener fails at attach time with a
			// message naming that activity.
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentActionListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mIsDirty) {
			this.onUpdateViewsData();
		}

		setDirty(false);
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Cleared on detach so the activity is not referenced afterwards; subclasses have to
		// null-check it before use.
		mOnFragmentActionListener = null;
	}

	/**
	 * Refreshes the views now if visible, otherwise defers it to the next resume.
	 */
	public final void reloadViewsData() {
		if (isVisible()) {
			this.onUpdateViewsData();
		} else {
			setDirty(true);
		}
	}

	public abstract void onUpdateViewsData();

	public abstract void onBackPressed();

	@Override
	public void onFragmentEvent(String event, Hashtable<String, Object> args) {

	}

	@Override
	public void onContextEvent(String event) {

	}

}

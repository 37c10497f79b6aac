/*
 * Dialog fragment whose whole content is a spinning ProgressBar, shown in a window style the
 * caller chooses.
 */
package com.zalvolio.schneider.fragments.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Progress spinner shown while a form is sent; newInstance takes the DialogFragment style.
 */
public class ProgressBarDialogFragment extends DialogFragment
{
	public static ProgressBarDialogFragment newInstance(int style)
	{
		ProgressBarDialogFragment frag = new ProgressBarDialogFragment();
		// Theme 0 lets the chosen style pick its own theme.
		frag.setStyle(style, 0);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return new ProgressBar(getActivity());
	}
}

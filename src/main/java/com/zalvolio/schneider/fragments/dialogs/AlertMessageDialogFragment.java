/*
 * Builds a one-button alert whose text is a string resource id kept in the fragment arguments;
 * tapping OK calls back the listener handed to newInstance.
 */
package com.zalvolio.schneider.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Dialog that shows one message; its OK button calls the listener's doPositiveClick.
 */
public class AlertMessageDialogFragment extends DialogFragment
{
	/**
	 * Held only in this field, not in the arguments, so a fragment the system recreates has a null
	 * listener; the click handler checks for that, and the dialog then simply closes.
	 */
	AlertDialogFragmentListener mlistener;

	public static AlertMessageDialogFragment newInstance(int message, AlertDialogFragmentListener listener)
	{
		AlertMessageDialogFragment frag = new AlertMessageDialogFragment();
		Bundle args = new Bundle();
		args.putInt("message", message);
		frag.setArguments(args);
		frag.mlistener = listener;
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getActivity())
				.setMessage(getArguments().getInt("message"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						if (mlistener != null)
						{
							mlistener.doPositiveClick();
						}
					}
				}).create();
	}
}

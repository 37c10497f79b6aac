package com.zalvolio.schneider.fragments.dialogs;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvolio.schneider.R;
import com.zalvolio.schneider.fragments.chapters.SchneiderReferenceContactFragment_;

import java.util.Hashtable;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Dialog that shows a list of strings and reports the tapped position to the listener.
 */
@EFragment(R.layout.list_string_dialog_fragment)
public class ListStringDialogFragment extends DialogFragment
{
	@ViewById(R.id.listOptions)
	ListView listOptions;
	
	/**
	 * These are static, so they are shared by every instance. Each newInstance call replaces the
	 * values and type for all dialogs of this class. The listener belongs to its own dialog.
	 */
	static String[] values;
	
	AlertDialogFragmentListener mlistener;
	
	private static int mType;

	/**
	 * Only the title goes into the arguments Bundle. The strings and type are kept in the static
	 * fields, the listener in the new dialog.
	 */
	public static ListStringDialogFragment_ newInstance(int title, String[] svalues, AlertDialogFragmentListener listener, int type)
	{
		ListStringDialogFragment_ frag;
		frag = new ListStringDialogFragment_();
		Bundle args = new Bundle();
		args.putInt("title", title);
		frag.setArguments(args);
		values = svalues;
		frag.mlistener = listener;
		mType = type;
		
		return frag;
	}
	
	@AfterViews
	public void onPostCreate()
	{
		// The dialog title comes from the type, not from the "title" argument.
		if (mType == SchneiderReferenceContactFragment_.DIALOG_TYPE_REFERENCES)
		{
			getDialog().setTitle(getActivity().getString(R.string.your_references_dialog));
		} else
		{
			getDialog().setTitle(getActivity().getString(R.string.please_choose));
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
				values);
		listOptions.setAdapter(adapter);

		listOptions.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng)
			{
				if (mlistener != null)
				{
					// Hashtable rejects nulls. Both values are autoboxed ints, so they are never
					// null.
					Hashtable<String, Object> mData = new Hashtable<String, Object>();
					mData.put("index", myItemInt);
					mData.put("type", mType);
					mlistener.onSetData(mData);
				}
				// The dialog closes on any tap, whether or not a listener is set.
				getDialog().dismiss();
			}
		});
	}
}

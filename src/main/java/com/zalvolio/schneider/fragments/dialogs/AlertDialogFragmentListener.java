/*
 * Callback contract for dialogs: positive and negative button clicks, plus a chosen item's data as
 * a key-value table.
 */
package com.zalvolio.schneider.fragments.dialogs;

import java.util.Hashtable;

public interface AlertDialogFragmentListener
{
	public void doPositiveClick();
	
	public void doNegativeClick();
	
	public void onSetData(Hashtable<String, Object> data);
}

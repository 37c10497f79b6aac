/*
 * Callback carrying a named event with a keyed payload of arbitrary values.
 */
package com.zalvolio.schneider;

import java.util.Hashtable;

public interface OnFragmentActionListener {
	void onFragmentEvent(String event, Hashtable<String, Object> data);
}

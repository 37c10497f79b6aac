/*
 * Callback contract for delivering a named event with keyed arguments.
 */
package com.zalvolio.schneider.fragments;

import java.util.Hashtable;

public interface IFragmentEventListener {
	
public	void onFragmentEvent(String event, Hashtable<String, Object> args);
}

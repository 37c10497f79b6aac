/*
 * Subclass created through getInstance_ that stores a context and copies it into the parent's
 * mRootContext; rebind swaps in a new context the same way.
 */
package com.zalvolio.schneider.fragments.channels;

import android.content.Context;

public final class SchneiderChannelListAdapter_ extends
		SchneiderChannelListAdapter {
	private Context context_;

	private SchneiderChannelListAdapter_(Context context) {
		context_ = context;
		init_();
	}

	public static SchneiderChannelListAdapter_ getInstance_(Context context) {
		return new SchneiderChannelListAdapter_(context);
	}

	private void init_() {
		mRootContext = context_;
	}

	public void rebind(Context context) {
		context_ = context;
		init_();
	}
}

/*
 * Process-wide holder for the current SchneiderContext, created on the first getInstance call. The
 * context stays null until setContext is called, so callers check it before use.
 */
package com.zalvolio.schneider;

public class SchneiderApplication {

	// SINGLETON ZONE
	private static SchneiderApplication _instance = null;

	private SchneiderApplication() {
		mCurrentContext = null;
	}

	/**
	 * Get instance main app
	 * @return the shared SchneiderApplication instance
	 */
	public static SchneiderApplication getInstance() {
		if (_instance == null)
		{ _instance = new SchneiderApplication(); }
		return _instance;
	}

	// OBJECTS ZONE
	private SchneiderContext mCurrentContext = null;

	public SchneiderContext getContext() { return mCurrentContext; }

	public void setContext(SchneiderContext currentContext) { mCurrentContext = currentContext; }

}

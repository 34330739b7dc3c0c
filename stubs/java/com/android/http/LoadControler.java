// Stand-in for the HTTP library's LoadControler: cancel() stops the request's callback.
package com.android.http;

public class LoadControler {

	private volatile boolean mCanceled;

	public void cancel() {
		mCanceled = true;
	}

	boolean isCanceled() {
		return mCanceled;
	}
}

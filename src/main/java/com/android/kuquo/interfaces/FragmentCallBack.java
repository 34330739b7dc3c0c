/*
 * Lets a fragment pass a Bundle, such as a measured list height, up to its host activity.
 */
package com.android.kuquo.interfaces;

import android.os.Bundle;

public interface FragmentCallBack {
	public void getHeight(Bundle bundle);
}

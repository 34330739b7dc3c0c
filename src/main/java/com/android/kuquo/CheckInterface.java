/*
 * Declares one callback, myMethod, which takes no arguments and returns nothing.
 */
package com.android.kuquo;

public interface CheckInterface {
	void myMethod();
}

/*
 * Holds one public, mutable static CITY string, shared across the app, that starts as "1006".
 */
package com.android.kuquo.util;

public class ParameterUtil { 
	public static String CITY = "1006";

}

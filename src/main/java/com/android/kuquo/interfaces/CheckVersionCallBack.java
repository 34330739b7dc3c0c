/*
 * Callback that hands one int value, vCode, to its implementer through getCode.
 */
package com.android.kuquo.interfaces;

public interface CheckVersionCallBack {


    public void getCode (int vCode);
}

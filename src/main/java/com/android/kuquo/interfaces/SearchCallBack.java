/*
 * Callback that passes a single String message to whoever implements it.
 */
package com.android.kuquo.interfaces;

public interface SearchCallBack {

    public void sendMessage(String message);

}

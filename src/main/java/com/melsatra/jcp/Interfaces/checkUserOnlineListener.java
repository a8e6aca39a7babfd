/*
 * Callback interface that receives a single boolean result named isOnline.
 */
package com.melsatra.jcp.Interfaces;

public interface checkUserOnlineListener {
    public void onUserOnlineCallBack(boolean isOnline);
}

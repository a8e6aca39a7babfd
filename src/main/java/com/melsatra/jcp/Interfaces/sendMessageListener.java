/*
 * Callback interface with one no-argument method that signals a message send.
 */
package com.melsatra.jcp.Interfaces;

public interface sendMessageListener {
    public void sendMessageCallback();
}

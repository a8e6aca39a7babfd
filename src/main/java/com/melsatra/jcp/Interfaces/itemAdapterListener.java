/*
 * Callback interface that reports a click by the clicked item's position index.
 */
package com.melsatra.jcp.Interfaces;

public interface itemAdapterListener {

    public void onItemClick(int pos);
}

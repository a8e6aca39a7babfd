/*
 * Callback interface with a single no-argument method for a dialog button.
 */
package com.melsatra.jcp.Interfaces;

public interface dialogButtonListener {
    public void dialogButtonCallback();
}

/*
 * Callback interface that delivers one subscription-check result value from StatusUtil.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;

public interface subCheckListener {
    public void onSubCheckCallback(StatusUtil.SUB_CHECK checkResult);
}

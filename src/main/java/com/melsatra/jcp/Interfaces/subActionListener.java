/*
 * Callback interface that delivers one subscription action value from StatusUtil.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;

public interface subActionListener {
    public void onSubActionCallback(StatusUtil.SUB_ACTION action);
}

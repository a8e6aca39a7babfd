/*
 * Callback interface that delivers the result value of a message delete.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;

public interface msgDeleteListener {
    public void onMsgDeleteCallback(StatusUtil.MSG_RESULT result);
}

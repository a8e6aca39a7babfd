/*
 * Callback interface that delivers one email-check result value from StatusUtil.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;

public interface emailCheckListener {
    public void emailCheckCallBack(StatusUtil.EMAIL_CHECK result);
}

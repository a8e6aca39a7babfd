/*
 * Callback for a progress-check result; its method name matches subCheckListener's and differs
 * only in parameter type.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;

public interface progressCheckListener {
    public void onSubCheckCallback(StatusUtil.PROGRESS_CHECK checkResult);
}

/*
 * Callback interface that reports a message action value together with the affected list of
 * Message objects.
 */
package com.melsatra.jcp.Interfaces;

import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.Message;

import java.util.ArrayList;

public interface messageListener {

    public void onMessageActionCallback(StatusUtil.MSG_ACTION action, ArrayList<Message> messages);
}

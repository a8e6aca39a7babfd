/*
 * Immutable event holding one int position; the messaging service posts it on EventBus.
 */
package com.melsatra.jcp.Models;

public class ViewpagerPos {
    public final int pos;
    public ViewpagerPos(int position){
        pos = position;
    }
}

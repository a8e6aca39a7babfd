/*
 * Contract for list entries: each reports a type (HEADER, ITEM or CUSTOM_HEADER) and a section
 * position.
 */
package com.melsatra.jcp.Interfaces;

public interface Section {

    int type();
    int sectionPosition();
    int HEADER = 0;
    int ITEM = 1;
    int CUSTOM_HEADER = 2;

}

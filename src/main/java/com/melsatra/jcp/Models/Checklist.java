/*
 * Public data holder for one checklist: an image resource id, requirement texts, checkbox flags,
 * and result and invalid texts.
 */
package com.melsatra.jcp.Models;

import java.util.List;

public class Checklist {

    public int patternImageId;
    public List<String> checklistRequirement;
    public List<Boolean> checklistCheckbox;
    public String checklistResult;
    public String checklistInvalid;

    /**
     * Stores the list references as passed, so later changes the caller makes to those lists show
     * through here.
     */
    public Checklist(int patternImageId, List<String> checklistRequirement, List<Boolean> checklistCheckbox, String checklistResult, String checklistInvalid) {
        this.patternImageId = patternImageId;
        this.checklistRequirement = checklistRequirement;
        this.checklistCheckbox = checklistCheckbox;
        this.checklistResult = checklistResult;
        this.checklistInvalid = checklistInvalid;
    }
}

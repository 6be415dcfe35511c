package com.sysavio.cms.portal.content.client.rpc.title;

import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.ArrayList;
import java.util.List;

/**
 * Exception thrown from the UI rpc service when a client attempts to delete a Title
 * that is part of a Title List.
 */
public class AssociatedToTitleListUIException extends NeptuneException {
    private static final long serialVersionUID = 1L;

    private List<Long> titleListIds = new ArrayList<Long>();

    public AssociatedToTitleListUIException() {
    }

    /**
     * A null list keeps the empty default, so getTitleListIds, addTitleListId and getMessage never
     * start from null.
     */
    public AssociatedToTitleListUIException(List<Long> titleListIds) {
        if (titleListIds != null) {
        	this.titleListIds = titleListIds;
        }
    }

    public List<Long> getTitleListIds() {
    	return titleListIds;
    }

    public void addTitleListId(Long titleListId) {
    	titleListIds.add(titleListId);
    }
 
    @Override
    public String getMessage() {
        // Example: IDs 4 and 9 give "Associated to Title List(s): [4, 9]".
        return "Associated to Title List(s): " + titleListIds;
    }
}

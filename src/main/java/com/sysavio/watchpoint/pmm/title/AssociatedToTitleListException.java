package com.sysavio.watchpoint.pmm.title;

import java.util.ArrayList;
import java.util.List;

/**
 * The title cannot be deleted while title lists hold it; carries the ids of those lists.
 */
public class AssociatedToTitleListException extends Exception {
    private static final long serialVersionUID = 1L;

    private final List<Long> titleListIds = new ArrayList<Long>();

    public AssociatedToTitleListException() {
        super("The title belongs to title lists");
    }

    public void addTitleListId(Long titleListId) {
        titleListIds.add(titleListId);
    }

    public List<Long> getTitleListIds() {
        return titleListIds;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + ": " + titleListIds;
    }
}

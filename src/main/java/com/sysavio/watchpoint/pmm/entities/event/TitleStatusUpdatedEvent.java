/*
 * A workflow event that carries the saved title and its status before and after the save. All
 * three are fixed at construction, and the source goes to the WorkflowEvent constructor.
 */
package com.sysavio.watchpoint.pmm.entities.event;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * Saving a title changed its status.
 */
public class TitleStatusUpdatedEvent extends WorkflowEvent {

    private final Title title;
    private final TitleStatus oldStatus;
    /**
     * The statuses are stored as given. Nothing here checks that they differ or that they are
     * non-null.
     */
    private final TitleStatus newStatus;

    public TitleStatusUpdatedEvent(Object source, Title title, TitleStatus oldStatus, TitleStatus newStatus) {
        super(source);
        this.title = title;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    public Title getTitle() {
        return title;
    }

    public TitleStatus getOldStatus() {
        return oldStatus;
    }

    public TitleStatus getNewStatus() {
        return newStatus;
    }
}

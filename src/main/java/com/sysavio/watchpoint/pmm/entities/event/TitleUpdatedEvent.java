/*
 * A workflow event carrying only the saved title, which is fixed at construction. The source goes
 * to WorkflowEvent.
 */
package com.sysavio.watchpoint.pmm.entities.event;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.event.WorkflowEvent;

/**
 * A title was saved.
 */
public class TitleUpdatedEvent extends WorkflowEvent {

    private final Title title;

    public TitleUpdatedEvent(Object source, Title title) {
        super(source);
        this.title = title;
    }

    public Title getTitle() {
        return title;
    }
}

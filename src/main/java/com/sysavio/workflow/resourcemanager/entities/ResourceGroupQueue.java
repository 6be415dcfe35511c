package com.sysavio.workflow.resourcemanager.entities;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The tasks waiting for a resource of a group, first come first served.
 */
public class ResourceGroupQueue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedList<ResourceGroupQueueItem> items = new LinkedList<ResourceGroupQueueItem>();

    public void add(ResourceGroupQueueItem item) {
        items.addLast(item);
    }

    /** The task whose turn it is, or null when the queue is empty. */
    public ResourceGroupQueueItem getCurrent() {
        return items.peekFirst();
    }
}

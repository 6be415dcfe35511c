package com.sysavio.workflow.resourcemanager.entities;

import java.io.Serializable;

/**
 * A task waiting in the queue of a resource group, known by the id of its process token.
 */
public class ResourceGroupQueueItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long tokenId;

    public ResourceGroupQueueItem(long tokenId) {
        this.tokenId = tokenId;
    }

    public long getTokenId() {
        return tokenId;
    }
}

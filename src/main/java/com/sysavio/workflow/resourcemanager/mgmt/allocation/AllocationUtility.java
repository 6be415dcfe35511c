package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceState;

/**
 * Helpers of the allocation strategies.
 */
public final class AllocationUtility {

    private AllocationUtility() {
    }

    /** True when the resource is online and so can take a task. */
    public static boolean isResourceAvailable(Resource resource) {
        return resource != null && resource.getState() == ResourceState.ONLINE;
    }
}

package com.sysavio.workflow.resourcemanager.mgmt.allocation;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;

/**
 * Chooses the resource of a group that takes the group's current task, optionally by a key;
 * null when none can.
 */
public interface IKeyBasedAllocationStrategy {

    Resource allocateResource(ResourceGroup group);

    Resource allocateResource(ResourceGroup group, String key);
}

/*
 * Lists the visible resource groups as queues for the dashboard. Each call first checks the
 * caller's "Home"/"Dashboard" authority, then asks the registered ResourceManagement for the
 * visible groups. It turns each group into a client Queue holding the id, the name and the number
 * of items waiting in the group's queue.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.IListResourceGroupQueues;
import com.sysavio.cms.ui.workflow.client.Queue;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroupQueue;

import java.util.ArrayList;
import java.util.List;

public class ListResourceGroupQueuesImpl implements IListResourceGroupQueues, NeptuneRemoteService {
    private IAuthorizationService authService = 
        (IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
    
    @Override
    public String getRelativePath() {
        return "service/watchpoint/IListResourceGroupQueues";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
    
    /**
     * Runs before any workflow lookup, so an unauthorized caller gets InsufficientRolesException
     * and no queue data.
     */
    private void verifyAuthority() throws InsufficientRolesException {
        if (!authService.isAuthorized("Home", "Dashboard")) {
            throw new InsufficientRolesException();
        }
    }

    @Override
    public List<Queue> getResourceGroupQueues() throws NeptuneException {
        verifyAuthority();
        List<Queue> queues = new ArrayList<Queue>();
        ResourceManagement resMgr = (ResourceManagement) ServiceRegistry.getDefault().lookup(ResourceManagement.class);
        for (ResourceGroup rg : resMgr.getVisibleResourceGroups()) {
            Queue q = new Queue();
            q.setId(rg.getId());
            q.setName(rg.getName());
            ResourceGroupQueue wq = rg.getQueue();
            // A group without a queue object is reported with 0 items, so it still appears in the
            // list.
            q.setNumItemsInQueue(wq != null ? wq.size() : 0);
            queues.add(q);
        }
        
        return queues;
    }
}

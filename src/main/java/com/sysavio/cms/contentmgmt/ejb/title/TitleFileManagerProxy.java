/*
 * Stateless local EJB with a single operation, registering a file described by a TitleFileRequest.
 * The call goes to the ITitleFileManager looked up from the default ServiceRegistry, and the saved
 * title or a TitleServiceException comes back unchanged.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.title.ITitleFileManager;
import com.sysavio.watchpoint.pmm.title.TitleFileRequest;
import com.sysavio.watchpoint.pmm.title.TitleServiceException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Local(ITitleFileManager.class)
@Stateless
public class TitleFileManagerProxy extends ServiceProxy<ITitleFileManager> implements ITitleFileManager {

    @Override
    public ISavedTitle registerFile(TitleFileRequest request) throws TitleServiceException {
        return getService().registerFile( request );
    }

    /**
     * Overrides the base-class hook with a lookup on every call; no instance is kept.
     */
    @Override
    protected ITitleFileManager getService() {
        return ServiceRegistry.getDefault().lookup(ITitleFileManager.class);
    }

}

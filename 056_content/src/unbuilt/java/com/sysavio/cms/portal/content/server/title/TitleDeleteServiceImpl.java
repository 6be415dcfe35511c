/*
 * Deletes a list of titles through the title manager that is injected once at construction, and
 * exposes this under a fixed relative service path. delete handles the ids in list order and stops
 * at the first failure. It turns that failure into an exception the client can handle.
 */
package com.sysavio.cms.portal.content.server.title;

import com.sysavio.cms.contentmgmt.service.asset.ITitleManager;
import com.sysavio.cms.portal.content.client.rpc.title.AssociatedToTitleListUIException;
import com.sysavio.cms.portal.content.client.rpc.title.ITitleDeleteService;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.title.AssociatedToTitleListException;

import java.util.List;

public class TitleDeleteServiceImpl implements ITitleDeleteService, NeptuneRemoteService {

    private ITitleManager titleManager;
    
    
    public TitleDeleteServiceImpl() {
        titleManager = (ITitleManager)InjectionUtil.injectInstance("cms/TitleManager/local", ITitleManager.class);
    }
    
    
    @Override
    @Transactional
    public void delete(List<Long> titleIds, boolean dissociateFromTitleLists) throws NeptuneException {
        try {
            for (Long id : titleIds) {
                // The same dissociateFromTitleLists flag is passed unchanged to the deletion of
                // every title.
                titleManager.deleteTitle(id, dissociateFromTitleLists);
            }
        } catch (Exception e) {
            // Only the direct cause is checked. If it is an AssociatedToTitleListException, its
            // title list ids are carried to the client in AssociatedToTitleListUIException.
            if (e.getCause() instanceof AssociatedToTitleListException) {
                final AssociatedToTitleListException cause = (AssociatedToTitleListException)e.getCause();
                throw new AssociatedToTitleListUIException(cause.getTitleListIds());
            } else {
                // Every other failure, including one whose title-list exception sits deeper in the
                // cause chain, becomes a NeptuneException with just the message. The original
                // exception is not attached as a cause.
                throw new NeptuneException(e.getMessage());
            }
        }
    }

    
    
    /**
     * @see NeptuneRemoteService#getRelativePath()
     */
    @Override
    public String getRelativePath() {
        return "service/content/titleService/ITitleDeleteService";
    }

    /**
     * @see NeptuneRemoteService#getServiceImplementation()
     */
    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

}

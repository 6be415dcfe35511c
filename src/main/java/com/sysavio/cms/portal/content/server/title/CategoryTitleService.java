/*
 * Remote service through which the portal ties titles to categories, delegating every operation to
 * the ICategoryManager obtained from ServiceLocator. associateTitleAndCategory first clears the
 * title's current association, ignoring any failure, and then makes the new one. The disassociate
 * and query operations turn any failure into a NeptuneException that carries the cause's message.
 * The service is published at the relative path returned by getRelativePath.
 */
package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.sysavio.cms.portal.content.client.title.service.ICategoryTitleService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import org.apache.log4j.Logger;

/**
 * Handles all category/title related requests such as associating/disassociating a category with a
 * title.
 * 
 */
public class CategoryTitleService implements ICategoryTitleService, NeptuneRemoteService {
    /**
     * An instance of a {@link Logger}.
     */
    private static Logger logger = Logger.getLogger(CategoryTitleService.class);

    /**
     * An instance of a {@link ICategoryManager}
     */
    private final ICategoryManager categoryManager = ServiceLocator.getService("CategoryManager",
            ICategoryManager.class);

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService
     * #getRelativePath()
     */
    @Override
    public String getRelativePath() {
        // Relative path under which this remote service is exposed.
        return "service/content/title/ICategoryTitleService";
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService
     * #getServiceImplementation()
     */
    @Override
    public Class<?> getServiceImplementation() {
        // getClass() gives the runtime class, so a subclass reports itself as the implementation.
        return this.getClass();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.sysavio.cms.portal.content.client.title.service.ICategoryTitleService#associateTitleAndCategory
     * (long, java.lang.String)
     */
    @Override
    public void associateTitleAndCategory(long titleId, String categoryPath) throws NeptuneException {
        try {
            // Any exception from clearing the old association is swallowed without logging, so the
            // association below is always attempted.
            categoryManager.disassociateCategoryPackage(titleId);
        } catch (Exception ex) {
            // best effort
        }

        try {
            categoryManager.associateCategoryPackage(titleId, categoryPath, true, true);
        } catch (Exception ex) {
            // Logged with the stack trace; the rethrown NeptuneException carries only the cause's
            // message, not the cause itself.
            logger.error("Could not associate title " + titleId + " and category " + categoryPath, ex);
            throw new NeptuneException("Could not associate title " + titleId + " and category " + categoryPath
                    + ": " + ex.getMessage());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sysavio.cms.portal.content.client.title.service.ICategoryTitleService#disassociateTitle
     * (long)
     */
    @Override
    public void disassociateTitle(long titleId) throws NeptuneException {
        try {
            categoryManager.disassociateCategoryPackage(titleId);
        } catch (Exception ex) {
            // This log line carries no exception; the cause's message appears only in the thrown
            // NeptuneException.
            logger.error("Could not disassociate title " + titleId);
            throw new NeptuneException("Could not disassociate title " + titleId + ": " + ex.getMessage());
        }
    }

    @Override
    public boolean isTitleAssociated(long titleId) throws NeptuneException {
        try {
            // Any failure is reported to the caller as a NeptuneException rather than as "not
            // associated".
            return categoryManager.isCategoryAssociated(titleId);
        } catch (Exception ex) {
            logger.error("Could not determine if title " + titleId + " is associated with a category");
            throw new NeptuneException("Could not determine if title " + titleId
                    + " is associated with a category: " + ex.getMessage());
        }
    }
}

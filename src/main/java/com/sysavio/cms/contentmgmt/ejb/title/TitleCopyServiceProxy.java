/*
 * Stateless local EJB that forwards title copy operations to the ITitleCopyService from the
 * default ServiceRegistry, looked up afresh on each call. It lets callers create a copy from an id
 * or a Title, overwrite an existing copy, and move between a title and its copies in either
 * direction, as full Title objects or as ids only. TitleCopyException from the service reaches
 * callers unchanged.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleCopyService;
import com.sysavio.watchpoint.pmm.title.TitleCopyException;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Local(ITitleCopyService.class)
@Stateless
public class TitleCopyServiceProxy extends ServiceProxy<ITitleCopyService> implements ITitleCopyService {

    /**
     * referenceOriginal is passed on unchanged; what it does to the new copy is decided by the
     * service.
     */
    @Override
    public Title createTitleCopy(long titleId, boolean referenceOriginal) throws TitleCopyException {
        return getService().createTitleCopy( titleId, referenceOriginal );
    }

    @Override
    public Title createTitleCopy(Title title, boolean referenceOriginal) throws TitleCopyException {
        return getService().createTitleCopy( title, referenceOriginal );
    }

    @Override
    public Title overwriteTitleCopy(long titleCopyId) throws TitleCopyException {
        return getService().overwriteTitleCopy( titleCopyId );
    }

    @Override
    public Collection<Title> getTitleCopies(long titleId) {
        return getService().getTitleCopies( titleId );
    }

    @Override
    public Collection<Long> getTitleCopyIds(long titleId) {
        return getService().getTitleCopyIds( titleId );
    }

    @Override
    public Title getOriginalTitle(long titleCopyId) {
        return getService().getOriginalTitle( titleCopyId );
    }

    /**
     * Takes a primitive id but returns a boxed Long, so a null from the service passes through as
     * null.
     */
    @Override
    public Long getOriginalTitleId(long titleCopyId) {
        return getService().getOriginalTitleId( titleCopyId );
    }

    @Override
    protected ITitleCopyService getService() {
        return ServiceRegistry.getDefault().lookup(ITitleCopyService.class);
    }

}

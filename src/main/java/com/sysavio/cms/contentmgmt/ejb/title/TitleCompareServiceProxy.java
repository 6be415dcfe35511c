/*
 * Stateless local EJB that forwards title comparisons to the ITitleCompareService taken from the
 * default ServiceRegistry on each call. The methods come in pairs: each compare method returns a
 * full ITitleCompareReport, while its matching are/is method returns only whether there are
 * differences. The pairs cover four cases: two Title objects, a title against a stored version,
 * two versions of one title, and a copied title given by its id.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.watchpoint.pmm.title.ITitleCompareService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Local(ITitleCompareService.class)
@Stateless
public class TitleCompareServiceProxy extends ServiceProxy<ITitleCompareService> implements ITitleCompareService {

    @Override
    public ITitleCompareReport compareTitles(Title title1, Title title2) {
        return getService().compareTitles( title1, title2 );
    }

    @Override
    public ITitleCompareReport compareTitleWithVersion(long titleId, String version) {
        return getService().compareTitleWithVersion( titleId, version );
    }

    /**
     * version1 and version2 are passed on in the order given, so swapping them at the call site
     * may change how the report reads.
     */
    @Override
    public ITitleCompareReport compareTitleVersions(long titleId, String version1, String version2) {
        return getService().compareTitleVersions( titleId, version1, version2 );
    }

    @Override
    public ITitleCompareReport compareTitleWithCopy(long copiedTitleId) {
        return getService().compareTitleWithCopy( copiedTitleId );
    }

    @Override
    public boolean areTitlesDifferent(Title title1, Title title2) {
        return getService().areTitlesDifferent( title1, title2 );
    }

    @Override
    public boolean isTitleDifferentFromVersion(long titleId, String version) {
        return getService().isTitleDifferentFromVersion( titleId, version );
    }

    @Override
    public boolean areTitleVersionsDifferent(long titleId, String version1, String version2) {
        return getService().areTitleVersionsDifferent( titleId, version1, version2 );
    }

    /**
     * The boolean counterpart of compareTitleWithCopy, for callers that need only whether the
     * copied title differs.
     */
    @Override
    public boolean isTitleDifferentFromCopy(long copiedTitleId) {
        return getService().isTitleDifferentFromCopy( copiedTitleId );
    }

    /**
     * Looked up again on each call; the proxy keeps no reference between calls.
     */
    @Override
    protected ITitleCompareService getService() {
        return ServiceRegistry.getDefault().lookup(ITitleCompareService.class);
    }

}

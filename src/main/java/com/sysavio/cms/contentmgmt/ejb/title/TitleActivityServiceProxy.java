/*
 * Stateless local EJB that forwards title activity queries, listing activities or counting them,
 * to the ITitleActivityService found in the default ServiceRegistry on each call. Queries go by
 * title id, optionally narrowed by activity type, or by a search criteria object, and results pass
 * back unchanged.
 */
package com.sysavio.cms.contentmgmt.ejb.title;

import com.sysavio.cms.contentmgmt.ejb.ServiceProxy;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import com.sysavio.watchpoint.pmm.title.ITitleActivityService;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;

@Local(ITitleActivityService.class)
@Stateless
public class TitleActivityServiceProxy extends ServiceProxy<ITitleActivityService> implements ITitleActivityService {
    @Override
    public List<ITitleActivity> getActivity(long titleId) {
        return getService().getActivity( titleId );
    }

    @Override
    public List<ITitleActivity> getActivity(long titleId, TitleActivityType activityType) {
        return getService().getActivity( titleId, activityType );
    }

    /**
     * maxWorkOrderCount is passed on as given, with no range check here; how it limits the list is
     * up to the service.
     */
    @Override
    public List<ITitleActivity> getActivity(long titleId, TitleActivityType activityType, int maxWorkOrderCount) {
    	return getService().getActivity( titleId, activityType, maxWorkOrderCount );
    }
    
    @Override
    public List<ITitleActivity> getActivity(ITitleActivitySearchCriteria criteria) {
        return getService().getActivity( criteria );
    }

    /**
     * The count is returned as a boxed Long without unboxing, so a null from the service reaches
     * the caller as null.
     */
    @Override
    public Long countActivity(long titleId) {
        return getService().countActivity( titleId );
    }

    @Override
    public Long countActivity(long titleId, TitleActivityType activityType) {
        return getService().countActivity( titleId, activityType );
    }

    @Override
    public Long countActivity(ITitleActivitySearchCriteria criteria) {
        return getService().countActivity( criteria );
    }

    /**
     * A fresh registry lookup on every call; no reference is kept between calls.
     */
    @Override
    protected ITitleActivityService getService() {
        return ServiceRegistry.getDefault().lookup(ITitleActivityService.class);
    }

}

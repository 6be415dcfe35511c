/*
 * Serves the dashboard's work-order counts, one for each of seven process statuses. getStatus
 * first checks authorization, then fetches the search filters once. Each count combines a status
 * parameter with those filters and sends the result to the process search service. If a cut-off
 * duration in days is configured, each count is also limited to processes whose "start" falls on
 * or after that many days before today. Bad or missing configuration falls back to unlimited
 * counts rather than failing the request.
 */
package com.sysavio.cms.ui.workflow.server;

import com.sysavio.cms.ui.workflow.client.IWOStatus;
import com.sysavio.cms.ui.workflow.client.WOState;
import com.sysavio.cms.workflow.SearchFilterProvider;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.core.ProcessStatus;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.driver.service.IProcessSearchService;
import com.sysavio.workflow.util.ISearchFilterProvider;
import com.sysavio.workflow.util.SearchCriteria;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class WOStatusImpl implements IWOStatus, NeptuneRemoteService {

    private static final Logger logger = Logger.getLogger(WOStatusImpl.class);

    private static final String PROP_CUTOFF_DURATION = "workflow.woStatus.cutOffDuration";
    
    /**
     * Injected once when the instance is constructed and reused for every authorization check.
     */
    private IAuthorizationService authService = (IAuthorizationService) InjectionUtil.injectInstance("cms/AuthorizationService/local",
            IAuthorizationService.class);

    
    /**
     * {@inheritDoc}
     */
    public String getRelativePath() {
        return "service/watchpoint/IWOStatus";
    }
    
    /**
     * {@inheritDoc}
     */
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }
    
    private void verifyAuthority() throws InsufficientRolesException  {
        // Callers need the Dashboard permission of the Home module. getStatus calls this before
        // any search, so an unauthorized request runs no queries.
        boolean authorized = authService.isAuthorized("Home", "Dashboard");
        
        if(!authorized) {
            throw new InsufficientRolesException();
        }
    }
    /**
     * Returns null, meaning no cut-off, when the property is missing or blank, when it is not an
     * integer, or when reading it throws.
     */
    private Date getCutOffDate() {
        Integer cutOffDuration = null;
        
        UIPropertyProvider propProvider = new UIPropertyProvider();
        
        try {
            // A property value that is not a String throws ClassCastException here, which the
            // catch below turns into a null result.
            String cutOffDurationStr = (String) propProvider.getInfo().get(PROP_CUTOFF_DURATION);
            
            if(cutOffDurationStr != null) {
                cutOffDurationStr = cutOffDurationStr.trim();
                if(cutOffDurationStr.length() > 0) {
                    // The value is trimmed first, so " 30 " parses to 30. A non-numeric value such
                    // as "abc" throws NumberFormatException, which is caught and logged.
                    cutOffDuration = Integer.parseInt(cutOffDurationStr);
                }
            } 
        } catch (Exception e) {
            logger.error("Unable to get cutoff duration [" + PROP_CUTOFF_DURATION + "] value for Work Orders Status Portlet. Ignoring cutoff date.", e);
            return null;
        }
        
        if(cutOffDuration == null) {
            return null;
        }
    
        try {
            GregorianCalendar gregCal = new GregorianCalendar();
            gregCal.setTime(new Date());
            // Subtracts whole days, and the calendar rolls across month and year boundaries. Ten
            // days back from the 5th of a month lands in the previous month, at the same time of
            // day.
            gregCal.add(Calendar.DATE, -1 * cutOffDuration.intValue());
            
            return gregCal.getTime();
        } catch(Exception e) {
            logger.error("Could not evaluate cutoff date from duration [" + cutOffDuration + "]. Ignoring cutoff date.", e);
        }

        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings({ "unchecked" })
    public Map<WOState, Integer> getStatus() throws NeptuneException {
        verifyAuthority();
        
        // One filter collection is shared by all seven counts, so each status is counted under the
        // same filters.
        Collection<SearchParameterBase>  parameters = getSearchFilterProvider().getFilters();

        Map<WOState, Integer> woStatusMap = new HashMap<WOState, Integer>();
        
        // Evaluated on every request rather than cached, so the cut-off moves forward day by day.
        Date cutOffDate = getCutOffDate();
        
        // Only the choice of getCount overload differs between the branches. Both branches fill
        // the same seven map keys.
        if(cutOffDate != null) {
            woStatusMap.put(WOState.ACTIVE, getCount(ProcessStatus.ACTIVE, cutOffDate, parameters));
            woStatusMap.put(WOState.COMPLETED, getCount(ProcessStatus.COMPLETED, cutOffDate, parameters));
            woStatusMap.put(WOState.ERROR, getCount(ProcessStatus.ERROR, cutOffDate, parameters));
            woStatusMap.put(WOState.CANCELLED, getCount(ProcessStatus.CANCELLED, cutOffDate, parameters));
            woStatusMap.put(WOState.PAUSED, getCount(ProcessStatus.PAUSED, cutOffDate, parameters));
            woStatusMap.put(WOState.QUEUED, getCount(ProcessStatus.QUEUED, cutOffDate, parameters));
            woStatusMap.put(WOState.BRANCHED, getCount(ProcessStatus.BRANCHED, cutOffDate, parameters));
        }
        else {
            woStatusMap.put(WOState.ACTIVE, getCount(ProcessStatus.ACTIVE, parameters));
            woStatusMap.put(WOState.COMPLETED, getCount(ProcessStatus.COMPLETED, parameters));
            woStatusMap.put(WOState.ERROR, getCount(ProcessStatus.ERROR, parameters));
            woStatusMap.put(WOState.CANCELLED, getCount(ProcessStatus.CANCELLED, parameters));
            woStatusMap.put(WOState.PAUSED, getCount(ProcessStatus.PAUSED, parameters));
            woStatusMap.put(WOState.QUEUED, getCount(ProcessStatus.QUEUED, parameters));
            woStatusMap.put(WOState.BRANCHED, getCount(ProcessStatus.BRANCHED, parameters));
        }

        return woStatusMap;
    }
    
    /**
     * Counts processes with the given status whose "start" is on or after the cut-off day. Only
     * the lower bound of the range is set.
     */
    private int getCount(ProcessStatus status, Date date, Collection<SearchParameterBase> parameters) {
        // The search service is looked up again on each call, which makes seven registry lookups
        // per request.
        IProcessSearchService service = ServiceRegistry.getDefault().lookup(IProcessSearchService.class);
    
        SearchCriteria criteria = createSearchCriteria(status, parameters);
        
        // Formatting to yyyy-MM-dd drops the time of day. A cut-off computed at 15:40 therefore
        // counts from midnight of that day.
        String from = new SimpleDateFormat("yyyy-MM-dd").format(date); 
        
        RangeParameter rangeParam = new RangeParameter("start", SearchType.DATE, false);
        rangeParam.setFrom(from);
        
        criteria.addParameter(rangeParam);
  
        return service.count(criteria);
    }

    private int getCount(ProcessStatus status, Collection<SearchParameterBase> parameters) {
        IProcessSearchService service = ServiceRegistry.getDefault().lookup(IProcessSearchService.class);
    
        SearchCriteria criteria = createSearchCriteria(status, parameters);
        
        return service.count(criteria);
    }

    
    private ISearchFilterProvider getSearchFilterProvider() {
        return new SearchFilterProvider();
    }
    
    /**
     * Builds a fresh criteria for every count. This keeps the date range added by the dated
     * overload out of the other statuses' queries.
     */
    private SearchCriteria createSearchCriteria(ProcessStatus status,Collection<SearchParameterBase>  parameters) {
        SearchCriteria criteria = new SearchCriteria();
        criteria.addParameter(new ValueParameter("status",SearchType.PROCESSSTATUS,status));
        for(SearchParameterBase parameter : parameters) {
            criteria.addParameter(parameter);
        }
        return criteria;
    }
}

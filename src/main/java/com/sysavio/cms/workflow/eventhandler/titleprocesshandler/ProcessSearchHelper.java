package com.sysavio.cms.workflow.eventhandler.titleprocesshandler;

import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.driver.service.IProcessSearchService;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * This class is to wrap the logic related with {@link IProcessSearchService}.
 * Singleton instance.
 *
 */
public class ProcessSearchHelper {

    /**
     * LOGGER
     */
    private static final Logger LOGGER = Logger.getLogger(ProcessSearchHelper.class);

    /**
     * A flag to determine whether the {@link #processSearchService} is initialized or not.
     * True indicates the service is initialized successfully, false is vice versa.
     */
    private boolean processSearchServiceInitFlag;

    /**
     * Reference to {@link IProcessSearchService}.
     */
    private IProcessSearchService processSearchService;

    /**
     * Constructor.
     */
    private ProcessSearchHelper() {
        // Starts uninitialized. The search methods use processSearchService, which only init
        // assigns.
        processSearchServiceInitFlag = false;
    }

    /**
     * Initialize the {@link IProcessSearchService} instance.<br>
     * 
     */
    public void init() {
        // Once a probe has succeeded, init is a no-op. Until then every call retries, so it can be
        // called repeatedly while the service is still starting.
        if (isInitialized()) {
            return;
        }
        // A service found once is kept; later calls repeat only the probe.
        if (Objects.isNull(processSearchService)) {
            processSearchService = ServiceRegistry.getDefault()
                    .lookup(IProcessSearchService.class);
        }
        // DO a test request to verify the process search service.
        if (Objects.nonNull(processSearchService) && canSearchProcess()) {
            processSearchServiceInitFlag = true;
        }
    }

    /**
     * Do a real query to check the service is active.
     *
     * @return true if the service is up, otherwise false is returned.
     */
    private boolean canSearchProcess() {
        try {
            // The result is ignored; only whether the call throws matters. A NullPointerException
            // is logged without a stack trace, any other exception with one.
            searchWOForTitle(String.valueOf(-1));
            return true;
        } catch (NullPointerException npe) {
            LOGGER.warn("Fails to contact the service. Processing Search Service doesn't start up completely yet.");
            return false;
        } catch (Exception e) {
            LOGGER.warn("Fails to contact the service. Processing Search Service doesn't start up completely yet.",
                    e);
            return false;
        }
    }

    /**
     * Determine whether the {@link #processSearchService} is initialized or not.
     * 
     * @return true if initialized, otherwise false.
     */
    public boolean isInitialized() {
        return processSearchServiceInitFlag;
    }

    /**
     * Express query the process search service by title id.
     * 
     * @param titleId
     *            the unique id to associate with the title
     * @return list of WFSearchResults
     */
    public List<WFSearchResult> searchWOForTitle(String titleId) {
        SearchCriteria criteria = new SearchCriteria();

        // add titleId, which is the unique key to associate with a complete batch
        ValueParameter titleIdParameter = new ValueParameter("titleId");
        titleIdParameter.setValue(titleId);
        titleIdParameter.setVarInstance(true);
        criteria.addParameter(titleIdParameter);

        // exclude sub-processes
        criteria.addParameter(getExcludeSubprocessSearchParameter());
        // Matches the title id variable and, through the extra parameter, only processes whose
        // parentProcessId is 0.
        return processSearchService.expressSearch(criteria);
    }

    /**
     * Query for the workorders whose end time is within the range starting from the given time.
     * 
     * @param from
     *            from which time to end
     * @return list of WFSearchResults
     */
    public List<WFSearchResult> searchWOForEndTime(String from) {
        return searchWOForDate("endTime", from);
    }

    /**
     * Query for the workorders whose error time is within the range starting from the given time.
     * 
     * @param from
     *            from which time to error
     * @return list of WFSearchResults
     */
    public List<WFSearchResult> searchWOForErrorTime(String from) {
        return searchWOForDate("errorTime", from);
    }

    /**
     * Search for the specific date range for a workorder
     *
     * @param parameterName -
     *                      name of parameter
     * @param from -
     *                      from which time to search
     * @return list of WFSearchResults
     */
    private List<WFSearchResult> searchWOForDate(String parameterName, String from) {
        SearchCriteria criteria = new SearchCriteria();

        // Search for a time range
        RangeParameter dateRangeParameter = new RangeParameter(parameterName,
                SearchType.DATE);
        // Only the lower bound is set, so everything from this time onward matches.
        dateRangeParameter.setFrom(from);
        dateRangeParameter.setVarInstance(true);
        criteria.addParameter(dateRangeParameter);

        // exclude sub-processes
        criteria.addParameter(getExcludeSubprocessSearchParameter());
        return processSearchService.expressSearch(criteria);
    }

    /**
     * Get the parameter which is used to exclude sub-processes.
     *
     * @return {@link ValueParameter}
     */
    private ValueParameter getExcludeSubprocessSearchParameter() {
        // parentProcessId equal to 0 is the condition used to leave sub-processes out of every
        // search here.
        ValueParameter parameter = new ValueParameter("parentProcessId", SearchType.NUMERIC);
        parameter.setValue(0);
        parameter.setVarInstance(true);
        return parameter;
    }

    /**
     * A singleton holder.<br>
     * The fact that the class will be loaded by only one ClassLoader until the class loader is destroyed.<br>
     *
     */
    private static class SingletonHelper {
        private static final ProcessSearchHelper INSTANCE = new ProcessSearchHelper();
    }

    /**
     * Singleton get method.
     * 
     * @return the instance of {@link ProcessSearchHelper}
     */
    public static ProcessSearchHelper getInstance() {
        return SingletonHelper.INSTANCE;
    }
}

package com.ericsson.cms.scheduler.conf;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import org.apache.log4j.Logger;

/**
 * the scheduler-specific properties reader
 */
public class SchedulerPropertiesReader {

    private static final String SCHEDULER_PROPERTIES_GROUP_NAME = "com.ericsson.cms.scheduler";
    
    private static final String PROPERTY_NAME_LOOKUP_PERIOD_DAYS="scheduler.nextnjobs.lookupPeriodDays";
    
    private static final String PROPERTY_NAME_MAX_LOOKUPS="scheduler.nextnjobs.maxLookups";
    
    private static final String PROPERTY_NAME_DELAY_SENDING_REQUEST = "scheduler.createWorkOrders.throttling";

    private static final int DEFAULT_DELAY_SENDING_REQUEST = 1; //seconds
    private static final int DEFAULT_LOOKUP_PERIOD_DAYS=30; //days
    private static final int DEFAULT_MAX_LOOKUPS=12; //max number
    
    private static final Logger logger = Logger.getLogger(SchedulerPropertiesReader.class);
    
    
    /**
     * get the configured number of days to lookup in ScheduleRule ScheduleRuleType.N_DAYS
     * @return the configured number of days to lookup
     */
    public static int getLookupPeriodDays() {
        // A missing property makes get return null and trim throw. That, or a non-numeric value,
        // falls back silently to 30. Zero and negative values are accepted as given.
        int periodDays=DEFAULT_LOOKUP_PERIOD_DAYS;
        try {
            String days = getConfigurationService().getProperties(SCHEDULER_PROPERTIES_GROUP_NAME).get(PROPERTY_NAME_LOOKUP_PERIOD_DAYS).trim();
            
            periodDays=Integer.parseInt(days);
        } catch (Exception e) {
            //ignore
        }
        return periodDays;
    }
    
    /**
     * get the configured max number of lookups in ScheduleRule ScheduleRuleType.N_DAYS
     * @return the configured max number of lookups
     */
    public static int getMaxLookups() {
        // Same rules as the lookup period: absent or non-numeric gives 12, with nothing logged.
        int maxLookups=DEFAULT_MAX_LOOKUPS;
        try {
            String maxLookupsStr = getConfigurationService().getProperties(SCHEDULER_PROPERTIES_GROUP_NAME).get(PROPERTY_NAME_MAX_LOOKUPS).trim();

            maxLookups =Integer.parseInt(maxLookupsStr);
        } catch (Exception e) {
            //ignore
        }
        return maxLookups;
    }
    
    /**
     * get the configured delay between work order requests
     * @return the configured delay in milliseconds
     */
    public static int getWorkOrderDelayTimeInMilliSeconds() {
        // The property is in seconds and the result is in milliseconds. For example, the default 1
        // gives 1000. Values above 2147483 overflow int when multiplied.
        int delayTimeInSeconds=DEFAULT_DELAY_SENDING_REQUEST;
        try {
            String delayTime = getConfigurationService().getProperties(SCHEDULER_PROPERTIES_GROUP_NAME).get(PROPERTY_NAME_DELAY_SENDING_REQUEST ).trim();

            delayTimeInSeconds =Integer.parseInt(delayTime);
        } catch (Exception e) {
            // Unlike the other two getters, a fallback to the default is logged here, including
            // when the property is simply absent.
            logger.error("Failed to get workOrders Per Minute property. Using the default value ", e);
        }
        return delayTimeInSeconds * 1000;
    }
    
    private static IConfigurationService getConfigurationService() {
        String jndiName = "cms/ConfigurationService/local";

        return InjectionUtil.injectInstance(jndiName, IConfigurationService.class);
    }
}

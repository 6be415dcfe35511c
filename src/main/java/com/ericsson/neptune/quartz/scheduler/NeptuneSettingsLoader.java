/*
 * Holds the cron expression for the LDAP scanner and refreshes it from a JSON setting fetched
 * under the LDAP setting group. The value is replaced only when the JSON parses to a map whose
 * "cron_expression" entry is a non-blank string. An empty reply, unparseable JSON or a missing
 * entry keeps the previous value.
 */
package com.ericsson.neptune.quartz.scheduler;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.configuration.settings.service.INeptuneSettingsService;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Class responsible for loading settings out of the neptune properties
 * 
 */
public class NeptuneSettingsLoader {

    private static final String LDAP_SETTING_GROUP = "com.ericsson.cms.neptune.ldap";

    private static Logger logger = Logger.getLogger(NeptuneSettingsLoader.class);
    
    private INeptuneSettingsService neptuneSettingsService;
    private ObjectMapper objectMapper;
    
    /**
     * Volatile, so a refresh on one thread is seen by readers on others. The default fires at
     * second 0, minute 0, hour 0, every day.
     */
    protected volatile String cronExpression = "0 0 0 1/1 * ? *";

    /**
     * Loads the cron setting from neptune and sets the cron to be the returned value; if no value can be read,
     * the current cron value is kept (initially "0 0 0 1/1 * ? *")
     */
    public void getCronExpressionSetting() {
        try {
            String cronJson = "";
            String jsonSetting = neptuneSettingsService.getSettingString(LDAP_SETTING_GROUP);

            // Blank includes the "" the settings service returns on a non-200 status or an error.
            if (StringUtils.isNotBlank(jsonSetting)) {
                logger.debug("ldap scheduler cron json = " + jsonSetting);
               
                @SuppressWarnings("unchecked")
                Map<String,Object> values = objectMapper.readValue(jsonSetting, Map.class);
                
                // The map is null when the body is the JSON literal null. A missing key leaves
                // cronJson null, which the blank check below rejects.
                if (values != null && !values.isEmpty()) {
                    // A non-string value, for example {"cron_expression": 5}, throws
                    // ClassCastException here, which the catch below absorbs, keeping the old
                    // cron.
                    cronJson = (String)values.get("cron_expression");
                }
                
                if (StringUtils.isNotBlank(cronJson)) {
                    logger.debug("ldap scheduler cron value = " + cronJson);
                    setCronExpression(cronJson);
                }
            }
        } catch (Exception ex) {
            // Catches malformed JSON and bad casts alike, so the caller is never interrupted.
            logger.warn("error occurred while getting cron from neptune settings", ex);
        }
    }


    @Autowired
    public void setNeptuneSettingsService(INeptuneSettingsService neptuneSettingsService) {
        this.neptuneSettingsService = neptuneSettingsService;
    }

    @Autowired
    public void setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }


    public String getCronExpression() {
        return cronExpression;
    }
    
    private void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }
}

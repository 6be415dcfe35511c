/*
 * Serves work order status counts as a Neptune remote service. getStatus checks authorization,
 * works out a cut-off date from a configurable number of days, and asks the workflow statistics
 * API for process counts since that date. The request is filtered by the provider ids of the
 * current user's partners, and the process statuses are folded into UI work order states. A user
 * with no partners gets all-zero counts and no API call is made. Any failure after the
 * authorization check is logged and rethrown as a NeptuneException.
 */
package com.sysavio.cms.ui.workflow.server;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.ui.workflow.client.IWOStatus;
import com.sysavio.cms.ui.workflow.client.WOState;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.configuration.settings.service.ISettingsService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.security.InsufficientRolesException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Statistics;
import com.sysavio.workflow.api.model.process.ProcessStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;

public class WOStatusImpl implements IWOStatus, NeptuneRemoteService {
    
    /**
     * Default look-back window in days, used when the setting is absent, blank or not a number.
     */
    private static final int DAYS = 30;
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(WOStatusImpl.class));
    /**
     * Setting key, read from the settings group named on the next line.
     */
    private static final String PROP_CUTOFF_DURATION = "workflow.woStatus.cutOffDuration";
    private static final String PROP_CUTOFF_DURATION_SETTING_GROUP = "com.sysavio.workflow.application";
    private IAuthorizationService authService = InjectionUtil.injectInstance(
            "cms/AuthorizationService/local", IAuthorizationService.class);
    private ISettingsService settingsService = InjectionUtil.injectInstance(
            "cms/SettingsService/local", ISettingsService.class);
    private IPartnerUserManager service = InjectionUtil.injectInstance(
            "cms/PartnerUserManager/local", IPartnerUserManager.class);
    
    @Override
    public String getRelativePath() {
        return "service/watchpoint/IWOStatus";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return getClass();
    }
    
    /**
     * Rejects the caller unless authorized for "Home"/"Dashboard", before any settings or
     * statistics work is done.
     */
    private void verifyAuthority() throws InsufficientRolesException {
        if (!authService.isAuthorized("Home", "Dashboard")) {
            throw new InsufficientRolesException();
        }
    }
    
    private Date getCutOffDate() {
        Integer cutOffDuration = DAYS;
        // Any failure reading or parsing the setting, for example a value of "abc", is only
        // logged, and the 30-day default stays in force.
        try {
            String cutOffDurationStr = settingsService.getProperties(
                    PROP_CUTOFF_DURATION_SETTING_GROUP).get(PROP_CUTOFF_DURATION);
            if (cutOffDurationStr != null) {
                // Surrounding spaces are trimmed, so " 7 " parses to 7, and an empty or all-space
                // value keeps the default.
                cutOffDurationStr = cutOffDurationStr.trim();
                if (cutOffDurationStr.length() > 0) {
                    cutOffDuration = Integer.parseInt(cutOffDurationStr);
                }
            }
        } catch (Exception e) {
            logger.warn("Unable to get cutoff duration [" + PROP_CUTOFF_DURATION 
                    + "] value for Work Orders Status Portlet.", e);
        }
        GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.setTime(new Date());
        // Counts back whole days from the current time, so with the default the cut-off is exactly
        // 30 days before now, at the same time of day.
        gregCal.add(GregorianCalendar.DATE, -1 * cutOffDuration);
        return gregCal.getTime();        
    }
    
    @Override
    public Map<WOState, Integer> getStatus() throws NeptuneException {
        
        // Called outside the try block, so the roles exception reaches the caller as it is and is
        // not turned into a NeptuneException.
        verifyAuthority();
        Map<WOState, Integer> woStatusMap = new HashMap<WOState, Integer>();
        final Date cutOffDate = getCutOffDate();
        try {
            EnumMap<ProcessStatus, Long> map = getStatistics(cutOffDate);
            // ACTIVE merges three process statuses; for example CREATED 2, RUNNING 5 and BUSY 1
            // give ACTIVE 8. Each Long count is narrowed to int.
            woStatusMap.put(WOState.ACTIVE, 
                    map.get(ProcessStatus.CREATED).intValue() 
                    + map.get(ProcessStatus.RUNNING).intValue() 
                    + map.get(ProcessStatus.BUSY).intValue());
            woStatusMap.put(WOState.COMPLETED, map.get(ProcessStatus.COMPLETED).intValue());
            woStatusMap.put(WOState.ERROR, map.get(ProcessStatus.ERROR).intValue());
            woStatusMap.put(WOState.CANCELLED, map.get(ProcessStatus.CANCELLED).intValue());
            woStatusMap.put(WOState.PAUSED, map.get(ProcessStatus.PAUSED).intValue());
            woStatusMap.put(WOState.QUEUED, map.get(ProcessStatus.QUEUED).intValue());
            woStatusMap.put(WOState.BRANCHED, map.get(ProcessStatus.BRANCHED).intValue());
            woStatusMap.put(WOState.ARCHIVED, map.get(ProcessStatus.ARCHIVED).intValue());
                   
            return woStatusMap;
        } catch (Exception e) {
            logger.warn("Failed to get process statistics", e);
            throw new NeptuneException(e.getMessage());
        }
    }
    
    /**
     * Collecting into a set drops a provider id shared by several partners.
     */
    private Collection<String> getProviderIds() {
        Collection<String> providerIds = new HashSet<String>();
        for (Partner partner: service.getPartnersByCurrentUser()) {
            providerIds.add(partner.getProviderId());
            logger.debug("Adding filter by provider id " + partner.getProviderId());
        }
        return providerIds;
    }
    
    private EnumMap<ProcessStatus, Long> getStatistics(Date date) throws IOException {
        final Collection<String> providerIds = getProviderIds();
        // With no provider ids, every ProcessStatus is filled with zero, so each lookup in
        // getStatus finds a value.
        if (providerIds.isEmpty()) {
            EnumMap<ProcessStatus, Long> map = new EnumMap<ProcessStatus, Long>(ProcessStatus.class);
            for (ProcessStatus status : ProcessStatus.values()) {
                map.put(status, 0L);
            }
            return map;
        } else {
            Statistics stats = statistics();
            stats.query().statistics(date);
            // The provider filter is added only for users who are not self partner users; self
            // partner users query without it.
            if (!service.isSelfPartnerUser()) {
                // Ids are joined with a comma after each one, so ids A and B give "A,B," in the
                // set's iteration order.
                String s = new String();
                for (String providerId : providerIds) {
                    s += providerId + ",";
                }
                stats.query().providerId(s);
            }
            return stats.execute().getMap();
        }
    }
    
    private Statistics statistics() {
        // Builds a new API client on each call.
        final com.sysavio.workflow.api.API api = new API.Builder().build();
        return api.statistics();
    }
    
}

/*
 * Serves a remote dashboard call that counts work orders by state over a recent window. getStatus
 * first checks that the caller holds the Home/Dashboard permission. It then computes a cut-off
 * date from a configured number of days, 30 by default, and fetches per-status process counts
 * since that date from the workflow statistics API. Those process statuses are folded into the
 * client-side WOState buckets. Counts are limited to the providers of the partners linked to the
 * current user: a user with no partners gets all zeros without any API call, and a self-partner
 * user gets no provider filter. The injected services are looked up once per instance, when it is
 * constructed.
 */
package com.sysavio.cms.ui.workflow.server;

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
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementation for getting Work orders Status related informations.
 * 
 */
public class WOStatusImpl implements IWOStatus, NeptuneRemoteService {

    /**
     * Default look-back in days, used when the setting is absent, blank or not a whole number.
     */
    private static final int DAYS = 30;
    private IAuthorizationService authService =
            (IAuthorizationService) InjectionUtil.injectInstance(
                    "cms/AuthorizationService/local", IAuthorizationService.class);
    private ISettingsService settingsService = (ISettingsService) InjectionUtil.injectInstance(
            "cms/SettingsService/local", ISettingsService.class);
    private static final Logger logger = Logger.getLogger(WOStatusImpl.class);
    private static final String PROP_CUTOFF_DURATION =
            "workflow.woStatus.cutOffDuration";
    private static final String PROP_CUTOFF_DURATION_SETTING_GROUP =
            "com.sysavio.workflow.application";
    private IPartnerUserManager service =
            (IPartnerUserManager) InjectionUtil.injectInstance(
                    "PartnerServices/PartnerUserManager", IPartnerUserManager.class);
    

    @Override
    public String getRelativePath() {
        return "service/watchpoint/IWOStatus";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return this.getClass();
    }

    /**
     * Only the Home module's Dashboard permission is checked; the public data method calls this
     * before doing any work.
     */
    private void verifyAuthority() throws InsufficientRolesException {
        if (!authService.isAuthorized("Home", "Dashboard")) {
            throw new InsufficientRolesException();
        }
    }

    /**
     * Both settings lookup failures and parse failures are caught and logged, leaving
     * cutOffDuration at DAYS, so bad configuration never makes this method throw.
     */
    private Date getCutOffDate() {
        Integer cutOffDuration = DAYS;
        try {
            String cutOffDurationStr =
                    (String) settingsService.getProperties(
                            PROP_CUTOFF_DURATION_SETTING_GROUP).get(
                            PROP_CUTOFF_DURATION);
            if (cutOffDurationStr != null) {
                cutOffDurationStr = cutOffDurationStr.trim();
                if (cutOffDurationStr.length() > 0) {
                    cutOffDuration = Integer.parseInt(cutOffDurationStr);
                }
            }
        } catch (Exception e) {
            logger.warn("Unable to get cutoff duration ["
                    + PROP_CUTOFF_DURATION + "] value for Work Orders Status Portlet.", e);
        }
        
        final GregorianCalendar gregCal =
                new GregorianCalendar();
        gregCal.setTime(new Date());
        // For example, with a setting of "7" the result is the current time minus seven days; a
        // negative setting moves the date into the future.
        gregCal.add(Calendar.DATE, -1 * cutOffDuration);
        return gregCal.getTime();
    }

    @Override
    public Map<WOState, Integer> getStatus() throws NeptuneException {
        verifyAuthority();
        
        final Map<WOState, Integer> woStatusMap = new HashMap<>();
        Date cutOffDate = getCutOffDate();
        // Any failure while fetching or reading the statistics is logged and passed to the client
        // as a NeptuneException that carries only the message.
        try {
            final EnumMap<ProcessStatus,Long> map =
                    getStatistics(cutOffDate);
            // ACTIVE merges three process statuses: with CREATED 2, RUNNING 5 and BUSY 1, the
            // dashboard shows 8 active. The remaining states map one to one.
            woStatusMap.put(WOState.ACTIVE, 
                    map.get(ProcessStatus.CREATED).intValue() 
                    + map.get(ProcessStatus.RUNNING).intValue()
                    + map.get(ProcessStatus.BUSY).intValue() );
            woStatusMap.put(WOState.COMPLETED,
                    map.get(ProcessStatus.COMPLETED).intValue());
            woStatusMap.put(WOState.ERROR, map.get(ProcessStatus.ERROR).intValue());
            woStatusMap.put(WOState.CANCELLED, 
                    map.get(ProcessStatus.CANCELLED).intValue() 
                    );
            woStatusMap.put(WOState.PAUSED, 
                    map.get(ProcessStatus.PAUSED).intValue()
                    );
            woStatusMap.put(WOState.QUEUED, 
                    map.get(ProcessStatus.QUEUED).intValue()
                    );
            woStatusMap.put(WOState.BRANCHED, 
                    map.get(ProcessStatus.BRANCHED).intValue()
                    );
        } catch (Exception e) {
            logger.warn("Failed to get process statistics", e);
            throw new NeptuneException(e.getMessage());
        }
        return woStatusMap ;
    }

    /**
     * A set is used so that partners sharing a provider ID contribute it to the filter only once.
     */
    private Collection<String> getProviderIds() {
        final Collection<String> providerIds = new HashSet<>();
        
        for (Partner partner: service.getPartnersByCurrentUser() ) {
            providerIds.add(partner.getProviderId());
            logger.debug("Adding filter by provider id "+partner.getProviderId());
        }
        return providerIds;
    }

    private EnumMap<ProcessStatus, Long> getStatistics(Date date) throws IOException {
        Collection<String> providerIds = getProviderIds();
        // With no partners there is nothing the user may see, so every status is reported as zero
        // and the statistics API is never called.
        if ( providerIds.isEmpty() ) {
            EnumMap<ProcessStatus, Long> map = new EnumMap<>(ProcessStatus.class);
            for ( ProcessStatus status : ProcessStatus.values() ) {
                map.put(status, 0L);
            }
            return map;
        }
        Statistics stats = statistics();
        stats.query().statistics(date);
        // Self-partner users are not filtered by provider. For everyone else, the IDs are joined
        // with a comma after each one, so two providers give "p1,p2,"; their order follows the
        // set's iteration.
        if ( !service.isSelfPartnerUser() ) {
            String s = new String();
            for( String providerId: providerIds) {
                s+=providerId+",";
            }
            stats.query().providerId(s);
        }
        return stats.execute().getMap();
    }

    /**
     * Builds a new API client on each call, as the resource lookups do.
     */
    private Statistics statistics() {
        return new API.Builder().build().statistics();
    }

}

package com.ericsson.neptune.quartz.scheduler;

import java.text.ParseException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Polls the settings and keeps the Quartz trigger of the LDAP scanner job in step with the
 * configured cron expression.
 */
public class LdapSynchManager  {
    
    private static final String NEPTUNE_SCHEDULER_GROUP = "trigger-neptune-scheduler";
    private static final String NEPTUNE_LDAP_SCANNER_SCHEDULER_NAME = "trigger-neptune-ldap-scanner";
    private static final int DEFAULT_RETRY_FREQUENCY = 15;
    
    private NeptuneSettingsLoader neptuneSettingsLoader;
    private Scheduler scheduler;
    private TriggerFactory triggerFactory;
    
    private volatile String lastCronExpression = "";
    private ScheduledExecutorService scheduledExecutorService;
    private int frequency = DEFAULT_RETRY_FREQUENCY;
    

    private static final Logger logger = Logger.getLogger(LdapSynchManager.class);
    
    @PostConstruct
    public void init() throws SchedulerException {
        // The first check runs after one minute, then every frequency minutes (default 15). A
        // changed cron therefore takes effect within that interval.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable(){
            
            @Override
            public void run() {
                startSynch();
            }
        }, 1, frequency, TimeUnit.MINUTES);

    }
    
    @PreDestroy
    public void destroy() throws SchedulerException {
        // Stops only the polling; the trigger already scheduled stays with Quartz.
        scheduledExecutorService.shutdown();
    }
    
    /**
     * Reads the neptune settings and reschedules the quartz job for LDAP SYNCH. If there is an issue fetching the
     * current cron expression then the job will fall back to whatever the old cron expression was before it was unable
     * to fetch the new settings and if this is the first time or all cron expressions failed then the cron expression is
     * still the default value
     * 
     */
    private void startSynch() {
        // Refreshes the loader's value. If the read fails, the previous value is kept, so the
        // comparison below sees no change.
        neptuneSettingsLoader.getCronExpressionSetting();

        try {
            // Empty only until the first trigger has been recorded.
            if (getLastCronExpression().trim().isEmpty()) {
                logger.info("scheduling ldap synch job with cron = " + neptuneSettingsLoader.getCronExpression());
                CronTrigger trigger = createTrigger();
                scheduler.scheduleJob(trigger);
                setLastCronExpression(neptuneSettingsLoader.getCronExpression());
            } else if (!getLastCronExpression().equals(neptuneSettingsLoader.getCronExpression())) {
                CronTrigger newCronTrigger = createTrigger();
                logger.info("scheduling ldap synch job with updated cron = " + neptuneSettingsLoader.getCronExpression());
                // Replaces the trigger with this name and group. The expression is recorded after
                // this call, so a failed reschedule is retried on the next poll.
                scheduler.rescheduleJob(NEPTUNE_LDAP_SCANNER_SCHEDULER_NAME, NEPTUNE_SCHEDULER_GROUP, newCronTrigger);
                setLastCronExpression(neptuneSettingsLoader.getCronExpression());
            }
        } catch (Exception e) {
            logger.error("Error scheduling LDAP synch job", e);
        }

    }
    
    /**
     * Creates and returns a CronTrigger object that can be used to reschedule and job
     * 
     * @return - CronTrigger object
     * @throws ParseException - if there is an issue with the cron expression
     */
    private CronTrigger createTrigger() throws ParseException {
        // The job name and group must equal those in LdapUserChangeScannerJobDetail, or the
        // trigger names no stored job.
        return triggerFactory.getCronTrigger(NEPTUNE_LDAP_SCANNER_SCHEDULER_NAME, NEPTUNE_SCHEDULER_GROUP,
                "job-neptune-ldap-scanner", "job-neptune-ldap-group", neptuneSettingsLoader.getCronExpression());
    }

    @Autowired
    public void setNeptuneSettingsLoader(NeptuneSettingsLoader neptuneSettingsLoader) {
        this.neptuneSettingsLoader = neptuneSettingsLoader;
    }

    @Autowired
    public void setScheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
    }
    
    public String getLastCronExpression() {
        return lastCronExpression;
    }
    
    private void setLastCronExpression(String lastCronExpression) {
        this.lastCronExpression = lastCronExpression;
    }
    
    @Autowired
    public void setTriggerFactory(TriggerFactory triggerFactory) {
        this.triggerFactory = triggerFactory;
    }
    
    @Qualifier("scannerSettingExecutorService")
    @Autowired
    public void setScheduledExecutorService(ScheduledExecutorService scheduledExecutorService) {
        this.scheduledExecutorService = scheduledExecutorService;
    }

    /**
     * Read only in init, so it must be set before init runs.
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency; 
    }
}

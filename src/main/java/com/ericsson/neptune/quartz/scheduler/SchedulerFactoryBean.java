/*
 * A Spring FactoryBean that creates one Quartz scheduler in init, registers the configured job
 * details and starts it, then shuts it down in stop. Setters must run before init. Without
 * properties, StdSchedulerFactory uses its default configuration. getObject returns null until
 * init has assigned the scheduler.
 */
package com.ericsson.neptune.quartz.scheduler;

import java.util.List;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.FactoryBean;

public class SchedulerFactoryBean implements FactoryBean<Scheduler> {
    private Scheduler scheduler;
    private Properties quartzProperties;
    private List<JobDetail> jobDetails;
    
    public void setJobDetails(List<JobDetail> jobDetails) {
        this.jobDetails = jobDetails;
    }

    public void setQuartzProperties(Properties quartzProperties) {
        this.quartzProperties = quartzProperties;
    }

    @PostConstruct
    public void init() throws SchedulerException {
        StdSchedulerFactory schedulerFactory = quartzProperties == null ? createFactory() : createFactory(quartzProperties);
        scheduler = schedulerFactory.getScheduler();

        if (jobDetails != null) {
            for (JobDetail jobDetail : jobDetails) {
                // Passing true replaces any stored job with the same name and group instead of
                // failing on the duplicate.
                scheduler.addJob(jobDetail, true);
            }
        }                   

        // Started only after all jobs are registered, so triggers scheduled later can refer to
        // them.
        scheduler.start();
    }

    protected StdSchedulerFactory createFactory() {
        return new StdSchedulerFactory();
    }

    protected StdSchedulerFactory createFactory(Properties quartzProperties) throws SchedulerException {
        return new StdSchedulerFactory(quartzProperties);
    }

    @PreDestroy
    public void stop() {
        // Null when init never ran or failed before the scheduler was obtained.
        if (scheduler != null) {
            try {
                // Shutdown errors are swallowed, so stop never throws during container teardown.
                scheduler.shutdown();
            } catch (SchedulerException ex) {
                //Ignore
            }
        }
    }

    @Override
    public Scheduler getObject() throws Exception {
        return scheduler;
    }

    @Override
    public Class<?> getObjectType() {
        return Scheduler.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}

/*
 * A Quartz job that runs the user change scanner only when this node reports itself as cluster
 * master. Both collaborators are read from the job data map, under the keys
 * "clusterConfigurationService" and "userChangeScanner".
 */
package com.ericsson.neptune.quartz.scheduler;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.neptune.clustermgmt.service.IClusterConfigurationService;
import com.ericsson.neptune.usermgmt.sync.scan.IUserChangeScanner;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * This is a job that triggers the user change scanner when this node is the
 * cluster master
 * 
 */
public class LdapSynchJob implements Job {

    private static final Logger logger = Logger.getLogger(LdapSynchJob.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        IClusterConfigurationService clusterConfigurationService = (IClusterConfigurationService) jobExecutionContext
                .getJobDetail().getJobDataMap().get("clusterConfigurationService");

        IClusterService clusterSvc = clusterConfigurationService.getClusterService();

        try {

            // Non-master nodes return here, before the scanner is even looked up.
            if (!clusterSvc.isMaster()) {
                logger.info("not master, skip user changes scanning");
                return;
            }

            IUserChangeScanner userChangeScanner = (IUserChangeScanner) jobExecutionContext.getJobDetail()
                    .getJobDataMap()
                    .get("userChangeScanner");

            // A missing scanner entry makes the firing a silent no-op apart from the earlier
            // lookups.
            if (userChangeScanner != null) {
                logger.info("triggering LDAP user change scanner");
                userChangeScanner.scan();
            }

        } catch (Exception e) {
            logger.warn("error while scanning for user changes", e);
        }

    }

}

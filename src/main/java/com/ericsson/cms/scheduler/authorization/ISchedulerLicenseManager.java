package com.ericsson.cms.scheduler.authorization;

import javax.ejb.Local;

import com.sysavio.neptune.licensing.InvalidLicenseException;

/**
 * Answers whether the scheduler is licensed (licence key SchedulerLicense)
 * (JNDI cms/SchedulerLicenseManager/local).
 */
@Local
public interface ISchedulerLicenseManager {

    boolean isLicensed() throws InvalidLicenseException;
}

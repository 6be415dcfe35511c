package com.ericsson.neptune.quartz.scheduler;

/**
 * Entity class for storing information about the job to be run on each trigger invocation
 * 
 */
public class LdapUserChangeScannerJobDetail extends AbstractNeptuneJobDetail {

    private static final long serialVersionUID = -2520254598502757346L;

    /**
     * LdapSynchManager builds its trigger with these same strings, so a change here must be made
     * there too.
     */
    public static final String JOB_NAME_NEPTUNE_LDAP_SCANNER = "job-neptune-ldap-scanner";
    public static final String JOB_GROUP_NEPTUNE_LDAP_GROUP = "job-neptune-ldap-group";

    @Override
    public String getJobName() {
        return JOB_NAME_NEPTUNE_LDAP_SCANNER;
    }

    @Override
    public String getJobGroup() {
        return JOB_GROUP_NEPTUNE_LDAP_GROUP;
    }

}

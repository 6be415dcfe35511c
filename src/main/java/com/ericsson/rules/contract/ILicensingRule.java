package com.ericsson.rules.contract;

import java.util.Set;

import javax.ejb.Local;

/**
 * Local view of the licence-assignment rules: which rule assigns a licence, and which licences
 * are assigned by any rule.
 */
@Local
public interface ILicensingRule {

    /**
     * @return the rule that assigns the licence, or null when no rule does
     */
    public LicensingRule getLicensingRule(Long licenseId);

    /**
     * @return the ids of all licences that some rule assigns
     */
    public Set<Long> getAllAssigendLicences();
}

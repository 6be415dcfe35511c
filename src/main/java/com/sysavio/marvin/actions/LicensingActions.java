package com.sysavio.marvin.actions;

import com.sysavio.marvin.metadata.ActionAnnotations;
import com.sysavio.marvin.udt.RuleResults;

/**
 * The action of the LICENSING package: the licence that a title matching the rule is assigned,
 * added to the license ids of the run's results. The licence assignment editor sets its
 * "licenseId" parameter.
 */
@ActionAnnotations(name = "LICENSING")
public class LicensingActions extends Action {

	@ActionAnnotations.Action(name = "licenseToAssign", parms = { "licenseId", "ruleResults" })
	public void assignLicense(long licenseId, RuleResults ruleResults) {
		ruleResults.addLicenseId(licenseId);
	}
}

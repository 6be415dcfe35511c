package com.sysavio.cms.rules.service.msopreview;

import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.sysavio.marvin.udt.NormalizationActionChange;
import com.sysavio.marvin.udt.ShallowRuleSet;

import java.util.List;

import javax.ejb.Local;

/**
 * Previews what the MSO override rule sets change on a site title.
 */
@Local
public interface IMsoOverridePreviewFacade {

	List<ShallowRuleSet> getMsoOverrideRuleSets();

	/**
	 * The changes one MSO override rule set makes to the site title for the MSO.
	 */
	List<NormalizationActionChange> runSingleMsoRuleSet(long siteTitleId, int ruleSetId, int msoId);

	/**
	 * The changes all MSO override rule sets make to the site title for the MSO.
	 */
	List<NormalizationActionChange> runAllMsoRuleSets(long siteTitleId, int msoId);

	/**
	 * The MSOs of the rule set that apply to the site title.
	 */
	List<MSO> getMsos(Long siteTitleId, Integer ruleSetId);
}

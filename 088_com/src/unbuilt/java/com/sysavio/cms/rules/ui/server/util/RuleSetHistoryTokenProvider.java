/*
 * Builds a history token string for a scheduler Job whose associated entity type is "ruleset". The
 * result is null unless that type matches and the caller holds RulesManagement_View. Otherwise the
 * first associated entity is read as a rule set id. The rule set is loaded through the rule
 * manager, and its package name is mapped to a Packages value. The token is then formatted as
 * "Rules.<package>?id=<id>".
 */
package com.sysavio.cms.rules.ui.server.util;

import com.ericsson.cms.scheduler.IHistoryTokenProvider;
import com.ericsson.cms.scheduler.entities.Job;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RuleSetHistoryTokenProvider implements IHistoryTokenProvider {
	
	private static final String RULESET_ASSOC_ENTITY_TYPE = "ruleset";

	private IRuleManager ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local",  IRuleManager.class);
	private IAuthorizationService authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local",  IAuthorizationService.class);

	@Override
	@Transactional
	public String getHistoryToken(Job job) {
		// Stays null for jobs of other entity types, for unauthorized callers and for jobs with no
		// associated entities.
		String historyToken = null; 
		
		String associatedEntityType = job.getAssociatedEntityType();
		// The entity type is compared first, so the authorization service is consulted only for
		// rule set jobs.
		if (RULESET_ASSOC_ENTITY_TYPE.equals(associatedEntityType) && authorizationService.isAuthorized("RulesManagement_View")) {
			// Find the ruleset id from the entities associated with the job
			Set<?> associatedEntities = job.getAssociatedEntities();
			int numAssociatedEntities = associatedEntities.size();
			if (numAssociatedEntities > 0) {  // the first associated entity is taken as the ruleset id
				// A Set has no index, so it is copied to a list. "First" is whatever the set's
				// iteration order yields.
				List<?> associatedEntitiesList = new ArrayList(associatedEntities);
				// The entity must be a Long or a ClassCastException is thrown, and intValue keeps
				// only its low 32 bits.
				int ruleSetId = ((Long)associatedEntitiesList.get(0)).intValue();

				// Look up the ruleset and get the package.
				TreRuleSet ruleSet = ruleManager.getRuleSet(ruleSetId);
				TrePackage ruleSetPackage = ruleSet.getTpackage();
				
				// Get the tab class based on the package.
				Packages packageType = Packages.lookup(ruleSetPackage.getName());
				
				// For example, rule set id 42 gives "Rules." followed by the package value's
				// toString and then "?id=42".
				historyToken = "Rules." + packageType.toString() + "?id=" + ruleSetId;
			}
		}
		
		return historyToken;
	}

}

/*
 * Builds a navigation token for a scheduler job that is associated with a rule set, or returns
 * null. The constructor resolves the rule manager and authorization service once, and each call
 * then reuses them. The token is produced only if three checks pass in order: the job's entity
 * type, the user's view permission, and at least one associated id.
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

/**
 * Used to provide an history token from an Job entity
 * @see IHistoryTokenProvider
 */
public class RuleSetHistoryTokenProvider implements IHistoryTokenProvider  {


	/**
	 * Compared with equals on this constant, so a job whose type is null gets no token.
	 */
	private static final String RULESET_ASSOC_ENTITY_TYPE = "ruleset";

	// services are looked up by their JNDI names
	private IRuleManager ruleManager;
	private IAuthorizationService authorizationService;

	public RuleSetHistoryTokenProvider() {
		this.ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
		this.authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	}

	/**
	 * get a iHistoryToken from an Job entity
	 * @param job
	 * @return String
	 * @see IHistoryTokenProvider#getHistoryToken(Job)
	 */
	@Transactional
	@Override
	public String getHistoryToken(final Job job) {
		// Stays null when any check below fails, which callers receive as the result.
		String historyToken = null;

		String associatedEntityType = job.getAssociatedEntityType();
		if (RULESET_ASSOC_ENTITY_TYPE.equals(associatedEntityType)) {

			if(authorizationService.isAuthorized("RulesManagement_View")) {
			
				Set<Long> associatedEntities = job.getAssociatedEntities();
				int numAssociatedEntities = associatedEntities.size();
				if (numAssociatedEntities > 0) {
					List<Long> associatedEntitiesList = new ArrayList<Long> (associatedEntities);
					// With several ids, which one is used depends on the set's iteration order.
					int ruleSetId = associatedEntitiesList.get(0).intValue();
					TreRuleSet ruleSet = ruleManager.getRuleSet(ruleSetId);
					TrePackage ruleSetPackage = ruleSet.getTpackage();
					Packages packageType = Packages.lookup(ruleSetPackage.getName());
					// For example, rule set 42 in a package whose Packages constant prints as P
					// yields "Rules.P?id=42".
					historyToken = new StringBuilder("Rules.")
						.append(packageType.toString())
						.append("?id=")
						.append(ruleSetId).toString();	
				}
			}
		}
		
		return historyToken;
	}



}

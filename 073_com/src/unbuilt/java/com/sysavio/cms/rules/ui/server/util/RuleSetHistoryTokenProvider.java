/*
 * Builds a navigation token that links a scheduler job to its rule set's page. The constructor
 * resolves the rule manager and authorization service by name. getHistoryToken then checks the
 * job's entity type and the caller's view permission, loads the rule set and maps its package name
 * to a Packages value to build the token.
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
	
	//beans
	private IRuleManager ruleManager;
	private IAuthorizationService authorizationService;
	
	/**
	 * Looks up the rule manager and authorization service beans
	 */
	public RuleSetHistoryTokenProvider() {
		ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
		authorizationService = InjectionUtil.injectInstance("cms/AuthorizationService/local", IAuthorizationService.class);
	}

	/* (non-Javadoc)
	 * @see com.ericsson.cms.scheduler.IHistoryTokenProvider#getHistoryToken(com.ericsson.cms.scheduler.entities.Job)
	 */
	@Override	
	@Transactional
	public String getHistoryToken(Job job) {
		String historyToken = null;
		String associatedEntityType = job.getAssociatedEntityType();
		// The token is built only when the job is tied to rule sets and the caller may view rules
		// management; otherwise the method returns null.
		if ( RULESET_ASSOC_ENTITY_TYPE.equals(associatedEntityType) && authorizationService.isAuthorized("RulesManagement_View")) {
			Set<Long> associatedEntities = job.getAssociatedEntities();
			int numAssociatedEntities = associatedEntities.size();
			if ( numAssociatedEntities > 0 ) {
				// A Set has no index, so it is copied to a list and only its first element is
				// used; with several entities, which one comes first follows the set's iteration
				// order.
				List<Long> associatedEntitiesList = new ArrayList<Long>(associatedEntities);
				int ruleSetId = associatedEntitiesList.get(0).intValue();
				TreRuleSet ruleSet = ruleManager.getRuleSet(ruleSetId);
				TrePackage ruleSetPackage = ruleSet.getTpackage();
				Packages packageType = Packages.lookup(ruleSetPackage.getName());
				// For rule set id 42, the result is "Rules.", then the Packages value's text, then
				// "?id=42".
				historyToken = "Rules."+packageType.toString()+"?id="+ruleSetId;
				
			}
		}
		// Null also covers a rule-set job with no associated entities.
		return historyToken;
	}

}

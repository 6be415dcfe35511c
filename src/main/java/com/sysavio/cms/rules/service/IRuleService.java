/*
 * Declares two checks by title id, each answered with a RuleServiceStatus.
 */
package com.sysavio.cms.rules.service;

public interface IRuleService {
	
	RuleServiceStatus canDelete(long titleId);
	
	RuleServiceStatus canRemoveSchedulable(long titleId);

}

/*
 * Synchronous GWT RPC contract for normalization rule sets. One call lists the available UiRuleSet
 * objects; the other sends a rule-execution message for a list of title ids and one rule set id.
 */
package com.sysavio.cms.portal.content.client.rpc.title;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.model.UiRuleSet;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath( "service/content/TitleNormalizationRuleService" )
public interface ITitleNormalizationRuleService extends RemoteService {

	public List< UiRuleSet > getNormalizationRules() throws NeptuneException;
	
	/**
	 * Returns nothing, so the caller learns only whether the call completed or threw a
	 * NeptuneException.
	 */
	public void sendRuleExecutionMessage( List< Long > titleIds, Integer ruleSetId ) throws NeptuneException ;
}

/*
 * GWT Messages interface whose implementation GWT.create generates; each method returns a text
 * filled from its arguments, which I18nRuleServiceErrorMessages uses as default texts.
 */
package com.sysavio.cms.rules.ui.client.error;

import com.google.gwt.i18n.client.Messages;

public interface RuleServiceErrorMessages extends Messages {
    
    String errJobIsSecheduledNeedSchedulable(String jobsList);
    
    String errJobIsSecheduledCantDelete(String ruleSetId, String jobsList);
    
    String defaultErrorMessage();

    String errInvalidSchedule();
    
    String errScheduleDeleteNotPermitted(String ruleSetId);
    
    String errScheduleModifyNotAuthorized(String ruleSetId);
    
    String errSiteModifyNotAuthorized(String ruleSetId);
}

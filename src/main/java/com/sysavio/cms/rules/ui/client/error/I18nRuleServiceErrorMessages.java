/*
 * Localized rule-service error texts. Each method first formats the compiled-in text from the GWT
 * Messages interface with its arguments. It then passes the key of the same name, that default
 * text and the same arguments to a UILocalizedMessageUtil scoped to "rule", and returns its
 * result.
 */
package com.sysavio.cms.rules.ui.client.error;

import com.google.gwt.core.client.GWT;
import com.sysavio.cms.portal.ui.client.i18n.UILocalizedMessageUtil;

public class I18nRuleServiceErrorMessages {
    /**
     * Created through GWT.create, which generates the implementation of the Messages interface.
     */
    private RuleServiceErrorMessages messages = GWT.create(RuleServiceErrorMessages.class);
    private UILocalizedMessageUtil messageUtil = new UILocalizedMessageUtil("rule");

    public String errJobIsSecheduledNeedSchedulable(String jobsList) {
        String defVal = messages.errJobIsSecheduledNeedSchedulable(jobsList);
        return messageUtil.getMessage("errJobIsSecheduledNeedSchedulable", defVal, jobsList);
    }

    /**
     * Both arguments go to the default text and to getMessage in the same order, ruleSetId then
     * jobsList.
     */
    public String errJobIsSecheduledCantDelete(String ruleSetId, String jobsList) {
        String defVal = messages.errJobIsSecheduledCantDelete(ruleSetId, jobsList);
        return messageUtil.getMessage("errJobIsSecheduledCantDelete", defVal, ruleSetId, jobsList);
    }

    /**
     * Takes no arguments, so only the key and the default text are passed.
     */
    public String defaultErrorMessage() {
        String defVal = messages.defaultErrorMessage();
        return messageUtil.getMessage("defaultErrorMessage", defVal);
    }

    public String errInvalidSchedule() {
        String defVal = messages.errInvalidSchedule();
        return messageUtil.getMessage("errInvalidSchedule", defVal);
    }

    public String errScheduleDeleteNotPermitted(String ruleSetId) {
        String defVal = messages.errScheduleDeleteNotPermitted(ruleSetId);
        return messageUtil.getMessage("errScheduleDeleteNotPermitted", defVal, ruleSetId);
    }

    public String errScheduleModifyNotAuthorized(String ruleSetId) {
        String defVal = messages.errScheduleModifyNotAuthorized(ruleSetId);
        return messageUtil.getMessage("errScheduleModifyNotAuthorized", defVal, ruleSetId);
    }

    public String errSiteModifyNotAuthorized(String ruleSetId) {
        String defVal = messages.errSiteModifyNotAuthorized(ruleSetId);
        return messageUtil.getMessage("errSiteModifyNotAuthorized", defVal, ruleSetId);
    }

}

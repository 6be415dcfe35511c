/*
 * Declares GWT messages for the rules screens; each argument fills the placeholder of its
 * position, {0}, {1}, in the text keyed by the method name, e.g. ruleSiteAssocErr puts ruleSetName
 * in {0}.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.i18n.client.Messages;

public interface RulesMessages extends Messages {

    String ruleSiteAssocErr(String ruleSetName, String siteName);

    String templateNotFound(String tableText);


    String errEnableRuleSets(String toString);

    String errDisableRuleSets(String toString);

    String ruleSetsEnabled();

    String ruleSetsDisabled();

    String ruleSetsDeleted();

    String onlyEnabledRulesCanBeDisabled();

    String onlyDisabledRulesCanBeEnabled();

    String modeIsNotSelected(String mode);

    String noViewPermissionRulesPreview();

}

/*
 * Maps each package type to a new instance of its rule set panel subclass, creating a separate
 * panel on every call.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.cms.rules.ui.client.contentprocessing.ContentProcessingRuleSetPanel;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.licenseassignment.LicAssignmentRuleSetPanel;
import com.sysavio.cms.rules.ui.client.msooverride.MsoOverrideRuleSetPanel;
import com.sysavio.cms.rules.ui.client.normalization.NormalizationRuleSetPanel;
import com.sysavio.cms.rules.ui.client.prioritization.PrioritizationRuleSetPanel;
import com.sysavio.cms.rules.ui.client.targeting.TargetingRuleSetPanel;
import com.sysavio.cms.rules.ui.client.validation.ValidationRuleSetPanel;

/**
 * Creates the typed panel based on the given package type.
 */
public class RulePanelFactory {

    public static RulePanel create(Packages pkgType) {

        switch (pkgType) {
        case VALIDATION:
            return new ValidationRuleSetPanel();
        case NORMALIZATION:
            return new NormalizationRuleSetPanel();
        case TARGETING:
            return new TargetingRuleSetPanel();
        case PROCESSING:
            return new ContentProcessingRuleSetPanel();
        case PRIORITIZATION:
            return new PrioritizationRuleSetPanel();
        case LICENSING:
            return new LicAssignmentRuleSetPanel();
        case MSOOVERRIDE:
        	return new MsoOverrideRuleSetPanel();
        // Package types without a case here yield null rather than a panel; a null pkgType throws
        // NullPointerException at the switch itself.
        default:
            return null;
        }
    }
}

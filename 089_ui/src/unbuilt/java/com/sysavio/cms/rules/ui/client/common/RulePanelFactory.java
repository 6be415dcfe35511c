/*
 * Maps a package type to its rule panel. All three panels are built once, in static fields, and
 * each call returns that same shared instance, so state left by one use is still there on the
 * next. Any other package value yields null.
 */
package com.sysavio.cms.rules.ui.client.common;

import com.sysavio.cms.rules.ui.client.contentprocessing.ContentProcessingRuleSetPanel;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.normalization.NormalizationRuleSetPanel;
import com.sysavio.cms.rules.ui.client.validation.ValidationRulePanel;

public class RulePanelFactory {
  
  private static ValidationRulePanel validationPanel = new ValidationRulePanel();
  private static NormalizationRuleSetPanel normalizationPanel = new NormalizationRuleSetPanel();
  private static ContentProcessingRuleSetPanel processingPanel = new ContentProcessingRuleSetPanel();
  
  public static RulePanel create(Packages pkgType){
    switch(pkgType){
      case VALIDATION:
        return validationPanel;
      case NORMALIZATION:
        return normalizationPanel;
      case PROCESSING:
        return processingPanel;
      default:
        return null;
    }
  }
}

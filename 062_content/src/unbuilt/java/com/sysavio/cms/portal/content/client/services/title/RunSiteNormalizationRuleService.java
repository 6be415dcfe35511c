/*
 * Supplies the parameter choices for a normalization-rule action on site titles. When the action
 * input carries a site, it asks the rule service for the rule sets linked to that site; otherwise
 * it asks for all rule sets. Either list goes through the inherited handleGetParameterSuccess, and
 * the outcome reaches the caller's callback. The static action parameters mark the action for SITE
 * titles and for both multiple and single updates.
 */
package com.sysavio.cms.portal.content.client.services.title;

import com.sysavio.cms.portal.content.client.model.UiRuleSet;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.IActionInput;
import com.sysavio.cms.portal.ui.title.client.model.uiservice.TitleListActionInput;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunSiteNormalizationRuleService extends RunNormalizationRuleService {

    /**
     * Shared by every instance and filled once in the static block, so every caller receives this
     * same map.
     */
    private static final Map<String, String> _serviceActionParameters = new HashMap<>();

    static {
        _serviceActionParameters.put("TITLE_TYPE", "SITE");
        _serviceActionParameters.put("UPDATE_TYPE", "MULTIPLE, SINGLE");
    }

    @Override
    public void getServiceParameters(final IActionInput input, final NeptuneAsyncCallback<List<String>> callback) {
        // Only a TitleListActionInput carries a site id. Any other input, including null, falls
        // through to the unfiltered rule list.
        if (input instanceof TitleListActionInput) {
                Integer siteId = ((TitleListActionInput) input).getSiteId();
                //Get linked rulesets on site
                normalizationRuleService.getNormalizationRulesAssociatedWithSite(siteId, new NeptuneAsyncCallback<List<UiRuleSet>>() {
                    public void onNeptuneFailure(Throwable caught) {
                        callback.onFailure(caught);
                    }

                    @Override
                    public void onNeptuneSuccess(List<UiRuleSet> result) {
                		callback.onSuccess(handleGetParameterSuccess(result));
                    }
                });
        } else {
            normalizationRuleService.getNormalizationRules(new NeptuneAsyncCallback<List<UiRuleSet>>() {
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(List<UiRuleSet> result) {
                    callback.onSuccess(handleGetParameterSuccess(result));
                }
            });
        }
    }

    @Override
    public Map<String, String> getServiceActionParameters() {
        return _serviceActionParameters;
    }

}

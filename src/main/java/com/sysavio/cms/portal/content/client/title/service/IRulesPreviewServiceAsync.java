/*
 * Callback form of IRulesPreviewService for GWT clients. Each method returns at once and hands the
 * remote result, or the NeptuneException, to its callback, so responses may arrive in a different
 * order from the calls.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.NameValuePair;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewInitData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;

import java.util.List;

public interface IRulesPreviewServiceAsync {

    void getSites(AsyncCallback<List<NameValuePair>> callback);
    void getRulesBySiteId(Integer siteId, AsyncCallback<List<NameValuePair>> callback);
    void getGlobalRules(AsyncCallback<List<NameValuePair>> callback);
    /**
     * titleId is a primitive long, matching the synchronous signature, so it cannot be null.
     */
    void getInitData(long titleId, AsyncCallback<RulePreviewInitData> callback);
    void previewRule(RulePreviewRequest request, AsyncCallback<UITitleCompareData> callback);
    void previewRuleSpec(RulePreviewRequest request, AsyncCallback<UITitleCompareXmlData> callback);
}

/*
 * GWT RPC contract for previewing rules on a title. getInitData, getSites, getRulesBySiteId and
 * getGlobalRules supply name/value lists for choosing a site and a rule. A RulePreviewRequest then
 * goes to previewRule or previewRuleSpec, which return UITitleCompareData and
 * UITitleCompareXmlData respectively.
 */
package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.NameValuePair;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewInitData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * Provides support for previewing the effect of rules on a title. 
 */
@RemoteServiceRelativePath (IRulesPreviewService.RELATIVE_PATH)
public interface IRulesPreviewService extends RemoteService {

    // Interface fields are implicitly public static final. The annotation reads this value, so the
    // server-side servlet mapping must match it.
    public static final String RELATIVE_PATH = "service/content/title/IRulesPreviewService"; 
    
    List<NameValuePair> getSites() throws NeptuneException;
    List<NameValuePair> getRulesBySiteId(Integer siteId) throws NeptuneException;
    List<NameValuePair> getGlobalRules() throws NeptuneException;
    RulePreviewInitData getInitData(long titleId) throws NeptuneException;
    UITitleCompareData previewRule(RulePreviewRequest request) throws NeptuneException;
    UITitleCompareXmlData previewRuleSpec(RulePreviewRequest request) throws NeptuneException;
}

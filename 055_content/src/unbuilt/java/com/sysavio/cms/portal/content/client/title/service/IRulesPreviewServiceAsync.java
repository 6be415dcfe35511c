package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.cms.portal.content.client.title.model.NameValuePair;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewInitData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewResponse;
import com.sysavio.cms.portal.content.client.title.model.rules.TitleSavePreviewRequest;

import java.util.List;

/**
 * @see IRulesPreviewService
 * 
 * 
 */
public interface IRulesPreviewServiceAsync {

    /**
     * @see IRulesPreviewService#getSites()
     * @param callback
     *            the AsyncCallback
     */
    void getSites(AsyncCallback<List<NameValuePair>> callback);

    /**
     * @see IRulesPreviewService#getRulesBySiteId(Integer)
     * @param id
     *            the site id.
     * @param callback
     *            the AsyncCallback
     */
    void getRulesBySiteId(Integer id, AsyncCallback<List<NameValuePair>> callback);

    /**
     * @see IRulesPreviewService#getGlobalRules()
     * @param callback
     *            the AsyncCallback
     */
    void getGlobalRules(AsyncCallback<List<NameValuePair>> callback);

    /**
     * @see IRulesPreviewService#getInitData(long)
     * @param id
     *            the title id.
     * @param callback
     *            the AsyncCallback
     */
    void getInitData(long id, AsyncCallback<RulePreviewInitData> callback);

    /**
     * @see IRulesPreviewService#previewRule(RulePreviewRequest)
     * @param request
     *            the request
     * @param callback
     *            the AsyncCallback
     */
    void previewRule(RulePreviewRequest request,
            AsyncCallback<RulePreviewResponse> callback);

    /**
     * @see IRulesPreviewService#previewRuleSpec(RulePreviewRequest, boolean)
     * @param request
     *            the request
     * @param newSpecBuilderModality
     *            if spec builder modality
     * @param callback
     *            the AsyncCallback
     */
    void previewRuleSpec(RulePreviewRequest request,
            boolean newSpecBuilderModality,
            AsyncCallback<RulePreviewResponse> callback);
    
    /**
     * @see IRulesPreviewService#previewRule(TitleSavePreviewRequest)
     * @param request
     *            the request
     * @param callback
     *            the AsyncCallback
     */
    void previewRule(TitleSavePreviewRequest request,
            AsyncCallback<RulePreviewResponse> callback);

    /**
     * @see IRulesPreviewService#previewRuleSpec(TitleSavePreviewRequest, boolean)
     * @param request
     *            the request
     * @param newSpecBuilderModality
     *            if spec builder modality
     * @param callback
     *            the AsyncCallback
     */
    void previewRuleSpec(TitleSavePreviewRequest request,
            boolean newSpecBuilderModality,
            AsyncCallback<RulePreviewResponse> callback);
}

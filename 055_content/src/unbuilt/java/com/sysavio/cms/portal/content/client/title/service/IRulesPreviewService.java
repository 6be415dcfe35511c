package com.sysavio.cms.portal.content.client.title.service;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.cms.portal.content.client.title.model.NameValuePair;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewInitData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewResponse;
import com.sysavio.cms.portal.content.client.title.model.rules.TitleSavePreviewRequest;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * The service interface for retrieving and previewing rules against a title.
 * 
 * 
 */
@RemoteServiceRelativePath(IRulesPreviewService.RELATIVE_PATH)
public interface IRulesPreviewService extends RemoteService {

    /**
     * The relative path to access this service.
     */
    final static String RELATIVE_PATH =
            "service" + "/content/title" + "/" + "IRulesPreviewService"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /**
     * Get all of the sites for the site selection list.
     * 
     * @return a non-null, potentially empty list of sites.
     * @throws NeptuneException
     *             if an internal system error occurs.
     */
    List<NameValuePair> getSites() throws NeptuneException;

    /**
     * Get all the rule spec ids for the site, for populating the rule code
     * selection.
     * 
     * @param id
     *            the site id.
     * @return a non-null, potentially empty list of rule spec ids
     * @throws NeptuneException
     *             if an internal system error occurs.
     */
    List<NameValuePair> getRulesBySiteId(Integer id) throws NeptuneException;

    /**
     * Return the list of global rules.
     * 
     * @return a non-null, potentially empty list of global rule spec ids.
     * @throws NeptuneException
     *             - if an error occurs.
     */
    List<NameValuePair> getGlobalRules() throws NeptuneException;

    /**
     * Load the initial data to support the preview interface.
     * 
     * @param id
     *            the id of the title to access (if available).
     * 
     * @return the RulePreviewInitData
     * @throws NeptuneException
     */
    RulePreviewInitData getInitData(long id) throws NeptuneException;

    /**
     * Execute the rule preview for the title in 'external' modality based on the
     * rule spec id. This will run the named rule spec against the title
     * metadata without the persistence of the new data.
     * 
     * @param request
     *            the preview request to carry out.
     * @return a non-null preview response.
     * @throws NeptuneException
     *             - if there's an error.
     */
    RulePreviewResponse previewRule(RulePreviewRequest request)
            throws NeptuneException;

    /**
     * Execute the rule preview for the title in for the 'spec builder'
     * modality.
     * 
     * @param request
     *            the preview request to carry out.
     * @param newSpec
     *            the title-code spec for previewing.
     * @return a non-null preview response.
     * @throws NeptuneException
     *             - if there's an error.
     */
    RulePreviewResponse previewRuleSpec(RulePreviewRequest request,
            boolean newSpec) throws NeptuneException;

    /**
     * Execute the rule preview for the title in 'external' modality based on
     * the rule spec id. This will run the named rule spec against the title
     * metadata without the persistence of the new data.
     * 
     * @param request
     *            the preview request to carry out.
     * @return a non-null preview response.
     * @throws NeptuneException
     *             - if there's an error.
     */
    RulePreviewResponse previewRule(TitleSavePreviewRequest request)
            throws NeptuneException;

    /**
     * Execute the rule preview for the title in for the 'spec builder'
     * modality.
     * 
     * @param request
     *            the preview request to carry out.
     * @param newSpec
     *            the title-code spec for previewing.
     * @return a non-null preview response.
     * @throws NeptuneException
     *             - if there's an error.
     */
    RulePreviewResponse previewRuleSpec(TitleSavePreviewRequest request,
            boolean newSpec) throws NeptuneException;
}

/*
 * Previews what a rule set would do to a title by loading the same title twice by id, running the
 * converted rules on the second copy only, and keeping the first as a baseline. previewRule sends
 * both copies to the title compare service and turns the report into diff data. previewRuleSpec
 * renders each copy against a named specification into two preview URLs. The services are looked
 * up once per instance when its fields are set up, and previewRuleSpec uses the HTTP session,
 * which only setHttpSession assigns.
 */
package com.sysavio.cms.rules.ui.server;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewResponse;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleCompareDataBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitlePreviewBuilder;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.ui.client.IUiRulesPreviewService;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.server.util.RulesServiceUtil;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.sysavio.watchpoint.pmm.title.ITitleCompareService;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;

import javax.servlet.http.HttpSession;

public class UiRulesPreviewServiceImpl implements IUiRulesPreviewService, NeptuneRemoteService{
	
	/**
	 * Each collaborator is looked up by name when the instance is built, so every call after that
	 * reuses the same handles.
	 */
	private IRuleExecutionHandler			ruleRunner = InjectionUtil.injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class);
	private ITitleCompareService			titleCompareService = (ITitleCompareService) ServiceLocator.getService("TitleCompareServiceProxy", ITitleCompareService.class);
	private ITitleManager 					titleManagerService = (ITitleManager) ServiceLocator.getService("TitleManagerProxy", ITitleManager.class);
	private IAssetSpecificationManager 		specificationManager = (IAssetSpecificationManager) ServiceLocator.getService("AssetSpecificationManager", IAssetSpecificationManager.class);
	RulesServiceUtil util = new RulesServiceUtil();
	/**
	 * Stays null until setHttpSession is called; previewTitle hands it to the preview builder
	 * whatever its value.
	 */
	private HttpSession			httpSession;
	TreRuleSet rule;

	
	public UiRulesPreviewServiceImpl() {
		
	}

	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.rules.ui.client.IUiRulesPreviewService#previewRule(com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest, com.sysavio.cms.rules.ui.client.data.UIRuleSet)
	 */
	@Override
	public RulePreviewResponse previewRule(RulePreviewRequest request, UIRuleSet uiRuleSet) throws NeptuneException{
		// The permission check runs before any title is loaded or any rule is converted.
		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		RulePreviewResponse resp = new RulePreviewResponse();
		// Two separate get calls give a baseline and a working copy, and only the copy is passed
		// to runRule, so the comparison shows the rule's changes only if the two objects are
		// distinct.
		Title title1 = getTitle(request);
		Title title2 = null;
		
		title2 = getTitle(request);
		this.runRule(title2, request, uiRuleSet);
		// The baseline goes first and the rule-applied title second, and the builder, created for
		// the request's specification name, turns the report into diff data for the client.
		ITitleCompareReport report = this.titleCompareService.compareTitles(title1, title2);
		UITitleCompareDataBuilder builder = new UITitleCompareDataBuilder(request.specName);;
		
		resp.diffData = builder.build(report);
		return resp;
	}

	@Override
	public RulePreviewResponse previewRuleSpec(RulePreviewRequest request, boolean useHtml, UIRuleSet uiRuleSet) throws NeptuneException{
		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		Title title1 = getTitle(request);
		Title title2;
		RulePreviewResponse resp = new RulePreviewResponse();
		
		title2 = getTitle(request);
		// The rules run before either preview is rendered, so preview2URL shows the rule's result
		// while preview1URL shows the stored title.
		this.runRule(title2, request, uiRuleSet);
		UITitleCompareXmlData data = new UITitleCompareXmlData();
		// Both previews use the same specification and useHtml flag, so the two URLs differ only
		// in the rule's effect.
		data.preview1URL = this.previewTitle(title1, request.specName, useHtml);
		data.preview2URL = this.previewTitle(title2, request.specName, useHtml);
		resp.xmlData = data;
		
		return resp;
	}

	private void runRule(Title title, RulePreviewRequest request, UIRuleSet uiRuleSet) throws NeptuneException {
		// The UI rule set is converted again on every call, and testNormalization then applies it
		// to the given title for the request's site.
		TreRuleSet treRuleSet = this.util.convertUIRuleSetToTreRuleSetForRulePreview(uiRuleSet);
		this.ruleRunner.testNormalization(title, treRuleSet, request.siteId);
	}
	private Title getTitle(RulePreviewRequest request) {
		Title title = this.titleManagerService.get(request.titleId);
		return title;
	}

	private String previewTitle(Title title, String specificationName, boolean useHtml) throws NeptuneException {
		// A new builder is made per preview because the useHtml flag can change from one call to
		// the next.
		UITitlePreviewBuilder generator = new UITitlePreviewBuilder(this.httpSession, this.titleManagerService, useHtml);
		Specification spec = this.specificationManager.getSpecification(specificationName);
		return generator.generatePreview(title, spec);
	}
	
	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getRelativePath()
	 */
	@Override
	public String getRelativePath() {
		// Path the service is exposed under; the client must call this same path.
		return "service/rules/IUiRulesPreviewService";
	}

	/* (non-Javadoc)
	 * @see com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService#getServiceImplementation()
	 */
	@Override
	public Class<?> getServiceImplementation() {
		// Uses the runtime class, so a subclass reports itself as the implementation.
		return getClass();

	}

}

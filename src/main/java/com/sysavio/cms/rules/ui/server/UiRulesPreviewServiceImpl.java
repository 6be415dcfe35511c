/*
 * Previews what a rule set would do to a title by comparing the title before and after the rules
 * run. Each preview fetches the title twice by its id and runs the converted rule set's
 * normalization on the second fetch only, keeping the first as the baseline. previewRule diffs the
 * two titles into compare data. previewRuleSpec renders each title against a named specification
 * and returns two preview URLs. All collaborators are resolved once in the constructor. The HTTP
 * session must be set before previewRuleSpec, because every preview builder receives it.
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

/**
 * GWT service to provide the ability to preview a rule. A preview rule is applied to a given title
 * as if it was applied to a live/real title
 */
public class UiRulesPreviewServiceImpl implements IUiRulesPreviewService, NeptuneRemoteService {
	
	private IRuleExecutionHandler ruleRunner;
	private ITitleCompareService titleCompareService;
	private ITitleManager titleManagerService;
	private IAssetSpecificationManager specificationManager;
	/**
	 * Shared conversion helper, used here to turn the UI rule set into the stored form before it
	 * runs.
	 */
	RulesServiceUtil util = RulesServiceUtil.getInstance();
	/**
	 * Set only through setHttpSession and null until then. previewTitle passes it to each preview
	 * builder it creates.
	 */
	private HttpSession httpSession;
	
	TreRuleSet rule;
	
	/**
	 * Resolves all four collaborators by name: the rule runner through injection and the title,
	 * compare and specification services through ServiceLocator.
	 */
	public UiRulesPreviewServiceImpl() {
		ruleRunner = InjectionUtil.injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class) ;
		titleCompareService = ServiceLocator.getService("TitleCompareServiceProxy", ITitleCompareService.class);
		titleManagerService = ServiceLocator.getService("TitleManagerProxy", ITitleManager.class);
		specificationManager = ServiceLocator.getService("AssetSpecificationManager", IAssetSpecificationManager.class);
	}
	
	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	@Override
	public RulePreviewResponse previewRule(RulePreviewRequest request, UIRuleSet uiRuleSet
			) throws NeptuneException {
		NeptuneAuthorizationManager.isAuthorized(new String [] {"AssetManagement_View"});

		RulePreviewResponse resp = new RulePreviewResponse();
		
		// First fetch is the baseline that the rule never touches.
		Title t1 = getTitle(request);
		Title t2 = null;		
		// Separate second fetch, which runRule changes below.
		t2 = getTitle(request);
		runRule(t2, request, uiRuleSet);
		
		// Argument order matters: t1 is the before side and t2 the after side of the report.
		ITitleCompareReport report = titleCompareService.compareTitles(t1, t2);
		
		UITitleCompareDataBuilder builder = new UITitleCompareDataBuilder(request.specName);
		resp.diffData = builder.build(report);
		return resp;
	}

	@Override
	public RulePreviewResponse previewRuleSpec(RulePreviewRequest request, boolean useHtml,
			UIRuleSet uiRuleSet) throws NeptuneException {
		
		NeptuneAuthorizationManager.isAuthorized(new String [] {"AssetManagement_View"});
		
		Title t1 = getTitle(request);		
		Title t2 = getTitle(request);
		
		RulePreviewResponse resp = new RulePreviewResponse();
		
		// Runs after both fetches and before rendering, so preview1URL shows the baseline and
		// preview2URL shows the title after normalization.
		runRule(t2, request, uiRuleSet);
		
		UITitleCompareXmlData data = new UITitleCompareXmlData();
		data.preview1URL = previewTitle(t1, request.specName, useHtml);
		data.preview2URL = previewTitle(t2, request.specName, useHtml);
		resp.xmlData = data;
		
		return resp;
	}

	private void runRule(Title t2, RulePreviewRequest request, UIRuleSet uiRuleSet) throws NeptuneException{
		// The UI rule set is converted again on every call, so edits the UI has not saved can
		// still be previewed.
		TreRuleSet treRuleSet = util.convertUIRuleSetToTreRuleSetForRulePreview(uiRuleSet);
		// Normalization runs on t2 only and is scoped by the site id in the request.
		ruleRunner.testNormalization(t2, treRuleSet, request.siteId);

	}
	
	private Title getTitle(RulePreviewRequest request) {
		return titleManagerService.get(request.titleId);
	}
	
	private String previewTitle(Title t, String specName, boolean useHtml) throws NeptuneException {
		// A new builder is made per title so that each preview uses the current session and
		// useHtml flag. The specification is looked up by name on every call.
		UITitlePreviewBuilder generator = new UITitlePreviewBuilder(httpSession, titleManagerService, useHtml);
		Specification spec = specificationManager.getSpecification(specName);
		return generator.generatePreview(t, spec);
	}

	public String getRelativePath() {
		return "service/rules/IUiRulesPreviewService";
	}

	public Class<?> getServiceImplementation() {
		return this.getClass();
	}
}

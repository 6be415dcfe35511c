package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.title.model.NameValuePair;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareData;
import com.sysavio.cms.portal.content.client.title.model.compare.UITitleCompareXmlData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewInitData;
import com.sysavio.cms.portal.content.client.title.model.rules.RulePreviewRequest;
import com.sysavio.cms.portal.content.client.title.service.IRulesPreviewService;
import com.sysavio.cms.portal.content.server.ServiceLocator;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitleCompareDataBuilder;
import com.sysavio.cms.portal.content.server.title.modelbuilder.UITitlePreviewBuilder;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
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

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Service that allows normalization rules to be previewed
 *
 */
public class RulesPreviewService implements IRulesPreviewService, NeptuneRemoteService {

	private static final Logger logger = Logger.getLogger(RulesPreviewService.class);
		
	private ISiteManager siteManager;
	private IRuleManager ruleManager;
	private IRuleExecutionHandler ruleRunner;
	
	private ITitleCompareService titleCompareService;
	private ITitleManager titleManagerService;
	private IAssetSpecificationManager specificationManager;
	private HttpSession httpSession;
	
	/**
	 * Constructor, injects needed resources.
	 *
	 */
	public RulesPreviewService() {
		siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
		ruleManager = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class);
		ruleRunner = InjectionUtil.injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class);
		
		titleCompareService = ServiceLocator.getService("TitleCompareServiceProxy", ITitleCompareService.class);
		titleManagerService = ServiceLocator.getService("TitleManagerProxy", ITitleManager.class);
		specificationManager = ServiceLocator.getService("AssetSpecificationManager", IAssetSpecificationManager.class);
		
	}
	
	/**
	 * Sets the HTTP session.
	 */
	public void setHttpSession(HttpSession httpSession) {
		this.httpSession = httpSession;
	}

	public String getRelativePath() {
		return "service/content/title/IRulesPreviewService";
	}

	public Class<?> getServiceImplementation() {
		return ((Object) this).getClass();
	}
	
	/**
	 * Transactional method that retrieves the site names and IDs for the active distribution sites.
	 * @return List<NameValuePair> - A list of distribution site IDs and names.
	 */
	@Override
	@Transactional
	public List<NameValuePair> getSites() throws NeptuneException {
		
		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		List<NameValuePair> sites = new ArrayList<NameValuePair>();
		
		try {
				List<DistributionSite> siteObjects = siteManager.getAllDistributionSites();
				for (DistributionSite site : siteObjects) {
					sites.add(new NameValuePair(site.getName(),site.getId().toString()));
				}
		} catch (Exception e) {
			logger.error("Could not get active distribution sites from the server.", e);
    		throw new NeptuneException("Could not get active distribution sites from the server. " + e);
		}
		return sites;
	}
	
	/**
	 * Transactional method that retrieves the rules associated with a specific site ID.
	 * @param siteId - Integer - the distribution site ID to retrieve rules for 
	 * @return - List<NameValuePair> - the rules associated with a specific site ID.
	 * @throws NeptuneException
	 */
	@Override
	@Transactional
	public List<NameValuePair> getRulesBySiteId(Integer siteId) throws NeptuneException {
		
		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		List<NameValuePair> rules = new ArrayList<NameValuePair>();
		
		try {
				List<TreRuleSet> ruleObjects = ruleManager.getRuleSetBySitePackage(siteId, "NORMALIZATION");
				for (TreRuleSet rule : ruleObjects) {
					rules.add(new NameValuePair(rule.getRuleName(),rule.getRuleSetId().toString()));
				}
		} catch (Exception e) {
			logger.error("Could not get global rules from the server.", e);
    		throw new NeptuneException("Could not get global rules from the server. " + e);
		}
		return rules;
	}
	

	/**
	 * Transactional method that retrieves the global rules.
	 * @return - List<NameValuePair> - the global rules
	 */
	@Override
	@Transactional
	public List<NameValuePair> getGlobalRules() throws NeptuneException {
		
		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		// call the service to get the rules we are looking for
		List<NameValuePair> rules = new ArrayList<NameValuePair>();
		
		try {
				List<TreRuleSet> ruleObjects = ruleManager.getGlobalRuleSetsByPackage("NORMALIZATION");
				for (TreRuleSet rule : ruleObjects) {
					rules.add(new NameValuePair(rule.getRuleName(),rule.getRuleSetId().toString()));
				}
		} catch (Exception e) {
			logger.error("Could not get global rules from the server.", e);
    		throw new NeptuneException("Could not get global rules from the server. " + e);
		}
		return rules;
	}
	
	/**
	 * Transactional method that returns initial data about a title.
	 * @param titleId - long - the Id of the title
	 * @return - RulePreviewInitData - the initial data of the title.
	 */
	@Override
	@Transactional
	public RulePreviewInitData getInitData(long titleId) throws NeptuneException {
		
		Title title = titleManagerService.get(Long.valueOf(titleId));
		RulePreviewInitData initData = new RulePreviewInitData();
		
		// if the title does not have an original ID, then it is a parent title
		if (title.getOriginalId() == null) {
			initData.isSiteTitle = false;
			initData.sites = getSites();
			initData.rules = getGlobalRules();
		} else {
			// else the title is a site title
			initData.isSiteTitle = true;
			initData.siteId = siteManager.getDistributionSiteId(titleId);
			initData.rules = getRulesBySiteId(initData.siteId);
		}

		return initData;
	}
	
	/**
	 * Method to preview the title based on a given rule, site, spec and Title ID.
	 * @param request - Rule Preview Request - data necessary to perform the preview 
	 * @return - UITitleCompareData - Data to render the compared titles.
	 */
	@Override
	public UITitleCompareData previewRule(RulePreviewRequest request) throws NeptuneException {

		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		Title title1 = getTitle(request);
		Title title2 = getTitle(request);

		// perform the normalization and give the title to normalize
		if (request.siteId == null) {
			// site not given, using parent title
			ruleRunner.testNormalization(title2, request.ruleSetId);
		} else if (request.ruleSetId == null) {
			// rule not given, handle the normalization for the site only
			ruleRunner.testNormalizationTargeting(title2, request.siteId);
		} else {
			// site and rule given, normalize the title with that rule for the site
			ruleRunner.testNormalization(title2, request.ruleSetId, request.siteId);
		}
		
		ITitleCompareReport actualReport = titleCompareService.compareTitles(title1, title2);
		
		// build the UITitleCompareData
		UITitleCompareDataBuilder buildCompareReport = new UITitleCompareDataBuilder(request.specName);	
		return buildCompareReport.build(actualReport);
	}
	
	/**
	 * Preview a rule using pre-defined specifications.
	 * @param request - Rule Preview Request - data used to conduct the preview
	 * @return - UITitleCompareXmlData - preview URLs of the original and the normalized title
	 */
	@Override
	public UITitleCompareXmlData previewRuleSpec(RulePreviewRequest request) throws NeptuneException {

		NeptuneAuthorizationManager.isAuthorized(new String[]{"AssetManagement_View"});
		Title title1 = getTitle(request);
		Title title2 = getTitle(request);
		
		// perform the normalization and give the title to normalize
		if (request.siteId == null) {
			// site not given, using parent title
			ruleRunner.testNormalization(title2, request.ruleSetId);
		} else if (request.ruleSetId == null) {
			// rule not given, handle the normalization for the site only
			ruleRunner.testNormalizationTargeting(title2, request.siteId);
		} else {
			// site and rule given, normalize the title with that rule for the site
			ruleRunner.testNormalization(title2, request.ruleSetId, request.siteId);
		}
		
		UITitleCompareXmlData preview = new UITitleCompareXmlData();
		preview.preview1URL = previewTitle(title1, request.specName);
		preview.preview2URL = previewTitle(title2, request.specName);
		
		return preview;		
	}

	private Title getTitle(RulePreviewRequest request) {
		return titleManagerService.get(request.titleId);
	}

	private String previewTitle(Title title, String specificationName) throws NeptuneException {
        UITitlePreviewBuilder generator = new UITitlePreviewBuilder(httpSession,titleManagerService);
        Specification spec = specificationManager.getSpecification(specificationName);
        
        return generator.generatePreview(title, spec);
	}
	
	
}

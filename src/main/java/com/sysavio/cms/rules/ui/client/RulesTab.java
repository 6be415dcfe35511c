/*
 * Acts as the root widget for one package's rules tab: it turns a navigation anchor into a listing
 * of rule sets, an existing rule set (current or a given revision) loaded over RPC, or a blank
 * rule set for creation, and puts the result into one shared container. populateTab is the entry
 * point, reached through the anchor change listener and refreshTab. It checks component errors,
 * cache readiness, the normalization self-partner check and view permission before it parses the
 * anchor. Asynchronous loads center a busy indicator that their callbacks hide, and results
 * replace the container's single widget through setContents or setPanelInError.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanelFactory;
import com.sysavio.cms.rules.ui.client.common.rulelisting.RulesListingPanelBase;
import com.sysavio.cms.rules.ui.client.common.rulelisting.RulesRowsMoveableTablePanel;
import com.sysavio.cms.rules.ui.client.common.rulelisting.RulesTablePanel;
import com.sysavio.cms.rules.ui.client.common.site.SiteType;
import com.sysavio.cms.rules.ui.client.common.site.UISite;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIRuleSet;
import com.sysavio.cms.rules.ui.client.error.RuleSetDoesntExist;
import com.sysavio.neptune.widgettoolkit.client.application.WidgetFactory;
import com.sysavio.neptune.widgettoolkit.client.menu.WidgetMenuItem;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.util.StringUtils;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tab implementation that is the root container for the
 * package specific rules panel.
 */
public class RulesTab implements WidgetFactory, IRulesTab {

	private I18nRulesConstants myConstants = new I18nRulesConstants();

	private Packages pkg;

	private SearchCriteria searchCriteria;

	private SimpleContainer panel = new SimpleContainer();

	private BusyIndicator busyIndicator = new BusyIndicator();

	private UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);

	private UiRulesSiteFetcherAsync siteFetcher = GWT.create(UiRulesSiteFetcher.class);

	private UiRuleSetRevisionServiceAsync revisionService = GWT.create(UiRuleSetRevisionService.class);

	/**
	 * The search criteria are seeded with the package's toString value upper-cased.
	 */
	public RulesTab(Packages pkg) {
		this.pkg = pkg;
		searchCriteria = new SearchCriteria();
		searchCriteria.setPackageName(pkg.toString().toUpperCase());
		panel.setStylePrimaryName("rules-RulesTab");
	}

	/**
	 * Clears whatever an earlier visit left in the shared container and returns the same instance
	 * each time; content arrives later through populateTab.
	 */
	public Widget getInstance() {
		panel.clear();
		return panel;
	}

	public void populateTab(String anchor) {
		RulesComponent component = RulesComponent.getInstance();
		NeptuneSecurity security  = component.getSecurity();
		component.setCurrentPackage(pkg);

		// The order of checks matters: component errors come first, then an unloaded cache
		// triggers loadCache with the anchor instead of rendering, then for normalization an
		// unchecked user is verified, and only after that is view permission tested; a null from
		// isUserChecked does not trigger the check.
		if (component.hasErrors())
			this.setPanelInError();
		else if (!component.isReady())
			component.loadCache(anchor);
		else if (Boolean.FALSE.equals(component.isUserChecked()) && (pkg.equals(Packages.NORMALIZATION))){
			component.checkUserAssociatedWithSelfPartner(anchor, this);
		}
		else if (!security.isUserInRole(Permissions.VIEW))
			this.setPanelInError(myConstants.noPermissions());
		else {
			// Splits the anchor at '?', e.g. "Create?siteid=5" gives mainAnchor "Create" and
			// params {siteid=5}, while "?id=12" gives an empty main part and {id=12}.
			String[] anchorParts = anchor.split("\\?");
			String mainAnchor = "";
			Map<String,String> anchorParams = new HashMap<String,String>();
			if (anchorParts.length > 0)
				mainAnchor = anchorParts[0];
			if (anchorParts.length > 1)
				anchorParams = this.getParams(anchorParts[1]);
			// Only a wholly empty anchor shows the listing; a pending rollback message wins over a
			// save-and-apply-all message, and both are cleared after display so each shows once.
			if (anchor.isEmpty()){
				RulesListingPanelBase<?> rulesListingPanel;
				if (RulesListingPanelBase.isOrderable(pkg)) {
					rulesListingPanel =	new RulesRowsMoveableTablePanel (pkg);
				} else {
					rulesListingPanel =	new RulesTablePanel(pkg);
				}
				String rollbackSuccessfulMsg = component.getRollbackSuccessfulMsg();
				String saveAndApplyAllMsg = component.getSaveAndApplyAllMsg();
				if(!StringUtils.isEmpty(rollbackSuccessfulMsg)){
					rulesListingPanel.setInfoMessage(rollbackSuccessfulMsg);
				}else if(!StringUtils.isEmpty(saveAndApplyAllMsg)){
					rulesListingPanel.setInfoMessage(saveAndApplyAllMsg);
				}
				this.setContents(rulesListingPanel);
				component.clearRollbackSuccessfulMsg();
				component.clearSaveAndApplyAllMsg();
			} else if (mainAnchor.isEmpty() && anchorParams.containsKey("id"))
				setExistingRuleSetContent(anchorParams);
			else if (mainAnchor.equalsIgnoreCase("Create".toUpperCase())) {
				if (hasRightToSetNewRuleSetContent(component, security))
					setNewRuleSetContent(anchorParams);
				else
					this.setPanelInError(myConstants.noPermissions());
			}else
				this.setPanelInError();
		}

	}

	/**
	 * Creation needs the CREATE role; for normalization it also needs the self-partner flag held
	 * by the component.
	 */
	private boolean hasRightToSetNewRuleSetContent(RulesComponent component, NeptuneSecurity security){
		if (!security.isUserInRole(Permissions.CREATE))
			return false;
		if (pkg.equals(Packages.NORMALIZATION))
			return component.getIsSelfUserPartner();
		else
			return true;
	}

	/**
	 * A non-numeric id shows the invalid-id message; the busy indicator is centered only after a
	 * successful parse, so that path needs no hide. Both fetch paths share one callback.
	 */
	private void setExistingRuleSetContent(Map<String,String> anchorParams) {
		String idStr = anchorParams.get("id");
		try {
			int id = Integer.parseInt(idStr);
			this.busyIndicator.center();
			if(anchorParams.containsKey("revision")) {
				String revisionStr = anchorParams.get("revision");
				getHistoryRuleSet(id, revisionStr);
			} else {
				rulesService.getRuleSet(id, this.getRulesFetchCallback());
			}

		}
		catch (NumberFormatException e) {
			this.setPanelInError(myConstants.invalidRuleSetId());
		}
	}

	private void getHistoryRuleSet(int id, String revisionStr) {
		try {
			int revision = Integer.parseInt(revisionStr);
			revisionService.getRuleSetByRevision(id, revision, this.getRulesFetchCallback());
		}		catch (NumberFormatException e) {
			// The indicator was already centered by the caller, so it is hidden before the error
			// is shown.
			this.busyIndicator.hide();
			this.setPanelInError(myConstants.invalidRuleSetVision());
		}
	}

	/**
	 * With a siteid parameter the sites load asynchronously and that site is preselected;
	 * otherwise an empty rule set tagged with this package is shown at once.
	 */
	private void setNewRuleSetContent(Map<String,String> anchorParams) {
		if (anchorParams.containsKey("siteid"))
			handleDefaultSite(anchorParams.get("siteid"));
		else {
			RulePanel rulePanel = RulePanelFactory.create(pkg);
			UIRuleSet uiRuleSet = new UIRuleSet();
			uiRuleSet.setPackageId(pkg);
			rulePanel.setRule(uiRuleSet);
			this.setContents(rulePanel);
		}
	}

	private void handleDefaultSite(String siteIdStr) {
		try {
			final int siteId = Integer.parseInt(siteIdStr);
			this.busyIndicator.center();
			siteFetcher.getSites(new NeptuneAsyncCallback<List<UISite>> () {

				public void onNeptuneFailure(Throwable caught) {
					String msg = "Error loading sites from server.";
					// The error goes to the component's current tab, so it lands on whichever tab
					// is active when the response arrives.
					RulesComponent.getInstance().getCurrentTab().setPanelInError(msg);
					busyIndicator.hide();
				}

				@Override
				public void onNeptuneSuccess(List<UISite> result) {
					busyIndicator.hide();
					selectSite(siteId, result);
					RulePanel rulePanel = RulePanelFactory.create(pkg);
					rulePanel.setRule(new UIRuleSet(result, false));
					setContents(rulePanel);
				}

			});
		}
		catch (NumberFormatException e) {
			this.setPanelInError("Invalid siteId.");
		}
	}

	/**
	 * Depth-first search: marks the first site whose id matches and stops, and searches a
	 * non-matching site's children before its siblings; it returns false and changes nothing when
	 * no site matches. Each children list is iterated, so it must not be null.
	 */
	private boolean selectSite(int siteId, List<UISite> sites) {
		for (UISite site: sites)
			if (site.getId() == siteId) {
				site.setSelected(true);
				return true;
			}
		else
			if (selectSite(siteId, site.getChildren()))
				return true;
		return false;
	}

	/**
	 * Parses "a=1&B=2" into {a=1, b=2}: keys are lower-cased, and pairs without exactly one '='
	 * such as "flag" or "x=1=2" are dropped. A repeated key keeps its last value.
	 */
	private Map<String,String> getParams(String query) {
		Map<String,String> result = new HashMap<String,String>();
		String[] params = query.split("&");
		for (String param: params) {
			String[] paramParts = param.split("=");
			if (paramParts.length == 2)
				result.put(paramParts[0].toLowerCase(), paramParts[1]);
		}
		return result;
	}

	private AsyncCallback<UIRuleSet> getRulesFetchCallback() {
		return new NeptuneAsyncCallback<UIRuleSet>() {
			public void onNeptuneFailure(Throwable caught) {
				setPanelOnNeptuneFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(UIRuleSet ruleSet) {
				// A rule set from another package makes the component redirect the anchor; the
				// panel is still built for the rule set's own package.
				if (!ruleSet.getPackageId().equals(pkg))
					RulesComponent.getInstance().setViewExistingAnchor(ruleSet.getPackageId(), ruleSet.getId());
				// Site pruning runs before setRule so the panel only ever receives the pruned site
				// list.
				resetSitesForRevisionRuleset(ruleSet);
				RulePanel rulePanel = RulePanelFactory.create(ruleSet.getPackageId());
				rulePanel.setRule(ruleSet);
				setContents(rulePanel);
				busyIndicator.hide();
			}
		};
	}

	/**
	 * For a revised ruleset, keeps only the selected sites, looking into
	 * the children of logical sites that are not selected themselves.
	 * @param ruleSet
	 */
	private void resetSitesForRevisionRuleset(UIRuleSet ruleSet){
		// Revision zero and null or empty site lists are left unchanged.
		if (ruleSet.getRevision() > 0){
			List<UISite> selectedSites = new ArrayList<UISite>();
			List<UISite> sites = ruleSet.getSites();
			if (null != sites && !sites.isEmpty()){
				resetSitesForRevisionRuleset(selectedSites, sites);
				ruleSet.setSites(selectedSites);
			}
		}
	}

	private void resetSitesForRevisionRuleset(List<UISite> selectedSites, List<UISite> sites){
		// Example: an unselected logical site L with a selected child A, plus an unselected
		// non-logical site D with a selected child B, yields [A], because only logical sites are
		// descended into. A selected site is added whole without inspecting its children.
		for (UISite uiSite: sites){
			if (uiSite.isSelected()){
				selectedSites.add(uiSite);
			}else{
				if (SiteType.LOGICAL.equals(uiSite.getSiteType()))
					resetSitesForRevisionRuleset(selectedSites, uiSite.getChildren());
			}
		}
	}

	/**
	 * RuleSetDoesntExist maps to the invalid-id message; any other failure gives the generic
	 * loading error.
	 */
	private void setPanelOnNeptuneFailure(Throwable caught) {
		busyIndicator.hide();
		String msg;
		if (caught instanceof RuleSetDoesntExist)
			msg = myConstants.invalidRuleSetId();
		else
			msg = myConstants.errLoadingRuleSet();

		this.setPanelInError(msg);
	}

	private void setContents(Widget widget) {
		this.panel.setWidget(widget);
	}

	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener() {
		return new WidgetMenuItem.AnchorChangeListener() {

			public void anchorChanged(String anchor) {
				populateTab(anchor);
			}

		};
	}

	/**
	 * Clears the container whatever widget is passed.
	 */
	public void release(Widget widget) {
		this.panel.clear();
	}

	/**
	 * Leaves the busy indicator alone, so asynchronous callers hide it themselves.
	 */
	public void setPanelInError(String msg) {
		VerticalContainer box = new VerticalContainer();
		LabelWidget label = new LabelWidget(msg);
		label.addStyleName("red-txt");
		box.add(label);
		this.setContents(box);
	}

	public void setPanelInError() {
		this.setPanelInError(myConstants.errLoadingRulesComp());
	}

	public Packages getPkg() {
		return pkg;
	}

	/**
	 * searchCriteria keeps the package name set in the constructor.
	 */
	public void setPkg(Packages pkg) {
		this.pkg = pkg;
	}

	public SearchCriteria getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(SearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}

	/* (non-Javadoc)
	 * @see com.sysavio.cms.rules.ui.client.IRulesTab#refreshTab(java.lang.String)
	 */
	@Override
	public void refreshTab(String anchor) {
		// A refresh re-runs every readiness and permission check in populateTab.
		this.populateTab(anchor);
	}
}

/*
 * Builds and switches the content of one rules tab according to the URL anchor. The tab hands out
 * a single container from getInstance, and the anchor listener calls populateTab whenever the
 * anchor changes. populateTab first checks the shared RulesComponent state (errors, cache ready,
 * user check) and then permissions. It then parses the anchor into a main part and query
 * parameters and shows one of four things: the rule listing, an existing rule set fetched over RPC
 * (current or a given revision), a new rule set panel (with or without a preselected site), or an
 * error label. RPC callbacks replace the container's widget and hide the shared busy indicator.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.common.RulePanel;
import com.sysavio.cms.rules.ui.client.common.RulePanelFactory;
import com.sysavio.cms.rules.ui.client.common.rulelisting.RulesListingPanel;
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
 * Each instance is bound to one package, and the package determines the rule panel type and the
 * search package name.
 */
public class RulesTab implements WidgetFactory, IRulesTab
{
	private I18nRulesConstants myConstants = new I18nRulesConstants();
	private Packages pkg;
	private SearchCriteria searchCriteria;
	
	private SimpleContainer panel = new SimpleContainer();
	private BusyIndicator busyIndicator = new BusyIndicator();
	
	/**
	 * GWT.create returns the generated client proxies for the three RPC services. Calls on them
	 * are asynchronous and report back through callbacks.
	 */
	private UiRulesServiceAsync rulesService = GWT.create(UiRulesService.class);
	private UiRulesSiteFetcherAsync siteFetcher = GWT.create(UiRulesSiteFetcher.class);
	private UiRuleSetRevisionServiceAsync revisionService = GWT.create(UiRuleSetRevisionService.class);
	
	public RulesTab(Packages pkg)
	{
		this.pkg = pkg;
		searchCriteria = new SearchCriteria();
		// The search criteria carry the package name upper-cased from the enum's toString.
		searchCriteria.setPackageName(pkg.toString().toUpperCase());
		panel.setStylePrimaryName("rules-RulesTab");
	}
	
	@Override
	public Widget getInstance()
	{
		// Clearing here means each new fetch of the widget starts empty until populateTab sets its
		// content.
		panel.clear();
		return panel;
	}

	/**
	 * The checks run in a fixed order. A component error always wins. An unready cache triggers
	 * loadCache with the same anchor, and for NORMALIZATION an unchecked user triggers the
	 * self-partner check. None of these branches renders rule content. Only after all of them pass
	 * are the VIEW role and the anchor evaluated.
	 */
	public void populateTab(String anchor)
	{
		RulesComponent component = RulesComponent.getInstance();
		NeptuneSecurity security = component.getSecurity();
		component.setCurrentPackage(pkg);
		
		if (component.hasErrors())
		{
			setPanelInError();
		}
		else if (!component.isReady())
		{
			component.loadCache(anchor);
		}
		else if (!component.isUserChecked() && pkg.equals(Packages.NORMALIZATION))
		{
			component.checkUserAssociatedWithSelfPartner(anchor, this);
		}
		else
		{
			if (!security.isUserInRole(Permissions.VIEW))
			{
				setPanelInError(myConstants.noPermissions());
				return;
			}
			
			// figure out what kind of anchor we're dealing with
			
			String[] anchorParts = anchor.split("\\?");
			String mainAnchor = "";
			Map<String, String> anchorParams = new HashMap<>();
			if (anchorParts.length > 0) mainAnchor = anchorParts[0];
			if (anchorParts.length > 1) anchorParams = getParams(anchorParts[1]);

			if (anchor.isEmpty())
			{
				RulesListingPanel rulesListingPanel = new RulesListingPanel(pkg);
				
				String rollbackSuccessfulMsg = RulesComponent.getInstance().getRollbackSuccessfulMsg();
				// The rollback message is shown once and then cleared after the listing is
				// installed, so a later visit does not show it again.
				if(!StringUtils.isEmpty(rollbackSuccessfulMsg))
				{
					rulesListingPanel.setInfoMessage(rollbackSuccessfulMsg);
				}
				
				setContents(rulesListingPanel);
				RulesComponent.getInstance().clearRollbackSuccessfulMsg();
			}
			else if (mainAnchor.isEmpty() && anchorParams.containsKey("id"))
			{
				setExistingRuleSetContent(anchorParams);
			}
			else if (mainAnchor.equalsIgnoreCase("Create".toUpperCase()))
			{
				// Creating a rule needs the CREATE role. NORMALIZATION additionally requires the
				// user to be a self partner.
				if (!security.isUserInRole(Permissions.CREATE)
						|| (pkg.equals(Packages.NORMALIZATION)
						&& !component.getIsSelfUserPartner()))
				{
					setPanelInError(myConstants.noPermissions());
					return;
				}
				setNewRuleSetContent(anchorParams);
			}
			else
			{
				setPanelInError();
			}
		}
	}
	
	private void setExistingRuleSetContent(Map<String, String> anchorParams)
	{
		String idStr = anchorParams.get("id");
		try
		{
			// The id is parsed before the busy indicator is centered, so a bad id shows the error
			// without the indicator ever appearing.
			int id = Integer.parseInt(idStr);
			busyIndicator.center();
			
			if (anchorParams.containsKey("revision"))
			{
				String revisionStr = anchorParams.get("revision");
				getHistoryRuleSet(id, revisionStr);
			}
			else
			{
				rulesService.getRuleSet(id, getRulesFetchCallback());
			}
		}
		catch (NumberFormatException e)
		{
			setPanelInError(myConstants.invalidRuleSetId());
		}
	}
	
	/**
	 * The busy indicator is already visible when this runs, so a bad revision must hide it before
	 * showing the error.
	 */
	private void getHistoryRuleSet(int id,String revisionStr)
	{
		try
		{
			int revision = Integer.parseInt(revisionStr);
			revisionService.getRuleSetByRevision(id, revision, getRulesFetchCallback());
		}
		catch (NumberFormatException e)
		{
			busyIndicator.hide();
			setPanelInError(myConstants.invalidRuleSetVision());
		}
	}
	
	private void setNewRuleSetContent(Map<String, String> anchorParams)
	{
		if (anchorParams.containsKey("siteid"))
		{
			handleDefaultSite(anchorParams.get("siteid"));
		}
		else
		{
			// Without siteid, the panel gets an empty UIRuleSet tagged with this tab's package.
			RulePanel rulePanel = RulePanelFactory.create(pkg);
			UIRuleSet uiRuleSet = new UIRuleSet();
			
			uiRuleSet.setPackageId(pkg);
			rulePanel.setRule(uiRuleSet);
			setContents(rulePanel);
		}
	}

	/**
	 * Loads sites from the server and selects the site which corresponds to given id.
	 * Parent sites are not selected.
	 */
	private void handleDefaultSite(String siteIdStr)
	{
		try
		{
			final int siteId = Integer.parseInt(siteIdStr);
			busyIndicator.center();
			siteFetcher.getSites(new NeptuneAsyncCallback<List<UISite>>()
			{
				@Override
				public void onNeptuneFailure(Throwable caught)
				{
					// The failure message is reported through the component's current tab rather
					// than directly through this instance.
					String msg = "Error loading sites from server.";
					RulesComponent.getInstance().getCurrentTab().setPanelInError(msg);
					busyIndicator.hide();
				}

				@Override
				public void onNeptuneSuccess(List<UISite> result)
				{
					busyIndicator.hide();
					// The site is marked selected in the fetched list before that list is passed
					// to the new UIRuleSet, so the panel opens with it ticked.
					selectSite(siteId, result);

					RulePanel rulePanel = RulePanelFactory.create(pkg);
					rulePanel.setRule(new UIRuleSet(result, false));
					setContents(rulePanel);
				}
			});

		}
		catch (NumberFormatException e)
		{
			setPanelInError("Invalid siteId.");
		}
	}

	/**
	 * Sets the site with given id as selected, searching the child sites recursively.
	 * @return <code>true</code> if site was found in the given list
	 */
	private boolean selectSite(int siteId, List<UISite> sites)
	{
		for (UISite site : sites)
		{
			if (site.getId() == siteId)
			{
				site.setSelected(true);
				return true;
			}
			else
			{
				if (selectSite(siteId, site.getChildren()))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keys are lower-cased and values are kept as given. A pair that does not split into exactly
	 * two parts is dropped, as with "id", "id=" or "a=b=c". A repeated key keeps its last value.
	 */
	private Map<String, String> getParams(String query)
	{
		Map<String, String> result = new HashMap<>();
		String[] params = query.split("&");
		for (String param : params)
		{
			String[] paramParts = param.split("=");
			if (paramParts.length == 2) result.put(paramParts[0].toLowerCase(), paramParts[1]);
		}
		return result;
	}
	
	private AsyncCallback<UIRuleSet> getRulesFetchCallback()
	{
		return new NeptuneAsyncCallback<UIRuleSet>()
		{
			@Override
			public void onNeptuneFailure(Throwable caught)
			{
				setPanelOnNeptuneFailure(caught);
			}
			
			@Override
			public void onNeptuneSuccess(UIRuleSet ruleSet)
			{
				// When the fetched set belongs to another package, the anchor is rewritten to
				// match, and the panel is built from the rule set's own package rather than this
				// tab's.
				if (!ruleSet.getPackageId().equals(pkg))
				{
					// set the anchor so it matches package.
					RulesComponent.getInstance().setViewExistingAnchor(ruleSet.getPackageId(), ruleSet.getId());
				}
				resetSitesForRevisionRuleset(ruleSet);
				RulePanel rulePanel = RulePanelFactory.create(ruleSet.getPackageId());
				rulePanel.setRule(ruleSet);
				setContents(rulePanel);
				busyIndicator.hide();
			}
		};
	}
	
	/*
	 * record of ruleset revision need to track all selected sites
	 * in terms of display,there're only top level of parent site should be displayed if its children sites are all selected
	 * revision of ruleset should follow this rule.
	 */
	private void resetSitesForRevisionRuleset(UIRuleSet ruleSet)
	{
		if(ruleSet.getRevision() > 0)
		{
			List<UISite> selectedSites = new ArrayList<UISite>();
			List<UISite> sites = ruleSet.getSites();
			if (sites != null && !sites.isEmpty())
			{
				resetSitesForRevisionRuleset(selectedSites, sites);
				ruleSet.setSites(selectedSites);
			}
		}
	}

	private void resetSitesForRevisionRuleset(List<UISite> selectedSites, List<UISite> sites)
	{
		for (UISite uiSite : sites)
		{
			if (uiSite.isSelected())
			{
				selectedSites.add(uiSite);
			}
			else if (SiteType.LOGICAL.equals(uiSite.getSiteType()))
			{
				resetSitesForRevisionRuleset(selectedSites, uiSite.getChildren());
			}
		}
	}
	
	private void setPanelOnNeptuneFailure(Throwable caught)
	{
		busyIndicator.hide();
		String msg;
		// A missing rule set is reported as an invalid id, and any other failure as a generic
		// loading error.
		if (caught instanceof RuleSetDoesntExist)
		{
			msg = myConstants.invalidRuleSetId();
		}
		else
		{
			msg = myConstants.errLoadingRuleSet();
		}
		setPanelInError(msg);
	}
	
	private void setContents(Widget widget)
	{
		panel.setWidget(widget);
	}

	@Override
	public WidgetMenuItem.AnchorChangeListener getAnchorChangeListener()
	{
		return new WidgetMenuItem.AnchorChangeListener()
		{
			@Override
			public void anchorChanged(String anchor)
			{
				populateTab(anchor);
			}
		};
	}

	@Override
	public void release(Widget widget)
	{
		panel.clear();
	}
	
	/**
	 * Replaces the tab content with a single red label. It is public so the site callback can
	 * report errors through the component's current tab.
	 */
	public void setPanelInError(String msg)
	{
		VerticalContainer box = new VerticalContainer();
		LabelWidget label = new LabelWidget(msg);
		label.addStyleName("red-txt");
		box.add(label);
		setContents(box);
	}
	
	public void setPanelInError()
	{
		setPanelInError(myConstants.errLoadingRulesComp());
	}

	/**
	 * @return the pkg
	 */
	public Packages getPkg()
	{
		return pkg;
	}

	/**
	 * @param pkg the pkg to set
	 */
	public void setPkg(Packages pkg)
	{
		this.pkg = pkg;
	}

	/**
	 * @return the searchCriteria
	 */
	public SearchCriteria getSearchCriteria()
	{
		return searchCriteria;
	}

	/**
	 * @param searchCriteria the searchCriteria to set
	 */
	public void setSearchCriteria(SearchCriteria searchCriteria)
	{
		this.searchCriteria = searchCriteria;
	}

	/**
	 * Refreshing reruns the same state checks and anchor dispatch as an anchor change.
	 */
	@Override
	public void refreshTab(String anchor)
	{
		populateTab(anchor);
	}
	
}

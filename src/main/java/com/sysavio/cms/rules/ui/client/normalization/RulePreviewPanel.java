/*
 * Shows a preview of the titles that the rule set's current filter matches, switched by a list box
 * with None, Master and Site entries. Choosing Master or Site builds a RulePreviewTitleListPanel
 * from the parent view's title filter, in episode or site mode, and caches it. checkNeedToRefresh
 * reuses a cached list only when the filter is unchanged (and, for Site, the selected sites too),
 * no warning is shown, the user holds the view role and validation passes. refresh first relabels
 * and enables or disables the Master and Site entries from the parent's site selector, then
 * redraws the list for the current selection. The columns come from a static list that setColumns
 * must fill.
 */
package com.sysavio.cms.rules.ui.client.normalization;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.OptionElement;
import com.google.gwt.dom.client.SelectElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.shared.HasHandlers;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultColumnProvider;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.rules.ui.client.RulesConstants;
import com.sysavio.cms.rules.ui.client.RulesMessages;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.List;

/** This class contains all the UI elements required to nest a panel to preview
 * the match result of show the rule should match
 * 
 *
 */
public class RulePreviewPanel extends VerticalPanel implements HasHandlers {

	// Style name of the main preview panel
	private static final String PREVIEW_STYLE_NAME = "norm-rule-preview";
	
	/**
	 * Parent rule-set view that supplies the title filter, the validation and the site selector
	 * settings.
	 */
	private NormalizationRuleSetPanel view;
	
	// This panel nests all the components within the preview Container
	private VerticalContainer mainPanel;
	
	// Holds the currently shown title list
	private SimpleContainer titleListContainer;
	
	protected RulesConstants ruleConstants = (RulesConstants) GWT.create(RulesConstants.class);
	protected RulesMessages ruleMessages = (RulesMessages) GWT.create(RulesMessages.class);
	
	// View option list box and options
	private ListBoxWidget<String> viewOption = new ListBoxWidget<String>();
	
	/**
	 * Cached preview lists, one per mode, replaced only when checkNeedToRefresh asks for it.
	 */
	private RulePreviewTitleListPanel masterTitleList;
	private RulePreviewTitleListPanel siteTitleList;
	
	/**
	 * Values held by the list box entries. Disable replaces Master or Site when that mode cannot
	 * be run, so the selection then matches neither and shows nothing.
	 */
	private static final String MASTER_OPTION = "Master";
	private static final String SITE_OPTION = "Site";
	private static final String NONE_OPTION = "None";
	private static final String DISABLE_OPTION = "Disable";
	/**
	 * Shared by all instances and null until setColumns runs; searchColumnLoaded reports whether
	 * it has run.
	 */
	protected static List<UiColumn> displayColumns;
	public Boolean canViewTitle;
	
	public RulePreviewPanel(NormalizationRuleSetPanel view) {
		this.view=view;
		buildUI();
	}
	
	public static void setColumns(SearchResultColumnProvider.SearchColumns cols) {
		displayColumns = cols.getDisplayColumns();
	}
	
	public static boolean searchColumnLoaded() {
		if (displayColumns != null) return true;
		else return false;
	}
	
	public void buildUI() {
		NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
		// Read once when the UI is built; checkNeedToRefresh uses this stored value.
		canViewTitle = security.isUserInRole("AssetManagement_View");
		// Create the Main Panel Container
		mainPanel = new VerticalContainer();
		
		// Create the List Container Panel
		titleListContainer = new SimpleContainer();
		
		// Build View Option List box
		viewOption.clear();
		// Entry order fixes the positions that updateViewOption and disableViewOption rely on: 0
		// None, 1 Master, 2 Site.
		viewOption.addItem(ruleConstants.notifySelectViewOption(), NONE_OPTION);
		viewOption.addItem(ruleConstants.matchingMasterLabel(), MASTER_OPTION);
		viewOption.addItem(ruleConstants.matchingSiteLabel(), SITE_OPTION);
		viewOption.addChangeHandler(new ChangeHandler() {
			public void onChange(ChangeEvent event) {
				getViewOptionChangedHandle();
			}
		});
		
		// Starts on None, so no title list is built until the user picks a mode.
		viewOption.setSelectedIndex(0);
		
		// Add View Option listbox & Title list container to highest level preview container
		mainPanel.add(viewOption);
		mainPanel.add(titleListContainer);
		mainPanel.setStyleName(PREVIEW_STYLE_NAME);
		add(mainPanel);
	}
	
	public NormalizationRuleSetPanel getParentView() {
		return view;
	}
	
	public void getViewOptionChangedHandle() {
		// Compares the entry value, not its label, so a Disable entry falls through to the empty
		// branch.
		if (viewOption.getSelectedItem().equals(MASTER_OPTION)) {
			// Change title list
			if (checkNeedToRefresh(masterTitleList)) masterTitleList = new RulePreviewTitleListPanel(this,
					getParentView().getTitleFilter(), displayColumns, UiCriteriaMode.EPISODE);
			titleListContainer.setWidget(masterTitleList);
		} else if (viewOption.getSelectedItem().equals(SITE_OPTION)) {
			// Change title list
			if (checkNeedToRefresh(siteTitleList)) siteTitleList = new RulePreviewTitleListPanel(this, 
					getParentView().getTitleFilter(), displayColumns, UiCriteriaMode.SITE);
			titleListContainer.setWidget(siteTitleList);
		} else {
			// Any other value, None or Disable, shows an empty container; the cached lists are
			// kept.
			titleListContainer.setWidget(new VerticalContainer());
		}
	}
	
	public boolean checkNeedToRefresh(RulePreviewTitleListPanel titleList) {
		UITitleFilter currentFilter = view.getTitleFilter();
		// Checks run in order: having no list yet, a warning on the list, missing permission or
		// failed validation each force a rebuild.
		if (titleList==null) return true;
		if (!titleList.getWarningMessage().isEmpty()) return true;
		
		if (!getTitleViewPermission() || !validate()) return true;
				
		else if (titleList!=null && !isFilterChanged(titleList.getTitleFilter(), currentFilter)) {
			// the rule has not been updated since last refresh
			if (titleList.getCriteriaMode().equals(UiCriteriaMode.SITE)
					&& !view.getSiteSelectorPanel().getSites().equals(titleList.getSites())) {
				// sites has been updated
				return true;
			}
			// The filter and, in site mode, the sites are unchanged, so the cached list is reused;
			// switching from Master to None and back with no rule edits shows the old Master list
			// again.
			return false;
		}
		// The filter differs from the one the list was built with.
		return true;
	}
	
	/**
	 * Two filters count as equal when their root list nodes hold equal child lists and equal
	 * return operators; both roots are cast to list nodes, so any other root type throws
	 * ClassCastException.
	 */
	public boolean isFilterChanged(UITitleFilter filter1, UITitleFilter filter2) {
		UITitleFilterListNode  rootNode1 = (UITitleFilterListNode) filter1.getRootNode();
		UITitleFilterListNode  rootNode2 = (UITitleFilterListNode) filter2.getRootNode();
		if (rootNode1.getList().equals(rootNode2.getList())
			&& rootNode1.getUiRetOperator().equals(rootNode2.getUiRetOperator())) {
			return false;
		}
		return true;
	}
	
	public boolean validate() {
		return view.validateFilterAndRuleTab();
	}
	
	
	public Boolean getTitleViewPermission() {
		return canViewTitle;
	}
	
	/**
	 * Options are updated before redrawing, so a selection that has just been reset to None draws
	 * the empty container. Example: with Master selected and the global run turned off, entry 1
	 * becomes Disable, the selection goes to 0 and the list area is emptied.
	 */
	public void refresh() {
		updateViewOption();
		getViewOptionChangedHandle();
	}
	
	private void updateViewOption() {
		if (!view.getSiteSelectorPanel().isRunOnGlobal()) {
			// Without a global run, Master is relabelled, given the Disable value and greyed out,
			// and a Master selection is reset to None.
			viewOption.setItem(ruleMessages.modeIsNotSelected(MASTER_OPTION), DISABLE_OPTION, 1);
			disableViewOption(1, true);
			if (DISABLE_OPTION.equals(viewOption.getSelectedItem())) viewOption.setSelectedIndex(0);
		} else {
			viewOption.setItem(ruleConstants.matchingMasterLabel(), MASTER_OPTION, 1);
			disableViewOption(1, false);
		}
		// Site is unavailable when local runs are off or no site is selected.
		if (!view.getSiteSelectorPanel().isRunOnLocal() || view.getSiteSelectorPanel().getSites().isEmpty()) {
			viewOption.setItem(ruleMessages.modeIsNotSelected(SITE_OPTION), DISABLE_OPTION, 2);
			disableViewOption(2, true);
			// A Site selection is likewise reset to None.
			if (DISABLE_OPTION.equals(viewOption.getSelectedItem())) viewOption.setSelectedIndex(0);
			
		} else {
			viewOption.setItem(ruleConstants.matchingSiteLabel(), SITE_OPTION, 2);
			disableViewOption(2, false);
		}
	}
	
	private void disableViewOption(int optionNumber, boolean disable) {
	    // The list box element is cast to a native select so that a single option can be disabled;
	    // optionNumber is the entry position.
	    SelectElement selectElement = viewOption.getElement().cast();
		OptionElement option = selectElement.getOptions().getItem(optionNumber);
		option.setDisabled(disable);
	}

}

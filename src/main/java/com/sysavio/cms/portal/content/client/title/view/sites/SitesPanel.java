/*
 * Shows the site status of a master title and lets users with the right permission target it to
 * active distribution sites. The tab passes each server result to
 * handleGetTitleSiteRecordsSuccess. That method stores the result, rebuilds the filter list and
 * the check boxes, and refreshes the tables. Their data providers are given this panel, whose
 * getUITitleSites and getSelectedDistributionSiteInFilter expose the stored result and filter.
 * Targeting gathers the ids of the checked boxes and, after a confirmation, hands them to the tab,
 * which reports back through the show and report methods.
 */
package com.sysavio.cms.portal.content.client.title.view.sites;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DisclosurePanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.title.model.sites.UIActiveDistributionSiteItem;
import com.sysavio.cms.portal.content.client.title.model.sites.UIDistributionSiteItem;
import com.sysavio.cms.portal.content.client.title.model.sites.UITitleSites;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Record;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.PageFeatureImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of the sites tab of a master title: the status of its distribution sites and of their
 * tracking sites (filtered by distribution site, a page at a time), and the manual targeting of
 * the title to active distribution sites.
 */
public class SitesPanel extends Composite {

	private static final String STYLE_NAME = "content-SitesPanel";
	private static final String STYLE_MESSAGE = "content-SitesPanel-message";
	private static final String STYLE_ERROR = "content-SitesPanel-error";

	private final TitleSitesTab tab;
	private final TitleViewMessages messages;
	/**
	 * The last result from the server; while it is null, setPreviousSelections builds no boxes.
	 */
	private UITitleSites titleSites;

	private final Table<UIDistributionSiteItem, DistributionSiteItemRecord> distributionTable;
	private final Table<?, ?> trackingTable;
	private final SimplePanel distributionContainer = new SimplePanel();
	private final SimplePanel trackingContainer = new SimplePanel();
	private final ListBox filterBox = new ListBox();
	/**
	 * The name chosen at the last Filter click, or null for all; a refresh keeps it only while the
	 * same name is still offered.
	 */
	private String selectedDistributionSite;
	private final FlowPanel siteChoices = new FlowPanel();
	/**
	 * siteBoxes and siteIds are parallel lists, so the box at index i stands for the site id at
	 * index i, and both are cleared and filled together.
	 */
	private final List<CheckBox> siteBoxes = new ArrayList<CheckBox>();
	private final List<Integer> siteIds = new ArrayList<Integer>();
	private final Label messageLabel = new Label();

	public SitesPanel(TitleSitesTab tab) {
		this.tab = tab;
		this.messages = tab.getViewMessages();

		distributionTable = new Table<UIDistributionSiteItem, DistributionSiteItemRecord>(
				new DistributionSiteItemDataProvider(this));
		TrackingSiteItemDataProvider trackingProvider = new TrackingSiteItemDataProvider(this);
		PageFeatureImpl pageFeature = new PageFeatureImpl();
		// The same page feature object is handed to both the tracking provider and the tracking
		// table.
		trackingProvider.setParentPageFeature(pageFeature);
		Table<?, TrackingSiteItemRecord> tracking = new Table(trackingProvider);
		tracking.addPageFeature(pageFeature);
		trackingTable = tracking;

		VerticalPanel main = new VerticalPanel();
		main.setStyleName(STYLE_NAME);
		messageLabel.setVisible(false);
		main.add(messageLabel);

		VerticalPanel status = new VerticalPanel();
		status.add(new Label(messages.distributionSiteLabel()));
		status.add(distributionContainer);
		HorizontalPanel filter = new HorizontalPanel();
		filter.add(new Label(messages.distributionSiteFilterLabel()));
		filter.add(filterBox);
		filter.add(new Button(messages.distributionSiteFilterButton(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				int index = filterBox.getSelectedIndex();
				// Index 0 is the "all" entry, so choosing it, or having no selection, clears the
				// filter; every other entry carries a distribution site name as its value.
				selectedDistributionSite = index > 0 ? filterBox.getValue(index) : null;
				refreshTable(trackingTable);
			}
		}));
		status.add(filter);
		status.add(trackingContainer);
		DisclosurePanel statusPanel = new DisclosurePanel(messages.sitesStatusDisclosurePanelName());
		statusPanel.setContent(status);
		statusPanel.setOpen(true);
		main.add(statusPanel);

		// The targeting section is built only for users with the Sites_Target permission.
		if (ClientAuthorizationManager.isAuthorized(new String[] { "Sites_Target" })) {
			VerticalPanel targeting = new VerticalPanel();
			targeting.add(new Label(messages.sitesSelectionLabel()));
			targeting.add(siteChoices);
			targeting.add(new Button(messages.manualTargetingButton(), new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					targetSelectedSites();
				}
			}));
			DisclosurePanel targetingPanel = new DisclosurePanel(messages.sitesManualTargetingDisclosurePanelName());
			targetingPanel.setContent(targeting);
			main.add(targetingPanel);
		}
		initWidget(main);
	}

	public TitleSitesTab getTab() {
		return tab;
	}

	/**
	 * The sites of the title last received from the server
	 */
	public UITitleSites getUITitleSites() {
		return titleSites;
	}

	/**
	 * The distribution site whose tracking sites are shown, or null for all of them
	 */
	public String getSelectedDistributionSiteInFilter() {
		return selectedDistributionSite;
	}

	/**
	 * Shows the given sites of the title.
	 */
	public void handleGetTitleSiteRecordsSuccess(UITitleSites sites) {
		this.titleSites = sites;
		messageLabel.setVisible(false);

		filterBox.clear();
		filterBox.addItem(messages.distributionSiteFilterForAll(), "");
		// A filter name is chosen again only if the new lookup still has it; for example, after
		// filtering on "A", a result without "A" resets the filter to all.
		if (sites.getTrackingSiteLookUp() != null) {
			for (String name : sites.getTrackingSiteLookUp().keySet()) {
				filterBox.addItem(name, name);
				if (name.equals(selectedDistributionSite)) {
					filterBox.setSelectedIndex(filterBox.getItemCount() - 1);
				}
			}
		}
		if (filterBox.getSelectedIndex() <= 0) {
			selectedDistributionSite = null;
		}

		// A table is shown and refreshed only when it has rows; otherwise a label takes its place
		// and the table is left as it was.
		if (sites.getDistributionSiteItems().isEmpty()) {
			distributionContainer.setWidget(new Label(messages.distributionSitesNotPresent()));
		} else {
			distributionContainer.setWidget(distributionTable);
			refreshTable(distributionTable);
		}
		if (sites.getTotalTrackingSites(null) == 0) {
			trackingContainer.setWidget(new Label(messages.trackingSitesNotPresent()));
		} else {
			trackingContainer.setWidget(trackingTable);
			refreshTable(trackingTable);
		}
		// Rebuilt after titleSites is replaced, so the boxes follow the new result's active sites.
		setPreviousSelections();
	}

	/**
	 * Puts the site check boxes back to the sites the title is targeted to, dropping choices that
	 * were not sent.
	 */
	public void setPreviousSelections() {
		// The boxes are rebuilt from scratch, so any checks the user has not sent are lost.
		siteChoices.clear();
		siteBoxes.clear();
		siteIds.clear();
		if (titleSites == null) {
			return;
		}
		for (UIActiveDistributionSiteItem site : titleSites.getActiveDistributionSiteItems()) {
			CheckBox box = new CheckBox(site.getName());
			// A box starts checked when its name is among the title's active site names; boxes are
			// matched by name, while targeting sends ids.
			box.setValue(titleSites.getActiveSiteNames().contains(site.getName()));
			siteBoxes.add(box);
			siteIds.add(site.getSiteId());
			siteChoices.add(box);
		}
	}

	public void showTargetingInitiatedMessage() {
		showMessage(messages.targetInitiatedMessage(), false);
	}

	public void reportNoSitesTargeted() {
		showMessage(messages.targetRulesNoSiteTargetedMessage(), false);
	}

	public void reportFailure(String message) {
		showMessage(message, true);
	}

	private void targetSelectedSites() {
		List<Integer> selected = new ArrayList<Integer>();
		// Keeps the ids of the checked boxes; for example, with ids [7, 9, 11] and boxes 0 and 2
		// checked, [7, 11] is sent.
		for (int i = 0; i < siteBoxes.size(); i++) {
			if (siteBoxes.get(i).getValue()) {
				selected.add(siteIds.get(i));
			}
		}
		// With nothing checked, an error message is shown and the tab is not called.
		if (selected.isEmpty()) {
			showMessage(messages.selectAtLeastOneSiteMessage(), true);
			return;
		}
		// Nothing is sent if the user cancels the browser's confirmation.
		if (Window.confirm(messages.targetConfirmationMessage())) {
			tab.target(selected);
		}
	}

	private void showMessage(String message, boolean error) {
		messageLabel.setText(message);
		messageLabel.setStyleName(error ? STYLE_ERROR : STYLE_MESSAGE);
		messageLabel.setVisible(true);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void refreshTable(final Table table) {
		if (table.isInitialized()) {
			table.refresh();
			return;
		}
		table.initialize(new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneSuccess(Void result) {
				table.refresh();
			}

			@Override
			public void onNeptuneFailure(Throwable caught) {
				reportFailure(caught.getMessage());
			}
		});
	}
}

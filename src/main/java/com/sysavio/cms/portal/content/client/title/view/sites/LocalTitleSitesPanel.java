/*
 * Shows the sites of a site title as plain tables, rebuilt on each call to
 * handleGetTitleSiteRecordsSuccess. One table has a row for the distribution site and the local
 * title id, and the other has a row for each tracking site. When either part is empty, a "not
 * present" label takes its place.
 */
package com.sysavio.cms.portal.content.client.title.view.sites;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.title.model.sites.UIDistributionSiteItem;
import com.sysavio.cms.portal.content.client.title.model.sites.UILocalTitleSites;
import com.sysavio.cms.portal.content.client.title.model.sites.UITrackingSiteItem;
import com.sysavio.cms.portal.content.client.title.view.TitleViewMessages;

/**
 * Content of the sites tab of a site title: the distribution site that the title belongs to and
 * the tracking sites of that title, with their status.
 */
public class LocalTitleSitesPanel extends Composite {

	private static final String STYLE_NAME = "content-LocalTitleSitesPanel";

	private final TitleSitesTab tab;
	private final VerticalPanel main = new VerticalPanel();

	public LocalTitleSitesPanel(TitleSitesTab tab) {
		this.tab = tab;
		main.setStyleName(STYLE_NAME);
		initWidget(main);
	}

	public TitleSitesTab getTab() {
		return tab;
	}

	/**
	 * Shows the given sites of the site title.
	 */
	public void handleGetTitleSiteRecordsSuccess(UILocalTitleSites sites) {
		TitleViewMessages messages = tab.getViewMessages();
		// The content is rebuilt from scratch, so the old content is removed first and repeated
		// calls don't pile up tables.
		main.clear();

		UIDistributionSiteItem site = sites.getDistributionSiteItem();
		// With no distribution site, only the label is shown and no table is built.
		if (site == null) {
			main.add(new Label(messages.distributionSitesNotPresent()));
		} else {
			FlexTable distribution = new FlexTable();
			distribution.setText(0, 0, messages.distributionSitesTableNameColumn());
			distribution.setText(0, 1, messages.distributionSitesTableTitleIdColumn());
			distribution.setText(0, 2, messages.distributionSitesTableStatusColumn());
			distribution.setText(1, 0, site.getName());
			// The id shown is the local title id, taken from the sites object and not from the
			// site item.
			distribution.setText(1, 1, String.valueOf(sites.getLocalTitleId()));
			distribution.setText(1, 2, site.getStatus());
			main.add(new Label(messages.distributionSiteLabel()));
			main.add(distribution);
		}

		// An empty tracking list shows the label instead of a table with only a header row.
		if (sites.getTrackingSiteItems().isEmpty()) {
			main.add(new Label(messages.trackingSitesNotPresent()));
		} else {
			FlexTable tracking = new FlexTable();
			tracking.setText(0, 0, messages.trackingSitesColumnForLocalTable());
			tracking.setText(0, 1, messages.trackingSitesTableTitleIdColumn());
			tracking.setText(0, 2, messages.trackingSitesTableStatusColumn());
			// Row 0 holds the headers, so tracking sites start at row 1; for example, three sites
			// fill rows 1 to 3.
			int row = 1;
			for (UITrackingSiteItem item : sites.getTrackingSiteItems()) {
				tracking.setText(row, 0, item.getName());
				tracking.setText(row, 1, String.valueOf(item.getTitleId()));
				tracking.setText(row, 2, item.getStatus());
				row++;
			}
			main.add(tracking);
		}
	}
}

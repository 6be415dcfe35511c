package com.sysavio.cms.portal.content.client.title.view.series;

import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;

/**
 * Tab of a series title that lists its episodes, for the series or the season selected on the
 * series' metadata tab.
 */
public class TitleEpisodesTab extends TitleViewTab {

	public static final String TAB_NAME = "Episodes";

	private final SeriesTitleMetadataTab metadataTab;
	private EpisodesPanel mainPanel;

	public TitleEpisodesTab(SeriesTitleView parent, SeriesTitleMetadataTab metadataTab) {
		super(parent);
		this.metadataTab = metadataTab;
	}

	@Override
	protected void initialize() {
	}

	@Override
	protected String getTabName() {
		return TAB_NAME;
	}

	@Override
	public String getTabDisplayName() {
		return getViewMessages().episodesTabName();
	}

	@Override
	protected void refreshTab() {
		if (mainPanel == null) {
			mainPanel = new EpisodesPanel(this, metadataTab);
		}
		getContainer().setWidget(mainPanel);
		mainPanel.refresh();
		markUpdated();
	}

	void showBusy() {
		showBusyIndicator();
	}

	void hideBusy() {
		hideBusyIndicator();
	}
}

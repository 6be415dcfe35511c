/*
 * Assembles the series variant of the title view with three tabs added in order: series metadata,
 * history and episodes.
 */
package com.sysavio.cms.portal.content.client.title.view.series;

import com.sysavio.cms.portal.content.client.title.view.TitleView;
import com.sysavio.cms.portal.content.client.title.view.TitleViewInput;
import com.sysavio.cms.portal.content.client.title.view.TitleViewTab;
import com.sysavio.cms.portal.content.client.title.view.history.TitleHistoryTab;
import com.sysavio.neptune.widgettoolkit.client.widget.container.TabContainer;

/**
 * Main interface for the Title View tool.
 */
public class SeriesTitleView extends TitleView {

	
	public SeriesTitleView() {
		super();
	}

	public SeriesTitleView(TitleViewInput input) {
		super(input);
	}
	
	@Override
	protected void addTabs(final TabContainer tabContainer) {

		TitleViewTab tab = null;
		SeriesTitleMetadataTab smTab = new SeriesTitleMetadataTab(this);
		tabContainer.add(smTab, smTab.getTabDisplayName());
		
		
	    tab = new TitleHistoryTab(this);
	    tabContainer.add(tab, tab.getTabDisplayName());
	    
		// The episodes tab receives the metadata tab instance created above, so that tab must be
		// built first.
		tab = new TitleEpisodesTab(this, smTab);
		tabContainer.add(tab, tab.getTabDisplayName());

	}
	
}

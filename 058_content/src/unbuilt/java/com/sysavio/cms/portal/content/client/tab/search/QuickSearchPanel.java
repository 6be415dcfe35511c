/*
 * A quick-search box inside a captioned panel, with a Go button and a tip. Pressing Enter or
 * clicking Go turns the trimmed text into a title filter and fires it as a TitleSearchEvent. Each
 * non-empty query is stored in the shared ContentComponent instance, keyed by criteria mode. It is
 * written back into the box when a panel is built, so a new panel for the same mode shows the last
 * query. Sort column, sort order and result columns come from the base class's current selections
 * at the moment of each search.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.cms.portal.content.client.ContentComponent;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterQuickSearch;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.TipWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.container.CaptionContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;

public class QuickSearchPanel extends SearchPanelBase
{	
	private static final String STYLE_SEARCH_CAPTION_PANEL = "quick-search-caption-panel";
	private static final String STYLE_SEARCH_CAPTION_PANEL_ELEMENT = "quick-search-caption-panel-element";
	
	private HorizontalContainer horizontalContainer;
	
	private I18nContentConstants contentConstants = new I18nContentConstants("content");
	private TextBox quickSearchBox;
	/**
	 * Key under which the last query is stored in, and read back from, ContentComponent.
	 */
	private UiCriteriaMode uiCriteriaMode;
	
	public QuickSearchPanel(NeptuneSecurity neptuneSecurity, UiCriteriaMode criteriaMode) {
		// Passes a null column panel on to the full constructor.
		this(null, neptuneSecurity, criteriaMode);
	}
	
	public QuickSearchPanel(SearchColumnPanel searchColumnPanel, NeptuneSecurity neptuneSecurity, UiCriteriaMode criteriaMode)
	{
		super(searchColumnPanel, neptuneSecurity, criteriaMode);
		uiCriteriaMode = criteriaMode;	
		
		//Build a new header
		CaptionContainer captionContainer = new CaptionContainer(contentConstants.quickSearchesLabel());
		TipWidget tipWidget = new TipWidget(contentConstants.quickSearchTip(), contentConstants.quickSearchTip());
		
		//Build the quick search panel
		horizontalContainer = new HorizontalContainer();
		// buildQuickSearchBox assigns quickSearchBox, so it must run before restoreQuickSearchText
		// or resetFocus touch that field.
		horizontalContainer.add(buildQuickSearchBox());
		horizontalContainer.add(buildQSGoButton());
		horizontalContainer.add(tipWidget);
		
		captionContainer.addStyleName(STYLE_SEARCH_CAPTION_PANEL);
		captionContainer.add(horizontalContainer);
		initWidget(captionContainer);
				
		// Runs last because it writes into quickSearchBox. A null or empty stored value leaves the
		// box blank.
		restoreQuickSearchText();
	}
	
	public void resetFocus(){
		// Deferred so that focus is set only after the current event has been handled, rather than
		// inside it.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				quickSearchBox.setFocus(true);
			}
		});
	}
	
	/**
	 * Builds the quick search text box
	 */
	private TextBox buildQuickSearchBox()
	{
		quickSearchBox = new TextBox();
		quickSearchBox.setWidth("325px");	
		quickSearchBox.setMaxLength(255);
		quickSearchBox.addStyleName(STYLE_SEARCH_CAPTION_PANEL_ELEMENT);
		quickSearchBox.addKeyDownHandler(new KeyDownHandler()
		{
			@Override
			public void onKeyDown(KeyDownEvent event)
			{
				// Enter searches directly, without the validate() check that the Go button
				// applies.
				if(event.getNativeKeyCode() == KeyCodes.KEY_ENTER)
				{
					performQuickSearch();
				}
			}
		});
		return quickSearchBox;
	}
	
	/**
	 * Performs a quick search
	 */
	private void performQuickSearch()
	{
		//Check if search box is empty
		String searchCriteria = quickSearchBox.getValue().trim();
		// Whitespace-only input counts as empty: for example "  " trims to "", so the error is
		// shown and nothing is stored or fired.
		if(searchCriteria.isEmpty()){
			showErrorMessage(contentConstants.qsEmptyErr());
			resetFocus();
			return;
		}
		
		//Store the newest quick search string
		ContentComponent.getInstance().setQuickSearchContent(uiCriteriaMode, searchCriteria);
						
		//Reset all message listeners
		resetMessageListener();
		
		//Fire a title search event with the criteria selected.
		UITitleFilter filter = new UITitleFilter();
		// The filter takes the base class's criteriaMode field, while storage uses the
		// uiCriteriaMode copy kept here.
		filter.setCriteriaMode(criteriaMode);
		filter.setIncludeCount(true);
		setFilterSortInfo(filter);
	
		// Simple filter based on search string
		filter.setRootNode(new UITitleFilterQuickSearch(searchCriteria));
		
		// The result columns are read from the base class's selection at the moment of the search.
		TitleSearchEvent searchEvent = new TitleSearchEvent(filter, getSelectedSearchResultsColumns());
		fireEvent(searchEvent);
	}
	
	/**
	 * Restore the quick search text on this instance
	 */
	private void restoreQuickSearchText()
	{
		//Retrieve the quick search content
		String quickSearchContent = ContentComponent.getInstance().getQuickSearchContent(uiCriteriaMode);
		if(quickSearchContent == null || quickSearchContent.isEmpty()){
			return;
		}
		quickSearchBox.setText(quickSearchContent);
	}	
	
	/**
	 * The Go button
	 */
	private ButtonWidget buildQSGoButton()
	{
		ButtonWidget qsGoButton = new ButtonWidget(contentConstants.goButton());
		qsGoButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				// If validate() returns false, the click ends without searching.
				if (!validate())
				{
					return;
				}
				performQuickSearch();
			}
		});
		// Replaces GWT's default button style with the toolkit's button classes.
		qsGoButton.removeStyleName("gwt-Button");
		qsGoButton.addStyleName("ebBtn");
		qsGoButton.addStyleName("ebBtn_color_darkBlue");
		qsGoButton.addStyleName("search_button_icon");
		
		return qsGoButton;
	}

	
	///////////////////////////////////////////////////////////////////
	// Helper Methods
	///////////////////////////////////////////////////////////////////
	/**
	 * Sets the filter sort info fields.
	 * 
	 * @param filter
	 */
	private void setFilterSortInfo(UITitleFilter filter)
	{		
		// Need to know if we are sorting by a default field or an asset field so that we can pass in the correct enum value.
		if (getSelectedSortColumn().getFieldType().equals(UIFieldType.ASSET))
		{
			// Asset columns also carry their section name. Every other field type is sent as
			// PMM_TITLE with no section set.
			filter.getSortInfo().setSortFieldType(UIFieldType.ASSET);
			filter.getSortInfo().setSortColumnSection(getSelectedSortColumn().getSectionName());	
		}
		else
		{
			filter.getSortInfo().setSortFieldType(UIFieldType.PMM_TITLE);
		}
		// Column name and sort order are set the same way in both branches.
		filter.getSortInfo().setSortColumnName(getSelectedSortColumn().getName());
		
		filter.getSortInfo().setSortOrder(getSelectedSortOrder());
	}
}

/*
 * Builds a captioned quick-search bar with a text box, a GO button and a tip, and turns the typed
 * text into a title search. Pressing Enter, or clicking GO once validate() passes, hides the
 * saved-search loading indicator if a search tab panel is present and then runs the search. The
 * search trims the text and rejects empty input with an error and a refocus. Otherwise it stores
 * the text per criteria mode in TitleSearchPanel, builds a UITitleFilter with a quick-search root
 * node and the selected sort, and fires a TitleSearchEvent. The stored text is read back into the
 * box whenever a panel is constructed for the same mode.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.ericsson.cms.ui.common.client.widgets.QuickSearchTextBox;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.TextBox;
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

/**
 * Quick Search
 *
 *
 */
public class QuickSearchPanel extends SearchPanelBase {

	private final HorizontalContainer horizontalContainer;
	private static final String STYLE_SEARCH_CAPTION_PANEL = "quick-search-caption-panel";
	private static final String STYLE_SEARCH_CAPTION_PANEL_ELEMENT = "quick-search-caption-panel-element";
	private final I18nContentConstants contentConstants = new I18nContentConstants("content");
	/**
	 * Created in buildQuickSearchBox during construction, so it is null until that call has run;
	 * every other method here relies on it being set.
	 */
	private TextBox quickSearchBox;
	/**
	 * Key under which the typed text is saved to and restored from TitleSearchPanel.
	 */
	private final UiCriteriaMode uiCriteriaMode;

	/**
	 * Constructor.
	 * 
	 * @param searchColumnPanel
	 * @param neptuneSecurity
	 * @param criteriaMode
	 */
	public QuickSearchPanel(SearchColumnPanel searchColumnPanel, NeptuneSecurity neptuneSecurity,
			UiCriteriaMode criteriaMode) {
		super(searchColumnPanel, neptuneSecurity, criteriaMode);
		uiCriteriaMode = criteriaMode;
		CaptionContainer captionContainer = new CaptionContainer(contentConstants.quickSearchesLabel());
		TipWidget tipWidget = new TipWidget(contentConstants.quickSearchTip(), contentConstants.quickSearchTip());

		horizontalContainer = new HorizontalContainer();
		horizontalContainer.add(buildQuickSearchBox());
		horizontalContainer.add(buildQSGoButton());
		horizontalContainer.add(tipWidget);

		captionContainer.addStyleName(STYLE_SEARCH_CAPTION_PANEL);
		captionContainer.add(horizontalContainer);
		initWidget(captionContainer);
		// Must stay after buildQuickSearchBox, because it writes into quickSearchBox; any text
		// saved earlier for this criteria mode refills the box.
		restoreQuickSearchText();
	}

	public void resetFocus() {
		// Deferred so the focus call runs after the current event handling has returned, rather
		// than inside it.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				quickSearchBox.setFocus(true);
			}
		});
	}

	/**
	 * Builds the quickSearchBox for the quick search tool bar.
	 * 
	 * @return the quickSearchBox having created the listener for quick search.
	 */
	private TextBox buildQuickSearchBox() {
		quickSearchBox = new QuickSearchTextBox();
		quickSearchBox.setWidth("325px");
		quickSearchBox.addStyleName(STYLE_SEARCH_CAPTION_PANEL_ELEMENT);
		quickSearchBox.addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				// Enter
				if ((event.getNativeKeyCode() == KeyCodes.KEY_ENTER)) {
					// Enter runs the search directly, without the validate() check that the GO
					// button applies; the empty-text check in performQuickSearch still holds.
					if (searchTabPanel != null)
						searchTabPanel.hideSavedSearchLodingIndicator();
					performQuickSearch();
				}
			}
		});
		return quickSearchBox;
	}

	/**
	 * Lets other code run a quick search with given text; the text replaces the box contents
	 * first, so it is also what gets saved and later restored.
	 */
	public void performQuickSearch(String value) {
		quickSearchBox.setValue(value);
		performQuickSearch();
	}

	private void performQuickSearch() {
		// Trimming makes whitespace-only input count as empty, and "  news " is searched and
		// stored as "news".
		String value = quickSearchBox.getValue().trim();

		/*
		 * Check to see that the user has entered any text and display error
		 * message if they have not.
		 */
		if (value.isEmpty()) {
			showErrorMessage(contentConstants.qsEmptyErr());
			
			// Reset focus
			resetFocus();
			return;
		}
		
		//save quick search content in current tab position
		TitleSearchPanel.setQuickSearchContent(uiCriteriaMode, value);
		
		resetMessageListener();
		final UITitleFilter filter = new UITitleFilter();
		// Uses the criteria mode held by the base panel, not the uiCriteriaMode copy kept here.
		filter.setCriteriaMode(criteriaMode);
		filter.setIncludeCount(true);
		setFilterSortInfo(filter);

		final UITitleFilterQuickSearch qs = new UITitleFilterQuickSearch(value);
		filter.setRootNode(qs);

		// The event carries the filter together with the currently selected result columns.
		final TitleSearchEvent se = new TitleSearchEvent(filter, getSelectedSearchResultsColumns());
		fireEvent(se);
	}
	
	public void restoreQuickSearchText(){
		String quickSearchContent = TitleSearchPanel.getQuickSearchContent(uiCriteriaMode);
		// Nothing is restored when no text, or only an empty string, was saved for this mode, so
		// the box keeps its default.
		if(null == quickSearchContent || quickSearchContent.isEmpty())
			return;
		quickSearchBox.setText(quickSearchContent);
	}

	/**
	 * Builds the GO button that runs the quick search after validation.
	 */
	private ButtonWidget buildQSGoButton() {
		ButtonWidget qsGoButton = new ButtonWidget(contentConstants.goButton());
		qsGoButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (validate()) {
					if (searchTabPanel != null)
						searchTabPanel.hideSavedSearchLodingIndicator();
					performQuickSearch();
				}
			}
		});
		// Swaps GWT's default button style for the ebBtn classes.
		qsGoButton.removeStyleName("gwt-Button");
		qsGoButton.addStyleName("ebBtn");
		qsGoButton.addStyleName("ebBtn_color_darkBlue");
		qsGoButton.addStyleName("search_button_icon");
		return qsGoButton;
	}

	/**
	 * Takes care of checking what the sort field type is and getting the
	 * section name if it is an ASSET column.
	 */
	private void setFilterSortInfo(UITitleFilter filter) {
		// getSelectedSortColumn() is read three times, so it must return the same column on each
		// call; any field type other than ASSET is sent as PMM_TITLE with no section name.
		if (this.getSelectedSortColumn().getFieldType().equals(UIFieldType.ASSET)) {
			filter.getSortInfo().setSortFieldType(UIFieldType.ASSET);
			filter.getSortInfo().setSortColumnSection(this.getSelectedSortColumn().getSectionName());
		} else {
			filter.getSortInfo().setSortFieldType(UIFieldType.PMM_TITLE);
		}
		filter.getSortInfo().setSortColumnName(this.getSelectedSortColumn().getName());
		filter.getSortInfo().setSortOrder(this.getSelectedSortOrder());
	}
}

/*
 * Builds a captioned quick-search bar with a text box, a go button and a tip, and turns the box's
 * trimmed text into a title search event. Pressing Enter in the box, or clicking the button when
 * validate() passes, calls hideSavedSearchLodingIndicator on searchTabPanel if it is set and then
 * runs performQuickSearch. The query text is stored per criteria mode through TitleSearchPanel's
 * static quick-search content. The constructor reads that text back, so a newly built panel shows
 * the last query for its mode.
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

public class QuickSearchPanel extends SearchPanelBase {

    private static final String STYLE_SEARCH_CAPTION_PANEL = "quick-search-caption-panel";
    private static final String STYLE_SEARCH_CAPTION_PANEL_ELEMENT = "quick-search-caption-panel-element";

    private HorizontalContainer horizontalContainer;
    private TextBox quickSearchBox;
    private I18nContentConstants contentConstants = new I18nContentConstants( "content" );
    
    /**
     * Kept as this panel's own key for storing and restoring the quick-search text; the filter
     * built in performQuickSearch takes its mode from the inherited criteriaMode instead.
     */
    private UiCriteriaMode uiCriteriaMode;
    

    public QuickSearchPanel( SearchColumnPanel searchColumnPanel, NeptuneSecurity neptuneSecurity, UiCriteriaMode uiCriteriaMode ) {
        super( searchColumnPanel, neptuneSecurity, uiCriteriaMode );
        this.uiCriteriaMode = uiCriteriaMode;
        CaptionContainer captionContainer = new CaptionContainer( contentConstants.quickSearchesLabel() );
        TipWidget tipWidget = new TipWidget( contentConstants.quickSearchTip(), contentConstants.quickSearchTip() );
        horizontalContainer = new HorizontalContainer();

        // buildQuickSearchBox assigns quickSearchBox, so it must run before restoreQuickSearchText
        // on the last constructor line, which writes into that box.
        horizontalContainer.add( buildQuickSearchBox() );
        horizontalContainer.add( buildQSGoButton() );
        horizontalContainer.add( tipWidget );
        captionContainer.addStyleName( STYLE_SEARCH_CAPTION_PANEL );
        captionContainer.add( horizontalContainer );
        
        initWidget( captionContainer );
        
        restoreQuickSearchText();
    }


    public void resetFocus() {
        // Focus is set in a deferred command, which GWT runs after the current browser event
        // finishes, so the error message and layout changes from this event are in place before
        // the box takes focus.
        Scheduler.get().scheduleDeferred( new Scheduler.ScheduledCommand() {
            public void execute() {
                quickSearchBox.setFocus( true );
        }});
    }
    
    private TextBox buildQuickSearchBox() {
        quickSearchBox = new QuickSearchTextBox();
        quickSearchBox.setWidth( "325px" );
        quickSearchBox.addStyleName( STYLE_SEARCH_CAPTION_PANEL_ELEMENT );
        quickSearchBox.addKeyDownHandler( new KeyDownHandler() {

            @Override
            public void onKeyDown( KeyDownEvent event ) {
                if ( event.getNativeKeyCode() == KeyCodes.KEY_ENTER ) {
                    if(searchTabPanel!=null){
                        searchTabPanel.hideSavedSearchLodingIndicator();
                    }
                    performQuickSearch();
                }
            }  
        } );

        return quickSearchBox;
    }
    
    private void performQuickSearch() {
        // Trimming makes an all-blank entry count as empty, so "   " gives the empty-query error,
        // while "  abc " searches for "abc".
        String value = quickSearchBox.getValue().trim();
        if ( value.isEmpty() ) {
            showErrorMessage(contentConstants.qsEmptyErr());
            resetFocus();
        }
        else {
            // The text is stored before the event fires, so restoreQuickSearchText on a rebuilt
            // panel for the same mode shows this query even if the search itself fails.
            TitleSearchPanel.setQuickSearchContent(uiCriteriaMode, value);
            resetMessageListener();
            
            UITitleFilter filter = new UITitleFilter();
            filter.setCriteriaMode(criteriaMode);
            filter.setIncludeCount( true );
            setFilterSortInfo(filter);
            // The filter's whole condition is the single quick-search node holding the trimmed
            // text; count and sort settings come from the lines above.
            filter.setRootNode( new UITitleFilterQuickSearch(value) );
            

            // The event carries both the filter and the currently selected result columns, so
            // listeners get what to search for and what to display.
            TitleSearchEvent searchEvent  = new TitleSearchEvent( filter, getSelectedSearchResultsColumns() );
            fireEvent( searchEvent );
        }
    }
    
    public void restoreQuickSearchText(){
        String quickSearchContent= TitleSearchPanel.getQuickSearchContent(uiCriteriaMode);
        
        // A null or empty stored value leaves the box as built, with no text.
        if ( quickSearchContent == null || quickSearchContent.isEmpty() ) {
            return;
        }
        quickSearchBox.setText( quickSearchContent );
    }
    
    private ButtonWidget buildQSGoButton() {
        ButtonWidget qsGoButton = new ButtonWidget( contentConstants.goButton() );
        qsGoButton.addClickHandler( new ClickHandler() {

            @Override
            public void onClick( ClickEvent event ) {
                // Unlike the Enter key path, the button runs the search only when validate()
                // returns true.
                if ( validate() ) {
                    if(searchTabPanel!=null){
                        searchTabPanel.hideSavedSearchLodingIndicator();
                    }
                    performQuickSearch();   
                }
            }
        } );
        qsGoButton.removeStyleName("gwt-Button");
        qsGoButton.addStyleName("ebBtn");
        qsGoButton.addStyleName( "ebBtn_color_darkBlue" );
        qsGoButton.addStyleName( "search_button_icon" );
        return qsGoButton;
    }
    
    private void setFilterSortInfo(UITitleFilter filter){

        // Only ASSET columns send their section name with the sort; every other field type is sent
        // as PMM_TITLE without a section. For example, an ASSET column sorts as ASSET plus its
        // section, while a title column sorts as PMM_TITLE.
        if ( getSelectedSortColumn().getFieldType().equals( UIFieldType.ASSET ) ) {
            filter.getSortInfo().setSortFieldType(UIFieldType.ASSET);
            filter.getSortInfo().setSortColumnSection(getSelectedSortColumn().getSectionName());
        } else {
            filter.getSortInfo().setSortFieldType(UIFieldType.PMM_TITLE);
        }
        // Column name and order are set in both branches, after the type, so every quick search
        // carries the user's current sort selection.
        filter.getSortInfo().setSortColumnName( getSelectedSortColumn().getName() );
        filter.getSortInfo().setSortOrder( getSelectedSortOrder()  );
    }

}

/*
 * Extends the advanced search panel for an existing saved search and adds Copy and Cancel buttons
 * to the inherited button group. Copy, once validate() passes, replaces currentEditSearch with an
 * unsaved search. If there was no stored id it becomes an empty search owned by the current user;
 * otherwise it becomes a new UITitleSearch built from the form's current values. It then hides
 * itself, shows copyIndicator and puts the cursor in the name field. The managePersistenceButton
 * override shows Copy only when the search id is not -1.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearch;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleSearchBase;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;

public class SavedSearchPanel extends AdvancedSearchPanel {
    
    /**
     * The initializer runs after the superclass constructor returns, so anything the superclass
     * constructor calls sees this field as null.
     */
    private ButtonWidget copySearchButton = buildCopySearchButton();

    public SavedSearchPanel (SearchColumnPanel searchColumnPanel, NeptuneSecurity neptuneSecurity, UiCriteriaMode criteriaMode){
        super(searchColumnPanel, neptuneSecurity, criteriaMode); 
        
        ButtonWidget cancelSavedSearchButton = new ButtonWidget(contentConstants.cancelButtonName() );
        cancelSavedSearchButton.removeStyleName( "gwt-Button" );
        cancelSavedSearchButton.addStyleName( "ebBtn" );
        cancelSavedSearchButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick( ClickEvent event ) {
                // Cancel saves nothing; it only switches the search tab panel's view.
                getSearchTabPanel().showListView(false);  
            }
        }); 
        
        buttonGroupContainer.add( copySearchButton );
        buttonGroupContainer.add( cancelSavedSearchButton ); 
    }

    public ButtonWidget buildCopySearchButton() {
        
        ButtonWidget copy = new ButtonWidget(contentConstants.copyButton());
        copy.removeStyleName("gwt-Button");
        copy.addStyleName("ebBtn");
        copy.addStyleName("ebBtn_color_green");
        copy.addStyleName( "copy_button_icon" );
        
        
        copy.addClickHandler( new ClickHandler() {
            @Override
            public void onClick( ClickEvent event ) {

                if(!validate()){
                    return;
                }
                // -1 stands for a search with no stored id, and it is kept when there is no
                // current search.
                int titleSearchId = -1;
                
                if(currentEditSearch != null){
                    titleSearchId = currentEditSearch.getTitleSearchId();
                }

                // For a search without an id, Copy resets the form's search to an empty name owned
                // by the current user and passes -1 on, which marks it new and hides the Copy
                // button through the override below.
                if (titleSearchId == -1) {
                    
                    currentEditSearch = new UITitleSearchBase(-1, "", neptuneSecurity.getUsername());
                    managePersistenceButton(titleSearchId, neptuneSecurity.getUsername());
                    
                    if(busyIndicator.isShowing()){
                        busyIndicator.hide();
                    }
                    
                } else {

                    // For a stored search, the copy is built from the form's current filter, name,
                    // share flag and result columns, with the current user as owner, whoever owned
                    // the original.
                    UITitleFilter filter = buildFilter(); 

                    String searchNameStr = searchName.getValue();

                    currentEditSearch = new UITitleSearch( neptuneSecurity.getUsername(), searchNameStr, filter, shareSearch.getValue(), 
                            getSelectedSearchResultsColumns() );
                    
                    // 0 is passed in place of an id so the persistence buttons treat the copy as
                    // an existing, non-new search.
                    managePersistenceButton ( 0, neptuneSecurity.getUsername() );
                }

                copy.setVisible(false);
                copyIndicator.setVisible( true );
                // Deferred so the selection and focus apply after this click is handled, leaving
                // the whole name selected so typing replaces it.
                Scheduler.get().scheduleDeferred( new Scheduler.ScheduledCommand() {
                    public void execute() {
                        searchName.selectAll();
                        searchName.setFocus( true );
                }});            
            }      
        });

        return copy;    
    }
    
    @Override
    protected void managePersistenceButton ( int titleSearchId, String searchOwner ) {
        super.managePersistenceButton( titleSearchId, searchOwner );
        
        // Copy is hidden only for id -1; for example, passing 0 or 42 shows it and passing -1
        // hides it.
        boolean isNewRule = titleSearchId == -1;
        
        // The null check covers calls made before the field initializer has run, such as from the
        // superclass constructor.
        if ( copySearchButton != null ) {
            copySearchButton.setVisible( ! isNewRule);
        }

    }

    public ButtonWidget getCopySearchButton() {
        return copySearchButton;
    }

}

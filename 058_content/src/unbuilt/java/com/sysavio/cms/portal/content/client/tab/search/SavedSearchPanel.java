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

/**
 * Advanced search panel for a saved search, adding Copy and Cancel buttons after the buttons the
 * superclass puts in buttonGroupContainer.
 */
public class SavedSearchPanel extends AdvancedSearchPanel {
	
	/**
	 * Field initializers run after the superclass constructor returns. Any managePersistanceButton
	 * call made during that constructor sees null here, which the null check in the override
	 * allows for.
	 */
	private ButtonWidget copySearchButton = buildCopySearchButton();
	
	
	/**
	 * Constructor
	 * 
	 */
	public SavedSearchPanel(SearchColumnPanel searchColumnPanel, NeptuneSecurity neptuneSecurity, UiCriteriaMode criteriaMode)
	{
		super(searchColumnPanel, neptuneSecurity, criteriaMode);
		
		//Build the cancel button
		ButtonWidget cancelSavedSearchButton = new ButtonWidget(contentConstants.cancelButtonName());
		cancelSavedSearchButton.removeStyleName("gwt-Button");
		cancelSavedSearchButton.addStyleName("ebBtn");
		cancelSavedSearchButton.addClickHandler(new ClickHandler() 
		{			
			@Override
			public void onClick(ClickEvent event) 
			{
				//Swap back the list view widget
				getSearchTabPanel().showListView();
			}
		});
		
		buttonGroupContainer.add(copySearchButton);
		buttonGroupContainer.add(cancelSavedSearchButton);
	}
	
	

	///////////////////////////////////////////////////////////////////
	// Class Building Helper Methods
	///////////////////////////////////////////////////////////////////

	/**
	 * Builds the copy search button
	 */
	public ButtonWidget buildCopySearchButton()
	{
		//Build the copy search button
		final ButtonWidget copy = new ButtonWidget(contentConstants.copyButton());
		copy.removeStyleName("gwt-Button");
		copy.addStyleName("ebBtn");
		copy.addStyleName("ebBtn_color_green");
		copy.addStyleName("copy_button_icon");
		
		copy.addClickHandler(new ClickHandler() 
		{			
			@Override
			public void onClick(ClickEvent event) 
			{
				//Check fields have been correctly filled out
				if(!validate())
				{
					return;
				}
				
				//Check if search is a valid search
				int titleSearchId = -1;
				if(currentEditSearch != null)
				{
					titleSearchId = currentEditSearch.getTitleSearchId();
				}
				
				//Check if this is a create or an update
				if(titleSearchId == -1)
				{
					// With no saved search, editing restarts as a blank search owned by the
					// current user.
					currentEditSearch = new UITitleSearchBase(-1, "", neptuneSecurity.getUsername());
					managePersistanceButton(-1, neptuneSecurity.getUsername());

					if(busyIndicator.isShowing())
					{
						busyIndicator.hide();
					}
				}
				else
				{
					//Build a filter
					UITitleFilter filter = buildFilter();
					String searchNameStr = searchName.getValue();
					
					//Store the current edit search
					currentEditSearch = new UITitleSearch(neptuneSecurity.getUsername(), searchNameStr, filter, shareSearch.getValue(), getSelectedSearchResultsColumns());
					
					// A value other than -1 makes the override show the copy button, so hiding it
					// below must come after this call.
					managePersistanceButton(0, neptuneSecurity.getUsername());
				}
				
				//Show the copy indicator and hide the copy button
				copy.setVisible(false);
		        copyIndicator.setVisible(true);
				
				//Select and focus the search name once the current event has been handled
				Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() 
				{
		            public void execute() 
		            {
		            	searchName.selectAll();
		            	searchName.setFocus(true);
		            }
		        });
				
			}
		});
		
		return copy;
	}
	


	///////////////////////////////////////////////////////////////////
	// Accessors and mutators
	///////////////////////////////////////////////////////////////////

	public ButtonWidget getCopySearchButton() {
		return copySearchButton;
	}
	
	///////////////////////////////////////////////////////////////////
	// Overridden methods
	///////////////////////////////////////////////////////////////////
	
	@Override
	protected void managePersistanceButton(int titleSearchId, String searchOwner) {
		super.managePersistanceButton(titleSearchId, searchOwner);
		
		// Only -1 counts as new. The copy button is hidden for new searches and shown for all
		// others.
		boolean isNewRule = (titleSearchId == -1) ? true : false;
		//Manage the persist button states
		if (copySearchButton != null)
		{
			copySearchButton.setVisible(isNewRule ? false : true);
		}
	}

}

/*
 * Rule listing panel that shows rules in a sortable table. createTable wires a sort feature and a
 * RulesTableDataProvider over the panel's columns and the current tab's search criteria.
 * runAfterTableCreated initializes the table and calls init() only once that succeeds.
 * restoreSearchCriteria turns the sort saved on the tab into the default column and order that
 * createTable reads. refreshTable pushes the tab's criteria, tagged with the package name, into
 * the provider before reloading.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.user.client.Window;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UiRuleRecord;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.SortOrder;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.SortFeatureImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel providing a Table of rules.
 *
 */

public class RulesTablePanel extends RulesListingPanelBase<Table<Integer,UiRuleRecord>> {

	private RulesTableDataProvider dataProvider;
	
	public RulesTablePanel(Packages packages) {
		super(packages,true,true);
	}

	@Override
	protected Table<Integer, UiRuleRecord> createTable() {
		// Stays null when no column is named defaultSortColumnName; otherwise the first column
		// with that name wins.
		Column<?, UiRuleRecord> defaultSortColumn = null;
		for (Column<?, UiRuleRecord> column : uiColumns){
            if (column.getName().equals(defaultSortColumnName)){
            	defaultSortColumn = column;
            	break;
            }
        }

		SortFeatureImpl<Integer, UiRuleRecord> sortFeature = new SortFeatureImpl<Integer,UiRuleRecord>(
				defaultSortColumn, defaultSortOrder);
		// The cast requires every column to be a RuleTableColumn; only those reporting
		// isSortable() are registered as sortable.
		for (Column<?, UiRuleRecord> column : uiColumns)
			if (((RuleTableColumn)column).isSortable())
			{
				sortFeature.addSortableColumn(column);
			}
		
			
		// The provider shares this sort feature with the table, so a sort the user picks reaches
		// the next fetch.
		dataProvider = new RulesTableDataProvider(this , getCurrentTab().getSearchCriteria(),sortFeature,uiColumns) ;
		dataProvider.setCheckBoxEnable(hasCheckBox());
		Table<Integer,UiRuleRecord> table = new Table<Integer, UiRuleRecord>(dataProvider) ;
		table.addSortFeature(sortFeature) ;

		return table ;
	}


	
	protected void runAfterTableCreated() {
		// Initialize the data provider.
		getRuleTable().initialize(new NeptuneAsyncCallback<Void>() {

			@Override
			public void onNeptuneFailure(Throwable caught) {
				setErrorMessage(caught.getMessage()) ;
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				// init() runs only after initialization succeeds; on failure only the error
				// message is shown.
				init() ;
			}

		});
	}
	
	@Override
	protected void restoreSearchCriteria() {
		// restore the sort column and order from the saved search criteria
		super.restoreSearchCriteria();
		SearchCriteria searchCriteria = getCurrentTab().getSearchCriteria();

		// A saved column replaces the default only when present. The order becomes descending for
		// anything but "asc", including null.
		defaultSortColumnName = searchCriteria.getSortColumn() == null ?  defaultSortColumnName: searchCriteria.getSortColumn();
		defaultSortOrder = "asc".equals(searchCriteria.getSortOrder()) ? SortOrder.ASCENDING : SortOrder.DESCENDING;

	}

	protected List<Integer> getSelectedIds() {
		List<Integer> ids= new ArrayList<Integer>();
		List<UiRuleRecord> selectedRecords = getRuleTable().getSelectedRecords();
		for (UiRuleRecord selectedRecord:selectedRecords ){
			// Ids come back in the order the table returns the selected records.
			ids.add(selectedRecord.getKey());
		}
		return ids;

	}

	@Override
	protected void refreshTable() {
		messageArea.reset() ;

		// Before the table exists there is nothing to reload, so only the message area is cleared.
		if (table != null) {
			SearchCriteria searchCriteria = getCurrentTab().getSearchCriteria();
			// The package name is written onto the tab's own criteria object before the provider
			// receives it.
			searchCriteria.setPackageName(pkgType.toString() ) ;
			dataProvider.setSearchCriteria(searchCriteria) ;
			getRuleTable().refresh() ;
		}
	}

	
	protected void updateScrollPanelSize(){
		// The height fills the window below the header menu, message area, buttons and search
		// caption, less a fixed 105 pixels. It is recomputed from the current offset heights on
		// every call.
		int height = Window.getClientHeight()-CMS_HEADER_MENU_SIZE_PX-messageArea.getOffsetHeight() -
		buttonContainer.getOffsetHeight()-105-searchCaptionContainer.getOffsetHeight();
	    scrollPanel.setHeight(height +"px");
	}
}

package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.content.client.i18n.ContentMessages;
import com.sysavio.cms.portal.content.client.rpc.title.SearchColumnPreference;
import com.sysavio.cms.portal.content.client.rpc.title.SearchPreferenceDisplayColumn;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultColumnProvider;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultColumnProvider.SearchColumns;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiSortInfo;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWithHiddenNameWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.OrderableTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.TableRow;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class represents the widgets for user for Search Column(Display and Sort selection).
 *
 */
public class SearchColumnPanel extends VerticalContainer {

	/**
	 * This is the same image as the descending one, so a panel with no stored order reads back as
	 * DESCENDING in getSelectedSortOrder.
	 */
	private static final String DEFAULT_SORT_ORDER_IMAGE_URL =  "cms_contentmgmt_ui/resources/images/btn_downarrow.png";
	private static final String ASC_SORT_ORDER_IMAGE_URL = "cms_contentmgmt_ui/resources/images/btn_uparrow.png";
	private static final String DESC_SORT_ORDER_IMAGE_URL = "cms_contentmgmt_ui/resources/images/btn_downarrow.png";

	/**
	 * Offset from a table data row index to its widget row.
	 */
	private static int HEADER_ROW = 1;
	private static String SEARCH_COL_NAME = "Columns";
	
	private final ArrayList<String> sortImages = new ArrayList<String>(Arrays.asList(ASC_SORT_ORDER_IMAGE_URL, DESC_SORT_ORDER_IMAGE_URL));
	
	private final List<String> noOrderColumns = new ArrayList<String>(Arrays.asList(new String []{"id", "thumbnail", "quickInfo"}));
	
	private MessageContainer messageContainer;
	
	OrderableTable displayColTable;
	HorizontalContainer sortByContainer;
	ListBoxWidget<UiColumn> sortColListBox;
	ImageWidget sortOrderWidget;
	ButtonWidget saveAsPreferencesButton;
	
	private List<UiColumn> searchResultColumns;
	private List<UiColumn> sortColumns;
	private String defaultInternalSortColumnName;

    private ContentConstants constants = GWT.create(ContentConstants.class);
    private ContentMessages messages = GWT.create(ContentMessages.class);
    private UiTitleCriteriaServiceAsync criteriaService = (UiTitleCriteriaServiceAsync) GWT.create(UiTitleCriteriaService.class);
    
    private SearchColumnPreference prefs;
    
    //Delimiter used to join the names of missing display columns
    
    private static String MISSING_DISPLAY_COL_DELIMITER = ",";
    /**
     * Index in the sort list box of the fallback sort column.
     */
    private static int ID_SORT_POSITION = 0;
    
    private UiCriteriaMode criteriaMode;

    /**
     * View constructor
     */
    public SearchColumnPanel(UiCriteriaMode criteriaMode) {
        super();
		this.criteriaMode = criteriaMode;
	}
    
    public void init(final NeptuneAsyncCallback<Void> initCallback) {
		
    	NeptuneAsyncCallback<Void> callback = new NeptuneAsyncCallback<Void>() {
			
			@Override
			public void onNeptuneFailure(Throwable caught) {
				initCallback.onFailure(caught);
				// The caller is notified before the alert is shown. initWidgets is not run on
				// failure.
				Window.alert("Failed to initialize Search Column Table. Reason: " + (caught != null ? caught.getMessage() : "")); 
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				initWidgets();
				initCallback.onSuccess(null);
			}
		};
		
		// Preferences are loaded first, then the columns. Widgets are built only after both have
		// arrived.
		getUserPreferences(criteriaMode, callback);
	}
    
    /**
	 * Get users column preferences from the backend
	 * @param criteriaMode - criteria mode of this panel
	 * @param callback - callback after the prefs and columns are received.
	 */
	private void getUserPreferences(UiCriteriaMode criteriaMode, final NeptuneAsyncCallback<Void> callback) {
		criteriaService.getSearchColumnPreferences(criteriaMode, new NeptuneAsyncCallback<SearchColumnPreference>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(SearchColumnPreference prefs) {
				setPrefs(prefs);
				// Columns are fetched only after preferences succeed, so a preference failure
				// skips the column request.
				getColumns(callback);
			}
		});
	}
	
    //Fetch the available display and sort columns
    private void getColumns(final NeptuneAsyncCallback<Void> callback) {

		SearchResultColumnProvider columnProvider = new SearchResultColumnProvider(criteriaMode);
		columnProvider.getSearchColumns(new NeptuneAsyncCallback<SearchColumns>() {
			
			@Override
			public void onNeptuneFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			@Override
			public void onNeptuneSuccess(SearchColumns result) {
				setColumns(result);
				callback.onNeptuneSuccess(null);
			}
		});
	}
	
	private void setColumns(SearchColumns cols) {
		setSearchResultColumns(cols.getDisplayColumns());
		setSortColumns(cols.getSortColumns());
		setDefaultInternalSortColumnName(cols.getDefaultInternalSortColumnName());
	}
	
    
    private void initWidgets() {
    	messageContainer = new MessageContainer();
    	add(messageContainer);
    	
		createTable();
    	
		add(displayColTable);
		
		buildSortByPanel();
		add( sortByContainer);
		
		saveAsPreferencesButton = new ButtonWidget(constants.saveColumnsAsPreferences());
    	saveAsPreferencesButton.setStyleName("commit-button");
		saveAsPreferencesButton.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				try
				{
					saveColumnInfo();
				}
				catch ( SelectionValidationException e )
				{
					showErrorMessage(e.getMessage());
				}
			}
		});
		
		add(saveAsPreferencesButton );
		
		//Check for preference columns that are no longer among
		//the available search result columns
		
		if(prefs != null) {
			//Get all the columns in the prefs for display
			List<UiColumn> selPrefColumns = new ArrayList<UiColumn>();
			for(SearchPreferenceDisplayColumn sc :  prefs.getSelectedColumns()) {
				UiColumn c = new UiColumn();
				c.setInternalName(sc.getInternalName());
				selPrefColumns.add(c);
			}
			
			//Check if the Sort Column is valid
			UiColumn selectedSortCol = new UiColumn();
			// The sort column check below reads sortColListBox, so this block must run after
			// buildSortByPanel has filled the list box. getSortColumn() is non-null here because
			// setPrefs only keeps preferences that have a sort column.
			selectedSortCol.setInternalName(prefs.getSortColumn().getInternalName());
			
			UiColumn missingSortCol = null;
			
			List<UiColumn> missingCols = findMissingDisplayColumns(selPrefColumns);
			
			if(isSortColumnMissing(selectedSortCol)) {
				missingSortCol= selectedSortCol;
			}
			
			if(missingCols != null || missingSortCol != null) {
				//Create error message
				notifyMissingSelections(missingCols, missingSortCol);
			   //Remove missing columns
				removeMissingFromPrefsSelections(missingCols, missingSortCol);
			}
		}
			
		// The table is filled only after missing columns have been removed from prefs, so stale
		// columns never get a row.
		setSelectionsFromPrefsOrDefault();
    }
    
    /**
     * Remove missing columns from the prefs array
     * 
     * @param missingCols List of of columns that are in prefs
     * object but not in search result columns list
     * @param missingSortCol The sort column in the prefs object that is not
     * in the search result columns
     */
	private void removeMissingFromPrefsSelections(
			List<UiColumn> missingCols, UiColumn missingSortCol) {
		
		if(missingCols != null) {
			//Remove missing cols first
			for(UiColumn missing : missingCols) {
				for(SearchPreferenceDisplayColumn prefCol : prefs.getSelectedColumns()) {
					if(prefCol.getInternalName().equals(missing.getInternalName())) {
						// Removing from the list being iterated is only safe because of the break
						// right after it, which stops that iteration before the iterator advances
						// again.
						prefs.getSelectedColumns().remove(prefCol);
						break;
					}
				}
			}
		}
		
		if(missingSortCol != null) {
			//Set new sort col as ID
			String idInternalName = (sortColListBox.getItem(ID_SORT_POSITION)).getInternalName();;
			SearchPreferenceDisplayColumn defaultSortCol = new SearchPreferenceDisplayColumn(idInternalName);
			prefs.setSortColumn(defaultSortCol);
		}
	}
    
    private void createTable() {
		//Create Columns panels
    	displayColTable = new OrderableTable("", 
										true, 
										true, 
										noOrderColumns.size());
		
		displayColTable.addColumn(constants.searchResultsColumnName(),
									SEARCH_COL_NAME);
    }
    
    public void showErrorMessage(String message) {
		messageContainer.addErrorMessage(message, true);
		
	}
	
	private void showSuccessMessage(String message) {
		messageContainer.addMessage(message, true);
	}

	/**
     * Find columns that are in the cached columns but not in the search columns
     * list
     * @param displayCols Cached columns
     * @return List of missing columns
     */
	private List<UiColumn> findMissingDisplayColumns(List<UiColumn> displayCols) {
		List<UiColumn> missingDisplayColumns = new ArrayList<UiColumn>();
	    //Go over each cached column and check if it is in the list of search Result
		//columns
		for(UiColumn col : displayCols) {
			boolean foundMatchingResultCol = false;
			
			for(UiColumn uic : getSearchResultColumns()) {
				if(uic.getInternalName().equals(col.getInternalName())) {
					foundMatchingResultCol = true;
					break;
				}
			}
			
			if(!foundMatchingResultCol) {
				missingDisplayColumns.add(col);
			}
		}
		
		return missingDisplayColumns;
	}
	
	private boolean isSortColumnMissing(UiColumn sortCol) {
		boolean sortColIsMissing = true;
		//Search thru list of sort column to check for match
		for(int i=0;i<sortColListBox.getItemCount();i++) {
			if(sortColListBox.getItem(i).equals(sortCol)) {
				sortColIsMissing = false;
				break;
			}
		}
		
		return sortColIsMissing;
	}
	
    private boolean isSelected(UiColumn c) {
		String internalName = c.getInternalName();

		if(prefs!= null && prefs.getSelectedColumns() != null) {
			for(SearchPreferenceDisplayColumn dc : prefs.getSelectedColumns()) {
				if(internalName.equals(dc.getInternalName())) {
					return true;
				}
			}
		} else {
			// Without usable prefs, the column's default flag decides. With prefs, only columns
			// listed by internal name count as selected.
			return c.isSelectedByDefault();
		}
		
		return false;
	}

    /**
     * Save changes made to display or search columns
     *
     */
    private void saveColumnInfo() throws SelectionValidationException {
		
    	// Throws before anything is sent to the server. The click handler catches the exception
    	// and shows its message.
    	validateSelections();
    	
		List<SearchPreferenceDisplayColumn> selectedColumns = new ArrayList<SearchPreferenceDisplayColumn>();
		String internalColumnName= "";
		for(int i=0; i < displayColTable.getRowCount(); i++) {
			TableRow row = displayColTable.getTableRow(i);
			// Table data rows start one below the header, so data row i sits at widget row i +
			// HEADER_ROW.
			Widget column = displayColTable.getWidget(i+HEADER_ROW, SEARCH_COL_NAME);
			if(column instanceof LabelWithHiddenNameWidget) {
				LabelWithHiddenNameWidget w = (LabelWithHiddenNameWidget)column;
				internalColumnName = w.getInternalText();
			}
			
			if(row.isChecked()) {
				SearchPreferenceDisplayColumn c = new SearchPreferenceDisplayColumn(internalColumnName);
				selectedColumns.add(c);
			}
		}
		
		//Collect sortcolumn information
		SearchPreferenceDisplayColumn sortColumn = new SearchPreferenceDisplayColumn(sortColListBox.getSelectedItem().getInternalName());
		UISortOrder sortOrder = getSelectedSortOrder();
		// The sort order is persisted as its ordinal, which setSortOrderFromPrefs later uses as an
		// index into sortImages.
		final SearchColumnPreference preference = new SearchColumnPreference(selectedColumns, sortColumn, sortOrder.ordinal());
		
    	criteriaService.saveSearchColumnsAsPreference(preference, criteriaMode, new AsyncCallback<Void>() {
			
			
			@Override
			public void onFailure(Throwable caught) {
				showErrorMessage(constants.preferencesNotSaved()+caught.getLocalizedMessage());
				
			}

			@Override
			public void onSuccess(Void result) {
				// The local prefs are replaced only after the server accepts them.
				setPrefs(preference);
				showSuccessMessage(constants.preferencesSaved());
			}
    		
		});
		
	}
    
    /**
	 * Validate selections made by the user
	 *
	 */
	public void validateSelections() throws SelectionValidationException {
		//If sort column is not selected in the display columns, raise an error
		if(!isSortcolumnSelected()) {
			throw new SelectionValidationException(constants.sortColumnValidationError());
		}
		
	}

	private boolean isDragAllowed(UiColumn column) {
		return !(noOrderColumns.contains(column.getInternalName())); 
	}
    
    //Drop Down panel for sort by , sort order widgets
    private void buildSortByPanel() {

        LabelWidget sortByLabel = new LabelWidget("Sort By: ");
        sortColListBox = new ListBoxWidget<UiColumn>();
        for (UiColumn c : getSortColumns()) {
        	sortColListBox.insertItem(c.getDisplayName(), c, sortColListBox.getItemCount());
        }
        
        setSelectedSortColumn();
        
        sortOrderWidget = new ImageWidget();
        setSortOrderFromPrefs();
        
        sortOrderWidget.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                ImageWidget srcWidget = (ImageWidget) event.getSource();
                // Matching by substring lets a URL reported with a prefix still be recognised.
                if (srcWidget.getUrl().contains(ASC_SORT_ORDER_IMAGE_URL)) {
                    sortOrderWidget.setUrl(DESC_SORT_ORDER_IMAGE_URL);
                    sortOrderWidget.setTitle(constants.sortDesc());
                } else if (srcWidget.getUrl().contains(DESC_SORT_ORDER_IMAGE_URL)){
                    sortOrderWidget.setUrl(ASC_SORT_ORDER_IMAGE_URL);
                    sortOrderWidget.setTitle(constants.sortAsc());
                }
            }
        });

        sortByContainer = new HorizontalContainer();
        sortByContainer.add(sortByLabel);
        sortByContainer.add(sortColListBox);
        sortByContainer.add(sortOrderWidget);
        sortByContainer.setSpacing(3);
    }
    
    private void setSelectedSortColumn() {
    	for (UiColumn c : getSortColumns()) {
        	if(isSelectedForSort(c)) {
        		sortColListBox.setSelectedItem(c);
        	}
        }
    }
    
    private void setSortOrderFromPrefs() {
    	//Set from user prefs
        if(prefs != null && prefs.getSortOrder() != -1) {
        	 // The stored sort order is used as an index into sortImages: 0 shows the up arrow and
        	 // 1 shows the down arrow. Any value other than -1 outside 0..1 throws
        	 // IndexOutOfBoundsException. It is saved as UISortOrder.ordinal() in saveColumnInfo.
        	 sortOrderWidget.setUrl(sortImages.get(prefs.getSortOrder()));
        } else {//Default
        	sortOrderWidget.setUrl(DEFAULT_SORT_ORDER_IMAGE_URL);	
        }
        
        //Set title
        if(sortOrderWidget.getUrl().contains(ASC_SORT_ORDER_IMAGE_URL)) {
        	sortOrderWidget.setTitle(constants.sortAsc());
        } else {
        	sortOrderWidget.setTitle(constants.sortDesc());
        }
    }
    
    private boolean isSelectedForSort(UiColumn c) {
		if(prefs!= null && prefs.getSortColumn() != null) {
			return prefs.getSortColumn().getInternalName().equals(c.getInternalName());
		}

		return false;
	}
    
    /**
     * List of all columns that can be displayed on search result table
     * @return returns the searchResultColumns.
     */
    public List<UiColumn> getSearchResultColumns() {
        return searchResultColumns;
    }

    /**
     * Sets the list of all columns that can be displayed on the search result table
     * @param searchResultColumns The searchResultColumns to set.
     */
    public void setSearchResultColumns(List<UiColumn> searchResultColumns) {
        this.searchResultColumns = searchResultColumns;
    }

    /**
     * @return returns the sortByColumns.
     */
    public List<UiColumn> getSortColumns() {
        return sortColumns;
    }

    /**
     * Sets list of result columns that can be used to sort search result table
     * @param sortColumns The sortByColumns to set.
     */
    public void setSortColumns(List<UiColumn> sortColumns) {
        this.sortColumns = sortColumns;
    }

    /**
     * Set user's preferences info to render initial display columns and sort criteria.
     * Preferences without selected columns or sort column are ignored.
     * 
     * @param prefs
     */
	public void setPrefs(SearchColumnPreference prefs) {
		// Preferences with no selected columns or no sort column are dropped and the previously
		// stored prefs stay in place, which may be null. A null argument throws a
		// NullPointerException here.
		if(prefs.getSelectedColumns().size() > 0 && prefs.getSortColumn() != null) {
			this.prefs = prefs;
		}
	}
	
	/**
	 * Scan through the selected display columns to get the list of selected columns
	 * 
	 * @return
	 */
	public List<UiColumn> getSelectedColumns() {
		List<UiColumn> selectedCols = new ArrayList<UiColumn>();
		
		String internalColumnName= "";
		for(int i=0; i < displayColTable.getRowCount(); i++) {
			TableRow row = displayColTable.getTableRow(i);
			Widget column = displayColTable.getWidget(i+HEADER_ROW, SEARCH_COL_NAME);
			if(column instanceof LabelWithHiddenNameWidget) {
				LabelWithHiddenNameWidget w = (LabelWithHiddenNameWidget)column;
				internalColumnName = w.getInternalText();
			}
			
			if(row.isChecked()) {
				selectedCols.add(getColumn(internalColumnName));
			}
		}
		
		return selectedCols;
	}

	private UiColumn getColumn(String internalColumnName) {
		for(UiColumn c : searchResultColumns) {
			if(c.getInternalName().equals(internalColumnName)) {
				return c;
			}
		}
		
		return null;
	}

	/**
	 * @return the defaultInternalSortColumnName
	 */
	public String getDefaultInternalSortColumnName() {
		return defaultInternalSortColumnName;
	}

	/**
	 * @param defaultInternalSortColumnName the defaultInternalSortColumnName to set
	 */
	public void setDefaultInternalSortColumnName(
			String defaultInternalSortColumnName) {
		this.defaultInternalSortColumnName = defaultInternalSortColumnName;
	}

	/**
	 * Get the sort column chosen by the user
	 * 
	 * @return The selected sort column
	 */
	public UiColumn getSelectedSortColumn() {
		return sortColListBox.getSelectedItem();
	}
	
	/**
	 * Return the selected sort order
	 * @return
	 */
	public UISortOrder getSelectedSortOrder() {	
		//Sort order
		UISortOrder sortOrder = UISortOrder.DESCENDING;
		// Any image other than the ascending one counts as descending.
		if(sortOrderWidget.getUrl().contains(ASC_SORT_ORDER_IMAGE_URL)) {
			sortOrder = UISortOrder.ASCENDING;
		}
		
		return sortOrder;
	}
	
	/**
	 * Check if Sort Column is present in the Display columns list
	 * @return
	 */
	private boolean isSortcolumnSelected() {
		// The sort column is matched against table rows by display name, not internal name. With
		// duplicate display names, the first matching row decides.
		String sortColDisplayName = sortColListBox.getSelectedItem().getDisplayName();
		String columnName = "";
		for(int i=0; i < displayColTable.getRowCount(); i++) {
			TableRow row = displayColTable.getTableRow(i);
			Widget column = displayColTable.getWidget(i+HEADER_ROW, SEARCH_COL_NAME);
			if(column instanceof LabelWithHiddenNameWidget) {
				LabelWithHiddenNameWidget w = (LabelWithHiddenNameWidget)column;
				columnName = w.getText();
				if(columnName.equals(sortColDisplayName)) {
					//Sort column found in display columns- check if selected
					return row.isChecked();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Set column selection on the panel
	 * 
	 * @param displayCols Columns to display
	 * @param sortCol Sort column to sort the search result table
	 * @param sortOrder Sort order- Asc/Desc
	 */
	public void setSelections(List<UiColumn> displayCols, UiColumn sortCol, UISortOrder sortOrder) {
		// Existing rows are removed before the table is rebuilt from the new selection.
		displayColTable.clear();
		
		// An empty selection rebuilds the table and the sort widgets from the stored prefs, or
		// from the column defaults when there are none.
		if(displayCols.isEmpty()) {
			setSelectionsFromPrefsOrDefault();
			setSortOrderFromPrefs();
	    	setSelectedSortColumn();
		} else {
			UiColumn missingSortCol = null;
			
			List<UiColumn> missingCols = findMissingDisplayColumns(displayCols);
			boolean sortColIsMissing = isSortColumnMissing(sortCol);
			
			if(sortColIsMissing) {
				missingSortCol= sortCol;
			}
			
			if(missingCols != null || missingSortCol != null) {
				//Create error message
				notifyMissingSelections(missingCols, missingSortCol);
			   //Remove missing columns
				removeDisplayColumnsFromSelection(missingCols, displayCols);
			}
			
			List<UiColumn> cols = reorderDisplayCols(displayCols);
			
			for(int i=0; i < cols.size(); i++) {
				UiColumn c = cols.get(i);
				LabelWithHiddenNameWidget widget = new LabelWithHiddenNameWidget(c.getInternalName(), c.getDisplayName());
				

				try {
					boolean dragAllowed = isDragAllowed(c);
					//Checkbox ID column
					boolean chbkEnabled = true;
					// The id column's checkbox is disabled, so it cannot be unchecked.
					if(c.getInternalName().equals("id")) {
						chbkEnabled = false;
					}
					
					displayColTable.addItem(displayColTable.getRowCount(), 
								SEARCH_COL_NAME, 
								widget, 
								"nwt-TableColumnPanel-dataCell-text", 
								dragAllowed, 
								c.isSelected(), chbkEnabled);
				} catch (Exception e) {
					String msg = "Error populating table: ";
					messageContainer.addErrorMessage(msg + e.getMessage(), true);
					// The error is shown in the panel and then rethrown, which stops filling the
					// table at the failing row.
					throw new RuntimeException("Error populating table", e); 
				}
			}
			
			if(!sortColIsMissing) {
				// A sort column that is absent from the list box is not selected here.
				// notifyMissingSelections has already moved the selection to entry 0.
				sortColListBox.setSelectedItem(sortCol);
			}
			
			//Set sort order
			if(sortOrder.name().equals(UISortOrder.DESCENDING.name())) {
				sortOrderWidget.setUrl(DESC_SORT_ORDER_IMAGE_URL);
			} else  {
				sortOrderWidget.setUrl(ASC_SORT_ORDER_IMAGE_URL);
			}
		}
		
	}

	private void removeDisplayColumnsFromSelection(List<UiColumn> missingCols,
			List<UiColumn> displayCols) {
		for( UiColumn mCol : missingCols) {
			for(UiColumn dCol : displayCols) {
				if(mCol.getInternalName().equalsIgnoreCase(dCol.getInternalName())) {
					// Same as above: the break after remove keeps the loop from stepping a
					// modified list. The caller's displayCols list is changed in place, so it must
					// be mutable.
					displayCols.remove(dCol);
					break;
				}
			}
		}
	}

	/**
	 * Notify errors for missing selections
	 * 
	 * @param missingCols List of columns that are in the cache but
	 * not in the search result columns list
	 * @param sortCol Sort Column from cache which is not in the
	 * search result columns list
	 */
	private void notifyMissingSelections(List<UiColumn> missingCols,UiColumn sortCol) {
		
		if(missingCols != null) {
			//Construct the list of missing column names
			StringBuilder mdCols = new StringBuilder();
			if(missingCols.size() > 0) {
				for(UiColumn missingCol : missingCols) {
					// Names are joined without a trailing delimiter, for example "title,rating".
					if(mdCols.length() > 0) {
						mdCols.append(MISSING_DISPLAY_COL_DELIMITER);
					}
					mdCols.append(missingCol.getInternalName());
				}
				
				messageContainer.addErrorMessage(messages.missingSelectedSearchDisplayColumns(mdCols.toString()), true);
			}
		}
		
		if(sortCol != null) {
			messageContainer.addErrorMessage(messages.missingSelectedSortColumn(sortCol.getInternalName()), false);
			//Default to id
			sortColListBox.setSelectedIndex(ID_SORT_POSITION);
		}
	}
	
	/**
	 * Reorder Columns such that all the selected columns are on top
	 * of the display list.
	 * @param displayCols
	 * @return
	 */
	private List<UiColumn> reorderDisplayCols(List<UiColumn> displayCols) {
		// Result order is the special columns first (id, thumbnail, quickInfo, each only if
		// present in the search results), then the given columns in their order, then the
		// remaining unselected columns. Example: results [id, thumbnail, title, date, rating] with
		// selection [title, id] gives [id, thumbnail, title, date, rating]. Only title and id are
		// marked selected.
		List<UiColumn> uiCols = new ArrayList<UiColumn>();
		
		//Add special non draggable columns
		addSpecialCols(uiCols);
		
		selectSpecialCols(uiCols, displayCols);
		
		//Add columns available for selection
		for(int i=0; i< displayCols.size(); i++) {
			UiColumn col;
			//Skip special cols
			if(!noOrderColumns.contains(displayCols.get(i).getInternalName())) {
				col = displayCols.get(i);
				uiCols.add(col);
			}
		}
		//pick up columns not presently selected
		for(UiColumn c: getSearchResultColumns()) {
			boolean selected = false;
			for(UiColumn  selCol : displayCols) {
				if(c.getInternalName().equals(selCol.getInternalName())) {
					// Columns built from prefs carry only an internal name. This copies the
					// display name from the matching search result column and marks the column
					// selected, so the table labels are not empty.
					selCol.setDisplayName(c.getDisplayName());
					selCol.setSelected(true);
					selected = true;
					break;
				}
			}
			
			//For non-draggable columns selected is not set
			if(!selected && !noOrderColumns.contains(c.getInternalName())) {
				c.setSelected(false);
				uiCols.add(c);
			}
		}
		
		return uiCols;
	}

	/**
	 * Check if any of the special columns are selected.
	 * @param uiCols
	 * @param displayCols
	 */
	private void selectSpecialCols(List<UiColumn> uiCols,
			List<UiColumn> displayCols) {
		//Check if any of the special columns are selected
		for(UiColumn c : uiCols) {
			//Is the special col in the selected list?
			boolean selected = false;
			for(UiColumn dc: displayCols) {
				if(c.getInternalName().equals(dc.getInternalName())) {
					selected = true;
					c.setSelected(true);
					break;
				}
				
				if(!selected) {
					c.setSelected(false);
				}
			}
		}
	}

	/**
	 * Add non-draggable special columns to the display column list
	 * 
	 * @param uiCols
	 */
	private void addSpecialCols(List<UiColumn> uiCols) {
		//Add ID column
		for(UiColumn c : getSearchResultColumns()) {
			if(c.getInternalName().equals("id")) {
				uiCols.add(c);
				break;
			}
		}
		
		//Add Thumbnail
		for(UiColumn c : getSearchResultColumns()) {
			if(c.getInternalName().equals("thumbnail")) {
				uiCols.add(c);
				break;
			}
		}
		
		//Add quickInfo
		for(UiColumn c : getSearchResultColumns()) {
			if(c.getInternalName().equals("quickInfo")) {
				uiCols.add(c);
				break;
			}
		}
	}
		
    public void setSelectionsFromPrefsOrDefault() {
    	List<UiColumn> selectedCols = new ArrayList<UiColumn>();
    	
		if(prefs == null) {
			// Without prefs, this is the same list object as the search result columns, so
			// reorderDisplayCols marks every one as selected. The checkbox state is still taken
			// from isSelected below, which falls back to isSelectedByDefault.
			selectedCols = getSearchResultColumns();
		} else {
			for(int i=0; i< prefs.getSelectedColumns().size();i++) {
				UiColumn c = new UiColumn();
				c.setInternalName(prefs.getSelectedColumns().get(i).getInternalName());
				selectedCols.add(c);
			}
		}

		List<UiColumn> reorderedDisplayColumns = reorderDisplayCols(selectedCols);
		
		for(int i=0; i < reorderedDisplayColumns.size(); i++) {
			UiColumn c = reorderedDisplayColumns.get(i);
			LabelWithHiddenNameWidget widget = new LabelWithHiddenNameWidget(c.getInternalName(), c.getDisplayName());
			
			try {
				boolean dragAllowed = isDragAllowed(c);
				boolean isSelected = isSelected(c);
				//Checkbox ID column
				boolean chbkEnabled = true;
				if(c.getInternalName().equals("id")) {
					chbkEnabled = false;
				}
				
				displayColTable.addItem(displayColTable.getRowCount(), 
							SEARCH_COL_NAME, 
							widget, 
							"nwt-TableColumnPanel-dataCell-text", 
							dragAllowed, 
							isSelected, chbkEnabled);
			} catch (Exception e) {
				String msg = "Error populating table: ";
				messageContainer.addErrorMessage(msg + e.getMessage(), true);
				throw new RuntimeException("Error populating table", e);
			}
		}
	} 
    
    public void clearMessages(){
    	messageContainer.clear();
    }
    
    public List<UiColumn> getUiColumnsForSavedDisplayColumns(List<UiColumn> savedCols) {
    	
    	List<UiColumn> displayCols = new ArrayList<UiColumn>();
    	// An empty saved list falls back to the current selection rules. Otherwise saved columns
    	// are matched case-insensitively by internal name, kept in saved order, and unknown names
    	// are dropped.
    	if(savedCols.isEmpty()) {
    		//Default
    		for(UiColumn dc: getSearchResultColumns()) {
    			if(isSelected(dc)) {
    				displayCols.add(dc);
    			}
    		}
    	} else {
    		for(int i=0;i < savedCols.size(); i++) {
    			for(UiColumn c : searchResultColumns) {
    				if(c.getInternalName().equalsIgnoreCase(savedCols.get(i).getInternalName())) {
    					displayCols.add(c);
    					break;
    				}
    			}
    		}
    	}
    	
    	return displayCols;
    }
    
    public UiColumn getUiColumnForSavedSortColumn(UiSortInfo savedCol) {
    	for(UiColumn c : sortColumns) {
    		// Sort columns are matched by name, not internal name. Sections must either both be
    		// null or be equal ignoring case. Returns null when nothing matches.
    		if(c.getName().equalsIgnoreCase(savedCol.getSortColumnName())) {
    			//Check section next
    			if(c.getSectionName() == null && savedCol.getSortColumnSection() == null) {
    				return c;
    			} else if( (c.getSectionName() != null && savedCol.getSortColumnSection() != null) &&
    					(c.getSectionName().equalsIgnoreCase(savedCol.getSortColumnSection()))) {
    				return c;
    			}
    		}
    	}
    	
    	return null;
    }
    
    /**
     * Clear table of selections
     */
	public void clearSelections() {
		displayColTable.clear();
	}
	
}

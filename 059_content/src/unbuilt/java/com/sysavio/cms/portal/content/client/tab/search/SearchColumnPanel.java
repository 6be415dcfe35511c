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
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiSortInfo;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWithHiddenNameWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ListBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.OrderableTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.TableRow;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageEmitter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.resizablecontainer.IMessageListener;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Panel for editing the user's column preferences
 * for title search
 */
public class SearchColumnPanel extends VerticalContainer implements IMessageEmitter {
	private static final String STYLE_PREFERENCES_PANEL = "preferences-panel";
	private static final UISortOrder DEFAULT_SORT_ORDER = UISortOrder.DESCENDING;
	private static int HEADER_ROW = 1;
	private static String SEARCH_COL_NAME = "Columns";

	// Columns that need to retain their order
	// and must be at the top of display cols.
	private final List<String> noOrderColumns = new ArrayList<String>(
			Arrays.asList("id"));

	OrderableTable displayColTable;
	HorizontalContainer sortByContainer;
	
	ListBoxWidget<UiColumn> sortByListBox;
	ListBoxWidget<UISortOrder> sortOrderListBox;
	ButtonWidget saveAsPreferencesButton;

	private List<UiColumn> searchResultColumns;
	private List<UiColumn> sortColumns;
	private String defaultInternalSortColumnName;

	private ContentConstants constants = GWT.create(ContentConstants.class);
	private ContentMessages messages = GWT.create(ContentMessages.class);
	private UiTitleCriteriaServiceAsync criteriaService = GWT.create(UiTitleCriteriaService.class);
	
	private SearchColumnPreference prefs;

	private static String MISSING_DISPLAY_COL_DELIMITER = ",";
	private static int ID_SORT_POSITION = 0;

	private UiCriteriaMode criteriaMode;

	private IMessageListener messageListener;

	private boolean hasUserDefaultPreferences;

	//whether the header panel with instructions is shown
	private boolean hasInstructions;

	/**
	 * criteria mode indicates the view being rendered
	 * (titles or series). Preferences are loaded and saved
	 * for this view.
	 * 
	 * @param criteriaMode
	 * @param hasUserDefaultPreferences whether the
	 * save as preferences button is shown
	 */
	public SearchColumnPanel(UiCriteriaMode criteriaMode,
			boolean hasUserDefaultPreferences, boolean hasInstructions) {
		this.criteriaMode = criteriaMode;
		this.hasUserDefaultPreferences = hasUserDefaultPreferences;
		this.hasInstructions = hasInstructions;
	}

	public void init(final NeptuneAsyncCallback<Void> initCallback) {
		NeptuneAsyncCallback<Void> callback = new NeptuneAsyncCallback<Void>() {
			@Override
			public void onNeptuneFailure(Throwable caught) {
				// The caller is told about the failure before the alert blocks. A null cause shows
				// an empty reason.
				initCallback.onFailure(caught);
				Window.alert("Failed to initialize Search Column Table. Reason: "
						+ (caught != null ? caught.getMessage()	: ""));
			}

			@Override
			public void onNeptuneSuccess(Void result) {
				initWidgets();
				initCallback.onSuccess(null);
			}
		};
		// Start of the chain: the preference is loaded, then the columns, and the widgets are
		// built only after both succeed.
		getUserPreferences(criteriaMode, callback);
	}

	private void getUserPreferences(UiCriteriaMode criteriaMode, final NeptuneAsyncCallback<Void> callback) {
		//call to server for user preferences
		criteriaService.getSearchColumnPreferences(criteriaMode,
				new NeptuneAsyncCallback<SearchColumnPreference>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						callback.onFailure(caught);
					}

					@Override
					public void onNeptuneSuccess(SearchColumnPreference prefs) {
						setPrefs(prefs);
						// Columns are fetched only after the preference is stored. A failure in
						// either step goes to the same callback, so initWidgets never runs.
						getColumns(callback);
					}
				});
	}

	private void getColumns(final NeptuneAsyncCallback<Void> callback) {
		SearchResultColumnProvider columnProvider = new SearchResultColumnProvider(criteriaMode);
		columnProvider
				.getSearchColumns(new NeptuneAsyncCallback<SearchResultColumnProvider.SearchColumns>() {
					@Override
					public void onNeptuneFailure(Throwable caught) {
						callback.onFailure(caught);
					}

					@Override
					public void onNeptuneSuccess(SearchResultColumnProvider.SearchColumns result) {
						setColumns(result);
						callback.onNeptuneSuccess(null);
					}
				});
	}

	private void setColumns(SearchResultColumnProvider.SearchColumns cols) {
		setSearchResultColumns(cols.getDisplayColumns());
		setSortColumns(cols.getSortColumns());
		setDefaultInternalSortColumnName(cols.getDefaultInternalSortColumnName());
	}

	private void initWidgets() {
		// Removes any earlier children so that init can be run again without duplicating widgets.
		clear();
		
		// initialize the table and sort by container
		createTable();

		VerticalContainer chVerticalContainer = new VerticalContainer();
		if (hasInstructions) {
			//Complex Header Panel with explanation text
			ComplexHeaderPanel complexHeaderPanel = buildComplexHeaderPanel();
			chVerticalContainer.add(complexHeaderPanel);
			// The instructions container is added only when instructions are requested.
			add(chVerticalContainer);
		}

		VerticalContainer prefsVerticalContainer = new VerticalContainer();
		add(prefsVerticalContainer);
		
		prefsVerticalContainer.add(displayColTable);
		// Must run before the preference check below, because isSortColumnMissing,
		// notifyMissingSelections and removeMissingFromPrefsSelections all read sortByListBox.
		buildSortByPanel();
		prefsVerticalContainer.add(sortByContainer);

		this.addStyleName(STYLE_PREFERENCES_PANEL);
		// Save button
		HorizontalContainer buttonsContainer = new HorizontalContainer();
		prefsVerticalContainer.add(buttonsContainer);
		
		saveAsPreferencesButton = new ButtonWidget(constants.saveColumnsAsPreferences());
		saveAsPreferencesButton.addStyleDependentName("do-button");

		saveAsPreferencesButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				try {
					saveColumnInfo();
				} catch (SelectionValidationException e) {
					showErrorMessage(e.getMessage());
				}
			}
		});

		buttonsContainer.add(saveAsPreferencesButton);

		// The button is always built but only shown when user default preferences are enabled.
		saveAsPreferencesButton.setVisible(hasUserDefaultPreferences);
				
		if (prefs != null) {
			//remove missing columns from preferences before
			//setting selections
			List<UiColumn> selPrefColumns = new ArrayList<UiColumn>();
			for (SearchPreferenceDisplayColumn sc : prefs.getSelectedColumns()) {
				UiColumn c = new UiColumn();
				c.setInternalName(sc.getInternalName());
				selPrefColumns.add(c);
			}
			// The sort column is non-null here because setPrefs rejects preferences without one.
			UiColumn selectedSortCol = new UiColumn();
			selectedSortCol.setInternalName(prefs.getSortColumn()
					.getInternalName());
			
			UiColumn missingSortCol = null;
			List<UiColumn> missingCols = findMissingDisplayColumns(selPrefColumns);
			boolean sortColIsMissing = isSortColumnMissing(selectedSortCol);
			if (sortColIsMissing) {
				missingSortCol = selectedSortCol;
			}
			notifyMissingSelections(missingCols, missingSortCol);
			removeMissingFromPrefsSelections(missingCols, missingSortCol);
		}
		
		// Runs after the pruning above, so removed columns no longer appear as checked rows.
		setSelectionsFromPrefsOrDefault();
		setSortOrderFromPrefs();
	}
	
	/**
	 * remove preferences of missing columns
	 * 
	 * @param missingCols
	 * @param missingSortCol
	 */
	private void removeMissingFromPrefsSelections(
			List<UiColumn> missingCols, UiColumn missingSortCol) {
		if (missingCols != null) {
			for (UiColumn missing : missingCols) {
				for (SearchPreferenceDisplayColumn prefCol : prefs
						.getSelectedColumns()) {
					if (prefCol.getInternalName().equals(
							missing.getInternalName())) {
						// Removing while iterating over the same list is only safe because of the
						// break right after it. Only the first entry with that internal name is
						// removed.
						prefs.getSelectedColumns().remove(prefCol);
						break;
					}
				}
			}
		}
		if (missingSortCol != null) {
			// A missing sort column is replaced by whatever item is at index 0 of the sort list,
			// so that list must not be empty.
			String idInternalName = sortByListBox.getItem(ID_SORT_POSITION)
					.getInternalName();
			SearchPreferenceDisplayColumn defaultSortCol = new SearchPreferenceDisplayColumn(
					idInternalName);
			prefs.setSortColumn(defaultSortCol);
		}
	}

	private void createTable() {
		displayColTable = new OrderableTable("",
				true, true, noOrderColumns.size());
		
		displayColTable.addColumn(constants.searchResultsColumnName(),
				SEARCH_COL_NAME);
	}

	private void showSuccessMessage(String message) {
		showInfoMessage(message);
	}

	/**
	 * Finds the selected columns that do not
	 * exist in searchResultColumns.
	 * 
	 * @param displayCols
	 * @return the missing columns
	 */
	private List<UiColumn> findMissingDisplayColumns(List<UiColumn> displayCols) {
		List<UiColumn> missingDisplayColumns = new ArrayList<UiColumn>();

		//Check for all the selected columns if there is a corresponding column in the searchResultColumns
		for (UiColumn col : displayCols) {
			boolean foundMatchingResultCol = false;
			for (UiColumn uic : getSearchResultColumns()) {
				if (uic.getInternalName().equals(col.getInternalName())) {
					foundMatchingResultCol = true;
					break; //found matching one, search for next 
				}
			}

			if (!foundMatchingResultCol) {
				missingDisplayColumns.add(col);
			}
		}
		return missingDisplayColumns;
	}
	
	/**
	 * Check whether the selected sort column is missing from the sort by list.
	 * 
	 * @param sortCol
	 * @return boolean - sortColIsMissing 
	 */
	private boolean isSortColumnMissing(UiColumn sortCol) {
		boolean sortColIsMissing = true;
		for (int i = 0; i < sortByListBox.getItemCount(); i++) {
			// Matching uses UiColumn.equals on the list items, not the internal name comparison
			// used elsewhere.
			if (sortByListBox.getItem(i).equals(sortCol)) {
				sortColIsMissing = false;
				break;
			}
		}
		return sortColIsMissing;
	}
	
	/**
	 * With no usable preference, the column's default selection applies. Otherwise it is selected
	 * only if its internal name is in the preference.
	 */
	private boolean isSelected(UiColumn c) {
		String internalName = c.getInternalName();
		if (prefs == null || prefs.getSelectedColumns() == null) {
			return c.isSelectedByDefault();
		}

		for (SearchPreferenceDisplayColumn dc : prefs.getSelectedColumns()) {
			if (internalName.equals(dc.getInternalName())) {
				return true;
			}
		}
		return false;
	}

	private void saveColumnInfo() throws SelectionValidationException {
		validateSelections();
		
		List<SearchPreferenceDisplayColumn> selectedColumns = new ArrayList<SearchPreferenceDisplayColumn>();
		
		String internalColumnName = "";
		for (int i = 0; i < displayColTable.getRowCount(); i++) {
			TableRow row = displayColTable.getTableRow(i);
			// Table rows are numbered from zero, but row 0 of the widget grid is the header, so
			// data row i sits at grid row i + HEADER_ROW.
			Widget column = displayColTable.getWidget(i + HEADER_ROW, SEARCH_COL_NAME);
			if (column instanceof LabelWithHiddenNameWidget) {
				internalColumnName = ((LabelWithHiddenNameWidget) column).getInternalText();
			}
			if (row.isChecked()) {
				SearchPreferenceDisplayColumn c = new SearchPreferenceDisplayColumn(internalColumnName);
				selectedColumns.add(c);
			}
		}
		
		SearchPreferenceDisplayColumn sortColumn = new SearchPreferenceDisplayColumn(sortByListBox.getSelectedItem().getInternalName());
		
        UISortOrder sortOrder = getSelectedSortOrder();

		// Create a data object for the prefs and call to update the saved
		// search results preferences for this user
		final SearchColumnPreference preference = new SearchColumnPreference(selectedColumns, sortColumn, sortOrder.ordinal());
		
		criteriaService.saveSearchColumnsAsPreference(preference, criteriaMode,
				new AsyncCallback<Void>() {
					@Override
					public void onFailure(Throwable caught) {
						showErrorMessage(constants.preferencesNotSaved() + caught.getLocalizedMessage());
					}

					@Override
					public void onSuccess(Void result) {
						// Future rebuilds use the saved preference, but setPrefs ignores it if no
						// column was checked.
						setPrefs(preference);
						showSuccessMessage(constants.preferencesSaved());
					}
				});
	}
	
	/**
	 * Validates the selections
	 * 
	 * @throws SelectionValidationException
	 */
	public void validateSelections() throws SelectionValidationException {
		if (!isSortcolumnSelected()) {
			throw new SelectionValidationException(constants
					.sortColumnValidationError());
		}
	}

	private boolean isDragAllowed(UiColumn column) {
		// Rows whose internal name is in noOrderColumns are created with dragging disabled.
		return !noOrderColumns.contains(column.getInternalName());
	}

	/**
	 * Builds the SortBy panel which exist within the lower half of the
	 * preference panel.
	 */
	private void buildSortByPanel() {
		LabelWidget sortByLabel = new LabelWidget("Sort By: ");

		sortByListBox = new ListBoxWidget<UiColumn>();
		for (UiColumn c : getSortColumns()) {
			// note: insert in order
			sortByListBox.insertItem(c.getDisplayName(), c, sortByListBox
					.getItemCount());
		}
		
		setSelectedSortColumn();		

		sortByContainer = new HorizontalContainer();
		sortByContainer.add(sortByLabel);
		sortByContainer.add(sortByListBox);
		sortByContainer.setSpacing(3);
		sortOrderListBox = new ListBoxWidget<UISortOrder>();
		sortOrderListBox.insertItem(UISortOrder.ASCENDING.name(), UISortOrder.ASCENDING, 0);
		sortOrderListBox.insertItem(UISortOrder.DESCENDING.name(), UISortOrder.DESCENDING, 1);
		// This is only the starting value; setSortOrderFromPrefs or setSelections may override it.
		sortOrderListBox.setSelectedItem(DEFAULT_SORT_ORDER);
		sortByContainer.add(sortOrderListBox);
	}
	
	private void setSelectedSortColumn() {
		// If several columns match, the last one wins. If none match, the list box keeps its
		// existing selection.
		for (UiColumn c : getSortColumns()) {
			if (isSelectedForSort(c)) {
				sortByListBox.setSelectedItem(c);
			}
		}
	}
	
	private void setSortOrderFromPrefs() {
		// -1 or no preference selects the default order. Any other value outside 0 and 1 leaves
		// the current selection unchanged.
		if (prefs != null && prefs.getSortOrder() != -1) {
			int intSortOrder = prefs.getSortOrder();
			switch (intSortOrder) {
				case 0:
					sortOrderListBox.setSelectedItem(UISortOrder.ASCENDING);
					break;
				case 1:
					sortOrderListBox.setSelectedItem(UISortOrder.DESCENDING);
					break;
				default:
					break;
			}
		} else {
			sortOrderListBox.setSelectedItem(DEFAULT_SORT_ORDER);
		}
	}

	private boolean isSelectedForSort(UiColumn c) {
		if (prefs == null || prefs.getSortColumn() == null) {
			return false;
		}
		return prefs.getSortColumn().getInternalName().equals(c.getInternalName());
	}

	public List<UiColumn> getSearchResultColumns() {
		return searchResultColumns;
	}

	public void setSearchResultColumns(List<UiColumn> searchResultColumns) {
		this.searchResultColumns = searchResultColumns;
	}

	public List<UiColumn> getSortColumns() {
		return sortColumns;
	}

	public void setSortColumns(List<UiColumn> sortColumns) {
		this.sortColumns = sortColumns;
	}

	/**
	 * Keeps the new preference only when it has at least one selected column and a sort column;
	 * otherwise the earlier value stays, which is null until a usable preference arrives. Every
	 * later use of prefs relies on this, for example reading the sort column without a null check.
	 */
	public void setPrefs(SearchColumnPreference prefs) {
		if (prefs.getSelectedColumns().size() > 0 
				&& prefs.getSortColumn() != null) {
			this.prefs = prefs;
		}
	}

	/**
	 * Build up a list of the Columns that the user has checked as display in
	 * the search results panel, in the order that they are displayed in the
	 * search results panel.
	 * 
	 * For example the user may have checked 1st, 2nd and 4Th column to
	 * display but the user may have set the 3rd column to be 4th, but by
	 * using the picker panel to make 3rd be 4th the user is indicating that
	 * they want 3rd column in the list before 4 column.
	 * 
	 * If you give the 1st, 2nd, 3rd and 4th UiColumn's in this list then
	 * you get the order you want.
	 * 
	 * @return
	 */
	public List<UiColumn> getSelectedColumns() {
		List<UiColumn> selectedCols = new ArrayList<UiColumn>();
		
		String internalColumnName = "";
		for (int i = 0; i < displayColTable.getRowCount(); i++) {
			TableRow row = displayColTable.getTableRow(i);
			Widget column = displayColTable.getWidget(i + HEADER_ROW, SEARCH_COL_NAME);
			if (column instanceof LabelWithHiddenNameWidget) {
				internalColumnName = ((LabelWithHiddenNameWidget) column).getInternalText();
			}
			if (row.isChecked()) {
				// Returns null for a checked row whose internal name is not among the search
				// result columns.
				selectedCols.add(getColumn(internalColumnName));
			}
		}
		
		return selectedCols;
	}
	
	/**
	 * Returns the requested UiColumn.
	 * @param internalColumnName
	 * @return
	 */
	private UiColumn getColumn(String internalColumnName) {
		for (UiColumn c: searchResultColumns) {
			if (c.getInternalName().equals(internalColumnName)) {
				return c;
			}
		}
		
		return null;
	}

	public String getDefaultInternalSortColumnName() {
		return defaultInternalSortColumnName;
	}

	public void setDefaultInternalSortColumnName(
			String defaultInternalSortColumnName) {
		this.defaultInternalSortColumnName = defaultInternalSortColumnName;
	}

	public UiColumn getSelectedSortColumn() {
		return sortByListBox.getSelectedItem();
	}
	
	public UISortOrder getSelectedSortOrder() {
		UISortOrder sortOrder = sortOrderListBox.getSelectedItem();
		return sortOrder;
	}

	@Override
	public void registerMessageListener(IMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * Show an info message via the messageListener.
	 * 
	 * @param infoMsg
	 */
	public void showInfoMessage(String infoMsg) {
		if (messageListener != null) {
			messageListener.setInfoMessage(infoMsg);
		}
	}

	/**
	 * Show error message via the messageListener.
	 * 
	 * @param errorMessage
	 */
	public void showErrorMessage(String errorMessage) {
		if (messageListener != null) {
			messageListener.setErrorMessage(errorMessage);
		}
	}

	/**
	 * Reset the messageListener.
	 */
	public void resetMessageListener() {
		if (messageListener != null) {
			messageListener.reset();
		}
	}

	/**
	 * The sort column must also be a checked display row. The match is made on display text, not
	 * internal name.
	 */
	private boolean isSortcolumnSelected() {
		String sortColDisplayName = sortByListBox.getSelectedItem()
				.getDisplayName();
		String columnName = "";
		
		for (int i = 0; i < displayColTable.getRowCount(); i++) {
			TableRow row = displayColTable.getTableRow(i);
			Widget column = displayColTable.getWidget(i + HEADER_ROW, SEARCH_COL_NAME);
			if (column instanceof LabelWithHiddenNameWidget) {
				columnName = (((LabelWithHiddenNameWidget)column).getText());
				if (columnName.equals(sortColDisplayName)) {
					return row.isChecked();
				}
			}
		}
		return false;
	}

	/**
	 * Sets the columns, clears the table and creates new rows with labels for each column
	 */
	public void setSelections(List<UiColumn> displayCols, UiColumn sortCol, UISortOrder sortOrder) {
		displayColTable.clear();
		//For populating table from user preferences
		if (displayCols.isEmpty()) {
			setSelectionsFromPrefsOrDefault();
			setSortOrderFromPrefs();
			setSelectedSortColumn();
		} else {
			UiColumn missingSortCol = null;
			List<UiColumn> missingCols = findMissingDisplayColumns(displayCols);
			boolean sortColIsMissing = isSortColumnMissing(sortCol);
			if (sortColIsMissing) {
				missingSortCol = sortCol;
			}
			
			notifyMissingSelections(missingCols, missingSortCol);
			// This mutates the caller's displayCols list.
			removeDisplayColumnsFromSelection(missingCols, displayCols);
			
			List<UiColumn> cols = reorderDisplayCols(displayCols);
	
			LabelWithHiddenNameWidget widget;
			for (int i = 0; i < cols.size() ; i++) {
				//Retrieve UiColumn with all needed metadata for the search columns
				UiColumn c = cols.get(i);
				//use LabelWithHiddenNameWidget to create Labels that hold a corresponding internal name for them
				widget = new LabelWithHiddenNameWidget(c.getInternalName(), c.getDisplayName());
				try {
					boolean dragAllowed = isDragAllowed(c);
					// The "id" row is always present and its checkbox cannot be changed.
					boolean chbkEnabled = !c.getInternalName().equals("id");
					displayColTable.addItem(displayColTable.getRowCount(), SEARCH_COL_NAME,
							widget, "nwt-TableColumnPanel-dataCell-text", dragAllowed, c.isSelected(), chbkEnabled);
				} catch (Exception e) {
					String msg = "Error populating table: ";
					showErrorMessage(msg + e.getMessage());
					throw new RuntimeException("Error populating table", e);
				}
			}
			
			//For populating sort container from user preferences
			if (!sortColIsMissing) {
				sortByListBox.setSelectedItem(sortCol);
			}
			sortOrderListBox.setSelectedItem(sortOrder);
		}
	}
	
	private void removeDisplayColumnsFromSelection(List<UiColumn> missingCols, List<UiColumn> displayCols) {
		for (UiColumn mCol : missingCols) {
			for (UiColumn dCol : displayCols) {
				// Unlike the other lookups, internal names are compared here without regard to
				// case.
				if (mCol.getInternalName().equalsIgnoreCase(dCol.getInternalName())) {
					displayCols.remove(dCol);
					break;
				}
			}
		}
	}
	
	private void notifyMissingSelections(List<UiColumn> missingCols, UiColumn sortCol) {
		if (missingCols != null) {
			StringBuilder mdCols = new StringBuilder();
			if (missingCols.size() > 0 ) {
				for (UiColumn missingCol : missingCols) {
					if (mdCols.length() > 0) {
						mdCols.append(MISSING_DISPLAY_COL_DELIMITER);
					}
					// Internal names are joined with the delimiter. Example: missing x and y give
					// "x,y".
					mdCols.append(missingCol.getInternalName());
				}
				showErrorMessage(messages.missingSelectedSearchDisplayColumns(mdCols.toString()));
			}
		}
		
		if (sortCol != null) {
			showErrorMessage(messages.missingSelectedSortColumn(
					sortCol.getInternalName()));
			// Moves the sort list to index 0 so the rejected sort column is never left selected.
			sortByListBox.setSelectedIndex(ID_SORT_POSITION);
		}
		
	}
	
	/**
	 * Build up the picker list of columns for display on the Column
	 * Picker panel. This list defines the order of the columns to
	 * populate the picker panel.
	 * 
	 */
	private List<UiColumn> reorderDisplayCols(List<UiColumn> displayCols) {
		List<UiColumn> uiCols = new ArrayList<UiColumn>();		
			
		addSpecialCols(uiCols);

		// retain special cols as selected
		selectSpecialCols (uiCols, displayCols);
		// copy the remaining items from displayCols
		for (int i = 0; i < displayCols.size(); i++) {
			if (! noOrderColumns.contains(displayCols.get(i).getInternalName())) {
				uiCols.add(displayCols.get(i));
			}
		}

		// find and add all remaining columns that were
		// originally in getSearchResultColumns()
		for (UiColumn c : getSearchResultColumns()) {
			// check to see if already selected col
			boolean selected = false;
			for (UiColumn selCol : displayCols) {
				if (c.getInternalName().equals(selCol.getInternalName())) {
					// ensure that the displayed column name is
					// the same as in the search result columns
					selCol.setDisplayName(c.getDisplayName());
					selCol.setSelected(true);
					selected = true;
					break;
				}
			}
			
			// add UiColumn and mark deselected
			if (!selected
					&& !noOrderColumns.contains(c.getInternalName())) {
				c.setSelected(false);
				uiCols.add(c);
			}
		}

		return uiCols;
	}
	
	/**
	 * Mark special cols as selected if they appear
	 * in the set of columns being displayed, else as not selected
	 * @param uiCols
	 * @param displayCols
	 */
	private void selectSpecialCols(List<UiColumn> uiCols, List<UiColumn> displayCols) {
		//change selectedness of each special col
		//based on whether it is already present in the
		//set of columns being displayed
		for (UiColumn c : uiCols) {
			boolean selected = false;
			for (UiColumn dc : displayCols) {
				if (c.getInternalName().equals(dc.getInternalName())) {
					selected = true;
					c.setSelected(true);
					// After a match the loop stops, so the flag stays true. Without a match it
					// ends false, unless displayCols is empty, in which case the flag is left as
					// it was.
					break;
				} else if (!selected) {
					c.setSelected(false);
				}
			}
		}
	}

	/**
	 * add special UI cols to uiCols from
	 * SearchResultColumn.
	 * 
	 * @param uiCols
	 */
	private void addSpecialCols(List<UiColumn> uiCols) {
		// Add the id column to the top of the uiCols regardless
		// of whether the user checked it or not
		for (UiColumn c : getSearchResultColumns()) {
			// Only the first column with internal name "id" is added.
			if (c.getInternalName().equals("id")) {
				uiCols.add(c);
				break;
			}
		}
	}
	
	/**
	 * Default selected columns = USER preference if available
	 * else, the default selection of each column.
	 */
	public void setSelectionsFromPrefsOrDefault() {
		List<UiColumn> selectedCols = new ArrayList<UiColumn>();
		if (prefs == null) {
			// With no preference this passes the search result list itself, so every column counts
			// as selected inside reorderDisplayCols. The checkbox state then comes from
			// isSelected(c), which falls back to each column's default.
			selectedCols = getSearchResultColumns();
		} else {
			for (int i = 0; i < prefs.getSelectedColumns().size(); i++) {
				UiColumn c = new UiColumn();
				c.setInternalName(prefs.getSelectedColumns().get(i)
						.getInternalName());
				selectedCols.add(c);
			}
		}
		
		List<UiColumn> reorderedDisplayColumns = reorderDisplayCols(selectedCols);
		
		LabelWithHiddenNameWidget widget;
		for (int i = 0; i < reorderedDisplayColumns.size() ; i++) {
			//Retrieve UiColumn with all needed metadata for the search columns
			UiColumn c = reorderedDisplayColumns.get(i);
			//use LabelWithHiddenNameWidget to create Labels that hold a corresponding internal name for them
			widget = new LabelWithHiddenNameWidget(c.getInternalName(), c.getDisplayName());
			try {
				boolean dragAllowed = isDragAllowed(c);
				boolean isSelected = isSelected(c);
				boolean chbkEnabled = !c.getInternalName().equals("id");
				displayColTable.addItem(displayColTable.getRowCount(), SEARCH_COL_NAME,
						widget, "nwt-TableColumnPanel-dataCell-text", dragAllowed, isSelected, chbkEnabled);
			} catch (Exception e) {
				String msg = "Error populating table: ";
				showErrorMessage(msg + e.getMessage());
				throw new RuntimeException("Error populating table", e);
			}
		}
	}

	public void clearMessages() {
		resetMessageListener();
	}
	
	public List<UiColumn> getUiColumnsForSavedDisplayColumns(List<UiColumn> savedCols) {
		List<UiColumn> displayCols = new ArrayList<UiColumn>();
		
		// An empty list gives the selected search result columns in their own order. Otherwise the
		// saved order is kept, names are matched without regard to case, and unknown names are
		// dropped.
		if (savedCols.isEmpty()) {
			for (UiColumn dc : getSearchResultColumns()) {
				if (isSelected(dc)) {
					displayCols.add(dc);
				}
			}	
		} else {
			for (int i = 0; i < savedCols.size(); i++) {
				for (UiColumn c : searchResultColumns) {
					if (c.getInternalName().equalsIgnoreCase(savedCols.get(i).getInternalName())) {
						displayCols.add(c);
						break;
					}
				}
			}
		}
		return displayCols;
	}
	
	/**
	 * given saved sort column name and saved sort column section
	 * search for and return the correlating UiColumn
	 * 
	 * @param savedCol
	 * @return UiColumn
	 */
	public UiColumn getUiColumnForSavedSortColumn(UiSortInfo savedCol) {
		for (UiColumn c : sortColumns) {
			// Matches on name and section without regard to case. Two null sections count as a
			// match, but a null and a non-null section do not. Returns null when nothing matches.
			if (c.getName().equalsIgnoreCase(savedCol.getSortColumnName())) {
				//if sort column exist check for section 
				if (c.getSectionName() == null
						&& savedCol.getSortColumnSection() == null) {
					return c;
				} else if (c.getSectionName() != null
						&& savedCol.getSortColumnSection() != null
						&& c.getSectionName().equalsIgnoreCase(
								savedCol.getSortColumnSection())) {
					return c;
				}
			}
		}
		return null;
	}
	
	public void clearSelections() {
		displayColTable.clear();
	}
	
	private ComplexHeaderPanel buildComplexHeaderPanel() {
		ComplexHeaderPanel complexHeaderPanel = new ComplexHeaderPanel();
		
		complexHeaderPanel.addHeaderDescription(constants
				.prefrencesHeaderDescription());
		
		for (String headerSubDescription :
			constants.prefrencesHeaderSubDescriptions()) {
			complexHeaderPanel.addHeaderSubDescription(headerSubDescription);
		}

		String headerNote = "";
		// The series view gets its own note; every other mode uses the general one.
		if (UiCriteriaMode.SERIES.equals(criteriaMode)) {
			headerNote = constants.prefrencesNoteSeries();
		} else {
			headerNote = constants.prefrencesNote();
		}

		complexHeaderPanel.addHeaderNote(headerNote);
		
		return complexHeaderPanel;
	}
}

/*
 * Builds a panel where the user picks which search result columns to show, in what order, and
 * which column and direction to sort by, and then saves that choice as a preference. init loads
 * the stored preference and then the available columns through two chained asynchronous calls, and
 * builds the widgets only after both have arrived. The fields pref, searchResultColumns and
 * sortColumns, filled by those calls, are read by the table-building and lookup methods. Each
 * table row has a checkbox for display and a radio-styled checkbox for sorting, and hidden list
 * boxes hold the chosen sort column and order that saving and the getters read. setSelections lets
 * the owner mark rows again from saved criteria and report columns that are no longer available
 * through the registered message listener.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.I18nContentConstants;
import com.sysavio.cms.portal.content.client.i18n.I18nContentMessages;
import com.sysavio.cms.portal.content.client.rpc.title.SearchColumnPreference;
import com.sysavio.cms.portal.content.client.rpc.title.SearchPreferenceDisplayColumn;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaService;
import com.sysavio.cms.portal.content.client.rpc.title.UiTitleCriteriaServiceAsync;
import com.sysavio.cms.portal.content.client.tab.list.assettable.SearchResultColumnProvider;
import com.sysavio.cms.portal.content.client.util.SearchColumnPreferencesKeeper;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.UISortOrder;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiSortInfo;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SearchColumnPanel extends VerticalContainer implements IMessageEmitter
{
    private static final String STYLE_PREFERENCES_PANEL = "preferences-panel";
    private static final UISortOrder DEFAULT_SORT_ORDER = UISortOrder.DESCENDING;
    /**
     * Offset between the row indexes used by getTableRow and the indexes getWidget expects:
     * getWidget(i + HEADER_ROW, ...) reads data row i, skipping the header row.
     */
    private static final int HEADER_ROW = 1;
    /**
     * Key of the table column that holds the column-name labels; the literal "Columns" passed to
     * getWidget elsewhere must stay equal to it.
     */
    private static final String SEARCH_COL_NAME = "Columns";

    /**
     * Internal names of pinned columns. Their rows cannot be dragged, reorderDisplayCols lists
     * them first, and the list's size is passed to the table when it is created.
     */
    private final List<String> noOrderColumns = new ArrayList<String>(Arrays.asList("id"));

    OrderableTable displayColTable;
    HorizontalContainer sortByContainer;
    /**
     * Both list boxes are hidden; the visible radio column and the sort-direction image change
     * their selection, and saving, validation and the getters read from them.
     */
    ListBoxWidget<UiColumn> sortByListBox;
    ListBoxWidget<UISortOrder> sortOrderListBox;
    ButtonWidget saveAsPreferencesButton;

    /**
     * Columns available for display, filled by getColumns; lookups of display columns by internal
     * name are made against this list.
     */
    private List<UiColumn> searchResultColumns;
    /**
     * Columns offered for sorting; they fill sortByListBox and are matched by
     * getUiColumnForSavedSortColumn.
     */
    private List<UiColumn> sortColumns;
    private String defaultInternalSortColumnName;

    private I18nContentConstants constants = new I18nContentConstants("content");
    private I18nContentMessages messages = new I18nContentMessages();
    private UiTitleCriteriaServiceAsync criteriaService =
        (UiTitleCriteriaServiceAsync) GWT.create(UiTitleCriteriaService.class);

    /**
     * Stored preference, or null. setPref only accepts one that has selected columns and a sort
     * column, and code that reads pref.getSortColumn() after checking pref for null relies on
     * that.
     */
    private SearchColumnPreference pref;
    private static final String MISSING_DISPLAY_COL_DELIMITER =",";
    private static final int ID_SORT_POSITION =0;
    private  UiCriteriaMode criteriaMode;
    private IMessageListener messageListener;
    /**
     * Decides whether the save button is visible; hasInstructions below decides whether the help
     * header is built.
     */
    private boolean hasUserDefaultPreferences;
    private boolean hasInstructions;
    /**
     * Checkboxes styled as radio buttons, one added per table row built. Only one stays checked
     * because the row click handler unchecks all of them before checking the clicked one.
     */
    private List<CheckBoxWidget> radioGroup = new ArrayList<CheckBoxWidget>();

    /**
     * Only stores the settings; no widgets exist until init has finished.
     */
    public SearchColumnPanel(UiCriteriaMode criteriaMode, boolean hasUserDefaultPreferences, boolean hasInstructions)
    {
        this.criteriaMode = criteriaMode;
        this.hasUserDefaultPreferences = hasUserDefaultPreferences;
        this.hasInstructions = hasInstructions;    
    }
    /**
     * Gets user preferences and available search columns.
     * @param initCallback used when all data from server is received, parent will process and display this panel
     */
    public void init(final NeptuneAsyncCallback<Void>initCallback)
    {
        // Runs once the preference and both column lists are loaded. It builds the widgets before
        // signalling the parent, so the parent receives a complete panel. On failure the parent is
        // told first and the alert follows.
        NeptuneAsyncCallback<Void> callback =
            new NeptuneAsyncCallback<Void>()
            {
                public void onNeptuneFailure(Throwable caught)
                {
                    initCallback.onFailure(caught);
                    Window.alert(messages.errorFailedToInitSearchColumnTable(caught != null ? caught.getMessage() : ""));
                }
                public void onNeptuneSuccess(Void result)
                {
                    initWidgets();
                    initCallback.onSuccess(null);
                }
            };
        // Starts the sequence preferences, then columns, then this callback; the steps run one
        // after another because building the widgets needs both results.
        getUserPreferences(criteriaMode, callback);
    }

    private void getUserPreferences(UiCriteriaMode criteriaMode, final NeptuneAsyncCallback<Void> callback)
    {
        criteriaService.getSearchColumnPreferences(criteriaMode,
            new NeptuneAsyncCallback<SearchColumnPreference>()
            {
                public void onNeptuneFailure(Throwable caught)
                {
                    callback.onFailure(caught);
                }
                public void onNeptuneSuccess(SearchColumnPreference pref)
                {
                    // setPref may ignore an incomplete preference, which leaves pref as it was.
                    setPref(pref);
                    getColumns(callback);
                }
            });
    }

    private void getColumns(final NeptuneAsyncCallback<Void> callback)
    {
        SearchResultColumnProvider columnProvider = new SearchResultColumnProvider(criteriaMode);
        columnProvider.getSearchColumns(
            new NeptuneAsyncCallback<SearchResultColumnProvider.SearchColumns>()
            {
                public void onNeptuneFailure(Throwable caught)
                {
                    callback.onFailure(caught);
                }
                public void onNeptuneSuccess(SearchResultColumnProvider.SearchColumns cols)
                {
                    setColumns(cols);
                    // Calls the success handler directly with no result, which reaches
                    // onNeptuneSuccess in init.
                    callback.onNeptuneSuccess(null);
                }
            });
    }

    /**
     * Copies the three parts of the provider's answer into the fields used when building the table
     * and the sort list.
     */
    private void setColumns(SearchResultColumnProvider.SearchColumns cols)
    {
        setSearchResultColumns(cols.getDisplayColumns());
        setSortColumns(cols.getSortColumns());
        setDefaultInternalSortColumnName(cols.getDefaultInternalSortColumnName());
    }

    /**
     * Rebuilds the whole panel from scratch. The order matters: buildSortByPanel must create
     * sortByListBox before setUserPreferenceToColumns checks against it, and the sort order must
     * be selected before getSelectedSortOrder is read for the header image.
     */
    private void initWidgets()
    {
        this.clear();
        createTable();

        VerticalContainer chVerticalContainer = new VerticalContainer();
         
        // The help header is built only when instructions were requested.
        if (hasInstructions){
            setupColummnsContainer(chVerticalContainer);
        }
        VerticalContainer prefVerticalContainer = new VerticalContainer();
        this.add(prefVerticalContainer);
        prefVerticalContainer.add (displayColTable);

        buildSortByPanel();

        this.addStyleName(STYLE_PREFERENCES_PANEL);
       
        //add Save button
        HorizontalContainer buttonsContainer = new HorizontalContainer();
        prefVerticalContainer.add (buttonsContainer);
        saveAsPreferencesButton = new ButtonWidget (constants.saveColumnsAsPreferences());
        saveAsPreferencesButton.removeStyleName("gwt-Button");
        saveAsPreferencesButton.addStyleName("ebBtn");
        saveAsPreferencesButton.addStyleName("ebBtn_color_green");
        saveAsPreferencesButton.addStyleName("save_button_icon");
        // A validation failure is shown through the message listener, and nothing is sent to the
        // server.
        saveAsPreferencesButton.addClickHandler (new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                try
                {
                    saveColumnInfo();
                }
                catch (SelectionValidationException e)
                {
                    GWT.log(e.getLocalizedMessage(), e);
                    showErrorMessage(e.getMessage());
                }
            }
        });
        buttonsContainer.add (saveAsPreferencesButton);
        // The button is created in every case but is visible only when the user may keep default
        // preferences.
        saveAsPreferencesButton.setVisible(hasUserDefaultPreferences);

        // init user preferences
        if (pref != null)
        {
            setUserPreferenceToColumns();
        }

        // Selection and sort column come from the preference if present, otherwise from column
        // defaults. The sort order is set first, so the sort header shows it.
        setSortOrderFromPref(null);
        setSelectionsFromPrefOrDefault(null, null, null, getSelectedSortOrder());
    }

    /**
     * Builds the description header with a help icon. Clicking the icon shows or hides the
     * sub-descriptions and the note together, and the note's visibility serves as the current
     * state. All of these start hidden, and SERIES mode uses its own note text.
     */
    private void setupColummnsContainer(VerticalContainer chVerticalContainer)
    {
        HorizontalContainer headerContainer = new HorizontalContainer();
        ImageWidget imageWidgetHelp = new ImageWidget("cms_contentmgmt_ui/resources/images/information_black_16px.svg");
        imageWidgetHelp.setVisible(true);
        LabelWidget descLabelWidget = new LabelWidget(constants.prefrencesHeaderDescription());
        descLabelWidget.setWordWrap(false);
        final LabelWidget noteLabelWidget;
        if (criteriaMode.equals(UiCriteriaMode.SERIES))
            noteLabelWidget = new LabelWidget(constants.prefrencesNoteSeries()); 
        else
            noteLabelWidget = new LabelWidget(constants.prefrencesNote());
        final ArrayList<LabelWidget> subDesc = new ArrayList<LabelWidget>();

        for (String headerSubDescription : constants.prefrencesHeaderSubDescriptions())
        {
            subDesc.add(new LabelWidget(headerSubDescription));
        }
        noteLabelWidget.setVisible(false);
        imageWidgetHelp.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                if (noteLabelWidget.isVisible())
                {
                    for (LabelWidget l : subDesc)
                    {
                        l.setVisible(false);
                    }
                    noteLabelWidget.setVisible(false);
                }
                else
                {
                    for (LabelWidget l : subDesc)
                    {
                        l.setVisible(true);
                    }
                    noteLabelWidget.setVisible(true);
                }
            }
        });
        headerContainer.add(descLabelWidget);
        headerContainer.add(imageWidgetHelp);
        VerticalContainer vc = new VerticalContainer();      
        chVerticalContainer.add(headerContainer);
        for (LabelWidget l : subDesc)
        {
            l.setVisible(false);
            vc.add(l);
        }
        vc.add(noteLabelWidget);
        // The hidden labels sit in a vertical stack next to the description and the icon.
        headerContainer.add(vc); 
        this.add(chVerticalContainer); 
    }

    /**
     * Turns the stored preference into bare columns that hold only internal names and checks them
     * against what is currently available. Example: the preference names display columns a and b,
     * only a is available, and its sort column is not in the sort list; both the display-column
     * message and the sort-column message are shown.
     */
    private void setUserPreferenceToColumns()
    {
        List<UiColumn> selPrefColumns = new ArrayList<UiColumn>();

        for (SearchPreferenceDisplayColumn sc : pref.getSelectedColumns())
        {
            UiColumn c = new UiColumn();
            c.setInternalName(sc.getInternalName());
            selPrefColumns.add(c);
        }
        UiColumn selectedSortCol = new UiColumn();
        // pref.getSortColumn() is non-null here because setPref only stores preferences that have
        // one.
        selectedSortCol.setInternalName(pref.getSortColumn().getInternalName());


        UiColumn missingSortCol = null; 
        List<UiColumn> missingCols = findMissingDisplayColumns(selPrefColumns);
        if (isSortColumnMissing(selectedSortCol))
        {
            missingSortCol = selectedSortCol;
        }
        notifyMissingSelections(missingCols, missingSortCol);
    }

    private void createTable()
    {
        // Creates the empty two-column table; the column keys SEARCH_COL_NAME and "Sort" are what
        // addItem and getWidget use later.
        displayColTable = new OrderableTable("",
                true,
                true,
                noOrderColumns.size()
                        );
        displayColTable.addColumn(this.constants.searchResultsColumnName(), SEARCH_COL_NAME);
        displayColTable.addColumn(this.constants.searchSortBy(), "Sort");
    }

    private void showSuccessMessage(String message)
    {
        showInfoMessage(message);
    }
    /**
     * Find columns, which were selected by user, but are not in available columns.
     * @return list if missing columns, empty list if none missing
     */
    private List<UiColumn> findMissingDisplayColumns(List<UiColumn> displayCols)
    {
        // Compares internal names exactly. Example: requested [title, rating] against available
        // [id, title] gives [rating].
        List<UiColumn> missingDisplayColumns = new ArrayList<UiColumn>();

        for (UiColumn col : displayCols)
        {
            boolean foundMatchingResultCol = false;
            for (UiColumn uic : this.getSearchResultColumns())
            {
                if (uic.getInternalName().equals(col.getInternalName()))
                {
                    foundMatchingResultCol = true;
                    break;
                }
            }
            if (!foundMatchingResultCol)
            {
                missingDisplayColumns.add(col);
            }
        }
        return missingDisplayColumns;
    }

    /**
     * Compares with the list items through equals, so the result depends on how UiColumn defines
     * equality. An empty sort list reports the column as missing.
     */
    private boolean isSortColumnMissing (UiColumn sortCol)
    {
        boolean sortColIsMissing = true;
        for (int i =0; i < this.sortByListBox.getItemCount(); i++)
        {
            if (sortByListBox.getItem(i).equals(sortCol))
            {
                sortColIsMissing = false;
                break;
            }
        }
        return sortColIsMissing;
    }

    /**
     * Determines whether to select column by comparing column name to column name in preference or
     * if there is no preference then determine based on the {@link UiColumn#isSelectedByDefault()}.
     * @param c search index column
     * @return true if column should be selected
     */
    private boolean isSelected(UiColumn c, Set<String> internalNames)
    {
        String internalName = c.getInternalName();
        // An explicit name set wins, then the preference, then the column's default. A preference
        // whose selection list is null falls through to the default. Reaching the final return
        // false means a preference exists and does not name the column.
        if (internalNames != null)
        {
            return internalNames.contains(internalName);
        }
        else if (pref != null && pref.getSelectedColumns() != null)
        {
            for(SearchPreferenceDisplayColumn dc : pref.getSelectedColumns())
            {
                if (internalName.equals(dc.getInternalName()))
                {
                    return true;
                }
            }
        } else
        {
            return c.isSelectedByDefault();
        }
        return false;
    }

    /**
     *Save all selected data
     */
    private void saveColumnInfo () throws SelectionValidationException
    {
        // validate user selections
        this.validateSelections();

        // validateSelections above throws when the sort column's row is unchecked, so in that case
        // nothing is sent.
        List<SearchPreferenceDisplayColumn> selectedColumns = new ArrayList<SearchPreferenceDisplayColumn>();
        String internalColumnName ="";
        // go through columns and get selected
        for ( int i = 0; i < displayColTable.getRowCount(); i++)
        {
            // Table row i is the data row whose label widget sits at i + HEADER_ROW. The label's
            // hidden internal name, not the text it shows, is what gets stored.
            TableRow row = displayColTable.getTableRow(i);

            Widget column = displayColTable.getWidget(i + HEADER_ROW, "Columns");
            if (column instanceof LabelWithHiddenNameWidget)
            {
                internalColumnName = ((LabelWithHiddenNameWidget)column).getInternalText();
            }
            if (row.isChecked())
            {
                SearchPreferenceDisplayColumn c = new SearchPreferenceDisplayColumn(internalColumnName);
                selectedColumns.add (c);
            }
        }

        // The sort order is stored as the enum ordinal of the hidden list box selection.
        SearchPreferenceDisplayColumn sortColumn = new SearchPreferenceDisplayColumn(sortByListBox.getSelectedItem().getInternalName());
        UISortOrder sortOrder = getSelectedSortOrder();
        final SearchColumnPreference preference = new SearchColumnPreference(selectedColumns, sortColumn, sortOrder.ordinal());
        criteriaService.saveSearchColumnsAsPreference(preference, criteriaMode,
                new AsyncCallback<Void>()
                {
                    public void onFailure(Throwable caught)
                    {
                        showErrorMessage(constants.preferencesNotSaved() + caught.getLocalizedMessage());
                    }
                    public void onSuccess(Void result)
                    {
                        // setPref ignores the saved preference if it has no selected columns. In
                        // SITE mode the preference is also handed to the shared keeper and flagged
                        // as changed.
                        setPref(preference);
                        if (UiCriteriaMode.SITE == criteriaMode)
                        {
                            SearchColumnPreferencesKeeper.getInstance().setSitePreference(preference);
                            SearchColumnPreferencesKeeper.getInstance().setChanged(true);
                        }
                        showSuccessMessage(constants.preferencesSaved());
                    }

                });
    }

    /**
     * Public so the owner can check the panel before using its selections. It throws with a
     * localized message when the sort column is not among the checked rows.
     */
    public void validateSelections()
    throws SelectionValidationException
    {
        if (!isSortcolumnSelected())
        {
            throw new SelectionValidationException(constants.sortColumnValidationError());
        }
    }


    private boolean isDragAllowed(UiColumn column)
    {
        // Rows for columns listed in noOrderColumns (only "id") stay fixed in place.
        return !noOrderColumns.contains(column.getInternalName());
    }

    private void buildSortByPanel ()
    {
        // Fills sortByListBox in the order of the sort columns and preselects the preference's
        // sort column, if there is one. The label and both list boxes are hidden; the sort radios
        // and the direction image in the table change their selection instead.
        LabelWidget sortByLabel = new LabelWidget (constants.searchSortBy());

        sortByListBox = new ListBoxWidget<UiColumn>();

        for (UiColumn c : this.getSortColumns())
        {
            sortByListBox.insertItem(c.getDisplayName(), c, sortByListBox.getItemCount());
        }
        setSelectedSortColumn(null);

        sortByContainer = new HorizontalContainer();
        sortByContainer.add(sortByLabel);
        sortByContainer.add(sortByListBox);
        sortByContainer.setSpacing(3);
        //Add sort order panel
        sortOrderListBox = new ListBoxWidget<UISortOrder>();
        // Ascending goes at index 0 and descending at index 1.
        sortOrderListBox.insertItem(UISortOrder.ASCENDING.name(), UISortOrder.ASCENDING ,0);
        sortOrderListBox.insertItem(UISortOrder.DESCENDING.name(), UISortOrder.DESCENDING ,1);

        sortOrderListBox.setVisible(false);
        sortByListBox.setVisible(false);
        sortByLabel.setVisible(false);
        sortByContainer.add(sortOrderListBox) ;    

    }
    /**
     * Selects each matching column in turn, so the last match wins; with no match the selection is
     * left as it was.
     */
    private void setSelectedSortColumn(UiColumn sortCol)
    {
        for (UiColumn c : this.getSortColumns())
        {
            if (isSelectedForSort(c, sortCol))
            {
                sortByListBox.setSelectedItem (c);
            }
        }
    }

    /**
     * An explicit order comes first, then the preference's int value (-1 means none), then
     * DEFAULT_SORT_ORDER. A stored value that matches neither enum's int value leaves the
     * selection unchanged.
     */
    private void setSortOrderFromPref(UISortOrder sortOrder)
    {
        if (sortOrder != null)
        {
            this.sortOrderListBox.setSelectedItem(sortOrder); 
        }
        else if(pref != null && pref.getSortOrder() != -1)
        {
            int intSortOrder = pref.getSortOrder();
            if (intSortOrder == UISortOrder.ASCENDING.getIntValue())
            {
                this.sortOrderListBox.setSelectedItem(UISortOrder.ASCENDING);
            }
            else if (intSortOrder == UISortOrder.DESCENDING.getIntValue())
            {
                this.sortOrderListBox.setSelectedItem(UISortOrder.DESCENDING);
            }
        }
        else this.sortOrderListBox.setSelectedItem(DEFAULT_SORT_ORDER); 
    }

    private boolean isSelectedForSort(UiColumn c, UiColumn sortCol)
    {
        // Matches on internal name against the given column, or else against the preference's sort
        // column; returns false when neither exists.
        if (sortCol!= null)
        {
            return sortCol.getInternalName().equals(c.getInternalName());
        }
        else if (pref != null && pref.getSortColumn() != null)
        {
            return pref.getSortColumn().getInternalName().equals(c.getInternalName());
        }
        else return false;
    }
    public List<UiColumn> getSearchResultColumns()
    {
        return searchResultColumns;
    }

    public void setSearchResultColumns(List<UiColumn> searchResultColumns)
    {
        this.searchResultColumns = searchResultColumns;
    }

    public List<UiColumn> getSortColumns()
    {
        return sortColumns;
    }

    public void setSortColumns(List<UiColumn> sortColumns)
    {
        this.sortColumns = sortColumns;
    }

    public void setPref(SearchColumnPreference pref)
    {
        // pref must be non-null. A preference with no selected columns or no sort column is
        // dropped, and the earlier one is kept.
        if (!pref.getSelectedColumns().isEmpty() && pref.getSortColumn() != null)
        {
            this.pref = pref;
        }
    }

    public List<UiColumn> getSelectedColumns()
    {
        // Walks the table rows in their current order, which may have been changed by dragging,
        // and returns the available column for each checked row. A checked row whose name is not
        // available adds null to the list.
        List<UiColumn> selectedCols = new ArrayList<UiColumn>();
        String internalColumnName ="";
        // go through columns and get selected
        for ( int i = 0; i < displayColTable.getRowCount(); i++)
        {
            TableRow row = displayColTable.getTableRow(i);

            Widget column = displayColTable.getWidget(i + HEADER_ROW, "Columns");
            if (column instanceof LabelWithHiddenNameWidget)
            {
                internalColumnName = ((LabelWithHiddenNameWidget)column).getInternalText();
            }
            if (row.isChecked())
            {
                selectedCols.add(getColumn(internalColumnName));
            }
        }
        return selectedCols;
    }

    private UiColumn getColumn(String internalColumnName)
    {
        // Matches internal names exactly against the available columns; returns null when none is
        // found.
        for (UiColumn c : searchResultColumns)
        {
            if (c.getInternalName().equals(internalColumnName))
            {
                return c;
            }
        }
        return null;
    }

    public String getDefaultInternalSortColumnName()
    {
        return defaultInternalSortColumnName;
    }

    public void setDefaultInternalSortColumnName(String defaultInternalSortColumnName)
    {
        this.defaultInternalSortColumnName = defaultInternalSortColumnName;
    }
    public UiColumn getSelectedSortColumn()
    {
        // Reads the hidden list box, which the row radios keep in step with the chosen row.
        return sortByListBox.getSelectedItem();
    }
    public UISortOrder getSelectedSortOrder()
    {
        return sortOrderListBox.getSelectedItem();
    }

    @Override
    public void registerMessageListener(IMessageListener messageListener)
    {
        this.messageListener = messageListener;
    }

    public void showInfoMessage(String infoMsg)
    {
        // Messages are dropped silently until a listener is registered.
        if (messageListener != null)
        {
            messageListener.setInfoMessage(infoMsg);
        }
    }

    public void showErrorMessage(String errorMessage)
    {
        if (messageListener != null)
        {
            messageListener.setErrorMessage(errorMessage);
        }
    }

    public void resetMessageListener()
    {
        if (messageListener != null)
        {
            messageListener.reset();
        }
    }

    private boolean isSortcolumnSelected()
    {
        // Compares the selected sort item's display name with the visible text of each row label
        // and returns that row's checkbox state, or false when no row has that name. Example: sort
        // item "Title" with an unchecked "Title" row gives false, so saving is refused.
        String sortColDisplayName = sortByListBox.getSelectedItem().getDisplayName();
        for (int i=0; i < this.displayColTable.getRowCount(); i ++)
        {
            TableRow row = displayColTable.getTableRow(i);

            Widget column = displayColTable.getWidget(i + HEADER_ROW, "Columns");
            if (column instanceof LabelWithHiddenNameWidget)
            {
                String columnName = ((LabelWithHiddenNameWidget)column).getText();
                if (columnName.equals(sortColDisplayName))
                {
                    return row.isChecked();
                }
            }
        }
        return false;
    }

    /**
     * Mark selected columns during search panel startup
     */
    public void setSelections (List<UiColumn> displayCols, UiColumn sortCol, UISortOrder sortOrder)
    {
        // Clears the table and then rebuilds it. With no display columns, the preference or the
        // defaults decide the rows, their order and the sort column.
        displayColTable.clear();
        if (displayCols.isEmpty())
        {
            setSortOrderFromPref(null);
            setSelectionsFromPrefOrDefault(null, null, null, getSelectedSortOrder());
            setSelectedSortColumn(null);

        }
        else
        {
            // The name set is built before unavailable columns are removed; the removed ones never
            // become rows.
            Set<String> enabledInternalColumnNames = new HashSet<String>();
            for (UiColumn col : displayCols)
            {
                enabledInternalColumnNames.add(col.getInternalName());
            }

            String sortColumnName = null;
            if (sortCol != null && sortCol.getInternalName() != null)
            {
                sortColumnName = sortCol.getInternalName();
            }
            List<UiColumn> missingCols = findMissingDisplayColumns(displayCols);
            // we don't allow to have user's criteria with wrong column names
            removeDisplayColumnsFromSelection(missingCols, displayCols);
            // The sort header image is built from the sortOrder argument, and the list boxes are
            // set to match right after.
            setSelectionsFromPrefOrDefault (enabledInternalColumnNames, displayCols, sortColumnName, sortOrder);
            setSortOrderFromPref(sortOrder);
            setSelectedSortColumn(sortCol);

            UiColumn missingSortCol = null; 
            // A missing sort column is reported, and inside notifyMissingSelections the sort list
            // falls back to its first entry instead of taking sortCol.
            boolean sortColIsMissing = isSortColumnMissing(sortCol);
            if (sortColIsMissing)
            {
                missingSortCol = sortCol;
            }
            notifyMissingSelections(missingCols, missingSortCol);

            if (!sortColIsMissing)
            {
                sortByListBox.setSelectedItem(sortCol);
            }
            sortOrderListBox.setSelectedItem(sortOrder);
        } }

    /**
     * Removes at most one entry per missing column, matching internal names without regard to
     * case. The break right after remove leaves the inner loop before its iterator is used again,
     * which would otherwise throw ConcurrentModificationException.
     */
    private void removeDisplayColumnsFromSelection(List<UiColumn> missingCols, List<UiColumn> displayCols)
    {
        for (UiColumn mCol : missingCols)
        {
            for (UiColumn dCol : displayCols)
            {
                if (mCol.getInternalName().equalsIgnoreCase(dCol.getInternalName()))
                {
                    displayCols.remove (dCol);
                    break;
                }
            }
        }
    }
    private void notifyMissingSelections(List<UiColumn> missingCols, UiColumn sortCol)
    {
        // Joins the missing display column names with commas into one error message; for example,
        // a and b become "a,b". A null or empty list produces no such message. A missing sort
        // column gets its own message, and the sort list is reset to index 0.
        if (missingCols != null)
        {
            StringBuilder mdCols = new StringBuilder();
            if (!missingCols.isEmpty())
            {
                for (UiColumn missingCol : missingCols)
                {
                    if (mdCols.length() > 0)
                    {
                        mdCols.append(MISSING_DISPLAY_COL_DELIMITER);
                    }
                    mdCols.append(missingCol.getInternalName());
                }
                showErrorMessage(this.messages.missingSelectedSearchDisplayColumns(mdCols.toString()));
            }
        }
        if (sortCol != null)
        {
            showErrorMessage(this.messages.missingSelectedSortColumn(sortCol.getInternalName()));
            sortByListBox.setSelectedIndex(0);
        }
    }

    private List<UiColumn> reorderDisplayCols(List<UiColumn> displayCols)
    {
        // Builds the row order: the id column first if it is available, then the requested columns
        // in their given order, then every other available column marked unselected. Example:
        // available [id, title, date, size] and requested [date, title] give [id, date, title,
        // size]. Requested columns also take their display name and selected flag from the
        // matching available column, because preference columns carry only an internal name.
        List<UiColumn> uiCols = new ArrayList<UiColumn>();
        //check if there is special cols like index or id
        addSpecialCols(uiCols);
        selectSpecialCols(uiCols, displayCols);

        for (int i = 0; i < displayCols.size(); i++)
        {
            if (!noOrderColumns.contains(displayCols.get(i).getInternalName()))
            {
                uiCols.add(displayCols.get(i));
            }
        }

        for( UiColumn c : getSearchResultColumns())
        {
            boolean selected = false;
            for (UiColumn selCol : displayCols)
            {
                if(c.getInternalName().equals(selCol.getInternalName()))
                {
                    // take the display name from the available column
                    final String displayName = c.getDisplayName();
                    selCol.setDisplayName(displayName);
                    selCol.setSelected(true);
                    selected = true;
                    break;
                }
            }
            if (!selected && !noOrderColumns.contains(c.getInternalName()))
            {
                c.setSelected(false);
                uiCols.add (c);
            }
        }
        return uiCols;
    }

    private void selectSpecialCols(List<UiColumn> uiCols, List<UiColumn> displayCols)
    {
        // Marks each special column selected when its name appears among the requested columns. It
        // ends unselected when none matches, and it is left untouched when the requested list is
        // empty.
        for (UiColumn c : uiCols)
        {
            for (UiColumn dc : displayCols)
            {
                if (c.getInternalName().equals(dc.getInternalName()))
                {
                    c.setSelected(true);
                    break;
                }
                c.setSelected(false);
            }
        }
    }

    private void addSpecialCols(List<UiColumn> uiCols)
    {
        // Adds the first available column whose internal name is "id", if there is one.
        for (UiColumn c : getSearchResultColumns())
        {
            if (c.getInternalName().equals("id"))
            {
                uiCols.add (c);
                break;
            }
        }
    }

    /**
     * Adds search columns as rows in the table, one row per column.
     * Checks the columns named in {@code allEnabledColumnNames} if it is not {@code null},
     * otherwise uses the selection set in the {@link SearchColumnPreference} object or the
     * column defaults.
     *
     * @param allEnabledColumnNames set of internal column names that should be selected
     * @param selectedColumns rows in table should be in the order specified in this list, list
     *  content is based on user selected columns if not {@code null} or pref or default selected
     * @param sortColumnName internal name of the sort column, or {@code null} to use the preference
     * @param sortOrder sort order shown in the sort header
     */
    private void setSelectionsFromPrefOrDefault (final Set<String> allEnabledColumnNames, List<UiColumn> selectedColumns, final String sortColumnName, UISortOrder sortOrder)
    {
        // An explicit sort column name wins. Otherwise the preference's sort column is used, and
        // when that is absent too, the radio of the first row is checked.
        String sortColName = sortColumnName;

        if (sortColName == null && pref != null && pref.getSortColumn() != null)
        {
            sortColName = pref.getSortColumn().getInternalName();
        }

        // getSelectedCols chooses the explicit list, the preference's columns or all available
        // columns, and reorderDisplayCols then fixes the row order.
        List<UiColumn> reorderedDisplayColumns = reorderDisplayCols(getSelectedCols(selectedColumns));

        //add sort header
        HorizontalContainer horizontalContainer = createSortOrderImageWidget(sortOrder);
        // The sort header is added before any data row.
        displayColTable.addItem(-1, "Sort", horizontalContainer, null);
        
        for( int i = 0; i<reorderedDisplayColumns.size();i++ )
        {
            final UiColumn c = reorderedDisplayColumns.get(i);
            LabelWithHiddenNameWidget widget  = new LabelWithHiddenNameWidget (c.getInternalName(), c.getDisplayName());
            try
            {
                // The id row can neither be dragged nor unchecked; every other row gets its
                // initial check state from isSelected.
                boolean dragAllowed = isDragAllowed(c);

                boolean isSelected = isSelected(c, allEnabledColumnNames);
                boolean chbkEnabled = !c.getInternalName().equals("id");
                displayColTable.addItem(displayColTable.getRowCount(), SEARCH_COL_NAME,
                        widget, "nwt-TableColumnPanel-dataCell-text",
                        dragAllowed, isSelected, chbkEnabled);
                
                // Each row gets a radio-styled checkbox. Clicking it unchecks the others and
                // selects the sort list entry whose text equals the row's display name, ignoring
                // case.
                final CheckBoxWidget radio = new CheckBoxWidget();
                radioGroup.add(radio);
                radio.setStyleName("gwt-RadioButton");
                radio.addClickHandler(new ClickHandler()
                {
                    public void onClick(ClickEvent event)
                    {                        
                        cleanAllCheckboxValue();
                        radio.setValue(true);
                        for (int j=0; j < sortByListBox.getAllItems().size(); j++)
                        {
                            if (c.getDisplayName().equalsIgnoreCase(sortByListBox.getItemText(j)))
                            {
                                sortByListBox.setSelectedIndex(j);
                                break;
                            }
                        }
                    }
                });              
                // Disabled at first and enabled below only if the column also appears in the sort
                // list, so only sortable columns can be picked.
                radio.setEnabled(false);
                
                // Without any sort column name, the row at ID_SORT_POSITION (the first row) is
                // checked.
                if (sortColName == null)
                    radio.setValue(i == ID_SORT_POSITION);
                else
                {
                    boolean bVal = false;
                    if (c.getInternalName().equals(sortColName))
                        bVal = true; 
                    radio.setValue(bVal); 
                }
                displayColTable.addItem(i, "Sort", radio, null);
                for (int j=0; j < sortByListBox.getItemCount(); j++)
                {
                    if (c.getDisplayName().equalsIgnoreCase(sortByListBox.getItemText(j)))
                    {
                        radio.setEnabled(true);
                        break;
                    }
                }
            }catch(Exception e)
            {
                // A failure on one row is reported, and the loop goes on with the next column.
                String msg = messages.errorPopulateTable();
                GWT.log(msg, e);
                showErrorMessage(msg + ":" + e.getMessage());
            }
        }
    }
    
    private HorizontalContainer createSortOrderImageWidget(UISortOrder sortOrder)
    {
        // Builds the sort header from a label and an image that shows the direction; a null order
        // counts as int value 0. Clicking the image switches the hidden order list box between
        // ascending and descending and swaps the image to match.
        HorizontalContainer horizontalContainer = new HorizontalContainer();
        
        final ImageWidget imageWidgetSort = new ImageWidget();
        int intSortOrder = (sortOrder !=null)?sortOrder.getIntValue(): 0;
        if (intSortOrder == UISortOrder.ASCENDING.getIntValue())
        {
            imageWidgetSort.setUrl("cms_contentmgmt_ui/resources/images/sort_ascending.png");
        }    
        else{
            imageWidgetSort.setUrl("cms_contentmgmt_ui/resources/images/sort_descending.png");
        }
        imageWidgetSort.addClickHandler(new ClickHandler()
        {
            public void onClick(ClickEvent event)
            {
                if (sortOrderListBox.getSelectedItem().toString().equals(UISortOrder.ASCENDING.toString()))
                {
                    sortOrderListBox.setSelectedItem(UISortOrder.DESCENDING );
                    imageWidgetSort.setUrl("cms_contentmgmt_ui/resources/images/sort_descending.png");
                }
                else
                {
                    sortOrderListBox.setSelectedItem(UISortOrder.ASCENDING);
                    imageWidgetSort.setUrl("cms_contentmgmt_ui/resources/images/sort_ascending.png");
                }
            }
        });
        
        LabelWidget lb = new LabelWidget(constants.searchSortBy());
        lb.addStyleName("table-header-nonSortable-text");
        horizontalContainer.add (lb);
        horizontalContainer.add (imageWidgetSort);
        return horizontalContainer;
    }

    private List<UiColumn> getSelectedCols(List<UiColumn> enabledInternalColumn)
    {

        // The explicit list comes first. With no preference, all available columns are used;
        // otherwise the result is bare columns holding only the preference's internal names.
        if (enabledInternalColumn != null) return enabledInternalColumn;
        else if (pref == null){
            return getSearchResultColumns();
        }
        else
        {
            List<UiColumn> selectedCols = new ArrayList<UiColumn>();
            for (SearchPreferenceDisplayColumn prefSelectedColumn :  pref.getSelectedColumns())
            {
                UiColumn c = new UiColumn();
                c.setInternalName(prefSelectedColumn.getInternalName());
                selectedCols.add(c);
            }
            return selectedCols;
        }
    }

    public void clearMessages()
    {
        this.resetMessageListener();
    }

    private void cleanAllCheckboxValue()
    {
        for (CheckBoxWidget cb : radioGroup)
        {
            cb.setValue(false);
        }        
    }

    public List<UiColumn> getUiColumnsForSavedDisplayColumns(List<UiColumn>savedCols)
    {
        // Maps saved columns to available ones by internal name, ignoring case, keeping the saved
        // order and dropping names that are no longer available. An empty saved list returns the
        // available columns that the preference, or else the defaults, select.
        List<UiColumn> displayCols = new ArrayList<UiColumn>();
        if (savedCols.isEmpty())
        {
            for (UiColumn dc : getSearchResultColumns())
            {
                if (isSelected(dc, null))
                {
                    displayCols.add(dc);
                }
            }
            return displayCols;
        }

        for (int i =0; i < savedCols.size(); i++ )
        {
            for (UiColumn c : this.searchResultColumns)
            {
                if (c.getInternalName().equalsIgnoreCase (savedCols.get(i).getInternalName()))
                {
                    displayCols.add(c);
                    break;
                }
            }
        }

        return displayCols;
    }

    public UiColumn getUiColumnForSavedSortColumn(UiSortInfo savedCol)
    {
        // Finds the sort column by name, ignoring case, and by section: both sections null, or
        // both present and equal ignoring case. Returns null when nothing matches, for example a
        // matching name with a section on only one side.
        for (UiColumn c : this.sortColumns)
        {
            if (c.getName().equalsIgnoreCase(savedCol.getSortColumnName()))
            {
                if (c.getSectionName() == null && savedCol.getSortColumnSection() == null)
                {
                    return c;
                }
                else if (c.getSectionName() != null && savedCol.getSortColumnSection() != null &&
                        c.getSectionName().equalsIgnoreCase(savedCol.getSortColumnSection()))
                {
                    return c;
                }
            }
        }
        return null;
    }

    public void clearSelections()
    {
        // Empties only the table; pref, the column lists and the sort list boxes keep their
        // values.
        this.displayColTable.clear();
    }
}

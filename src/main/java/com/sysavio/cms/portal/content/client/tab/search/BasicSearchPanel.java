/*
 * Basic search form: a column of removable criterion rows, a "+" button that adds a row, and a bar
 * with the include-count checkbox and the search button. Clicking search validates each row and
 * the column selections, collects the row values that are not empty into one filter list node, and
 * only when every check passes builds a UITitleFilter with the criteria mode, count flag and sort
 * info. It then fires a TitleSearchEvent to handlers added through addTitleSearchHandler. Removing
 * the last row adds a fresh default row, and reset does the same after clearing.
 */
package com.sysavio.cms.portal.content.client.tab.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.i18n.ContentConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.UiCriteriaMode;
import com.sysavio.cms.portal.ui.title.client.model.search.MessageContainer;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilter;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;

public class BasicSearchPanel extends VerticalPanel {

    private ContentConstants myConstants;

    private VerticalPanel basicSearchRows;
    private Button search;
    private IncludeCountPanel includeCountPanel;

    /**
     * Set at the end of the constructor; the click handlers read it only when clicked, so by then
     * it is set.
     */
    private SearchColumnPanel searchColumnPanel;
    private UiCriteriaMode criteriaMode;

    public BasicSearchPanel(SearchColumnPanel searchColumnPanel, UiCriteriaMode criteriaMode,   MessageContainer messageContainer) {
        myConstants = (ContentConstants) GWT.create(ContentConstants.class);
        this.criteriaMode = criteriaMode;
        basicSearchRows = new VerticalPanel();
        // Only this first row gets the message container; rows added by "+", after the last row is
        // removed, or by reset are built without one.
        addDefaultRow(messageContainer);

        // Add the basic search rows to the display
        add(basicSearchRows);
        // The search button is built here but added later, so the layout order is rows, then "+",
        // then the checkbox and search bar.
        search = buildSearchButton();

        add(buildAddButton());

        HorizontalPanel buttonPanel = new HorizontalPanel();

        includeCountPanel = new IncludeCountPanel();
        buttonPanel.add(includeCountPanel);
        buttonPanel.add(search);

        add(buttonPanel);

        this.searchColumnPanel = searchColumnPanel;
    }

    private Button buildAddButton() {
        return new Button("+", new ClickHandler() {

            public void onClick(ClickEvent event) {
                BasicSearchRow newRow = new BasicSearchRow(criteriaMode);
                newRow.addBasicSearchRowHandler(getRowHandler());
                basicSearchRows.add(newRow);
            }

        });
    }

    /**
     * Overload without a message container, used after the last row is removed and by reset.
     */
    private void addDefaultRow() {
        BasicSearchRow defaultRow = new BasicSearchRow(criteriaMode);
        defaultRow.addBasicSearchRowHandler(getRowHandler());
        basicSearchRows.add(defaultRow);
    }

    private void addDefaultRow(MessageContainer messageContainer) {
        BasicSearchRow defaultRow = new BasicSearchRow(criteriaMode);
        defaultRow.setMessageContainer(messageContainer);
        defaultRow.addBasicSearchRowHandler(getRowHandler());
        basicSearchRows.add(defaultRow);
    }

    /**
     * A new handler is made for each row; it removes that row and keeps the panel from ever being
     * left empty.
     */
    private BasicSearchRowHandler getRowHandler() {
        return new BasicSearchRowHandler() {
            @Override
            public void handleRowRemove(BasicSearchRow rowToRemove) {
                basicSearchRows.remove(rowToRemove);
                // Example: with one row left, removing it drops the count to 0, so a new default
                // row is added.
                if (basicSearchRows.getWidgetCount() == 0) {
                    // if they removed all the rows, make sure to add the
                    // default row back in
                    addDefaultRow();
                }
            }
        };
    }

    public HandlerRegistration addTitleSearchHandler(TitleSearchHandler handler) {
        // Handlers registered here receive the event that the search button passes to fireEvent.
        return addHandler(handler, TitleSearchEvent.TYPE);
    }

    private Button buildSearchButton() {
        return new Button(myConstants.searchButtonName(), new ClickHandler() {

            public void onClick(ClickEvent event) {
                boolean isValid = true;
                UITitleFilterListNode list = new UITitleFilterListNode();

                // The loop does not stop at the first invalid row, so every row is checked.
                for (Widget w : basicSearchRows) {
                    // The cast holds because only BasicSearchRow widgets are ever added to
                    // basicSearchRows.
                    BasicSearchRow row = (BasicSearchRow) w;
                    if (!row.validate()) {
                        isValid = false;
                    }
                    else {
                        // A row whose values are all empty is no criterion, as the search popup
                        // of the referenced titles leaves out a filter that is not set; with no
                        // criterion left, every title is found.
                        UITitleFilterValueNode value = row.getValue();
                        // Example: values "" and "" join to "" and the row is skipped, while
                        // values "a" and "" join to "a" and the row is kept.
                        if (!String.join("", value.getValues()).isEmpty()) {
                            list.addItem(value);
                        }
                        // This runs once for each valid row, so with three valid rows the
                        // selections are checked three times, and with no valid row they are not
                        // checked at all.
                        try {
                            searchColumnPanel.validateSelections();
                        }
                        catch (SelectionValidationException e) {
                            isValid = false;
                            searchColumnPanel.showErrorMessage(e.getMessage());
                        }
                    }
                }

                // The event is fired even when the list node is empty, as long as no check failed.
                if (isValid) {
                    UITitleFilter filter = new UITitleFilter();
                    filter.setCriteriaMode(criteriaMode);
                    filter.setRootNode(list);
                    filter.setIncludeCount(includeCountPanel.countIncluded());
                    setFilterSortInfo(filter);
                    // The event carries the filter together with the columns chosen for the
                    // results.
                    TitleSearchEvent searchEvent = new TitleSearchEvent(filter, searchColumnPanel.getSelectedColumns());
                    fireEvent(searchEvent);
                }
            }

        });
    }

    /**
     * Leaves one default row without a message container; the include-count checkbox keeps its
     * state.
     */
    public void reset() {
        basicSearchRows.clear();
        addDefaultRow();
    }

    /**
     * A sort column of type ASSET sends its type and section name; any other type is sent as
     * PMM_TITLE with no section. The column name and sort order are set in both cases.
     */
    private void setFilterSortInfo(UITitleFilter filter) {
        if (searchColumnPanel.getSelectedSortColumn().getFieldType().equals(UIFieldType.ASSET)) {
            filter.getSortInfo().setSortFieldType(UIFieldType.ASSET);
            filter.getSortInfo().setSortColumnSection(searchColumnPanel.getSelectedSortColumn().getSectionName());
        }
        else {
            filter.getSortInfo().setSortFieldType(UIFieldType.PMM_TITLE);
        }
        filter.getSortInfo().setSortColumnName(searchColumnPanel.getSelectedSortColumn().getName());
        filter.getSortInfo().setSortOrder(searchColumnPanel.getSelectedSortOrder());
    }

}

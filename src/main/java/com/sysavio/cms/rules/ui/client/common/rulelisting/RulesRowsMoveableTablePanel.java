/*
 * Rules listing panel whose table lets users with modify permission reorder rule sets and save the
 * new order. Clicking change order lists all rules and switches the panel into an order-editing
 * mode with move columns and save and cancel buttons. It also records the server's rule order
 * version, which saving sends along with the ids in row order. The displayMoveColumn flag carries
 * the mode switch from the click to the asynchronous data callback, and the table's dirty flag
 * drives the confirmations on cancel, browser closing and module navigation.
 */
package com.sysavio.cms.rules.ui.client.common.rulelisting;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.rules.ui.client.RulesUtils;
import com.sysavio.cms.rules.ui.client.common.Permissions;
import com.sysavio.cms.rules.ui.client.data.Packages;
import com.sysavio.cms.rules.ui.client.data.SearchCriteria;
import com.sysavio.cms.rules.ui.client.data.UIMsoRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UIRuleListItem;
import com.sysavio.cms.rules.ui.client.data.UiRuleRecord;
import com.sysavio.cms.rules.ui.client.error.RuleFtsUpgradeOngoingException;
import com.sysavio.cms.rules.ui.client.error.RuleOrderVersionNotLatestException;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneApplication;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.application.event.BeforeContentChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.HTMLWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.orderabletable.RowsMoveableTable;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;

import java.util.ArrayList;
import java.util.List;

public class RulesRowsMoveableTablePanel extends RulesListingPanelBase<RowsMoveableTable> {
    
    private static final String STYLE_NAME_ID_CELL = "rules-list-col-id" ;
    private static final String STYLE_NAME_ENABLED_CELL = "rules-list-col-enabled" ;
    private static final String STYLE_NAME_RULESET_NAME_CELL = "rules-list-col-ruleSetName" ;
    private static final String STYLE_NAME_SITES_CELL = "rules-list-col-Sites" ;
    private static final String STYLE_NAME_UPDATE_DATE_CELL = "rules-list-col-updateDate" ;
    private static final String STYLE_NAME_UUID_CELL = "rules-list-col-UUID" ;
    public static final String STYLE_NAME_SITES_STRING = "rules-list-sitesString";

    private ButtonWidget changeOrderButton ;
    private ButtonWidget saveOrderButton ;
    private ButtonWidget cancelButton ;
    /**
     * Browser closing handler registered in onLoad and removed in onUnload.
     */
    private HandlerRegistration windowEventRegistration;
    
    /**
     * Before-content-change handler added to the application in onLoad and removed in onUnload.
     */
    private HandlerRegistration orderChangeRegistration;    
    /**
     * Rule order version fetched when order editing starts and sent with the save. If the fetch
     * fails, it keeps its previous value, which is 0 at first.
     */
    private long orderVersionBeforeSaveOrder;
    /**
     * Set by the change order click and read once by the data callback of the next refresh, which
     * shows the move columns and then clears it.
     */
    private boolean displayMoveColumn = false;

    public RulesRowsMoveableTablePanel(Packages packages) {       
        super(packages, true, true);
    }

    @Override
    protected RowsMoveableTable createTable() {
        // The table is keyed by the id column and gets one column per entry of uiColumns, using
        // its display name as the header and its name as the key.
        RowsMoveableTable tbl = new RowsMoveableTable("id", true, hasCheckBox());
        for (Column<?, UiRuleRecord> column : uiColumns) {
            tbl.addColumn(column.getDisplayName(), column.getName());
        }
        return tbl;
    }

    @Override
    protected void createAndAddButtons() {
        // The three order buttons exist only for MODIFY users. restoreButtonsStatus dereferences
        // them, and it is reached only from their own handlers or from a refresh started by the
        // change order button.
        if (security.isUserInRole(Permissions.MODIFY)) {
            createChangeOrderButton();
            createSaveOrderButton();
            createCancelButton();
        }
        super.createAndAddButtons();
    }

    private void createChangeOrderButton() {
        ClickHandler changeOrderHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                messageArea.reset();

                // only enable with non-empty rules listing
                if (getRuleTable().getRowCount() == 0) {
                    setErrorMessage(constants.noRuleToChangeOrder());
                    return;
                }

                // only enabled under List-all mode
                if (!isAllRules) {
                    // Outside list-all mode, the user is asked to reset the search and list every
                    // rule. Either way the click ends here, so ordering needs a second click once
                    // all rules are shown.
                    if (Window.confirm(constants.confirmListAllRulesToChangeOrder())) {
                        clearSearchCritera();
                        refreshTable();
                        isAllRules = true;
                    }
                    return;
                }

                //then display the 'move' columns and show save order button & cancel button
                displayMoveColumn = true;
                // refreshTable is asynchronous, so the move columns appear only in its data
                // callback, which reads displayMoveColumn.
                refreshTable();

                //fetch & store rule order version
                rulesService.getRuleOrderVersion(getRuleOrderVersionCallback());
            }
        };
        changeOrderButton = addButton(constants.changeOrder(), "ebBtn_color_green save_button_icon", changeOrderHandler);
        buttonContainer.add(changeOrderButton);
        changeOrderButton.setVisible(true);
    }

    private NeptuneAsyncCallback<Long> getRuleOrderVersionCallback() {
        return new NeptuneAsyncCallback<Long>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                setErrorMessage(constants.failToGetRuleOrderVersion());
            }

            @Override
            public void onNeptuneSuccess(Long result) {
                // Stored for saveListOrder, which sends it along with the new order.
                orderVersionBeforeSaveOrder = result;

            }
        };
    }
    
    private void createSaveOrderButton() {
        ClickHandler saveOrderHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                //check required validations before allowing save
                if (!allowSaveOrder()) {
                    // Invalid input is not saved. Instead, a handler is installed on the table so
                    // that order text errors are reported through the message area.
                    orderTextErrorHandler();
                    return;
                }

                //OK to save
                saveListOrder();
            }

        };

        saveOrderButton = addButton(constants.saveOrder(), "ebBtn_color_green save_button_icon", saveOrderHandler);
        buttonContainer.add(saveOrderButton);
        saveOrderButton.setVisible(false);
    }
    
    private void orderTextErrorHandler() {
        getRuleTable().setOrderTextValidationHandler(new RowsMoveableTable.OrderTextValidationHandler() {

            @Override
            public void onValidateError(String input, boolean isError) {
                messageArea.reset();
                // The message area is cleared on every callback, so a valid input removes an
                // earlier error and only an invalid one sets a new message.
                if (isError)
                    setErrorMessage(messages.inputOrderTextError(input));
            }

        });
    }
    
    /**
     * Used before switching to list-all mode: the next refreshTable reads its criteria from the
     * current tab, so the tab's criteria must be replaced first.
     */
    private void clearSearchCritera() {
        SearchCriteria searchCriteria = new SearchCriteria(null, null, null);
        getCurrentTab().setSearchCriteria(searchCriteria);
        restoreSearchCriteria();
    }
    
    /**
     * Checks rows 1 up to the row count in order. An empty order box (null) is skipped, and the
     * first filled box decides. For example, statuses null, false, true give false, and all null
     * give true.
     */
    private boolean allowSaveOrder() {
        boolean allowSaveOrder = true;
        for (int i = 0; i < getRuleTable().getRowCount(); i++) {
            Boolean validChange = getRuleTable().validateOrderAttrStatus(i + 1);
            if (validChange == null) {
                continue; // it's an empty order textbox, continue to validate rest
            } else {
                // the first filled-in order textbox decides
                if (validChange)
                    allowSaveOrder = true;
                else
                    allowSaveOrder = false;
                break;
            }
        }

        return allowSaveOrder;
    }
    
    private void createCancelButton() {
        ClickHandler cancelHandler = new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                if (!ignoreChangesOnTable())
                    return;

                // true returns to normal mode: search, create, enable, disable and delete become
                // usable, change order is shown, and save and cancel are hidden.
                restoreButtonsStatus(true);

                //hide the move column with the buttons
                getRuleTable().hideMoveColumns();

                // Reloads the stored order so rows moved on screen are discarded before the dirty
                // flag is cleared.
                refreshTable();

                //table become un-dirty
                getRuleTable().resetDirty();
            }
        };

        cancelButton = addButton(constants.cancel(), null, cancelHandler);
        buttonContainer.add(cancelButton);
        cancelButton.setVisible(false);
    }
    
    /**
     * false enters order-editing mode and true leaves it; every button toggled here must already
     * exist.
     */
    private void restoreButtonsStatus(boolean defaultDisplay) {
        searchButton.setEnabled(defaultDisplay);
        changeOrderButton.setVisible(defaultDisplay);
        enableButton.setEnabled(defaultDisplay);
        createButton.setEnabled(defaultDisplay);
        disableButton.setEnabled(defaultDisplay);
        deleteButton.setEnabled(defaultDisplay);

        //hide/show the 2 buttons accordingly
        saveOrderButton.setVisible(!defaultDisplay);
        cancelButton.setVisible(!defaultDisplay);
    }
    
    @Override
    protected void onLoad() {
        super.onLoad();
        // ask user to confirm if navigating away from the page
        windowEventRegistration = Window.addWindowClosingHandler(new Window.ClosingHandler() {
            public void onWindowClosing(Window.ClosingEvent event) {
                if (getRuleTable().isDirty()) {
                    event.setMessage(constants.confirmIgnoreChanges());
                }
            }
        });
        
        // ask user to confirm if navigating to other module
        NeptuneApplication app = NeptuneApplication.getApplication();
        // Cancels switching to another module when the table is dirty and the user declines to
        // drop the changes.
        orderChangeRegistration = app.addBeforeContentChangeHandler(new BeforeContentChangeHandler() {
            public void onBeforeContentChange(BeforeContentChangeEvent event) {
                if(!ignoreChangesOnTable())
                    event.cancel();   
            }
        });
    }
    
    @Override
    protected void onUnload() {
        // The handlers are removed and nulled, so a later unload skips them; the busy indicator is
        // hidden in case a fetch is still pending.
        if (busyIndicator != null) {
            busyIndicator.hide();
        }
        if (windowEventRegistration != null) {
            windowEventRegistration.removeHandler();
            windowEventRegistration = null;
        }
        if (orderChangeRegistration != null) {
            orderChangeRegistration.removeHandler();
            orderChangeRegistration = null;
        }
        super.onUnload();
    }
    
    /**
     * Returns true when there are no pending changes or the user agrees to drop them; false tells
     * the caller to keep the current state.
     */
    private boolean ignoreChangesOnTable() {
        if (getRuleTable().isDirty()) {
            return Window.confirm(constants.confirmIgnoreChanges());
        }
        return true; // no pending changes
    }
    
    private void saveListOrder() {
        List<UIRuleListItem> list = new ArrayList<UIRuleListItem>();
        // Orders are assigned from 0 in current row order, with the id and name read back from
        // each row's widgets. Three rows showing ids 7, 3 and 9 are sent as 7 with order 0, 3 with
        // order 1 and 9 with order 2.
        int order = 0;
        for (int i = 0; i < getRuleTable().getRowCount(); i++) {
            HTMLWidget idWidget = (HTMLWidget) getRuleTable().getWidget(i + 1, "id");
            HTMLWidget nameWidget = (HTMLWidget) getRuleTable().getWidget(i + 1, "name");
            UIRuleListItem item = new UIRuleListItem();
            item.setId(Integer.parseInt(idWidget.getText().trim()));
            item.setOrder(order++);
            item.setName(nameWidget.getText().trim());
            list.add(item);
        }
        setInfoMessage(constants.savingOrder() + "...");
        // The package name and the version fetched when editing started are sent along with the
        // list.
        rulesService.saveRuleSetOrder(pkgType.name(), list, orderVersionBeforeSaveOrder, getSaveOrderCallback());
    }

    private NeptuneAsyncCallback<Object> getSaveOrderCallback() {
        return new NeptuneAsyncCallback<Object>() {

            @Override
            public void onNeptuneFailure(Throwable t) {
                // For a stale version, if the user agrees, the panel leaves order mode and reloads
                // the current order; if not, it stays in order mode with the edits kept. The
                // message area is cleared in both cases.
                if (t instanceof RuleOrderVersionNotLatestException) {
                    // Rules order is changed, ask user whether to load the
                    // latest order
                    if (Window.confirm(constants.confirmLoadLatestRuleOrder())) {
                        restoreButtonsStatus(true);
                        // hide the move column
                        getRuleTable().hideMoveColumns();
                        refreshTable();
                        getRuleTable().resetDirty();
                    }
                    messageArea.reset();
                } else {
                    // Any other failure keeps order mode and the edits, so the user can try again.
                    setErrorMessage(constants.unableToSaveRuleOrder());
                }

            }

            @Override
            public void onNeptuneSuccess(Object o) {
                setInfoMessage(constants.orderSaved());
                // Dirty is cleared only once the server has accepted the order.
                getRuleTable().resetDirty();
                // The rows already show the saved order, so no refresh follows; only the mode is
                // reset.
                restoreButtonsStatus(true);
                // hide the move column
                getRuleTable().hideMoveColumns();
            }
        };
    }
    
    protected void populateTable(final RowsMoveableTable table, List<UIRuleListItem> result) {
        ImageWidget enabledImage = null;
        Widget id = null;
        Widget name = null;
        HTMLWidget updateDate = null;
        HTMLWidget sites = null;
        HTMLWidget uuid = null;        
        // Each row is filled on its own. An exception shows an error and the loop moves on to the
        // next item, so a failing row can be left partly filled.
        for (int i = 0; i < result.size(); i++) {
            final UIRuleListItem item = result.get(i);
            try {
                enabledImage = getEnabledImage(item.isEnabled());
                id = createRuleSetHyperLink(Integer.toString(item.getId()), pkgType, item.getId(), "table-data-link");
                name = createRuleSetHyperLink(item.getName(), pkgType, item.getId(), "table-data-link");
                uuid = new HTMLWidget(escapeHtml(item.getUuid()));
                updateDate = new HTMLWidget(escapeHtml(item.getUpdateDate()));

                table.addItem(i, "id", id, STYLE_NAME_ID_CELL);
                table.addItem(i, "enabled", enabledImage, STYLE_NAME_ENABLED_CELL);
                table.addItem(i, "name", name, STYLE_NAME_RULESET_NAME_CELL);

                // MSO packages list the item's MSOs in an mso column, which needs the items to be
                // UIMsoRuleListItem; other packages list sites in a site column.
                if (isMSOPackage()) {
                    sites = new HTMLWidget(RulesUtils.getNamesString(((UIMsoRuleListItem) item).getMsos()));
                    sites.addStyleName(STYLE_NAME_SITES_STRING);
                    table.addItem(i, "mso", sites, STYLE_NAME_SITES_CELL);
                } else {
                    sites = new HTMLWidget(RulesUtils.getNamesString(item.getSites()));
                    sites.addStyleName(STYLE_NAME_SITES_STRING);
                    table.addItem(i, "site", sites, STYLE_NAME_SITES_CELL);

                }

                table.addItem(i, "updateDate", updateDate, STYLE_NAME_UPDATE_DATE_CELL);
                table.addItem(i, "uuid", uuid, STYLE_NAME_UUID_CELL);
            } catch (Exception e) {
                final String msg = "Error populating table: ";
                setErrorMessage(msg + e.getMessage());
            }
        }
    }

    private static String escapeHtml(String text) {
        // Null stays null instead of becoming text; other text is escaped, so a<b becomes a&lt;b.
        return text == null ? null : SafeHtmlUtils.htmlEscape(text);
    }

    @Override
    protected List<Integer> getSelectedIds() {
        return getRuleTable().getSelectedIds();
    }

    @Override
    protected void refreshTable() {
        // Shown unless already showing; both outcomes of the data callback hide it again.
        if (!busyIndicator.isShowing()) {
            busyIndicator.center();
        }

        SearchCriteria searchCriteria = getCurrentTab().getSearchCriteria();
        // The package name is written into the tab's own criteria object before the fetch. The
        // table is emptied at once, so old rows are not shown while the call is pending.
        searchCriteria.setPackageName(pkgType.toString());
        messageArea.reset();
        getRuleTable().clear();
        rulesService.getRuleSets(searchCriteria, getDataRetrieveCallback());
    }

    private NeptuneAsyncCallback<List<UIRuleListItem>> getDataRetrieveCallback() {
        return new NeptuneAsyncCallback<List<UIRuleListItem>>() {

            @Override
            public void onNeptuneFailure(Throwable t) {
                // An ongoing FTS upgrade is reported as information rather than as an error.
                if (t instanceof RuleFtsUpgradeOngoingException) {
                    setInfoMessage(constants.ftsMigrationOngoing());
                } else {
                    setErrorMessage(constants.canNotRetrieveData());
                }
                busyIndicator.hide();
            }

            @Override
            public void onNeptuneSuccess(List<UIRuleListItem> result) {
                countWidget.setText(messages.matchingRecordCount(result.size()));
                populateTable(getRuleTable(), result);

                // Order-editing mode starts only after the rows exist, because showMoveColumn
                // works on each filled row. The flag is then cleared, so later refreshes show the
                // plain table.
                if (displayMoveColumn) {
                    // change button's visibility here
                    restoreButtonsStatus(false);
                    for (int i = 0; i < getRuleTable().getRowCount(); i++) {
                        getRuleTable().showMoveColumn(i + 1);
                        orderTextErrorHandler(); // turn on the listener
                    }
                    displayMoveColumn= false;
                }

                busyIndicator.hide();
            }
        };
    }

    @Override
    protected void updateScrollPanelSize() {
        // The scroll panel gets the window's client height less the header, message area, buttons,
        // a fixed 105 pixels and the search caption. With a 900 px window and 60, 20, 40 and 30 px
        // for those parts, the panel gets 645 px.
        int height = Window.getClientHeight() - CMS_HEADER_MENU_SIZE_PX
                - messageArea.getOffsetHeight() - buttonContainer.getOffsetHeight() - 105
                - searchCaptionContainer.getOffsetHeight();
        scrollPanel.setHeight(height + "px");
    }
    
}

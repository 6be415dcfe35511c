/*
 * Shows the values of one configurable list as editable rows, loads them from the dropdown service
 * when the view is built, and writes the user's edits back on save. Each table row below the
 * header is paired by position with an entry in keys, shownNames and shownSymbols, and addRow
 * appends to all three together. saveChanges walks these lists to sort the rows into deletions and
 * new or changed values. Saving deletes first and saves only after the delete call succeeds, then
 * returns the view through the detail callback. Currencies have an extra symbol column and use the
 * currency calls instead of the generic list calls.
 */
package com.ericsson.cms.contractmgmt.client.tab.config.configurablefield;

import com.ericsson.cms.contractmgmt.client.model.UiCurrency;
import com.ericsson.cms.contractmgmt.client.model.UiKeyName;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNameRecord;
import com.ericsson.cms.contractmgmt.client.model.UiKeyNames;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerDropDownServiceAsync;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one configurable list (a generic list, or the currencies) in editable rows: a
 * changed name is saved, a ticked row is deleted, the add button gives an empty row for a new
 * value.
 */
public class ConfigurableFieldValuesView extends ConfigurableFieldDetailView {

    /**
     * Proxy for the dropdown service, used both to load the list and to write the deletions and
     * changes back.
     */
    private final IContractManagerDropDownServiceAsync service = GWT.create(IContractManagerDropDownService.class);

    /**
     * Supplies the error and success panels that loading and saving report into.
     */
    private final ConfigurableFieldListPanel parentPanel;

    /**
     * Which list is edited; it decides the columns and which service calls load and save the
     * values.
     */
    private final ConfigurableFieldTypeEnum type;

    /**
     * Row 0 holds the column headers, so list entry i of keys, shownNames and shownSymbols belongs
     * to table row i + 1.
     */
    private final FlexTable rows = new FlexTable();

    /** Key of each row's value; null for a row added here. */
    private final List<Long> keys = new ArrayList<Long>();

    /** Text of each row's value when it was shown, to find the changed ones. */
    private final List<String> shownNames = new ArrayList<String>();

    /**
     * Symbol of each row when it was shown. It is null for generic lists, which have no symbol
     * column, and empty for a currency row added here.
     */
    private final List<String> shownSymbols = new ArrayList<String>();

    public ConfigurableFieldValuesView(ConfigurableFieldListPanel parentPanel, UiKeyNameRecord record,
            DetailViewCallback<Long, UiKeyNameRecord> callback) {
        super(record, callback);
        this.parentPanel = parentPanel;
        // The record's key is the ordinal of the list kind: key 0 selects the first enum constant,
        // and a key outside the constants throws ArrayIndexOutOfBoundsException.
        this.type = ConfigurableFieldTypeEnum.values()[record.getKey().intValue()];
        mainContainer.add(new Label(type.getDisplayName()));
        rows.setText(0, 0, constants.configurationNameColumn());
        if (isCurrency()) {
            rows.setText(0, 1, constants.currencySymbolColumn());
        }
        // The delete column comes after the name, and for currencies also after the symbol: column
        // 2 for currencies, column 1 otherwise. addRow and isTicked use the same numbering.
        rows.setText(0, isCurrency() ? 2 : 1, constants.deleteButtonName());
        mainContainer.add(rows);

        HorizontalPanel buttons = new HorizontalPanel();
        buttons.setStylePrimaryName(BUTTON_ROW_STYLE_NAME);
        buttons.add(new Button(constants.addButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // A new row has no key, so its delete box is disabled; leaving its name blank
                // drops it on save.
                addRow(null, "", "");
            }
        }));
        buttons.add(new Button(constants.saveButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                saveChanges();
            }
        }));
        buttons.add(new Button(constants.cancelButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Cancel writes nothing; the callback decides what becomes of the view.
                ConfigurableFieldValuesView.this.callback.cancel(ConfigurableFieldValuesView.this);
            }
        }));
        mainContainer.add(buttons);
        // Runs last so the header row already exists and loaded rows are appended below it; the
        // reply arrives asynchronously, after the constructor has returned.
        load();
    }

    private boolean isCurrency() {
        return type == ConfigurableFieldTypeEnum.Currency;
    }

    /**
     * Only currencies and generic list kinds are loaded; for any other kind the table keeps just
     * its header.
     */
    private void load() {
        if (isCurrency()) {
            service.getCurrencies(new NeptuneAsyncCallback<List<UiCurrency>>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    // On failure the error panel shows the message and no rows are added.
                    parentPanel.getErrorPanel().showMessage(caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(List<UiCurrency> result) {
                    for (UiCurrency currency : result) {
                        addRow(currency.getKey(), currency.getName(), currency.getSymbol());
                    }
                }
            });
        } else if (type.isGeneric()) {
            // A page size of 0 makes the server return every value from index 0, and ascending
            // keeps the server's name order.
            service.getGenericDropDownKeyNameList(0, 0, null, true, type, new NeptuneAsyncCallback<UiKeyNames>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    parentPanel.getErrorPanel().showMessage(caught.getMessage());
                }

                @Override
                public void onNeptuneSuccess(UiKeyNames result) {
                    for (UiKeyName keyName : result.getList()) {
                        // Generic values have no symbol, so null is stored to keep the three lists
                        // in step with the rows.
                        addRow(keyName.getKey(), keyName.getName(), null);
                    }
                }
            });
        }
    }

    /**
     * Appends a row and its entries in keys, shownNames and shownSymbols together, which keeps
     * list index i on table row i + 1. With only the header present, getRowCount gives 1, so the
     * first value goes to row 1.
     */
    private void addRow(Long key, String name, String symbol) {
        int row = rows.getRowCount();
        keys.add(key);
        shownNames.add(name);
        shownSymbols.add(symbol);
        TextBox nameBox = new TextBox();
        nameBox.setText(name);
        rows.setWidget(row, 0, nameBox);
        int column = 1;
        if (isCurrency()) {
            TextBox symbolBox = new TextBox();
            symbolBox.setText(symbol);
            rows.setWidget(row, column++, symbolBox);
        }
        CheckBox delete = new CheckBox();
        // Only values that already exist on the server can be ticked for deletion; a row added
        // here is discarded by leaving its name empty.
        delete.setEnabled(key != null);
        rows.setWidget(row, column, delete);
    }

    private String text(int row, int column) {
        // Assumes the cell holds a TextBox, which is true for column 0 and, for currencies, column
        // 1. Because of the trim, a name of only spaces counts as empty and is not saved.
        return ((TextBox) rows.getWidget(row, column)).getText().trim();
    }

    private boolean isTicked(int row) {
        return ((CheckBox) rows.getWidget(row, isCurrency() ? 2 : 1)).getValue();
    }

    /**
     * Deletes the ticked values, then saves the new and changed ones, then closes the view.
     */
    private void saveChanges() {
        // Clears earlier messages so that only this save's outcome is shown.
        parentPanel.getErrorPanel().clear();
        parentPanel.getSuccessPanel().clear();
        final List<UiKeyName> deleted = new ArrayList<UiKeyName>();
        final List<UiKeyName> changed = new ArrayList<UiKeyName>();
        final List<UiCurrency> deletedCurrencies = new ArrayList<UiCurrency>();
        final List<UiCurrency> changedCurrencies = new ArrayList<UiCurrency>();
        for (int i = 0; i < keys.size(); i++) {
            // Skips the header row.
            int row = i + 1;
            Long key = keys.get(i);
            String name = text(row, 0);
            String symbol = isCurrency() ? text(row, 1) : null;
            // A ticked row is deleted even if its text was also edited; its current trimmed text
            // is sent along with the key.
            if (key != null && isTicked(row)) {
                if (isCurrency()) {
                    deletedCurrencies.add(currency(key, name, symbol));
                } else {
                    deleted.add(new UiKeyName(key, name));
                }
            } else if (name.length() > 0 && (key == null || !name.equals(shownNames.get(i))
                    || (isCurrency() && !symbol.equals(shownSymbols.get(i) == null ? "" : shownSymbols.get(i))))) {
                if (isCurrency()) {
                    changedCurrencies.add(currency(key, name, symbol));
                } else {
                    changed.add(new UiKeyName(key, name));
                }
            }
        }
        // Shared by both branches: it runs after the second service call and, on success, returns
        // the view through the callback.
        final NeptuneAsyncCallback<Void> done = new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                showFailure(caught);
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                callback.save(ConfigurableFieldValuesView.this);
            }
        };
        if (isCurrency()) {
            // Deletion runs first, and the save call is made only once it succeeds, so a failed
            // delete leaves the changes unsent. Both calls are made even when their lists are
            // empty.
            service.deleteCurrencies(deletedCurrencies, new NeptuneAsyncCallback<Void>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    showFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    service.saveCurrencyList(changedCurrencies, done);
                }
            });
        } else {
            service.deleteGenericDropDownKeyNames(deleted, type, new NeptuneAsyncCallback<Void>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    showFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(Void result) {
                    service.saveGenericDropDownKeyList(changed, type, done);
                }
            });
        }
    }

    /**
     * Builds the currency model sent to the server; a null key marks a currency to create.
     */
    private static UiCurrency currency(Long key, String name, String symbol) {
        UiCurrency currency = new UiCurrency();
        currency.setKey(key);
        currency.setName(name);
        currency.setSymbol(symbol);
        return currency;
    }

    /**
     * A validation failure replaces the error panel's content with one line per message; any other
     * failure shows only its message.
     */
    private void showFailure(Throwable caught) {
        if (caught instanceof ValidationException) {
            parentPanel.getErrorPanel().clear();
            for (String message : ((ValidationException) caught).getValidationMessages()) {
                parentPanel.getErrorPanel().addMessage(message);
            }
        } else {
            parentPanel.getErrorPanel().showMessage(caught.getMessage());
        }
    }
}

/*
 * Shows the user-defined fields of one screen in a table, with a success panel and an error panel
 * stacked above it. FieldDataProvider fetches the fields for the screen name from the contract
 * manager service and wraps each one in a record. The detail feature receives this panel and the
 * screen name, and the message panels are reachable through the getters. The table is initialized
 * once in the constructor and refreshed when that succeeds; an initialization failure goes to the
 * error panel.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.ErrorPanel;
import com.ericsson.cms.contractmgmt.client.tab.SuccessPanel;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.DataProvider;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Table;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The user-defined fields of one screen (a ScreenName), with the messages of the last action above
 * them; a field opens in UserDefinedFieldDetailView.
 */
public class UserDefinedFieldListPanel extends Composite {

    private static final int SPACING = 2;
    private static final String STYLE_NAME = "content-ContractPanel";
    private static final String TABLE_STYLE = "configuration-panel";

    private final I18nContractComponentConstants constants = new I18nContractComponentConstants();

    /**
     * GWT.create builds the RPC proxy; each getRecords and getRecord call makes one asynchronous
     * request through it.
     */
    private final IContractManagerServiceAsync contractManagerService = GWT.create(IContractManagerService.class);

    /**
     * Passed to every service request and to the detail feature; fixed for the panel's life.
     */
    private final String screenName;

    private final SuccessPanel successPanel = new SuccessPanel();

    private final ErrorPanel errorPanel = new ErrorPanel();

    private final Table<Long, UiUserDefinedFieldRecord> table;

    /**
     * screenName is stored before the table is built, because the provider and the detail feature
     * both use it.
     */
    public UserDefinedFieldListPanel(String screenName) {
        this.screenName = screenName;
        VerticalContainer mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING);
        mainContainer.setStylePrimaryName(STYLE_NAME);
        mainContainer.setWidth("100%");
        // initWidget comes before the children are added; the add order puts the success panel
        // above the error panel, and both above the table.
        initWidget(mainContainer);
        mainContainer.add(successPanel);
        mainContainer.add(errorPanel);

        // The table draws its columns and rows from the provider below.
        table = new Table<Long, UiUserDefinedFieldRecord>(new FieldDataProvider());
        table.setStyleName(TABLE_STYLE);
        table.addDetailFeature(new UserDefinedFieldDetailFeature(this, screenName));
        // Success triggers the refresh that loads the rows; a failure's message replaces whatever
        // the error panel showed.
        table.initialize(new NeptuneAsyncCallback<Void>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                errorPanel.showMessage(caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                table.refresh();
            }
        });
        mainContainer.add(table);
    }

    public String getScreenName() {
        return screenName;
    }

    public Table<Long, UiUserDefinedFieldRecord> getUserDefinedFieldsTable() {
        return table;
    }

    public SuccessPanel getSuccessPanel() {
        return successPanel;
    }

    public ErrorPanel getErrorPanel() {
        return errorPanel;
    }

    /**
     * Hides the messages of the last action.
     */
    public void clearMessages() {
        // Both clear calls also hide their panels, so nothing is left visible above the table.
        successPanel.clear();
        errorPanel.clear();
    }

    /**
     * The fields of the screen, with their name, data type, required flag and order.
     */
    private class FieldDataProvider implements DataProvider<Long, UiUserDefinedFieldRecord> {

        @Override
        public void initialize(AsyncCallback<Void> callback) {
            // Needs no setup and reports success at once.
            callback.onSuccess(null);
        }

        @Override
        public List<Column<?, UiUserDefinedFieldRecord>> getColumns() {
            List<Column<?, UiUserDefinedFieldRecord>> columns = new ArrayList<Column<?, UiUserDefinedFieldRecord>>();
            // The detail feature links the column shown under contractNameColumn.
            columns.add(new ColumnBase<String, UiUserDefinedFieldRecord>("name", constants.contractNameColumn()) {
                @Override
                public View<String> getView(UiUserDefinedFieldRecord record) {
                    return new LabelStringView(record.getUserDefinedField().getName());
                }
            });
            // A field without a type shows an empty cell.
            columns.add(new ColumnBase<String, UiUserDefinedFieldRecord>("type", constants.configurationFieldTypeColumn()) {
                @Override
                public View<String> getView(UiUserDefinedFieldRecord record) {
                    UiUserDefinedField field = record.getUserDefinedField();
                    return new LabelStringView(field.getType() == null ? "" : field.getType().name());
                }
            });
            // Only Boolean.TRUE shows yes; false and null both show no.
            columns.add(new ColumnBase<String, UiUserDefinedFieldRecord>("required", constants.configurationRequiredColumn()) {
                @Override
                public View<String> getView(UiUserDefinedFieldRecord record) {
                    return new LabelStringView(Boolean.TRUE.equals(record.getUserDefinedField().isRequired())
                            ? constants.yes() : constants.no());
                }
            });
            // A null order shows an empty cell rather than a number.
            columns.add(new ColumnBase<String, UiUserDefinedFieldRecord>("order", constants.configurationOrderColumn()) {
                @Override
                public View<String> getView(UiUserDefinedFieldRecord record) {
                    Integer order = record.getUserDefinedField().getOrder();
                    return new LabelStringView(order == null ? "" : order.toString());
                }
            });
            return columns;
        }

        @Override
        public void getRecords(final AsyncCallback<List<UiUserDefinedFieldRecord>> callback) {
            // Each call fetches the whole list for the screen; failures pass straight to the
            // table's callback.
            contractManagerService.getUserDefinedFields(screenName, new NeptuneAsyncCallback<List<UiUserDefinedField>>() {
                @Override
                public void onNeptuneFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onNeptuneSuccess(List<UiUserDefinedField> result) {
                    List<UiUserDefinedFieldRecord> records = new ArrayList<UiUserDefinedFieldRecord>();
                    // Keeps the service's order; an empty result gives an empty list of records,
                    // not a failure.
                    for (UiUserDefinedField field : result) {
                        records.add(new UiUserDefinedFieldRecord(field));
                    }
                    callback.onSuccess(records);
                }
            });
        }

        @Override
        public void getRecord(final Long key, final AsyncCallback<UiUserDefinedFieldRecord> callback) {
            // Fetches all fields again and scans them: for key 7 among records keyed 3, 7 and 9,
            // it returns the second. A key that is not present yields success with null rather
            // than a failure. The key must not be null, since key.equals is called on it.
            getRecords(new AsyncCallback<List<UiUserDefinedFieldRecord>>() {
                @Override
                public void onFailure(Throwable caught) {
                    callback.onFailure(caught);
                }

                @Override
                public void onSuccess(List<UiUserDefinedFieldRecord> records) {
                    for (UiUserDefinedFieldRecord record : records) {
                        if (key.equals(record.getKey())) {
                            callback.onSuccess(record);
                            return;
                        }
                    }
                    callback.onSuccess(null);
                }
            });
        }

        /**
         * Rows get selection checkboxes, and the table shows the record count.
         */
        @Override
        public boolean isCheckboxEnabled() {
            return true;
        }

        @Override
        public boolean isRecordCountEnabled() {
            return true;
        }
    }
}

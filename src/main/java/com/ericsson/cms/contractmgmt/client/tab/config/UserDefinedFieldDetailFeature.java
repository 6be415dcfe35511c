/*
 * Backs the user defined field table's detail actions: it creates blank records for the current
 * screen, opens a detail view per record, and sends saves and deletes to the contract manager
 * service over asynchronous RPC. Each action first clears the parent panel's messages. Each RPC
 * result is then reported through the parent panel's success or error panel before the table
 * framework's callback is called. The parent panel is the shared state, giving access to the table
 * and the message panels. Create and delete buttons and the detail link are gated by client
 * authorization checks.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.I18nContractComponentMessages;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerService;
import com.ericsson.cms.contractmgmt.client.rpc.IContractManagerServiceAsync;
import com.ericsson.cms.contractmgmt.client.tab.UiLongKeySerializer;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.Column;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl.AbstractDetailFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail feature for creating, saving and deleting user defined fields.
 */
public class UserDefinedFieldDetailFeature extends AbstractDetailFeature<Long, UiUserDefinedFieldRecord> {

    /**
     * GWT RPC proxy; every save and delete goes through this one instance.
     */
    private IContractManagerServiceAsync contractManagerService = (IContractManagerServiceAsync) GWT
            .create(IContractManagerService.class);
    /**
     * Screen the new fields belong to; it is passed into each blank field built by getNew.
     */
    private final String screenName;
    private I18nContractComponentConstants constants = new I18nContractComponentConstants();
    private I18nContractComponentMessages messages = new I18nContractComponentMessages();
    private UserDefinedFieldListPanel parentPanel;

    public UserDefinedFieldDetailFeature(UserDefinedFieldListPanel parentPanel, String screenName) {
        // Record keys are Long values, converted by this serializer.
        super(new UiLongKeySerializer());
        this.screenName = screenName;
        this.parentPanel = parentPanel;
    }

    @Override
    public void delete(List<UiUserDefinedFieldRecord> records, final AsyncCallback<Void> callback) {
        // An empty selection only shows an alert, and a declined confirmation does nothing; in
        // both cases the callback is never called.
        if (records.size() > 0) {
            if (Window.confirm(messages.deleteFieldConfirmation())) {
                List<UiUserDefinedField> fields = new ArrayList<UiUserDefinedField>();
                for (UiUserDefinedFieldRecord record : records) {
                    fields.add(record.getUserDefinedField());
                }
                // Messages from earlier actions are cleared before the request, so only this
                // delete's outcome is shown.
                parentPanel.clearMessages();
                contractManagerService.deleteUserDefinedFields(fields, new NeptuneAsyncCallback<Void>() {
                    public void onNeptuneFailure(Throwable caught) {
                        // On failure the table is reloaded and a general delete error is shown,
                        // followed by one line per validation message.
                        parentPanel.getUserDefinedFieldsTable().refresh();
                        parentPanel.getErrorPanel().showMessage(messages.deleteFieldError());
                        // Validation failures are reported only in the error panel; only other
                        // failures are passed on to the callback.
                        if (caught instanceof ValidationException) {
                            ValidationException ve = (ValidationException) caught;
                            for (String message : ve.getValidationMessages()) {
                                parentPanel.getErrorPanel().addMessage(message);
                            }
                        } else {
                            callback.onFailure(caught);
                        }
                    }

                    @Override
                    public void onNeptuneSuccess(Void result) {
                        parentPanel.getSuccessPanel().showMessage(messages.deleteFieldSucceeded());
                        callback.onSuccess(null);
                    }
                });
            }
        } else {
            Window.alert(messages.noFieldSelected());
        }
    }

    @Override
    public void getNew(AsyncCallback<UiUserDefinedFieldRecord> callback) {
        // The blank record is returned synchronously, wrapping a field tied to this screen.
        parentPanel.clearMessages();
        callback.onSuccess(new UiUserDefinedFieldRecord(new UiUserDefinedField(screenName)));
    }

    @Override
    public DetailView<Long, UiUserDefinedFieldRecord> getView(UiUserDefinedFieldRecord record,
            DetailViewCallback<Long, UiUserDefinedFieldRecord> callback) {
        parentPanel.clearMessages();
        // A fresh view is built on each call and also receives the parent panel.
        return new UserDefinedFieldDetailView(this.parentPanel, record, callback);
    }

    /**
     * Only the column whose display name equals the localized contract-name text gets a link, and
     * only for users with ContractManager_View; the match is on the displayed text, so changing
     * that text changes which column links.
     */
    public boolean hasDetailLink(Column<?, UiUserDefinedFieldRecord> column) {
        if (column.getDisplayName().equals(constants.contractNameColumn())
                && (ClientAuthorizationManager
                        .isAuthorized(new String[] { "ContractManager_View" }))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void save(UiUserDefinedFieldRecord record, final AsyncCallback<Void> callback) {
        // Unlike delete, a failed save does not reload the table; validation messages are listed
        // under the general save error, and only non-validation failures reach the callback.
        parentPanel.clearMessages();
        contractManagerService.saveUserDefinedField(record.getUserDefinedField(), new NeptuneAsyncCallback<Void>() {
            public void onNeptuneFailure(Throwable caught) {
                parentPanel.getErrorPanel().showMessage(messages.saveFieldError());
                if (caught instanceof ValidationException) {
                    ValidationException ve = (ValidationException) caught;
                    for (String message : ve.getValidationMessages()) {
                        parentPanel.getErrorPanel().addMessage(message);
                    }
                } else {
                    callback.onFailure(caught);
                }
            }

            @Override
            public void onNeptuneSuccess(Void result) {
                parentPanel.getSuccessPanel().showMessage(messages.saveFieldSucceeded());
                callback.onSuccess(null);
            }
        });
    }

    /**
     * The create button appears only for users authorized for ContractManager_Create; delete is
     * gated the same way by ContractManager_Delete below.
     */
    public boolean showCreateButton() {
        return ClientAuthorizationManager.isAuthorized(new String[] { "ContractManager_Create" });
    }

    public boolean showDeleteButton() {
        return ClientAuthorizationManager.isAuthorized(new String[] { "ContractManager_Delete" });
    }

}

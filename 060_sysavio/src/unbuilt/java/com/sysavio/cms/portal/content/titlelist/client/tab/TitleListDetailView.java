/*
 * Shows one title list record for editing: its list-level form, a table of its assets and buttons
 * for saving, adding, removing and cancelling. The constructor builds a TitleListForm; once that
 * form reports success, the full asset list is fetched from the search service, then either the
 * editable view or a no-permission message is built. In the asset table, row 0 is the header and
 * each asset takes an odd data row followed by a hidden even expansion row holding its
 * AssetMetadataForm. The save button validates every form before handing the view to
 * DetailViewCallback.save, which leads to commit(), and saveFailed() or revert() restore the
 * list-level values. Removing assets or calling refresh() clears the containers and rebuilds
 * everything from a fresh fetch.
 */
package com.sysavio.cms.portal.content.titlelist.client.tab;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.cms.portal.content.client.model.UiAsset;
import com.sysavio.cms.portal.content.client.model.UiField;
import com.sysavio.cms.portal.content.client.model.UiTitle;
import com.sysavio.cms.portal.content.client.tab.ErrorPanel;
import com.sysavio.cms.portal.content.client.tab.SucessPanel;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
import com.sysavio.cms.portal.content.titlelist.client.i18n.TitleListConstants;
import com.sysavio.cms.portal.content.titlelist.client.model.UiAssetMap;
import com.sysavio.cms.portal.content.titlelist.client.model.UiMetadataField;
import com.sysavio.cms.portal.content.titlelist.client.model.UiTitleList;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.ITitleListServiceAsync;
import com.sysavio.cms.portal.content.titlelist.client.rpc.TitleListSearchService;
import com.sysavio.cms.portal.content.titlelist.client.rpc.TitleListSearchServiceAsync;
import com.sysavio.cms.portal.content.titlelist.client.rpc.UiValidationException;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ButtonWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.CheckBoxWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.ImageWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.BusyIndicator;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.container.FlexTableContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.HorizontalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.container.VerticalContainer;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowBeforeMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.dnd.TableRowMoveHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the detail view for the Title List page.
 * It provides methods to display the edition and action permitted on the Title List view.
 */
public class TitleListDetailView extends Composite implements DetailView<UiTitleListKey, UiTitleListRecord> {

    /**
     * Tab specification kept from the constructor and passed back to fetchMetadata on each
     * refresh.
     */
    private String spec;

    /**
     * Role checks against this descriptor decide whether the checkbox column, the save/add/remove
     * buttons and the id hyperlinks are created.
     */
    private NeptuneSecurity security;

    /** The record displayed on this view. */
    private UiTitleListRecord record;

    /** The DetailviewCallback defining method to execute as command button is clicked. */
    private DetailViewCallback<UiTitleListKey, UiTitleListRecord> callback;

    /** The previous value of listname saved before a commit is performed. */
    private String previousName;

    /** The previous value of description saved before a commit is performed. */
    private String previousDescription;

    /** The previous value of type saved before a commit is performed. */
    private String previousType;

    /** The previous value of content class saved before a commit is performed. */
    private Long previousContentClass;

    /** The previous value of list metadata fields saved before a commit is performed. */
    private List<UiMetadataField> previousListMetadataFields;

    /** The asset metadata form shown for each asset map. */
    private Map<UiAssetMap, AssetMetadataForm> uiAssetMapFormMap;

    /** String constants. */
    private TitleListConstants constants = (TitleListConstants) GWT.create(TitleListConstants.class);

    /**
     * Primary style of mainContainer, the root widget passed to initWidget.
     */
    private static final String STYLE = "content-TitleListDetailView";

    /**
     * Primary style of the container that stacks the list form above the asset table and buttons.
     */
    private static final String STYLE_PROPERTY_PANEL = "content-TitleListDetailView-properties";

    /**
     * Primary style of the asset FlexTableContainer built by prepareTable.
     */
    private static final String STYLE_TABLE = "content-TitleListDetailView-titlesTable";

    /**
     * Created in the constructor before init runs, because init already uses it to read the
     * session error counts; removeAssets uses it as well.
     */
    private ITitleListServiceAsync service;

    /**
     * Form for the list's own properties; its async ready callback starts the first metadata
     * fetch, and commit reads its values back into the record.
     */
    private TitleListForm titleListForm;

    /**
     * Border width applied to titleListForm in init.
     */
    private int FORM_CONTAINER_BORDER_WIDTH = 1;

    /**
     * Every asset metadata form in the current table, rebuilt by each prepareTable call;
     * validation and the invalid-data message walk this list.
     */
    private List<AssetMetadataForm> assetMetadataFormList;

    /**
     * Root widget of the composite, cleared by refresh and refilled by buildView or
     * buildNoPermissionView.
     */
    VerticalContainer mainContainer;

    /**
     * Spacing between the message panels and the content stacked in mainContainer.
     */
    private int SPACING_BETWEEN_MESSAGE_TABLE = 2;

    /** A panel holding the asset table and the command buttons. */
    VerticalContainer tableButtonsContainer = new VerticalContainer();

    // busy indicator
    private BusyIndicator busyIndicator;

    // Error message panel
    ErrorPanel errorMessagePanel;

    // Success message panel
    SucessPanel successMessagePanel;

    /**
     * Column of the row-selection checkboxes: column 0 holds the drag handle, so the checkbox
     * lands at 1 when the user has the modify role.
     */
    private static int CHECKBOX_COLUMN = 1;

    /**
     * First data row of the asset table; row 0 is the header, and data rows then repeat every
     * second row because each is followed by an expansion row.
     */
    private static int DATA_ROW = 1;

    /**
     * Internal column name that turns a title cell into a search hyperlink; compared ignoring
     * case.
     */
    private static String ID_COLUMN_NAME = "id";

    /**
     * Constructor.
     * 
     * @param spec
     *            - Tab specification
     * @param security
     *            - Security descriptor for user and entitlements
     * @param record
     *            - Selected record
     * @param callback
     *            - Callback handler
     */
    public TitleListDetailView(String spec, NeptuneSecurity security, UiTitleListRecord record, DetailViewCallback<UiTitleListKey, UiTitleListRecord> callback) {
        // Async proxy for the title list service; it must exist before init, which calls
        // getErrorsFromHttpSession on it.
        service = (ITitleListServiceAsync) GWT.create(ITitleListService.class);
        // Must run before initWidget, since init creates mainContainer and the busy indicator used
        // by the next two lines.
        init(spec, security, record, callback);
        initWidget(mainContainer);
        showBusyIndicator();
    }

    /**
     * Method to fetch the records for the table.
     * 
     * @param spec
     *            - Tab specification
     * @param record
     *            - Selected record
     */
    private void fetchMetadata(String spec, UiTitleListRecord record) {
        // A separate search-service proxy; this local name hides the service field inside the
        // method.
        final TitleListSearchServiceAsync service = (TitleListSearchServiceAsync) GWT.create(TitleListSearchService.class);
        // Requests the full asset list by the record's id; the reply replaces the view content, so
        // callers clear the containers first (see refresh).
        service.getFullAssetList(record.getKey().getId(), new NeptuneAsyncCallback<UiTitleList>() {

            @Override
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                // A failed fetch hides the spinner and cancels the detail view with a null view
                // argument.
                callback.cancel(null);
              
            }

            @Override
            public void onNeptuneSuccess(UiTitleList uiTitleList) {
                // Without view permission, the asset data is neither copied into the record nor
                // shown.
                if (uiTitleList.hasViewPermission()) {
                    // update the record's title list
                    copyProperties(uiTitleList, TitleListDetailView.this.record.getTitleList());
                    buildView(uiTitleList);
                } else {
                    // Shows only the permission error and a cancel button.
                    buildNoPermissionView(uiTitleList);
                }
                hideBusyIndicator();
            }
        });
    }

    /**
     * Copies the key, assets and title, asset and title list columns from one UiTitleList to another.
     * 
     * @param sourceUiTitleList
     * @param destUiTitleList
     */
    private void copyProperties(UiTitleList sourceUiTitleList, UiTitleList destUiTitleList) {

        // Only the key, assets and three column lists are copied; name, description, type, content
        // class and metadata fields of the destination are left as they were, so unsaved form
        // edits on the record are not overwritten.
        destUiTitleList.setKey(sourceUiTitleList.getKey());
        destUiTitleList.setAssets(sourceUiTitleList.getAssets());
        destUiTitleList.setAssetColumns(sourceUiTitleList.getAssetColumns());
        destUiTitleList.setTitleColumns(sourceUiTitleList.getTitleColumns());
        destUiTitleList.setTitleListColumns(sourceUiTitleList.getTitleListColumns());
    }

    /**
     * Simple utility initializer method.
     * 
     * @param spec
     * @param security
     * @param record
     * @param callback
     */
    private void init(String spec, NeptuneSecurity security, UiTitleListRecord record, DetailViewCallback<UiTitleListKey, UiTitleListRecord> callback) {
        // Stores the constructor arguments in fields that later callbacks read through
        // TitleListDetailView.this.
        this.spec = spec;
        this.security = security;
        this.record = record;
        this.callback = callback;

        // Links each asset map to its metadata form so commit can find the form for each asset;
        // filled by prepareTable.
        uiAssetMapFormMap = new HashMap<UiAssetMap, AssetMetadataForm>();

        assetMetadataFormList = new ArrayList<AssetMetadataForm>();

        // The form is built asynchronously; only on its success is the asset list fetched, so the
        // table is never built before titleListForm can supply getUiAssetListType.
        titleListForm = new TitleListForm(record.getTitleList(), new NeptuneAsyncCallback<TitleListForm>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                hideBusyIndicator();
                // On failure the spinner is hidden and an alert is shown; no metadata is fetched,
                // so the view stays empty.
                Window.alert(constants.failureCreatingForm());
            }

            @Override
            public void onNeptuneSuccess(TitleListForm result) {
                fetchMetadata(TitleListDetailView.this.spec, TitleListDetailView.this.record);
            }

        });
        titleListForm.setBorderWidth(FORM_CONTAINER_BORDER_WIDTH);

        mainContainer = new VerticalContainer();
        mainContainer.setSpacing(SPACING_BETWEEN_MESSAGE_TABLE);
        this.mainContainer.setStyleName(STYLE);

        // Replaces the container made by the field initializer; this one holds the asset table and
        // the button panel.
        tableButtonsContainer = new VerticalContainer();
        tableButtonsContainer.addStyleName("nwt-TableListViewPanel");

        errorMessagePanel = new ErrorPanel();
        errorMessagePanel.setVisible(false);

        successMessagePanel = new SucessPanel();
        successMessagePanel.setVisible(false);

        // Captured as final so the anonymous callback below can build the session key from it.
        final long assetListId = record.getKey().getId();

        // Reads per-list error counters from the server session, independently of the form and
        // metadata requests.
        service.getErrorsFromHttpSession(assetListId, new AsyncCallback<Map<String, Integer>>() {

            @Override
            public void onFailure(Throwable caught) {
                Window.alert(constants.errorsMapError());
            }

            @Override
            public void onSuccess(Map<String, Integer> errorsMap) {

                successMessagePanel.reset();
                // Key is the prefix followed by the list id, e.g. list 42 looks up
                // "invalidAssets42"; a missing or zero count shows nothing.
                Integer invalidAssets = errorsMap.get(INVALID_ASSETS + assetListId);
                if (invalidAssets != null && invalidAssets.intValue() > 0) {
                    successMessagePanel.setVisible(true);
                    // The invalid-content-class notice goes to the success panel, made visible
                    // only when the count is above zero.
                    successMessagePanel.addSuccessMessage(constants.invalidAssetsContentClass());
                }
            }

        });

        // busy Indicator
        busyIndicator = new BusyIndicator();
    }

    @Override
    public void refresh() {
        // Both containers are cleared before refetching because buildView adds to them rather than
        // replacing their content.
        this.mainContainer.clear();
        tableButtonsContainer.clear();
        showBusyIndicator();
        fetchMetadata(spec, record);
    }

    @Override
    public void commit() {
        // Saves the current list-level values so revert can put them back if the save is rejected.
        this.previousName = record.getTitleList().getName();
        this.previousDescription = record.getTitleList().getDescription();
        this.previousType = record.getTitleList().getType();
        this.previousContentClass = record.getTitleList().getContentClass();
        // The saved reference is the record's current list object, not a copy.
        this.previousListMetadataFields = record.getTitleList().getMetadataFields();

        // Copies every list-level value from the form into the record the callback will save.
        record.getTitleList().setName(titleListForm.getName());
        record.getTitleList().setDescription(titleListForm.getDescription());
        record.getTitleList().setType(titleListForm.getType());
        record.getTitleList().setContentClass(titleListForm.getContentClass());
        record.getTitleList().setMetadataFields(titleListForm.getMetadataFields());

        // update asset metadata fields
        for (UiAssetMap uiAssetMap : record.getTitleList().getAssets()) {
            AssetMetadataForm form = uiAssetMapFormMap.get(uiAssetMap);
            if (form != null) {
                List<UiMetadataField> metadaFields = new ArrayList<UiMetadataField>();
                metadaFields.addAll(form.getMetadataFields());
                uiAssetMap.setMetadataFields(metadaFields);
            }
        }
    }

    /**
     * Method used to remove records from the TitleList.
     * 
     * @param titleAssetRecordIds
     */
    private void removeAssetsFromRecord(List<Long> titleAssetRecordIds) {

        // List.remove(Object) removes the first asset equal to a UiAssetMap built from the id, so
        // matching depends on how UiAssetMap defines equality; ids with no match leave the list
        // unchanged.
        for (Long recordId : titleAssetRecordIds) {
            record.getTitleList().getAssets().remove(new UiAssetMap(recordId.longValue()));
        }
    }

    @Override
    public UiTitleListRecord getRecord() {
        return record;
    }

    @Override
    public void revert() {
        // Restores only the five list-level values saved by commit; per-asset metadata copied by
        // commit is not restored here.
        this.record.getTitleList().setName(previousName);
        this.record.getTitleList().setDescription(previousDescription);
        this.record.getTitleList().setType(previousType);
        this.record.getTitleList().setContentClass(previousContentClass);
        this.record.getTitleList().setMetadataFields(previousListMetadataFields);
    }

    @Override
    public void release() {

    }

    @Override
    public void saveFailed(Throwable throwable) {
        // Only validation failures are handled: the record is reverted, the server's error codes
        // are shown and the success panel is hidden; other throwables change nothing in this view.
        if (throwable instanceof UiValidationException) {
            revert();
            errorMessagePanel.showErrorCodeMessages(((UiValidationException) throwable).getErrorCodes());
            errorMessagePanel.setVisible(true);
            successMessagePanel.setVisible(false);
        }
    }

    /**
     * Method to compose the view and populate the information.
     * 
     * @param uiTitleList
     *            - User defined list to represent the table
     */
    private void buildView(UiTitleList uiTitleList) {

        // Message panels are added first so they sit above the form and table; their visibility is
        // set elsewhere.
        mainContainer.add(errorMessagePanel);
        mainContainer.add(successMessagePanel);

        Widget assetTable = prepareTable(uiTitleList);
        tableButtonsContainer.add(assetTable);
        // create buttons panel.
        tableButtonsContainer.add(createButtonPanel((FlexTableContainer) assetTable));
        VerticalContainer propertyTableContainer = new VerticalContainer();
        propertyTableContainer.setStylePrimaryName(STYLE_PROPERTY_PANEL);
        propertyTableContainer.add(titleListForm);
        propertyTableContainer.setCellHorizontalAlignment(titleListForm, VerticalContainer.ALIGN_LEFT);

        propertyTableContainer.add(tableButtonsContainer);

        mainContainer.add(propertyTableContainer);

        // Fills the list form from the freshly fetched metadata fields, after the form has been
        // placed in the view.
        titleListForm.initMetadataFields(uiTitleList.getMetadataFields());
    }

    /**
     * Built when the fetched list lacks view permission: an error message and a cancel button
     * only.
     */
    private void buildNoPermissionView(UiTitleList uiTitleList) {
        mainContainer.add(errorMessagePanel);

        errorMessagePanel.setVisible(true);
        errorMessagePanel.showErrorMessage(constants.noViewPermission());

        ButtonWidget cancelTitlesButton = new ButtonWidget(constants.cancelButtonName(), new ClickHandler() {

            public void onClick(ClickEvent event) {
                // Unlike the fetch failure path, cancel here passes this view.
                callback.cancel(TitleListDetailView.this);
            }
        });

        cancelTitlesButton.addStyleDependentName("action-button");
        mainContainer.add(cancelTitlesButton);

    }

    /**
     * Creates the panel with the button for save, add, remove, and cancel.
     * 
     * @return Panel containing the button with permitted action
     */
    private Widget createButtonPanel(final FlexTableContainer assetTable) {

        SimplePanel buttonPanel = new SimplePanel();

        HorizontalContainer buttonContainer = new HorizontalContainer();

        // Save, add and remove appear only for the modify role; cancel is always added.
        if (security.isUserInRole("AssetListManagement_Modify")) {
            ButtonWidget saveButton = new ButtonWidget(constants.saveButtonName(), new ClickHandler() {

                public void onClick(ClickEvent event) {
                    // Saves only when the list form and every asset form pass validation;
                    // otherwise an alert lists the invalid fields.
                    if (titleListForm.isValid() && allAssetMetadataFormsValid()) {
                        callback.save(TitleListDetailView.this);
                    } else {
                        String invalidMessage = generateInvalidMessage();
                        Window.alert(invalidMessage);
                    }
                }
            });
            saveButton.addStyleDependentName("commit-button");

            ButtonWidget addAssetsButton = new ButtonWidget(constants.addAssetsButtonName(), new ClickHandler() {

                public void onClick(ClickEvent event) {
                    // Navigates through the history token to the content search, passing this
                    // list's id, e.g. "Content.Search?titleListId=42".
                    History.newItem("Content.Search?titleListId=" + record.getKey().getId());
                }
            });
            addAssetsButton.addStyleDependentName("commit-button");

            ButtonWidget removeAssetsButton = new ButtonWidget(constants.removeAssetsButtonName(), new ClickHandler() {

                public void onClick(ClickEvent event) {
                    List<Long> recordsToRemove = new ArrayList<Long>();
                    List<Long> titleIdsToRemove = new ArrayList<Long>();
                    // Go through each cb, and if selected, get the Asset Record
                    int oldIndex = 0;
                    for (int i = DATA_ROW; i < (assetTable.getRowCount()); i += 2) {
                        // Relies on the checkbox column being present, which holds because this
                        // button exists only for the modify role that adds those checkboxes.
                        if (((CheckBoxWidget) assetTable.getWidget(i, CHECKBOX_COLUMN)).getValue())
                        {
                            UiTitleList uiTitleList = record.getTitleList();
                            UiAssetMap uiAssetMap = uiTitleList.getAssets().get(i - oldIndex - 1);
                            recordsToRemove.add(Long.valueOf(uiAssetMap.getId()));
                            titleIdsToRemove.add(uiAssetMap.getTitleId());
                        }
                        oldIndex = i - oldIndex;
                    }
                    // remove the records.
                    if (recordsToRemove.size() == 0) {
                        errorMessagePanel.showErrorMessage(constants.assetSelectionRequired());
                        errorMessagePanel.setVisible(true);
                        successMessagePanel.setVisible(false);
                        refresh();
                    } else {
                        removeAssets(record.getKey().getId(), recordsToRemove, titleIdsToRemove);
                    }
                }
            });
            // The remove button gets the dataloss style, unlike the save and add buttons.
            removeAssetsButton.addStyleDependentName("dataloss-button");

            buttonContainer.add(saveButton);
            buttonContainer.add(addAssetsButton);
            buttonContainer.add(removeAssetsButton);
        }

        ButtonWidget cancelTitlesButton = new ButtonWidget(constants.cancelButtonName(), new ClickHandler() {

            public void onClick(ClickEvent event) {
                callback.cancel(TitleListDetailView.this);
            }
        });
        cancelTitlesButton.addStyleDependentName("action-button");

        buttonContainer.add(cancelTitlesButton);

        buttonPanel.add(buttonContainer);

        return buttonPanel;
    }

    /**
     * Method to collect the error message related to the forms.
     * 
     * @return invalid message to be displayed
     */
    private String generateInvalidMessage() {
        // Starts with the generic invalid-data text, then appends one indented line per invalid
        // list field.
        StringBuffer sbInvalidMessage = new StringBuffer(constants.invalidFormData());
        // parent form.
        for (String invalidFieldMessage : titleListForm.getInvalidFieldsMessages()) {
            sbInvalidMessage.append("\n").append(" - ").append(invalidFieldMessage);
        }
        // child forms
        for (AssetMetadataForm amf : assetMetadataFormList) {
            List<String> invalidFieldMessageList = amf.getInvalidFieldsMessages();
            if (invalidFieldMessageList.size() > 0) {
                sbInvalidMessage.append("\n").append("\n").append(" * ").append(constants.invalidElementFormData()).append(" ")
                        .append(amf.getUiAssetMap().getTitleId()).append("-").append(amf.getUiAssetMap().getAsset().getType());
            }
            for (String invalidFieldMessage : invalidFieldMessageList) {
                sbInvalidMessage.append("\n").append("    - ").append(invalidFieldMessage);
            }
        }

        return sbInvalidMessage.toString();
    }

    /**
     * Method to check if all asset metadata forms are valid.
     * 
     * @return true, all forms are valid; else false for any invalid form
     */
    private boolean allAssetMetadataFormsValid() {
        // Stops at the first invalid form; an empty form list counts as all valid.
        boolean allValid = true;
        for (AssetMetadataForm amf : assetMetadataFormList) {
            if (!amf.isValid()) {
                allValid = false;
                break;
            }
        }
        return allValid;
    }

    /**
     * Method use to remove asset(s) from the title list.
     * 
     * @param titleListId
     *            - Title List ID
     * @param titleAssetRecordIds
     *            - Asset IDs to be removed
     * @param titleIds
     *            - Title IDs of the removed assets, used in the messages
     */
    private void removeAssets(long titleListId, final List<Long> titleAssetRecordIds, final List<Long> titleIds) {

        // Asks the server to remove the selected asset maps; the title ids are used only to build
        // the messages.
        service.removeAssetsFromTitleList(titleListId, titleAssetRecordIds, new NeptuneAsyncCallback<Void>() {

            public void onNeptuneFailure(Throwable caught) {

                // Joins the title ids with commas, e.g. 12 and 15 give "12,15".
                StringBuilder sb = new StringBuilder();
                for (Long titleId : titleIds) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(titleId);
                }
                errorMessagePanel.showErrorMessage(constants.removeAssetsFailureMessage() + sb.toString());
                errorMessagePanel.setVisible(true);
                successMessagePanel.setVisible(false);
                // The view is rebuilt from the server so the table again matches the stored list.
                refresh();
            }

            @Override
            public void onNeptuneSuccess(Void result) {

                StringBuilder sb = new StringBuilder();
                for (Long titleId : titleIds) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(titleId);
                }
                // Drops the removed assets from the local record too before the table is rebuilt.
                removeAssetsFromRecord(titleAssetRecordIds);

                successMessagePanel.showSuccessMessage(constants.removeAssetsSuccessMessage() + " " + sb.toString());
                successMessagePanel.setVisible(true);
                errorMessagePanel.setVisible(false);

                // force table refresh
                refresh();
            }

        });
    }

    /**
     * Method to process the uiTitleList and display the information.
     * 
     * @param uiTitleList
     *            - Defined user list
     * @return Table to be displayed in the detail view
     */
    private Widget prepareTable(UiTitleList uiTitleList) {

        // Row 0 is the header; each asset then takes a data row at an odd index and an expansion
        // row at the next even index.
        final FlexTableContainer table = new FlexTableContainer();
        table.setStylePrimaryName(STYLE_TABLE);

        // The drag controller works within the root panel and drags rows of this table by their
        // handle images.
        final TitleListTableRowDragController dragController = new TitleListTableRowDragController(RootPanel.get(), table);

        final TitleListRowMoveController rowDropController = new TitleListRowMoveController(table);
        rowDropController.addTableRowMoveHandler(new TableRowMoveHandler() {
            @Override
            public void onBeforeRowMove(TableRowBeforeMoveEvent event) {

                // Don't allow the row to be dragged above the table header
                if (event.getTargetRowIndex() <= 0)
                    event.cancel();
            }

            @Override
            public void onRowMove(TableRowMoveEvent event) {

                // Row indices are table rows, not asset positions.
                int oldIndex = event.getOldRowIndex();
                int newIndex = event.getRowIndex();

                // Dropping on an expansion row (even index) targets the data row that follows it
                if (newIndex % 2 == 0) {
                    newIndex += 1;
                }

                // Converts table rows to asset positions: rows 5 and 3 give move(2, 1) on the
                // record's asset list.
                record.getTitleList().move((oldIndex - 1) / 2, (newIndex - 1) / 2);

                // Re-calculate the table styles to reflect the change
                final int start = oldIndex < newIndex ? oldIndex : newIndex;
                final int end = oldIndex >= newIndex ? oldIndex : newIndex;

                for (int index = start; index <= end; index++) {
                    // Only odd data rows are striped: row 3 gives 3 / 2 = 1, odd; row 5 gives 2,
                    // even.
                    if (index % 2 == 1) {
                        final String styleName = (((index / 2) % 2) == 0) ? "table-data-even-row" : "table-data-odd-row";
                        ((FlexTable) table).getRowFormatter().setStyleName(index, styleName);
                    }
                }
            }

        });
        // Links the row drop controller to the drag controller so dragged handles can be dropped
        // onto this table's rows.
        dragController.registerDropController(rowDropController);

        int rowIndex = 0;
        int columnIndex = 0;
        ((FlexTable) table).getRowFormatter().addStyleName(rowIndex, "table-header-row");

        // Empty header cell above the drag-handle column.
        LabelWidget reorderHeadingLabel = new LabelWidget("");
        reorderHeadingLabel.addStyleName("table-header-nonSortable-text");
        table.setWidget(0, columnIndex++, reorderHeadingLabel);
        // Add an cell(column) for selecting column is user is
        // editing.
        if (security.isUserInRole("AssetListManagement_Modify")) {
            final CheckBoxWidget headerChkBox = new CheckBoxWidget();
            headerChkBox.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // Sets every odd data row's checkbox to the header checkbox's value; expansion
                    // rows are skipped.
                    for (int i = 1; i < table.getRowCount(); i += 2) {
                        ((CheckBoxWidget) table.getWidget(i, CHECKBOX_COLUMN)).setValue(headerChkBox.getValue());
                    }
                }
            });

            table.setWidget(rowIndex, columnIndex++, headerChkBox);
        }

        // The element metadata of the list type decides whether each row gets an expand button and
        // an asset metadata form.
        final List<UiMetadataField> elementMetadataFieldsFromType = titleListForm.getUiAssetListType().getElementMetadata();

        if (!elementMetadataFieldsFromType.isEmpty()) {
            // A "+" header marks the expand/collapse column, added only when the type defines
            // element metadata.
            table.setWidget(rowIndex, columnIndex, new Label("+"));
            table.getCellFormatter().addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
            table.getCellFormatter().addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell-checkbox");
            columnIndex++;
        }

        // Titles columns
        for (UiColumn col : record.getTitleList().getTitleColumns()) {
            final LabelWidget label = new LabelWidget(col.getDisplayName());
            label.addStyleName("table-header-nonSortable-text");
            table.setWidget(rowIndex, columnIndex++, label);
        }

        // Assets columns
        for (UiColumn col : record.getTitleList().getAssetColumns()) {
            final LabelWidget label = new LabelWidget(col.getDisplayName());
            label.addStyleName("table-header-nonSortable-text");
            table.setWidget(rowIndex, columnIndex++, label);
        }

        final HTMLTable.CellFormatter cellFormatter = table.getCellFormatter();

        // add all rows that are already in the table
        assetMetadataFormList = new ArrayList<AssetMetadataForm>();

        for (final UiAssetMap uam : uiTitleList.getAssets()) {
            final UiAssetMap uiAssetMap = uam;
            // Appends at the current row count, so the first asset lands on row 1, the next on row
            // 3, after each expansion row is added.
            rowIndex = table.getRowCount();
            columnIndex = 0;
            table.insertRow(rowIndex);
            final ImageWidget handle = new ImageWidget(DRAG_HANDLE_IMAGE_URL);
            table.setWidget(rowIndex, columnIndex, handle);
            cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
            cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell-icon");
            // Only the handle image is draggable, not the whole row.
            dragController.makeDraggable(handle);
            columnIndex++;

            // Add an cell(column) for selecting row if user is
            // editing.
            if (security.isUserInRole("AssetListManagement_Modify")) {
                final CheckBoxWidget dataRowChkbox = new CheckBoxWidget();
                dataRowChkbox.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        // Checking or unchecking any row clears the header checkbox if it is
                        // currently checked.
                        if (((CheckBoxWidget) table.getWidget(0, CHECKBOX_COLUMN)).getValue()) {
                            ((CheckBoxWidget) table.getWidget(0, CHECKBOX_COLUMN)).setValue(false);
                        }
                    }
                });

                table.setWidget(rowIndex, columnIndex, dataRowChkbox);
                cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
                cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell-checkbox");
                columnIndex++;
            }

            // The expansion row gets this panel even when it stays empty.
            final SimplePanel expandedPanel = new SimplePanel();

            if (!elementMetadataFieldsFromType.isEmpty()) {

                // Each asset with element metadata gets its own form, filled from the asset map's
                // stored metadata.
                final AssetMetadataForm assetMetadataForm = new AssetMetadataForm(Long.valueOf(uiTitleList.getKey().getId()), uiAssetMap, elementMetadataFieldsFromType);
                assetMetadataForm.initMetadataFields(uiAssetMap.getMetadataFields());

                assetMetadataFormList.add(assetMetadataForm);
                // Lets commit find this form by its asset map.
                uiAssetMapFormMap.put(uiAssetMap, assetMetadataForm);

                expandedPanel.add(assetMetadataForm);
                expandedPanel.setVisible(false);

                final ExpandCollapseButton expandCollapseButton = new ExpandCollapseButton(expandedPanel);
                // The expansion row index is fixed when the row is built; the click handler
                // toggles that row.
                final int expansionRowIndex = rowIndex + 1; // +1 to account for the extra expansion row added after each data row.

                expandCollapseButton.addClickHandler(new ClickHandler() {
                    public void onClick(ClickEvent event) {
                        handleExpandCollapseClick(table, expansionRowIndex, expandCollapseButton);
                    }
                });

                table.setWidget(rowIndex, columnIndex, expandCollapseButton);
                table.getCellFormatter().addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
                table.getCellFormatter().addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell-checkbox");
                columnIndex++;
            }

            // Stripes by data row: rows 1, 3, 5 give 0, 1, 2 after dividing by 2, so even, odd,
            // even.
            final String styleName = (((rowIndex / 2) % 2) == 0) ? "table-data-even-row" : "table-data-odd-row";
            ((FlexTable) table).getRowFormatter().setStyleName(rowIndex, styleName);

            // Text
            for (UiColumn col : record.getTitleList().getTitleColumns()) {
                // The internal column name combines the column name and section, the same way
                // fields are matched.
                String fieldInternalColumnName = TableColumnNameHelper.getColumnName(col.getName(), col.getSectionName());
                final UiField field = getFieldForTitleColumn(uam.getTitle(), col);
                // A column with no matching field shows an empty label.
                final String fieldValue = ((field != null) ? field.getValue() : "");
                final LabelWidget label = new LabelWidget(fieldValue);

                // add hyperlink if column is id
                if (fieldInternalColumnName.equalsIgnoreCase(ID_COLUMN_NAME) && security.isUserInRole("AssetManagement_View")) {
                    label.setStyleName("table-data-link");
                    label.addClickHandler(new ClickHandler() {
                        public void onClick(ClickEvent event) {

                            // Navigates to the content search for this title's id, e.g. token
                            // "Content.Search.Id=1001".
                            History.newItem("Content" + ".Search" + "." + "Id" + "=" + uiAssetMap.getTitle().getTitleId());
                        }
                    });
                } else {
                    label.addStyleName("table-data-text");
                }
                table.setWidget(rowIndex, columnIndex, label);
                cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");
                // Adds a style chosen from the column's data type on top of the base cell style.
                final String cellStyle = getCellStyle(col);
                if (cellStyle != null)
                    cellFormatter.addStyleName(rowIndex, columnIndex, cellStyle);

                columnIndex++;
            }
            // Asset Columns
            for (UiColumn col : record.getTitleList().getAssetColumns()) {
                final UiField field = getFieldForAssetColumn(uam.getAsset(), col);
                final String fieldValue = ((field != null) ? field.getValue() : "");
                final LabelWidget label = new LabelWidget(fieldValue);
                label.addStyleName("table-data-text");
                table.setWidget(rowIndex, columnIndex, label);
                cellFormatter.addStyleName(rowIndex, columnIndex, "nwt-TableColumnPanel-dataCell");

                final String cellStyle = getCellStyle(col);
                if (cellStyle != null)
                    cellFormatter.addStyleName(rowIndex, columnIndex, cellStyle);
                columnIndex++;
            }
            // Moves to the expansion row directly below the data row and hides it with the
            // display-none style until expanded.
            rowIndex++;
            ((FlexTable) table).getRowFormatter().addStyleName(rowIndex, "display-none");
            // Column 0 stays empty under the drag handle; column 1 holds the metadata panel.
            table.setWidget(rowIndex, 0, new SimplePanel());
            table.setWidget(rowIndex, 1, expandedPanel);
            ((FlexTable.FlexCellFormatter) table.getCellFormatter()).setColSpan(rowIndex, 1, (columnIndex - 1));
        }
        return table;
    }

    private void handleExpandCollapseClick(FlexTableContainer table, int rowIndex, ExpandCollapseButton expandCollapseButton) {
        // The button's state changes first, and the row's display-none style then follows the new
        // state.
        expandCollapseButton.changeState();
        if (expandCollapseButton.isExpanded()) {
            ((FlexTable) table).getRowFormatter().removeStyleName(rowIndex, "display-none");
        } else {
            ((FlexTable) table).getRowFormatter().addStyleName(rowIndex, "display-none");
        }
    }

    /**
     * Get the field with the same column name inside the title.
     * 
     * @param title
     * @param column
     * @return the matching field, or null if none matches
     */
    private UiField getFieldForTitleColumn(UiTitle title, UiColumn column) {
        UiField field = null;

        // Matches by the combined name of column and section against the combined name of each
        // field and its parent asset type; the first match wins.
        String columnName = TableColumnNameHelper.getColumnName(column.getName(), column.getSectionName());
        for (UiField f : title.getFields()) {
            String fieldName = TableColumnNameHelper.getColumnName(f.getName(), f.getParentAssetType());
            if (columnName != null && columnName.equals(fieldName)) {
                field = f;
                break;
            }
        }

        return field;
    }

    /**
     * Get the field with the same column name inside the asset.
     * 
     * @param asset
     * @param column
     * @return the matching field, or null if none matches
     */
    private UiField getFieldForAssetColumn(UiAsset asset, UiColumn column) {
        UiField field = null;

        // Asset columns are named without a section.
        String columnName = TableColumnNameHelper.getColumnName(column.getName(), null);
        // The "type" column is not looked up among the fields; a field is built from the asset's
        // type with the column's display name.
        if (!columnName.equals("type")) {
            for (UiField f : asset.getFields()) {
                String fieldName = TableColumnNameHelper.getColumnName(f.getName(), f.getParentAssetType());
                if (columnName != null && columnName.equals(fieldName)) {
                    field = f;
                    break;
                }
            }
        } else {
            field = new UiField("type", column.getDisplayName(), asset.getType());
        }
        return field;
    }

    /**
     * Return the CSS style for a cell based on the column's data type.
     * 
     * @param column
     *            - Column
     * @return Style
     */
    private String getCellStyle(UiColumn column) {
        // Types outside the listed cases, and columns with no data type, keep the general style.
        String cellStyle = "nwt-TableColumnPanel-dataCell-general";

        if (column.getDataType() != null) {
            switch (column.getDataType()) {
            case STRING:
            case BOOLEAN:
                cellStyle = "nwt-TableColumnPanel-dataCell-text";
                break;
            case INTEGER:
            case FLOAT:
                cellStyle = "nwt-TableColumnPanel-dataCell-numeric";
                break;
            case DATE:
            case TIME:
                cellStyle = "nwt-TableColumnPanel-dataCell-date";
                break;
            default:
                break;
            }
        }

        return cellStyle;
    }

    /**
     * Shows the busy indicator while the table is loading.
     */
    private void showBusyIndicator() {
        // Centers the indicator over the page while data loads.
        busyIndicator.center();
    }

    /**
     * Hides the busy indicator.
     */
    private void hideBusyIndicator() {
        busyIndicator.hide();
    }

    @Override
    public String getStyleName() {
        // Returns null for the DetailView interface's style name instead of the composite's own
        // style name.
        return null;
    }

    @Override
    public Widget getWidget() {
        // The composite itself is the widget the DetailView caller shows.
        return this;
    }

    @Override
    protected void onUnload() {
        // Hides the indicator when the view is detached so it does not stay centered after leaving
        // the page.
        hideBusyIndicator();

        super.onUnload();
    }

    /**
     * Image shown in column 0 of each data row as the drag handle.
     */
    private static final String DRAG_HANDLE_IMAGE_URL = "neptune_widget_toolkit/images/drag_drop_cue.gif";

    /**
     * Prefix of the session error-map key; the list id is appended to it in init.
     */
    private static final String INVALID_ASSETS = "invalidAssets";
}

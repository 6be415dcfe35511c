/*
 * Shows one category at a time as a form and runs create, save, cancel and delete against two
 * asynchronous services. A category arrives through showCategory (an existing one, by id) or
 * showNewCategory (schema defaults below a parent), and both end in show. show rebuilds the form,
 * fills the inputs map with one text box per value node and sets the buttons. save reads those
 * boxes back into the same node objects through copy, sends the node and, on success, refreshes
 * the tree and reloads the saved category. The fields node, isNew, nameBox and inputs are shared
 * state that show and showDefault reset together, while the tree and header panels are called to
 * keep selection and path in step.
 */
package com.ericsson.cms.categorymgmt.client;

import com.ericsson.cms.categorymgmt.client.i18n.CategoryConstantsWrapper;
import com.ericsson.cms.categorymgmt.client.model.UICategoryNode;
import com.ericsson.cms.categorymgmt.client.model.UIConstants;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataContent;
import com.ericsson.cms.categorymgmt.client.model.UIMetadataNode;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryFieldSchemaManagerService;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryFieldSchemaManagerServiceAsync;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerService;
import com.ericsson.cms.categorymgmt.client.rpc.ICategoryManagerServiceAsync;
import com.ericsson.cms.categorymgmt.client.validation.CategoryValidationView;
import com.ericsson.cms.categorymgmt.client.validation.UICategoryGeneralMessage;
import com.ericsson.cms.categorymgmt.client.validation.UICategoryMessage;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.client.remote.NeptuneAsyncCallback;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.LabelWidget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows a category's name and metadata as a form, with the buttons to create a sub-category,
 * save, cancel and delete. The anchor names the shown category as id=N.
 */
public class CategoryDetailPanel extends Composite {

    private static final CategoryConstantsWrapper constants = new CategoryConstantsWrapper();

    /**
     * One pattern serves both toText, which formats, and copy, which parses strictly, so a date
     * shown in the form parses back unchanged.
     */
    private static final DateTimeFormat DATE_FORMAT = DateTimeFormat.getFormat(UIConstants.DEFAULT_DATE_FORMAT);

    /**
     * Name of the anchor parameter that anchorChanged looks for.
     */
    private static final String ID_TOKEN = "id";

    private final ICategoryFieldSchemaManagerServiceAsync schemaService = GWT.create(ICategoryFieldSchemaManagerService.class);

    private final ICategoryManagerServiceAsync categoryService = GWT.create(ICategoryManagerService.class);

    private final CategoryViewPanel view;

    private final CategoryTreePanel treePanel;

    private final CategoryHeaderPanel headerPanel;

    private final CategoryValidationView validationView;

    private final VerticalPanel content = new VerticalPanel();

    private final Button createButton = new Button(constants.contextMenuCreateCategory());

    private final Button saveButton = new Button(constants.saveButton());

    private final Button cancelButton = new Button(constants.cancelButton());

    private final Button deleteButton = new Button(constants.deleteButton());

    /** The shown category; null when none is shown. */
    private UICategoryNode node;

    /**
     * True while the shown node comes from showNewCategory and has not been saved. It decides
     * whether the name is editable, which permission gates the inputs and save, and the flag
     * passed to saveCategory.
     */
    private boolean isNew;

    /**
     * Set only for a new category. An existing category shows its name as plain text, so save
     * reads this box only when isNew is true.
     */
    private TextBox nameBox;

    /** The input of each shown value node. */
    private final Map<UIMetadataNode, TextBox> inputs = new LinkedHashMap<UIMetadataNode, TextBox>();

    /**
     * Makes view.initFeedback run once, before the first feedback message.
     */
    private boolean feedbackReady;

    public CategoryDetailPanel(CategoryViewPanel view, CategoryTreePanel treePanel, CategoryHeaderPanel headerPanel,
            CategoryValidationView validationView, FlowPanel buttonPanel) {
        this.view = view;
        this.treePanel = treePanel;
        this.headerPanel = headerPanel;
        this.validationView = validationView;
        content.addStyleName(UIConstants.STYLE_DETAIL);
        initWidget(content);

        createButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // The new category goes below the shown one. When nothing is shown, or the shown
                // one is still unsaved, it goes below the root instead.
                showNewCategory(node == null || isNew ? CategoryTreePanel.ROOT_ID : node.getId());
            }
        });
        saveButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                save();
            }
        });
        cancelButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // Cancel on an unsaved category drops it. On an existing one it reloads the
                // category from the server, which discards the edits.
                if (isNew) {
                    showDefault();
                } else if (node != null) {
                    showCategory(node.getId());
                }
            }
        });
        deleteButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                delete();
            }
        });
        buttonPanel.add(createButton);
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(deleteButton);
        // Starts with no category shown, so save, cancel and delete are hidden.
        showDefault();
    }

    /**
     * Shows the category the anchor names (id=N), or the default message.
     */
    public void anchorChanged(String anchor) {
        Long id = null;
        if (anchor != null) {
            // For example, "#x?id=42&y=1" becomes "#x&id=42&y=1", and the token "id=42" gives 42.
            // A later id token overrides an earlier one, and a non-numeric value resets the id to
            // null. "id=1=2" splits into three parts and is ignored.
            for (String token : anchor.replace('?', '&').split("&")) {
                String[] nameValue = token.split("=");
                if (nameValue.length == 2 && ID_TOKEN.equals(nameValue[0])) {
                    try {
                        id = Long.valueOf(nameValue[1]);
                    } catch (NumberFormatException e) {
                        id = null;
                    }
                }
            }
        }
        // Id 0 is the tree root, not a real category, so it gets the default message.
        if (id == null || CategoryTreePanel.ROOT_ID.equals(id)) {
            showDefault();
        } else {
            showCategory(id);
        }
    }

    /**
     * Shows the message that asks to select a category.
     */
    public void showDefault() {
        // Clears every piece of shown state so that updateButtons, save and delete all see that
        // nothing is shown.
        node = null;
        isNew = false;
        inputs.clear();
        content.clear();
        content.add(new LabelWidget(constants.defaultDetailPanelMessage()));
        // A null path empties the header.
        headerPanel.showPath(null);
        updateButtons();
    }

    public void showCategory(final Long id) {
        if (id == null || CategoryTreePanel.ROOT_ID.equals(id)) {
            showDefault();
            return;
        }
        schemaService.getUICategoryNode(id, new NeptuneAsyncCallback<UICategoryNode>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                showError(caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(UICategoryNode result) {
                // A null result means there is no such category. The form is reset first and the
                // error is added afterwards, because showDefault does not clear validation
                // messages.
                if (result == null) {
                    showDefault();
                    showError(constants.defaultCategoryDoesNotExistMessage());
                } else {
                    // select marks the tree item without raising the tree's selection handler, so
                    // this call does not loop back into showCategory.
                    treePanel.select(id);
                    show(result, false);
                }
            }
        });
    }

    /**
     * Shows a new category below the parent, with the schema's default values.
     */
    public void showNewCategory(Long parentId) {
        schemaService.getDefaultUICategory(parentId, new NeptuneAsyncCallback<UICategoryNode>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                showError(caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(UICategoryNode result) {
                // Replaces the name with a placeholder that the user edits in nameBox.
                result.setName(constants.newCategoryTempName());
                show(result, true);
            }
        });
    }

    private void show(UICategoryNode shown, boolean asNew) {
        node = shown;
        isNew = asNew;
        inputs.clear();
        content.clear();
        // Clears messages left over from the category shown before.
        validationView.clearMessages();
        headerPanel.showPath(shown.getHyperlinks());

        FlexTable form = new FlexTable();
        form.setText(0, 0, constants.categoryNameLabel());
        // A new category gets an editable name box. An existing one shows its name read-only, with
        // its internal version in row 1.
        if (asNew) {
            nameBox = new TextBox();
            nameBox.setText(shown.getName());
            form.setWidget(0, 1, nameBox);
        } else {
            nameBox = null;
            form.setText(0, 1, shown.getName());
            form.setText(1, 0, constants.internalVersionLabel());
            form.setText(1, 1, String.valueOf(shown.getInternalVersion()));
        }
        content.add(form);
        addNodes(shown.getMetadata(), content);
        updateButtons();
    }

    /**
     * Value nodes become label and input rows. A set node becomes a heading followed by its own
     * nested nodes. Rows collected before a set are flushed first so the screen keeps the list's
     * order. For example, [a, set S(b), c] gives table(a), heading S, table(b), table(c).
     */
    private void addNodes(List<UIMetadataNode> nodes, VerticalPanel target) {
        FlexTable table = new FlexTable();
        for (UIMetadataNode metadataNode : nodes) {
            if (UIConstants.DATATYPE_SET.equals(metadataNode.getSchema().getDataType())) {
                if (table.getRowCount() > 0) {
                    target.add(table);
                    table = new FlexTable();
                }
                LabelWidget heading = new LabelWidget(metadataNode.getSchema().getName());
                heading.addStyleName(UIConstants.STYLE_DETAIL_TABLE_HEADER_TEXT);
                target.add(heading);
                addNodes(metadataNode.getContent().getList(), target);
                continue;
            }
            int row = table.getRowCount();
            TextBox input = new TextBox();
            input.setText(toText(metadataNode));
            // New categories need the create permission to edit values, and existing ones need the
            // modify permission.
            input.setEnabled(isNew ? ClientAuthorizationManager.isAuthorized(Permissions.CATEGORY_CREATE)
                    : ClientAuthorizationManager.isAuthorized(Permissions.CATEGORY_MODIFY));
            table.setText(row, 0, metadataNode.getSchema().getName());
            table.setWidget(row, 1, input);
            // Insertion order is kept, so save reports errors in form order.
            inputs.put(metadataNode, input);
        }
        if (table.getRowCount() > 0) {
            target.add(table);
        }
    }

    /**
     * Reads the one content field that matches the data type, and shows a null value as empty
     * text. Numbers use toPlainString, so a value of 1E+3 shows as "1000".
     */
    private static String toText(UIMetadataNode metadataNode) {
        UIMetadataContent value = metadataNode.getContent();
        String type = metadataNode.getSchema().getDataType();
        if (UIConstants.DATATYPE_DATETIMEZONE.equals(type)) {
            return value.getDate() == null ? "" : DATE_FORMAT.format(value.getDate());
        }
        if (UIConstants.DATATYPE_INTEGER.equals(type) || UIConstants.DATATYPE_INTEGER_CHOICE.equals(type)
                || UIConstants.DATATYPE_DECIMAL.equals(type)) {
            return value.getNumber() == null ? "" : value.getNumber().toPlainString();
        }
        if (UIConstants.DATATYPE_IMAGE.equals(type)) {
            return value.getImage() == null ? "" : value.getImage();
        }
        // Any other data type is read as a string.
        return value.getString() == null ? "" : value.getString();
    }

    private void updateButtons() {
        boolean shown = node != null;
        // Create is hidden while an unsaved category is shown.
        createButton.setVisible(ClientAuthorizationManager.isAuthorized(Permissions.CATEGORY_CREATE) && !isNew);
        saveButton.setVisible(shown && ClientAuthorizationManager.isAuthorized(
                isNew ? Permissions.CATEGORY_CREATE : Permissions.CATEGORY_MODIFY));
        cancelButton.setVisible(shown);
        deleteButton.setVisible(shown && !isNew && ClientAuthorizationManager.isAuthorized(Permissions.CATEGORY_DELETE));
    }

    /**
     * Checks the form, copies it into the shown category and saves it.
     */
    private void save() {
        // Old messages are cleared so that only this attempt's errors show.
        validationView.clearMessages();
        List<String> errors = new ArrayList<String>();
        // Names are checked only for a new category, and at most one name error is reported
        // because the checks are chained. The name is written to the node even when invalid, but
        // the node is not sent while errors remain.
        if (isNew) {
            String name = nameBox.getText().trim();
            if (name.length() == 0) {
                errors.add(constants.emptyNameValidationMessage());
            } else if (name.contains("/")) {
                errors.add(constants.invalidCategoryNameMessage());
            } else if (node.getSiblings() != null && node.getSiblings().contains(name)) {
                errors.add(constants.duplicateNameValidationMessage());
            }
            node.setName(name);
        }
        for (Map.Entry<UIMetadataNode, TextBox> entry : inputs.entrySet()) {
            // copy clears the node's old value before checking the text, so a rejected input
            // leaves that value empty. Each error is prefixed with the field's name.
            String error = copy(entry.getValue().getText().trim(), entry.getKey());
            if (error != null) {
                errors.add(entry.getKey().getSchema().getName() + ": " + error);
            }
        }
        // Any error stops the save before the confirmation and the server call.
        if (!errors.isEmpty()) {
            for (String error : errors) {
                validationView.addValidationMessage(new UICategoryGeneralMessage(UICategoryMessage.MessageLevel.ERROR, error));
            }
            validationView.refresh();
            return;
        }
        if (!Window.confirm(constants.saveCategoryConfirmMessage())) {
            return;
        }
        // The name is captured now for the success message.
        final String savedName = node.getName();
        // The flag passed is true for an existing category and false for a new one.
        schemaService.saveCategory(node, !isNew, new NeptuneAsyncCallback<Long>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                showError(constants.unableToSaveCategory() + " " + caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(Long id) {
                feedback(constants.saveCategorySuccessMessage(savedName));
                // The refresh marks the saved category in the tree. showCategory then reloads it
                // from the server, so the form shows the stored state with isNew false.
                treePanel.refresh(id);
                showCategory(id);
            }
        });
    }

    /**
     * Puts the text into the node's value by its data type.
     *
     * @return the error when the text does not fit the type, else null
     */
    private static String copy(String text, UIMetadataNode metadataNode) {
        // All four content fields are cleared first, so only the field that matches the type holds
        // a value, and empty text leaves all of them null.
        UIMetadataContent value = metadataNode.getContent();
        String type = metadataNode.getSchema().getDataType();
        value.setString(null);
        value.setNumber(null);
        value.setDate(null);
        value.setImage(null);
        if (text.length() == 0) {
            return null;
        }
        if (UIConstants.DATATYPE_DATETIMEZONE.equals(type)) {
            try {
                Date date = DATE_FORMAT.parseStrict(text);
                value.setDate(date);
            } catch (IllegalArgumentException e) {
                return constants.invalidFormatMessage(type, UIConstants.DEFAULT_DATE_FORMAT);
            }
        } else if (UIConstants.DATATYPE_INTEGER.equals(type) || UIConstants.DATATYPE_INTEGER_CHOICE.equals(type)) {
            try {
                // Integers go through Long.parseLong: "42" gives 42, while "4.0", "12a" and values
                // outside the long range return an error.
                value.setNumber(new BigDecimal(Long.parseLong(text)));
            } catch (NumberFormatException e) {
                return constants.invalidValueMessage(type);
            }
        } else if (UIConstants.DATATYPE_DECIMAL.equals(type)) {
            try {
                // Decimals accept any BigDecimal syntax, such as "1.5" or "1e3".
                value.setNumber(new BigDecimal(text));
            } catch (NumberFormatException e) {
                return constants.invalidValueMessage(type);
            }
        } else if (UIConstants.DATATYPE_IMAGE.equals(type)) {
            value.setImage(text);
        } else {
            value.setString(text);
        }
        return null;
    }

    private void delete() {
        // Only a saved category can be deleted, and only after the user confirms.
        if (node == null || isNew || !Window.confirm(constants.deleteCategoryConfirmMessage(node.getName()))) {
            return;
        }
        // The parent id is read now because node may be replaced before the reply arrives.
        final Long parentId = node.getParentId();
        categoryService.deleteCategory(node.getId(), new NeptuneAsyncCallback<Boolean>() {
            @Override
            public void onNeptuneFailure(Throwable caught) {
                showError(caught.getMessage());
            }

            @Override
            public void onNeptuneSuccess(Boolean result) {
                feedback(constants.deleteCategorySuccessMessage());
                treePanel.refresh(parentId);
                // The parent is shown next. A null or root parent id falls back to the default
                // message in showCategory.
                showCategory(parentId);
            }
        });
    }

    /**
     * Shows an error in the validation view.
     */
    public void showError(String message) {
        // Adds to any messages already shown instead of replacing them.
        validationView.addValidationMessage(new UICategoryGeneralMessage(UICategoryMessage.MessageLevel.ERROR, message));
        validationView.refresh();
    }

    private void feedback(String message) {
        if (!feedbackReady) {
            view.initFeedback();
            feedbackReady = true;
        }
        view.setFeedbackMessage(message);
        view.showFeedback();
    }
}

/*
 * Builds an edit form for one user-defined field held by a table record and moves values between
 * the form and that field. The constructor fills the type list in FieldType order, lays out
 * labelled rows, then calls revert to load the field. Save runs commit, which writes the trimmed
 * form values back into the same field object, and then asks the table callback to save. Cancel
 * goes to the callback without touching the field. A failed save shows its message in the owning
 * list panel's error panel.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

import com.ericsson.cms.contractmgmt.client.I18nContractComponentConstants;
import com.ericsson.cms.contractmgmt.client.customfield.UiUserDefinedField;
import com.ericsson.enumeration.FieldType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailView;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.DetailViewCallback;

/**
 * Form of a user-defined field: name, data type, dropdown and required flags, length limits,
 * order and default value. Save copies the form into the record and asks the table to save it.
 */
public class UserDefinedFieldDetailView extends Composite implements DetailView<Long, UiUserDefinedFieldRecord> {

    private static final String BUTTON_ROW_STYLE_NAME = "contract-save-cancel-button-row";

    private final I18nContractComponentConstants constants = new I18nContractComponentConstants();

    /**
     * Owning list panel; used only to reach its error panel when a save fails.
     */
    private final UserDefinedFieldListPanel parentPanel;

    /**
     * The record whose field the form edits in place; commit changes it before save is requested.
     */
    private final UiUserDefinedFieldRecord record;

    private final DetailViewCallback<Long, UiUserDefinedFieldRecord> callback;

    private final TextBox name = new TextBox();
    private final ListBox type = new ListBox();
    private final CheckBox dropDown = new CheckBox();
    private final CheckBox required = new CheckBox();
    private final TextBox minChars = new TextBox();
    private final TextBox maxChars = new TextBox();
    private final TextBox order = new TextBox();
    private final TextBox defaultValue = new TextBox();

    public UserDefinedFieldDetailView(UserDefinedFieldListPanel parentPanel, UiUserDefinedFieldRecord record,
            DetailViewCallback<Long, UiUserDefinedFieldRecord> callback) {
        this.parentPanel = parentPanel;
        this.record = record;
        this.callback = callback;
        VerticalPanel panel = new VerticalPanel();
        UiUserDefinedField field = record.getUserDefinedField();
        // A field with no key yet gets the create heading; any other field gets the view-and-edit
        // heading.
        panel.add(new Label(field.getKey() == null ? constants.userDefinedFieldCreateHeading()
                : constants.userDefinedFieldViewEditHeading()));

        // Items are added in FieldType.values() order, so an item's index equals its constant's
        // ordinal, which revert and commit rely on. Each item's value equals its text, the
        // constant's name.
        for (FieldType fieldType : FieldType.values()) {
            type.addItem(fieldType.name());
            if (fieldType == field.getType()) {
                type.setSelectedIndex(type.getItemCount() - 1);
            }
        }
        FlexTable form = new FlexTable();
        addRow(form, constants.configurationFieldNameColumn(), name);
        addRow(form, constants.configurationFieldTypeColumn(), type);
        addRow(form, constants.dropDown(), dropDown);
        addRow(form, constants.configurationRequiredColumn(), required);
        addRow(form, constants.minChars(), minChars);
        addRow(form, constants.maxChars(), maxChars);
        addRow(form, constants.order(), order);
        addRow(form, constants.defaultValue(), defaultValue);
        panel.add(form);
        // Runs after every widget exists and the type list is filled, so the field's values land
        // in the form.
        revert();

        HorizontalPanel buttons = new HorizontalPanel();
        buttons.setStylePrimaryName(BUTTON_ROW_STYLE_NAME);
        buttons.add(new Button(constants.saveButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                // commit must run first so the record passed to save carries the edited values.
                commit();
                UserDefinedFieldDetailView.this.callback.save(UserDefinedFieldDetailView.this);
            }
        }));
        buttons.add(new Button(constants.cancelButtonName(), new ClickHandler() {
            @Override
            public void onClick(ClickEvent event) {
                UserDefinedFieldDetailView.this.callback.cancel(UserDefinedFieldDetailView.this);
            }
        }));
        panel.add(buttons);
        initWidget(panel);
    }

    /**
     * Appends a label in column 0 and the widget in column 1 of the next free row; the first call
     * uses row 0, the second row 1.
     */
    private static void addRow(FlexTable form, String label, Widget widget) {
        int row = form.getRowCount();
        form.setText(row, 0, label);
        form.setWidget(row, 1, widget);
    }

    /**
     * Trims, then returns null for empty or non-numeric text: " 12 " gives 12, while "", "1.5" and
     * a value beyond the int range all give null.
     */
    private static Integer toInteger(String text) {
        String value = text.trim();
        if (value.length() == 0) {
            return null;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String toText(Integer value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Copies the form into the record's field.
     */
    @Override
    public void commit() {
        UiUserDefinedField field = record.getUserDefinedField();
        field.setName(name.getText().trim());
        // The selected item's value is the constant's name, so valueOf maps it back to the same
        // FieldType.
        field.setType(FieldType.valueOf(type.getValue(type.getSelectedIndex())));
        field.setDropDown(dropDown.getValue());
        field.setRequired(required.getValue());
        field.setMinChars(toInteger(minChars.getText()));
        field.setMaxChars(toInteger(maxChars.getText()));
        field.setOrder(toInteger(order.getText()));
        String value = defaultValue.getText().trim();
        // Blank default text is stored as null, not as an empty string.
        field.setDefaultValue(value.length() == 0 ? null : value);
    }

    /**
     * Shows the record's field in the form again.
     */
    @Override
    public void revert() {
        UiUserDefinedField field = record.getUserDefinedField();
        name.setText(field.getName());
        if (field.getType() != null) {
            // The index equals the ordinal because the list was filled in values() order; a null
            // type leaves the current selection as it is.
            type.setSelectedIndex(field.getType().ordinal());
        }
        dropDown.setValue(field.isDropDown());
        // A null required flag shows as unchecked.
        required.setValue(Boolean.TRUE.equals(field.isRequired()));
        minChars.setText(toText(field.getMinChars()));
        maxChars.setText(toText(field.getMaxChars()));
        order.setText(toText(field.getOrder()));
        defaultValue.setText(field.getDefaultValue());
    }

    @Override
    public Widget getWidget() {
        return this;
    }

    @Override
    public String getStyleName() {
        return null;
    }

    @Override
    public UiUserDefinedFieldRecord getRecord() {
        return record;
    }

    /**
     * Replaces any lines already in the parent's error panel with the failure's message.
     */
    @Override
    public void saveFailed(Throwable throwable) {
        parentPanel.getErrorPanel().showMessage(throwable.getMessage());
    }

    @Override
    public void release() {
    }
}

/*
 * Edits the minimum and maximum occurrence of the field group behind a complex field widget in a
 * modal dialog. The constructor fills the read-only name and both bounds from the group, showing
 * blank for a null bound, and enables Save by client authorization. Save validates both boxes and
 * only then writes both bounds back into the group, with blank becoming null, and closes. Cancel
 * closes without touching the group.
 */
package com.sysavio.cms.portal.content.client.contentclass.dialog;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.sysavio.cms.portal.content.client.contentclass.model.UIContentClassFieldGroup;
import com.sysavio.cms.portal.content.client.contentclass.widget.ContentClassComplexFieldWidget;
import com.sysavio.neptune.widgettoolkit.client.application.ClientAuthorizationManager;

/**
 * Properties of a multi-value field group: its minimum and maximum occurrence. The same rules as
 * FieldPropertiesDialog apply: blank means default, else an integer from 1 to 99.
 */
public class ComplexFieldPropertiesDialog extends DialogBox
{
    private static final String TIP_MIN = "Enter positive integer from 1 to 99. Leave the field blank to use default (1) value.";
    private static final String TIP_MAX = "Enter positive integer from 1 to 99. Leave the field blank to use default (unlimited) value.";
    private static final String ERROR_STYLE = "WidgetValidationError";

    private final ContentClassComplexFieldWidget widget;
    private final TextBox txtName = new TextBox();
    private final TextBox txtMin = new TextBox();
    private final TextBox txtMax = new TextBox();

    public ComplexFieldPropertiesDialog(ContentClassComplexFieldWidget widget)
    {
        this.widget = widget;

        addStyleName("FieldPropertiesDialog");
        setModal(true);
        setText("Properties");
        setGlassEnabled(true);

        UIContentClassFieldGroup group = widget.getGroup();

        txtName.setEnabled(false);
        txtName.setValue(group.getDisplayName());
        // At most two characters, which together with the check in validate keeps a bound between
        // 1 and 99.
        txtMin.setMaxLength(2);
        txtMin.setTitle(TIP_MIN);
        // A null bound shows as blank, which saving turns back into null.
        txtMin.setValue(group.getMin() == null ? "" : String.valueOf(group.getMin()));
        txtMax.setMaxLength(2);
        txtMax.setTitle(TIP_MAX);
        txtMax.setValue(group.getMax() == null ? "" : String.valueOf(group.getMax()));

        FlexTable table = new FlexTable();
        table.addStyleName("FormPanel");
        table.addStyleName("FormFieldTable");
        table.setWidget(0, 0, new Label("Field Name"));
        table.setWidget(0, 1, txtName);
        table.setWidget(1, 0, new Label("Min Occurrence"));
        table.setWidget(1, 1, txtMin);
        table.setWidget(2, 0, new Label("Max Occurrence"));
        table.setWidget(2, 1, txtMax);

        Button btnSave = new Button("Save");
        // The button is always built; whether it is enabled follows isAuthorized for these two
        // permissions.
        btnSave.setEnabled(ClientAuthorizationManager.isAuthorized(new String[] {
                "ContentClassManagement_View", "ContentClassManagement_Modify" }));
        btnSave.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event)
            {
                onSave();
            }
        });
        Button btnCancel = new Button("Cancel");
        btnCancel.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event)
            {
                hide();
            }
        });

        HorizontalPanel buttonPanel = new HorizontalPanel();
        buttonPanel.addStyleName("ButtonPanel");
        buttonPanel.add(btnSave);
        buttonPanel.add(btnCancel);

        VerticalPanel rootPanel = new VerticalPanel();
        rootPanel.add(table);
        rootPanel.add(buttonPanel);
        setWidget(rootPanel);
    }

    /**
     * Writes both bounds into the group only when both are valid; else marks the invalid boxes and
     * stays open.
     */
    private void onSave()
    {
        // Both boxes are validated in separate statements, so an invalid min does not stop max
        // from being checked and marked.
        boolean minValid = validate(txtMin);
        boolean maxValid = validate(txtMax);
        if (!minValid || !maxValid) {
            return;
        }
        UIContentClassFieldGroup group = widget.getGroup();
        group.setMin(parseInt(txtMin.getValue()));
        // Blank text parses to null, which clears the bound to its default; e.g. "" gives null and
        // " 5" gives 5.
        group.setMax(parseInt(txtMax.getValue()));
        hide();
    }

    private boolean validate(TextBox box)
    {
        String value = box.getValue() == null ? "" : box.getValue().trim();
        if (value.length() > 0) {
            Integer iVal = parseInt(value);
            // Non-blank text must parse and be at least 1; e.g. "0", "-1" and "ab" are marked
            // while "7" passes. Blank passes and means the default.
            if (iVal == null || iVal.intValue() < 1) {
                box.addStyleName(ERROR_STYLE);
                return false;
            }
        }
        // Removing the style on success clears a mark left by an earlier failed save.
        box.removeStyleName(ERROR_STYLE);
        return true;
    }

    private static Integer parseInt(String str)
    {
        if (str == null) {
            return null;
        }
        // Any parse failure, such as blank or non-numeric text, yields null instead of an
        // exception.
        try {
            return Integer.parseInt(str.trim());
        }
        catch (Exception ex) {
        }
        return null;
    }
}

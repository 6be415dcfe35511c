/*
 * Lays out a form as a vertical panel: a flex table with one row per field above a horizontal row
 * of buttons, aligned as the constructor says. Every addRow overload ends in the widget-label
 * variant, which fills three cells of the next free table row: label, required mark, field.
 * Buttons are appended in the order addButton is called.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.composite;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment.HorizontalAlignmentConstant;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A form: one row a field, its label (with a mark when the field is required) beside it, and a
 * row of buttons below.
 */
public class FormContainer extends Composite {

    private final FlexTable rows = new FlexTable();

    private final HorizontalPanel buttons = new HorizontalPanel();

    public FormContainer(HorizontalAlignmentConstant buttonAlignment) {
        VerticalPanel panel = new VerticalPanel();
        panel.setStylePrimaryName("nwt-FormContainer");
        rows.setStylePrimaryName("nwt-FormContainer-rows");
        buttons.setSpacing(3);
        panel.add(rows);
        panel.add(buttons);
        panel.setCellHorizontalAlignment(buttons, buttonAlignment);
        initWidget(panel);
    }

    public void addRow(String label, Widget widget) {
        addRow(label, widget, false);
    }

    public void addRow(String label, Widget widget, boolean required) {
        Label name = new Label(label);
        name.setStylePrimaryName("nwt-FormContainer-label");
        addRow(name, widget, required);
    }

    public void addRow(Widget label, Widget widget) {
        addRow(label, widget, false);
    }

    public void addRow(Widget label, Widget widget, boolean required) {
        // The row count is the next free index, so rows follow call order: on an empty table the
        // first field goes to row 0 and the second to row 1.
        int row = rows.getRowCount();
        rows.setWidget(row, 0, label);
        // The mark cell is filled even when the field is not required, with an empty label, so the
        // field always sits in column 2.
        Label mark = new Label(required ? "*" : "");
        mark.setStylePrimaryName("nwt-FormContainer-required");
        rows.setWidget(row, 1, mark);
        rows.setWidget(row, 2, widget);
    }

    public void addButton(Widget button) {
        buttons.add(button);
    }
}

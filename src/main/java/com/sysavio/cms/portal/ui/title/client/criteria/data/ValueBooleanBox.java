/*
 * A drop-down editor for a boolean right-hand value. Item 0 is a blank placeholder whose value is
 * "", and "true" and "false" follow it. On each user change the box validates first and then fires
 * RHSValueChangeEvent, so listeners see the error style already updated.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.user.client.ui.ListBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.sysavio.cms.portal.ui.title.client.view.datatype.factory.I18nDataTypeWidgetMessages;

/**
 * Right-hand value chosen from true and false; valid once one of them is chosen.
 */
public class ValueBooleanBox extends SingleValueWidget {

    private static final String ERROR_STYLE = "pinkbox";

    private I18nDataTypeWidgetMessages messages = new I18nDataTypeWidgetMessages();

    private ListBox listBox = new ListBox();

    public ValueBooleanBox() {
        // Keep the placeholder at index 0, because setValue scans from index 1 and validate treats
        // its empty value as nothing chosen.
        listBox.addItem(messages.booleanWidgetUndefinedValue(), "");
        listBox.addItem(messages.booleanWidgetTrueValue(), Boolean.TRUE.toString());
        listBox.addItem(messages.booleanWidgetFalseValue(), Boolean.FALSE.toString());
        listBox.setTitle(messages.booleanWidgetToolTip());
        listBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
                validate();
                fireEvent(new RHSValueChangeEvent());
            }
        });
        setWidget(listBox);
    }

    public ValueBooleanBox(String value) {
        this();
        setValue(value);
    }

    /**
     * "true", "false", or "" while nothing is chosen.
     */
    @Override
    public String getValue() {
        return listBox.getValue(listBox.getSelectedIndex());
    }

    /**
     * Any value other than "true" or "false" (ignoring case) chooses nothing.
     */
    @Override
    public void setValue(String value) {
        // The reset comes first so that a value matching no item leaves the placeholder chosen
        // instead of the earlier selection. For example, "TRUE" selects index 1 and "yes" stays at
        // index 0.
        listBox.setSelectedIndex(0);
        for (int i = 1; i < listBox.getItemCount(); i++) {
            // equalsIgnoreCase returns false for null, so a null value also leaves the placeholder
            // selected.
            if (listBox.getValue(i).equalsIgnoreCase(value)) {
                listBox.setSelectedIndex(i);
            }
        }
    }

    @Override
    public boolean validate() {
        boolean valid = !getValue().isEmpty();
        if (valid) {
            listBox.removeStyleName(ERROR_STYLE);
        } else {
            setErrorState();
        }
        return valid;
    }

    @Override
    public void setErrorState() {
        listBox.addStyleName(ERROR_STYLE);
    }
}

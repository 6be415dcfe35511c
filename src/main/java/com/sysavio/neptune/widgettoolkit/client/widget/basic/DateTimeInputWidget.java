/*
 * Keeps the date only as the text of one TextBox: getValue parses that text through the Format
 * each time it is called, and setValue writes formatted text. A click on the box opens a
 * DatePicker popup seeded with the current value; picking a date hides the popup and sets the
 * value with an event. Editing the text and leaving the box fires a ValueChangeEvent carrying the
 * freshly parsed value.
 */
package com.sysavio.neptune.widgettoolkit.client.widget.basic;

import java.util.Date;

import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.datepicker.client.DatePicker;

/**
 * A text box for a date and time, with a calendar that opens on a click. The Format turns the
 * text into a date and back.
 */
public class DateTimeInputWidget extends Composite implements HasValue<Date> {

    /**
     * Turns the text of the widget into a date and back.
     */
    public interface Format {

        String format(DateTimeInputWidget widget, Date date);

        /**
         * getValue always passes reportError as true and never calls this for blank text.
         */
        Date parse(DateTimeInputWidget widget, String text, boolean reportError);

        /**
         * setValue calls this with abandon true before writing the new text.
         */
        void reset(DateTimeInputWidget widget, boolean abandon);
    }

    private final TextBox textBox = new TextBox();

    private final DatePicker picker = new DatePicker();

    private final PopupPanel popup = new PopupPanel(true);

    private final Format format;

    public DateTimeInputWidget(Format format) {
        this.format = format;
        popup.setWidget(picker);
        popup.addAutoHidePartner(textBox.getElement());
        textBox.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                Date current = getValue();
                // Only a parsable, non-blank text moves the calendar; otherwise the picker opens
                // as it was left.
                if (current != null) {
                    picker.setCurrentMonth(current);
                    picker.setValue(current);
                }
                popup.showRelativeTo(textBox);
            }
        });
        picker.addValueChangeHandler(new ValueChangeHandler<Date>() {
            public void onValueChange(ValueChangeEvent<Date> event) {
                popup.hide();
                // Hiding first, then setting with events, fires a ValueChangeEvent only when the
                // picked date differs from the box's previous value.
                setValue(event.getValue(), true);
            }
        });
        textBox.addChangeHandler(new ChangeHandler() {
            public void onChange(ChangeEvent event) {
                // The event carries the parsed value, or null for blank text, and is fired with no
                // comparison against an older value.
                ValueChangeEvent.fire(DateTimeInputWidget.this, getValue());
            }
        });
        initWidget(textBox);
    }

    public TextBox getTextBox() {
        return textBox;
    }

    public Date getValue() {
        String text = textBox.getText();
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return format.parse(this, text.trim(), true);
    }

    public void setValue(Date value) {
        setValue(value, false);
    }

    public void setValue(Date value, boolean fireEvents) {
        // The old value is parsed only when an event may fire, so silent updates skip the parse.
        Date old = fireEvents ? getValue() : null;
        format.reset(this, true);
        textBox.setText(value == null ? "" : format.format(this, value));
        if (fireEvents) {
            // Setting the date the box already showed fires nothing.
            ValueChangeEvent.fireIfNotEqual(this, old, value);
        }
    }

    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Date> handler) {
        return addHandler(handler, ValueChangeEvent.getType());
    }
}

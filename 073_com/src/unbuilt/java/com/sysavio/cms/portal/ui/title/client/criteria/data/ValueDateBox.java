/*
 * Shows a date picker text box for one right-hand-side value and converts between its Date and the
 * strings the rest of the criteria UI passes around. Strings come in as a yyyy-MM-dd date,
 * possibly followed by a time part that setValue cuts off. getValue hands them back with a fixed
 * midnight time appended. Each edit re-runs validate, which outlines the text box when it holds no
 * parseable date, and then fires an RHSValueChangeEvent to listeners registered through
 * addChangeHandler.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.datepicker.client.DateBox;
import com.sysavio.cms.portal.ui.title.client.TitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.widget.basic.DateBoxWidget;

import java.util.Date;

public class ValueDateBox extends SingleValueWidget {

    /**
     * Wider than the 10 characters of a formatted date.
     */
    private static final int VISIBLE_LENGTH = 12;
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private TitleConstants myConstants = GWT.create(TitleConstants.class);
    
    private DateTimeFormat dateFormater = (DateTimeFormat) DateTimeFormat.getFormat(DATE_FORMAT);
    public ValueDateBox() {
        
        DateBox dateBox = new DateBoxWidget();
        dateBox.setTitle(myConstants.validDateTitle() + " " + dateFormater.getPattern());
        DateBox.DefaultFormat fmt = new DateBox.DefaultFormat((DateTimeFormat) dateFormater);
        dateBox.getTextBox().setVisibleLength(VISIBLE_LENGTH);
        dateBox.setFormat(fmt);
        dateBox.setTitle(myConstants.validDateTitle() + " " + dateFormater.getPattern());
        // Validation runs before the event is fired, so listeners see the highlight already
        // updated.
        dateBox.addValueChangeHandler(new ValueChangeHandler<Date>(){

            @Override
            public void onValueChange(ValueChangeEvent<Date> event) {
                validate();
                //Event passed to tell anyone 
                //listening that something happened to the RHS value.
                RHSValueChangeEvent chngEvent = new RHSValueChangeEvent();
                ValueDateBox.this.fireEvent(chngEvent);
            }});
        this.setWidget(dateBox);
    }
    /**
     * 
     * @param date expected to be ISO format as YYYY-MM-DD // probably with time stamp
     */
    public ValueDateBox(String date) {
        this();
        // An empty string leaves the box blank instead of being parsed and then flagged as
        // invalid.
        if( ! date.isEmpty()){
            setValue( date);
        }
    }

    @Override
    public String getValue() {
        Date value = this.getDateBox().getValue();
        // When the box holds no date, the raw text is returned as typed, without the time suffix.
        if (value==null) {
            return this.getDateBox().getTextBox().getValue();
        }
        return this.addTime(dateFormater.format(value));
    }

    @Override
    public boolean validate() {
        // The style is cleared first so a value that has become valid loses the highlight left by
        // an earlier call.
        this.getDateBox().getTextBox().removeStyleName("pinkbox");
        boolean valid = this.getDateBox().getValue() != null;
        if (!valid) {
            this.getDateBox().getTextBox().addStyleName("pinkbox");
        }
        return valid;
    }

    private DateBox getDateBox() {

        return (DateBox) this.getWidget();
    }

    @Override
    public void setValue(String value) {
        // A 23-character timestamp, for example, is cut to its first 10 characters before parsing,
        // so only the date part survives.
        try {
            this.getDateBox().setValue(dateFormater.parse(this.stripTime(value)));

        } catch (IllegalArgumentException e) {
            // Values that can't be parsed are kept as text and highlighted so the rest of the UI keeps working
            this.getDateBox().getTextBox().setValue(value);
            validate();
        }

    }
    
    private String addTime(String date) {
        String suffix =  "T00:00:00.000" ;
        return date + suffix;
    }

    private String stripTime(String date) {
        // Anything longer than the 10 characters of yyyy-MM-dd counts as a date plus a time;
        // shorter strings pass through unchanged and may fail to parse.
        if (date.length() > 10) {
            return date.substring(0, 10);
        }
        return date;
    }

}

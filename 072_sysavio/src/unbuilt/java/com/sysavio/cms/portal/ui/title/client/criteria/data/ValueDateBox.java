/*
 * Wraps a GWT DateBox as a single-value widget that reads and writes dates as yyyy-MM-dd text with
 * a midnight time suffix. Each date change validates the box, which marks the text box when the
 * date is missing. It then fires RHSValueChangeEvent to handlers added through addChangeHandler.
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
    private static final int VISIBLE_LENGTH = 12;
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private TitleConstants myConstants = (TitleConstants) GWT.create(TitleConstants.class);

    private DateTimeFormat dateFormater =  DateTimeFormat.getFormat(DATE_FORMAT); 

    public ValueDateBox() {
        DateBox dateBox=new DateBoxWidget(); 
        dateBox.setTitle(myConstants.validDateTitle()+" "+dateFormater.getPattern());
        // The box parses typed text with this same pattern, so text it cannot parse leaves the
        // value null, and validate rejects a null value.
        DateBox.DefaultFormat fmt=new DateBox.DefaultFormat(dateFormater);
        dateBox.getTextBox().setVisibleLength(VISIBLE_LENGTH);
        dateBox.setFormat(fmt);
        dateBox.setTitle(myConstants.validDateTitle()+" "+dateFormater.getPattern());

        dateBox.addValueChangeHandler(new ValueChangeHandler<Date>(){
            @Override
            public void onValueChange(ValueChangeEvent<Date> event) {
                validate();
                RHSValueChangeEvent chngEvent=new RHSValueChangeEvent();
                fireEvent(chngEvent);
            }
            
        });
        // getDateBox casts getWidget back to DateBox, so the date box must stay this container's
        // widget.
        setWidget(dateBox);
    }

    public ValueDateBox(String date) {
        this();
        // An empty string keeps the box blank, since stripTime needs at least ten characters.
        if (!date.isEmpty()) {
            setValue(date);
        }
    }

    public String getValue() {
        Date date = getDateBox().getValue();
        if (date == null) {
            return "";
        }
        // Only the day is kept: the ten-character yyyy-MM-dd text is followed by T00:00:00.000, so
        // the time of day is always midnight.
        return addTime(dateFormater.format(date));
    }
 
    public boolean validate() {
       // The pinkbox marker is cleared first, so a box that is now valid loses it. Only a null
       // date sets the marker again.
       getDateBox().getTextBox().removeStyleName("pinkbox");
        boolean valid= getDateBox().getValue() != null;
        if (!valid) getDateBox().getTextBox().addStyleName("pinkbox");
        return valid;
    }

    private DateBox getDateBox() {
        return ((DateBox)getWidget());
    }
    
    public void setValue(String value) {
        // Takes the first ten characters, so a value carrying the time suffix from getValue reads
        // back the same. DateTimeFormat.parse throws on text that does not match yyyy-MM-dd.
        getDateBox().setValue(dateFormater.parse(stripTime(value)));
    }

    private String addTime(String date) {
        String suffix = "T00:00:00.000";
        return date + suffix;
    }

    private String stripTime(String date) {
        return date.substring(0, 10);
    }
}

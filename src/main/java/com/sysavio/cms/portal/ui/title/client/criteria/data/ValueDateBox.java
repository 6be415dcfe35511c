/*
 * Wraps a CustomPopupDateBox as a string-based date editor. setValue parses text into the box, and
 * getValue gives back the selected date in the common pattern with a midnight time suffix, or the
 * raw text when nothing parsed. validate toggles the pinkbox style on the text box according to
 * whether a date is set. Every change in the box runs validate before firing an
 * RHSValueChangeEvent to handlers added through addChangeHandler.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.ericsson.cms.ui.common.client.widgets.CustomPopupDateBox;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.datepicker.client.DateBox;
import com.sysavio.cms.portal.ui.title.client.I18nTitleConstants;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.sysavio.neptune.widgettoolkit.client.util.GWTDateFormatUtil;

import java.util.Date;

public class ValueDateBox extends SingleValueWidget {

    private static final int VISIBLE_LENGTH = 12;
    private I18nTitleConstants myConstants = new I18nTitleConstants();

    private static final DateTimeFormat dateFormatter = GWTDateFormatUtil.getGlobalDateFormatter();

    public ValueDateBox() {
        DateBox dateBox = new CustomPopupDateBox();
        dateBox.setTitle(myConstants.validDateTitle() + " " + dateFormatter.getPattern());
        DateBox.DefaultFormat fmt = new DateBox.DefaultFormat(dateFormatter);
        dateBox.getTextBox().setVisibleLength(VISIBLE_LENGTH);
        dateBox.setFormat(fmt);
        dateBox.setTitle(myConstants.validDateTitle() + " " + dateFormatter.getPattern());
        dateBox.addValueChangeHandler(new ValueChangeHandler<Date>() {
            @Override
            public void onValueChange(ValueChangeEvent<Date> event) {
                validate();
                fireEvent(new RHSValueChangeEvent());
            }
        });
        setWidget(dateBox);
    }
    
    /**
     * date must not be null. An empty string skips setValue and leaves the box blank.
     */
    public ValueDateBox(String date) {
        this();
        if (!date.isEmpty()) {
            setValue(date);
        }
    }

    @Override
    public String getValue() {
        Date value = getDateBox().getValue();
        if (value == null) {
            return getDateBox().getTextBox().getValue();
        } else {
            return addTime(GWTDateFormatUtil.formatDateToCommonPattern(value));
        }
    }

    @Override
    public boolean validate() {
        //Remove possible red box 
        getDateBox().getTextBox().removeStyleName("pinkbox");
        // Blank text counts as invalid too, because the box then holds no date.
        boolean valid = getDateBox().getValue() != null;
        if (!valid) {
            //Add red box to help user
            getDateBox().getTextBox().addStyleName("pinkbox");
        }
        return valid;
    }

    public DateBox getDateBox() {
        return (DateBox) getWidget();
    }

    @Override
    public void setValue(String value) {
        // An empty string clears the box. Text that fails to parse is kept as it is and marked
        // invalid.
        try {
            if (value.isEmpty()) {
                // Only the date is cleared here. A pinkbox style left from an earlier invalid
                // value stays until validate runs again.
                getDateBox().setValue(null);
            } else {
                getDateBox().setValue(GWTDateFormatUtil.parseDateToCommonPattern(stripTime(value)));
            }
        } catch (IllegalArgumentException e) {
            //Values that cannot be parsed are kept as text and marked
            getDateBox().getTextBox().setValue(value);
            validate();
        }
    }

    private String addTime(String date) {
        String suffix = "T00:00:00.000";
        return date + suffix;
    }

    /**
     * Input longer than 10 characters keeps only its first 10, so a time portion such as the one
     * addTime appends is dropped before parsing.
     */
    private String stripTime(String date) {
        if (date.length() > 10) {
            return date.substring(0, 10);
        }
        return date;
    }

    @Override
    public void setErrorState() {
        getDateBox().getTextBox().addStyleName("pinkbox");
    }
}

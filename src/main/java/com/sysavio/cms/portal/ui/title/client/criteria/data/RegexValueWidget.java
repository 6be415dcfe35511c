/*
 * Each key release validates the text box, which adds or removes the error style, and then fires
 * an RHSValueChangeEvent from this widget. Blur handlers are registered on the text box itself.
 */
package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.regexp.shared.RegExp;
import com.google.gwt.user.client.ui.TextBox;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;

/**
 * Right-hand value that is a regular expression; valid when it is not empty and compiles.
 */
public class RegexValueWidget extends SingleValueWidget {

    private static final String ERROR_STYLE = "pinkbox";

    private final TextBox textBox = new TextBox();

    public RegexValueWidget(String value) {
        textBox.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                // Validation runs before the event is fired, so listeners see the style already
                // updated.
                validate();
                fireEvent(new RHSValueChangeEvent());
            }
        });
        setWidget(textBox);
        // The value is not validated here, so an invalid starting value shows no error style until
        // a key is released.
        setValue(value);
    }

    @Override
    public String getValue() {
        return textBox.getValue();
    }

    @Override
    public void setValue(String value) {
        textBox.setValue(value);
    }

    @Override
    public boolean validate() {
        boolean valid = !getValue().isEmpty();
        if (valid) {
            // Any RuntimeException from compiling marks the value invalid; for example "a(b" fails
            // and "a(b)" passes.
            try {
                RegExp.compile(getValue());
            } catch (RuntimeException e) {
                valid = false;
            }
        }
        if (valid) {
            // Clears an error style left by an earlier check or by setErrorState.
            textBox.removeStyleName(ERROR_STYLE);
        } else {
            setErrorState();
        }
        return valid;
    }

    @Override
    public void setErrorState() {
        textBox.addStyleName(ERROR_STYLE);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return textBox.addBlurHandler(handler);
    }
}

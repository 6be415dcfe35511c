package com.sysavio.cms.portal.ui.title.client.view.datatype;

import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasValue;

/**
 * Base class for widgets that use validation terminology. 
 * 
 * @param <DataType> type of the value associated with this widget.
 */
public abstract class DataTypeWidget<DataType> extends Composite implements HasValue<DataType>, Focusable, HasBlurHandlers, HasFocusHandlers {
    
    protected String toolTip;
    protected String errorToolTip;
    
    /**
     * Set only by showValidationError and independent of isValidValue. The widget is in error when
     * either applies.
     */
    protected boolean validationError = false;
    protected String validationToolTip;
    
    protected static final String ERROR_STYLE = "dataTypeError";
    
    /**
     * Protected constructor called by derived classes. 
     */
    protected DataTypeWidget() {
    }
    
    /**
     * @return true if value stored by the widget is of the DataType provided. 
     */
    public abstract boolean isValidValue();
    
    /**
     * @return raw text value of the underlying widget, as the user has entered it. 
     */
    public abstract String getTextValue();
    
    /**
     * Force the raw text value of the underlying widget to a particular value. 
     * 
     * @param textValue value to set. 
     */
    public abstract void setTextValue(String textValue);
    
    /**
     * Put the widget into an error state. 
     * 
     * @param toolTip tool tip to apply to the widget. NULL means just set the error state. 
     */
    public void showValidationError(String toolTip) {
        validationToolTip = toolTip;
        validationError = true;
        updateWidgetState();
    }
    
    /**
     * Clear any validation error on the widget. The value can still be an invalid value of course. 
     */
    public void clearValidationError() {
        validationToolTip = null;
        validationError = false;
        updateWidgetState();
    }
    
    /**
     * @return true if widget has a validation error. 
     */
    public boolean hasValidationError() {
        return validationError;
    }
    
    /**
     * @return true if the widget is read-only, false otherwise.
     */
    public abstract boolean isReadOnly();
    
    /**
     * Modify the read-only status of the widget. 
     * 
     * @param readOnly true if the widget should become read-only, false otherwise.
     */
    public abstract void setReadOnly(boolean readOnly);
    
    /**
     * @return true if the widget is enabled, false otherwise.
     */
    public abstract boolean isEnabled();
    
    /**
     * Modify the enabled status of the widget. 
     * 
     * @param enabled true if the widget should be enabled, false otherwise.
     */
    public abstract void setEnabled(boolean enabled);
    
    /**
     * @return get current tool tip in effect. Note this may not reflect the current value in the widget, 
     *         e.g the widget may be in an invalid state. 
     * @see DataTypeWidget#getCurrentToolTip()
     */
    public String getToolTip() {
        return toolTip;
    }

    /**
     * Set the normal tool tip. Note that the tool tip may be temporarily overriden if the widget
     * is in an error or invalid state. This ensures that the correct information is always presented
     * in the tool tip. 
     * 
     * @param toolTip values to associate. 
     * @see DataTypeWidget#isValidValue
     */
    public void setToolTip(String toolTip) {
        // Only the tool tip is refreshed, because the style does not depend on tool tips.
        this.toolTip = toolTip;
        updateToolTip();
    }

    /**
     * @return error tool tip to set when the widget is in an error or invalid state. 
     */
    public String getErrorToolTip() {
        return errorToolTip;
    }

    /**
     * Set the error tool tip to be applied when the widget is in an error or invalid state.
     * 
     * @param errorToolTip current error tool tip, may be NULL. 
     */
    public void setErrorToolTip(String errorToolTip) {
        this.errorToolTip = errorToolTip;
        updateToolTip();
    }
    
    /**
     * @return true if the widget is in an error OR invalid state. 
     */
    protected boolean isInErrorState() {
        // Subclasses style from this, so text that fails to convert is shown as an error even when
        // showValidationError was never called.
        return !isValidValue() || validationError;
    }
    
    /**
     * Ensure widget is displaying the correct error state and tool tip.
     */
    protected void updateWidgetState() {
        // Both steps read isValidValue, so this must run after any change to the underlying value
        // or text.
        updateStyle();
        updateToolTip();
    }
    
    /**
     * Should be overriden to update the visual styling appropriate for the widget to show
     * error state. 
     */
    protected abstract void updateStyle();
    
    /**
     * Update the tool tip set on the widget to ensure the correct information is
     * always presented to user. 
     */
    protected void updateToolTip() {
        // Precedence: the validation tool tip while an error is shown, then errorToolTip if the
        // value is invalid, then toolTip. A blank entry falls through to the next. For example,
        // showValidationError(null) on a valid value displays toolTip.
        String tt = null;
        if (validationError) {
            tt = validationToolTip;
        }
        if (!isValidValue() && isBlank(tt)) {
            tt = errorToolTip;
        }
        if (isBlank(tt)) {
            tt = toolTip;
        }
        setCurrentToolTip(tt);
    }
    
    /**
     * @param text
     * @return true if string is NULL or blank. 
     */
    private boolean isBlank(String text) {
        // Whitespace-only counts as blank, so a tool tip made of spaces never hides a
        // lower-priority one.
        return (text == null || text.trim().length() == 0);        
    }
    
    /**
     * Should be overriden to effectively set the actual tool tip in the underlying widget. 
     * 
     * @param toolTip tool tip to set. NULL if there is not tool tip. 
     */
    protected abstract void setCurrentToolTip(String toolTip);
    
    /**
     * @return the current tool tip in effect by the widget. 
     */
    public abstract String getCurrentToolTip();
    
}

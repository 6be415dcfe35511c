package com.sysavio.neptune.widgettoolkit.client.widget.datatype;

import com.google.gwt.event.dom.client.HasBlurHandlers;
import com.google.gwt.event.dom.client.HasFocusHandlers;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasValue;

/**
 * This class defines an interface and skeletal implementation for data type widgets.
 * Exposes methods which define the main behaviour of data type widgets, these are as follows:
 * <ul>
 * <li>Values have a textual and typed component to them. Methods are provided to interact with both. 
 * <li>Widgets can be set into 3 discreet states , enabled | readOnly | disabled.
 * <li>Values support validation.
 * </ul>
 * @param <DataType>
 */
public abstract class DataTypeWidget<DataType> extends Composite implements HasValue<DataType>, Focusable,
                                                                            HasBlurHandlers, HasFocusHandlers {

	/*
	 * Generic fields for tool tip and tool tip error message.
	 */
	protected String toolTip;
	/**
	 * Shown only when the value is invalid and no non-blank validation tooltip is set.
	 */
	protected String errorToolTip;
	
	/*
	 * Validation Error.
	 */
	protected boolean validationError = false;
	/**
	 * Set and cleared together with validationError, so a tooltip never outlives its error flag.
	 */
	protected String validationToolTip;
	
	/*
	 * Error style name.
	 */
	protected static final String ERROR_STYLE = "dataTypeError";

	/**
	 * Subclasses supply the state; no fields need initialising beyond their defaults.
	 */
	protected DataTypeWidget(){
	}

	/**
	 * Subclasses must implement method which returns value indicating whether the
	 * widget currently holds a valid value.
	 * @return true if currently in a valid state otherwise false.
	 */
	public abstract boolean isValidValue();
	
	/**
	 * The subclass must implement this method as a means of extracting the textual 
	 * value held by the widget.
	 * @return String textual value held by the widget.
	 */
	public abstract String getTextValue();
	
	/**
	 * The subclass must implement this method as a means of setting a textual value for 
	 * the widget. The widget may or may not support a typed value in accordance with this 
	 * value.
	 * @param textValue New text value for the widget.
	 */
	public abstract void setTextValue(String textValue);
	
	/**
	 * Method can be used to set a validation error on the widget. This error can be set indiviually or together
	 * with other validation errors. When a set of client side validation errors are being displayed the tooltip
	 * should be aggregation of all field level errors and the customised message of the validation error that
	 * triggered the display of the error set.
	 * @param toolTip New tooltip for validation error.
	 */
	public void showValidationError(String toolTip){
		// The fields are set before updateWidgetState so that style and tooltip both see the new
		// error.
		this.validationToolTip = toolTip;
		this.validationError = true;
		updateWidgetState();
	}
	
	/**
	 * Method can be used to clear an existing validation error.
	 */
	public void clearValidationError(){
		// Clearing this flag does not clear a value error. If isValidValue() is false, the widget
		// stays in error state.
		this.validationToolTip = null;
		this.validationError = false;
		updateWidgetState();
	}
	
	/**
	 * Method can be used to test if an error currently exists.
	 * @return true if widget state is error.
	 */
	public boolean hasValidationError(){
		return this.validationError;
	}
	
	/**
	 * The subclass must implement this method and use it to communicate the readonly state of the
	 * widget. The 'readOnly' state indicates that the widget can be interacted with as usual i.e. selections can
	 * be made etc. However cannot have its value updated and can be set into a different state.
	 * @return state of the widget true => read only.
	 */
	public abstract boolean isReadOnly();
	
	/**
	 * The subclass must implement this method as a means of setting the readOnly state of the  widget.
	 * See description in {@link DataTypeWidget#isReadOnly()} for more details surrounding the readOnly state.
	 * @param readOnly new state.
	 */
	public abstract void setReadOnly(boolean readOnly);
	

	/**
	 * The subclass must implement this method and use it to communicate the enabled state of the widget.
	 * The 'enabled' state indicates whether or not the widget is currently capable of receiving events
	 * such as 'onClick', 'onMouseDown' etc.
	 * @return state of the widget.
	 */
	public abstract boolean isEnabled();
	
	/**
	 * The subclass must implement this method as a means of setting the enabled state of the  widget.
	 * See description in {@link DataTypeWidget#isEnabled()} for more details surrounding the 'enabled' state.
	 * @param enabled new state.
	 */
	public abstract void setEnabled(boolean enabled);

	
	/**
	 * Method returns the base tooltip for the widget. This is the tooltip that is present on the widget when
	 * it is in a good state i.e. contains no value errors or other validation problems.
	 */
	public String getToolTip(){
		return this.toolTip;
	}
	
	/**
	 * Sets the base tooltip which will be used as the default tooltip for widget when it is in
	 * a good state.
	 * @param toolTip new tooltip to be set on the widget.
	 */
	public void setToolTip(String toolTip){
		this.toolTip = toolTip;
		// Only the tooltip is refreshed here; a tooltip change cannot affect the style.
		updateToolTip();
	}

	/**
	 * Method returns the error tooltip for the widget. This is separate from the base tooltip because the base tooltip
	 * can be seen as a bit of information which can be shown at all times. Where as the error tooltip is only shown when
	 * the field is in an error state.
	 */
	public String getErrorToolTip() {
		return errorToolTip;
	}

	/**
	 * Method can be used to set an error tooltip for the widget. This tooltip is different to the base tooltip in that 
	 * it is shown only when the widget is in an error state.
	 * @param errorToolTip new error tool tip.
	 */
	public void setErrorToolTip(String errorToolTip) {
		this.errorToolTip = errorToolTip;
		updateToolTip();
	}
	
	/**
	 * Subclasses can use this method when determining whether the widget is currently in an error state
	 * i.e. editor data type shows an error.
	 * @return state of widget true => is in error.
	 */
	protected boolean isInErrorState(){
		// Two separate sources make the widget count as in error: a value that fails
		// isValidValue(), or a validation error that has been set.
		boolean inErrorState = false;
		if ((!isValidValue()) || validationError){
			inErrorState = true;
		}
		return inErrorState;
	}
	
	/**
	 * Subclasses can use this method after they have changed the value of components
	 * in the widget e.g. changed text in a text box.
	 */
	protected void updateWidgetState(){
		// Both steps derive from the same state, so both must run after any change to the value or
		// the error flag.
		updateStyle();
		updateToolTip();
	}
	
	/**
	 * Subclasses can use this method to set the style name of the widget based on the current 
	 * state e.g. contains interim error value.
	 */
	protected abstract void updateStyle();

	/**
	 * Subclasses can use this method to set the type of tooltip based on the current 
	 * state e.g. if contains error then use 'errorToolTip' other wise use base toolTip.
	 */
	protected void updateToolTip(){
		// Precedence is validation tooltip, then error tooltip (only for an invalid value), then
		// base tooltip. A blank candidate falls through. For example, if validationError is set
		// with a tooltip of "   " and the value is invalid, errorToolTip is used. If all are
		// blank, the base tooltip is passed on even when it is null.
		String currentToolTip = null;
		if(validationError){
			currentToolTip = this.validationToolTip;
		}
		if (!isValidValue() && isBlank(currentToolTip)){
			currentToolTip = this.errorToolTip;
		}
		if (isBlank(currentToolTip)){
			currentToolTip = this.toolTip;
		}
		this.setCurrentToolTip(currentToolTip);
	}
	
	/**
	 * A null value, or one made only of whitespace, counts as blank.
	 */
	private boolean isBlank(String value){
		boolean result = true;
		if (value != null && value.trim().length() != 0){
			result = false;
		}
		return result;
	}
	
	/**
	 * Hook for setting the current tooltip, implemented by subclasses according to
	 * how the concrete widget displays its tooltip.
	 */
	protected abstract void setCurrentToolTip(String toolTip);
	
	/**
	 * Hook for getting the current tooltip. This is the tooltip that is specifically used to show
	 * validation error messages on the widget. If widget is in valid state then this method will
	 * return the base 'toolTip' field. Otherwise it should return the 'errorToolTip' which is used
	 * to draw the users attention to the top of a specific error.
	 */
	public abstract String getCurrentToolTip();
	
}

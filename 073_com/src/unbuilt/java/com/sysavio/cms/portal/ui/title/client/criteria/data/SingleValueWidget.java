package com.sysavio.cms.portal.ui.title.client.criteria.data;

import com.google.gwt.event.shared.HandlerRegistration;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeEvent;
import com.sysavio.cms.portal.ui.title.client.criteria.data.events.RHSValueChangeHandler;
import com.sysavio.neptune.widgettoolkit.client.widget.container.SimpleContainer;

/**
 * Subclasses keep their single inner widget in this container and expose its value as a string.
 */
public abstract class SingleValueWidget extends SimpleContainer {

	/**
	 * This class is a widget wrapper for an RHS value intended to allow the rest of the application
	 * to get/set a value without knowing what type of widget is actually being shown.
	 */
	public abstract void setValue(String value);
	
	public abstract String getValue();
	
	public abstract boolean validate();
	
	/**
	 * The ability to add an RHSValueChangeHandler to a SingleValueWidget
	 * @param handler
	 * @return
	 */
	public HandlerRegistration addChangeHandler(RHSValueChangeHandler handler) {
		// Handlers attach to this wrapper, so subclasses must fire RHSValueChangeEvent on the
		// wrapper itself, not on the inner widget.
		return this.addHandler(handler, RHSValueChangeEvent.TYPE);
	}
	
	/**
	 * Query the initial error message if an invalid value was passed to this widget
	 * @return the message or null if the initial value was valid
	 */
	public String getInitialErrorMessage() {
		// By default no error is reported. Override this when the constructor accepts bad input.
		return null;
	}
}

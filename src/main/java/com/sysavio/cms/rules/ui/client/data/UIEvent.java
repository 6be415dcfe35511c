package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

public class UIEvent implements IsSerializable{
	
	private UIEventType eventType;
	/**
	 * Defaults to false, so the no-arg constructor gives a disabled event with no type.
	 */
	private boolean enabled = false;

	public UIEvent() {}

	public UIEvent(UIEventType eventType, boolean enabled) {
		this.eventType = eventType;
		this.enabled = enabled;
	}
	
	/**
	 * A valid eventType string must be passed to the event type
	 * Since the event type passed must be one of the enumerated values defined in {@link UIEventType}.
	 * @param eventType - the event type as string. This string  must be one of the strings defined in {@link UIEventType}.
	 * @param enabled - true or false values for the event enabled 
	 */
	public UIEvent(String eventType, boolean enabled) {
		// valueOf is case-sensitive and throws IllegalArgumentException for unknown names and
		// NullPointerException for null.
		this.eventType = UIEventType.valueOf(eventType);
		this.enabled = enabled;
	}
	
	public void setEventType(UIEventType eventType) {
		this.eventType = eventType;
	}
	
	public UIEventType getEventType() {
		return eventType;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}

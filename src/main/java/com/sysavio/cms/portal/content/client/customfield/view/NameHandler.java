/*
 * Mutable holder for a single HandlerRegistration, which is null until setRegistration is called.
 */
package com.sysavio.cms.portal.content.client.customfield.view;

import com.google.gwt.event.shared.HandlerRegistration;

public class NameHandler 
{
	HandlerRegistration registration;

	public HandlerRegistration getRegistration() {
		return registration;
	}

	public void setRegistration(HandlerRegistration registration) {
		this.registration = registration;
	}
	
}

/*
 * GWT i18n Constants interface; each method returns the localized label of one title status.
 */
package com.sysavio.cms.portal.ui.title.client.model;

import com.google.gwt.i18n.client.Constants;

public interface TitleStatusNames extends Constants 
{
	public String draft();
	public String committed();
	public String ready();
	public String approved();
	public String retired();
	public String undefined();
}

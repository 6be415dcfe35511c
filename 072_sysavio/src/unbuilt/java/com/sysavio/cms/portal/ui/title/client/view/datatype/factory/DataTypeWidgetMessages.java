/*
 * Localized texts for the typed widgets, produced through GWT's Messages mechanism. They cover the
 * undefined, true and false labels for booleans and a tool tip and an error tool tip per type.
 * Dates and times also get a default pattern, and their tool tips take the pattern in effect as an
 * argument.
 */
package com.sysavio.cms.portal.ui.title.client.view.datatype.factory;

import com.google.gwt.i18n.client.Messages;

public interface DataTypeWidgetMessages extends Messages {

	public String booleanWidgetUndefinedValue();

	public String booleanWidgetTrueValue();

	public String booleanWidgetFalseValue();

	public String booleanWidgetToolTip();

	public String booleanWidgetErrorToolTip();

	public String stringWidgetToolTip();

	public String stringWidgetErrorToolTip();

	public String floatWidgetToolTip();

	public String floatWidgetErrorToolTip();

	public String integerWidgetToolTip();

	public String integerWidgetErrorToolTip();

	public String timeWidgetFormat();

	public String timeWidgetToolTip(String format);

	public String timeWidgetErrorToolTip(String format);

	public String dateWidgetFormat();

	public String dateWidgetToolTip(String format);

	public String dateWidgetErrorToolTip(String format);

}

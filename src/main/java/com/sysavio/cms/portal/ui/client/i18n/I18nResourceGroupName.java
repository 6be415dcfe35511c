/*
 * Resource group names kept as string constants, each value the lowercase form of its constant
 * name; the private constructor keeps the class from being instantiated.
 */
package com.sysavio.cms.portal.ui.client.i18n;

public class I18nResourceGroupName {
    public static final String CONTENT = "content";
    public static final String PORTLET = "portlet";
    public static final String RULE = "rule";
    public static final String SITE = "site";
    public static final String SCHEDULE = "schedule";
    public static final String REPORT = "report";
    public static final String TOOLS = "tools";
    public static final String PARTNER = "partner";
    public static final String CONTRACT = "contract";

    private I18nResourceGroupName() {

    }
}

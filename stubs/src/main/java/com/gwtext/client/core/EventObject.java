// Stand-in for GWT-Ext (com.gwtext), which Maven Central does not serve: only the members the
// console calls, drawn with plain GWT widgets.
package com.gwtext.client.core;

/**
 * The event that a GWT-Ext listener receives.
 */
public class EventObject {
}

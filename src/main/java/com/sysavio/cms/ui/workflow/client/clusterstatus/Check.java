/*
 * Typed view over a JavaScript object; each native getter returns one string property read by its
 * capitalized key.
 */
package com.sysavio.cms.ui.workflow.client.clusterstatus;

import com.google.gwt.core.client.JavaScriptObject;

public class Check extends JavaScriptObject {

	/**
	 * GWT overlays require an empty protected constructor.
	 */
	protected Check() { }
	
	public final native String node() /*-{
		return this["Node"];
	}-*/;

	public final native String name() /*-{
		return this["Name"];
	}-*/;

	public final native String serviceId() /*-{
		return this["ServiceID"];
	}-*/;

	public final native String serviceName() /*-{
		return this["ServiceName"];
	}-*/;

	public final native String status() /*-{
		return this["Status"];
	}-*/;

}

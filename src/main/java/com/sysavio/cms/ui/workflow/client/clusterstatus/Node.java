/*
 * Typed view over a JavaScript object exposing its Node string and its Checks array as Check
 * overlays.
 */
package com.sysavio.cms.ui.workflow.client.clusterstatus;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

public class Node extends JavaScriptObject {
	
	protected Node() { }
	
	public final native String node() /*-{
		return this["Node"];
	}-*/;
	
	public final native JsArray<Check> checks() /*-{	
		return this["Checks"];
	}-*/;

}

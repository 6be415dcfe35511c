/*
 * Async counterpart of the RPC service; the string list arrives through the callback.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

public interface UiButtonServiceAsync
{
	
	public void runButtonator(AsyncCallback<List<String>> callback);
	
}

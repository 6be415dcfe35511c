/*
 * GWT RPC service interface whose server side is reached at the relative path
 * service/rules/uiButtonService.
 */
package com.sysavio.cms.rules.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

@RemoteServiceRelativePath("service/rules/uiButtonService")
public interface UiButtonService extends RemoteService
{
	
	/**
	 * Returns a list of strings; clients call it through the async counterpart.
	 */
	public List<String> runButtonator();

}

/*
 * Empty GWT module entry point; loading the module does nothing.
 */
package com.sysavio.cms.portal.ui.widget.client;

import com.google.gwt.core.client.EntryPoint;

public class DummyEntryPoint implements EntryPoint
{
	@Override
	public void onModuleLoad()
	{
	}
}
